package com.dravidex.thumbnailMaker;

import k1.f_2;

class EditTextListener implements f_2.f_3{
    final OutlinedImageObject textObject;

    EditTextListener(ThumbnailMakerActivity activity, OutlinedImageObject textObject) {
        this.textObject=textObject;
    }

    @Override
    public void a(f_2 materialDialog, CharSequence input) {
        String lText = input.toString();
        if (lText.length() > 0 && lText.replace("\n", "").replace(" ", "").length() > 0) {
            textObject.setText(input.toString());
            textObject.invalidate();
            textObject.setTextureBlendDrawable(textObject.textureBlendDrawableId);
            textObject.setTextureDrawable(textObject.textureDrawableId);
            ThumbnailMakerActivity.logoEditor.invalidate();
            ThumbnailMakerActivity.objectListAdapter.notifyDataSetChanged();
        }


    }
}
