package com.dravidex.thumbnailMaker;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the typefaces named by TextObject.getTypefaceNames() from index 3 on, from the font
 * files shipped as assets/fonts/NAME.ttf, and keeps each one once loaded.
 */
public class FontManager {
    private final Context context;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontManager(Context context) {
        this.context = context;
    }

    public Typeface getTypeface(String name, int style) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            typefaces.put(name, typeface);
        }
        return style == Typeface.NORMAL ? typeface : Typeface.create(typeface, style);
    }
}
