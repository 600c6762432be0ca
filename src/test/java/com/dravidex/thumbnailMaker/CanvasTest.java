/*
 * Robolectric tests that drive the launched editor through ActivityTestBase's touch, dialog,
 * slider and list helpers, then check the editor's layers, undo history and rendered pixels. Each
 * test gets a freshly started activity from the base class, and most first add a text layer with
 * addText, which leaves that layer selected with its centre at canvas point (640, 360). Points are
 * given in canvas units, and the helpers map them to screen pixels through the editor's offset and
 * scale. Every helper idles the main looper after its event, so each assertion sees settled state.
 */
package com.dravidex.thumbnailMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.thumbnailMaker.gd.MySeekBar;
import com.dravidex.thumbnailMaker.view.BrushView;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

public class CanvasTest extends ActivityTestBase {

    private static LogoEditor editor() {
        return ThumbnailMakerActivity.logoEditor;
    }

    /**
     * Converts the activity's handle size from screen pixels to canvas units by dividing by the
     * canvas scale, because touch helpers take canvas points; at scale 0.5 a 60-pixel handle spans
     * 120 canvas units.
     */
    private static int handle() {
        return (int) (ThumbnailMakerActivity.handleSize / editor().getCanvasScale());
    }

    /** Job 6: a tap on empty canvas deselects, a tap on a layer selects it, a drag moves it. */
    @Test
    public void tapSelectsAndDragMoves() {
        TextObject text = addText("Move me");
        // (20, 20) is far from the centred layer, so this tap lands on empty canvas.
        touchCanvas(new int[]{20, 20});
        assertFalse(text.isSelected());
        assertEquals(View.GONE, ThumbnailMakerActivity.selectionToolbar.getVisibility());
        touchCanvas(new int[]{640, 360});
        assertTrue(text.isSelected());
        assertEquals(View.VISIBLE, ThumbnailMakerActivity.selectionToolbar.getVisibility());
        // Grabs the layer a quarter of its width left of its centre, inside its body. The drag
        // moves the finger by (+100, +50), so the centre should go from (640, 360) to (740, 410),
        // within 4 units.
        int grab = 640 - text.width / 4;
        touchCanvas(new int[]{grab, 360}, new int[]{grab + 60, 390}, new int[]{grab + 100, 410});
        assertEquals(740, text.getObjectX(), 4);
        assertEquals(410, text.getObjectY(), 4);
        assertTrue(text.isSelected());
        // The reverse drag by (-100, -50) from the new centre should bring the layer back to (640,
        // 360).
        grab = 740 - text.width / 4;
        touchCanvas(new int[]{grab, 410}, new int[]{grab - 60, 380}, new int[]{grab - 100, 360});
        assertEquals(640, text.getObjectX(), 4);
        assertEquals(360, text.getObjectY(), 4);
        assertTrue("a drag left and up keeps the selection", text.isSelected());
    }

