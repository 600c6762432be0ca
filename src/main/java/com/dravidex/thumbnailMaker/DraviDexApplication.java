/*
 * Sets up process-wide state when the app starts: it installs MultiDex before anything else, keeps
 * a static reference to itself, starts the Mobile Ads SDK and registers a Picasso instance as the
 * global default. It also holds static debug and ads flags that any code can set without an
 * instance.
 */
package com.dravidex.thumbnailMaker;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.squareup.picasso.Picasso;

import androidx.multidex.MultiDex;

public class DraviDexApplication extends Application {
    private static DraviDexApplication instance;

    private static boolean adsEnabled;

    private static boolean debugMode = false;

    public static void disableDebugMode() {
        debugMode = false;
    }

    public static void enableDebugMode() {
        debugMode = true;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    public static void setAdsEnabled(boolean adsEnabled) {
        DraviDexApplication.adsEnabled = adsEnabled;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes kept in secondary dex
        // files can load on platforms without native multidex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            onAdsInitialized(initializationStatus);
        }
        });
        Picasso.Builder builder = new Picasso.Builder(this);
        Picasso picasso = builder.build();
        // Picasso accepts a singleton only once and throws if one already exists, so this must run
        // before any code asks Picasso for its default instance.
        Picasso.setSingletonInstance(picasso);
    }
}
