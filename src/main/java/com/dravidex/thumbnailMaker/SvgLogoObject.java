/*
 * Represents an SVG logo on the editor canvas as an ImageObject. It keeps the raw SVG markup and
 * parses it with SvgParser, together with the inherited shadow, stroke, opacity and texture
 * settings, rendering the result into contentBitmap. drawSvg re-parses only when contentBitmap is
 * null or width is 0, and the appearance setters call recycleBitmaps after each change. refresh
 * scans the markup for fill colours, rebuilds the colour buttons in the activity's shared
 * colorsLayout and, when this object is selected, loads the activity's static controls with its
 * settings. replaceColor rewrites one colour in the markup and re-parses it.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import g8.SvgDocument;
import g8.SvgParseException;
import g8.SvgParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class SvgLogoObject extends ImageObject {

    private String svgData;
    /**
     * Amount added to the parsed picture's intrinsic width, with height grown in the same
     * proportion; intrinsic 200x100 with svgSize 100 gives 300x150.
     */
    private float svgSize = 0;
    /**
     * Hex colour picked among the logo's colours; while empty, refresh adopts the first colour it
     * iterates.
     */
    public String selectedColor = "";
    public int logoID = 0;
    public int logoType = 1;
    private SvgDocument svgDocument = null;

    /**
     * colorSet holds each distinct '#'-prefixed fill colour that passed isValidColor; colorCounts
     * maps each one to its occurrences minus one, because the first sighting stores 0.
     */
    HashSet<String> colorSet;
    HashMap<String, Integer> colorCounts;

    public HashSet<String> getColors() {
        return this.colorSet;
    }

    /**
     * Rebuilds both collections from three regex passes over svgData; a fill matched by more than
     * one pass is counted once per pass.
     */
    public void getColorsFromSvg() {

        colorSet = new HashSet();
        colorCounts = new HashMap();

        // First pass, attribute form: captures from fill= up to the next space and strips every
        // non-word character and underscore, so fill="#ff0000" yields ff0000; a fill followed by
        // /> instead of a space runs on to the next space.
        String regex = Pattern.quote("fill=") + "(.*?)" + Pattern.quote(" ");
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(svgData);

        while(m.find()) {
            String color = m.group(1).replaceAll("[\\W]|_", "");
            if (ThumbnailMakerActivity.isValidColor("#" + color)) {
                colorSet.add("#" + color);

                if (colorCounts.containsKey("#" + color)) {
                    colorCounts.put("#" + color, (int)colorCounts.get("#" + color) + 1);
                } else {
                    colorCounts.put("#" + color, 0);
                }
            }

        }

        // Second pass, style form: style="fill:#00ff00;stroke:none" yields 00ff00.
        regex = Pattern.quote("fill:#") + "(.*?)" + Pattern.quote(";");
        p = Pattern.compile(regex);
        m = p.matcher(svgData);

        while(m.find()) {
            String color = m.group(1).replaceAll("[\\W]|_", "");
            if (ThumbnailMakerActivity.isValidColor("#" + color)) {
                colorSet.add("#" + color);
                if (colorCounts.containsKey("#" + color)) {
                    colorCounts.put("#" + color, (int)colorCounts.get("#" + color) + 1);
                } else {
                    colorCounts.put("#" + color, 0);
                }
            }

        }

        // Matches a style fill that runs to the closing quote; at most the first six characters are
        // kept as the hex code.
        regex = Pattern.quote("fill:#") + "(.*?)" + Pattern.quote("\"");
        p = Pattern.compile(regex);
        m = p.matcher(svgData);

        while(m.find()) {
            // With fill:#00ff00;stroke:none" the capture runs to the quote and is cut to 00ff00,
            // so that colour is counted again after the second pass already found it.
            String color = m.group(1).substring(0, Math.min(6, m.group(1).length()));
            if (ThumbnailMakerActivity.isValidColor("#" + color)) {
                colorSet.add("#" + color);
                if (colorCounts.containsKey("#" + color)) {
                    colorCounts.put("#" + color, (int)colorCounts.get("#" + color) + 1);
                } else {
                    colorCounts.put("#" + color, 0);
                }
            }

        }


    }

    /**
     * logoWidth and logoHeight set the position, not the size. The size comes from the parse:
     * width is the intrinsic width plus size, and height is scaled by the same ratio. The parse
     * receives the inherited width and height as they stand before they are set here.
     */
    public SvgLogoObject(String svgData, float size, int logoWidth, int logoHeight, int id, int type, Context context) {
        super(context);
        this.context = context;
        position.x = logoWidth;
        position.y = logoHeight;
        this.logoID = id;
        this.logoType = type;
        this.svgData = svgData;
        svgSize = size;
        svgDocument = SvgParser.parse(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, textureBitmap, textureScale, textureTileMode, size, strokeWidth, strokeColor, strokeOnly, width, height);
        PictureDrawable dr = svgDocument.createPictureDrawable();
        width = (int)(dr.getIntrinsicWidth() + size);
        height = (int)(dr.getIntrinsicHeight() + (dr.getIntrinsicHeight() * size / dr.getIntrinsicWidth()));
        objectType = 3;

        // refresh uses the activity's static colour views, so they must exist before a logo is
        // built.
        invalidate();

        refresh();
    }

    /**
     * Here size is the target total width. svgSize becomes size minus the intrinsic width, so
     * width ends at size: intrinsic 200 and size 350 give svgSize 150 and width 350.
     */
    public SvgLogoObject(String svgData, float size, int logoWidth, int logoHeight, int id, int type, Context context, String vector) {
        super(context);
        this.context = context;
        position.x = logoWidth;
        position.y = logoHeight;
        this.logoID = id;
        this.logoType = type;
        this.svgData = svgData;

        // Loads textureBitmap for the current textureDrawableId first, because the parse takes
        // textureBitmap as an input.
        setTextureDrawable(textureDrawableId);

        svgDocument = SvgParser.parse(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, textureBitmap, textureScale, textureTileMode, size, strokeWidth, strokeColor, strokeOnly, width, height);

        PictureDrawable dr = svgDocument.createPictureDrawable();

        svgSize = size - dr.getIntrinsicWidth();

        width = (int)(dr.getIntrinsicWidth() + svgSize);
        height = (int)(dr.getIntrinsicHeight() + (dr.getIntrinsicHeight() * svgSize / dr.getIntrinsicWidth()));
        objectType = 3;

        invalidate();
        refresh();
    }

    /**
     * Copies placement, logo identity, markup and all appearance settings from copiedItem.
     * drawableId is copied only when keepTexture is true, and because it is part of every texture
     * cache key, it decides whether cached textures are shared with the copy. svgDocument is not
     * parsed here.
     */
    public SvgLogoObject(SvgLogoObject copiedItem, Context context, boolean keepTexture) {
        super(context);
        this.context = context;

        if (keepTexture) {
            drawableId = copiedItem.drawableId;
        }

        position.x = copiedItem.position.x;
        position.y = copiedItem.position.y;
        rotation = copiedItem.rotation;
        flipVertical = copiedItem.flipVertical;
        flipHorizontal = copiedItem.flipHorizontal;

        logoID = copiedItem.logoID;
        logoType = copiedItem.logoType;

        svgData = copiedItem.svgData;
        svgSize = copiedItem.svgSize;

        strokeWidth = copiedItem.strokeWidth;
        strokeColor = copiedItem.strokeColor;
        strokeOnly = copiedItem.strokeOnly;

        shadowRadius = copiedItem.shadowRadius;
        shadowX = copiedItem.shadowX;
        shadowY = copiedItem.shadowY;
        shadowColor = copiedItem.shadowColor;
        opacity = copiedItem.opacity;

        textureDrawableId = copiedItem.textureDrawableId;
        customTextureDrawable = copiedItem.customTextureDrawable;
        textureTileMode = copiedItem.textureTileMode;
        textureScale = copiedItem.textureScale;
        rotation3dX = copiedItem.rotation3dX;
        rotation3dY = copiedItem.rotation3dY;
        depthSize3d = copiedItem.depthSize3d;

        fallbackColor = copiedItem.fallbackColor;

        width = copiedItem.width;
        height = copiedItem.height;

        textureBlendDrawableId = copiedItem.textureBlendDrawableId;
        customTextureBlendDrawable = copiedItem.customTextureBlendDrawable;
        textureFilterAdjuster = copiedItem.textureFilterAdjuster;
        textureFilterType = copiedItem.textureFilterType;

        objectType = 3;

        // The blend texture is loaded before the main texture, because applyTextureFilter, reached
        // from setTextureDrawable, builds a new filter from textureBlendBitmap.
        setTextureBlendDrawable(copiedItem.textureBlendDrawableId);
        setTextureDrawable(copiedItem.textureDrawableId);
    }

    /**
     * Replaces textureBitmap with a GPUImage-filtered copy. An existing textureFilter is reused;
     * otherwise one is created from textureFilterType and textureBlendBitmap. drawHelper sets the
     * filter's strength from textureFilterAdjuster before processing. With neither a filter nor a
     * type, textureBitmap is left unchanged.
     */
    private void applyTextureFilter() {

        if (textureFilter != null) {
            GPUImage mGPUImage = new GPUImage(this.context);
            mGPUImage.setFilter(textureFilter);
            drawHelper = new ImageFilters.FilterAdjust(textureFilter);
            drawHelper.adjust(textureFilterAdjuster);

            mGPUImage.setImage(textureBitmap);
            textureBitmap = mGPUImage.getBitmapWithFilterApplied();

        } else if (textureFilterType != null) {

            textureFilter = ImageFilters.createFilterForType(context, textureFilterType, textureBlendBitmap);

            if (textureFilter != null) {
                GPUImage mGPUImage = new GPUImage(this.context);
                mGPUImage.setFilter(textureFilter);
                drawHelper = new ImageFilters.FilterAdjust(textureFilter);
                drawHelper.adjust(textureFilterAdjuster);

                mGPUImage.setImage(textureBitmap);
                textureBitmap = mGPUImage.getBitmapWithFilterApplied();
            }
        }
    }

    private void dropCachedBitmaps() {
        recycleBitmaps();
    }

    /**
     * Removes all earlier buttons from colorsLayout and adds one square button per colour. The
     * selected colour gets a rounded background with a black border and is pushed to the colour
     * picker. When this object is selected, it also switches the pager to page 3 and loads every
     * editing control with this object's values.
     */
    @Override
    public void refresh() {
        getColorsFromSvg();

        ThumbnailMakerActivity.colorsLayout.removeAllViews();

        for (String color: this.colorSet) {

            final Button button = new Button(this.context);

            // fallbackColor ends as the last colour iterated, and HashSet iteration order is
            // unspecified.
            fallbackColor = Color.parseColor(color);

            // With no selection the first colour iterated becomes selected; later colours then
            // match only if equal, so one button at most is highlighted.
            if (this.selectedColor.equals("") || this.selectedColor.equals(color)) {

                this.selectedColor = color;

                GradientDrawable gd = new GradientDrawable();

                gd.setColor(Color.parseColor(color));
                gd.setCornerRadius(10);
                gd.setStroke(5, Color.BLACK);
                button.setBackgroundDrawable(gd);


                // Picker errors are printed and ignored, so the remaining buttons are still built.
                try {
                    ThumbnailMakerActivity.colorPicker.setColor(Color.parseColor(color), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                button.setBackgroundColor(Color.parseColor(color));
            }

            final String colorHex = color;
            int buttonSize = (int) this.context.getResources().getDimension(R.dimen.color_btn);

            button.setWidth(buttonSize);
            button.setHeight(buttonSize);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    buttonSize,
                    buttonSize
            );
            params.setMargins(0, 0, 10, 0);
            button.setLayoutParams(params);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(context, colorHex + " ", Toast.LENGTH_SHORT).show();

                    selectedColor =  colorHex;

                    try {
                        ThumbnailMakerActivity.colorPicker.setColor(Color.parseColor(colorHex), false);
                        ThumbnailMakerActivity.sectionLabel.setText("1/4");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Re-running refresh rebuilds every button, so the highlight moves to the
                    // clicked colour.
                    refresh();
                }
            });

            ThumbnailMakerActivity.colorsLayout.addView(button);
        }

        if (isSelected()) {

            if (ThumbnailMakerActivity.viewPager.getCurrentItem() != 3) {
                ThumbnailMakerActivity.viewPager.setCurrentItem(3);
            }

            ThumbnailMakerActivity.showObjectOptions();
            ThumbnailMakerActivity.colorsLayout.setVisibility(VISIBLE);

            ThumbnailMakerActivity.colorsTitleView.setVisibility(VISIBLE);
            ThumbnailMakerActivity.colorsScrollView.setVisibility(VISIBLE);
            ThumbnailMakerActivity.sectionLabel.setText("1/4");

            ThumbnailMakerActivity.textureAdapter.notifyDataSetChanged();

            if (textureDrawableId > 0) {
                // The texture list runs in reverse: texture id n sits at position 99 - n, so id 99
                // is at position 0.
                ThumbnailMakerActivity.textureRecyclerView.smoothScrollToPosition(99 - textureDrawableId);
            }

            ThumbnailMakerActivity.filterAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.blendFilterAdapter.notifyDataSetChanged();

            ThumbnailMakerActivity.textureBlendAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.filterAdjusterSeekBar.setProgress(textureFilterAdjuster);

            if (textureFilterType != null) {
                // Select the last filter whose type matches the current one
                if (textureFilterType.contains("BLEND")) {
                    int i = 0;
                    int index = 0;
                    // If no item matches, i stays 0 and the list scrolls to the start.
                    for ( FilterItem filter: ThumbnailMakerActivity.blendFilterItems) {
                        if (filter.getType().name().equals(textureFilterType)) {
                            i = index;
                        }
                        index++;
                    }

                    ThumbnailMakerActivity.blendFilterRecyclerView.smoothScrollToPosition(i);

                } else {
                    int i = 0;
                    int index = 0;
                    for ( FilterItem filter: ThumbnailMakerActivity.filterItems) {
                        if (filter.getType().name().equals(textureFilterType)) {
                            i = index;
                        }
                        index++;
                    }

                    ThumbnailMakerActivity.filterRecyclerView.smoothScrollToPosition(i);
                }

                if (textureBlendDrawableId > 0) {
                    ThumbnailMakerActivity.blendTextureRecyclerView.smoothScrollToPosition(99 - textureBlendDrawableId);
                }
            }

            // Seek bars start at 0, so values are shifted. Size is offset by sizeSeekBarOffset, 3D
            // rotation by +75 (so -75 maps to 0) and texture scale by +50.
            ThumbnailMakerActivity.sizeSeekBar.setProgress(getObjectWidth() - ThumbnailMakerActivity.sizeSeekBarOffset);

            ThumbnailMakerActivity.rotationSeekBar.setProgress((int)getRotation());
            ThumbnailMakerActivity.opacitySeekBar.setProgress(opacity);

            ThumbnailMakerActivity.strokeWidthSeekBar.setProgress(getStrokeWidth());
            ThumbnailMakerActivity.strokeColorPicker.setColor(strokeColor);

            if (strokeOnly) {
                ThumbnailMakerActivity.strokeOnlyButton.setBackgroundResource(R.drawable.stroke_only_btn_selected);
            } else {
                ThumbnailMakerActivity.strokeOnlyButton.setBackgroundResource(R.drawable.stroke_only_btn);
            }

            // The shadow radius is a float shown at ten steps per unit, so 2.5 appears as 25.
            ThumbnailMakerActivity.shadowRadiusSeekBar.setProgress((int)(shadowRadius*10));
            ThumbnailMakerActivity.shadowXSeekBar.setProgress(shadowX);
            ThumbnailMakerActivity.shadowYSeekBar.setProgress(shadowY);

            ThumbnailMakerActivity.shadowColorPicker.setColor(shadowColor);

            ThumbnailMakerActivity.rotation3dXSeekBar.setProgress(getRotation3dX() + 75);
            ThumbnailMakerActivity.rotation3dYSeekBar.setProgress(getRotation3dY() + 75);
            ThumbnailMakerActivity.depthSizeSeekBar.setProgress(getDepthSize3d());
            ThumbnailMakerActivity.textureScaleSeekBar.setProgress(getTextureScale() + 50);

            ThumbnailMakerActivity.extendedOptionsLayout.setVisibility(GONE);
        }
    }


    /**
     * Returns #000000 while no colour has been chosen.
     */
    public String getSelectedColor() {

        if (this.selectedColor != "" && this.selectedColor != null) {
            return this.selectedColor;
        } else {
            return "#000000";
        }
    }

    /**
     * Picks the entry with the highest count, skipping colours that parse to white without letting
     * them block later ones; on a tie the one iterated first is kept. Returns #444444 when no
     * non-white colour exists or anything throws, including when colorCounts has not been built
     * yet.
     */
    public String getMostUsedColor() {

        try {
            Map.Entry<String, Integer> maxEntry = null;

            for (Map.Entry<String, Integer> entry : this.colorCounts.entrySet()) {
                if (maxEntry == null || entry.getValue().compareTo(maxEntry.getValue()) > 0) {
                    if (Color.parseColor(entry.getKey()) != Color.WHITE) {
                        maxEntry = entry;
                    }
                }
            }

            if (maxEntry != null) {
                return maxEntry.getKey();

            } else {
                return "#444444";
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return "#444444";

    }


    public String getSvgData() {
        return this.svgData;
    }
    /**
     * Colours are not re-scanned here; colorSet changes only at the next refresh.
     */
    public void setSvgData(String data) {
        this.svgData = data;
        recycleBitmaps();
    }

    public float getSvgSize() {
        return this.svgSize;
    }

    /**
     * Takes an offset on the intrinsic width, unlike resizeSvg, which takes a total width.
     */
    public void setSvgSize(int size) {
        this.svgSize = size;
        recycleBitmaps();
    }

    public int getLogoID() {
        return logoID;
    }

    public void setLogoID(int logoID) {
        this.logoID = logoID;
    }

    public int getLogoType() {
        return logoType;
    }

    public void setLogoType(int logoType) {
        this.logoType = logoType;
    }

    /**
     * Re-parses and recomputes the size only when contentBitmap is null or width is 0; otherwise
     * it reuses the cached bitmap and only rebuilds the camera for the 3D rotation.
     */
    public void drawSvg(Canvas canvas) {

        if (contentBitmap == null || width == 0) {
            svgDocument = SvgParser.parse(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, textureBitmap, textureScale, textureTileMode, svgSize, strokeWidth, strokeColor, strokeOnly, width, height);
            PictureDrawable dr = svgDocument.createPictureDrawable();
            int newWidth = (int)(dr.getIntrinsicWidth() + svgSize);
            int newHeight = (int)(dr.getIntrinsicHeight() + (dr.getIntrinsicHeight() * svgSize / dr.getIntrinsicWidth()));

            // Keeps the previous size when the result is not positive: intrinsic width 200 with
            // svgSize -250 gives -50, which is rejected.
            if (newWidth > 0 && newHeight > 0) {
                width = newWidth;
                height = newHeight;
            }
        }

        cameraMatrix = new Matrix();
        pivot = new PointF((width + getShadowSize(true))/2f, (height + getShadowSize(false))/2f);

        Camera camera = new Camera();

        camera.rotateY(rotation3dY);
        camera.rotateX(rotation3dX);
        camera.rotateZ(-rotation);

        // The camera distance grows with the larger padded side: a 300x200 logo with zero shadow
        // size gives bound 3000, which places the camera at z -6.25 at 480 dpi.
        float bound = ((Math.max(height + getShadowSize(false), width + getShadowSize(true))) * 10);
        float dpi = ThumbnailMakerActivity.instance.getResources().getDisplayMetrics().densityDpi;

        camera.setLocation(0, 0, -bound / dpi);

        try {

            if (contentBitmap == null) {

                if (width == 0) {
                    // get default size here
                    width = 300;
                    height = 300;
                }

                // Each axis is enlarged by the shadow size on that axis, the same padding used for
                // the pivot.
                contentBitmap = Bitmap.createBitmap(width + getShadowSize(true), height + getShadowSize(false), Bitmap.Config.ARGB_8888);

                canvas = new Canvas(contentBitmap);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawPicture(svgDocument.renderToPicture(height, width, getShadowSize(true), getShadowSize(false)));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // A positive depthSize3d selects drawWith3d; otherwise only the 3D rotation is applied.
        if (depthSize3d > 0) {
            drawWith3d(canvas, camera, bound, dpi);
        } else {
            applyRotation3d(canvas, camera);
        }

        canvas.save();
    }

    /**
     * Shifts the origin so that position marks the logo's centre at the current scale. It then
     * scales, draws, and passes both save counts to drawControls. Rendering errors, including
     * OutOfMemoryError, are printed, and the controls are still drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {

        int save = canvas.save();

        // Position (500, 400) with width 300, height 200 and scale 2 translates to (200, 200).
        canvas.translate(position.x - (width * scale / 2), position.y - (height * scale / 2));

        int matrixSpaceSaveCount = canvas.save();
        canvas.scale(scale, scale);

        try {
            drawSvg(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }


        super.drawControls(canvas, save, matrixSpaceSaveCount);
    }


    /**
     * This setter and the shadow setters below store the value and then call recycleBitmaps, since
     * SvgParser.parse takes each of these values as an input.
     */
    @Override
    public void setOpacity(int opacity) {

        this.opacity = opacity;
        dropCachedBitmaps();
    }

    @Override
    public void setShadowX(int shadow) {
        this.shadowX = shadow;
        dropCachedBitmaps();
    }

    @Override
    public void setShadowY(int shadow) {
        this.shadowY = shadow;
        dropCachedBitmaps();
    }

    @Override
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        dropCachedBitmaps();
    }

    @Override
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        dropCachedBitmaps();
    }

    /**
     * Leaves scale unchanged when either scaled side would fall below handleSize, or the width
     * would reach 1.2 times the editor canvas width; width 100 with handleSize 40 refuses scale
     * 0.3.
     */
    @Override
    public void setScale(float scale) {
        if (width * scale < handleSize ||
                height * scale < handleSize ||
                width * scale >= ThumbnailMakerActivity.logoEditor.getCanvasWidth() * 1.2) {
            return;
        }

        this.scale = scale;
    }

    /**
     * Formats newColor as #RRGGBB, dropping alpha, so 0xFF12AB34 becomes #12AB34. That string
     * replaces every exact, case-sensitive occurrence of colorSelectedCode in the markup. Any
     * texture is cleared first with id 0. If parsing fails, svgData has already been rewritten but
     * svgDocument keeps the previous parse.
     */
    public void replaceColor(String colorSelectedCode, int newColor) {
        try {
            this.selectedColor = String.format("#%06X", (0xFFFFFF & newColor));
            setTextureDrawable(0);
            ThumbnailMakerActivity.textureAdapter.notifyDataSetChanged();
            this.svgData = this.svgData.replace(colorSelectedCode, this.selectedColor);
            this.svgDocument = SvgParser.parse(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, textureBitmap, textureScale, textureTileMode, svgSize, strokeWidth, strokeColor, strokeOnly, width, height);

            refresh();
            invalidate();
            ThumbnailMakerActivity.logoEditor.invalidate();

        } catch (SvgParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Texture id -1 loads the custom image at customTextureDrawable, scaled to the logo size. Id 0
     * clears the texture, and a positive id n decodes AppUtils.textureIds[n - 1]. Filtered results
     * are cached under a key built from drawableId, the filter type, the texture and blend ids and
     * the custom paths, so the same settings skip decoding and filtering later.
     */
    @Override
    public void setTextureDrawable(Integer drawable) {
        try {

            this.textureDrawableId = drawable;

            // The custom-image key includes width, so each logo width gets its own scaled entry.
            if (drawable == -1) {
                textureBitmap = ThumbnailMakerActivity.getCachedBitmap("texture_" + this.drawableId + this.textureFilterType + this.customTextureDrawable + this.textureBlendDrawableId + this.customTextureBlendDrawable + this.width);

                if (textureBitmap == null) {
                    Bitmap mTextureBitmap = BitmapFactory.decodeFile(this.customTextureDrawable);

                    if (mTextureBitmap != null) {
                        int imgWidth = width;
                        int imgHeight = height;

                        this.textureBitmap = Bitmap.createScaledBitmap(mTextureBitmap, (int) imgWidth, (int) imgHeight, true);

                        applyTextureFilter();
                        ThumbnailMakerActivity.cacheBitmap("texture_" + this.drawableId + this.textureFilterType + this.customTextureDrawable + this.textureBlendDrawableId + this.customTextureBlendDrawable + this.width, textureBitmap);
                    }
                }

            } else if (this.textureDrawableId == 0) {
                this.textureBitmap = null;
            } else if (this.textureDrawableId > 0) {

                textureBitmap = ThumbnailMakerActivity.getCachedBitmap("texture_" + this.drawableId + this.textureFilterType + this.textureDrawableId + this.textureBlendDrawableId + this.customTextureBlendDrawable);

                if (textureBitmap == null) {

                    // Under blend filter types the resource texture is scaled to the logo's width
                    // and height; otherwise it keeps its decoded size.
                    if (this.textureFilterType.contains("BLEND")) {
                        int imgWidth = this.width;
                        int imgHeight = this.height;

                        //setting bounds for texture in the image view
                        this.textureBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                                AppUtils.textureIds[this.textureDrawableId - 1]), (int) imgWidth, (int) imgHeight, true);

                    } else {
                        this.textureBitmap = BitmapFactory.decodeResource(context.getResources(),
                                AppUtils.textureIds[this.textureDrawableId - 1]);
                    }


                    applyTextureFilter();
                    ThumbnailMakerActivity.cacheBitmap("texture_" + this.drawableId + this.textureFilterType + this.textureDrawableId + this.textureBlendDrawableId + this.customTextureBlendDrawable, textureBitmap);
                }
            }

            // Runs after every texture change, including clearing with id 0.
            recycleBitmaps();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same id scheme as setTextureDrawable, but loads only when textureFilterType names a
     * blend filter; otherwise only the id is stored. Custom blend images are scaled to the logo
     * size, with width in the cache key. Resource blends keep their decoded size.
     */
    @Override
    public void setTextureBlendDrawable(Integer drawable) {

        try {
            this.textureBlendDrawableId = drawable;

            if (this.textureFilterType != null) {
                if (this.textureFilterType.contains("BLEND")) {

                    if (this.textureBlendDrawableId == -1) {

                        textureBlendBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBlend_" + this.drawableId + this.customTextureBlendDrawable + this.width);

                        if (textureBlendBitmap == null) {
                            Bitmap mTextureBitmap = BitmapFactory.decodeFile(this.customTextureBlendDrawable);

                            if (mTextureBitmap != null) {
                                int imgWidth = width;
                                int imgHeight = height;

                                textureBlendBitmap = Bitmap.createScaledBitmap(mTextureBitmap, (int) imgWidth, (int) imgHeight, true);

                                ThumbnailMakerActivity.cacheBitmap("textureBlend_" + this.drawableId + this.customTextureBlendDrawable + width, textureBlendBitmap);
                            }
                        }

                    } else if (this.textureBlendDrawableId == 0) {
                        this.textureBlendBitmap = null;
                    } else if (this.textureBlendDrawableId > 0) {
                        textureBlendBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBlend_" + this.drawableId + this.textureBlendDrawableId);

                        if (textureBlendBitmap == null) {
                            textureBlendBitmap = BitmapFactory.decodeResource(context.getResources(),
                                    AppUtils.textureIds[this.textureBlendDrawableId - 1]);

                            ThumbnailMakerActivity.cacheBitmap("textureBlend_" + this.drawableId + this.textureBlendDrawableId, textureBlendBitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the desired total width. After parsing, svgSize becomes size minus the intrinsic
     * width, and width and height follow as in the second constructor. A non-positive result keeps
     * the old size.
     */
    public void resizeSvg(float size) {
        try {
            this.svgDocument = SvgParser.parse(svgData, shadowRadius, shadowX, shadowY, shadowColor, opacity, textureBitmap, textureScale, textureTileMode, svgSize, strokeWidth, strokeColor, strokeOnly, width, height);
            PictureDrawable dr = svgDocument.createPictureDrawable();

            svgSize = size - dr.getIntrinsicWidth();

            int newWidth = (int)(dr.getIntrinsicWidth() + svgSize);
            int newHeight = (int)(dr.getIntrinsicHeight() + (dr.getIntrinsicHeight() * svgSize / dr.getIntrinsicWidth()));

            if (newWidth > 0 && newHeight > 0) {
                width = newWidth;
                height = newHeight;
            }

            // Size-dependent textures have to be rebuilt for the new size
            if (this.textureDrawableId == -1 || (this.textureDrawableId > 0 && this.textureFilterType.contains("BLEND"))) {
                // Custom textures, and resource textures under a blend filter, depend on the logo
                // size. Their caches are cleared and both are reloaded, blend first, because
                // applyTextureFilter reads textureBlendBitmap. Other cases only call
                // recycleBitmaps.
                this.textureBitmap = null;
                clearTextureBlendCache();
                setTextureBlendDrawable(this.textureBlendDrawableId);
                clearTextureCache();
                setTextureDrawable(this.textureDrawableId);

            } else {
                recycleBitmaps();
            }

        } catch (SvgParseException e) {
            e.printStackTrace();
        }
    }

}
