/*
 * Shows a dialog asking the user to rate the app, with three buttons. Yes opens the store page and
 * Never stores a flag in the given preferences and closes the dialog, while Later only closes it,
 * so the flag stays unset. Callers can read the flag with isDismissed to decide whether to show
 * the dialog again.
 */
package com.dravidex.thumbnailMaker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RateNaggerDialog extends Dialog {
    private SharedPreferences preferences = null;
    private final String dismissedKey = "naggingDismissed";

    public RateNaggerDialog(Context context, SharedPreferences preferences) {
        super(context);
        this.preferences  = preferences;
    }

    private View.OnClickListener yesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.thumbnailmaker"));
            getContext().startActivity(intent);
            // The flag is saved only after the store activity has been started.
            dismissPermanently(RateNaggerDialog.this);
        }
    };

    static void dismissPermanently(RateNaggerDialog rateNaggerDialog){

        rateNaggerDialog.saveDismissedAndClose();
    }
    private View.OnClickListener laterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener neverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPermanently(RateNaggerDialog.this);
        }
    };

    private void saveDismissedAndClose(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(dismissedKey,true);
        // commit writes the flag synchronously, so isDismissed sees it as soon as this returns.
        editor.commit();
        dismiss();
    }

    public boolean isDismissed(){
        // Defaults to false, so a fresh install or cleared preferences count as not dismissed.
        return preferences.getBoolean(dismissedKey,false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nagger);
        setTitle(R.string.naggertitle);
        // One Button variable is reused for all three ids, and each id must exist in the nagger
        // layout or setOnClickListener throws.
        Button button = findViewById(R.id.button_yes);
        button.setOnClickListener(yesListener);
        button = findViewById(R.id.button_later);
        button.setOnClickListener(laterListener);
        button = findViewById(R.id.button_never);
        button.setOnClickListener(neverListener);
    }
}
