/*
 * Draws an overlay on the image: either a brush cursor with its stroke, or a crop outline between
 * two points. setMode picks which: modes 5 and 15 draw the crop shape chosen by setCropMode, and
 * other nonzero modes draw the cursor. Callers set public fields such as centerX, centerY, startX,
 * startY, active and gap, and build the stroke through startStroke and then addStrokePoint. onDraw
 * reads them all on each pass, and every size is fixed at construction from the screen density.
 */
package com.dravidex.thumbnailMaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class BrushView extends AppCompatImageView {
    /**
     * Mode codes compared in onDraw: 0 none, 1 dot, 2 circle, 3 path, 5 select, 15 free; dot is
     * the starting mode.
     */
    private int modeDot = 1;
    private int modePath = 3;
    private int mode = modeDot;
    private int modeNone = 0;
    private int modeCircle = 2;
    final int modeSelect = 5;
    final int modeFree = 15;
    /**
     * Crop shape code, 1 to 11, read only in modes 5 and 15.
     */
    private int cropMode = 1;

    int alpha = 200;

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    /**
     * The density is truncated to an int, so a 2.75 screen scales every size below by 2 and a 0.75
     * screen by 0.
     */
    int density = (int) metrics.density;

    /**
     * Cursor anchor; in crop modes it is the dragged corner opposite startX and startY.
     */
    public float centerX = density * 166;
    public float centerY = density * 200;

    public float armLength = density * 20;

    /**
     * Stroke in view pixels, already shifted up by gap; drawn only in path mode.
     */
    public Path path = new Path();
    /**
     * Vertical distance between the touch point and the drawn cursor and stroke; at zero the
     * center dot is hidden outside circle mode.
     */
    public float gap = density * 100;

    public float dotRadius = density * 4;

    /**
     * Fixed offset used by the circle-mode crosshair in place of gap.
     */
    public final float altGap = density * 66;

    public float circleRadius = density * 33;

    /**
     * Anchor corner of the crop selection; active must be true for the crop outline to be drawn.
     */
    public float startX = 0;
    public float startY = 0;
    public boolean active = false;

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a closed outline from fractional points, e.g. x 0.5 in a 200 px width lands at 100.
     */
    public static Path closedPolygon(float[] xPoints, float[] yPoints, float width, float height) {
        return polygonPath(xPoints, yPoints, width, height, true);
    }

    /**
     * Scales each point by w and h; with fewer than two pairs it returns an empty path, and extra
     * entries in the longer array are ignored.
     */
    static Path polygonPath(float xPoints[], float yPoints[], float w, float h, boolean shouldClose) {
        Path path = new Path();
        int minPoints = Math.min(xPoints.length, yPoints.length);
        if (minPoints > 1) {
            for (int i = 0; i < minPoints; i++) {
                if (i == 0) {
                    path.moveTo(xPoints[i]*w, yPoints[i]*h);
                } else {
                    path.lineTo(xPoints[i]*w, yPoints[i]*h);
                }
            }
            if (shouldClose)
                path.close();
        }
        return path;
    }

    /**
     * Extends the stroke to a point gap pixels above the touch; without a prior startStroke the
     * segment begins at the path origin (0,0).
     */
    public void addStrokePoint(float x, float y) {
        path.lineTo(x, y - gap);
    }

    /**
     * Drops the previous stroke and starts a new one gap pixels above the touch.
     */
    public void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y - gap);
    }

    public int getCropMode() {
        return cropMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.restore();
        // Mode 0 falls to the last branch, modes 5 and 15 draw the crop outline, and any other
        // value draws the brush cursor.
        if (mode != modeNone) {
            if (mode == modeSelect||mode==modeFree) {
                if (active) {
                    Paint rectPaint = new Paint();
                    rectPaint.setColor(Color.argb(alpha, 0, 0, 0));
                    rectPaint.setStrokeWidth(2 * density);
                    rectPaint.setStyle(Paint.Style.STROKE);
                    // The rect is not sorted, so a drag up or left gives a negative width or
                    // height and mirrors the shapes built from them.
                    RectF rectF = new RectF(startX, startY, centerX, centerY);
                    // This local path hides the stroke field of the same name.
                    Path path = new Path();
                    float width = rectF.right - rectF.left;
                    float height = rectF.bottom - rectF.top;
                    float cx, cy;
                    switch (cropMode) {
                        case 1:
                            // Clamp the selection to a square before drawing the circle
                            cx = centerX;
                            cy = centerY;
                            // Example: start (0,0) and center (100,60) give xDif 100 > yDif 60, so
                            // cx becomes 60 and the circle has center (30,30) and radius 30; equal
                            // sides leave both untouched.
                            float xDif = cx - startX;
                            float yDif = cy - startY;
                            if (Math.abs(xDif) < Math.abs(yDif)) {
                                cy = startY + Math.signum(yDif) * Math.abs(xDif);
                            } else if (Math.abs(xDif) > Math.abs(yDif)) {
                                cx = startX + Math.signum(xDif) * Math.abs(yDif);
                            }
                            path.addCircle((startX + cx) / 2, (startY + cy) / 2, Math.abs(cx - startX) / 2, Path.Direction.CCW);
                            break;
                        case 2:
                            path.addOval(rectF, Path.Direction.CCW);
                            break;
                        case 3:
                            // Heart-like outline: a point at bottom center, a dip at 0.2 height on
                            // top, and lobes bulging past the box sides through the 1.32 and -0.32
                            // control points.
                            path.moveTo(0.5f * width, height);
                            path.cubicTo(0.75f * width, 0.875f * height, 1.32f * width, 0, 0.75f * width, 0);
                            path.cubicTo(0.625f * width, 0, width * 0.5f, height * 0.1f, width * 0.5f, height * 0.2f);
                            path.cubicTo(width * 0.5f, height * 0.1f, 0.375f * width, 0, width * 0.25f, 0);
                            path.cubicTo(-0.32f * width, 0, width * 0.25f, 0.875f * height, width * 0.5f, height);
                            path.close();
                            break;
                        case 4:
                            // Isosceles triangle with its apex at top center.
                            path.moveTo(0.5f * width, 0);
                            path.lineTo(width, height);
                            path.lineTo(0, height);
                            path.close();
                            break;
                        case 5:
                            // Right triangle with the right angle at bottom left.
                            path.moveTo(0, 0);
                            path.lineTo(0, height);
                            path.lineTo(width, height);
                            path.close();
                            break;
                        case 6:
                            // Ten-vertex five-pointed star with one point at top center.
                            path = closedPolygon(
                                    new float[]{0.50f, 0.61f, 1.00f, 0.70f, 0.80f, 0.50f, 0.20f, 0.30f, 0.00f, 0.39f},
                                    new float[]{0.00f, 0.38f, 0.38f, 0.61f, 1.00f, 0.76f, 1.00f, 0.61f, 0.38f, 0.38f},
                                    width, height);
                            break;
                        case 7:
                            // Diamond touching the middle of each side.
                            path = closedPolygon(
                                    new float[]{0.50f, 1.00f, 0.50f, 0.00f},
                                    new float[]{0.00f, 0.50f, 1.00f, 0.50f},
                                    width, height);
                            break;
                        case 8:
                            // Pentagon with its apex at top center.
                            path = closedPolygon(
                                    new float[]{0.50f, 1.00f, 0.80f, 0.20f, 0.00f},
                                    new float[]{0.00f, 0.38f, 1.00f, 1.00f, 0.38f},
                                    width, height);
                            break;
                        case 9:
                            // Hexagon with flat top and bottom edges.
                            path = closedPolygon(
                                    new float[]{0.25f, 0.75f, 1.00f, 0.75f, 0.25f, 0.00f},
                                    new float[]{0.00f, 0.00f, 0.50f, 1.00f, 1.00f, 0.50f},
                                    width, height);
                            break;
                        case 10:
                            // Octagon with corners cut at 30 percent of each side.
                            path = closedPolygon(
                                    new float[]{0.30f, 0.70f, 1.00f, 1.00f, 0.70f, 0.30f, 0.00f, 0.00f},
                                    new float[]{0.00f, 0.00f, 0.30f, 0.70f, 1.00f, 1.00f, 0.70f, 0.30f},
                                    width, height);
                            break;
                        case 11:
                            // Curved outline with a tail reaching toward the bottom left corner;
                            // the last curve returns to the start point, so no close is called.
                            path.moveTo(0.10f * width, 0.80f * height);
                            path.cubicTo(0.10f * width, 0.73f * height, 0.05f * width, 0.67f * height, 0.03f * width, 0.60f * height);
                            path.cubicTo(-0.02f * width, 0.47f * height, 0.02f * width, 0.30f * height, 0.08f * width, 0.21f * height);
                            path.cubicTo(0.23f * width, 0, 0.56f * width, -0.04f * height, 0.73f * width, 0.05f * height);
                            path.cubicTo(0.88f * width, 0.12f * height, width, 0.27f * height, width, 0.47f * height);
                            path.cubicTo(width, 0.67f * height, 0.86f * width, 0.83f * height, 0.69f * width, 0.89f * height);
                            path.cubicTo(0.51f * width, 0.95f * height, 0.34f * width, 0.9f * height, 0.23f * width, 0.92f * height);
                            path.cubicTo(0.14f * width, 0.93f * height, 0.09f * width, 0.97f * height, 0.02f * width, 0.99f * height);
                            path.cubicTo(0.04f * width, 0.94f * height, 0.10f * width, 0.86f * height, 0.10f * width, 0.80f * height);
                            break;
                    }

                    // Cases 1 and 2 are already in view coordinates, while the other shapes are
                    // moved from the box origin to the rect's left and top. Codes outside 1 to 11
                    // leave the path empty, so nothing is drawn.
                    if (!(cropMode == 1 || cropMode == 2)) {
                        path.offset(rectF.left, rectF.top);
                    }

                    canvas.drawPath(path, rectPaint);
                }
            }
            else {
                // The stroke is drawn first so the cursor lies on top of it.
                if (mode == modePath) {
                    Paint paint = new Paint();
                    paint.setColor(Color.argb(alpha, 255, 0, 0));
                    paint.setStrokeWidth(3 * density);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                }

                // Marks the actual touch point while the cursor sits above it.
                if (gap > 0 || mode == modeCircle) {
                    Paint dotPaint = new Paint();
                    dotPaint.setColor(Color.argb(255, 255, 0, 0));
                    dotPaint.setAntiAlias(true);
                    canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
                }

                if (mode == modeDot) {
                    Paint paint = new Paint();
                    paint.setColor(Color.argb(alpha, 255, 0, 0));
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(3 * density);
                    paint.setStyle(Paint.Style.FILL);
                    // Filled cursor drawn gap pixels above the touch.
                    canvas.drawCircle(centerX, centerY - gap, circleRadius, paint);
                } else if (mode == modePath) {
                    Paint paint = new Paint();
                    paint.setColor(Color.argb(alpha, 255, 0, 0));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density * 4);
                    paint.setAntiAlias(true);
                    // This later width replaces the 4*density set above.
                    paint.setStrokeWidth(density * 2);
                    // Crosshair gap pixels above the touch, with arms of armLength each way.
                    canvas.drawLine(centerX - armLength, centerY - gap, centerX + armLength, centerY - gap, paint);
                    canvas.drawLine(centerX, centerY - armLength - gap, centerX, centerY + armLength - gap, paint);
                }
                else if (mode == modeCircle) {
                    Paint paint = new Paint();
                    paint.setColor(Color.argb(alpha, 255, 0, 0));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density * 4);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(density * 2);
                    // Same crosshair, placed altGap above the touch instead of gap.
                    canvas.drawLine(centerX - armLength, centerY - altGap, centerX + armLength, centerY - altGap, paint);
                    canvas.drawLine(centerX, centerY - armLength - altGap, centerX, centerY + armLength - altGap, paint);
                }
            }
        } else {
            // A transparent color with the default blending leaves the image unchanged.
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    /**
     * Any int is stored; only 1 to 11 produce an outline.
     */
    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    /**
     * Values other than the mode codes draw like a cursor mode with only the optional center dot.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
