// Stand-in for the Google Mobile Ads service, which is not served here. It fetches nothing: a
// load reports onAdLoaded on the main thread, and show() reports onAdClosed, as if the person
// closed the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // Nothing is fetched, so the unit id is not needed.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reports onAdClosed even when nothing is loaded; the library's show() displays only a loaded
     * ad.
     */
    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
