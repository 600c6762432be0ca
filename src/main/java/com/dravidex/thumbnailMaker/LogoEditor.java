/*
 * Implements a custom Android View for editing a layered thumbnail design. It draws a background
 * colour, an optional tiled and filtered background texture, the ImageObject layers, a grid and
 * alignment guides. Touches become selection, dragging with snapping, handle resizing and
 * two-finger scaling or rotation. All edits act on the LogoProject held in state. pushState saves
 * a copy before a change, and undo and redo move copies between two bounded stacks. Decoded
 * textures go through ThumbnailMakerActivity's bitmap cache, keyed by the current settings.
 * renderBitmap repeats the drawing off screen for exports and thumbnails. Many steps read or
 * update static controls on ThumbnailMakerActivity directly.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;
import java.util.Vector;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class LogoEditor extends View {

    /**
     * Static, so every editor instance shares one value; it is written only through setCurrentFont
     * and read through getCurrentFont.
     */
    private static int currentFont = 12;
    /**
     * Wraps the background texture filter that setupTextureBlendAndFilter builds. Its canAdjust
     * result decides whether the filter slider is shown.
     */
    ImageFilters.FilterAdjust textureFilter;
    public PorterDuffXfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    /**
     * Undo and redo replace this reference with a new copy, so a LogoProject obtained earlier from
     * getStateRef stops being the live project after either call.
     */
    public LogoProject state = new LogoProject();
    /**
     * Raw screen coordinates where snapping starts to count drag distance. ACTION_DOWN sets it,
     * and each completed snap step moves it forward while keeping the leftover pixels.
     */
    private PointF dragStartPoint;
    /**
     * Both stacks keep their newest entry last. pushState trims the undo stack to 20 entries and
     * undo trims the redo stack to 20, dropping the oldest entry each time.
     */
    private Vector<LogoProject> undoHistory = new Vector<LogoProject>();
    private Vector<LogoProject> redoHistory = new Vector<LogoProject>();
    /**
     * Translation in canvas units, applied in onDraw after scaling. Touch points map to the canvas
     * as view coordinate divided by canvasScale, minus this offset.
     */
    private Point canvasOffset = new Point(0, 0);
    /**
     * Design area in canvas units, always with its origin at 0,0. onDraw replaces the initial size
     * with the project size through updateCanvasSize.
     */
    private Rect canvasRect = new Rect(0, 0, 720, 1280);
    private float canvasScale = 1.0f;
    private int currentStrokeWidth = 3;
    /**
     * View coordinates of the previous single-pointer event, updated at the end of each one. Move
     * deltas and resize amounts are measured from it.
     */
    private Point lastTouchPosition = new Point(0, 0);
    /**
     * True only while a gesture that began on the selected object's bottom-right handle is in
     * progress. Moves then resize the object instead of moving it.
     */
    private boolean isDragging = false;
    public boolean snapOff = false;
    /**
     * Each single-pointer event resets this to 0 in onTouchEvent. Any value below 0.1 makes the
     * next pinch event record fresh start values.
     */
    private float pinchStartDistance = 0.0f;
    private float pinchStartScale = 0.0f;
    private float pinchStartRotation = 0.0f;
    private float pinchStartAngle = 0.0f;
    /**
     * Set once a single-pointer move passes 2 canvas units, or through markMoved. It stops
     * ACTION_UP from being treated as a tap.
     */
    private boolean moved = false;
    boolean defaultBold = false;
    public boolean defaultItalic = false;
    private int defaultFontSize = 40;
    /**
     * Set by handlePinch and cleared on the next single-pointer ACTION_UP, which also commits the
     * pinch result.
     */
    private boolean isPinching = false;
    private Time lastRedrawTime = new Time();
    /**
     * The three icons are handed to any layer whose thumbnail or handle bitmap is still null when
     * the layers are drawn.
     */
    private Bitmap padlockIcon = null;
    private Bitmap menuIcon = null;
    private Bitmap removeIcon = null;
    public EditorListener listener = null;
    @SuppressWarnings("unused")
    private boolean scaleLocked = false, rotationLocked = false;
    private int bgColorOverride = Color.WHITE;
    /**
     * Once created, this filter is reused for each later texture rebuild instead of being
     * recreated from the filter type. reset sets it back to null.
     */
    GPUImageFilter filter = null;
    /**
     * textureBitmap holds the texture after scaling and filtering, and it feeds the shader in
     * getTexturePaint. textureBlendBitmap is the second input given to blend-type filters.
     */
    Bitmap textureBlendBitmap = null, textureBitmap = null;
    private int historyLimit = 100;
    /**
     * Horizontal finger spread at the start of a pinch. A later change in its sign tells
     * handlePinch that the fingers crossed over.
     */
    private float lastRotationDx = 0;

    public interface EditorListener {

    }

    /**
     * The icons are decoded once per view. Focus settings let the view take focus in touch mode,
     * and the view renders through a hardware layer.
     */
    public LogoEditor(Context c, AttributeSet a) {
        super(c, a);

        setFocusable(true);
        setFocusableInTouchMode(true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        padlockIcon = BitmapFactory.decodeResource(getResources(), R.drawable.padlock, options);
        menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_object_2, options);
        removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_icon_2, options);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Returns the live Point. A caller that changes it moves the drawing on the next frame, and
     * setCanvasOffset stores the given Point as it is.
     */
    public Point getCanvasOffset() {
        return canvasOffset;
    }

    public void setCanvasOffset(Point p) {
        canvasOffset = p;
    }

    /**
     * Step size in canvas units for snapped dragging. It applies only while the grid is shown and
     * snapOff is false.
     */
    private int snapStep = 20;
    /**
     * A guide appears only when two edges or centres are strictly less than 15 units apart.
     * Exactly 15 apart shows no guide.
     */
    private int snapThreshold = 15;
    /**
     * Rebuilt on every snapped move, cleared on each ACTION_UP, and drawn only while the grid is
     * on.
     */
    private Vector<GuideLine> guideLines = new Vector<GuideLine>();

    /**
     * A guide segment in canvas coordinates with a colour from a four-entry palette. handleTouch
     * uses index 0 for horizontal layer guides, 1 for vertical ones, 2 for the canvas horizontal
     * centre and 3 for the canvas vertical centre.
     */
    private class GuideLine {

        private Integer startX;
        private Integer startY;
        private Integer endX;
        private Integer endY;
        private Integer color;
        private Integer[] palette = {Color.parseColor("#02EC98"), Color.parseColor("#4078c0"),
                Color.parseColor("#e840e2"), Color.parseColor("#9140e8")};

        public GuideLine(Integer startX, Integer startY, Integer endX, Integer endY, Integer paletteIndex) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            this.color = palette[paletteIndex];
        }
    }

    private void drawGuides(Canvas canvas) {
        Iterator<GuideLine> guideLineIter = guideLines.iterator();
        while (guideLineIter.hasNext()) {
            GuideLine guideLine = guideLineIter.next();
            Paint guidePaint = new Paint();
            guidePaint.setColor(guideLine.color);
            guidePaint.setStrokeWidth(3);
            guidePaint.setStyle(Paint.Style.STROKE);
            // Dash intervals alternate between drawn and skipped lengths: 5 on, 10 off, 15 on, 20
            // off, then the pattern repeats.
            PathEffect pE = new DashPathEffect(new float[]{5, 10, 15, 20}, 0);
            guidePaint.setPathEffect(pE);
            canvas.drawLine(guideLine.startX, guideLine.startY,
                    guideLine.endX, guideLine.endY, guidePaint);
        }
    }

    /**
     * state.rotation picks the texture source. -1 means a custom image file at the path in
     * state.name, and a positive value is a one-based index into AppUtils.textureIds. Any other
     * value draws no texture and clears textureBitmap. Each cache key joins the filter type, the
     * source, the blend id, the blend path and the scale, so changing any of them forces a
     * rebuild.
     */
    private void drawBackgroundTexture(Canvas canvas, double scale) {

        if (state.rotation == -1) {

            // scale is a double, so onDraw's 1 becomes "1.0" in the key. clearTextureCache builds
            // its keys with the same suffix.
            textureBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBG_" + state.fontFamily + state.name + state.opacity + state.content + scale);

            if (textureBitmap == null) {
                textureBitmap = BitmapFactory.decodeFile(state.name);
                if (textureBitmap != null) {
                    // The custom image is stretched to the canvas size times scale before blending
                    // and filtering. For example, a 1280x720 canvas at 0.1 gives 128x72.
                    textureBitmap = Bitmap.createScaledBitmap(textureBitmap, (int) (getCanvasWidth() * scale),
                            (int) (getCanvasHeight() * scale), true);

                    // The cache receives the texture after filtering, so a cache hit skips
                    // GPUImage entirely.
                    setupTextureBlendAndFilter(scale);

                    ThumbnailMakerActivity.cacheBitmap("textureBG_" + state.fontFamily + state.name + state.opacity + state.content + scale, textureBitmap);
                }
            }
            // A file that is gone or cannot be decoded leaves the background untextured.
            if (textureBitmap != null)
                canvas.drawRect(canvasRect, getTexturePaint());

        } else if (state.rotation > 0) {

            textureBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBG_" + state.fontFamily + state.rotation + state.opacity + state.content + scale);

            if (textureBitmap == null) {

                // The built-in texture is stretched to the canvas size times scale only for a
                // blend-type filter whose blend drawable is -1. In every other case it keeps its
                // decoded size and the shader tiles it.
                if (getBgTextureFilterType().contains("BLEND") && getBgTextureBlendDrawable() == -1) {
                    // The index is one-based: a texture value of 1 selects the first entry of
                    // AppUtils.textureIds.
                    textureBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppUtils.textureIds[state.rotation - 1]),
                            (int) (getCanvasWidth() * scale), (int) (getCanvasHeight() * scale), true);
                } else {
                    textureBitmap = BitmapFactory.decodeResource(getResources(), AppUtils.textureIds[state.rotation - 1]);
                }

                setupTextureBlendAndFilter(scale);

                ThumbnailMakerActivity.cacheBitmap("textureBG_" + state.fontFamily + state.rotation + state.opacity + state.content + scale, textureBitmap);
            }
            // The rectangle covers the whole canvas, and the shader tiles or mirrors the texture
            // across it.
            canvas.drawRect(canvasRect, getTexturePaint());
        } else {
            textureBitmap = null;
        }
    }

    /**
     * Draws minor lines every 20 units and major lines every 100 units across canvasRect. A
     * 1280-unit-high canvas gets 1280/20+1 = 65 minor horizontal lines, at 0 through 1280.
     */
    private void drawGrid(Canvas canvas) {

        // getPanelCount reads this field, so values 0 and 1 hide the grid even while state.locked
        // is true.
        if (state.defaultTextSize < 2) return;

        Paint linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#DADADA"));
        linePaint.setStrokeWidth(1);
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        for (int i = 0; i < (canvasRect.bottom / 20) + 1; i++) {
            canvas.drawLine(canvasRect.left, canvasRect.top + (i * 20), canvasRect.right, canvasRect.top + (i * 20), linePaint);
        }
        for (int i = 0; i < (canvasRect.right / 20) + 1; i++) {
            canvas.drawLine(canvasRect.left + (i * 20), canvasRect.top, canvasRect.left + (i * 20), canvasRect.bottom, linePaint);
        }

        // Major lines are drawn after the minor ones, darker and thicker, so they stay visible
        // where both meet.
        linePaint.setColor(Color.parseColor("#CCCCCC"));
        linePaint.setStrokeWidth(1.5f);

        for (int i = 0; i < (canvasRect.bottom / 100) + 1; i++) {
            canvas.drawLine(canvasRect.left, canvasRect.top + (i * 100), canvasRect.right, canvasRect.top + (i * 100), linePaint);
        }
        for (int i = 0; i < (canvasRect.right / 100) + 1; i++) {
            canvas.drawLine(canvasRect.left + (i * 100), canvasRect.top, canvasRect.left + (i * 100), canvasRect.bottom, linePaint);
        }
    }

    /**
     * Draws layers in vector order, so later layers land on top. The tap hit test in handleTouch
     * walks the same vector from the end for that reason.
     */
    private void drawObjects(Canvas canvas) {

        // setResizeMode is static, so it applies to every ImageObject during this pass.
        ImageObject.setResizeMode(isDragging);

        Iterator<ImageObject> imageObj = state.layers.iterator();
        while (imageObj.hasNext()) {
            ImageObject object = imageObj.next();
            if (object != null) {

                if (object.thumbnail == null)
                    object.thumbnail = padlockIcon;
                if (object.leftHandleBitmap == null)
                    object.leftHandleBitmap = menuIcon;
                if (object.rightHandleBitmap == null)
                    object.rightHandleBitmap = removeIcon;

                object.draw(canvas);
            }
        }
    }

    /**
     * Used only by renderBitmap at scale 0.1. Each object is copied and the copy is scaled, so the
     * live layers keep their size and position. The copy's bitmaps are recycled right after
     * drawing. The first exception ends the loop, so later layers are left undrawn. Type 2 is cast
     * to TextObject, 3 to SvgLogoObject and 4 to GraphicObject.
     */
    private void drawObjectsScaled(Canvas canvas, double scale) {

        ImageObject.setResizeMode(isDragging);

        try {
            for (ImageObject object : state.layers) {
                if (object != null) {

                    if (object.thumbnail == null)
                        object.thumbnail = padlockIcon;
                    if (object.leftHandleBitmap == null)
                        object.leftHandleBitmap = menuIcon;
                    if (object.rightHandleBitmap == null)
                        object.rightHandleBitmap = removeIcon;

                    if (object.objectType == 2) {
                        TextObject t = new TextObject(((TextObject) object), getContext(), false);
                        // Text size and position are multiplied by the factor. At 0.1, a layer at
                        // x 400 is drawn at x 40.
                        t.setTextSize((float) (t.getTextSize() * scale));
                        t.setX((int) (t.getObjectX() * scale));
                        t.setY((int) (t.getObjectY() * scale));
                        t.draw(canvas);
                        t.recycleBitmaps();
                        continue;
                    }
                    if (object.objectType == 3) {
                        SvgLogoObject t = new SvgLogoObject(((SvgLogoObject) object), getContext(), false);
                        // The SVG is re-rendered at the scaled width without its shadow. A width
                        // of 300 with a shadow of 20 at 0.1 gives 28.
                        t.resizeSvg((int) ((object.getObjectWidth() - object.getShadowSize(true)) * scale));
                        t.setX((int) (t.getObjectX() * scale));
                        t.setY((int) (t.getObjectY() * scale));
                        t.draw(canvas);
                        t.recycleBitmaps();
                        continue;
                    }
                    if (object.objectType == 4) {
                        GraphicObject t = new GraphicObject(((GraphicObject) object), getContext(), false);
                        // The graphic's own scale is multiplied by the factor, not replaced by it.
                        t.scale = (float) scale * t.getScale();
                        t.setX((int) (t.getObjectX() * scale));
                        t.setY((int) (t.getObjectY() * scale));
                        t.draw(canvas);
                        t.recycleBitmaps();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCurrentFont() {
        return currentFont;
    }

    /**
     * Tile mode 0 repeats the texture and any other value mirrors it. The scale setting maps to a
     * local matrix factor of 1/zoom. For example, -10 gives zoom = 10/20 = 0.5 and the tiles are
     * drawn twice as large. 10 gives zoom = 20/10 = 2 and the tiles are drawn at half size. 0
     * keeps 1.
     */
    private Paint getTexturePaint() {
        Paint texturePaint = new Paint();

        BitmapShader shader;
        if (getBgTextureTileMode() == 0)
            shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        else
            shader = new BitmapShader(textureBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

        float zoom = 1;
        if (getBgTextureScale() < 0)
            zoom = 10f / (float) (getBgTextureScale() - 10) * -1f;
        else if (getBgTextureScale() > 0)
            zoom = (float) (getBgTextureScale() + 10) / 10f;

        zoom = 1f / zoom;
        Matrix matrix = new Matrix();
        matrix.setScale(zoom, zoom);
        // The local matrix scales only the shader's space, so the rectangle still covers the whole
        // canvas while the tiles change size.
        shader.setLocalMatrix(matrix);

        texturePaint.setShader(shader);
        return texturePaint;
    }

    /**
     * Reads the first two pointers. The first event of a pinch records start values from the first
     * selected layer that is not showing a thumbnail. Later events change that layer's scale or
     * its rotation, whichever differs more.
     */
    private void handlePinch(MotionEvent motionEvent) {
        isPinching = true;
        float x1 = motionEvent.getX(0);
        float x2 = motionEvent.getX(1);
        float y1 = motionEvent.getY(0);
        float y2 = motionEvent.getY(1);
        float dx = x2 - x1;
        float dy = y2 - y1;
        float distance = (float) Math.sqrt((dx * dx) + (dy * dy));
        // atan gives angles from -90 to 90 degrees. When dx is 0, dy/dx is infinite in float
        // arithmetic and the angle comes out as 90 or -90.
        float rotationAngle = (float) Math.toDegrees(Math.atan(dy / dx));

        if (pinchStartDistance < 0.1f) {
            pinchStartDistance = distance;
            Iterator<ImageObject> imageObj = state.layers.iterator();
            ImageObject imageObject = null;
            while (imageObj.hasNext()) {
                imageObject = imageObj.next();
                if (imageObject.isSelected()) {
                    // Layers showing their thumbnail are skipped both when start values are
                    // recorded and when changes are applied.
                    if (!imageObject.showThumbnail) {
                        pinchStartScale = imageObject.getScale();
                        pinchStartRotation = imageObject.getRotation();
                        pinchStartAngle = rotationAngle;
                        lastRotationDx = dx;
                        break;
                    }
                }
            }
        } else {
            // Scale follows the ratio of the current finger distance to the starting distance. For
            // example, 300 px apart at the start and 450 px now gives ratio = 1.5.
            float ratio = distance / pinchStartDistance;
            Iterator<ImageObject> imageObj = state.layers.iterator();
            while (imageObj.hasNext()) {
                ImageObject object = imageObj.next();
                float scale = pinchStartScale * ratio;
                float rotation = pinchStartRotation + (rotationAngle - pinchStartAngle);
                // The scale must lie strictly between 0.1 and 10. Outside that range the event
                // changes nothing.
                if (object.isSelected() && scale < 10f && scale > 0.1f && !object.showThumbnail) {
                    rotation = Math.round(rotation / 1f);
                    // When dx has the opposite sign from the start, the fingers have crossed over
                    // and atan has wrapped, so 180 degrees are added. The correction applies only
                    // when the result is more than 2 degrees from the current rotation.
                    if (((dx < 0 && lastRotationDx > 0) || (dx > 0 && lastRotationDx < 0)) && Math.abs(object.getRotation() - rotation) > 2) {
                        rotation += 180;
                    }

                    // Only one property changes per event. The scale change is doubled and
                    // compared with the rotation change in degrees. For example, scale 1.0 to 1.1
                    // gives 0.2, and a 5 degree turn then wins.
                    if (Math.abs((scale - object.getScale()) * 2) > Math.abs(rotation - object.getRotation())) {
                        object.setScale(scale);
                    } else {
                        // Java's % keeps the sign, so -370 becomes -10 rather than 350.
                        object.setRotation(rotation % 360f);
                    }
                    break;
                }
            }
        }

        // A two-finger gesture must not go on to trigger a long press.
        super.cancelLongPress();
    }

    /**
     * Handles single-pointer events. DOWN saves an undo snapshot and checks the resize handle. UP
     * without movement is a tap on a handle or a layer. MOVE drags, snaps, pans or resizes. Touch
     * points map to canvas units as view coordinate divided by canvasScale, minus the offset. For
     * example, x 500 at scale 0.5 with offset 100 gives 900.
     */
    private void handleTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            moved = false;
            isDragging = false;
            ImageObject selectedObject = getSelected();
            if (selectedObject != null) {

                // An undo snapshot is saved at every touch-down while a layer is selected, even
                // when the gesture changes nothing.
                pushState();
            }

            if (selectedObject != null) {
                if (selectedObject.isOnBottomRightHandle((int) ((motionEvent.getX() / canvasScale) - canvasOffset.x),
                        (int) ((motionEvent.getY() / canvasScale) - canvasOffset.y))) {
                    isDragging = true;
                }
            }

            // Raw screen coordinates. Snapping uses their difference directly, without dividing by
            // canvasScale.
            dragStartPoint = new PointF(motionEvent.getRawX(), motionEvent.getRawY());

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && !moved && !isDragging && !isPinching) {
            ImageObject selectedObj = getSelected();
            if (selectedObj != null && selectedObj.isOnTopLeftHandle((int) ((motionEvent.getX() / canvasScale) - canvasOffset.x), (int) ((motionEvent.getY() / canvasScale) - canvasOffset.y))) {
                showContextMenu();
            } else if (selectedObj != null && selectedObj.isOnTopRightHandle((int) ((motionEvent.getX() / canvasScale) - canvasOffset.x), (int) ((motionEvent.getY() / canvasScale) - canvasOffset.y))) {
                // Removal waits for confirmation. removeImageObject then pushes history before
                // removing the layer.
                MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                        .title("Remove Object?")
                        .content("Are you sure to remove this object?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                // The selection is read again at click time rather than captured
                                // when the dialog opens.
                                ImageObject selectedObj = getSelected();
                                ThumbnailMakerActivity.logoEditor.removeImageObject(selectedObj);
                                ThumbnailMakerActivity.logoEditor.invalidate();
                                dialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
            } else {
                isDragging = false;
                int found = -1;
                // Hit testing goes from the topmost layer down. The first hit toggles its
                // selection, so tapping a selected layer deselects it.
                for (int i = state.layers.size() - 1; i >= 0; i--) {
                    ImageObject object = state.layers.elementAt(i);
                    if (object.containsPoint((int) ((motionEvent.getX() / canvasScale) - canvasOffset.x), (int) ((motionEvent.getY() / canvasScale) - canvasOffset.y))) {
                        object.setSelected(!object.isSelected());

                        ThumbnailMakerActivity.updateControls();

                        found = i;
                        break;
                    }
                }

                // Deselects every layer except the one just hit, leaving at most one selected.
                // When found is -1, every layer ends up deselected.
                for (int i = 0; i < state.layers.size(); i++) {
                    ImageObject object = state.layers.elementAt(i);
                    if (object.isSelected() && !(i == found)) {
                        object.setSelected(!object.isSelected());
                    }
                }
                selectedObj = getSelected();
                if (selectedObj != null) {
                    selectedObj.refresh();
                } else {
                    ThumbnailMakerActivity.selectionToolbar.setVisibility(View.GONE);
                    ThumbnailMakerActivity.selectionPanel.setVisibility(View.INVISIBLE);
                    ThumbnailMakerActivity.selectionOptions.setVisibility(View.GONE);

                    ThumbnailMakerActivity.updateControls();
                    // Snapping is turned back on whenever a tap leaves nothing selected.
                    this.snapOff = false;
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && moved && !isDragging) {
            Iterator<ImageObject> imageObj = state.layers.iterator();
            while (imageObj.hasNext()) {
                ImageObject object = imageObj.next();
                object.isSelected();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !isPinching) {
            if (!isDragging) {
                // Deltas are in canvas units. A 30-pixel finger move at canvasScale 0.5 becomes 60
                // units.
                int dx = (int) ((motionEvent.getX() - lastTouchPosition.x) / canvasScale);
                int dy = (int) ((motionEvent.getY() - lastTouchPosition.y) / canvasScale);
                // A delta above 2 in any direction marks the gesture as moved, which suppresses the
                // tap handling on ACTION_UP.
                if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                    moved = true;
                }
                // This local flag, not the field of the same name, records whether a selected
                // layer took the move. When none did, the delta pans the canvas instead.
                boolean moved = false;

                Iterator<ImageObject> imageObj = state.layers.iterator();
                while (imageObj.hasNext()) {
                    ImageObject object = imageObj.next();
                    if (object.isSelected() && !object.showThumbnail) {

                        // With the grid shown and snapping on, guides are rebuilt and the layer
                        // moves in whole snapStep steps. Otherwise it follows the finger freely.
                        if (snapOff == false && isDrawGrid()) {
                            // Edges come from the centre position and half the size, using integer
                            // division. A layer at x 100 and width 51 spans 75 to 125.
                            int objLeft = object.getObjectX() - (object.getObjectWidth() / 2);
                            int objRight = object.getObjectX() + (object.getObjectWidth() / 2);
                            int objTop = object.getObjectY() - (object.getObjectHeight() / 2);
                            int objBottom = object.getObjectY() + (object.getObjectHeight() / 2);
                            int objCenterX = object.getObjectX();
                            int objCenterY = object.getObjectY();
                            int layerSetCenterX = getCanvasWidth() / 2;
                            int layerSetCenterY = getCanvasHeight() / 2;
                            guideLines.clear();

                            // The vertical centre guide runs the full canvas height when the
                            // layer's centre is within the threshold of the canvas centre.
                            if (layerSetCenterX - snapThreshold < objCenterX
                                    && layerSetCenterX + snapThreshold > objCenterX) {
                                guideLines.add(new GuideLine(layerSetCenterX, 0, layerSetCenterX, getCanvasHeight(), 3));
                            }

                            if (layerSetCenterY - snapThreshold < objCenterY
                                    && layerSetCenterY + snapThreshold > objCenterY) {
                                guideLines.add(new GuideLine(0, layerSetCenterY, getCanvasWidth(), layerSetCenterY, 2));
                            }

                            // Compares against every unselected layer. Each guide spans the
                            // combined extent of both layers along its direction.
                            for (ImageObject layer : state.layers) {
                                // Skip over selected objects
                                if (layer.isSelected()) {
                                    continue;
                                }

                                int layerLeft = layer.getObjectX() - (layer.getObjectWidth() / 2);
                                int layerRight = layer.getObjectX() + (layer.getObjectWidth() / 2);
                                int layerTop = layer.getObjectY() - (layer.getObjectHeight() / 2);
                                int layerBottom = layer.getObjectY() + (layer.getObjectHeight() / 2);
                                int layerCenterX = layer.getObjectX();
                                int layerCenterY = layer.getObjectY();

                                // Horizontal
                                if (layerTop - snapThreshold < objTop
                                        && layerTop + snapThreshold > objTop) {
                                    guideLines.add(new GuideLine(layerLeft < objLeft ? layerLeft : objLeft,
                                            layerTop,
                                            layerRight > objRight ? layerRight : objRight,
                                            layerTop,
                                            0));
                                }

                                // Vertical
                                if (layerLeft - snapThreshold < objLeft
                                        && layerLeft + snapThreshold > objLeft) {

                                    guideLines.add(new GuideLine(layerLeft,
                                            layerTop < objTop ? layerTop : objTop,
                                            layerLeft,
                                            layerBottom > objBottom ? layerBottom : objBottom,
                                            1));
                                }

                                // Vertical
                                if (layerCenterX - snapThreshold < objCenterX
                                        && layerCenterX + snapThreshold > objCenterX) {

                                    guideLines.add(new GuideLine(layerCenterX,
                                            layerTop < objTop ? layerTop : objTop,
                                            layerCenterX,
                                            layerBottom > objBottom ? layerBottom : objBottom,
                                            1));
                                }
                                // Horizontal
                                if (layerCenterY - snapThreshold < objCenterY
                                        && layerCenterY + snapThreshold > objCenterY) {
                                    guideLines.add(new GuideLine(layerLeft < objLeft ? layerLeft : objLeft,
                                            layerCenterY,
                                            layerRight > objRight ? layerRight : objRight,
                                            layerCenterY,
                                            0));
                                }
                            }

                            // Move the object in steps of snapStep
                            float heightDiff = (motionEvent.getRawY() - dragStartPoint.y);
                            heightDiff = (heightDiff / (float) snapStep) * snapStep;
                            float widthDiff = (motionEvent.getRawX() - dragStartPoint.x);
                            widthDiff = (widthDiff / (float) snapStep) * snapStep;

                            // Moves only after at least one full step has built up. The step count
                            // truncates toward zero, and the remainder lines the left edge up on a
                            // multiple of snapStep. For example, x 103, width 50 and widthDiff 47
                            // give 40, remainder (143-25)%20 = 18, and new x 125, so the left edge
                            // sits at 100.
                            if (Math.abs(widthDiff) >= snapStep) {
                                int remainder = (((object.getObjectX() + ((int) (widthDiff / snapStep) * snapStep)) - object.getObjectWidth() / 2) % snapStep);
                                object.setX(object.getObjectX() + ((int) (widthDiff / snapStep) * snapStep) - remainder);
                                // Moves the drag origin forward while keeping the unused pixels.
                                // In the example above, (47-18)%20 = 9 pixels carry over to the
                                // next step.
                                dragStartPoint.x = motionEvent.getRawX() - ((widthDiff - remainder) % snapStep);
                            }
                            if (Math.abs(heightDiff) >= snapStep) {
                                // Same alignment vertically, against the top edge. Java's % keeps
                                // the sign of a negative position, so the remainder can be
                                // negative there.
                                int remainder = (((object.getObjectY() + ((int) (heightDiff / snapStep) * snapStep)) - object.getObjectHeight() / 2) % snapStep);
                                object.setY(object.getObjectY() + ((int) (heightDiff / snapStep) * snapStep) - remainder);
                                dragStartPoint.y = motionEvent.getRawY() - ((heightDiff - remainder) % snapStep);
                            }
                        } else {

                            Point objPosition = object.getPosition();
                            // A free move that would put the layer's position outside canvasRect
                            // is dropped whole, not clamped.
                            if ((objPosition.x + dx < canvasRect.left || objPosition.x + dx > canvasRect.right) || (objPosition.y + dy < canvasRect.top || objPosition.y + dy > canvasRect.bottom)) {
                            } else {
                                object.translate(dx, dy);
                            }
                        }

                        moved = true;
                    }
                }

                if (!moved) {
                    // Pans right only while the offset stays below the left edge. Pans left only
                    // while the canvas point at the view's right edge, -(offset+dx) + width/scale,
                    // stays within the canvas. For example, offset -500, dx -100, width 1080 and
                    // scale 1 give 1680, which lets a 2000-wide canvas pan.
                    if (canvasOffset.x + dx < canvasRect.left && dx > 0 || (-(canvasOffset.x + dx) + getWidth() / canvasScale) <= canvasRect.right && dx < 0)
                        canvasOffset.x += dx;
                    if (canvasOffset.y + dy < canvasRect.top && dy > 0 || (-(canvasOffset.y + dy) + getHeight() / canvasScale) <= canvasRect.bottom && dy < 0)
                        canvasOffset.y += dy;
                }

                this.cancelLongPress();

            } else {
                this.cancelLongPress();
                ImageObject selected = getSelected();
                if (selected != null && !selected.showThumbnail) {

                    // Uses whichever of the x and y deltas is larger in magnitude, in view pixels
                    // not divided by canvasScale. Dragging right or down grows the layer.
                    double scaleAngle = (motionEvent.getX() - lastTouchPosition.x);
                    if (Math.abs(scaleAngle) < Math.abs(motionEvent.getY() - lastTouchPosition.y)) {
                        scaleAngle = (motionEvent.getY() - lastTouchPosition.y);
                    }

                    // The change is taken relative to half the scaled diagonal. A 300x400 layer at
                    // scale 1 has half-diagonal 250, so a 25-pixel drag gives growth 1.1 and scale
                    // 1.1.
                    double halfDiagonal = Math.sqrt((selected.getObjectWidth() * selected.getObjectWidth()) + (selected.getObjectHeight() * selected.getObjectHeight())) / 2;
                    halfDiagonal = halfDiagonal * selected.getScale();
                    double growth = (scaleAngle + halfDiagonal) / halfDiagonal;
                    float scale = (float) (selected.getScale() * growth);

                    selected.setScale(scale);

                }
            }
        }

        // Ending a handle drag builds the temporary scale into the layer's real size.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && isDragging) {
            isDragging = false;
            this.commitSelectedEdit();
        }

        // Pinch results are committed on the next single-pointer ACTION_UP, because onTouchEvent
        // only sends one-pointer events here.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && isPinching) {
            isPinching = false;
            this.commitSelectedEdit();
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            guideLines.clear();
        }

        // Also updated on ACTION_DOWN, so the first MOVE delta is measured from the touch-down
        // point.
        lastTouchPosition.x = (int) motionEvent.getX();
        lastTouchPosition.y = (int) motionEvent.getY();
    }

    /**
     * For blend-type filters, loads the blend image first. Blend value -1 loads the custom file at
     * state.content, stretched to the canvas size, and a positive value loads a one-based built-in
     * texture. Then the background filter is run over textureBitmap through GPUImage, replacing
     * it, and the slider visibility is updated.
     */
    private void setupTextureBlendAndFilter(double scale) {

        // The null check lets an unset filter type skip blending.
        if (state.fontFamily != null && state.fontFamily.contains("BLEND")) {

            if (state.opacity == -1) {
                textureBlendBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBgBlend_" + getBgCustomTextureBlendDrawable());

                if (textureBlendBitmap == null) {
                    textureBlendBitmap = BitmapFactory.decodeFile(getBgCustomTextureBlendDrawable());

                    if (textureBlendBitmap != null) {
                        // Both blend cache entries for the current settings are removed before the
                        // new image is stored.
                        clearBlendCache();
                        textureBlendBitmap = Bitmap.createScaledBitmap(textureBlendBitmap, getCanvasWidth(), getCanvasHeight(), true);

                        ThumbnailMakerActivity.cacheBitmap("textureBgBlend_" + getBgCustomTextureBlendDrawable(), textureBlendBitmap);
                    }
                }
            } else if (state.opacity > 0) {
                textureBlendBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBgBlend_" + getBgTextureBlendDrawable());

                if (textureBlendBitmap == null) {
                    clearBlendCache();
                    textureBlendBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                            AppUtils.textureIds[getBgTextureBlendDrawable() - 1]);

                    ThumbnailMakerActivity.cacheBitmap("textureBgBlend_" + getBgTextureBlendDrawable(), textureBlendBitmap);
                }
            }
        }

        if (filter != null) {
            // Drops the cached scale-1.0 textures for the current settings. drawBackgroundTexture
            // stores the new filtered result afterwards.
            clearTextureCache();
            GPUImage gpu = new GPUImage(getContext());
            gpu.setFilter(filter);
            textureFilter = new ImageFilters.FilterAdjust(filter);
            // Filter strength comes from opacityPercent, which reset sets to 50.
            textureFilter.adjust(getBgTextureFilterAdjuster());
            gpu.setImage(textureBitmap);
            textureBitmap = gpu.getBitmapWithFilterApplied();
        } else {
            // The new filter is saved in the field for reuse. When createFilterForType returns
            // null, the texture stays unfiltered.
            if (getBgTextureFilterType() != null && (filter = ImageFilters.createFilterForType(getContext(), getBgTextureFilterType(), textureBlendBitmap)) != null) {
                clearTextureCache();
                GPUImage gpu = new GPUImage(getContext());
                gpu.setFilter(filter);
                textureFilter = new ImageFilters.FilterAdjust(filter);
                textureFilter.adjust(getBgTextureFilterAdjuster());
                gpu.setImage(textureBitmap);
                textureBitmap = gpu.getBitmapWithFilterApplied();
            }
        }

        // Control the visibility of adjustment slider based on the texture
        // filters
        if (ThumbnailMakerActivity.logoEditor.textureFilter != null) {
            ImageFilters.FilterAdjust filterAdjuster = ThumbnailMakerActivity.logoEditor.textureFilter;
            ThumbnailMakerActivity.filterAdjusterLayout.setVisibility(filterAdjuster.canAdjust() ? View.VISIBLE : View.GONE);
        } else {
            ThumbnailMakerActivity.filterAdjusterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the live scale into the real size of the first selected layer that is not showing a
     * thumbnail, and syncs the size and rotation seek bars. An SVG layer is re-rendered at its
     * scaled width without its shadow, then its scale is reset to 1. For example, width 220,
     * shadow 20 and scale 1.5 give 300.
     */
    private void commitSelectedEdit() {
        Iterator<ImageObject> imageObj = state.layers.iterator();
        while (imageObj.hasNext()) {
            ImageObject object = imageObj.next();

            if (object.isSelected() && !object.showThumbnail) {

                if (object.objectType == 3) {
                    SvgLogoObject selectedSvgObj = (SvgLogoObject) object;

                    float newWidth = (object.getObjectWidth() - object.getShadowSize(true)) * object.getScale();
                    selectedSvgObj.resizeSvg(newWidth);
                    selectedSvgObj.setScale(1f);

                    ThumbnailMakerActivity.sizeSeekBar.setProgress((int) newWidth - ThumbnailMakerActivity.sizeSeekBarOffset);
                    ThumbnailMakerActivity.rotationSeekBar.setProgress((int) selectedSvgObj.getRotation());

                } else if (object.objectType == 2) {

                    // The text scale field is reset before sizing. The font is then fitted to the
                    // scaled width minus the margin.
                    float scale = object.getScale();
                    object.scale = 1f;

                    float sliderValue = object.getObjectWidth() * scale;
                    ThumbnailMakerActivity.sizeSeekBar.setProgress((int) (sliderValue - ThumbnailMakerActivity.sizeSeekBarOffset));
                    ThumbnailMakerActivity.rotationSeekBar.setProgress((int) object.getRotation());

                    TextObject selectedTextObj = (TextObject) object;
                    float newSize = selectedTextObj.fitTextSize((object.getObjectWidth() - selectedTextObj.getMarginSize()) * scale);
                    // The fitted font size is capped at the canvas height.
                    if (newSize < ThumbnailMakerActivity.logoEditor.getCanvasHeight()) {
                        selectedTextObj.setTextSize(newSize);
                    } else {
                        selectedTextObj.setTextSize(ThumbnailMakerActivity.logoEditor.getCanvasHeight());
                    }

                    // After the size change, the layer's own texture and blend ids are applied
                    // again.
                    selectedTextObj.setTextureBlendDrawable(selectedTextObj.textureBlendDrawableId);
                    selectedTextObj.setTextureDrawable(selectedTextObj.textureDrawableId);
                } else if (object.objectType == 4) {
                    GraphicObject selectedPictureObj = (GraphicObject) object;
                    // For pictures, the slider takes the width, and the scale is not reset in this
                    // method.
                    ThumbnailMakerActivity.sizeSeekBar.setProgress(selectedPictureObj.width);
                    ThumbnailMakerActivity.rotationSeekBar.setProgress((int) selectedPictureObj.getRotation());
                    selectedPictureObj.reloadPicture(true, false);
                }

                // Only the first matching layer is committed.
                break;
            }
        }
    }

    /**
     * Pushes history first, so the whole clear can be undone. Then it empties the layers, restores
     * the background defaults and drops the cached bitmaps and the filter.
     */
    public void reset() {
        this.pushState();

        state.layers.clear();
        // selectedId holds the background colour. -1 is the ARGB int for opaque white
        // (Color.WHITE).
        state.selectedId = -1;
        state.rotation = 0;
        state.name = "";
        state.offsetX = 0;
        state.offsetY = 0;
        state.opacity = 0;
        state.content = "";
        state.opacityPercent = 50;
        state.fontFamily = "";
        filter = null;
        clearBlendCache();
        clearTextureCache();
        textureBlendBitmap = null;
        textureBitmap = null;

        ThumbnailMakerActivity.selectionToolbar.setVisibility(View.GONE);
        ThumbnailMakerActivity.selectionPanel.setVisibility(View.INVISIBLE);
        ThumbnailMakerActivity.updateControls();
    }

    /**
     * Draws the design into a new ARGB_8888 bitmap of the canvas size times scaleFactor, so
     * 1280x720 at 0.1 becomes 128x72. Returns null on any Exception or Error, including
     * OutOfMemoryError. Interactive mode is turned off here, and onDraw turns it back on.
     */
    public Bitmap renderBitmap(int backGroundColor, double scaleFactor, boolean transparentBackground) {

        ImageObject.setInteractiveMode(false);

        try {
            System.gc();

            Bitmap offscreenBitmap = Bitmap.createBitmap(
                    (int) (canvasRect.right * scaleFactor),
                    (int) (canvasRect.bottom * scaleFactor),
                    Bitmap.Config.ARGB_8888);
            Canvas offScreenCanvas = new Canvas(offscreenBitmap);

            if (backGroundColor == 0) {
                // A backGroundColor of 0 draws the stored colour as it is. Any other value turns a
                // stored -1 into transparency.
                offScreenCanvas.drawColor(state.selectedId);
            } else {
                int bgColor = state.selectedId;
                if (bgColor == -1)
                    offScreenCanvas.drawColor(Color.TRANSPARENT);
                else
                    offScreenCanvas.drawColor(bgColor);
            }

            // DRAW BACKGROUND TEXTURE
            drawBackgroundTexture(offScreenCanvas, scaleFactor);

            // Only the exact factor 0.1 draws scaled copies of the layers. Other factors use
            // drawObjects, which applies no scaling of its own.
            if (scaleFactor == 0.1) {
                drawObjectsScaled(offScreenCanvas, scaleFactor);
            } else {
                // LOOP THROUGH ALL THE OBJECTS & DRAW IT INTO THE BITMAP
                this.drawObjects(offScreenCanvas);
            }

            return offscreenBitmap;
        } catch (Exception e) {
            return null;
        } catch (Error er) {
            return null;
        }
    }

    /**
     * Each getBg accessor returns one LogoProject field: selectedId is the colour, content the
     * custom blend path and name the custom texture path. opacity is the blend id, rotation the
     * texture id, opacityPercent the filter strength and fontFamily the filter type. offsetX is
     * the texture scale and offsetY the tile mode.
     */
    public int getBgColor() {
        return state.selectedId;
    }

    public String getBgCustomTextureBlendDrawable() {
        return state.content;
    }

    public String getBgCustomTextureDrawable() {
        return state.name;
    }

    public int getBgTextureBlendDrawable() {
        return state.opacity;
    }

    public int getBgTextureDrawable() {
        return state.rotation;
    }

    public int getBgTextureFilterAdjuster() {
        return state.opacityPercent;
    }

    public String getBgTextureFilterType() {
        return state.fontFamily;
    }

    public int getBgTextureScale() {
        return state.offsetX;
    }

    public int getBgTextureTileMode() {
        return state.offsetY;
    }

    /**
     * Returns the live Rect. updateCanvasSize replaces it with a new one when the size changes.
     */
    public Rect getCanvasDimensions() {
        return canvasRect;
    }

    public int getCanvasHeight() {
        return canvasRect.height();
    }

    public float getCanvasScale() {
        return canvasScale;
    }

    public int getCanvasWidth() {
        return canvasRect.width();
    }

    public int getCurrentColor() {
        return state.accentColor;
    }

    public int getCurrentStrokeWidth() {
        return currentStrokeWidth;
    }

    public int getDefaultFontSize() {
        return defaultFontSize;
    }

    /**
     * Returns the live undo stack, not a copy.
     */
    public Vector<LogoProject> getHistory() {
        return undoHistory;
    }

    public Vector<ImageObject> getImageObjects() {
        return state.layers;
    }

    public int getPanelCount() {
        return state.defaultTextSize;
    }

    /**
     * Returns the first selected layer in drawing order, or null when none is selected.
     */
    public ImageObject getSelected() {
        ImageObject selected = null;
        Iterator<ImageObject> imageObj = state.layers.iterator();
        while (imageObj.hasNext()) {
            ImageObject object = imageObj.next();
            if (object.isSelected()) {
                selected = object;
                break;
            }
        }

        return selected;
    }

    /**
     * Builds a new LogoProject from state with the same constructor the undo snapshots use.
     */
    public LogoProject getStateCopy() {
        return new LogoProject(state, getContext());
    }

    public LogoProject getStateRef() {
        return state;
    }

    /**
     * Renders at 0.1, then stretches the result to exactly 177x100 and recycles the intermediate
     * bitmap. A 1280x720 canvas goes 128x72, then 177x100.
     */
    public Bitmap getThumbBitmap() {
        Bitmap bitmap = renderBitmap(0, 0.1, false);
        if (bitmap != null) {
            Bitmap resultBmp = Bitmap.createScaledBitmap(bitmap, 177, 100, true);
            bitmap.recycle();
            return resultBmp;
        } else {
            return null;
        }
    }

    /**
     * state.locked decides whether the grid and guides are drawn and whether snapped dragging
     * applies.
     */
    public boolean isDrawGrid() {
        return state.locked;
    }

    /**
     * Saves the current state to the redo stack and replaces it with a copy of the newest undo
     * entry, which is then removed. Returns false and only redraws when the undo stack is empty.
     */
    public boolean undo() {
        int index = undoHistory.size() - 1;
        if (index >= 0) {
            ThumbnailMakerActivity.selectionToolbar.setVisibility(View.GONE);
            ThumbnailMakerActivity.selectionPanel.setVisibility(View.INVISIBLE);
            redoHistory.add(new LogoProject(state, getContext()));
            state = new LogoProject(undoHistory.get(index), getContext());
            undoHistory.removeElementAt(index);
            if (redoHistory.size() > 20) {
                redoHistory.removeElementAt(0);
            }
            this.invalidate();
            ThumbnailMakerActivity.updateControls();

            return true;
        }

        this.invalidate();
        return false;
    }

    /**
     * The new layer goes on top of the others. No history is pushed here.
     */
    public void addImageObject(ImageObject object) {
        this.state.layers.add(object);
        ThumbnailMakerActivity.updateControls();
    }

    /**
     * Adds the given object as it is, without copying it, clearing redo or trimming the stack.
     */
    public void addHistoryState(LogoProject state) {
        undoHistory.add(state);
    }

    /**
     * Any new edit clears the redo stack. The undo stack keeps at most 20 copies, dropping the
     * oldest.
     */
    public void pushState() {
        undoHistory.add(new LogoProject(state, getContext()));
        redoHistory.clear();
        if (undoHistory.size() > 20) {
            undoHistory.removeElementAt(0);
        }
        Log.d("ThumbnailEditor", "pushState size: " + undoHistory.size());
    }

    /**
     * Matches by reference. History is pushed even when the object is not found. The loop breaks
     * right after removal, so the iterator never advances past the change.
     */
    public void removeImageObject(ImageObject obj) {
        this.pushState();

        Iterator<ImageObject> imageObj = state.layers.iterator();
        while (imageObj.hasNext()) {
            ImageObject object = imageObj.next();
            if (object == obj) {
                state.layers.remove(obj);
                ThumbnailMakerActivity.selectionToolbar.setVisibility(View.GONE);
                ThumbnailMakerActivity.selectionPanel.setVisibility(View.INVISIBLE);
                ThumbnailMakerActivity.updateControls();
                break;
            }
        }
    }

    /**
     * Scales before translating, so canvasOffset is in canvas units. Drawing is clipped to
     * canvasRect. The grid goes under the layers and the guides over them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Objects are drawn in interactive mode while editing
        ImageObject.setInteractiveMode(true);

        // restoreToCount undoes the scale, translate and clip, so later drawing on the same canvas
        // is unaffected.
        int count = canvas.save();
        canvas.scale(canvasScale, canvasScale);
        canvas.translate(canvasOffset.x, canvasOffset.y);
        canvas.clipRect(canvasRect);
        canvas.drawColor(state.selectedId);

        // A project size that differs from canvasRect recomputes scale and offset, pushes history
        // and requests another frame. The transform already set up for this frame is unchanged.
        updateCanvasSize(state.canvasWidth, state.canvasHeight, false);

        try {
            // An exception while building the texture is caught, so the layers are still drawn.
            drawBackgroundTexture(canvas, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (state.locked) {
            drawGrid(canvas);
        }

        drawObjects(canvas);

        if (state.locked) {
            drawGuides(canvas);
        }

        canvas.restoreToCount(count);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * One pointer resets the pinch start and goes to handleTouch. Two or more go to handlePinch.
     * Each event redraws the view, and returning true keeps the gesture's events coming to this
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (motionEvent.getPointerCount() == 1) {
            pinchStartDistance = 0;
            handleTouch(motionEvent);
        } else {
            handlePinch(motionEvent);
        }

        Time now = new Time();
        now.setToNow();
        if (lastRedrawTime != now) {
            this.invalidate();
            lastRedrawTime = now;
        }

        super.onTouchEvent(motionEvent);

        return true;
    }

    /**
     * Removes the built-in and the custom blend entries for the current settings.
     */
    public void clearBlendCache() {
        ThumbnailMakerActivity.removeCachedBitmap("textureBgBlend_" + getBgTextureBlendDrawable());
        ThumbnailMakerActivity.removeCachedBitmap("textureBgBlend_" + getBgCustomTextureBlendDrawable());
    }

    /**
     * Removes only the scale-1.0 keys. Entries cached at other scales through renderBitmap stay.
     */
    public void clearTextureCache() {
        ThumbnailMakerActivity.removeCachedBitmap("textureBG_" + state.fontFamily + state.name
                + state.opacity + state.content + 1.0);
        ThumbnailMakerActivity.removeCachedBitmap("textureBG_" + state.fontFamily + state.rotation
                + state.opacity + state.content + 1.0);
    }

    /**
     * Lets other code mark the gesture as moved, so the next ACTION_UP is not treated as a tap.
     */
    public void markMoved() {
        this.moved = true;
    }

    /**
     * Clears only the undo stack. The redo stack is kept.
     */
    public void clearHistory() {
        undoHistory.clear();
    }

    public void setBgColor(int color) {
        bgColorOverride = color;
        state.selectedId = color;
    }

    public void setBgCustomTextureBlendDrawable(String name) {
        state.content = name;
    }

    public void setBgCustomTextureDrawable(String name) {
        state.name = name;
    }

    public void setBgTextureBlendDrawable(int backgroundTextureBlendDrawable) {
        state.opacity = backgroundTextureBlendDrawable;
    }

    public void setBgTextureDrawable(int backgroundTextureDrawable) {
        state.rotation = backgroundTextureDrawable;
    }

    public void setBgTextureFilterAdjuster(int backgroundTextureFilterAdjuster) {
        state.opacityPercent = backgroundTextureFilterAdjuster;
    }

    public void setBgTextureFilterType(String backgroundTextureFilterType) {
        state.fontFamily = backgroundTextureFilterType;
    }

    public void setBgTextureScale(int backgroundTextureScale) {
        state.offsetX = backgroundTextureScale;
    }

    public void setBgTextureTileMode(int backgroundTextureTileMode) {
        state.offsetY = backgroundTextureTileMode;
    }

    public void setCanvasScale(float canvasScale) {
        this.canvasScale = canvasScale;
    }

    public void setCurrentColor(int color) {
        state.accentColor = color;
    }

    public void setCurrentFont(int currentFont) {
        LogoEditor.currentFont = currentFont;
    }

    public void setCurrentStrokeWidth(int currentStrokeWidth) {
        this.currentStrokeWidth = currentStrokeWidth;
    }

    public void setDefaultBold(boolean bold) {
        this.defaultBold = bold;
    }

    public void setDefaultFontSize(int fontSize) {
        this.defaultFontSize = fontSize;
    }

    public void setDefaultItalic(boolean italic) {
        this.defaultItalic = italic;
    }

    public void setDrawGrid(boolean drawGrid) {
        state.locked = drawGrid;
    }

    /**
     * Pushes history only when the value actually changes.
     */
    public void setPanelCount(int count) {
        if (count != state.defaultTextSize) {
            this.pushState();
            state.defaultTextSize = count;
        }
    }

    /**
     * Pushes history so the clear can be undone.
     */
    public void clearLayers() {
        this.pushState();
        state.layers.clear();
    }

    /**
     * Stores the size in the project, then picks a scale and offset that centre the canvas in the
     * editor area. For example, a 720x1280 canvas in a 1080x1920 area gives offsets 180 and 320,
     * so the width decides the scale: 1.5 with offset 0,0. A 2160x1080 canvas in the same area
     * gives scale 0.5 and offset 0,1380.
     */
    public void updateCanvasSize(int width, int height, boolean forced) {

        if (this.canvasRect.width() != width || this.canvasRect.height() != height || forced) {

            state.canvasWidth = width;
            state.canvasHeight = height;

            float w = (float) width;

            float h = (float) height;

            int offsetX = (int) (ThumbnailMakerActivity.editorWidth - w) / 2;
            int offsetY = (int) (ThumbnailMakerActivity.editorHeight - h) / 2;

            // An offset is zero on any side where the canvas is not smaller than the editor.
            if (width >= ThumbnailMakerActivity.editorWidth) {
                offsetX = 0;
            }
            if (height >= ThumbnailMakerActivity.editorHeight) {
                offsetY = 0;
            }
            this.setCanvasOffset(new Point(offsetX, offsetY)); // For centering the
            // bitmap

            this.canvasRect = new Rect(0, 0, width, height);

            // A canvas that fits both ways starts at scale 1, then the block below enlarges it.
            if (width <= ThumbnailMakerActivity.editorWidth && height <= ThumbnailMakerActivity.editorHeight)
                this.canvasScale = 1f;

            if (width < ThumbnailMakerActivity.editorWidth) {
                if (height < ThumbnailMakerActivity.editorHeight) {
                    // The side with the smaller leftover space limits the enlargement.
                    if (offsetX <= offsetY) {
                        this.canvasScale = ((float) ThumbnailMakerActivity.editorWidth / (float) w);
                    } else if (offsetY < offsetX) {
                        this.canvasScale = ((float) ThumbnailMakerActivity.editorHeight / (float) h);
                    }
                    offsetX = (int) ((ThumbnailMakerActivity.editorWidth - w * this.canvasScale) / 2f / this.canvasScale);
                    offsetY = (int) ((ThumbnailMakerActivity.editorHeight - h * this.canvasScale) / 2f / this.canvasScale);
                    this.setCanvasOffset(new Point(offsetX, offsetY));
                }
            }
            if (width > ThumbnailMakerActivity.editorWidth) {
                this.canvasScale = ((float) ThumbnailMakerActivity.editorWidth / (float) w);
            }
            if (height > ThumbnailMakerActivity.editorHeight) {
                float heightScale = (float) ThumbnailMakerActivity.editorHeight / (float) h;
                if (heightScale < this.canvasScale)
                    this.canvasScale = heightScale;
            }

            if (canvasScale < 1f) {
                // Offsets are divided by the scale because onDraw translates after scaling.
                offsetX = (int) ((ThumbnailMakerActivity.editorWidth - (int) (w * this.canvasScale)) / 2 / this.canvasScale);
                offsetY = (int) ((ThumbnailMakerActivity.editorHeight - (int) (h * this.canvasScale)) / 2 / this.canvasScale);
                this.setCanvasOffset(new Point(offsetX, offsetY));
            }

            // Every size change is pushed to history, including the first sync from onDraw.
            this.pushState();
            this.invalidate();
        }
    }

    /**
     * Saves the current state to the undo stack and restores a copy of the newest redo entry,
     * which is then removed. Returns whether a step was applied.
     */
    public boolean redo() {
        boolean redoPerformed = false;
        int index = redoHistory.size() - 1;
        if (index >= 0) {
            ThumbnailMakerActivity.selectionToolbar.setVisibility(View.GONE);
            ThumbnailMakerActivity.selectionPanel.setVisibility(View.INVISIBLE);
            undoHistory.add(new LogoProject(state, getContext()));
            state = new LogoProject(redoHistory.get(index),
                    getContext());

            redoHistory.removeElementAt(index);

            ThumbnailMakerActivity.updateControls();

            this.invalidate();
            redoPerformed = true;

        }
        return redoPerformed;
    }
}
