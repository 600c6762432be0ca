package com.azeesoft.lib.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker library, which no registry serves: a strip of colour swatches
 * with the current colour in the last cell. A tap picks the swatch under the finger and reports it
 * to the listener.
 */
public class b_2 extends View {

    /** The picker's listener: the picked colour and its "#RRGGBB" form. */
    public interface j_2 {
        void a(int color, String hexValue);
    }

    private static final int[] SWATCHES = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF9800, 0xFF795548};

    private final Paint paint = new Paint();
    private int color = Color.BLACK;
    private j_2 listener;

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorPickedListener(j_2 listener) {
        this.listener = listener;
    }

    /** Shows the colour; with notify, the listener hears of it as if it was picked. */
    public void f(int color, boolean notify) {
        this.color = color;
        invalidate();
        if (notify && listener != null) {
            listener.a(color, String.format("#%06X", 0xFFFFFF & color));
        }
    }

    public void setColor(int color) {
        f(color, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) (SWATCHES.length + 1);
        for (int i = 0; i <= SWATCHES.length; i++) {
            paint.setColor(i < SWATCHES.length ? SWATCHES[i] : color);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = (int) (event.getX() * (SWATCHES.length + 1) / getWidth());
            if (index >= 0 && index < SWATCHES.length) {
                f(SWATCHES[index], true);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
