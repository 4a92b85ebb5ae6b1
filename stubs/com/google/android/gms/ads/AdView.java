// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the SDK's code.
// A plain view that shows no ad; its load answers later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener _adListener = null;
    private boolean _isDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored in this stub, as is the ad unit ID below; the SDK's AdView keeps both for its
     * request.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        _adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final LoadAdError error = StandIn.loadError(getContext());
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (_isDestroyed || _adListener == null) {
                    return;
                }
                if (error != null) {
                    _adListener.onAdFailedToLoad(error);
                } else {
                    _adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        _isDestroyed = true;
    }
}