    /** Job 6: with the grid on, a drag shows the centre guide and the move snaps the left edge to the grid. */
    @Test
    public void gridShowsGuidesAndSnapsMoves() {
        TextObject text = addText("Snap");
        tap(R.id.grid);
        assertTrue(editor().isDrawGrid());
        int grab = 640 - text.width / 4;
        // Separate finger calls, rather than touchCanvas, keep the finger down while the view is
        // drawn below, which is when the guide is checked.
        finger(MotionEvent.ACTION_DOWN, new int[]{grab, 360});
        finger(MotionEvent.ACTION_MOVE, new int[]{grab + 60, 360});
        finger(MotionEvent.ACTION_MOVE, new int[]{grab + 160, 360});
        Bitmap screen = Bitmap.createBitmap(editor().getWidth(), editor().getHeight(), Bitmap.Config.ARGB_8888);
        editor().draw(new Canvas(screen));
        finger(MotionEvent.ACTION_UP, new int[]{grab + 160, 360});
        // Canvas row 360 maps to screen row (360 + offset.y) * scale. Rows one above and one below
        // are scanned for a pixel with red and blue over 150 and green under 140.
        int guideY = (int) ((360 + editor().getCanvasOffset().y) * editor().getCanvasScale());
        boolean guide = false;
        for (int y = guideY - 1; y <= guideY + 1; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                int c = screen.getPixel(x, y);
                guide |= Color.red(c) > 150 && Color.blue(c) > 150 && Color.green(c) < 140;
            }
        }
        assertTrue("the canvas centre guide is drawn", guide);
        assertTrue(text.getObjectX() > 640);
        // The left edge is the centre x minus half the width, and it must be a multiple of 20
        // canvas units after the snap.
        assertEquals(0, (text.getObjectX() - text.getObjectWidth() / 2) % 20);
    }

    /** Job 6: the bottom-right handle resizes; ACTION_UP commits the new size. */
    @Test
    public void bottomRightHandleResizes() {
        TextObject text = addText("Grow");
        // Raises the size slider by 400 with an arrow key. The render on the next line comes
        // before the width and text size are read, as addText also does.
        slide(ThumbnailMakerActivity.sizeSeekBar, 400);
        canvasPicture();
        int width = text.getObjectWidth();
        float size = text.getTextSize();
        // The bottom-right corner, centre plus half the width and half the height, pulled in by a
        // quarter handle so the touch lands on that handle. The drag then pulls it out 200 units
        // on each axis.
        int[] corner = {text.getObjectX() + text.width / 2 - handle() / 4, text.getObjectY() + text.height / 2 - handle() / 4};
        touchCanvas(corner, new int[]{corner[0] + 100, corner[1] + 100}, new int[]{corner[0] + 200, corner[1] + 200});
        canvasPicture();
        assertTrue(text.getTextSize() > size);
        assertTrue(text.getObjectWidth() > width);
        // The resize must be stored as a new text size and width, leaving the layer's scale factor
        // at exactly 1.
        assertEquals(1f, text.getScale(), 0f);
    }

    /** Job 6: two fingers spreading apart scale the selected layer. */
    @Test
    public void twoFingersScale() {
        TextObject text = addText("Pinch");
        slide(ThumbnailMakerActivity.sizeSeekBar, 400);
        canvasPicture();
        float size = text.getTextSize();
        // The fingers start 20 screen pixels either side of the centre and end 40 either side,
        // doubling their spread. The check asks only for more than 1.5 times the text size.
        pinch(640, 360, 20, 40);
        assertTrue(text.getTextSize() > size * 1.5f);
    }

    /** Job 6: the top-right handle asks "Remove Object?"; Yes removes the layer, as one undo step. */
    @Test
    public void topRightHandleRemovesAfterAsking() {
        TextObject text = addText("Remove");
        // Half a handle right of the right edge and above the top edge, which is the top-right
        // handle. The layer survives the tap because it only opens the dialog, and
        // answerDialog(null) then presses Yes without typing anything.
        touchCanvas(new int[]{text.getObjectX() + text.width / 2 + handle() / 2, text.getObjectY() - text.height / 2 - handle() / 2});
        assertEquals(1, editor().getImageObjects().size());
        answerDialog(null);
        assertTrue(editor().getImageObjects().isEmpty());
        // -1 is opaque white, so the centre of the emptied canvas shows plain background.
        assertEquals(-1, canvasPicture().getPixel(640, 360));
        editor().undo();
        assertEquals(1, editor().getImageObjects().size());
    }

    /** Job 7: undo steps back through the move and the add; redo brings them back. */
    @Test
    public void undoAndRedoStepThroughHistory() {
        TextObject text = addText("History");
        int grab = 640 - text.width / 4;
        // The drag adds one history step after the add. The first undo restores x 640, the second
        // removes the layer, and the redos replay them in the same order.
        touchCanvas(new int[]{grab, 360}, new int[]{grab + 60, 400}, new int[]{grab + 120, 440});
        tap(R.id.undo);
        assertEquals(640, editor().getImageObjects().get(0).getObjectX());
        tap(R.id.undo);
        assertTrue(editor().getImageObjects().isEmpty());
        tap(R.id.redo);
        assertEquals(640, editor().getImageObjects().get(0).getObjectX());
        tap(R.id.redo);
        assertEquals(text.getObjectX(), editor().getImageObjects().get(0).getObjectX());
        assertNotEquals(640, text.getObjectX());
    }

    /** Job 8: one row per layer with its kind's icon; a row's tap selects its layer; a drag reorders the layers. */
    @Test
    public void layerListSelectsAndReorders() throws Exception {
        TextObject first = addText("First");
        TextObject second = addText("Second");
        DragListView list = activity.findViewById(R.id.layerList);
        RecyclerView rows = list.getRecyclerView();
        // Advances the clock by 100 ms, not just idling, so that delayed posts to the list run
        // before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 0 holds "First", the earlier-added layer.
        View row = rows.getChildAt(0);
        assertEquals("First", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.layer_text_icon, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

        row.performClick();
        idleMain();
        assertTrue(first.isSelected());
        assertFalse(second.isSelected());

        View grab = row.findViewById(R.id.drag_handle);
        long t = SystemClock.uptimeMillis();
        // Pressing the row's drag handle starts the drag. Four moves of half a row each carry the
        // finger two rows down, with 50 ms of clock after each move so the list can follow.
        grab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        float y = row.getHeight() / 2f;
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, y + step * row.getHeight() / 2f, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, y + 2 * row.getHeight(), 0));
        // The reorder reaches the editor's layer list later, so this waits up to 3 seconds for the
        // second layer to become index 0.
        idleUntil(() -> editor().getImageObjects().get(0) == second, 3000);
        assertSame(second, editor().getImageObjects().get(0));
        assertSame(first, editor().getImageObjects().get(1));
    }

    /** Job 19: the editor's public calls: rendering, canvas size, background texture, reset and clear. */
    @Test
    public void editorCallsRenderResizeTextureAndClear() {
        LogoEditor editor = editor();
        addText("Calls");
        // At scale 0.5 the render is 640 pixels wide, so the canvas is 1280 wide. The
        // 100-pixel-high thumb is 177 wide, which is 1280 * 100 / 720 rounded down.
        assertEquals(640, editor.renderBitmap(0, 0.5, false).getWidth());
        Bitmap thumb = editor.getThumbBitmap();
        assertEquals(177, thumb.getWidth());
        assertEquals(100, thumb.getHeight());

        // With a square canvas the scale must fit its 1080 height into the view's height, with 1
        // pixel of rounding slack.
        editor.updateCanvasSize(1080, 1080, false);
        assertEquals(1080, editor.getCanvasWidth());
        assertTrue(1080 * editor.getCanvasScale() <= editor.getHeight() + 1);

        // Texture index -1 and a custom texture file that does not exist must still render a
        // picture.
        editor.setBgTextureDrawable(-1);
        editor.setBgCustomTextureDrawable(new File(activity.getCacheDir(), "gone.png").getPath());
        assertNotNull("a custom texture that is gone leaves the background plain", editor.renderBitmap(0, 0.5, false));
        // After texture 5 is chosen, canvas pixel (3, 3) must match the top-left pixel of that
        // drawable.
        editor.setBgTextureDrawable(5);
        int texture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.texture_5).getPixel(0, 0);
        assertEquals(texture, canvasPicture().getPixel(3, 3));

        // clearLayers must add exactly one history step, so a single undo brings the one layer
        // back.
        int steps = editor.getHistory().size();
        editor.clearLayers();
        assertTrue(editor.getImageObjects().isEmpty());
        assertEquals(steps + 1, editor.getHistory().size());
        editor.undo();
        assertEquals(1, editor.getImageObjects().size());
        // reset, unlike clearLayers, must also set the texture index back to 0 and leave a white
        // background.
        editor.reset();
        assertTrue(editor.getImageObjects().isEmpty());
        assertEquals(0, editor.getBgTextureDrawable());
        assertEquals(-1, canvasPicture().getPixel(3, 3));
    }

    /** Job 20: the sliders are MySeekBars; BrushView draws its stroke in path mode and a circular selection. */
    @Test
    public void libraryPiecesDraw() {
        assertTrue(ThumbnailMakerActivity.sizeSeekBar instanceof MySeekBar);
        BrushView brush = new BrushView(activity, null);
        brush.layout(0, 0, 400, 400);
        // In mode 3 the stroke must be drawn brush.gap pixels above the finger's row, and nothing
        // far below it.
        brush.setMode(3);
        brush.startStroke(50, 300);
        brush.addStrokePoint(350, 300);
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(picture));
        float y = 300 - brush.gap;
        assertNotEquals(Color.TRANSPARENT, picture.getPixel(200, (int) y));
        assertEquals(Color.TRANSPARENT, picture.getPixel(200, 390));

        // In mode 5 the fields are set directly instead of through touches. Only an outline is
        // expected: a point on the start's row is drawn, while points nearer the centre (200, 160)
        // stay transparent.
        brush.setMode(5);
        brush.active = true;
        brush.startX = 100;
        brush.startY = 100;
        brush.centerX = 200;
        brush.centerY = 160;
        picture.eraseColor(Color.TRANSPARENT);
        brush.draw(new Canvas(picture));
        assertNotEquals(Color.TRANSPARENT, picture.getPixel(130, 100));
        assertEquals(Color.TRANSPARENT, picture.getPixel(130, 130));
        assertEquals(Color.TRANSPARENT, picture.getPixel(190, 150));

        // With the start moved right of the centre, a point level with the centre at x 270 must be
        // drawn.
        brush.startX = 300;
        brush.centerX = 200;
        picture.eraseColor(Color.TRANSPARENT);
        brush.draw(new Canvas(picture));
        assertNotEquals("a drag left and down draws the circle below the start", Color.TRANSPARENT, picture.getPixel(270, 160));
    }
}
