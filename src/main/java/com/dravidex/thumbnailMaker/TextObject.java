package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * A text object that extends the ImageObject class.
 */

public class TextObject extends ImageObject {

    private float fontSize = 100; // Font size
    /**
     * After renderText this is the bitmap width including spacing, stroke, shadow padding and
     * glyph overflow.
     */
    private int layoutWidth = 0; // The text render width
    private String widestLine = ""; // The widest line in the text string
    private String longestLine = ""; // The longest line in the text string
    private float layoutHeight = 0; // The text render height
    private int color = 0xFF0000FF; // Text color
    private int typeface = 0; // Font family
    private boolean bold = false; // Bold style
    private boolean italic = false; // Italic style
    /**
     * 0 none, 1 underline, 2 strike-through, 3 both.
     */
    private int underline = 0; // Underline style
    private int letterSpacing = 0; // Letter spacing
    /**
     * Extra gap between lines as a percentage of font size, cleared for single-line text.
     */
    private int lineHeight = 0; // Line spacing
    /**
     * Negative values bend the other way. Kept only for single-line text.
     */
    private int curveHeight = 0; // Curve height
    private int waveHeight = 0; // Wave path height
    /**
     * 0 left, 1 centre, 2 right. Reset to 0 for single-line text.
     */
    private int alignText = 0; // Text alignment
    int paddingWidth = 0; // Text padding width for the shadow
    int paddingHeight = 0; // Text padding height for the shadow
    /**
     * Recomputed by every renderText.
     */
    int scaledStrokeWidth = 0; // Stroke width scaled by size
    int scaledLetterSpacing = 0; // Letter spacing scaled by size
    /**
     * Must not be null, since every measurement splits it on newlines.
     */
    private String text; // Text string

    /**
     * Constructor for TextObject class.
     */
    public TextObject(int x, int y, float textSize, int color, int typefacePosition, String text, boolean bold, boolean italic, int underline, int letterSpacing, int lineHeight, int curveHeight, int waveHeight, int alignText, Context context) {

        super(context);

        this.context = context;
        this.position.x = x;
        this.position.y = y;
        this.text = text;
        this.fontSize = textSize;
        this.color = color;
        this.typeface = typefacePosition;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.letterSpacing = letterSpacing;
        this.lineHeight = lineHeight;
        this.curveHeight = curveHeight;
        this.waveHeight = waveHeight;
        this.alignText = alignText;
        this.objectType = 2;
        this.invalidate();

        if (this.isSelected()) {
            this.refresh();
        }
    }

    /**
     * Constructor for TextObject class.
     */
    public TextObject(TextObject other, Context context, boolean copy) {
        super(context);

        // copy decides whether the new object shares drawableId, which is also part of the texture
        // cache keys.
        this.context = context;
        if (copy) {
            this.drawableId = other.drawableId;
        }
        this.position.x = other.position.x;
        this.position.y = other.position.y;
        this.rotation = other.rotation;
        this.text = other.text;
        this.fontSize = other.fontSize;
        this.color = other.color;
        this.typeface = other.typeface;
        this.bold = other.bold;
        this.italic = other.italic;
        this.underline = other.underline;
        this.letterSpacing = other.letterSpacing;
        this.lineHeight = other.lineHeight;
        this.curveHeight = other.curveHeight;
        this.waveHeight = other.waveHeight;
        this.alignText = other.alignText;
        this.flipVertical = other.flipVertical;
        this.flipHorizontal = other.flipHorizontal;
        this.strokeColor = other.strokeColor;
        this.strokeWidth = other.strokeWidth;
        this.strokeOnly = other.strokeOnly;
        this.shadowRadius = other.shadowRadius;
        this.shadowX = other.shadowX;
        this.shadowY = other.shadowY;
        this.shadowColor = other.shadowColor;
        this.opacity = other.opacity;
        this.textureDrawableId = other.textureDrawableId;
        this.customTextureDrawable = other.customTextureDrawable;
        this.textureScale = other.textureScale;
        this.textureTileMode = other.textureTileMode;
        this.rotation3dX = other.rotation3dX;
        this.rotation3dY = other.rotation3dY;
        this.depthSize3d = other.depthSize3d;
        // Takes the source's text colour, not its fallbackColor.
        this.fallbackColor = other.color;
        // Copied before the textures load, because a custom texture is scaled to these sizes and
        // its cache key includes width.
        this.width = other.width;
        this.height = other.height;
        this.textureBlendDrawableId = other.textureBlendDrawableId;
        this.customTextureBlendDrawable = other.customTextureBlendDrawable;
        this.textureFilterAdjuster = other.textureFilterAdjuster;
        this.textureFilterType = other.textureFilterType;
        this.objectType = 2;
        // Blend bitmap first, since setTextureDrawable filters the texture and createFilter
        // receives textureBlendBitmap.
        this.setTextureBlendDrawable(other.textureBlendDrawableId);
        this.setTextureDrawable(other.textureDrawableId);
    }

    /**
     * Check if a locale uses the Right-To-Left language.
     */
    public static boolean isRtlLocale(Locale locale) {

        // Judges by the first character of the display name, which is shown in the default
        // locale's language. For the default locale that is its own script. An empty display name
        // makes charAt throw.
        byte dir = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
    }

    /**
     * Apply the currently selected filter to the texture bitmap.
     */
    private void updateTextureBitmap() {

        // An existing textureFilter is reused. textureFilterType is only consulted when no filter
        // exists yet, and if createFilter returns null the texture stays unfiltered.
        if (this.textureFilter != null) {

            GPUImage mGPUImage = new GPUImage(context);
            mGPUImage.setFilter(this.textureFilter);
            this.drawHelper = new ImageFilters.FilterAdjust(this.textureFilter);
            this.drawHelper.adjust(this.textureFilterAdjuster);
            mGPUImage.setImage(this.textureBitmap);
            this.textureBitmap = mGPUImage.getBitmapWithFilterApplied();
        } else if (this.textureFilterType != null) {

            if ((this.textureFilter = ImageFilters.createFilterForType(context, this.textureFilterType, this.textureBlendBitmap)) != null) {
                GPUImage mGPUImage = new GPUImage(context);
                mGPUImage.setFilter(this.textureFilter);
                this.drawHelper = new ImageFilters.FilterAdjust(this.textureFilter);
                this.drawHelper.adjust(this.textureFilterAdjuster);
                mGPUImage.setImage(this.textureBitmap);
                this.textureBitmap = mGPUImage.getBitmapWithFilterApplied();
            }
        }
    }

    /**
     * Clear the object cache.
     */
    private void clearCache() {
        // onDraw regenerates both when contentBitmap is null.
        this.contentBitmap = null;
        this.renderedBitmap = null;
    }

    /**
     * Get the font typeface names.
     */
    public static String[] getTypefaceNames() {
        // renderText and fitTextSize compare entries by position, so entries must not be
        // reordered.
        String[] typefacenames = {"Monospace", "Sans", "Serif", "OpenSans", "Quicksand", "AlexBrush", "GoodDog", "Pacifico", "Aller", "Roboto", "GreatVibes", "Chunkfive", "Raleway",
                "Lobster", "Amatic", "Lato", "Ostrich", "Allura", "League Gothic", "Kaushan Script", "Oswald", "Caviar Dreams", "Windsong", "Titillium", "Grand Hotel",
                "Sofia", "Bebas", "Exo", "Walkway", "Colaborate", "Capture it", "Learning Curve", "BlackJack", "Lobster Two", "CAC Champagne", "Sansation", "Seaside Resort",
                "Dancing Script OT", "Montserrat", "Junction", "Blackout Midnight", "Blackout Sunrise", "Blackout Two AM", "Knewave", "Knewave Outline", "LeagueSpartan", "Orbitron",
                "BOYCOTT", "DirtyEgo", "FingerPaint Regular", "ArmWrestler", "Bigfish", "Spincycle 3d", "Dited", "Spincycle", "Bobz Type", "Magna Black Condensed",
                "20 DB", "Heavy Data", "Virgo", "Action Jackson", "Burnstown Dam", "CHLORINR", "Circulat", "Earwig Factory", "Fake Receipt", "Fs Collaboration",
                "Homorakhn", "Maiden", "MetalMacabre", "Mister Vampire", "Musicals", "Pricedown BL", "Ransom", "RM Albion", "Shlop", "Team Spirit NF", "The Gofather",
                "Underground NF", "Vanilla Whale"};
        return typefacenames;
    }

