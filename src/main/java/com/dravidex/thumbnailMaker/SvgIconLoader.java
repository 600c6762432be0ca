/*
 * Loads one icon for the logo editor. startFetch runs a background task that downloads the body at
 * the fetch URL with OkHttp and decrypts it with AES, using a key from string resources. Back on
 * the UI thread, the task builds an SvgLogoObject sized to the canvas and adds it as the selected
 * layer. A progress dialog covers the download, and a failure shows a toast.
 */
package com.dravidex.thumbnailMaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SvgIconLoader {
    private String previewUrl;
    private String fetchUrl;
    private String iconName;
    private Integer fillColor;
    private Integer strokeColor;

    /**
     * Used for resources, the progress dialog and toasts, and it must be an Activity for
     * startFetch to work, because onPreExecute casts it.
     */
    Context context;

    public SvgIconLoader(Integer fillColor, String previewUrl, String fetchUrl, String iconName, Integer strokeColor, Context context)
    {
            this.fillColor = fillColor;
            this.previewUrl=previewUrl;
            this.fetchUrl=fetchUrl;
            this.iconName =iconName;
            this.strokeColor = strokeColor;
            this.context = context;

    }

    public void startFetch()
    {
        // Each call starts a new task, and the empty array becomes the params, which fetchSvg
        // ignores.
        new FetchTask().execute(new String[0]);
    }
    /**
     * Expects Base64 text of AES ECB ciphertext with PKCS5 padding, with key bytes taken from the
     * resource string in the platform default charset. Any failure is printed and null is
     * returned.
     */
    public String decrypt(String encryptedData) {
        byte[] decrypted = null;
        try {
            String key = context.getResources().getString(R.string.svg_security_key);
            // AES accepts only 16, 24 or 32 byte keys, so a resource of another length makes init
            // throw and decrypt return null.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),"AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            decrypted = cipher.doFinal(Base64.decode(encryptedData.getBytes(), Base64.DEFAULT));
        } catch (Exception ex) {
            System.out.println( ex.toString());
        }
        return decrypted == null ? null : new String(decrypted);
    }

    public class FetchTask extends AsyncTask {
        ProgressDialog progressDialog;
        String svgContent = "";
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog=new ProgressDialog((Activity) context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setTitle("Icon Loading");
            progressDialog.show();
            // Once this is set, Back and outside taps cannot close the dialog, and it is closed
            // only in showResult.
            progressDialog.setCancelable(false);
        }


        protected Boolean fetchSvg(String... strings)
        {

            try {
                OkHttpClient client = new OkHttpClient();
                Request request =
                        new Request.Builder().url(fetchUrl).build();

                Response response = client.newCall(request).execute();

                // A non-2xx response returns false, and only IOException is caught, so other
                // runtime errors escape doInBackground.
                if(response.isSuccessful()){

                    String encryptedSvg = response.body().string();
                    svgContent = decrypt(encryptedSvg);
                    return true;
                }


            } catch (IOException e) {
                e.printStackTrace();
            }


            return false;
        }

        protected void showResult(Boolean result)
        {
            progressDialog.cancel();
            if(!result)
            {
                Toast.makeText(context.getApplicationContext(),"Unable to fetch data from server", Toast.LENGTH_LONG).show();
            }else
            {
                try {
                    // minDim is the smaller canvas side, and the size passed is minDim/1.5; for
                    // example, a 1280 by 720 canvas gives 720/1.5 = 480.
                    int minDim = (ThumbnailMakerActivity.logoEditor.getCanvasWidth() >= ThumbnailMakerActivity.logoEditor.getCanvasHeight() ?ThumbnailMakerActivity.logoEditor.getCanvasHeight() : ThumbnailMakerActivity.logoEditor.getCanvasWidth());
                    SvgLogoObject svgImageObject = new SvgLogoObject(svgContent, (float) (minDim/1.5), 300, 300, fillColor, strokeColor,context, null);

                    // For a tall icon, the object is rebuilt with size width*width/height; for
                    // example, width 480 and height 600 give 384.
                    if(svgImageObject.height>svgImageObject.width)
                    {
                        svgImageObject = new SvgLogoObject(svgContent, svgImageObject.width*svgImageObject.width/svgImageObject.height, 300, 300, fillColor, strokeColor,context, null);
                    }
                    svgImageObject.setX(ThumbnailMakerActivity.logoEditor.getCanvasWidth() / 2);
                    svgImageObject.setY(ThumbnailMakerActivity.logoEditor.getCanvasHeight() / 2);
                    for (ImageObject layer : ThumbnailMakerActivity.logoEditor.getImageObjects()) {
                        layer.setSelected(false);
                    }
                    svgImageObject.setSelected(true);
                    svgImageObject.refresh();
                    // The seek bar progress is the layer width minus the shared offset, so the
                    // slider starts at this icon's size.
                    ThumbnailMakerActivity.sizeSeekBar.setProgress(svgImageObject.width - ThumbnailMakerActivity.sizeSeekBarOffset);
                    ThumbnailMakerActivity.logoEditor.addImageObject(svgImageObject);
                    ThumbnailMakerActivity.logoEditor.invalidate();
                    ThumbnailMakerActivity.updateControls();
                    ThumbnailMakerActivity.editPanel.setVisibility(View.GONE);

                }catch (Exception e)
                {
                    Toast.makeText(context,"A problem occured while loading the icon, please try another one", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }



            }



        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // With raw AsyncTask types, the params array is cast to String[] here and the Boolean
            // result is cast back in onPostExecute.
            return fetchSvg((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            showResult((Boolean) object);
        }
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
