/*
 * An image layer for the thumbnail editor canvas. It decodes a picture from imagePath, undoes EXIF
 * rotation or mirroring for files not ending in ".png", and resizes the pixels to the requested
 * on-screen size or to the activity's maximum texture size. It can then run a GPUImage filter,
 * which may take a blend texture, and draws itself with 2D and 3D camera transforms. Decoded and
 * filtered bitmaps go into the activity's static cache under a key built from drawableId,
 * textureFilterType, textureBlendDrawableId, customTextureBlendDrawable and width, and every
 * lookup must rebuild that key the same way. When the layer is selected, refresh pushes its
 * settings into the activity's static panels and seek bars.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class GraphicObject extends ImageObject {


    /**
     * Copy constructor. drawableId is taken from the source only when sameDrawable is true. The
     * fields are plain assignments, so both layers share the same contentBitmap object until the
     * texture calls at the end replace it.
     */
    public GraphicObject(GraphicObject source, Context context, boolean sameDrawable) {
        super(context);
        this.context = context;
        if (sameDrawable) {
            drawableId = source.drawableId;
        }
        position.x = source.position.x;
        position.y = source.position.y;
        rotation = source.rotation;
        flipVertical = source.flipVertical;
        flipHorizontal = source.flipHorizontal;
        shadowRadius = source.shadowRadius;
        shadowX = source.shadowX;
        shadowY = source.shadowY;
        shadowColor = source.shadowColor;
        imagePath = source.imagePath;
        opacity = source.opacity;
        scale = source.scale;

        contentBitmap = source.contentBitmap;
        showThumbnail = source.showThumbnail;

        rotation3dX = source.rotation3dX;
        rotation3dY = source.rotation3dY;
        depthSize3d = source.depthSize3d;

        textureBlendDrawableId = source.textureBlendDrawableId;
        customTextureBlendDrawable = source.customTextureBlendDrawable;
        textureFilterAdjuster = source.textureFilterAdjuster;
        textureFilterType = source.textureFilterType;

        borderWidth = source.borderWidth;
        cornerRadius = source.cornerRadius;
        width = source.width;
        height = source.height;

        scaleLayer1 = source.scaleLayer1;
        scaleLayer2 = source.scaleLayer2;
        scaleLayer3 = source.scaleLayer3;
        scaleLayer4 = source.scaleLayer4;
        selected = source.selected;

        objectType = 4;

        // The blend texture has to be resolved before setTextureDrawable, because a filter built
        // in applyGpuFilter receives textureBlendBitmap. The copied width goes into the cache key,
        // so a copy with the source's settings reuses the source's cached bitmap instead of
        // filtering again.
        this.setTextureBlendDrawable(source.textureBlendDrawableId);
        this.setTextureDrawable(source.textureDrawableId);


    }

    /**
     * imagePath must not be null, because it is lowercased before anything else. When bitmap is
     * null and the path isn't a PNG, contentBitmap keeps whatever the superclass constructor left
     * there.
     */
    public GraphicObject(Bitmap bitmap, int x, int y, float rotation, float scale, String imagePath, Context ctx) {
        super(ctx);
        if (imagePath.toLowerCase().endsWith(".png")) {
            contentBitmap = bitmap;
        } else if (bitmap != null) {

            ExifInterface exif = null;
            try {
                // If the EXIF read fails, orientation 0 is passed on, and rotateByExif returns the
                // bitmap unchanged for it through its default case.
                exif = new ExifInterface(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            contentBitmap = rotateByExif(bitmap, exif == null ? 0 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        }

        position.x = x;
        position.y = y;
        this.rotation = rotation;
        this.scale = scale;
        this.imagePath = imagePath;

        context = ctx;


        // The requested scale is baked into the pixels. Example: a 2000x1000 bitmap at scale 0.5
        // asks scaleBitmap for 1000x500, which is under the limit, so the bitmap becomes 1000x500
        // and scale resets to 1.
        if (contentBitmap != null) {


            // These two fields keep the decoded bitmap's pixel size from before scaling, since
            // scaleBitmap replaces the bitmap next.
            borderWidth = contentBitmap.getWidth();
            cornerRadius = contentBitmap.getHeight();
            scaleBitmap((int) (contentBitmap.getWidth() * this.scale), (int) (contentBitmap.getHeight() * this.scale), false);
            // scaleBitmap never writes the width and height fields, so they are read back from the
            // new bitmap here.
            width = contentBitmap.getWidth();
            height = contentBitmap.getHeight();

            // The width in the key is the scaled one, which is the key that setTextureDrawable and
            // reloadPicture build later.
            ThumbnailMakerActivity.cacheBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + width, contentBitmap);

        }
        objectType = 4;

    }


    private void refreshShadow() {
    }


    @Override
    public boolean isOnTopLeftHandle(int x, int y) {
        // diffX works out to half the scaled object width plus one handle side h, where h is
        // handleSize divided by the canvas scale. The handle square therefore sits just outside
        // the top-left corner of the axis-aligned box around position. Example: width 200, scale 1
        // and h 40 give diffX 140, so x must fall within position.x-140 to position.x-100.
        int diffX = (int) (((getObjectWidth() + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale() / scale * 2) / 2.0) * scale);
        int diffY = (int) (((getObjectHeight() + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale() / scale * 2) / 2.0) * scale);

        if (x >= (position.x - diffX) && x <= (position.x - diffX) + (handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale())) {
            if (y >= (position.y - diffY) && y <= (position.y - diffY) + (handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOnTopRightHandle(int x, int y) {
        // Same offsets as the top-left handle, mirrored in x: the square spans from
        // position.x+diffX-h to position.x+diffX.
        int diffX = (int) (((getObjectWidth() + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale() / scale * 2) / 2.0) * scale);
        int diffY = (int) (((getObjectHeight() + handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale() / scale * 2) / 2.0) * scale);

        if (x <= (position.x + diffX) && x >= (position.x + diffX) - (handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale())) {
            if (y >= (position.y - diffY) && y <= (position.y - diffY) + (handleSize / ThumbnailMakerActivity.logoEditor.getCanvasScale())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // position is the layer's center. The translation moves the origin to the scaled top-left
        // corner. Example: width 400, scale 0.5 and scaleLayer1 1 shift x by position.x-100. The
        // count saved before the translation and the one saved before the scale are both passed to
        // drawControls.
        int count = canvas.save();

        canvas.translate(position.x - (width * scale * scaleLayer1) / 2, position.y - (height * scale * scaleLayer2) / 2);

        int matrixSpaceSaveCount = canvas.save();

        paint.setAlpha(opacity);
        // Opacity and shadow are set on the shared paint on every draw, so the setters only need
        // to store their values. The radius is multiplied by 20 and the offsets by 5.
        paint.setShadowLayer(shadowRadius * 20, shadowX * 5, shadowY * 5, shadowColor);

        // scaleLayer1 and scaleLayer2 stretch horizontally and vertically on top of the uniform
        // scale, matching the translation above.
        canvas.scale(this.scale * scaleLayer1, this.scale * scaleLayer2);

        // A failure while drawing the picture is printed, and the controls are still drawn.
        try {
            drawWithCamera(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.drawControls(canvas, count, matrixSpaceSaveCount);
    }

    @Override
    public void refresh() {
        // Does nothing for an unselected layer. Otherwise it rebuilds the layer panel and loads
        // every control from this layer's fields.
        if (this.isSelected()) {
            ThumbnailMakerActivity.layerContainer.removeAllViews();
            if (ThumbnailMakerActivity.viewPager.getCurrentItem() != 2) {
                ThumbnailMakerActivity.viewPager.setCurrentItem(2);
            }
            ThumbnailMakerActivity.refreshLayerPanel();
            ThumbnailMakerActivity.panel.setVisibility(View.VISIBLE);
            ThumbnailMakerActivity.panelControls.setVisibility(View.VISIBLE);
            ThumbnailMakerActivity.sectionLabel.setText("1/2");
            ThumbnailMakerActivity.textureBlendAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.shadowPanel.invalidate();
            ThumbnailMakerActivity.strokePanel.invalidate();
            ThumbnailMakerActivity.filterAdjusterSeekBar.setProgress(textureFilterAdjuster);


            // The loop keeps the last matching position. If no item name matches, index stays 0
            // and the list scrolls to the top. Filter types containing "BLEND" are searched in the
            // blend list, and all others in the plain filter list.
            if (textureFilterType != null) {
                int index = 0;
                int i = 0;
                if (textureFilterType.contains("BLEND")) {
                    for (FilterItem filterItem : ThumbnailMakerActivity.blendFilterItems) {
                        if (filterItem.getType().name().equals(textureFilterType)) {
                            index = i;
                        }
                        i++;
                    }
                    ThumbnailMakerActivity.blendFilterRecyclerView.smoothScrollToPosition(index);
                } else {
                    for (FilterItem filterItem : ThumbnailMakerActivity.filterItems) {
                        if (filterItem.getType().name().equals(textureFilterType)) {
                            index = i;
                        }
                        i++;
                    }
                    ThumbnailMakerActivity.filterRecyclerView.smoothScrollToPosition(index);

                }

                // A positive blend id also scrolls the blend texture list to it.
                if (textureBlendDrawableId > 0) {
                    ThumbnailMakerActivity.blendTextureRecyclerView.smoothScrollToPosition(99 - textureBlendDrawableId);
                }
            }
            // The size bar shows width minus the activity's offset. The shadow radius is stored as
            // a fraction, so 0.35 becomes progress 3 after truncation.
            ThumbnailMakerActivity.sizeSeekBar.setProgress(width - ThumbnailMakerActivity.sizeSeekBarOffset);
            ThumbnailMakerActivity.rotationSeekBar.setProgress((int) getRotation());
            ThumbnailMakerActivity.opacitySeekBar.setProgress(opacity);

            ThumbnailMakerActivity.shadowRadiusSeekBar.setProgress((int) (shadowRadius * 10));
            ThumbnailMakerActivity.shadowXSeekBar.setProgress((int) (shadowX));
            ThumbnailMakerActivity.shadowYSeekBar.setProgress((int) (shadowY));

            // Adding 75 shifts the rotation into the bar's non-negative range: -75 degrees becomes
            // progress 0, and 75 becomes 150.
            ThumbnailMakerActivity.rotation3dXSeekBar.setProgress(((int) getRotation3dX()) + 75);
            ThumbnailMakerActivity.rotation3dYSeekBar.setProgress(((int) getRotation3dY()) + 75);
            if (ThumbnailMakerActivity.showDepthControls) {
                ThumbnailMakerActivity.depthPanel.setVisibility(View.VISIBLE);
            }
            // The maximum is set before the progress, so a depth up to 50 isn't clamped by an
            // earlier, smaller maximum.
            ThumbnailMakerActivity.depthSizeSeekBar.setMax(50);
            ThumbnailMakerActivity.depthSizeSeekBar.setProgress(getDepthSize3d());


        }
    }

    /**
     * Decodes the whole file again and rebuilds contentBitmap at the current displayed size. It
     * returns false when decoding fails, which leaves contentBitmap as it was, or on
     * OutOfMemoryError, by which time contentBitmap may already have been replaced. renderedBitmap
     * is cleared in both cases.
     */
    public boolean reloadPicture(boolean applyEffects, boolean ignoreResampling) {

        try {
            renderedBitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null) {
                return false;
            }

            // Same EXIF handling as the constructor. rotateByExif recycles the decoded bitmap once
            // it has built the rotated copy.
            if (imagePath.toLowerCase().endsWith(".png")) {
                contentBitmap = bitmap;
            } else {
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                contentBitmap = rotateByExif(bitmap, exif == null ? 0 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

            }


            // Asks for width*scale by height*scale, so the new pixels match what is on screen.
            // ignoreResampling is passed as scaleBitmap's ignoreMaxSizeReached, which skips the
            // texture-size limit.
            scaleBitmap((int) (width * scale), (int) (height * scale), ignoreResampling);
            if (contentBitmap != null) {
                width = contentBitmap.getWidth();
                height = contentBitmap.getHeight();
            }

            // The blend texture is loaded first because createFilterForType receives
            // textureBlendBitmap. An existing filter is reused with the current adjuster value.
            // Otherwise one is built from textureFilterType, and when neither gives a filter the
            // picture stays unfiltered.
            if (applyEffects) {
                this.setTextureBlendDrawable(textureBlendDrawableId);

                if (textureFilter != null) {
                    GPUImage mGPUImage = new GPUImage(context);
                    mGPUImage.setFilter(textureFilter);
                    drawHelper = new ImageFilters.FilterAdjust(textureFilter);
                    drawHelper.adjust(textureFilterAdjuster);

                    mGPUImage.setImage(contentBitmap);
                    contentBitmap = mGPUImage.getBitmapWithFilterApplied();

                } else {
                    if (textureFilterType != null) {
                        textureFilter = ImageFilters.createFilterForType(context, textureFilterType, textureBlendBitmap);
                        if (textureFilter != null) {
                            GPUImage mGPUImage = new GPUImage(context);
                            mGPUImage.setFilter(textureFilter);
                            drawHelper = new ImageFilters.FilterAdjust(textureFilter);
                            drawHelper.adjust(textureFilterAdjuster);

                            mGPUImage.setImage(contentBitmap);
                            contentBitmap = mGPUImage.getBitmapWithFilterApplied();
                        }
                    }
                }

            }


            // With applyEffects false this stores the unfiltered picture. setTextureDrawable later
            // replaces that entry with the filtered result under the same key.
            ThumbnailMakerActivity.cacheBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + width, contentBitmap);
            return true;

        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            return false;
        }

    }

    /**
     * The width and height parameters shadow the fields. Only contentBitmap and scale change here,
     * and the callers read the new size from the bitmap. A request over the limit keeps the aspect
     * ratio and moves the excess into scale. Any other request, or any request with
     * ignoreMaxSizeReached set, is met exactly and resets scale to 1.
     */
    private void scaleBitmap(int width, int height, boolean ignoreMaxSizeReached) {
        try {
            boolean resized = false;
            // Downscale when either side exceeds the maximum texture size
            if ((width > ThumbnailMakerActivity.maxTextureSize || height > ThumbnailMakerActivity.maxTextureSize) && !ignoreMaxSizeReached) {

                float scale = (float) (ThumbnailMakerActivity.maxTextureSize * 1.0 / width);
                float scaleH = (float) (ThumbnailMakerActivity.maxTextureSize * 1.0 / height);

                // Keeps the smaller of the two ratios, so the longer side lands exactly on the
                // limit. Example: limit 4096 and an 8192x5000 image give 0.5 and 0.8192; 0.5 is
                // kept and the result is 4096x2500.
                if (scale > scaleH) {
                    scale = scaleH;
                }

                int newWidth = (int) (width * scale);
                int newHeight = (int) (height * scale);
                Log.v("newWidth", "" + newWidth);
                Log.v("svgCurrentWidth", "" + this.width);
                Log.v("newHeight", "" + newHeight);
                Log.v("svgCurrentHeight", "" + this.height);
                Log.v("Picture Resizing", "Picture Resizing Actually");
                // The entry is removed under the current width field, which is the key the bitmap
                // being replaced was cached under.
                ThumbnailMakerActivity.removeCachedBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + this.width);
                contentBitmap = Bitmap.createScaledBitmap(contentBitmap, newWidth, newHeight, true);
                // Raises the draw scale by the inverse ratio (2 in the example above), so the
                // on-screen size stays the same.
                this.scale = 1 / scale;
                width = contentBitmap.getWidth();
                height = contentBitmap.getHeight();
                resized = true;
                Log.v("Picture Resizing", "Picture Resizing");
            }

            // Only reached when nothing was downscaled, since resized requires
            // ignoreMaxSizeReached to be false. The requested size is then applied exactly, and
            // scale 1 means the old scale now lives in the pixels.
            if (!resized || ignoreMaxSizeReached) {
                ThumbnailMakerActivity.removeCachedBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + this.width);
                contentBitmap = Bitmap.createScaledBitmap(contentBitmap, width, height, true);
                this.scale = 1;
                Log.v("imageSizeCheck", "!resized");
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }


    }


    @Override
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    @Override
    public void setScale(float scale) {
        // Invalidates before the superclass stores the new scale.
        invalidate();
        super.setScale(scale);
    }


    @Override
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        refreshShadow();
    }

    @Override
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        refreshShadow();
    }


    @Override
    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        refreshShadow();
    }

    @Override
    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        refreshShadow();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    public void setStrokeOnly(boolean strokeOnly) {
        this.strokeOnly = strokeOnly;
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void setTextureBlendDrawable(Integer textureDrawableId) {
        try {

            // The id is stored before loading, so it remains set even if loading the texture
            // throws and the error is printed.
            this.textureBlendDrawableId = textureDrawableId;

            // The blend bitmap is reloaded only for filter types containing "BLEND"; otherwise it
            // is left as it was. An id of -1 means a custom file at customTextureBlendDrawable scaled to the
            // layer size, 0 means no blend, and a positive id is a 1-based index into
            // AppUtils.textureIds.
            if (textureFilterType != null) {
                if (textureFilterType.contains("BLEND")) {
                    if (this.textureBlendDrawableId == -1) {
                        // A custom blend is resized to the layer, so its cache key includes the
                        // path and width. Example: the same file at width 300 and at width 600
                        // gives two separate entries.
                        textureBlendBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBlend_" + drawableId + customTextureBlendDrawable + width);
                        if (textureBlendBitmap == null) {
                            textureBlendBitmap = BitmapFactory.decodeFile(customTextureBlendDrawable);
                            if (textureBlendBitmap != null) {
                                textureBlendBitmap = Bitmap.createScaledBitmap(textureBlendBitmap, width, height, true);
                                ThumbnailMakerActivity.cacheBitmap("textureBlend_" + drawableId + customTextureBlendDrawable + width, textureBlendBitmap);
                            }
                        }
                    } else if (this.textureBlendDrawableId == 0) {
                        textureBlendBitmap = null;
                    } else if (this.textureBlendDrawableId > 0) {

                        // Resource blends are cached unscaled, keyed only by drawableId and the
                        // blend id.
                        textureBlendBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBlend_" + drawableId + textureBlendDrawableId);
                        if (textureBlendBitmap == null) {
                            textureBlendBitmap = BitmapFactory.decodeResource(context.getResources(), AppUtils.textureIds[this.textureBlendDrawableId - 1]);
                            ThumbnailMakerActivity.cacheBitmap("textureBlend_" + drawableId + textureBlendDrawableId, textureBlendBitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();

        }

    }


    @Override
    public void setTextureDrawable(Integer textureDrawableId) {


        // Layers whose settings and width match the key reuse the cached bitmap and skip decoding
        // and filtering. On a miss, the picture is filtered, and then the unfiltered entry that
        // reloadPicture stored under the same key is replaced with the filtered bitmap.
        if (ThumbnailMakerActivity.getCachedBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + width) == null)

        {
            applyGpuFilter();
            ThumbnailMakerActivity.removeCachedBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + width);
            ThumbnailMakerActivity.cacheBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + width, contentBitmap);
        } else {
            contentBitmap = ThumbnailMakerActivity.getCachedBitmap("picture_" + drawableId + textureFilterType + textureBlendDrawableId + customTextureBlendDrawable + width);
        }


    }

    /**
     * Each branch that has a filter first reloads the file unfiltered. When decoding succeeds, the
     * filter therefore works on fresh pixels rather than on an earlier filtered result. With no
     * filter and no type, contentBitmap is left as it is.
     */
    private void applyGpuFilter() {
        if (textureFilter != null) {
            reloadPicture(false, false);

            GPUImage mGPUImage = new GPUImage(context);
            mGPUImage.setFilter(textureFilter);
            drawHelper = new ImageFilters.FilterAdjust(textureFilter);
            drawHelper.adjust(textureFilterAdjuster);

            mGPUImage.setImage(contentBitmap);
            try {
                // If filtering runs out of memory, the freshly reloaded, unfiltered bitmap stays
                // as contentBitmap.
                contentBitmap = mGPUImage.getBitmapWithFilterApplied();
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();

            }
        } else {
            if (textureFilterType != null) {
                // Building the filter here uses the current textureBlendBitmap, so the blend
                // texture must already be set. A type that yields no filter still triggers a plain
                // reload.
                textureFilter = ImageFilters.createFilterForType(context, textureFilterType, textureBlendBitmap);
                if (textureFilter != null) {
                    reloadPicture(false, false);
                    GPUImage mGPUImage = new GPUImage(context);
                    mGPUImage.setFilter(textureFilter);
                    drawHelper = new ImageFilters.FilterAdjust(textureFilter);
                    drawHelper.adjust(textureFilterAdjuster);

                    mGPUImage.setImage(contentBitmap);
                    try {
                        contentBitmap = mGPUImage.getBitmapWithFilterApplied();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();

                    }
                } else {
                    reloadPicture(false, false);
                }
            }
        }
    }

    /**
     * The matrix, the pivot at the bitmap's center and the camera are all rebuilt on each draw.
     * The camera applies the Y rotation, then X, then the layer's 2D rotation negated about Z.
     * With a positive depth, the draw goes to drawWith3d with the same distance and dpi; otherwise
     * it goes to applyRotation3d.
     */
    public void drawWithCamera(Canvas canvas) {
        cameraMatrix = new Matrix();

        pivot = new PointF(width / 2f, height / 2f);

        //  3D
        Camera c = new Camera();
        c.rotateY(rotation3dY);
        c.rotateX(rotation3dX);
        c.rotateZ(-rotation);

        // The camera distance grows with the image and is divided by screen density, so large
        // images keep a similar perspective. Example: a 1000-pixel side at 480 dpi gives distance
        // 10000 and a location of about -20.8.
        float distance = 10 * Math.max(height, width);
        float dpi = context.getResources().getDisplayMetrics().densityDpi;
        c.setLocation(0, 0, -distance / dpi);

        if (depthSize3d > 0) {
            drawWith3d(canvas, c, distance, dpi);
        } else {
            applyRotation3d(canvas, c);
        }


        canvas.save();

    }

    /**
     * Orientations with no case here, including 0 for a missing tag, return the input untouched.
     * Both mirrored diagonal orientations rotate first and then mirror horizontally. Rotating by
     * 180 and then mirroring gives a vertical flip.
     */
    public Bitmap rotateByExif(Bitmap original, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                return original;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            default:
                return original;

        }
        //  bitmap with rotation
        try {
            // On success the input bitmap is recycled, so callers must use only the returned one.
            // On OutOfMemoryError the input is kept and null is returned.
            Bitmap bmRotated = Bitmap.createBitmap(original, 0, 0,
                    original.getWidth(), original.getHeight(), matrix, true);

            original.recycle();
            return bmRotated;
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }

        return null;
    }

}
