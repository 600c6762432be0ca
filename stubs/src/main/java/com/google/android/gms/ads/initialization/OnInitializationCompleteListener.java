package com.google.android.gms.ads.initialization;

/** Stand-in for the ad service's start-up callback (see MobileAds). */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
