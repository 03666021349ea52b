// Stand-in for the old AdMob SDK's full-screen ad (not the real library): a loaded ad is ready until it is
// shown once, and showing it shows nothing.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isReady() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
