package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One photo of the photo search or of the downloaded list. url is the full photo (a web address,
 * or the cached file's path), fileName the preview shown in the grid.
 */
public class CachedPhotoHandler {
    private final String url;
    private final String fileName;
    private final String name;
    private final Context context;

    public CachedPhotoHandler(int index, String url, String fileName, String unused, String name, Context context) {
        this.url = url;
        this.fileName = fileName;
        this.name = name;
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /** The folder of downloaded photos, each a NAME.cache file. */
    public static File getCacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), "photos");
        folder.mkdirs();
        return folder;
    }

    /** Downloads the photo into the cache folder off the main thread, then adds it to the canvas. */
    public void downloadAndEdit(int selectedIndex, LogoEditor editor) {
        Handler main = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            File file = new File(getCacheFolder(context), name + ".cache");
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                 InputStream in = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                main.post(() -> Toast.makeText(context, "Unable to fetch data from server", Toast.LENGTH_LONG).show());
                return;
            }
            main.post(() -> {
                onImageReady(selectedIndex, file.getPath(), editor);
                ((ThumbnailMakerActivity) context).showDownloadedPhotos();
            });
        });
    }

    /** Adds the picture file as a picture layer, centred, fitted into the canvas and selected. */
    public void onImageReady(int position, String path, LogoEditor editor) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Toast.makeText(context, "Unable to open the photo", Toast.LENGTH_LONG).show();
            return;
        }
        float scale = Math.min(1f, Math.min(editor.getCanvasWidth() / (float) bitmap.getWidth(),
                editor.getCanvasHeight() / (float) bitmap.getHeight()));
        editor.pushState();
        GraphicObject picture = new GraphicObject(bitmap, editor.getCanvasWidth() / 2, editor.getCanvasHeight() / 2,
                0, scale, path, context);
        for (ImageObject layer : editor.getImageObjects()) {
            layer.setSelected(false);
        }
        picture.setSelected(true);
        editor.addImageObject(picture);
        picture.refresh();
        editor.invalidate();
    }

    /** Asks first; Yes deletes the cached file and refreshes the downloaded list. */
    public void confirmDelete() {
        new MaterialDialog.Builder(context)
                .title("Delete photo?")
                .content("The downloaded photo is removed from this device.")
                .positiveText("Yes")
                .negativeText("No")
                .onPositive((dialog, action) -> {
                    new File(url).delete();
                    ((ThumbnailMakerActivity) context).showDownloadedPhotos();
                })
                .show();
    }
}
