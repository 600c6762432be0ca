/*
 * Base view for one movable item in the thumbnail editor. It holds the item's placement (centre
 * position, rotation, scale, flips), its appearance settings (stroke, shadow, opacity, texture, 3D
 * depth) and its cached bitmaps. Nothing here fills contentBitmap: the drawing methods read it and
 * the stroke setters drop it. drawWith3d stacks darkened copies of an embossed version of it to
 * fake depth and leaves the canvas transformed. drawControls then paints the content and, when the
 * item is selected in interactive mode, its frame and corner handles. Hit tests measure from
 * position, with handle sizes divided by the editor's canvas scale.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class ImageObject extends RelativeLayout {
    /**
     * Filled from a Camera in applyRotation3d; this class never creates it, so it must be assigned
     * before any 3D drawing.
     */
    public Matrix cameraMatrix;

    /**
     * Point the 3D rotation turns around, in local drawing coordinates; like cameraMatrix, it must
     * be assigned before applyRotation3d runs.
     */
    public PointF pivot;

    static boolean resizeMode = false;
    /**
     * Static, so one value covers every object; interactiveMode decides whether frames, handles
     * and the thumbnail badge are drawn.
     */
    static boolean interactiveMode = false;
    Context context;

    /**
     * Kind tag read by createEmbossedBitmap, getShadowSize and drawWith3d; values 2 and 3 cause
     * casts to TextObject and SvgLogoObject, so the tag must match the real subclass or the cast
     * throws.
     */
    public int objectType = 1;
    public String label = "";
    public String caption = "";
    public String imagePath = "";

    public boolean showThumbnail = false;
    public Bitmap thumbnail = null;

    public Bitmap leftHandleBitmap = null;
    public Bitmap rightHandleBitmap = null;

    /**
     * Centre of the object in editor coordinates; containsPoint and the handle tests measure
     * half-extents out from it.
     */
    protected Point position = new Point();
    protected float rotation = 0.0f;
    protected float scale = 1.0f;
    protected boolean selected = false;
    
    protected boolean inBack = true;
    protected boolean flipVertical = false;
    protected boolean flipHorizontal = false;

    /**
     * Read once when the object is constructed, so a later change to the activity's value does not
     * reach existing objects.
     */
    protected final int handleSize = ThumbnailMakerActivity.handleSize;

    protected Bitmap contentBitmap = null;
    /**
     * Embossed copy of contentBitmap that drawWith3d builds lazily; setting it to null forces a
     * rebuild on the next 3D draw.
     */
    public Bitmap renderedBitmap = null;
    /**
     * Drawn in place of the first depth layer when shadowRadius is above 0, and skipped while
     * still null.
     */
    public Bitmap shadowBitmap = null;
    public Canvas canvas = new Canvas();

    int fallbackColor = Color.GRAY;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int width = 0;
    public int height = 0;
    public int borderWidth = 0;
    public int cornerRadius = 0;
    public float shadowRadius = 0;
    public int shadowX = 0;
    public int shadowY = 0;
    public int shadowColor = Color.BLACK;
    public int opacity = 255;
    public int strokeWidth = 0;
    public int strokeColor = Color.BLACK;
    public boolean strokeOnly = false;

    public Bitmap textureBitmap = null;
    public int textureScale = 0;
    public int textureTileMode = 0;
    public Integer textureDrawableId = 0;
    public String customTextureDrawable = "";
    public Bitmap textureBlendBitmap = null;
    public Integer textureBlendDrawableId = 0;
    public String customTextureBlendDrawable = "";
    public int textureFilterAdjuster = 50;
    public String textureFilterType = "";
    GPUImageFilter textureFilter = null;

    public int rotation3dX = 0;
    public int rotation3dY = 0;
    public int depthSize3d = 0;
    public float cameraDistanceFactor = 0.0f;
    boolean useShader = true;
    public Picture picture = null;

    public float scaleLayer1 = 1.0f;
    public float scaleLayer2 = 1.0f;
    public float scaleLayer3 = 1.0f;
    public float scaleLayer4 = 1.0f;
    public float scaleLayer5 = 1.0f;
    public float scaleLayer6 = 1.0f;

    Random random = new Random();
    int randomSeed = random.nextInt(10000);
    /**
     * Per-object id that is mixed into the texture cache keys removed by clearTextureCache.
     */
    public long drawableId = Math.abs((int)System.currentTimeMillis() * randomSeed);

    public ImageObject(Context context) {
        super(context);
    }

    Paint paint = new Paint();

    ImageFilters.FilterAdjust drawHelper;

    /**
     * Builds a new emboss filter on each call with fixed lighting. cos 90° is about 0 and sin 90°
     * is 1, so the light vector is about (0, 1, 0.5), with ambient 0.85, specular 4.5 and blur
     * radius 10.
     */
    private EmbossMaskFilter getCurr3DEmbossEffect() {
        float[] direction = new float[]{
                (float)(-1 * Math.cos(Math.toRadians(90))),
                (float)(Math.sin(Math.toRadians(90))),
                .5f
        };

        float ambient = .85f;
        float specular = 4.5f;
        float blurRadius = 10;

        return new EmbossMaskFilter(direction, ambient, specular, blurRadius);
    }

    static void setInteractiveMode(boolean interactiveMode) {
        ImageObject.interactiveMode = interactiveMode;
    }

    static void setResizeMode(boolean resizeMode) {
        ImageObject.resizeMode = resizeMode;
    }

    /**
     * Turns the bitmap's alpha into an embossed relief by drawing the alpha mask through an
     * emboss-filtered paint. The colour comes either from the bitmap itself, tiled as a shader so
     * its own colours survive, or from the flat fallbackColor. As side effects it rewrites the
     * useShader field and, for objectType 3, reloads the SVG colours.
     */
    public Bitmap createEmbossedBitmap(Bitmap bitmap) {
        Bitmap embossBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint ptBlur = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap alphaBitmap = bitmap.extractAlpha(ptBlur, null);
        Canvas canvas = new Canvas(embossBitmap);
        Paint svgPaint = new Paint();
        svgPaint.setMaskFilter(getCurr3DEmbossEffect());
        svgPaint.setDither(true);
        svgPaint.setAntiAlias(true);
        svgPaint.setFilterBitmap(true);
        // Flat colour is used only when no texture is set and none of the type checks below turn
        // the shader back on. For example, objectType 3 with two SVG colours and textureDrawableId
        // 0 still ends with useShader true.
        if (textureDrawableId == 0) {
            useShader = false;
        } else {
            useShader = true;
        }

        if (objectType == 3) {
            ((SvgLogoObject)this).getColorsFromSvg();
            if (((SvgLogoObject)this).getColors().size() > 1)
                useShader = true;
            if (((SvgLogoObject)this).getStrokeWidth() > 0) {
                useShader = true;
            }
        }

        if (objectType == 2 && ((TextObject)this).getStrokeWidth() > 0) {
            useShader = true;
        }

        if (objectType == 4) {
            useShader = true;
        }

        if (useShader) {
            svgPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            svgPaint.setColor(fallbackColor);
        }
        canvas.drawBitmap(alphaBitmap, new Rect(0,0,alphaBitmap.getWidth(), alphaBitmap.getHeight()), new Rect(0,0,bitmap.getWidth(), bitmap.getHeight()), svgPaint);
        return embossBitmap;
    }

    /**
     * Order matters: preTranslate moves the pivot to the origin before the camera rotation, and
     * postTranslate moves it back, so the rotation turns about pivot rather than the canvas
     * origin. The result is concatenated after whatever scale the caller already applied.
     */
    void applyRotation3d(Canvas canvas, Camera camera) {
        camera.getMatrix(cameraMatrix);
        cameraMatrix.preTranslate(-pivot.x, -pivot.y);
        cameraMatrix.postTranslate(pivot.x, pivot.y);
        canvas.concat(cameraMatrix);
    }

    /**
     * Converts with the static application context's display metrics and truncates the result. At
     * density 2.0, 5 dp becomes 10 px; at density 1.5, 3 dp becomes 4 px because 4.5 is cut down.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = ThumbnailMakerActivity.appContext.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Returns the whole extra margin along one axis, both sides together, that shadow and stroke
     * add; the drawing code shifts by half of it. Only objectType 3 gets a margin, and every other
     * type returns 0.
     */
    public int getShadowSize(boolean horizontal) {
        float shadowSize = 0;

        if (objectType == 3) {
            if (shadowRadius > 0) {
                int strongerShadowSize = Math.max(shadowX, shadowY);
                float compensationX = 0;
                float compensationY = 0;
                // For a radius of 1 or less, a fixed margin of width/30 and height/30 is added
                // with integer division, so a width of 100 gives 3.
                if (shadowRadius <= 1) {
                    compensationX = (width / 30);
                    compensationY = (height / 30);
                }
                // Worked example, horizontal: width 300, shadowRadius 3, shadowX 4, shadowY 2.
                // strongerShadowSize is 4 and xSize is 300 - 30 = 270. The size is 3*270/30 +
                // 270/60*4 = 27 + 18 = 45, so 90 is returned.
                float xSize = width - width * shadowRadius / 30;
                float ySize = height - height * shadowRadius / 30;

                if (horizontal)
                    shadowSize = shadowRadius * xSize / 30 + (xSize / 60.0f * strongerShadowSize) + compensationX;
                else
                    shadowSize = compensationY + (shadowRadius * ySize / 30 + (ySize / 60.0f * strongerShadowSize));

            }

            // The stroke term grows with strokeWidth/2000 and with the gap between the object
            // width and getSvgSize(); the vertical case first scales that size by height/width.
            if (strokeWidth > 0) {
                if (horizontal)
                    shadowSize += strokeWidth * (width - ((SvgLogoObject) this).getSvgSize()) / 2000.0f * (width / (width - ((SvgLogoObject) this).getSvgSize()));
                else
                    shadowSize += strokeWidth * (height - ((SvgLogoObject) this).getSvgSize() * height / width) / 2000.0f * (height / (height - ((SvgLogoObject) this).getSvgSize() * height / width));
            }
        }
        return (int) (shadowSize * 2);
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public boolean isInBack() {
        return inBack;
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    public int getDepthSize3d() {
        return depthSize3d;
    }

    public long getDrawableId() {
        return drawableId;
    }

    public int getObjectHeight() {
        if (contentBitmap != null) {
            return contentBitmap.getHeight();
        } else {
            return 0;
        }
    }

    public int getObjectWidth() {
        if (contentBitmap != null) {
            return contentBitmap.getWidth();
        } else {
            return 0;
        }
    }

    public int getObjectX() {
        return position.x;
    }

    public int getObjectY() {
        return position.y;
    }

    public Point getPosition() {
        return position;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    public int getRotation3dX() {
        return rotation3dX;
    }

    public int getRotation3dY() {
        return rotation3dY;
    }

    public float getScale() {
        return scale;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean getStrokeOnly() {
        return strokeOnly;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getTextureScale() {
        return textureScale;
    }

    public int getTextureTileMode() {
        return textureTileMode;
    }

    /**
     * Moves the centre only; the View's own x and y are untouched, unlike with setX and setY.
     */
    public void translate(int dx, int dy) {
        this.position.x += dx;
        this.position.y += dy;
    }

    public abstract void refresh();

    /**
     * c must already have saves pending. count is restored after the content is drawn, and
     * outerSaveCount at the end. Handles are divided by scale times canvas scale so they keep a
     * fixed on-screen size. Example: handleSize 40, scale 2, canvas scale 0.5 gives 40 units.
     * Exceptions are only logged, so a failed frame may leave c unrestored to outerSaveCount.
     */
    public void drawControls(Canvas c, int outerSaveCount, int count)
    {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        try {
            // Draws contentBitmap in the transform the caller left, mirrored by a negative scale.
            // Mirroring flips around 0, so the flipped case adds the bitmap width back. Example:
            // width 300 and getShadowSize(true) 90. Unflipped, the bitmap shifts by -45; flipped,
            // x maps to 255 - x. Either way it spans -45 to 255.
            Matrix matrix = new Matrix();
            matrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            matrix.postTranslate(flipHorizontal ? getObjectWidth() - getShadowSize(true) / 2 : 0 - getShadowSize(true) / 2, flipVertical ? getObjectHeight() - getShadowSize(false) / 2 : 0 - getShadowSize(false) / 2);
            c.drawBitmap(contentBitmap, matrix, paint);
            // Drops the saves above count so the frame and handles are not drawn with the content
            // transform; only the object scale is applied again for them.
            c.restoreToCount(count);

            c.scale(scale, scale);
            // Frame in unscaled object units; the scale applied just above takes it to display
            // size.
            final Rect frame = new Rect(0, 0, width, height);

            if (selected && interactiveMode)
            {
                paint.setARGB(255, 18, 18, 136);
                paint.setStyle(Paint.Style.STROKE);
                c.drawRect(frame, paint);

                Rect rectBottomRight = new Rect();
                // The bottom-right handle sits inside the frame's corner, while the two top
                // handles below sit just outside it; the hit tests use the same placement.
                rectBottomRight.set(frame.right - (int) (handleSize * (1.0 / ((scale * ThumbnailMakerActivity.logoEditor.getCanvasScale())))), frame.bottom - (int) (handleSize * (1.0 / ((scale * ThumbnailMakerActivity.logoEditor.getCanvasScale())))), frame.right, frame.bottom);
                paint.setARGB(255, 0, 0, 0);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2.0f);
                if (!showThumbnail)
                    c.drawRect(rectBottomRight, paint);

                Rect rectTopLeft = new Rect();
                rectTopLeft.set(frame.left - (int) (handleSize * (1.0 / ((scale * ThumbnailMakerActivity.logoEditor.getCanvasScale())))), frame.top - (int) (handleSize * (1.0 / ((scale * ThumbnailMakerActivity.logoEditor.getCanvasScale())))), frame.left, frame.top);
                // leftHandleBitmap and rightHandleBitmap start null and must be set before an
                // object is selected in interactive mode; otherwise the exception is only logged
                // and the rest of the frame is skipped.
                Rect leftHandleFrame = new Rect(0, 0, leftHandleBitmap.getWidth(), leftHandleBitmap.getHeight());
                c.drawBitmap(leftHandleBitmap, leftHandleFrame, rectTopLeft, paint);

                Rect rectTopRight = new Rect();
                rectTopRight.set(frame.right, frame.top - (int) (handleSize * (1.0 / ((scale * ThumbnailMakerActivity.logoEditor.getCanvasScale())))), frame.right + (int) (handleSize * (1.0 / ((scale * ThumbnailMakerActivity.logoEditor.getCanvasScale())))), frame.top);
                Rect rightHandleFrame = new Rect(0, 0, rightHandleBitmap.getWidth(), rightHandleBitmap.getHeight());
                c.drawBitmap(rightHandleBitmap, rightHandleFrame, rectTopRight, paint);

                if (!showThumbnail)
                    c.drawRect(rectBottomRight, paint);

            }

            // The thumbnail badge fills the inside top-right corner whenever showThumbnail is on
            // in interactive mode, selected or not, and is skipped once its bitmap is recycled.
            if (showThumbnail && thumbnail != null && !thumbnail.isRecycled() && interactiveMode) {
                Rect rectTopRight = new Rect();
                rectTopRight.set(frame.right - (int) (handleSize * (1.0 / ((scale * ThumbnailMakerActivity.logoEditor.getCanvasScale())))), frame.top, frame.right, frame.top + (int) (handleSize * (1.0 / ((scale * ThumbnailMakerActivity.logoEditor.getCanvasScale())))));
                Rect destRect = new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
                c.drawBitmap(thumbnail, destRect, rectTopRight, paint);
            }
            c.restoreToCount(outerSaveCount);
        } catch (Exception e) {
            Log.d("DraviDex", e.toString());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setCameraDistanceFactor(float cameraDistanceFactor) {
        this.cameraDistanceFactor = cameraDistanceFactor;
    }

    public void setCustomTextureBlendDrawable(String customDrawable) {
        this.customTextureBlendDrawable = customDrawable;
    }

    public void setCustomTextureDrawable(String customDrawable) {
        this.customTextureDrawable = customDrawable;
    }

    public void setDepthSize3d(int depthSize3d) {
        this.depthSize3d = depthSize3d;
    }

    public void setFlipHorizontal(boolean flip) {
        this.flipHorizontal = flip;
    }

    public void setFlipVertical(boolean flip) {
        this.flipVertical = flip;
    }

    public void setInBack(boolean inBack) {
        this.inBack = inBack;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Axis-aligned test around the centre that ignores rotation and flips. Example: width 200,
     * scale 1.5, position.x 500 gives dw 150, so x from 350 to 650 matches, edges included.
     */
    public boolean containsPoint(int x, int y)
    {
        int dw = (int) ((float) width / 2.0 * scale);
        int dh = (int) ((float) height / 2.0 * scale);
        return !(x < position.x - dw || x > position.x + dw || y < position.y - dh || y > position.y + dh);
    }

    /**
     * dw works out to the scaled half-width plus one handle length in editor units, so the hit box
     * is the handle-sized square just outside the top-left corner. Example: width 200, scale 1,
     * handleSize 40, canvas scale 0.5. A handle is 80 units, dw is 180, and x from position.x -
     * 180 to position.x - 100 matches.
     */
    public boolean isOnTopLeftHandle(int x, int y)
    {
        int dw = (int) ((float) (width + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale() / scale * 2) / 2.0 * scale);
        int dh = (int) ((float) (height + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale() / scale * 2) / 2.0 * scale);
        boolean xFound = (x >= position.x - dw) && (x <= (position.x - dw + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale()));
        boolean yFound = (y >= position.y - dh) && (y <= (position.y - dh + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale()));
        return xFound && yFound;
    }

    /**
     * Same square as isOnTopLeftHandle, taken just outside the top-right corner instead.
     */
    public boolean isOnTopRightHandle(int x, int y)
    {
        int dw = (int) ((float) (width + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale() / scale * 2) / 2.0 * scale);
        int dh = (int) ((float) (height + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale() / scale * 2) / 2.0 * scale);
        boolean xFound = (x <= position.x + dw) && (x >= position.x + dw - handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale());
        boolean yFound = (y >= position.y - dh) && (y <= (position.y -dh + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale()));
        return xFound && yFound;
    }

    /**
     * Unlike the top handles, this square lies inside the frame and ends at its bottom-right
     * corner, matching where drawControls paints it.
     */
    public boolean isOnBottomRightHandle(int x, int y)
    {
        double dwF = ((float) width / 2.0) * scale;
        double dhF = ((float) height / 2.0) * scale;

        int dw = (int) dwF;
        int dh = (int) dhF;
        boolean xFound = (x >= position.x + dw - handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale()) && (x <= position.x + dw);
        boolean yFound = (y >= position.y + dh - handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale()) && (y <= position.y + dh);

        if (xFound && yFound)
            return true;
        else
            return false;
    }

    /**
     * Recycles and drops only contentBitmap and renderedBitmap; shadowBitmap, thumbnail and the
     * texture bitmaps are left alone, and System.gc() is only a hint.
     */
    public void recycleBitmaps() {
        if (contentBitmap != null && !contentBitmap.isRecycled()) {
            if (contentBitmap != null) {
                contentBitmap.recycle();
                contentBitmap = null;
                System.gc();
            }
        }

        if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
            if (renderedBitmap != null) {
                renderedBitmap.recycle();
                renderedBitmap = null;
                System.gc();
            }
        }
    }

    /**
     * Stores the caller's Point itself, so later changes the caller makes to that Point move this
     * object too.
     */
    public void setPosition(Point pos) {
        this.position = pos;
    }

    /**
     * Does not call super, so the value feeds only getRotation and drawWith3d's camera Z rotation,
     * not the View's own rotation.
     */
    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setRotation3dX(int rotation) {
        this.rotation3dX = rotation;
    }

    public void setRotation3dY(int rotation) {
        this.rotation3dY = rotation;
    }

    /**
     * Rejects a scale that would make either side smaller than half a handle and keeps the old
     * value. Example: width 100 and handleSize 40 give a limit of 20, so 0.2 is accepted while 0.1
     * (10 units) is ignored.
     */
    public void setScale(float scale) {
        if (width * scale >= handleSize / 2 && height * scale >= handleSize / 2)
            this.scale = scale;

    }

    /**
     * Keeps selection in this field only; the View's built-in selected state is not changed.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowX(int x) {
        this.shadowX = x;
    }

    public void setShadowY(int y) {
        this.shadowY = y;
    }

    /**
     * Each stroke setter drops contentBitmap and renderedBitmap without recycling them.
     * contentBitmap has to be produced again before drawControls or drawWith3d, both of which read
     * it.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        contentBitmap = null;
        renderedBitmap = null;
    }

    public void setStrokeOnly(boolean strokeOnly) {
        this.strokeOnly = strokeOnly;
        contentBitmap = null;
        renderedBitmap = null;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        contentBitmap = null;
        renderedBitmap = null;
    }

    public void setTextureBlendDrawable(Integer textureId) {
        this.textureBlendDrawableId = textureId;
    }

    public void setTextureDrawable(Integer textureId) {
        this.textureDrawableId = textureId;
    }

    public void setTextureFilterAdjuster(int adjuster) {
        this.textureFilterAdjuster = adjuster;
    }

    public void setTextureFilterType(String filterType) {
        this.textureFilterType = filterType;
    }

    public void setTextureScale(int textureScale) {
        this.textureScale = textureScale;
    }

    public void setTextureTileMode(int textureTileMode) {
        this.textureTileMode = textureTileMode;
    }

    /**
     * Adds an int overload beside View.setX(float) that keeps position in step with the View's x.
     */
    public void setX(int x) {
        this.position.x = x;
        super.setX(x);
    }

    public void setY(int y) {
        this.position.y = y;
        super.setY(y);
    }

    /**
     * Each key joins a prefix with current field values, so this must run before those fields
     * (such as width or textureFilterType) change; afterwards the keys would name other entries.
     */
    public void clearTextureCache() {
        ThumbnailMakerActivity.removeCachedBitmap("texture_" + drawableId + textureFilterType + textureDrawableId + textureBlendDrawableId + customTextureBlendDrawable);
        ThumbnailMakerActivity.removeCachedBitmap("texture_" + drawableId + textureFilterType + customTextureDrawable + textureBlendDrawableId + customTextureBlendDrawable + width);
        ThumbnailMakerActivity.removeCachedBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + width);
    }

    /**
     * Same rule as clearTextureCache: the keys are built from the current blend ids and width, so
     * call it before they change.
     */
    public void clearTextureBlendCache() {
        ThumbnailMakerActivity.removeCachedBitmap("textureBlend_" + drawableId + textureBlendDrawableId);
        ThumbnailMakerActivity.removeCachedBitmap("textureBlend_" + drawableId + customTextureBlendDrawable + width);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // viewWidth and viewHeight track the laid-out View size, separate from width and height,
        // which size the object's frame and hit tests.
        super.onSizeChanged(w,h,oldw,oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Expects the caller to have an open save, which the first restore pops. It leaves one new
     * save open with scale and the given camera's rotation applied, so the next drawing uses the
     * same transform.
     */
    public void drawWith3d(Canvas canvas, Camera camera, float distance, float dpi) {
        if (renderedBitmap == null) {
            renderedBitmap = Bitmap.createBitmap(contentBitmap.getWidth(), contentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas();
            mCanvas.setBitmap(renderedBitmap);
            mCanvas.drawBitmap(createEmbossedBitmap(contentBitmap), new Rect(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight()), new Rect(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight()), null);
        }

        // Depth in pixels, at least 1, is also the layer count because depthFactor is 1. Example:
        // depthSize3d 5 at density 2 gives 10 px and 10 layers.
        int depth = (int) Math.max(1, dpToPx(depthSize3d));
        float depthFactor = 1.0f;
        if (objectType == 2) {
            depth =  (int) Math.max(1, dpToPx(depthSize3d));
        }
        int depthLayers = (int) Math.ceil(depth / depthFactor);

        Camera cam = new Camera();
        cam.rotateY(rotation3dY);
        cam.rotateX(rotation3dX);
        cam.rotateZ(-rotation);

        // The camera first moves depth units along z, and each layer then steps back by
        // depthFactor. With 10 layers they sit at z 9, 8 and so on down to 0.
        cam.translate(0.0f, 0.0f, depth);
        // The camera's z location is -(distance / dpi). For example, distance 8 and dpi 1 place
        // the camera at -8.
        cam.setLocation(0.0f, 0.0f, -(distance / (dpi)));

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setAlpha(opacity);
        // Every layer gets the same translucent black tint through SRC_ATOP, which keeps the
        // source alpha and so darkens only pixels already drawn, plus the object's opacity as
        // paint alpha.
        mPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(72, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));

        Rect frame = new Rect(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());

        canvas.restore();

        // Each layer saves and restores on its own, so the camera matrix concatenated for one
        // layer does not stack onto the next.
        for (int i = 0; i < depthLayers; i++) {
            canvas.save();
            canvas.scale(scale, scale);
            cam.translate(0.0f, 0.0f, -depthFactor);
            applyRotation3d(canvas, cam);
            Matrix matrix = new Matrix();
            matrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            matrix.postTranslate(flipHorizontal ? frame.right - getShadowSize(true) / 2 : 0 - getShadowSize(true) / 2, flipVertical ? frame.bottom - getShadowSize(false) / 2 : 0 - getShadowSize(false) / 2);
            // Only the first layer, the one translated furthest along z, can differ: with a shadow
            // radius it draws shadowBitmap when present, and otherwise it draws like the rest.
            if (i == 0) {
                if (shadowRadius > 0) {
                    if (shadowBitmap != null)
                        canvas.drawBitmap(shadowBitmap, matrix, mPaint);
                } else
                    canvas.drawBitmap(renderedBitmap, matrix, mPaint);
            } else
                canvas.drawBitmap(renderedBitmap, matrix, mPaint);
            canvas.restore();
        }
        // This final save uses the caller's camera rather than the layer camera, and it stays open
        // for the caller to restore.
        canvas.save();
        canvas.scale(scale, scale);
        applyRotation3d(canvas, camera);
    }
}
