/*
 * A seek bar that, when built, sets up a black text paint sized 12dp and a baseline of 30dp in
 * pixels; its drawing is the platform seek bar's own.
 */
package com.dravidex.thumbnailMaker.gd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class MySeekBar extends AppCompatSeekBar {

    Paint textPaint = new Paint();
    float baseline = 0;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dpToPx(12));
        baseline = dpToPx(30);
    }

    /**
     * Scales dp by the system display density, so 12dp at density 2.0 gives 24.0px.
     */
    public float dpToPx(int dp) {
        return ((float) dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

}
