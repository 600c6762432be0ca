package com.dravidex.thumbnailMaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExportFragment extends Fragment {

    ThumbnailMakerActivity activity;
    private void showSaveDraftDialog(View v) {
        // The default draft name is "Draft_" plus epoch milliseconds, for example
        // Draft_1700000000000. The entered name goes to DraftNameListener.
        new k1.f_2.d_2(this.u())
                .s("Save as Draft?")
                .f("So you can edit it any time you want...")
                .l(InputType.TYPE_CLASS_TEXT)
                .p("Save")
                .m("Cancel")
                .j("Enter draft name", "Draft_" + System.currentTimeMillis(), new DraftNameListener(this))
                .q();
    }

    private void showSaveJpgDialog(View v) {
        // Extension 0 means the file is saved as .jpg, with size 1.
        showFilenameDialog(0, 1, false);
    }

    private void onDislikeClicked(SharedPreferences settings, LinearLayout rateUsButton, k1.f_2 dialog, View v){
        try {
            // Setting disable_rate_us keeps the rate button hidden the next time onCreateView
            // runs. A failed write is logged and the dialog still closes.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("disable_rate_us", true);
            editor.apply();
        } catch(Exception e){
            e.printStackTrace();
        }
        rateUsButton.setVisibility(View.GONE);
        dialog.dismiss();
        AppUtils appUtils = new AppUtils();
        appUtils.showToast(this.l(), "Thank you for your feedback.", Toast.LENGTH_LONG);
    }

    private void onLikeClicked(SharedPreferences settings, LinearLayout rateUsButton, k1.f_2 dialog, View v){
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("disable_rate_us", true);
            editor.apply();
        } catch(Exception e){
            e.printStackTrace();
        }
        // The store page is opened by package name. If no app handles the market URI, the
        // exception is logged and the button is still hidden.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + u().getPackageName()));
        try {
            u().startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rateUsButton.setVisibility(View.GONE);
        dialog.dismiss();
    }

    private void showRateDialog(final SharedPreferences settings, final LinearLayout rateUsButton, View v){
        final k1.f_2 dialog = new k1.f_2.d_2(this.l())
                .s(this.O().getString(R.string.do_you_like_us))
                .g(R.layout.rate_dialog, true)
                .p(this.O().getString(R.string.later))
                .a();
        View view = dialog.r();

        LinearLayout dislike = (LinearLayout) view.findViewById(R.id.dislike);
        LinearLayout like = (LinearLayout) view.findViewById(R.id.like);

        dislike.setOnClickListener(cb ->
                onDislikeClicked(settings, rateUsButton, dialog, cb));

        like.setOnClickListener(cb ->
                onLikeClicked(settings, rateUsButton, dialog, cb));

        // The dialog is shown only while l() is non-null and not finishing.
        if(this.l() != null) {
            if (!this.l().isFinishing()) {
                dialog.show();
            }
        }
    }

    private void onRemoveAdsClicked(View v){
        // A purchase starts only when ads are not yet removed. Otherwise the user is just told
        // they already are.
        if (!ThumbnailMakerActivity.adsRemoved) {
            try {
                activity.purchaseItem("no_ads");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(u(), "You've already removed the ads!", Toast.LENGTH_LONG).show();
        }
    }

    private void onSaveFinished(ProgressDialog dialog, int extension, String val){
        dialog.dismiss();
        String shortPath = "";
        String ext = ".jpg";
        // Extension 1 gives ".png" and any other value gives ".jpg". For example, "Thumbnail_123"
        // with 1 is reported as Thumbnail_123.png.
        if (extension == 1) {
            ext = ".png";
        }

        shortPath = val;

        final String savedText = this.l().getResources().getString(R.string.logo_saved_as) + " " +
                shortPath + ext + " " +
                this.l().getResources().getString(R.string.saved_end);

        Toast.makeText(this.l(), savedText, Toast.LENGTH_LONG).show();
        // The post-save action runs only when postSaveActionEnabled is set, and only after the
        // toast.
        if(ThumbnailMakerActivity.postSaveActionEnabled) {
            ((ThumbnailMakerActivity) this.l()).runPostSaveAction();
        }
    }

    private void saveImageInBackground(String val, int extension, double size, ProgressDialog dialog){
        // A save failure is caught here, so onSaveFinished still runs and the progress dialog is
        // always dismissed.
        try {
            ((ThumbnailMakerActivity) this.l()).saveImage(val, false, extension, size, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        b2.a_2.b(() -> {
            onSaveFinished(dialog, extension, val);
        });
    }

    private void startSaveTask(int extension, double size, k1.f_2 dialog, CharSequence value){
        String val = value.toString();

        final ProgressDialog progressDialog = new ProgressDialog(this.l());
        progressDialog.setMessage("Please wait...");
        progressDialog.setTitle("Creating your image file...");
        progressDialog.show();
        // The progress dialog cannot be cancelled. Its only dismissal is in onSaveFinished, after
        // the save has run.
        progressDialog.setCancelable(false);

        // Each save creates its own single-thread executor for saveImageInBackground.
        Executor executor = Executors.newSingleThreadExecutor();
        b2.a_2.a(() -> {
            saveImageInBackground(val, extension, size, progressDialog);
        }, executor);
    }

    private void showFilenameDialog(final int extension, final double size, boolean synced) {

        String message = "";
        // The transparency hint is added only for PNG, extension 1.
        if (extension == 1) {
            message = "\nIf you want to have transparent background, leave the background white.";
        }

        new k1.f_2.d_2(this.u())
                .r(R.string.select_name)
                .f("You can rename the filename if you want." + message)
                .l(InputType.TYPE_CLASS_TEXT)
                .p("Download")
                .m("Cancel")
                .j("Filename", "Thumbnail_" + System.currentTimeMillis(), (dialog, value) -> {
                    startSaveTask(extension, size, dialog, value);
                }).q();

    }

    @Override
    public void r0(Bundle savedInstanceState) {
        super.r0(savedInstanceState);
        // The host is cast to ThumbnailMakerActivity once here and later used by
        // onRemoveAdsClicked.
        this.activity = (ThumbnailMakerActivity) this.l();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three, container, false);
        // Inflate the layout for this fragment
        LinearLayout btnSave = (LinearLayout) view.findViewById(R.id.save_jpg);

        LinearLayout btnSaveDraft = (LinearLayout) view.findViewById(R.id.save_draft);
        LinearLayout rateUsButton = (LinearLayout) view.findViewById(R.id.rate_us);

        btnSaveDraft.setOnClickListener(cb ->
                showSaveDraftDialog(cb));

        btnSave.setOnClickListener(cb ->
                showSaveJpgDialog(cb));

        SharedPreferences settings = this.u().getSharedPreferences("DraviDex", Context.MODE_PRIVATE);
        boolean rateUs = settings.getBoolean("disable_rate_us", false);
        // The rate button gets a listener only while disable_rate_us is false. Once either rate
        // choice sets it, the button is hidden.
        if(!rateUs) {
            rateUsButton.setOnClickListener(cb ->
                showRateDialog(settings, rateUsButton, cb));
        } else {
            rateUsButton.setVisibility(View.GONE);
        }

        RelativeLayout noAdsButton = (RelativeLayout) view.findViewById(R.id.no_ads);
        ImageView noAdsPurchasedCheck = (ImageView) view.findViewById(R.id.noAdsPurchasedCheck);
        noAdsButton.setOnClickListener(cb ->
                onRemoveAdsClicked(cb));

        // The purchased check reflects adsRemoved only when the view is created.
        if(ThumbnailMakerActivity.adsRemoved){
            noAdsPurchasedCheck.setVisibility(View.VISIBLE);
        } else {
            noAdsPurchasedCheck.setVisibility(View.GONE);
        }
        return view;
    }
}
