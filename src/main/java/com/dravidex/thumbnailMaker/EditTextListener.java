/*
 * Replaces the text of an existing text layer with dialog input, skipping input that is empty or
 * only spaces and newlines.
 */
package com.dravidex.thumbnailMaker;

import com.afollestad.materialdialogs.MaterialDialog;

class EditTextListener implements MaterialDialog.InputCallback{
    final TextObject textObject;

    EditTextListener(ThumbnailMakerActivity activity, TextObject textObject) {
        this.textObject=textObject;
    }

    @Override
    public void onInput(MaterialDialog materialDialog, CharSequence input) {
        String text = input.toString();
        if (text.length() > 0 && text.replace("\n", "").replace(" ", "").length() > 0) {
            textObject.setText(input.toString());
            textObject.invalidate();
            // Both textures are set again from their stored ids after the text changes, and then
            // the canvas and the layer panel are redrawn.
            textObject.setTextureBlendDrawable(textObject.textureBlendDrawableId);
            textObject.setTextureDrawable(textObject.textureDrawableId);
            ThumbnailMakerActivity.logoEditor.invalidate();
            ThumbnailMakerActivity.refreshLayerPanel();
        }


    }
}
