package com.dravidex.thumbnailMaker;

/**
 * Saves the editor's current state as a draft under the entered name. The constructor argument is
 * ignored.
 */
class DraftNameListener implements k1.f_2.f_3 {
    DraftNameListener(ExportFragment exportFragment) {

    }

    @Override
    public void a(k1.f_2 dialog, CharSequence value) {
        ThumbnailMakerActivity.draftManager.saveDraft(ThumbnailMakerActivity.logoEditor.state, value.toString(), false);
    }
}
