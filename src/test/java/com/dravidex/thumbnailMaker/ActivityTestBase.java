package com.dravidex.thumbnailMaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as its manifest does and gives the tests a finger on its views. */
public abstract class ActivityTestBase extends RoboTestBase {
    protected ActivityController<ThumbnailMakerActivity> controller;
    protected ThumbnailMakerActivity activity;

    @Before
    public void launchActivity() {
        beforeLaunch();
        controller = Robolectric.buildActivity(ThumbnailMakerActivity.class).setup();
        activity = controller.get();
        idleMain();
    }

    /** Runs before the activity starts, for settings the start reads. */
    protected void beforeLaunch() {
    }

    @After
    public void destroyActivity() {
        controller.pause().stop().destroy();
    }

    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For work done on background threads that posts back to the main looper. Advances
     * Robolectric's clock too: background HandlerThreads only run delayed messages (e.g. Picasso's
     * 200 ms batch) when the clock moves.
     */
    protected static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    protected void tap(int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        idleMain();
    }

    /** A finger on the editor at canvas coordinates: down, moves to each next point, up. */
    protected static void touchCanvas(int[]... points) {
        for (int i = 0; i < points.length; i++) {
            finger(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, points[i]);
        }
        finger(MotionEvent.ACTION_UP, points[points.length - 1]);
    }

    /** One event of a finger on the editor, at a canvas point. */
    protected static void finger(int action, int[] point) {
        LogoEditor editor = ThumbnailMakerActivity.logoEditor;
        float x = (point[0] + editor.getCanvasOffset().x) * editor.getCanvasScale();
        float y = (point[1] + editor.getCanvasOffset().y) * editor.getCanvasScale();
        long time = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        idleMain();
    }

    /** Two fingers on the editor, level about a canvas point, spreading from half apart `from` to `to` screen pixels. */
    protected static void pinch(int x, int y, float from, float to) {
        LogoEditor editor = ThumbnailMakerActivity.logoEditor;
        float cx = (x + editor.getCanvasOffset().x) * editor.getCanvasScale();
        float cy = (y + editor.getCanvasOffset().y) * editor.getCanvasScale();
        long t = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - from, cy, 0));
        editor.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, cx, cy, from));
        editor.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, (from + to) / 2));
        editor.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, to));
        editor.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, cx, cy, to));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx - to, cy, 0));
        idleMain();
    }

    private static MotionEvent twoFingers(int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The latest dialog, with the text typed into its input and its positive button pressed. */
    protected static void answerDialog(String input) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (input != null) {
            dialog.getInputEditText().setText(input);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleMain();
    }

    /** Text page, "add text", the text typed, Add. */
    protected TextObject addText(String text) {
        ThumbnailMakerActivity.viewPager.setCurrentItem(1);
        tap(R.id.add_text);
        answerDialog(text);
        canvasPicture();
        ImageObject selected = ThumbnailMakerActivity.logoEditor.getSelected();
        return selected instanceof TextObject ? (TextObject) selected : null;
    }

    /** A user's step on a slider: the arrow key moves it by the given amount. */
    protected static void slide(SeekBar bar, int amount) {
        bar.setKeyProgressIncrement(Math.abs(amount));
        int key = amount > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        idleMain();
    }

    /** A tap on a colour picker's swatch (0 black, 1 white, 2 red, 3 green, 4 blue, ...). */
    protected static void tapSwatch(View picker, int swatch) {
        float x = (swatch + 0.5f) * picker.getWidth() / 12f;
        long time = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 5, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 5, 0));
        idleMain();
    }

    /** How many of every other pixel, across and down, have the colour. */
    protected static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    /** The canvas as it is drawn, at its own size. */
    protected static Bitmap canvasPicture() {
        return ThumbnailMakerActivity.logoEditor.renderBitmap(0, 1, false);
    }
}
