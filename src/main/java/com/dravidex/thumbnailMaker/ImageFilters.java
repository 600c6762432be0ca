/*
 * Turns a filter name into a GPUImage filter and, through FilterAdjust, sets that filter's
 * strength from a 0 to 100 slider value. createFilterForType resolves the name through the enum,
 * builds the matching filter and gives two-input filters the blend bitmap. FilterAdjust then
 * chooses the setter and value range by the filter's class. The enum's declaration order is the
 * order the lists show, and BLEND in a constant's name decides which list it joins.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The filters the filter lists offer, made from GPUImage's own classes. A type whose name
 * contains BLEND takes two inputs: the layer's pixels and the blend bitmap.
 */
public class ImageFilters {

    /**
     * Names are matched exactly and case-sensitively. Renaming a constant means a name built from
     * the old spelling no longer resolves, and createFilterForType returns null for it.
     */
    public enum FilterType {
        NORMAL, CONTRAST, BRIGHTNESS, SATURATION, EXPOSURE, GAMMA, SEPIA, SHARPEN, HUE, GRAYSCALE, INVERT,
        VIGNETTE, PIXELATION, POSTERIZE,
        BLEND_MULTIPLY, BLEND_SCREEN, BLEND_OVERLAY, BLEND_DARKEN, BLEND_LIGHTEN, BLEND_SOFT_LIGHT,
        BLEND_DIFFERENCE, BLEND_ADD, BLEND_COLOR_BURN, BLEND_ALPHA
    }

    /**
     * Returns the filter for a FilterType name, or null for NORMAL and for a name that is no
     * type (such as the empty default).
     */
    public static GPUImageFilter createFilterForType(Context context, String typeName, Bitmap blend) {
        FilterType type;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null one; both mean no filter.
            type = FilterType.valueOf(typeName);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        GPUImageFilter filter;
        switch (type) {
            case CONTRAST: filter = new GPUImageContrastFilter(); break;
            case BRIGHTNESS: filter = new GPUImageBrightnessFilter(); break;
            case SATURATION: filter = new GPUImageSaturationFilter(); break;
            case EXPOSURE: filter = new GPUImageExposureFilter(); break;
            case GAMMA: filter = new GPUImageGammaFilter(); break;
            case SEPIA: filter = new GPUImageSepiaToneFilter(); break;
            case SHARPEN: filter = new GPUImageSharpenFilter(); break;
            case HUE: filter = new GPUImageHueFilter(); break;
            case GRAYSCALE: filter = new GPUImageGrayscaleFilter(); break;
            case INVERT: filter = new GPUImageColorInvertFilter(); break;
            case VIGNETTE: filter = new GPUImageVignetteFilter(); break;
            case PIXELATION: filter = new GPUImagePixelationFilter(); break;
            case POSTERIZE: filter = new GPUImagePosterizeFilter(); break;
            case BLEND_MULTIPLY: filter = new GPUImageMultiplyBlendFilter(); break;
            case BLEND_SCREEN: filter = new GPUImageScreenBlendFilter(); break;
            case BLEND_OVERLAY: filter = new GPUImageOverlayBlendFilter(); break;
            case BLEND_DARKEN: filter = new GPUImageDarkenBlendFilter(); break;
            case BLEND_LIGHTEN: filter = new GPUImageLightenBlendFilter(); break;
            case BLEND_SOFT_LIGHT: filter = new GPUImageSoftLightBlendFilter(); break;
            case BLEND_DIFFERENCE: filter = new GPUImageDifferenceBlendFilter(); break;
            case BLEND_ADD: filter = new GPUImageAddBlendFilter(); break;
            case BLEND_COLOR_BURN: filter = new GPUImageColorBurnBlendFilter(); break;
            case BLEND_ALPHA: filter = new GPUImageAlphaBlendFilter(); break;
            // Only NORMAL reaches here, since every other constant has its own case.
            default: return null;
        }
        // A two-input filter with a null blend bitmap is still returned, just without its second
        // image.
        if (filter instanceof GPUImageTwoInputFilter && blend != null) {
            ((GPUImageTwoInputFilter) filter).setBitmap(blend);
        }
        return filter;
    }

    /**
     * Sets a filter's strength from a percentage (0 to 100) over the range that filter takes.
     */
    public static class FilterAdjust {
        /**
         * The filter whose parameters are changed in place, so anything holding the same instance
         * sees the new strength.
         */
        private final GPUImageFilter filter;

        public FilterAdjust(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Must cover the same classes as adjust. In GPUImage the sepia filter is a colour matrix
         * filter and the alpha blend is a mix blend, so SEPIA and BLEND_ALPHA are adjustable.
         * GRAYSCALE, INVERT and the other blends are not.
         */
        public boolean canAdjust() {
            return filter instanceof GPUImageContrastFilter || filter instanceof GPUImageBrightnessFilter
                    || filter instanceof GPUImageSaturationFilter || filter instanceof GPUImageExposureFilter
                    || filter instanceof GPUImageGammaFilter || filter instanceof GPUImageColorMatrixFilter
                    || filter instanceof GPUImageSharpenFilter || filter instanceof GPUImageHueFilter
                    || filter instanceof GPUImageVignetteFilter || filter instanceof GPUImagePixelationFilter
                    || filter instanceof GPUImagePosterizeFilter || filter instanceof GPUImageMixBlendFilter;
        }

        /**
         * The checks run in order and the first matching class wins, so sepia lands in the colour
         * matrix branch. A filter of no listed class is left unchanged. For example, 50 on
         * contrast gives 1.0 and 50 on brightness gives 0.
         */
        public void adjust(int percent) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percent, -3f, 3f));
            } else if (filter instanceof GPUImageGammaFilter) {
                ((GPUImageGammaFilter) filter).setGamma(range(percent, 0f, 3f));
            } else if (filter instanceof GPUImageColorMatrixFilter) {
                ((GPUImageColorMatrixFilter) filter).setIntensity(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percent, -4f, 4f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percent, 0f, 360f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percent, 0f, 1f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percent, 1f, 100f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                ((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percent, 1f, 50f));
            } else if (filter instanceof GPUImageMixBlendFilter) {
                ((GPUImageMixBlendFilter) filter).setMix(range(percent, 0f, 1f));
            }
        }

        /**
         * A linear map with no clamping: 0 gives start, 100 gives end, and values outside 0 to 100
         * go past either end. For example, 25 over -3 to 3 gives -3 + 6 * 25 / 100 = -1.5. The
         * posterize branch truncates, so 50 over 1 to 50 gives 25.5 and then 25 levels.
         */
        private static float range(int percent, float start, float end) {
            return start + (end - start) * percent / 100f;
        }
    }
}
