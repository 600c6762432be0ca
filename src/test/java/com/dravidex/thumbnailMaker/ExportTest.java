/*
 * Exercises the export page: saving the canvas as a JPEG, saving an editable draft with a
 * thumbnail, the rate-us button and the post-save rating dialog, and the remove-ads purchase. Name
 * prompts are answered through the latest shown dialog, and work that finishes off the main thread
 * is awaited by polling for its toast with a five-second limit. File checks read back what the app
 * wrote, from the app's external pictures folder or the draft manager's folder. The purchase state
 * lives in static fields, so it is reset after each test to keep the next one starting unpaid.
 */
package com.dravidex.thumbnailMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import billing.PaidInTests;

public class ExportTest extends ActivityTestBase {

    /**
     * Runs after every test, pass or fail; without it a paid flag from removeAdsPaidShowsCheck
     * would carry over, since both the billing answer and adsRemoved are static.
     */
    @After
    public void forgetPurchase() {
        PaidInTests.set("no_ads", false);
        ThumbnailMakerActivity.adsRemoved = false;
    }

    private void exportPage() {
        // Page index 3 of the view pager holds the export buttons used below; idling lets the page
        // switch settle before a tap.
        ThumbnailMakerActivity.viewPager.setCurrentItem(3);
        idleMain();
    }