    /**
     * Draw spaced text for straight and curved text.
     */
    public static void drawSpacedText(Canvas canvas, String text, float x, float y, Paint paint, float spacing, boolean line, Path curvePath, float layoutWidth) {

        // Don't add space between characters for RTL languages.
        if (!isDefaultLocaleRtl() && spacing != 0.0F) {

            // Each char is drawn separately and x advances by its width plus spacing. In curve
            // mode x is the distance along curvePath and y the offset from it.
            for (int i = 0; i < text.length(); i++) {

                String fChar = "" + text.charAt(i);

                if (line) {
                    Path path = new Path();
                    paint.getTextPath(fChar, 0, 1, x, y, path);
                    canvas.drawPath(path, paint);
                } else {
                    canvas.drawTextOnPath(fChar, curvePath, x, y, paint); // Use with curve text
                }

                x = x + spacing + paint.measureText(fChar);
            }

        } else // Draw the whole string at once if spacing is not needed
        {
            // Spacing is ignored here, for zero spacing and for right-to-left default locales
            // alike.
            if (line) {
                canvas.drawText(text, x, y, paint);
            } else {
                canvas.drawTextOnPath(text, curvePath, x, y, paint); // Use with curve text
            }
        }
    }

    /**
     * Create font typeface object.
     */
    public static Typeface createTypeface(int mTextType, boolean bold, boolean italic) {

        Typeface typeface = Typeface.DEFAULT;
        // typeValue 0 to 3 means plain, bold, italic and bold-italic, the same numbering as
        // Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC.
        int typeValue = (bold & !italic) ? 1 : 0;
        typeValue = (italic & !bold) ? 2 : typeValue;
        typeValue = (italic & bold) ? 3 : typeValue;

        // 0 to 2 are platform families with the style applied below. Any other index must lie
        // within getTypefaceNames() (0 to 79), or the lookup throws.
        switch (mTextType) {
            case 0:
                typeface = Typeface.MONOSPACE;
                break;
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            default:
                // Custom fonts are loaded with the style already applied.
                return ThumbnailMakerActivity.fontManager.getTypeface(TextObject.getTypefaceNames()[mTextType], typeValue);
        }
        if (bold && !italic) {
            typeface = Typeface.create(typeface, Typeface.BOLD);
        }
        if (italic && !bold) {
            typeface = Typeface.create(typeface, Typeface.ITALIC);
        }
        if (italic && bold) {
            typeface = Typeface.create(typeface, Typeface.BOLD_ITALIC);
        }
        return typeface;
    }

    /**
     * Get whether the default phone language locale is Right-To-Left.
     */
    public static boolean isDefaultLocaleRtl() {
        Locale locale = Locale.getDefault();
        return isRtlLocale(locale);
    }

    /**
     * Get whether the text is a single line or more.
     */
    public boolean isSingleLine() {

        // String.split drops trailing empty strings, so "a\n" is one line and "\n" gives no
        // elements. Both count as single.
        return this.text.split("\n").length <= 1;
    }

    /**
     * Rebuild the cached bitmaps.
     */
    public void rebuildBitmaps() {

        // Content pass first, then the shadow pass only when depth and shadow are both on.
        this.renderText(false);

        if (this.depthSize3d > 0 && this.shadowRadius > 0) {
            this.renderText(true);
        }
    }

    /**
     * Add the color button in the text edit menu.
     */
    public void addColorButton() {

        // Clears the layout first so exactly one colour button remains.
        ThumbnailMakerActivity.colorsLayout.removeAllViews();

        Button colorbutton = new Button(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(this.getColor());
        drawable.setCornerRadius(10);
        drawable.setStroke(5, 0xFF000000);
        colorbutton.setBackgroundDrawable(drawable);
        int btnsize = (int) context.getResources().getDimension(R.dimen.color_btn);
        colorbutton.setWidth(btnsize);
        colorbutton.setHeight(btnsize);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btnsize, btnsize);
        layoutParams.setMargins(0, 0, 10, 0);
        colorbutton.setLayoutParams(layoutParams);

        colorbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A palette failure is only logged, so the panel switch below still runs.
                try {
                    ThumbnailMakerActivity.colorPicker.setColor(TextObject.this.getColor(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ThumbnailMakerActivity.hideToolPanels();

                ThumbnailMakerActivity.sectionLabel.setText("2/5");
                ThumbnailMakerActivity.widthLayout.setVisibility(View.VISIBLE);
                ThumbnailMakerActivity.rotationLayout.setVisibility(View.VISIBLE);
            }
        });

        ThumbnailMakerActivity.colorsLayout.addView(colorbutton);
    }

    /**
     * Get text justification alignment.
     */
    public int getAlignText() {

        // Writes the reset back to the field, so a stored alignment is lost once the text is a
        // single line.
        if (this.isSingleLine()) // Only allow alignment for multiline text
        {
            this.alignText = 0;
        }
        return this.alignText;
    }

    /**
     * Get the text color.
     */
    public int getColor() {
        return this.color;
    }

    /**
     * Get the curve height of the text.
     */
    public int getCurveHeight() {

        // Writes the reset back, so the curve is lost once the text has several lines.
        if (!isSingleLine()) // Only allow curve for single line text
        {
            this.curveHeight = 0;
        }
        return this.curveHeight;
    }

    /**
     * Get the letter spacing.
     */
    public int getLetterSpacing() {
        return this.letterSpacing;
    }

    /**
     * Get the line height.
     */
    public int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Get the text string.
     */
    public String getText() {
        return this.text;
    }

    /**
     * Get the font size.
     */
    public float getTextHeight() {

        // Returns the font size, not the rendered layout height.
        return this.fontSize;
    }

    /**
     * Get the font size.
     */
    public float getTextSize() {
        return this.fontSize;
    }

    /**
     * Get the text width.
     */
    public int getTextWidth() {
        // Undoes what renderText adds to layoutWidth, using the scaled values of the last render,
        // so it is only meaningful after a render. Example: glyph width 500, a 10-character
        // longest line at 5 px spacing, stroke 4 and padding 20 give layoutWidth 574 and a text
        // width of 500.
        return this.layoutWidth - (this.longestLine.length() * this.scaledLetterSpacing) - this.paddingWidth - this.scaledStrokeWidth;
    }

    /**
     * Get the typeface number.
     */
    public int getTypeface() {
        return this.typeface;
    }

    /**
     * Get the typeface object.
     */
    public Typeface getTypefaceObj() {

        int typeValue = (this.bold & !this.italic) ? 1 : 0;
        typeValue = (this.italic & !this.bold) ? 2 : typeValue;
        typeValue = (this.italic & this.bold) ? 3 : typeValue;

        Typeface typeface = Typeface.DEFAULT;
        // Same resolution as createTypeface, using this object's fields.
        switch (this.typeface) {
            case 0:
                typeface = Typeface.MONOSPACE;
                break;
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            default:
                // Custom fonts are loaded with the style already applied.
                return ThumbnailMakerActivity.fontManager.getTypeface(TextObject.getTypefaceNames()[this.typeface], typeValue);
        }
        if (this.bold && !this.italic) {
            typeface = Typeface.create(typeface, Typeface.BOLD);
        }
        if (this.italic && !this.bold) {
            typeface = Typeface.create(typeface, Typeface.ITALIC);
        }
        if (this.italic && this.bold) {
            typeface = Typeface.create(typeface, Typeface.BOLD_ITALIC);
        }
        return typeface;
    }

