/*
 * Builds the export screen and wires its buttons: save as draft, save as image, rate the app and
 * remove ads. Saving an image runs in steps. showFilenameDialog asks for a name, and startSaveTask
 * shows a blocking progress dialog and hands the work to a background thread. There,
 * saveImageInBackground calls the activity's saveImage and posts the result back to the main
 * thread, where onSaveFinished or the failure branch dismisses the dialog and shows a toast. The
 * rate-us choice is kept in private shared preferences under disable_rate_us and read when the
 * view is built.
 */
package com.dravidex.thumbnailMaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
    /**
     * The default draft name is Draft_ followed by the current time in milliseconds; on Save,
     * DraftNameListener stores the draft.
     */
    private void showSaveDraftDialog(View v) {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this.getContext())
                .title("Save as Draft?")
                .content("So you can edit it any time you want...")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText("Save")
                .negativeText("Cancel")
                .input("Enter draft name", "Draft_" + System.currentTimeMillis(), new DraftNameListener(this))
                .show();
    }

    /**
     * Always asks for a name with extension code 0, reported as .jpg by onSaveFinished, and size
     * 1.
     */
    private void showSaveJpgDialog(View v) {
        showFilenameDialog(0, 1, false);
    }

    /**
     * Both rating choices write disable_rate_us, so onCreateView hides the rate-us button on later
     * builds. A failed write is only printed, and the button is still hidden for this view.
     */
    private void onDislikeClicked(SharedPreferences settings, LinearLayout rateUsButton, com.afollestad.materialdialogs.MaterialDialog dialog, View v){
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("disable_rate_us", true);
            editor.apply();
        } catch(Exception e){
            e.printStackTrace();
        }
        rateUsButton.setVisibility(View.GONE);
        dialog.dismiss();
        AppUtils appUtils = new AppUtils();
        appUtils.showToast(this.getActivity(), "Thank you for your feedback.", Toast.LENGTH_LONG);
    }

    /**
     * Unlike the dislike path, this one opens the store page for this app's package through a
     * market URI. If starting it throws, the exception is printed and the dialog still closes.
     */
    private void onLikeClicked(SharedPreferences settings, LinearLayout rateUsButton, com.afollestad.materialdialogs.MaterialDialog dialog, View v){
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("disable_rate_us", true);
            editor.apply();
        } catch(Exception e){
            e.printStackTrace();
        }
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
        try {
            getContext().startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rateUsButton.setVisibility(View.GONE);
        dialog.dismiss();
    }

    /**
     * The like and dislike views come from the custom rate_dialog layout, so both ids must exist
     * there. The positive button has no callback here, so it writes no preference and the rate-us
     * button stays.
     */
    private void showRateDialog(final SharedPreferences settings, final LinearLayout rateUsButton, View v){
        final com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this.getActivity())
                .title(this.getResources().getString(R.string.do_you_like_us))
                .customView(R.layout.rate_dialog, true)
                .positiveText(this.getResources().getString(R.string.later))
                .build();
        View view = dialog.getCustomView();

        LinearLayout dislike = view.findViewById(R.id.dislike);
        LinearLayout like = view.findViewById(R.id.like);

        dislike.setOnClickListener(cb ->
                onDislikeClicked(settings, rateUsButton, dialog, cb));

        like.setOnClickListener(cb ->
                onLikeClicked(settings, rateUsButton, dialog, cb));

        // The dialog is shown only while getActivity() is non-null and not finishing.
        if(this.getActivity() != null) {
            if (!this.getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Starts the purchase of the no_ads item through the activity unless the static adsRemoved
     * flag is already set. A purchase error is printed and nothing else is shown.
     */
    private void onRemoveAdsClicked(View v){
        if (!ThumbnailMakerActivity.adsRemoved) {
            try {
                activity.purchaseItem("no_ads");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "You've already removed the ads!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread after a successful save. Extension 1 gives .png and any other value
     * gives .jpg, so the name Thumbnail_1 with code 0 is reported as Thumbnail_1.jpg between the
     * two string resources. The post-save action runs only when the activity's static flag enables
     * it.
     */
    private void onSaveFinished(ProgressDialog dialog, int extension, String name){
        dialog.dismiss();
        String shortPath = "";
        String ext = ".jpg";
        if (extension == 1) {
            ext = ".png";
        }

        shortPath = name;

        final String savedText = this.getActivity().getResources().getString(R.string.logo_saved_as) + " " +
                shortPath + ext + " " +
                this.getActivity().getResources().getString(R.string.saved_end);

        Toast.makeText(this.getActivity(), savedText, Toast.LENGTH_LONG).show();
        if(ThumbnailMakerActivity.postSaveActionEnabled) {
            ((ThumbnailMakerActivity) this.getActivity()).runPostSaveAction();
        }
    }

    /**
     * Runs on the executor thread, so every dialog and toast call is posted to the main looper.
     * Only one of the two posts can run, because the catch returns early.
     */
    private void saveImageInBackground(String name, int extension, double size, ProgressDialog dialog){
        // A save failure is caught here: the progress dialog is dismissed and the failure is
        // told, in place of onSaveFinished.
        try {
            ((ThumbnailMakerActivity) this.getActivity()).saveImage(name, false, extension, size, false);
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> {
                dialog.dismiss();
                Toast.makeText(this.getActivity(), "Unable to save the image", Toast.LENGTH_LONG).show();
            });
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            onSaveFinished(dialog, extension, name);
        });
    }

    /**
     * The progress dialog is created and shown on the main thread before the background work
     * starts, so it is on screen while saveImage runs.
     */
    private void startSaveTask(int extension, double size, com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence value){
        String name = value.toString();

        final ProgressDialog progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setTitle("Creating your image file...");
        progressDialog.show();
        // The progress dialog cannot be cancelled. It is dismissed only after the save has run, in
        // onSaveFinished or on a failure.
        progressDialog.setCancelable(false);

        // Each save gets its own single-thread executor, so saveImage runs off the UI thread that
        // showed the dialogs.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            saveImageInBackground(name, extension, size, progressDialog);
        });
    }

    /**
     * Extension 1 adds a hint about transparent backgrounds. The default name is Thumbnail_
     * followed by the current time in milliseconds.
     */
    private void showFilenameDialog(final int extension, final double size, boolean synced) {

        String message = "";
        if (extension == 1) {
            message = "\nIf you want to have transparent background, leave the background white.";
        }

        new com.afollestad.materialdialogs.MaterialDialog.Builder(this.getContext())
                .title(R.string.select_name)
                .content("You can rename the filename if you want." + message)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText("Download")
                .negativeText("Cancel")
                .input("Filename", "Thumbnail_" + System.currentTimeMillis(), (dialog, value) -> {
                    startSaveTask(extension, size, dialog, value);
                }).show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment requires a ThumbnailMakerActivity host; any other host fails this cast.
        this.activity = (ThumbnailMakerActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three, container, false);
        // Inflate the layout for this fragment
        LinearLayout btnSave = view.findViewById(R.id.save_jpg);

        LinearLayout btnSaveDraft = view.findViewById(R.id.save_draft);
        LinearLayout rateUsButton = view.findViewById(R.id.rate_us);

        btnSaveDraft.setOnClickListener(cb ->
                showSaveDraftDialog(cb));

        btnSave.setOnClickListener(cb ->
                showSaveJpgDialog(cb));

        // The rate-us button gets a listener only while disable_rate_us is false. Once either
        // rating choice sets the flag, the button is hidden on every later build.
        SharedPreferences settings = this.getContext().getSharedPreferences("DraviDex", Context.MODE_PRIVATE);
        boolean rateUsDisabled = settings.getBoolean("disable_rate_us", false);
        if(!rateUsDisabled) {
            rateUsButton.setOnClickListener(cb ->
                showRateDialog(settings, rateUsButton, cb));
        } else {
            rateUsButton.setVisibility(View.GONE);
        }

        RelativeLayout noAdsButton = view.findViewById(R.id.no_ads);
        ImageView noAdsPurchasedCheck = view.findViewById(R.id.noAdsPurchasedCheck);
        noAdsButton.setOnClickListener(cb ->
                onRemoveAdsClicked(cb));

        // The check mark's visibility is taken from adsRemoved as the view is built.
        if(ThumbnailMakerActivity.adsRemoved){
            noAdsPurchasedCheck.setVisibility(View.VISIBLE);
        } else {
            noAdsPurchasedCheck.setVisibility(View.GONE);
        }
        return view;
    }
}
