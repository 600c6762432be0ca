/*
 * Saves the editor's current state as a draft named by the text typed into the draft-name dialog.
 */
package com.dravidex.thumbnailMaker;

class DraftNameListener implements com.afollestad.materialdialogs.MaterialDialog.InputCallback {
    DraftNameListener(ExportFragment exportFragment) {

    }

    @Override
    public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence value) {
        ThumbnailMakerActivity.draftManager.saveDraft(ThumbnailMakerActivity.logoEditor.state, value.toString(), false);
    }
}
