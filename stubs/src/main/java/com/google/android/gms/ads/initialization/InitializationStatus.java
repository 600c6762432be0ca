package com.google.android.gms.ads.initialization;

/** Stand-in for the ad service's start-up status (see MobileAds). */
public interface InitializationStatus {
}
