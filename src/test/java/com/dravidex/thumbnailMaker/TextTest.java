/*
 * Drives the editor's text features under Robolectric and checks each one twice: once on the
 * layer's own fields, and once on the drawn canvas or the widgets. Every test starts from addText,
 * which returns the new TextObject, or null when the input is blank. From there a test works
 * through taps, dialogs, sliders and swatches using the base class's helpers. It reads the editor,
 * adapters and seek bars from static fields of ThumbnailMakerActivity, so each check sees the
 * activity's live state.
 */
package com.dravidex.thumbnailMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class TextTest extends ActivityTestBase {

    /**
     * This takes the white pixels that count reports away from a quarter-area total. For a
     * 1280x720 bitmap the total is 640 * 360 = 230400, before the white ones are subtracted.
     */
    private static int countNonWhite(Bitmap bitmap) {
        return (bitmap.getWidth() / 2) * (bitmap.getHeight() / 2) - count(bitmap, Color.WHITE);
    }

    /** Job 2: the typed text becomes a selected layer in the canvas centre, fitted, one undo step. */
    @Test
    public void addTextPutsFittedSelectedLayerOnCanvas() {
        TextObject text = addText("Sale 50%");
        assertEquals(1, ThumbnailMakerActivity.logoEditor.getImageObjects().size());
        assertEquals("Sale 50%", text.getText());
        assertTrue(text.isSelected());
        // The point (640, 360) is the centre of the default 1280x720 canvas.
        assertEquals(640, text.getObjectX());
        assertEquals(360, text.getObjectY());
        assertTrue(text.getObjectWidth() > 0 && text.getObjectWidth() <= 1280);
        // Adding a layer is one history entry, so a single undo removes it.
        assertEquals(1, ThumbnailMakerActivity.logoEditor.getHistory().size());
        assertEquals(View.VISIBLE, ThumbnailMakerActivity.selectionToolbar.getVisibility());
        // More than 100 non-white pixels shows that the text was actually drawn, not only added to
        // the list.
        assertTrue(countNonWhite(canvasPicture()) > 100);
    }

    /** Job 2: spaces and newlines alone add nothing. */
    @Test
    public void blankTextAddsNothing() {
        assertNull(addText("  \n "));
        assertTrue(ThumbnailMakerActivity.logoEditor.getImageObjects().isEmpty());
        // -1 is Color.WHITE as an int (0xFFFFFFFF), so the canvas centre is still blank.
        assertEquals(-1, canvasPicture().getPixel(640, 360));
    }

    /** The selected layer's menu handle (top-left), as a finger taps it. */
    private void tapMenuHandle(ImageObject layer) {
        // handleSize is in screen pixels. Dividing it by the canvas scale gives the handle's size
        // in canvas units, which is what touchCanvas takes. For example, a handle of 40 at scale
        // 0.5 is 80 canvas units.
        int handle = (int) (ThumbnailMakerActivity.handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale());
        // The point sits half a handle up and to the left of the layer's top-left corner. For a
        // layer at (640, 360) that is 400 wide and 100 high, with a handle of 40, the tap lands at
        // (420, 290).
        touchCanvas(new int[]{layer.getObjectX() - layer.width / 2 - handle / 2, layer.getObjectY() - layer.height / 2 - handle / 2});
    }

    private static void chooseMenuItem(String title) {
        // This works only after the menu dialog has opened, because it reads whichever AlertDialog
        // was shown last.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The list's adapter holds MenuItem objects, so items are matched by their visible
            // title text.
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                shadowOf(menu).clickOnItem(i);
                // Running the main looper lets the click's handler finish before the caller
                // asserts.
                idleMain();
                return;
            }
        }
        // A title that is not in the menu fails the test here, instead of letting it go on with
        // the wrong dialog.
        throw new AssertionError("no menu item " + title);
    }

    /** Job 3: the layer menu's Edit changes the drawn text; blank input changes nothing; the menu flips. */
    @Test
    public void editTextFromLayerMenu() {
        TextObject text = addText("Hello");
        Bitmap before = canvasPicture();
        tapMenuHandle(text);
        chooseMenuItem("Edit");
        // The Edit dialog opens prefilled with the layer's current text.
        assertEquals("Hello", ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
        answerDialog("Goodbye world");
        assertEquals("Goodbye world", text.getText());
        assertFalse(before.sameAs(canvasPicture()));
        RecyclerView layerRows = ((DragListView) activity.findViewById(R.id.layerList)).getRecyclerView();
        // This advances the main looper's clock by 100 ms and runs whatever falls due, so the
        // layer list has redrawn before row 0 is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row 0 is the only layer, and its label must follow the edited text.
        assertEquals("Goodbye world", ((TextView) layerRows.getChildAt(0).findViewById(R.id.text)).getText().toString());

        tapMenuHandle(text);
        chooseMenuItem("Edit");
        // Whitespace-only input is ignored, just as it is when adding text.
        answerDialog(" \n ");
        assertEquals("Goodbye world", text.getText());

        tapMenuHandle(text);
        chooseMenuItem("Flip horizontally");
        assertTrue(text.isFlipHorizontal());
        assertFalse(text.isFlipVertical());
    }

    /** Job 4: each font row shows its name in its typeface; a tap sets the selected text's font and the highlight. */
    @Test
    public void fontListSetsTypefaceOfSelectedText() {
        TextObject text = addText("Fonts");
        ListView list = ThumbnailMakerActivity.typefaceListView;
        FontSelectAdapter adapter = ThumbnailMakerActivity.typefaceAdapter;
        // The row and the text are compared by identity (assertSame), so fontManager must hand
        // back the same Typeface instance on every call.
        Typeface alexBrush = ThumbnailMakerActivity.fontManager.getTypeface("AlexBrush", Typeface.NORMAL);
        // Row 5 is the AlexBrush entry, and it draws its label in that typeface.
        View row = adapter.getView(5, null, list);
        assertSame(alexBrush, ((TextView) row.findViewById(R.id.rowText)).getTypeface());
        Bitmap before = canvasPicture();

        // Clicking the adapter's row runs its listener, which applies the font to the selected
        // layer.
        row.performClick();
        idleMain();
        // The font is stored as the row index, both on the layer and in LogoEditor's static
        // current font.
        assertEquals(5, text.getTypeface());
        assertEquals(5, LogoEditor.getCurrentFont());
        assertSame(alexBrush, text.getTypefaceObj());
        assertFalse(before.sameAs(canvasPicture()));
        // Fresh getView calls rebuild the rows, so their backgrounds show the selection that
        // exists now. The chosen row is #89C3EF and the others are white.
        TextView selectedRow = adapter.getView(5, null, list).findViewById(R.id.rowText);
        TextView otherRow = adapter.getView(6, null, list).findViewById(R.id.rowText);
        assertEquals(Color.parseColor("#89C3EF"), ((ColorDrawable) selectedRow.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) otherRow.getBackground()).getColor());
    }

    /** Job 5: the style buttons toggle the selected text; underline cycles 0..3. */
    @Test
    public void styleButtonsToggleSelectedText() {
        TextObject text = addText("Style");
        tap(R.id.boldButton);
        tap(R.id.italicButton);
        tap(R.id.strokeOnlyButton);
        assertTrue(text.isBold());
        assertTrue(text.isItalic());
        assertTrue(text.getStrokeOnly());
        // Underline goes through 1, 2 and 3, then wraps back to 0, which takes four taps.
        for (int expected : new int[]{1, 2, 3, 0}) {
            tap(R.id.underlineButton);
            assertEquals(expected, text.getUnderline());
        }
        tap(R.id.boldButton);
        assertFalse(text.isBold());
        // Adding the text is one step, and each of the eight taps (bold, italic, stroke-only, four
        // underline, bold again) adds one more: 1 + 8 = 9.
        assertEquals(1 + 8, ThumbnailMakerActivity.logoEditor.getHistory().size());

        // This turns stroke-only back off and sets underline to 1, so the filled, underlined text
        // is what gets checked.
        tap(R.id.strokeOnlyButton);
        tap(R.id.underlineButton);
        // The returned picture is discarded; the call draws the canvas before contentBitmap is
        // inspected.
        canvasPicture();
        int partlyCovered = 0;
        for (int x = 0; x < text.contentBitmap.getWidth(); x++) {
            for (int y = 0; y < text.contentBitmap.getHeight(); y++) {
                int alpha = Color.alpha(text.contentBitmap.getPixel(x, y));
                // Only alpha strictly between 0 and 255 counts. These are the partly covered
                // pixels that anti-aliased edges leave behind.
                partlyCovered += alpha > 0 && alpha < 255 ? 1 : 0;
            }
        }
        assertTrue("underlined text keeps smooth edges", partlyCovered > 100);
    }

    /** Job 5: each slider moves its value of the selected layer; selecting another layer moves the sliders to its values. */
    @Test
    public void slidersChangeSelectedLayerAndFollowSelection() {
        TextObject text = addText("Sliders");
        float size = text.getTextSize();
        slide(ThumbnailMakerActivity.sizeSeekBar, 300);
        canvasPicture();
        assertTrue(text.getTextSize() < size);
        // After shrinking, the layer's width must come within 40 of 320.
        assertTrue(Math.abs(text.getObjectWidth() - 320) < 40);
        slide(ThumbnailMakerActivity.rotationSeekBar, 30);
        assertEquals(30f, text.getRotation(), 0f);
        slide(ThumbnailMakerActivity.opacitySeekBar, -100);
        // Opacity slid by -100 ends at 155.
        assertEquals(155, text.opacity);
        slide(ThumbnailMakerActivity.letterSpacingSeekBar, 10);
        assertEquals(10, text.getLetterSpacing());
        slide(ThumbnailMakerActivity.lineHeightSeekBar, 20);
        assertEquals(20, text.getLineHeight());
        slide(ThumbnailMakerActivity.curveHeightSeekBar, -40);
        assertEquals(-40, text.getCurveHeight());
        slide(ThumbnailMakerActivity.waveHeightSeekBar, 5);
        assertEquals(5, text.getWaveHeight());
        slide(ThumbnailMakerActivity.strokeWidthSeekBar, 4);
        assertEquals(4, text.getStrokeWidth());
        slide(ThumbnailMakerActivity.shadowRadiusSeekBar, 25);
        // The shadow-radius slider works in tenths: progress 25 gives a radius of 2.5.
        assertEquals(2.5f, text.shadowRadius, 0f);
        slide(ThumbnailMakerActivity.shadowXSeekBar, 3);
        slide(ThumbnailMakerActivity.shadowYSeekBar, 6);
        assertEquals(3, text.shadowX);
        assertEquals(6, text.shadowY);
        slide(ThumbnailMakerActivity.rotation3dXSeekBar, -15);
        slide(ThumbnailMakerActivity.rotation3dYSeekBar, 20);
        assertEquals(-15, text.getRotation3dX());
        assertEquals(20, text.getRotation3dY());
        slide(ThumbnailMakerActivity.depthSizeSeekBar, 7);
        assertEquals(7, text.getDepthSize3d());
        slide(ThumbnailMakerActivity.textureScaleSeekBar, -10);
        assertEquals(-10, text.getTextureScale());
        // Swatch 2 is red and swatch 4 is blue in the picker's swatch order.
        tapSwatch(ThumbnailMakerActivity.strokeColorPicker, 2);
        tapSwatch(ThumbnailMakerActivity.shadowColorPicker, 4);
        assertEquals(Color.RED, text.getStrokeColor());
        assertEquals(Color.BLUE, text.shadowColor);
        assertTrue(countNonWhite(canvasPicture()) > 100);

        TextObject other = addText("Other");
        // A new layer puts the sliders back to their defaults. Progress 75 on the 3D X slider
        // matches a 3D X angle of 0.
        assertEquals(0, ThumbnailMakerActivity.rotationSeekBar.getProgress());
        assertEquals(75, ThumbnailMakerActivity.rotation3dXSeekBar.getProgress());
        // The new layer sits at the centre on top of the first one. Dragging from (640, 360) to
        // (640, 700) moves it clear, so the later tap at the centre reaches the first text.
        touchCanvas(new int[]{640, 360}, new int[]{640, 500}, new int[]{640, 700});
        assertEquals(700, other.getObjectY());
        // This is a tap near the corner, away from both layers, made before the first text is
        // tapped again.
        touchCanvas(new int[]{5, 5});
        touchCanvas(new int[]{text.getObjectX(), text.getObjectY()});
        assertTrue(text.isSelected());
        assertFalse(other.isSelected());
        // The sliders now show the reselected layer's values. The progress is the value plus an
        // offset, as the asserts show: curve -40 + 100 = 60, 3D X -15 + 75 = 60, texture scale -10
        // + 50 = 40, and shadow radius 2.5 * 10 = 25.
        assertEquals(30, ThumbnailMakerActivity.rotationSeekBar.getProgress());
        assertEquals(155, ThumbnailMakerActivity.opacitySeekBar.getProgress());
        assertEquals(60, ThumbnailMakerActivity.curveHeightSeekBar.getProgress());
        assertEquals(25, ThumbnailMakerActivity.shadowRadiusSeekBar.getProgress());
        assertEquals(60, ThumbnailMakerActivity.rotation3dXSeekBar.getProgress());
        assertEquals(40, ThumbnailMakerActivity.textureScaleSeekBar.getProgress());
    }
}
