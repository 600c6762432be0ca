package com.dravidex.thumbnailMaker;

import com.azeesoft.lib.colorpicker.b_2;

class ColorChangeListener implements b_2.j_2 {
    final ThumbnailMakerActivity activity;

    ColorChangeListener(ThumbnailMakerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int color, String hexValue) {

        ThumbnailMakerActivity.colorPicker.f(color, false);
        ThumbnailMakerActivity.applyColor(activity, color);
    }
}
