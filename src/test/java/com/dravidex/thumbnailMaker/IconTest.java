/*
 * Tests the icon catalogue: icons are SVG files written into the served icons folder, listed with
 * previews, fetched and decrypted on tap, and added to the canvas as selected SVG layers. Each
 * test opens the list through openIconList, which waits for a fresh adapter, then adds an icon
 * through addIcon, which waits for the layer count to grow. Assertions read the layer's fields,
 * the colour buttons and the rendered canvas; failure cases close the server or serve with another
 * key and expect a toast and no new layer. A new icon is expected at the canvas centre (640, 360).
 */
package com.dravidex.thumbnailMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class IconTest extends ServerTestBase {

    /**
     * Writes the two icons every test starts with: a fully red square, and a square split into a
     * green left half and a blue right half, which gives two colours for the colour buttons.
     */
    @Override
    protected void fill() throws IOException {
        write(icons, "square.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">"
                + "<rect x=\"0\" y=\"0\" width=\"100\" height=\"100\" fill=\"#ff0000\" /></svg>");
        write(icons, "two.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">"
                + "<rect x=\"0\" y=\"0\" width=\"50\" height=\"100\" fill=\"#00ff00\" />"
                + "<rect x=\"50\" y=\"0\" width=\"50\" height=\"100\" fill=\"#0000ff\" /></svg>");
    }

    /**
     * Remembers the current adapter before tapping, so the wait ends only once the tap has
     * installed a new adapter and both catalogue entries are bound as views; an old adapter with
     * two rows would not pass.
     */
    private RecyclerView openIconList() throws InterruptedException {
        ThumbnailMakerActivity.viewPager.setCurrentItem(0);
        RecyclerView grid = activity.findViewById(R.id.iconGrid);
        RecyclerView.Adapter<?> shown = grid.getAdapter();
        tap(R.id.change_logo);
        assertTrue(idleUntil(() -> grid.getAdapter() != shown && grid.getChildCount() == 2, 5000));
        return grid;
    }

    /**
     * Counting the layers first lets the wait detect the new one even when earlier layers exist;
     * the newest layer is the last element.
     */
    private SvgLogoObject addIcon(RecyclerView grid, int position) throws InterruptedException {
        int layers = ThumbnailMakerActivity.logoEditor.getImageObjects().size();
        grid.getLayoutManager().findViewByPosition(position).performClick();
        assertTrue(idleUntil(() -> ThumbnailMakerActivity.logoEditor.getImageObjects().size() > layers, 5000));
        return (SvgLogoObject) ThumbnailMakerActivity.logoEditor.getImageObjects().lastElement();
    }

    /** Job 12: the catalogue with previews; a tap adds the decrypted icon, centred, sized to the canvas, drawn. */
    @Test
    public void iconListAddsDecryptedIcon() throws Exception {
        RecyclerView grid = openIconList();
        ImageView preview = grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.image);
        // Previews load asynchronously, so the test waits for the first row's image to receive a
        // drawable.
        assertTrue(idleUntil(() -> preview.getDrawable() != null, 5000));

        SvgLogoObject icon = addIcon(grid, 0);
        assertEquals(1, ThumbnailMakerActivity.logoEditor.getImageObjects().size());
        assertTrue(icon.getSvgData().contains("#ff0000"));
        assertEquals(640, icon.getObjectX());
        assertEquals(360, icon.getObjectY());
        // Width is compared with a tolerance of 2 pixels.
        assertEquals(480, icon.width, 2);
        assertEquals(View.GONE, ThumbnailMakerActivity.editPanel.getVisibility());
        Bitmap picture = canvasPicture();
        assertEquals(Color.RED, picture.getPixel(640, 360));
        // More than 55000 red pixels shows the icon was drawn at its full size, not only at the
        // centre point.
        assertTrue(count(picture, Color.RED) > 55000);

        slide(ThumbnailMakerActivity.sizeSeekBar, -100);
        // Sliding by -100 shrinks the width by the same amount: 480 becomes 380.
        assertEquals(380, icon.width);
    }

    /** Job 12: the icon just added is the only selected layer, after a text or another icon. */
    @Test
    public void addedIconTakesTheSelection() throws Exception {
        TextObject text = addText("Logo");
        SvgLogoObject first = addIcon(openIconList(), 0);
        SvgLogoObject second = addIcon(openIconList(), 1);
        assertFalse(text.isSelected());
        assertFalse(first.isSelected());
        assertSame(second, ThumbnailMakerActivity.logoEditor.getSelected());
    }

    /** Job 12: an icon with a short style colour is added; one that cannot be decrypted is refused with a toast. */
    @Test
    public void shortColourAddsAndUndecryptableIconIsRefused() throws Exception {
        // Overwrites the first icon with a three-digit colour given in a style attribute instead
        // of a fill attribute.
        write(icons, "square.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">"
                + "<rect x=\"0\" y=\"0\" width=\"100\" height=\"100\" style=\"fill:#f00\"/></svg>");
        addIcon(openIconList(), 0);
        assertEquals(Color.RED, canvasPicture().getPixel(640, 360));

        // Serving again with a different key keeps the icon files reachable but makes them fail to
        // decrypt.
        server.close();
        serve("AnotherKey123456");
        openIconList().getLayoutManager().findViewByPosition(1).performClick();
        assertTrue(idleUntil(() -> "A problem occured while loading the icon, please try another one".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Only the icon added before the key change remains.
        assertEquals(1, ThumbnailMakerActivity.logoEditor.getImageObjects().size());
    }

    /** Job 5: with depth, the icon is embossed along its own outline. */
    @Test
    public void depthEmbossesTheIconOutline() throws Exception {
        // A circle leaves transparent corners, so the depth effect has a curved outline to follow.
        write(icons, "square.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\" viewBox=\"0 0 100 100\">"
                + "<circle cx=\"50\" cy=\"50\" r=\"25\" fill=\"#ff0000\" /></svg>");
        SvgLogoObject icon = addIcon(openIconList(), 0);
        slide(ThumbnailMakerActivity.depthSizeSeekBar, 10);
        // Rendering the canvas fills renderedBitmap, which is read next.
        canvasPicture();
        Bitmap embossed = icon.renderedBitmap;
        // Walks the middle column top to bottom, counting fully opaque pixels whose colour differs
        // from the centre pixel; those are the lit and shaded rim, while transparent pixels and
        // the flat interior are not counted.
        int x = embossed.getWidth() / 2, centre = embossed.getPixel(x, embossed.getHeight() / 2), shaded = 0;
        for (int y = 0; y < embossed.getHeight(); y++) {
            int pixel = embossed.getPixel(x, y);
            shaded += Color.alpha(pixel) == 255 && pixel != centre ? 1 : 0;
        }
        assertTrue("the circle's edge is lit and shaded", shaded > 4);
    }

    /** Job 12: with the server down, the icon is not fetched: a toast and no layer. */
    @Test
    public void serverDownShowsToast() throws Exception {
        RecyclerView grid = openIconList();
        // The catalogue is already loaded, so only the fetch of the tapped icon meets the closed
        // server.
        server.close();
        grid.getLayoutManager().findViewByPosition(1).performClick();
        assertTrue(idleUntil(() -> "Unable to fetch data from server".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(ThumbnailMakerActivity.logoEditor.getImageObjects().isEmpty());
    }

    /** Job 13: one button per colour of the icon; picking a button, then a colour, recolours that part. */
    @Test
    public void iconColourButtonsRecolour() throws Exception {
        SvgLogoObject icon = addIcon(openIconList(), 1);
        // One colour button for each of the two colours in two.svg.
        assertEquals(2, ThumbnailMakerActivity.colorsLayout.getChildCount());
        // The order of the buttons is not assumed: each is tapped in turn until the blue one is
        // selected, at most two taps.
        for (int i = 0; i < 2 && !icon.getSelectedColor().equals("#0000ff"); i++) {
            ThumbnailMakerActivity.colorsLayout.getChildAt(i).performClick();
            idleMain();
        }
        assertEquals("#0000ff", icon.getSelectedColor());
        assertTrue(count(canvasPicture(), Color.BLUE) > 25000);

        tapSwatch(ThumbnailMakerActivity.colorPicker, 2);
        Bitmap picture = canvasPicture();
        // Picking red for the selected blue part leaves no blue, while the green half is
        // untouched.
        assertEquals(0, count(picture, Color.BLUE));
        assertTrue(count(picture, Color.RED) > 25000);
        assertTrue(count(picture, Color.GREEN) > 25000);
    }
}