    /**
     * Get the text underline style number.
     */
    public int getUnderline() {
        return this.underline;
    }

    /**
     * Get the wave height of the text.
     */
    public int getWaveHeight() {

        // Writes the reset back, so the wave is lost once the text has several lines.
        if (!this.isSingleLine()) // Only allow wave for single line text
        {
            this.waveHeight = 0;
        }
        return this.waveHeight;
    }

    /**
     * Get whether the specified x and y coordinates are inside the bounds of this object.
     */
    @Override
    public boolean containsPoint(int eventX, int eventY) {

        // The box reaches width/2 left of position and layoutWidth − width/2 right of it, so it
        // spans the whole layout width. Vertically it is height/2 each way, and everything is
        // multiplied by scale. Example: width 500, layoutWidth 574 and scale 1 give 250 left and
        // 324 right.
        int left, right, top, bottom, width;
        width = this.width;

        // Set the bounding rectangle based on the object width and height.
        top = (int) ((this.height / 2.0) * scale);
        bottom = (int) ((this.height / 2.0) * scale);
        left = (int) (((float) width / 2.0) * scale);
        right = (int) (((float) this.layoutWidth - ((double) this.width / 2.0)) * scale);

        if (eventX >= this.position.x - left && eventX <= this.position.x + right && eventY >= this.position.y - top && eventY <= this.position.y + bottom) {
            return true;
        }

        return false;
    }