    /**
     * Reads the pre-filled name from the prompt dialog currently shown, before the test overwrites
     * it.
     */
    private String inputOfLatestDialog() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString();
    }

    /** Job 15: Download writes NAME.jpg of the canvas, the toast names it, then the rate nagger shows. */
    @Test
    public void saveImageWritesJpgAndToasts() throws Exception {
        // A red background, so the saved image's centre can be checked for red.
        tapSwatch(ThumbnailMakerActivity.colorPicker, 2);
        exportPage();
        tap(R.id.save_jpg);
        assertTrue(inputOfLatestDialog().startsWith("Thumbnail_"));
        answerDialog("MyThumb");
        String expected = "Your thumbnail was saved as MyThumb.jpg in your pictures folder.";
        // The save completes asynchronously, so the toast is polled for up to 5000 ms rather than
        // read at once.
        assertTrue(idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000));
        File jpg = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyThumb.jpg");
        Bitmap saved = BitmapFactory.decodeFile(jpg.getPath());
        assertEquals(1280, saved.getWidth());
        assertEquals(720, saved.getHeight());
        // Checked against thresholds rather than exact red, because JPEG compression shifts colour
        // values.
        int pixel = saved.getPixel(640, 360);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 20 && Color.blue(pixel) < 20);
        // The rating dialog opens only after a successful save, which failedSaveSaysSo checks from
        // the other side.
        Dialog nagger = ShadowDialog.getLatestDialog();
        assertTrue(nagger instanceof RateNaggerDialog && nagger.isShowing());
    }

    /** Job 15: a save that cannot be written says so, and the rate nagger stays away. */
    @Test
    public void failedSaveSaysSo() throws Exception {
        exportPage();
        tap(R.id.save_jpg);
        // The name includes a folder the test never creates, so the file cannot be written.
        answerDialog("missing/MyThumb");
        assertTrue(idleUntil(() -> "Unable to save the image".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateNaggerDialog);
    }

    /** Job 16: Save writes the draft (canvas and layers) and its thumbnail under the name. */
    @Test
    public void saveDraftWritesProjectAndThumbnail() throws Exception {
        addText("Draft text");
        exportPage();
        tap(R.id.save_draft);
        assertTrue(inputOfLatestDialog().startsWith("Draft_"));
        answerDialog("MyDraft");
        // Both draft files are looked up where the draft manager keeps them, named after the
        // answered name.
        File folder = ThumbnailMakerActivity.draftManager.getDraftFolder();
        JSONObject draft = new JSONObject(new String(Files.readAllBytes(new File(folder, "MyDraft.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(1280, draft.getInt("canvasWidth"));
        JSONObject layer = draft.getJSONArray("layers").getJSONObject(0);
        // 2 is the type code the draft stores for the text layer added above.
        assertEquals(2, layer.getInt("type"));
        assertEquals("Draft text", layer.getString("text"));
        // 640 is half the 1280-wide canvas, where the text was placed.
        assertEquals(640, layer.getInt("x"));
        Bitmap thumbnail = BitmapFactory.decodeFile(new File(folder, "MyDraft.png").getPath());
        // The thumbnail is stored smaller than the canvas; only its width is checked.
        assertEquals(177, thumbnail.getWidth());
    }

    /** Job 17: like opens the store page and hides the button for good; dislike thanks. */
    @Test
    public void rateUsLikeOpensStoreAndHidesForGood() {
        exportPage();
        tap(R.id.rate_us);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.like).performClick();
        idleMain();
        // The like button starts the store view for this app's package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dravidex.thumbnailMaker", store.getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.rate_us).getVisibility());
        // The hidden state is kept in the disable_rate_us preference, which is what survives the
        // restart below.
        assertTrue(activity.getSharedPreferences("DraviDex", Context.MODE_PRIVATE).getBoolean("disable_rate_us", false));

        // Recreating the activity shows that the button is hidden from the stored preference, not
        // only from the current view state.
        controller.recreate();
        activity = controller.get();
        idleMain();
        assertEquals(View.GONE, activity.findViewById(R.id.rate_us).getVisibility());
    }

    @Test
    public void rateUsDislikeThanks() {
        exportPage();
        tap(R.id.rate_us);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.dislike).performClick();
        idleMain();
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        // Dislike starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.rate_us).getVisibility());
    }

    /** Job 17: the nagger's later only closes; never is remembered, so it does not show again. */
    @Test
    public void naggerLaterClosesNeverIsRemembered() {
        // Calls the post-save hook directly, showing the nagger without saving anything.
        activity.runPostSaveAction();
        RateNaggerDialog nagger = (RateNaggerDialog) ShadowDialog.getLatestDialog();
        nagger.findViewById(R.id.button_later).performClick();
        assertFalse(nagger.isShowing());
        // Later hides the dialog without dismissing it, so the same instance shows again on the
        // next call.
        assertFalse(nagger.isDismissed());
        activity.runPostSaveAction();
        assertTrue(nagger.isShowing());
        nagger.findViewById(R.id.button_never).performClick();
        assertTrue(nagger.isDismissed());
        // After never, the hook no longer shows the dialog.
        activity.runPostSaveAction();
        assertFalse(nagger.isShowing());
    }

    /** Job 17: the nagger's yes opens the store and is remembered. */
    @Test
    public void naggerYesOpensStore() {
        activity.runPostSaveAction();
        RateNaggerDialog nagger = (RateNaggerDialog) ShadowDialog.getLatestDialog();
        nagger.findViewById(R.id.button_yes).performClick();
        // The store intent is read from the application's started activities, not the activity's.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        assertTrue(nagger.isDismissed());
    }

    /** Job 18: the billing stand-in answers unpaid: ads stay, the check stays hidden. */
    @Test
    public void removeAdsUnpaidKeepsAds() {
        exportPage();
        tap(R.id.no_ads);
        // With no paid flag set, the purchase flow reports failure.
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(ThumbnailMakerActivity.adsRemoved);
        assertEquals(View.GONE, activity.findViewById(R.id.noAdsPurchasedCheck).getVisibility());
    }

    /** Job 18: paid (set by the test alone), the ads go and the check shows; a second tap says so. */
    @Test
    public void removeAdsPaidShowsCheck() {
        // Marks the no_ads product as paid before the tap, so the purchase completes.
        PaidInTests.set("no_ads", true);
        exportPage();
        tap(R.id.no_ads);
        assertTrue(ThumbnailMakerActivity.adsRemoved);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noAdsPurchasedCheck).getVisibility());
        // A second tap does not buy again; it only reports that ads are already removed.
        tap(R.id.no_ads);
        assertEquals("You've already removed the ads!", ShadowToast.getTextOfLatestToast());
    }
}
