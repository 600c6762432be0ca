/*
 * Drives the running editor through its colour, texture, filter and blend controls and checks
 * where each choice lands: on the background when no layer is selected, otherwise on the selected
 * text layer. Each test taps list rows or swatches through helpers, lets the main looper run, then
 * inspects the static editor state, the rendered canvas and which row carries the selected
 * background drawable. The row helpers idle the looper before every lookup, because a RecyclerView
 * row only exists as a view once the list has been laid out.
 */
package com.dravidex.thumbnailMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;

public class ColourTextureFilterTest extends ActivityTestBase {

    /**
     * Idles 100 ms of main-looper time first so pending layout and binding run; findViewByPosition
     * returns null for a position that is not laid out yet, and tapRow would then fail with a
     * NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
        // Idles so the click's posted work, such as rebinding rows to move the highlight, finishes
        // before the caller asserts.
        idleMain();
    }

    /**
     * Texture ids are 1-based while the array is 0-based, so id 99 reads textureIds[98]; the
     * top-left pixel of the decoded resource is the colour a plain fill with that texture is
     * expected to show.
     */
    private static int textureColor(int id) {
        return BitmapFactory.decodeResource(ThumbnailMakerActivity.appContext.getResources(), AppUtils.textureIds[id - 1]).getPixel(0, 0);
    }

    /**
     * Returns the drawable resource the view's background was created from, or 0 when there is no
     * background, so 0 reads as a row without any highlight.
     */
    private static int highlight(View row) {
        return row.getBackground() == null ? 0 : shadowOf(row.getBackground()).getCreatedFromResId();
    }

    /** Job 9: the Background page's colour goes to the canvas; with a text selected, to the text. */
    @Test
    public void pickedColourGoesToBackgroundOrSelectedText() {
        ThumbnailMakerActivity.viewPager.setCurrentItem(2);
        tap(R.id.change_background_color);
        tapSwatch(ThumbnailMakerActivity.colorPicker, 2);
        assertEquals(Color.RED, canvasPicture().getPixel(20, 20));

        TextObject text = addText("Blue");
        // With the new text selected, the same picker now colours the text, while the canvas
        // background stays red.
        tapSwatch(ThumbnailMakerActivity.colorPicker, 4);
        assertEquals(Color.BLUE, text.getColor());
        Bitmap picture = canvasPicture();
        assertEquals(Color.RED, picture.getPixel(20, 20));
        // More than 50 blue pixels shows the text was actually drawn in its new colour, not only
        // stored.
        assertTrue(count(picture, Color.BLUE) > 50);
    }

    /** Job 10: a texture goes to the background when nothing is selected, else to the selected text; the highlight follows. */
    @Test
    public void textureGoesToBackgroundOrSelectedText() {
        RecyclerView textures = ThumbnailMakerActivity.textureRecyclerView;
        tapRow(textures, 0);
        // Row 0 maps to texture id 99 and row 1 to 98, so the list runs from the highest id down.
        assertEquals(99, ThumbnailMakerActivity.logoEditor.getBgTextureDrawable());
        assertEquals(textureColor(99), canvasPicture().getPixel(20, 20));
        assertEquals(R.drawable.texture_imagebutton_selected, highlight(row(textures, 0)));

        TextObject text = addText("Textured");
        tapRow(textures, 1);
        assertEquals(98, text.textureDrawableId.intValue());
        assertTrue(count(canvasPicture(), textureColor(98)) > 50);
        assertEquals(R.drawable.texture_imagebutton_selected, highlight(row(textures, 1)));
        // Only one row is highlighted at a time: choosing the text's texture clears the
        // background's highlight.
        assertEquals(0, highlight(row(textures, 0)));

        // Touching a canvas point the text does not cover deselects it, after which the list shows
        // the background's texture again.
        touchCanvas(new int[]{20, 20});
        assertEquals("the deselect highlights the background's texture", R.drawable.texture_imagebutton_selected, highlight(row(textures, 0)));
        assertEquals(0, highlight(row(textures, 1)));
    }

    /** Job 11: filters and blends go to the selected layer; the strength slider adjusts an adjustable filter. */
    @Test
    public void filtersAndBlendsApplyToSelectedLayer() {
        TextObject text = addText("Filtered");
        tapRow(ThumbnailMakerActivity.textureRecyclerView, 2);
        // The test does not rely on the filter list's order, so the contrast row's position is
        // looked up by type name.
        int contrast = ThumbnailMakerActivity.filterItems.indexOf(findItem(ThumbnailMakerActivity.filterItems, "CONTRAST"));
        tapRow(ThumbnailMakerActivity.filterRecyclerView, contrast);
        assertEquals("CONTRAST", text.textureFilterType);
        assertTrue(text.textureFilter instanceof GPUImageContrastFilter);
        row(ThumbnailMakerActivity.filterRecyclerView, contrast);
        assertEquals(View.VISIBLE, ThumbnailMakerActivity.filterAdjusterLayout.getVisibility());
        assertEquals(R.drawable.filter_btn_selected, highlight(row(ThumbnailMakerActivity.filterRecyclerView, contrast).findViewById(R.id.filterBtn)));
        slide(ThumbnailMakerActivity.filterAdjusterSeekBar, 30);
        assertEquals(80, text.textureFilterAdjuster);

        // Order matters here: the blend texture row is tapped before the blend filter row, and
        // only after both is a blend bitmap expected on the text.
        tapRow(ThumbnailMakerActivity.blendTextureRecyclerView, 0);
        assertEquals(99, text.textureBlendDrawableId.intValue());
        tapRow(ThumbnailMakerActivity.blendFilterRecyclerView, 0);
        assertEquals("BLEND_MULTIPLY", text.textureFilterType);
        assertNotNull(text.textureBlendBitmap);
        assertTrue(text.textureFilter instanceof GPUImageMultiplyBlendFilter);
        assertEquals(R.drawable.texture_imagebutton_selected, highlight(row(ThumbnailMakerActivity.blendTextureRecyclerView, 0)));
    }

    /** Job 11: with nothing selected the filter goes to the background, and the list highlights it. */
    @Test
    public void filterGoesToBackgroundWhenNothingSelected() {
        tapRow(ThumbnailMakerActivity.textureRecyclerView, 0);
        tapRow(ThumbnailMakerActivity.filterRecyclerView, 2);
        // The stored background filter type is the enum name of the tapped item.
        String type = ThumbnailMakerActivity.filterItems.get(2).getType().name();
        assertEquals(type, ThumbnailMakerActivity.logoEditor.getBgTextureFilterType());
        // The filter still leaves the background's texture colour at (20, 20).
        assertEquals(textureColor(99), canvasPicture().getPixel(20, 20));
        assertNotNull(ThumbnailMakerActivity.logoEditor.textureFilter);
        assertEquals(R.drawable.filter_btn_selected, highlight(row(ThumbnailMakerActivity.filterRecyclerView, 2).findViewById(R.id.filterBtn)));
        // Unselected filter buttons keep the plain filter_btn background rather than none, unlike
        // unselected texture rows.
        assertEquals(R.drawable.filter_btn, highlight(row(ThumbnailMakerActivity.filterRecyclerView, 1).findViewById(R.id.filterBtn)));
    }

    /**
     * Returns the first item whose type name matches; a missing type fails the test with the name
     * as its message instead of returning null.
     */
    private static FilterItem findItem(java.util.List<FilterItem> items, String type) {
        for (FilterItem item : items) {
            if (item.getType().name().equals(type)) return item;
        }
        throw new AssertionError(type);
    }
}
