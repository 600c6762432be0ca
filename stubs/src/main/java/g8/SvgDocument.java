/*
 * Renders a parsed SVG with AndroidSVG into a bitmap at the asked size and lays any texture only
 * over the drawn art. It then records a Picture, enlarged by padX and padY, with an optional
 * blurred shadow under the art and the opacity applied.
 */
package g8;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

/**
 * Stand-in (see SvgParser): a parsed SVG document with its effects. AndroidSVG draws the art; the
 * stroke goes in as CSS, the texture, shadow and opacity are applied on top.
 */
public class SvgDocument {
    private final SVG svg;
    private final float shadowRadius;
    private final int shadowX, shadowY, shadowColor, opacity;
    private final Bitmap texture;
    private final int textureScale, textureTileMode, strokeWidth, strokeColor;
    private final boolean strokeOnly;

    SvgDocument(SVG svg, float shadowRadius, int shadowX, int shadowY, int shadowColor, int opacity, Bitmap texture,
        int textureScale, int textureTileMode, int strokeWidth, int strokeColor, boolean strokeOnly) {
        this.svg = svg;
        this.shadowRadius = shadowRadius;
        this.shadowX = shadowX;
        this.shadowY = shadowY;
        this.shadowColor = shadowColor;
        this.opacity = opacity;
        this.texture = texture;
        this.textureScale = textureScale;
        this.textureTileMode = textureTileMode;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.strokeOnly = strokeOnly;
    }

    /** The document at its own size (its viewBox where it names no width and height). */
    public PictureDrawable createPictureDrawable() {
        RectF size = documentSize();
        return new PictureDrawable(svg.renderToPicture((int) size.width(), (int) size.height()));
    }

    private RectF documentSize() {
        float width = svg.getDocumentWidth();
        float height = svg.getDocumentHeight();
        RectF box = svg.getDocumentViewBox();
        if ((width <= 0 || height <= 0) && box != null) {
            width = box.width();
            height = box.height();
        }
        return new RectF(0, 0, Math.max(1, (int) width), Math.max(1, (int) height));
    }

    /** The art drawn at width x height with its effects, offset by half of each padding. */
    public Picture renderToPicture(int height, int width, int padX, int padY) {
        Bitmap art = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        RenderOptions options = RenderOptions.create();
        if (strokeWidth > 0 || strokeOnly) {
            options.css(String.format("* { stroke: #%06X; stroke-width: %d; %s }", 0xFFFFFF & strokeColor,
                    Math.max(1, strokeWidth), strokeOnly ? "fill: none;" : ""));
        }
        Canvas artCanvas = new Canvas(art);
        RectF size = documentSize();
        artCanvas.scale(width / size.width(), height / size.height());
        svg.renderToCanvas(artCanvas, options);

        if (texture != null) {
            Shader.TileMode mode = textureTileMode == 0 ? Shader.TileMode.REPEAT : Shader.TileMode.MIRROR;
            BitmapShader shader = new BitmapShader(texture, mode, mode);
            float zoom = textureScale < 0 ? 10f / (10 - textureScale) : (textureScale + 10) / 10f;
            Matrix matrix = new Matrix();
            matrix.setScale(zoom, zoom);
            shader.setLocalMatrix(matrix);
            Paint texturePaint = new Paint();
            texturePaint.setShader(shader);
            texturePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            new Canvas(art).drawRect(0, 0, width, height, texturePaint);
        }

        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width + padX, height + padY);
        if (shadowRadius > 0) {
            Paint shadowPaint = new Paint();
            shadowPaint.setColor(shadowColor);
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
            canvas.drawBitmap(art.extractAlpha(), padX / 2f + shadowX, padY / 2f + shadowY, shadowPaint);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(opacity);
        canvas.drawBitmap(art, padX / 2f, padY / 2f, paint);
        picture.endRecording();
        return picture;
    }
}
