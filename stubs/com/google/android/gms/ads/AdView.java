// Stands in for AdMob's AdView (ad service, not rebuilt): there is no ad server, so every load fails and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // The failure reaches the listener set when it is delivered, on the main thread.
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                // 2: AdMob's network error code.
                adListener.onAdFailedToLoad(new LoadAdError(2, "Network Error", "com.google.android.gms.ads"));
            }
        });
    }
}
