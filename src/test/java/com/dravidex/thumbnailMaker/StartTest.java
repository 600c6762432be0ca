package com.dravidex.thumbnailMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.squareup.picasso.Picasso;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Also the README's start command: the app with the stand-in backend, and a picture of its main screen. */
public class StartTest extends ServerTestBase {

    @Override
    protected void fill() throws IOException {
        write(icons, "sample.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\">"
                + "<rect width=\"10\" height=\"10\" fill=\"#ff8800\" /></svg>");
    }

    /** Job 1: the editor shows the default thumbnail canvas, the four menu pages and the tool lists. */
    @Test
    public void startShowsCanvasAndMenuPages() throws Exception {
        assertNotNull(Picasso.get());
        LogoEditor editor = ThumbnailMakerActivity.logoEditor;
        assertEquals(1280, editor.getCanvasWidth());
        assertEquals(720, editor.getCanvasHeight());
        assertTrue(editor.getCanvasScale() * 1280 <= editor.getWidth() + 1);
        assertTrue(editor.getHistory().isEmpty());
        assertEquals(4, ThumbnailMakerActivity.viewPager.getAdapter().getCount());
        for (int id : new int[]{R.id.change_logo, R.id.add_text, R.id.change_background_color, R.id.save_jpg}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(99, AppUtils.textureIds.length);
        assertEquals(99, ThumbnailMakerActivity.textureAdapter.getItemCount());
        assertEquals(TextObject.getTypefaceNames().length, ThumbnailMakerActivity.typefaceAdapter.getCount());
        assertEquals(View.GONE, ThumbnailMakerActivity.selectionToolbar.getVisibility());
        assertEquals(-1, canvasPicture().getPixel(640, 360));

        // The picture of the main screen that the README's start command leaves in target/.
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
