/*
 * Handles text entered in an input dialog by adding a new, selected text layer centred on the
 * shared logo editor canvas. It ignores input that is empty or made only of spaces and newlines.
 */
package com.dravidex.thumbnailMaker;

import com.afollestad.materialdialogs.MaterialDialog;

class AddTextListener implements MaterialDialog.InputCallback{
    final ThumbnailMakerActivity activity;

    AddTextListener(ThumbnailMakerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInput(MaterialDialog materialDialog, CharSequence input){
        String text = input.toString();
        // Only spaces and newlines are stripped for this check, so input holding a tab or other
        // whitespace still passes.
        if(text.length()>0 && text.replace("\n", "").replace(" ","").length()>0) {

            // The editor state is pushed before any change, so the stored state is the canvas as
            // it was before this layer.
            ThumbnailMakerActivity.logoEditor.pushState();
            int x = ThumbnailMakerActivity.logoEditor.getCanvasWidth() / 2;
            int y = ThumbnailMakerActivity.logoEditor.getCanvasHeight() / 2;
            // The start size is a tenth of the canvas width, using int division; for example, a
            // width of 1280 gives x 640 and size 128.
            float size = ThumbnailMakerActivity.logoEditor.getCanvasWidth() / 10;
            LogoEditor editor = ThumbnailMakerActivity.logoEditor;
            TextObject textObject = new TextObject(x, y, size,
                    ThumbnailMakerActivity.logoEditor.state.accentColor, LogoEditor.getCurrentFont(), text, editor.defaultBold,
                    editor.defaultItalic, 0, 0, 0, 0,  0, 0,activity);
            for (ImageObject i : ThumbnailMakerActivity.logoEditor.state.layers) {
                i.setSelected(false);
            }
            textObject.setSelected(true);
            textObject.setInBack(false);
            textObject.refresh();
            ThumbnailMakerActivity.logoEditor.addImageObject(textObject);
            // Fitting runs after the layer is added, and the result is applied only when it is
            // smaller, so the size never grows past the start size.
            float fittedTextSize = textObject.fitTextSize(ThumbnailMakerActivity.logoEditor.getCanvasWidth());
            if(fittedTextSize<textObject.getTextSize()) {
                textObject.setTextSize(fittedTextSize);
            }
            ThumbnailMakerActivity.logoEditor.invalidate();
        }
    }

}