    /**
     * Draw the object.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // Save the untransformed canvas state.
        int canvasState = canvas.save();

        // Rebuild bitmaps when the width is not measured yet.
        if (this.width == 0) {
            // Setters set width to 0 to request measuring. Errors, OutOfMemoryError included, are
            // only logged, so drawing continues with whatever bitmaps exist.
            try {
                this.rebuildBitmaps();
            } catch (OutOfMemoryError f) {
                f.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Move origin to the object center point.
        canvas.translate(this.position.x - (this.width * scale) / 2,
                this.position.y - (this.height * scale) / 2);

        // Save the canvas state before scaling.
        int matrixSpaceSaveCount = canvas.save();
        canvas.scale(this.scale, this.scale);

        // Rebuild bitmap if it is missing.
        if (this.contentBitmap == null) {
            // clearCache and several setters null the content bitmap, so it is regenerated here on
            // the next draw.
            try {
                this.rebuildBitmaps();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set the transformation matrix.
        this.cameraMatrix = new Matrix();
        // Pivot is the layout centre and replaces any pivot renderText set for a curve or wave.
        this.pivot = new PointF(this.layoutWidth / 2f, this.layoutHeight / 2f);
        Camera camera = new Camera();
        camera.rotateY(rotation3dY);
        camera.rotateX(rotation3dX);
        camera.rotateZ(-this.rotation);

        // Camera distance scales with the larger layout side and screen density. A 600 × 200
        // layout at 480 dpi puts the camera at z = -12.5.
        float scalar = Math.max(this.layoutHeight, this.layoutWidth) * 10;
        float dpi = ThumbnailMakerActivity.appContext.getResources().getDisplayMetrics().densityDpi;

        camera.setLocation(0, 0, -(scalar / dpi));

        // Draw object with 3d extrusion depth.
        if (this.depthSize3d > 0) {
            this.drawWith3d(canvas, camera, scalar, dpi);
        } else // Draw object normally
        {
            this.applyRotation3d(canvas, camera);
        }

        // Draw control border and icons.
        super.drawControls(canvas, canvasState, matrixSpaceSaveCount);
    }

    /**
     * Refresh the tool panel values.
     */
    @Override
    public void refresh() {

        // Clears the layout first so exactly one colour button remains.
        ThumbnailMakerActivity.colorsLayout.removeAllViews();

        Button colorbutton = new Button(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(this.getColor());
        drawable.setCornerRadius(10);
        drawable.setStroke(5, 0xFF000000);
        colorbutton.setBackgroundDrawable(drawable);
        int btnsize = (int) context.getResources().getDimension(R.dimen.color_btn);
        colorbutton.setWidth(btnsize);
        colorbutton.setHeight(btnsize);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btnsize, btnsize);
        layoutParams.setMargins(0, 0, 10, 0);
        colorbutton.setLayoutParams(layoutParams);

        colorbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ThumbnailMakerActivity.topPanel.setVisibility(View.GONE);
                ThumbnailMakerActivity.sectionLabel.setText("2/6");
                ThumbnailMakerActivity.colorPicker.setColor(TextObject.this.getColor(), false); // Show color
                ThumbnailMakerActivity.widthLayout.setVisibility(View.VISIBLE);
                ThumbnailMakerActivity.rotationLayout.setVisibility(View.VISIBLE);
                ThumbnailMakerActivity.heightLayout.setVisibility(View.GONE);
                ThumbnailMakerActivity.bottomPanel.setVisibility(View.GONE);
                ThumbnailMakerActivity.rotationSpinButton.setVisibility(View.GONE);
                ThumbnailMakerActivity.rotationLabel.setVisibility(View.GONE);
            }
        });

        ThumbnailMakerActivity.colorsLayout.addView(colorbutton);


        if (this.isSelected() == true) {
            int position = ThumbnailMakerActivity.viewPager.getCurrentItem();
            if (position != 1) {
                ThumbnailMakerActivity.viewPager.setCurrentItem(1);
            }

            ThumbnailMakerActivity.hideToolPanels();

            ThumbnailMakerActivity.colorsLayout.setVisibility(View.VISIBLE); // Show color button
            ThumbnailMakerActivity.widthLayout.setVisibility(View.VISIBLE);
            ThumbnailMakerActivity.topPanel.setVisibility(View.VISIBLE);
            ThumbnailMakerActivity.sectionLabel.setText("1/6");

            ThumbnailMakerActivity.typefaceAdapter.notifyDataSetChanged(); // Refresh list

            ThumbnailMakerActivity.typefaceListView.smoothScrollToPosition(this.typeface); // Scroll to selected typeface.

            ThumbnailMakerActivity.textureAdapter.notifyDataSetChanged();

            if (this.textureDrawableId > 0) {
                ThumbnailMakerActivity.textureRecyclerView.smoothScrollToPosition(99 - this.textureDrawableId); // Move pattern list to the current selected texture.
            }


            ThumbnailMakerActivity.textureAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.textureBlendAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.filterAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.filterAdjusterSeekBar.setProgress(this.textureFilterAdjuster); // Update filter adjuster value

            if (this.textureFilterType != null) {
                if (this.textureFilterType.contains("BLEND")) {
                    // Scroll to the correct filter item using the saved filter type.
                    int selectedFilterPosition = 0;
                    int index = 0;
                    for (FilterItem item : ThumbnailMakerActivity.blendFilterItems) {
                        if (item.getType().name().equals(this.textureFilterType)) {
                            selectedFilterPosition = index;
                        }
                        index++;
                    }
                    ThumbnailMakerActivity.blendFilterRecyclerView.smoothScrollToPosition(selectedFilterPosition);
                } else {
                    // Scroll to the correct filter item using the saved filter type.
                    int selectedFilterPosition = 0;
                    int index = 0;
                    for (FilterItem item : ThumbnailMakerActivity.filterItems) {
                        if (item.getType().name().equals(this.textureFilterType)) {
                            selectedFilterPosition = index;
                        }
                        index++;
                    }
                    ThumbnailMakerActivity.filterRecyclerView.smoothScrollToPosition(selectedFilterPosition);
                }
                if (this.textureBlendDrawableId > 0) {
                    ThumbnailMakerActivity.blendTextureRecyclerView.smoothScrollToPosition(99 - this.textureBlendDrawableId); // Move blend pattern list to the current selected texture.
                }
            }

            if (this.isBold()) {
                ThumbnailMakerActivity.boldButton.setBackgroundResource(R.drawable.round_imagebutton_v2_selected);
            } else {
                ThumbnailMakerActivity.boldButton.setBackgroundResource(R.drawable.round_imagebutton_v2);
            }

            if (this.isItalic()) {
                ThumbnailMakerActivity.italicButton.setBackgroundResource(R.drawable.round_imagebutton_v2_selected);
            } else {
                ThumbnailMakerActivity.italicButton.setBackgroundResource(R.drawable.round_imagebutton_v2);
            }

            if (this.getUnderline() == 1) {
                ThumbnailMakerActivity.underlineButton.setBackgroundResource(R.drawable.round_imagebutton_v2_selected);
                ThumbnailMakerActivity.underlineButton.setImageResource(R.drawable.underline);
            } else if (this.getUnderline() == 2) {
                ThumbnailMakerActivity.underlineButton.setBackgroundResource(R.drawable.round_imagebutton_v2_selected);
                ThumbnailMakerActivity.underlineButton.setImageResource(R.drawable.underline_2);
            } else if (this.getUnderline() == 3) {
                ThumbnailMakerActivity.underlineButton.setBackgroundResource(R.drawable.round_imagebutton_v2_selected);
                ThumbnailMakerActivity.underlineButton.setImageResource(R.drawable.underline_3);
            } else {
                ThumbnailMakerActivity.underlineButton.setBackgroundResource(R.drawable.round_imagebutton_v2);
                ThumbnailMakerActivity.underlineButton.setImageResource(R.drawable.underline);
            }

            ThumbnailMakerActivity.logoEditor.setCurrentFont(this.typeface); // Scroll to the current font in the top panel.
            ThumbnailMakerActivity.logoEditor.setDefaultBold(this.isBold()); // Set the current bold state in the top panel.
            ThumbnailMakerActivity.logoEditor.setDefaultItalic(this.isItalic()); // Set the current italic state in the top panel.

            // Progress counts from sizeSeekBarOffset.
            ThumbnailMakerActivity.sizeSeekBar.setProgress(getObjectWidth() - ThumbnailMakerActivity.sizeSeekBarOffset); // Set the object width seekbar value.
            ThumbnailMakerActivity.rotationSeekBar.setProgress((int) this.getRotation()); // Set the object rotation seekbar value.
            ThumbnailMakerActivity.opacitySeekBar.setProgress(this.opacity); // Set the object opacity seekbar value.
            ThumbnailMakerActivity.letterSpacingSeekBar.setProgress(this.getLetterSpacing()); // Set the letter spacing seekbar value.
            // Seekbar progress can't be negative, so signed values are shifted. lineHeight and
            // curveHeight shift by 100, waveHeight by 25, 3D rotation by 75 and texture scale by
            // 50. Example: curveHeight -40 shows as 60.
            ThumbnailMakerActivity.lineHeightSeekBar.setProgress(this.getLineHeight() + 100); // Set the line height seekbar value.
            ThumbnailMakerActivity.curveHeightSeekBar.setProgress(this.getCurveHeight() + 100); // Set the curve height seekbar value.
            ThumbnailMakerActivity.waveHeightSeekBar.setProgress(this.getWaveHeight() + 25); // Set the wave height seekbar value.
            ThumbnailMakerActivity.strokeWidthSeekBar.setProgress(this.getStrokeWidth()); // Set the stroke width seekbar value.
            ThumbnailMakerActivity.strokeColorPicker.setColor(this.strokeColor); // Set the stroke color.

            if (this.strokeOnly) {
                ThumbnailMakerActivity.strokeOnlyButton.setBackgroundResource(R.drawable.stroke_only_btn_selected);
            } else {
                ThumbnailMakerActivity.strokeOnlyButton.setBackgroundResource(R.drawable.stroke_only_btn);
            }

            // Radius is shown in tenths, so 2.5 becomes 25 and the cast drops finer digits.
            ThumbnailMakerActivity.shadowRadiusSeekBar.setProgress((int) (this.shadowRadius * 10)); // Set the shadow radius seekbar value.
            ThumbnailMakerActivity.shadowXSeekBar.setProgress(this.shadowX); // Set the shadow x offset seekbar value.
            ThumbnailMakerActivity.shadowYSeekBar.setProgress(this.shadowY); // Set the shadow y offset seekbar value.
            ThumbnailMakerActivity.shadowColorPicker.setColor(this.shadowColor); // Set the shadow color.
            ThumbnailMakerActivity.rotation3dXSeekBar.setProgress(this.getRotation3dX() + 75); // Set the 3d rotation x level seekbar value.
            ThumbnailMakerActivity.rotation3dYSeekBar.setProgress(this.getRotation3dY() + 75); // Set the 3d rotation y level seekbar value.
            ThumbnailMakerActivity.depthSizeSeekBar.setProgress(this.getDepthSize3d()); // Set the depth size seekbar value.
            ThumbnailMakerActivity.textureScaleSeekBar.setProgress(this.getTextureScale() + 50); // Set the texture scale seekbar value.


            if (ThumbnailMakerActivity.extendedOptionsEnabled) {
                ThumbnailMakerActivity.extendedOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                ThumbnailMakerActivity.extendedOptionsLayout.setVisibility(View.GONE);
            }

            if (ThumbnailMakerActivity.extendedOptionsEnabled) {
                ThumbnailMakerActivity.depthSizeSeekBar.setMax(100); // Extend the depth size range
            } else {
                ThumbnailMakerActivity.depthSizeSeekBar.setMax(75); // Limit the depth size range
            }

            try {
                ThumbnailMakerActivity.colorPicker.setColor(this.getColor(), false); // Show current text color in palette list
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Render the text string as a bitmap.
     */
    public void renderText(boolean preview) {

        // Test text paint
        Paint paint = new Paint();

        float mRadius = shadowRadius;
        Log.v("textSize1", "" + fontSize);

        // Only show shadow in preview if depth size is enabled.
        if (this.depthSize3d > 0 && !preview) {
            // With 3D depth on, the content bitmap is drawn without shadow. The shadow then
            // appears only in the preview pass, which rebuildBitmaps runs when shadowRadius is
            // also above zero.
            mRadius = 0;
        }

        paint.setAntiAlias(true); // Set text object temporarily to calculate text width and height
        paint.setTextSize(fontSize); // Set the first font size
        paint.setTypeface(this.getTypefaceObj());
        paint.setColor(this.color); // Set the text color
        this.fallbackColor = this.color; // Set the fallback color

        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        int flags = 0;
        // Fake bold is added only when the resolved typeface is not already bold, so a real bold
        // face is not emboldened twice.
        if (this.isBold() && !paint.getTypeface().isBold()) {
            flags = Paint.FAKE_BOLD_TEXT_FLAG;
        }
        // setFlags replaces the whole flag set, which clears the anti-alias and dither bits set
        // above. Anti-alias is turned back on further down.
        flags |= (Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setFlags(flags);

        String[] splittext = this.text.split("\n");

        int longestletters = 0;
        this.layoutWidth = 0; // This will be the largest line width
        // widestLine is the line with the largest pixel width and drives layout width. longestLine
        // has the most characters and drives the spacing allowance. Ties keep the earlier line.
        // With no lines at all, both keep their previous values.
        for (String line : splittext) {
            int linewidth = (int) paint.measureText(line);

            if (linewidth > this.layoutWidth) {
                this.layoutWidth = linewidth;
                this.widestLine = line;
            }

            int linelength = line.length();
            if (linelength > longestletters) {
                this.longestLine = line;
                longestletters = linelength;
            }
        }

        // Shrink textsize if it goes larger than the canvas width
        if (this.fitTextSize(ThumbnailMakerActivity.logoEditor.getCanvasWidth()) < this.fontSize) {
            this.fontSize = this.fitTextSize(ThumbnailMakerActivity.logoEditor.getCanvasWidth()); // Set text size to fit the current canvas width.
            Log.v("textSize2", "" + fontSize);

            paint.setTextSize(this.fontSize);

            this.layoutWidth = (int) paint.measureText(this.widestLine);
        }


        // Paint object for text with stroke
        this.scaledStrokeWidth = (int) ((float) this.strokeWidth * ((float) fontSize / 1000f));

        Paint paintStroke = new Paint();

        if (this.strokeWidth > 0) {
            Log.v("textSize3", "" + fontSize);
            Log.v("strokeWidthScaled", "" + scaledStrokeWidth);
            paintStroke.setTextSize(fontSize);
            paintStroke.setTypeface(this.getTypefaceObj());
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setColor(strokeColor);
            paintStroke.setStrokeJoin(Paint.Join.ROUND);
            paintStroke.setStrokeCap(Paint.Cap.ROUND);
            paintStroke.setStrokeWidth(this.scaledStrokeWidth);

            // Shadow radius and offsets are given per 40 of font size. shadowX 4 at fontSize 200
            // becomes a 20 px offset.
            paintStroke.setShadowLayer(mRadius * fontSize / 40, shadowX * fontSize / 40f,
                    shadowY * fontSize / 40f, shadowColor);
            paintStroke.setAntiAlias(true);
            paintStroke.setAlpha(this.opacity);

        }

        // The scaled letter spacing value normalized to the fontSize value.
        this.scaledLetterSpacing = (int) ((float) this.letterSpacing * ((float) fontSize / 100f));

        // Bitmap.createBitmap rejects a width of 0, which an empty widest line would otherwise
        // produce.
        if (this.layoutWidth < 1) {
            this.layoutWidth = 1;
        }

        // Measuring the rendered text drawable bounds
        Rect bounds = new Rect();
        paint.getTextBounds(this.widestLine, 0, this.widestLine.length(), bounds);

        int leftadjustment = 0; // This is used to shift the left side if text goes out of bounds
        // Some glyphs ink past their advance width. The overflow is reserved twice, once as a left
        // shift and once on the width. Example: advance 400 and ink 420 give leftadjustment 20 and
        // layoutWidth 440.
        if (bounds.width() > this.layoutWidth) {
            leftadjustment = (bounds.width() - this.layoutWidth); // This is the amount of pixels that it goes out of bounds
            this.layoutWidth = leftadjustment + bounds.width();

        } else {
            leftadjustment = 0;
        }

        // Widen the layout width for italic, bold and some wide fonts
        if (this.isItalic() || this.isBold() || this.typeface == 19 || this.typeface == 13 || this.typeface == 50) {
            leftadjustment += (int) (this.layoutWidth / 20f);
            this.layoutWidth = this.layoutWidth * 22 / 20;
        }

        // Reserves one letter gap per character of the longest line plus one stroke width.
        // getTextWidth subtracts exactly these again.
        this.layoutWidth += (this.scaledLetterSpacing * this.longestLine.length()) + this.scaledStrokeWidth;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Shader paintshader;

        // Initialize paint shader.
        if (this.textureBitmap != null) {
            // textureTileMode 0 repeats the texture and any other value mirrors it.
            if (this.textureTileMode == 0) {
                paintshader = new BitmapShader(this.textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            } else {
                paintshader = new BitmapShader(this.textureBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            }

            // textureScale 0 draws the texture at its own size, 5 at half size (0.5 / 1.0) and -3
            // at 2.5 times (0.5 / 0.2).
            float scale = 0.5F / (this.textureScale / 10f + 0.5F);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);

            paintshader.setLocalMatrix(matrix);
            paint.setShader(paintshader);
        } else {
            paint.setShader(null);
        }

        // With a stroke, only the stroke paint casts the shadow. The fill drawn on top gets a zero
        // shadow.
        if (this.strokeWidth != 0) {
            paint.setShadowLayer(0, 0, 0, shadowColor);
        } else {

            paint.setShadowLayer(mRadius * fontSize / 40, shadowX * fontSize / 40f,
                    shadowY * fontSize / 40f, shadowColor);
        }

        // Uses the larger signed offset of shadowX and shadowY for both paddings. It reads
        // shadowRadius, not mRadius, so room is reserved even in a pass that suppresses the
        // shadow. Example: shadowX 4, shadowY 2, shadowRadius 5 and fontSize 200 give 40 + 45 = 85
        // px.
        float max;
        if (shadowX > shadowY) {
            max = shadowX;
        } else {
            max = shadowY;
        }
        this.paddingWidth = (int) ((max * fontSize / 40 * 2) + shadowRadius * fontSize / 40 * 9.0 / 5.0);
        this.paddingHeight = (int) ((max * fontSize / 40 * 2) + shadowRadius * fontSize / 40 * 9.0 / 5.0);

        paint.setAntiAlias(true);
        paint.setAlpha(this.opacity);

        // The fill is still drawn but fully transparent, so only the outline shows.
        if (this.strokeOnly) // Hide text fill if adding stroke only
        {
            paint.setAlpha(0);
        }


        // Resets the stored field, not just this render, so a custom line height is lost once the
        // text is a single line.
        if (this.isSingleLine()) // Only allow custom line height for multiline text
        {
            this.lineHeight = 0;
        }

        // Nominal height is one font size per line plus the descent of the last line and one
        // stroke width.
        this.layoutHeight = (this.fontSize * splittext.length) + paint.getFontMetrics().bottom + this.scaledStrokeWidth;


        float lineHeight = Math.abs(this.fontSize - (Math.abs(paint.getFontMetrics().top) + Math.abs(paint.getFontMetrics().bottom)));
        // Padding from top for multiple lines also work for single line
        float yOffset = (float) this.paddingHeight / 2;
        // Space added below each line beyond its ascent: shadow padding, stroke, the line gap as a
        // percentage of font size, and the descent. lineHeight 50 at fontSize 200 gives a 100 px
        // gap.
        int paddingY = (int) (this.paddingHeight + this.scaledStrokeWidth + ((this.lineHeight / 100.0F) * fontSize) +
                Math.abs(paint.getFontMetrics().bottom));
        float paddingYFinal = ((this.lineHeight / 100.0f) * fontSize);

        // Baseline offset of the first line is half the shadow padding plus half the stroke.
        int paddingY2 = (int) (yOffset + (this.scaledStrokeWidth / 2));

        // Left start for left-aligned text is the overflow and widening shift plus half the shadow
        // padding and half the stroke.
        int paddingLeft = leftadjustment + (int) ((float) this.paddingWidth / 2 + (this.scaledStrokeWidth / 2));

        // From here layoutWidth is the full bitmap width including shadow padding.
        this.layoutWidth += this.paddingWidth;

        Log.v("Padding Left", "" + paddingLeft);

        boolean isInverted = false;
        boolean isWaveInverted = false;
        int cHeight = this.curveHeight;
        int wHeight = this.waveHeight;

        // The sign picks the direction of the curve or wave. Only the magnitude feeds the
        // geometry.
        if (cHeight < 0) {
            isInverted = true;
            cHeight = -cHeight;
        }

        if (wHeight < 0) {
            isWaveInverted = true;
            wHeight = -wHeight;
        }

        // Straight text layout when neither curve nor wave is set
        boolean isStraight = this.curveHeight == 0 && this.waveHeight == 0;

        // These resets write the stored fields, so alignment is lost on one line and curve and
        // wave are lost on several. Curve and wave survive only on a single line, so linenumber is
        // always 1 in the curve and wave branches below.
        if (this.isSingleLine()) // Only allow alignment for multiline text
        {
            this.alignText = 0;
        } else {
            this.curveHeight = 0;
            this.waveHeight = 0;
            isStraight = true; // Only allow curve and wave for single line text
        }

        // Curved path text

        Path curvePath = new Path();
        RectF pathRect = new RectF();

        // Wave takes priority when both wave and curve are set.
        if (this.waveHeight != 0) {

            // One cubic whose control points sit at thirds of layoutWidth plus four descents and
            // which ends at that full span. controlSpace is wHeight/25 of the glyph height, so
            // wHeight 25 swings one extra glyph height each way.
            float pathSpace = ((int) this.layoutWidth + (paint.getFontMetrics().bottom * 4)) / 3;

            float controlSpace = (bounds.height() * wHeight / 25);

            if (isWaveInverted) {
                curvePath.moveTo(paint.getFontMetrics().bottom * 2, 0);
                curvePath.cubicTo(pathSpace, bounds.height() + controlSpace, pathSpace * 2, -bounds.height() - controlSpace, pathSpace * 3, bounds.height() + controlSpace);
            } else {
                curvePath.moveTo(paint.getFontMetrics().bottom * 2, bounds.height());
                curvePath.cubicTo(pathSpace, -controlSpace, pathSpace * 2, bounds.height() + controlSpace, pathSpace * 3, 0);
            }

            curvePath.computeBounds(pathRect, true);

            if (preview) {
                this.shadowBitmap = Bitmap.createBitmap((int) (pathRect.width() + (paint.getFontMetrics().bottom * 4)), (int) ((bounds.height() * 2) + paint.getFontMetrics().bottom), Bitmap.Config.ARGB_8888);
            } else {
                this.contentBitmap = Bitmap.createBitmap((int) (pathRect.width() + (paint.getFontMetrics().bottom * 4)), (int) ((bounds.height() * 2) + paint.getFontMetrics().bottom), Bitmap.Config.ARGB_8888);
            }

            this.pivot = new PointF((int) (pathRect.width() + (paint.getFontMetrics().bottom * 4)) / 2f, ((bounds.height() * 2) + paint.getFontMetrics().bottom) / 2f);

        } else if (this.curveHeight != 0) {

            // Arc height grows linearly with cHeight. At 150 it equals layoutWidth minus glyph
            // height plus four descents. Example: 600 − 100 + 4 × 25 = 600, so cHeight 75 gives
            // maxh 300.
            float maxh = ((int) this.layoutWidth - bounds.height() + (paint.getFontMetrics().bottom * 4)) * cHeight / 150.0F;
            float newh = maxh / 2;
            float cxadjusted = (bounds.height() + maxh) / ((this.layoutWidth + paint.getFontMetrics().bottom)) * (maxh);
            float controlx = cxadjusted - bounds.height();

            // Android measures arc angles clockwise from 3 o'clock. A negative curveHeight takes
            // the upper half of the oval and a positive one the lower half. Both run from the left
            // end to the right end.
            if (isInverted) {
                curvePath.addArc(new RectF(bounds.height(), bounds.height(), this.layoutWidth - controlx, bounds.height() * 2 + maxh), 180, 180);
            } else {
                curvePath.addArc(new RectF(bounds.height(), -maxh / 2, this.layoutWidth - controlx, bounds.height() + newh), -180, -180);
            }
            curvePath.computeBounds(pathRect, true);

            // Curve bitmap is the path width plus two glyph heights across, and glyph height plus
            // four descents plus half the arc height down.
            if (preview) {
                this.shadowBitmap = Bitmap.createBitmap((int) (pathRect.width() + (bounds.height() * 2)), (int) (bounds.height() + (paint.getFontMetrics().bottom * 4) + newh), Bitmap.Config.ARGB_8888);
            } else {
                this.contentBitmap = Bitmap.createBitmap((int) (pathRect.width() + (bounds.height() * 2)), (int) (bounds.height() + (paint.getFontMetrics().bottom * 4) + newh), Bitmap.Config.ARGB_8888);
            }

            this.pivot = new PointF((pathRect.width() + (bounds.height() * 2)) / 2f, (bounds.height() + (paint.getFontMetrics().bottom * 4) + newh) / 2f);

        } else // Regular straight text layout
        {

            // Additional space added by line spacing and padding
            float extraHeight = (paddingY - paddingYFinal) * splittext.length + paddingYFinal * (splittext.length - 1)
                    - Math.abs(paint.getFontMetrics().bottom) * splittext.length;

            // Up to rounding, extraHeight reduces to lines × (paddingHeight + stroke) + (lines −
            // 1) × line gap, because paddingY already holds the gap and one descent per line.
            // Example: 2 lines, paddingHeight 85, stroke 10 and gap 100 add 290 px to the two
            // ascent-plus-descent rows.
            if (preview) {
                this.shadowBitmap = Bitmap.createBitmap(this.layoutWidth, (int) Math.ceil(splittext.length * (Math.abs(paint.getFontMetrics().top) + Math.abs(paint.getFontMetrics().bottom)) + extraHeight), Bitmap.Config.ARGB_8888);
            } else {
                this.contentBitmap = Bitmap.createBitmap(this.layoutWidth, (int) Math.ceil(splittext.length * (Math.abs(paint.getFontMetrics().top) + Math.abs(paint.getFontMetrics().bottom)) + extraHeight), Bitmap.Config.ARGB_8888);
            }
        }

        // Render final text bitmap.
        Canvas canvas;

        if (preview) {
            canvas = new Canvas(this.shadowBitmap); // Load overlay to the canvas.
        } else {
            canvas = new Canvas(this.contentBitmap); // Load overlay to the canvas.
        }

        canvas.drawARGB(0, 0, 0, 0); // Set background transparent.

        // Horizontal start along the curve or wave path is one descent plus the left padding.
        double pathX = paint.getFontMetrics().bottom + (float) paddingLeft;

        // setFlags replaces the whole set, so anti-aliasing is kept in flags.
        flags |= Paint.ANTI_ALIAS_FLAG;
        paintStroke.setFlags(flags);
        // underline 1 adds an underline, 2 a strike-through and 3 both, while other values add
        // neither. Both paints get the same flags, so fill and stroke match.
        if (this.underline == 1) {
            paint.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
            paintStroke.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
        } else if (this.underline == 2) {
            paint.setFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);
            paintStroke.setFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (this.underline == 3) {
            paint.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            paintStroke.setFlags(flags | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        int linenumber = 1;

        for (String line : splittext) {

            if (isStraight) {

                int lineX;
                // 2 aligns right and 1 centres within getTextWidth(), correcting for the letter
                // gaps this line lacks compared with the longest line. 0 starts at paddingLeft and
                // any other value at 0.
                if (this.alignText == 2) // Right align
                {
                    lineX = (int) (this.getTextWidth() - paint.measureText(line) - (float) paddingLeft + this.scaledLetterSpacing * longestletters - line.length() * this.scaledLetterSpacing + this.scaledStrokeWidth + this.paddingWidth);
                } else if (this.alignText == 1) // Center align
                {
                    lineX = (int) (this.getTextWidth() - paint.measureText(line) - (float) paddingLeft + this.scaledLetterSpacing * longestletters - line.length() * this.scaledLetterSpacing) / 2 + paddingLeft / 2 + this.scaledStrokeWidth / 2 + this.paddingWidth / 2;
                } else if (this.alignText == 0) // Left align
                {
                    lineX = paddingLeft;
                } else {
                    lineX = 0;
                }

                // Path for measuring text length
                Path path = new Path();

                paint.getTextPath(line, 0, line.length(), lineX, linenumber * (Math.abs(paint.getFontMetrics().top)) + (paddingY2) + (paddingY * (linenumber - 1)), path);


                // Zero spacing draws whole lines, otherwise drawSpacedText places characters one
                // by one. The stroke is always drawn before the fill.
                if (this.letterSpacing == 0) {

                    if (this.strokeWidth > 0) {

                        canvas.drawText(line, lineX, linenumber * (Math.abs(paint.getFontMetrics().top)) + (paddingY2) + (paddingY * (linenumber - 1)), paintStroke); // Draw text stroke.

                    }

                    canvas.drawText(line, lineX, linenumber * (Math.abs(paint.getFontMetrics().top)) + (paddingY2) + (paddingY * (linenumber - 1)), paint); // Draw text.
                } else {
                    if (this.strokeWidth > 0) {

                        drawSpacedText(canvas, line, lineX, linenumber * (Math.abs(paint.getFontMetrics().top)) + (paddingY2) + (paddingY * (linenumber - 1)), paintStroke, this.scaledLetterSpacing, isStraight, null, layoutWidth); // Draw text stroke.
                    }


                    drawSpacedText(canvas, line, lineX, linenumber * (Math.abs(paint.getFontMetrics().top)) + (paddingY2) + (paddingY * (linenumber - 1)), paint, this.scaledLetterSpacing, isStraight, null, layoutWidth); // Draw text.
                }


            } else if (this.waveHeight != 0) // Wave text drawn along the path
            {

                if (this.strokeWidth > 0) {
                    drawSpacedText(canvas, line, (float) pathX, bounds.height() * linenumber, paintStroke, this.scaledLetterSpacing, isStraight, curvePath, layoutWidth); // Draw text stroke.
                }

                drawSpacedText(canvas, line, (float) pathX, bounds.height() * linenumber, paint, this.scaledLetterSpacing, isStraight, curvePath, layoutWidth); // Draw text.

            } else // Curved text drawn along the arc
            {

                // The curve baseline offset is one descent for an inverted arc and two otherwise.
                float lineBottom;
                if (isInverted) {
                    lineBottom = paint.getFontMetrics().bottom;
                } else {
                    lineBottom = paint.getFontMetrics().bottom * 2;
                }

                if (this.strokeWidth > 0) {
                    drawSpacedText(canvas, line, (float) pathX, linenumber * lineBottom, paintStroke, this.scaledLetterSpacing, isStraight, curvePath, layoutWidth); // Draw text stroke.
                }

                drawSpacedText(canvas, line, (float) pathX, linenumber * lineBottom, paint, this.scaledLetterSpacing, isStraight, curvePath, layoutWidth); // Draw text.
            }

            linenumber++;

        }

        Drawable textDrawable;

        if (preview) {
            textDrawable = new BitmapDrawable(this.shadowBitmap); // Convert the text bitmap to drawable.
        } else {
            textDrawable = new BitmapDrawable(this.contentBitmap); // Convert the text bitmap to drawable.
        }

        if (isStraight) {
            textDrawable.setBounds(0, 0, layoutWidth, (int) (this.fontSize * splittext.length + (paint.getFontMetrics().bottom)));
        } else {
            textDrawable.setBounds(0, 0, (int) pathRect.width(), (int) (pathRect.height() + (paint.getFontMetrics().bottom)));
        }


        // width excludes padding, spacing and stroke.
        this.width = this.getTextWidth();
        this.height = this.getObjectHeight();
    }

    /**
     * Set the text justification align.
     */
    public void setAlignText(int alignText) {
        this.alignText = alignText;
        this.contentBitmap = null;
        this.renderedBitmap = null;
    }

    /**
     * Set bold style.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        this.contentBitmap = null;
        this.renderedBitmap = null;
        // Width 0 makes onDraw remeasure, because the style changes glyph widths.
        this.width = 0;
        this.invalidate();
    }

    /**
     * Set the text color of the object.
     */
    public void setColor(int color) {

        this.color = color;
        // Colour and texture exclude each other. Removing the texture also triggers a re-render.
        this.setTextureDrawable(0); // Remove the texture.

        ThumbnailMakerActivity.textureAdapter.notifyDataSetChanged();
    }

    /**
     * Set the curve height of the object.
     */
    public void setCurveHeight(int curveHeight) {
        this.curveHeight = curveHeight;
        this.contentBitmap = null;
        this.renderedBitmap = null;
    }

    /**
     * Set italic style.
     */
    public void setItalic(boolean italic) {
        this.italic = italic;
        this.contentBitmap = null;
        this.renderedBitmap = null;
        this.width = 0;
        this.invalidate();
    }

    /**
     * Set the text letter spacing.
     */
    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        this.contentBitmap = null;
        this.renderedBitmap = null;
    }

    /**
     * Set the text line spacing.
     */
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        this.recycleBitmaps(); // Recycle the content bitmap
    }

    /**
     * Set the transparency level of the object.
     */
    @Override
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        this.clearCache(); // Clear content bitmap cache.
    }

    /**
     * Set the scale value of the object from a float value.
     */
    @Override
    public void setScale(float scale) {
        // Limit the object scale so that it does not exceed the current canvas size
        if (((this.getObjectWidth() * scale) < (ThumbnailMakerActivity.logoEditor.getCanvasWidth() * 1.1)) && ((this.getObjectHeight() * scale) < (ThumbnailMakerActivity.logoEditor.getCanvasHeight()))) {
            // Scales breaking either limit are ignored and the previous scale stays. Example:
            // canvas width 1280 and object width 600 allow 2.3 (1380 < 1408) but not 2.4 (1440).
            this.scale = scale;
        }
    }

    /**
     * Set the shadow color of the object.
     */
    @Override
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        this.clearCache(); // Clear content bitmap cache.
    }

    /**
     * Set the shadow radius of the object.
     */
    @Override
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        this.clearCache(); // Clear content bitmap cache.
    }

    /**
     * Set the shadow x position of the object from a integer value.
     */
    @Override
    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        this.clearCache(); // Clear content bitmap cache.
    }

    /**
     * Set the shadow y position of the object from a integer value.
     */
    @Override
    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        this.clearCache(); // Clear content bitmap cache.
    }

    /**
     * Set the text string.
     */
    public void setText(String text) {
        // Called while the old text is still set. Width 0 makes the next onDraw remeasure.
        ThumbnailMakerActivity.logoEditor.pushState();
        this.text = text;
        this.contentBitmap = null;
        this.renderedBitmap = null;
        this.width = 0;
    }

    /**
     * Set the text size.
     */
    public void setTextSize(float textSize) {
        this.fontSize = textSize;
        this.contentBitmap = null;
        this.renderedBitmap = null;
        this.width = 0;
        this.invalidate();
    }

    /**
     * Set a pattern drawable as the texture blend bitmap.
     */
    @Override
    public void setTextureBlendDrawable(Integer textureBlendDrawableId) {

        try {
            this.textureBlendDrawableId = textureBlendDrawableId;


            // Loads only for filter types containing "BLEND", otherwise just the id is stored. -1
            // loads customTextureBlendDrawable scaled to width × height, 0 clears, a positive id picks
            // AppUtils.textureIds[id - 1], and other negative ids leave the bitmap unchanged.
            if (this.textureFilterType != null && this.textureFilterType.contains("BLEND")) {

                if (this.textureBlendDrawableId == -1) // use custom blend file
                {
                    this.textureBlendBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBlend_" + this.drawableId + this.customTextureBlendDrawable + this.width);

                    if (this.textureBlendBitmap == null) {
                        this.textureBlendBitmap = BitmapFactory.decodeFile(this.customTextureBlendDrawable);


                        if (this.textureBlendBitmap != null) {
                            this.textureBlendBitmap = Bitmap.createScaledBitmap(this.textureBlendBitmap, this.width, this.height, true);
                            ThumbnailMakerActivity.cacheBitmap("textureBlend_" + this.drawableId + (this.customTextureBlendDrawable) + (this.width), this.textureBlendBitmap); // Cache texture drawable
                        }
                    }


                } else if (this.textureBlendDrawableId == 0) // no blend texture
                {
                    this.textureBlendBitmap = null;
                } else if (this.textureBlendDrawableId > 0) // use a built-in pattern
                {
                    this.textureBlendBitmap = ThumbnailMakerActivity.getCachedBitmap("textureBlend_" + this.drawableId + (this.textureBlendDrawableId));
                    if (this.textureBlendBitmap == null) {
                        this.textureBlendBitmap = BitmapFactory.decodeResource(context.getResources(), AppUtils.textureIds[this.textureBlendDrawableId - 1]);
                        ThumbnailMakerActivity.cacheBitmap("textureBlend_" + this.drawableId + (this.textureBlendDrawableId), this.textureBlendBitmap); // Cache texture drawable
                    }
                }

            }

        } catch (OutOfMemoryError e) {
            // Failures, OutOfMemoryError included, are logged and leave the fields as far as they
            // got.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set a pattern drawable as the object texture.
     */
    @Override
    public void setTextureDrawable(Integer textureDrawableId) {
        try {

            this.textureDrawableId = textureDrawableId;


            if (this.textureDrawableId == -1) // use custom texture file
            {

                // The key covers everything that changes the filtered result. A cache hit skips
                // updateTextureBitmap because the cached bitmap is already filtered.
                this.textureBitmap = ThumbnailMakerActivity.getCachedBitmap("texture_" + this.drawableId + this.textureFilterType + this.customTextureDrawable + this.textureBlendDrawableId + this.customTextureBlendDrawable + this.width);

                if (this.textureBitmap == null) {

                    this.textureBitmap = BitmapFactory.decodeFile(this.customTextureDrawable);
                    if (this.textureBitmap != null) {

                        // Renders first when no content exists, so getObjectWidth and
                        // getObjectHeight reflect the current text before the texture is scaled to
                        // them.
                        if (contentBitmap == null) {
                            this.rebuildBitmaps();
                        }

                        this.textureBitmap = Bitmap.createScaledBitmap(this.textureBitmap, this.getObjectWidth(), this.getObjectHeight(), true);

                        this.updateTextureBitmap(); // Apply the current selected filter to the texture bitmap.

                        ThumbnailMakerActivity.cacheBitmap("texture_" + this.drawableId + this.textureFilterType + this.customTextureDrawable + this.textureBlendDrawableId + this.customTextureBlendDrawable + this.width, this.textureBitmap); // Cache texture drawable
                    }
                }

            } else if (this.textureDrawableId == 0) // no texture
            {
                this.textureBitmap = null;
            } else if (this.textureDrawableId > 0) // use a built-in pattern
            {

                // Built-in key omits width. Built-in textures are scaled to the object only for
                // BLEND filters, otherwise they tile at their own size.
                this.textureBitmap = ThumbnailMakerActivity.getCachedBitmap("texture_" + this.drawableId + this.textureFilterType + (this.textureDrawableId) + this.textureBlendDrawableId + this.customTextureBlendDrawable);
                if (this.textureBitmap == null) {
                    this.textureBitmap = BitmapFactory.decodeResource(context.getResources(), AppUtils.textureIds[this.textureDrawableId - 1]);

                    if (this.textureFilterType != null && this.textureFilterType.contains("BLEND")) {
                        if (contentBitmap == null) {
                            this.rebuildBitmaps();
                        }
                        this.textureBitmap = Bitmap.createScaledBitmap(this.textureBitmap, this.getObjectWidth(), this.getObjectHeight(), true);
                    }

                    this.updateTextureBitmap(); // Apply the current selected filter to the texture bitmap.
                    ThumbnailMakerActivity.cacheBitmap("texture_" + this.drawableId + this.textureFilterType + (this.textureDrawableId) + this.textureBlendDrawableId + this.customTextureBlendDrawable, this.textureBitmap); // Cache texture drawable
                }
            }

            // Drops the rendered bitmaps so the next draw uses the new shader.
            this.recycleBitmaps();

            this.invalidate(); // Render the new textured text layout.

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the typeface of the object from the position in the typeface list.
     */
    public void setTypeface(int typeface) {
        this.typeface = typeface;
        this.contentBitmap = null;
        this.renderedBitmap = null;
        this.width = 0;
        this.invalidate();
    }

    /**
     * Set the underline style value.
     */
    public void setUnderline(int underline) {
        this.underline = underline;
        this.recycleBitmaps(); // Render the new underline style
        this.width = 0;
        this.invalidate();
    }

    /**
     * Set the wave height of the object.
     */
    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
        this.contentBitmap = null;
        this.renderedBitmap = null;
    }

    /**
     * Get the first text size whose layout width reaches the maximum width.
     */
    public float fitTextSize(float canvasWidth) {
        // Tries sizes 1, 2, 3 and so on until the estimated width of the widest line reaches
        // canvasWidth, so the work grows with the returned size. widestLine is recomputed at the
        // current fontSize as a side effect. An empty widest line measures 0 and ends the search
        // at 1. A non-positive estimate, for example from strongly negative letter spacing, also
        // ends it.
        Paint paint = new Paint(); // Test text object

        paint.setAntiAlias(true); // Set text object temporarily to calculate text width and height
        paint.setTextSize(this.fontSize); // Set the first font size
        paint.setTypeface(this.getTypefaceObj());
        paint.setColor(this.color); // Set the text color
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG);


        String[] splittext = this.text.split("\n");

        int fontBitmapWidth = 0;
        for (String line : splittext) {
            int linewidth = (int) paint.measureText(line);

            if (linewidth > fontBitmapWidth) {
                this.widestLine = line;
                fontBitmapWidth = linewidth;
            }
        }


        int candidateSize = 0;
        int shouldfits = 1;

        while (shouldfits == 1) {
            candidateSize += 1;
            paint.setTextSize(candidateSize);
            int scaledStrokeWidth = (int) ((float) this.strokeWidth * ((float) candidateSize / 1000f));
            int letterSpacing = (int) ((float) this.letterSpacing * ((float) candidateSize / 100f));

            float textWidth = paint.measureText(this.widestLine);
            Rect bounds = new Rect();
            paint.getTextBounds(this.widestLine, 0, this.widestLine.length(), bounds);

            // Width estimate is the advance plus the gap between advance and ink width, in either
            // direction. Example: advance 500 with ink 520 gives 540, and ink 480 gives 520.
            float difference = textWidth;
            if (bounds.width() > textWidth) {
                difference = bounds.width() - textWidth;
                difference = bounds.width() + difference;
            } else if (bounds.width() < textWidth) {
                difference = textWidth;
                difference = difference + textWidth - bounds.width();
            }

            if (this.isItalic() || this.isBold() || this.typeface == 19 || this.typeface == 13 || this.typeface == 50) {
                difference = (difference * 22F / 20F);
            }
            textWidth = difference;

            // Spacing here uses widestLine's length, while renderText uses longestLine.
            textWidth += (letterSpacing * this.widestLine.length()) + scaledStrokeWidth;

            if ((int) textWidth >= canvasWidth || (int) textWidth <= 0) {
                shouldfits = 0;
            }

        }

        return candidateSize;
    }

    /**
     * Get the margin size added around the text by the shadow.
     */
    public int getMarginSize() {

        // Example: shadowX 4, shadowY 2, shadowRadius 5 and fontSize 200 give 2 × 20 + 25 × 7/5 =
        // 75 px.
        float mRadius = shadowRadius * fontSize / 40;

        float max;
        if (shadowX > shadowY) {
            max = shadowX * fontSize / 40;
        } else {
            max = shadowY * fontSize / 40;
        }

        return (int) ((max * 2) + (mRadius * 7 / 5));
    }

    /**
     * Get the bold style.
     */
    public boolean isBold() {
        return this.bold;
    }

    /**
     * Get the italic style.
     */
    public boolean isItalic() {
        return this.italic;
    }

}
