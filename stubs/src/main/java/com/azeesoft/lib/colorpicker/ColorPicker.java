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
public class ColorPicker extends View {

    /** The picker's listener: the picked colour and its "#RRGGBB" form. */
    public interface OnColorPickedListener {
        void onColorPicked(int color, String hexValue);
    }

    private static final int[] SWATCHES = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF9800, 0xFF795548};

    private final Paint paint = new Paint();
    private int color = Color.BLACK;
    private OnColorPickedListener listener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    /** Shows the colour; with notify, the listener hears of it as if it was picked. */
    public void setColor(int color, boolean notify) {
        this.color = color;
        invalidate();
        if (notify && listener != null) {
            listener.onColorPicked(color, String.format("#%06X", 0xFFFFFF & color));
        }
    }

    public void setColor(int color) {
        setColor(color, false);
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
                setColor(SWATCHES[index], true);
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
