// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not a class of the SDK,
// but what the stand-in's interstitial and rewarded ads share. An ad shows once: it answers
// shown, then the reward if any, then dismissed; shown again, it answers a failure of code 1.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private FullScreenContentCallback _fullScreenContentCallback = null;
    private boolean _isShown = false;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        _fullScreenContentCallback = callback;
    }

    /**
     * The reward, if not null, runs between shown and dismissed.
     */
    protected void showOnce(final Runnable reward) {
        final boolean isShownBefore = _isShown;
        _isShown = true;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = _fullScreenContentCallback;
                if (isShownBefore) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                if (reward != null) {
                    reward.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
