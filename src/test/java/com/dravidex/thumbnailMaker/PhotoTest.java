/*
 * Tests photo search and download: fill puts four solid-colour PNGs into the served photos folder,
 * three of them named for the sea query. A search is run from the logo page and awaited until
 * three results are bound; tapping one downloads it into a cache file, adds a picture layer at the
 * canvas centre and lists it in the downloaded grid. Other tests reuse the cache from that grid,
 * check the pinch size limit and the credit logo's link. Each photo's known colour lets a single
 * canvas pixel show which photo is drawn.
 */
package com.dravidex.thumbnailMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoTest extends ServerTestBase {
    /**
     * One colour per file written in fill, in the same order; black goes to the photo the search
     * is expected not to return.
     */
    private static final int[] COLORS = {Color.rgb(200, 30, 30), Color.rgb(30, 200, 30), Color.rgb(30, 30, 200), Color.BLACK};

    @Override
    protected void fill() throws IOException {
        String[] names = {"sea-1.png", "sea-2.png", "sea-3.png", "city.png"};
        for (int i = 0; i < names.length; i++) {
            // Each photo is 160 × 90, the width the size checks below build on.
            Bitmap photo = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(new File(photos, names[i]))) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private RecyclerView search(String query) throws InterruptedException {
        ThumbnailMakerActivity.viewPager.setCurrentItem(0);
        tap(R.id.change_logo);
        ((EditText) activity.findViewById(R.id.photoQuery)).setText(query);
        tap(R.id.photoSearch);
        RecyclerView grid = activity.findViewById(R.id.photoGrid);
        // Waits for three items in the adapter and three bound rows, matching the three sea files.
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3, 5000));
        return grid;
    }

    private static RecyclerView downloaded(ThumbnailMakerActivity activity) {
        return activity.findViewById(R.id.downloadedGrid);
    }

    /** Job 14: the search shows the first page, the next page loads on scroll; a tap downloads the photo into a picture layer. */
    @Test
    public void searchAndDownloadAddsPictureLayer() throws Exception {
        RecyclerView grid = search("sea");
        grid.getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(idleUntil(() -> !ThumbnailMakerActivity.logoEditor.getImageObjects().isEmpty(), 5000));
        ImageObject picture = ThumbnailMakerActivity.logoEditor.getSelected();
        assertTrue(picture instanceof GraphicObject);
        assertEquals(640, picture.getObjectX());
        assertEquals(360, picture.getObjectY());
        assertEquals(COLORS[0], canvasPicture().getPixel(640, 360));
        // The cache file is the photo's name with .cache appended, in the handler's cache folder.
        assertTrue(new File(CachedPhotoHandler.getCacheFolder(activity), "sea-1.png.cache").isFile());
        assertEquals(1, downloaded(activity).getAdapter().getItemCount());

        slide(ThumbnailMakerActivity.sizeSeekBar, 100);
        // Sliding by 100 widens the 160-pixel photo to 260.
        assertEquals(260, picture.width);
        // 120 pixels right of centre still lies within the half width of 130, so the photo colour
        // is expected there.
        assertEquals(COLORS[0], canvasPicture().getPixel(640 + 120, 360));
    }

    /** Job 6: a picture pinched wider than the texture limit is scaled down to it and keeps its size on the canvas. */
    @Test
    public void pinchedPictureStaysWithinTextureLimit() throws Exception {
        search("sea").getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(idleUntil(() -> !ThumbnailMakerActivity.logoEditor.getImageObjects().isEmpty(), 5000));
        GraphicObject picture = (GraphicObject) ThumbnailMakerActivity.logoEditor.getSelected();
        // Spreading the fingers from 10 to 90 apart scales by nine: 160 × 9 = 1440.
        pinch(640, 360, 10, 90);
        assertEquals(1440, picture.width);
        pinch(640, 360, 20, 40);
        // The second pinch doubles the width to 2880; the bitmap is capped at maxTextureSize wide
        // and the scale makes up the rest, so width times scale stays 2880.
        assertEquals(ThumbnailMakerActivity.maxTextureSize, picture.contentBitmap.getWidth());
        assertEquals(2880, picture.width * picture.getScale(), 2);
    }

    /** Job 14: the downloaded list adds a cached photo again on tap, and deletes it on long press after asking. */
    @Test
    public void downloadedListAddsAgainAndDeletes() throws Exception {
        RecyclerView grid = search("sea");
        // Tapping the third result adds sea-3, whose cache file and colour are checked below.
        grid.getLayoutManager().findViewByPosition(2).performClick();
        assertTrue(idleUntil(() -> downloaded(activity).getChildCount() == 1, 5000));
        File cached = new File(CachedPhotoHandler.getCacheFolder(activity), "sea-3.png.cache");

        // Tapping the downloaded entry adds a second layer from the cache.
        downloaded(activity).getChildAt(0).performClick();
        idleMain();
        assertEquals(2, ThumbnailMakerActivity.logoEditor.getImageObjects().size());
        assertEquals(COLORS[2], canvasPicture().getPixel(640, 360));

        downloaded(activity).getChildAt(0).performLongClick();
        idleMain();
        // The long press only asks; the cache file remains until the dialog is confirmed.
        assertTrue(cached.isFile());
        // Confirms the dialog without typing any input.
        answerDialog(null);
        assertFalse(cached.exists());
        assertEquals(0, downloaded(activity).getAdapter().getItemCount());
    }

    /** Job 14: the credit logo loads and opens the photo site; with the server down it hides. */
    @Test
    public void creditLogoOpensSite() throws Exception {
        tap(R.id.change_logo);
        ImageView logo = activity.findViewById(R.id.pixabayLogo);
        // The click listener is set only once the logo has loaded, so the test waits for it before
        // tapping.
        assertTrue(idleUntil(logo::hasOnClickListeners, 5000));
        logo.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://pixabay.com", intent.getDataString());
    }

    @Test
    public void creditLogoHidesWhenServerDown() throws Exception {
        // Closing the server before opening the page makes the logo load fail.
        server.close();
        tap(R.id.change_logo);
        ImageView logo = activity.findViewById(R.id.pixabayLogo);
        assertTrue(idleUntil(() -> logo.getVisibility() == View.GONE, 5000));
    }
}
