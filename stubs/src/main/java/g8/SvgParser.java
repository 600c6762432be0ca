package g8;

import android.graphics.Bitmap;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Stand-in for the SVG-with-effects library that no registry serves. It parses the markup with
 * AndroidSVG and keeps the effects for drawing (see SvgDocument).
 */
public class SvgParser {

    public static SvgDocument parse(String svg, float shadowRadius, int shadowX, int shadowY, int shadowColor, int opacity,
                        Bitmap texture, int textureScale, int textureTileMode, float size, int strokeWidth,
                        int strokeColor, boolean strokeOnly, int width, int height) {
        try {
            return new SvgDocument(SVG.getFromString(svg), shadowRadius, shadowX, shadowY, shadowColor, opacity, texture,
                    textureScale, textureTileMode, strokeWidth, strokeColor, strokeOnly);
        } catch (SVGParseException e) {
            throw new SvgParseException(e);
        }
    }
}
