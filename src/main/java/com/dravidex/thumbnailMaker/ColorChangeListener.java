/*
 * Forwards a colour chosen in the colour picker to the activity, first syncing the shared picker
 * to that colour and then applying it.
 */
package com.dravidex.thumbnailMaker;

import com.azeesoft.lib.colorpicker.ColorPicker;

class ColorChangeListener implements ColorPicker.OnColorPickedListener {
    final ThumbnailMakerActivity activity;

    ColorChangeListener(ThumbnailMakerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorPicked(int color, String hexValue) {

        ThumbnailMakerActivity.colorPicker.setColor(color, false);
        ThumbnailMakerActivity.applyColor(activity, color);
    }
}
