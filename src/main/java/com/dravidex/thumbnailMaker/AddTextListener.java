package com.dravidex.thumbnailMaker;

import java.util.Vector;

import com.afollestad.materialdialogs.MaterialDialog;

class AddTextListener implements MaterialDialog.InputCallback{
    final ThumbnailMakerActivity activity;

    AddTextListener(ThumbnailMakerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInput(MaterialDialog materialDialog, CharSequence input){
        String laText = input.toString();
        if(laText.length()>0 && laText.replace("\n", "").replace(" ","").length()>0) {

            ThumbnailMakerActivity.logoEditor.pushState();
            int x = ThumbnailMakerActivity.logoEditor.getCanvasWidth() / 2;
            int y = ThumbnailMakerActivity.logoEditor.getCanvasHeight() / 2;
            float size = ThumbnailMakerActivity.logoEditor.getCanvasWidth() / 10;
            LogoEditor editor = ThumbnailMakerActivity.logoEditor;
            TextObject imgObj = new TextObject(x, y, size,
                    ThumbnailMakerActivity.logoEditor.state.accentColor, LogoEditor.getCurrentFont(), laText, editor.defaultBold,
                    editor.defaultItalic, 0, 0, 0, 0,  0, 0,activity);
            for (ImageObject i : (Vector<ImageObject>) ThumbnailMakerActivity.logoEditor.state.layers) {
                i.setSelected(false);
            }
            imgObj.setSelected(true);
            imgObj.setInBack(false);
            imgObj.refresh();
            ThumbnailMakerActivity.logoEditor.addImageObject(imgObj);
            float fittedTextSize = imgObj.fitTextSize(ThumbnailMakerActivity.logoEditor.getCanvasWidth());
            if(fittedTextSize<imgObj.getTextSize()) {
                imgObj.setTextSize(fittedTextSize);
            }
            ThumbnailMakerActivity.logoEditor.invalidate();
        }
    }

}
