package com.dravidex.thumbnailMaker;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StandInServer;

/** Starts the stand-in backend over folders the test fills, and points the app's setting at it. */
public abstract class ServerTestBase extends ActivityTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File icons;
    protected File photos;
    protected StandInServer server;

    /** Fills the icon and photo folders before the server starts. */
    protected abstract void fill() throws IOException;

    @Override
    protected void beforeLaunch() {
        try {
            icons = folder.newFolder("icons");
            photos = folder.newFolder("photos");
            fill();
            serve(RuntimeEnvironment.getApplication().getString(R.string.svg_security_key));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server over the folders, encrypting icons under key, and points the app's setting at it. */
    protected void serve(String key) throws IOException {
        server = new StandInServer(icons, photos, key);
        RuntimeEnvironment.getApplication().getSharedPreferences("DraviDex", Context.MODE_PRIVATE).edit().putString("server_url", server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        server.close();
    }

    protected void write(File dir, String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
