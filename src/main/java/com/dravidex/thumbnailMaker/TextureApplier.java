/*
 * Holds a texture id and applies it either as the main texture or as the blend texture. It targets
 * the editor's selected object or, with nothing selected, the background. Both paths push the
 * editor state first, turn off stroke-only on a selected object, refresh the matching adapter and
 * redraw.
 */
package com.dravidex.thumbnailMaker;

public class TextureApplier {

    private Integer filterId;
    private Integer textureId;

    public TextureApplier(Integer filterId, Integer textureId){
        this.filterId = filterId;
        this.textureId = textureId;
    }

    /**
     * Only object types 2 and 3, cast to TextObject and SvgLogoObject, take the texture. For any
     * other selected type the state is still pushed and stroke-only cleared, but no texture is set
     * and nothing is redrawn.
     */
    public void applyTexture() {
        ThumbnailMakerActivity.logoEditor.pushState();

        ImageObject selected = ThumbnailMakerActivity.logoEditor.getSelected();
        if (selected != null) {
            selected.setStrokeOnly(false);
            int type = selected.objectType;
            if(type == 2){
                TextObject textObject = (TextObject) selected;
                textObject.clearTextureCache();
                textObject.setTextureDrawable(textureId);
                ThumbnailMakerActivity.textureAdapter.notifyDataSetChanged();
                ThumbnailMakerActivity.logoEditor.invalidate();
            }
            if(type  == 3) {
                SvgLogoObject svgLogo = (SvgLogoObject) selected;
                svgLogo.clearTextureCache();
                svgLogo.setTextureDrawable(textureId);
                ThumbnailMakerActivity.textureAdapter.notifyDataSetChanged();
                ThumbnailMakerActivity.logoEditor.invalidate();
            }
        } else {
            ThumbnailMakerActivity.logoEditor.setBgTextureDrawable(textureId);
            ThumbnailMakerActivity.textureAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.logoEditor.invalidate();
        }
    }

    public void applyTextureBlend(){
        ThumbnailMakerActivity.logoEditor.pushState();

        ImageObject selected = ThumbnailMakerActivity.logoEditor.getSelected();
        if(selected != null){
            selected.setStrokeOnly(false);
            selected.clearTextureBlendCache();
            // The blend bitmap must be set before the filter below is rebuilt from
            // textureBlendBitmap.
            selected.setTextureBlendDrawable(textureId);

            // apply the filter again on the new texture
            selected.textureFilter = ImageFilters.createFilterForType(ThumbnailMakerActivity.appContext, selected.textureFilterType, selected.textureBlendBitmap);

            // The main texture cache is cleared and re-set with its own id, so it is rebuilt over
            // the new blend and filter.
            selected.clearTextureCache();
            selected.setTextureDrawable(selected.textureDrawableId);

            ThumbnailMakerActivity.textureBlendAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.logoEditor.invalidate();
        } else {
            // For the background, the filter is dropped, and the current background texture is
            // re-set after the new blend so it is rebuilt against it.
            ThumbnailMakerActivity.logoEditor.clearTextureCache();

            ThumbnailMakerActivity.logoEditor.filter = null;
            ThumbnailMakerActivity.logoEditor.setBgTextureBlendDrawable(textureId);
            ThumbnailMakerActivity.logoEditor.setBgTextureDrawable(ThumbnailMakerActivity.logoEditor.getBgTextureDrawable());

            ThumbnailMakerActivity.textureBlendAdapter.notifyDataSetChanged();
            ThumbnailMakerActivity.logoEditor.invalidate();
        }
    }

}
