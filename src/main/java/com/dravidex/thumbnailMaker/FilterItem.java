/*
 * Pairs a display name with a filter type and applies that type to the editor: to the selected
 * object if there is one, otherwise to the background.
 */
package com.dravidex.thumbnailMaker;

import android.content.Context;

public class FilterItem {

    private String name;
    private ImageFilters.FilterType type;


    public FilterItem(String name, ImageFilters.FilterType type){
        this.name = name;
        this.type = type;
    }


    public void apply(Context ctx) {
        // State is pushed before any field changes, so it captures the look before the filter.
        ThumbnailMakerActivity.logoEditor.pushState();

        ImageObject selected = ThumbnailMakerActivity.logoEditor.getSelected();
        if(selected != null) {
            // The old filter and draw helper are dropped, and the adjuster is reset to 50 on both
            // the seek bar and the object, so the new type starts at the middle setting.
            selected.textureFilter = null;
            selected.drawHelper = null;
            selected.textureFilterType = type.name();
            ThumbnailMakerActivity.filterAdjusterSeekBar.setProgress(50);
            selected.setTextureFilterAdjuster(50);
            selected.clearTextureCache();

            // Re-setting the blend and texture drawables with their own ids rebuilds them after
            // the cache clear, under the new filter type.
            selected.setTextureBlendDrawable(selected.textureBlendDrawableId);
            selected.setTextureDrawable(selected.textureDrawableId);

            selected.invalidate();
        } else {
            ThumbnailMakerActivity.logoEditor.filter = null;
            ThumbnailMakerActivity.logoEditor.textureFilter = null;
            ThumbnailMakerActivity.logoEditor.setBgTextureFilterType(type.name());
            ThumbnailMakerActivity.filterAdjusterSeekBar.setProgress(50);
            ThumbnailMakerActivity.logoEditor.setBgTextureFilterAdjuster(50);
            ThumbnailMakerActivity.logoEditor.clearTextureCache();

        }

        ThumbnailMakerActivity.logoEditor.invalidate();
        // Both adapters are refreshed so their highlighted rows follow the new state.
        ThumbnailMakerActivity.filterAdapter.notifyDataSetChanged();
        ThumbnailMakerActivity.blendFilterAdapter.notifyDataSetChanged();

    }

    public ImageFilters.FilterType getType(){
        return this.type;
    }

    public String getName(){
        return this.name;
    }

}
