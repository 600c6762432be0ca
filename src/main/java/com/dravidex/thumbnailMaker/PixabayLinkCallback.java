/*
 * Picasso callback for an attribution image: once the image loads, tapping it opens the Pixabay
 * site in a browser, and if loading fails the image is hidden.
 */
package com.dravidex.thumbnailMaker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

class PixabayLinkCallback implements com.squareup.picasso.Callback {
    final ImageView imageView;
    final  ThumbnailMakerActivity activity;

    PixabayLinkCallback(ThumbnailMakerActivity activity, ImageView imageView)
    {
        this.activity=activity;
        this.imageView=imageView;

    }



    @Override
    public void onSuccess() {
        // The click listener is attached only after a successful load, so an image that failed to
        // load never becomes a link.
        imageView.setOnClickListener(view -> {
            openPixabay(view);
        });
    }
    private void openPixabay(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com"));
        activity.startActivity(browserIntent);
    }

    @Override
    public void onError(Exception e) {
        imageView.setVisibility(View.GONE);
    }
}
