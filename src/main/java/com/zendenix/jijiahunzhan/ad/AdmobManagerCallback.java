/*
 * Receives ad lifecycle events from AdmobManager; every method has an empty default body, so a
 * subclass overrides only the events it needs.
 */
package com.zendenix.jijiahunzhan.ad;

public abstract class AdmobManagerCallback {
    public void onInitializationComplete() {};
    public void onBannerFailedToLoad(int errorCode, String errorMessage) {};
    public void onBannerFailedToLoadWithAllTry() {};
    public void onBannerDisplayFailed(int errorCode, String errorMessage) {};
    public void onInterstitialFailedToLoad(int errorCode, String errorMessage) {};
    public void onInterstitialFailedToLoadWithAllTry() {};
    public void onInterstitialFailedToShowFullScreenContent(int errorCode, String errorMessage) {};
    public void onRewardedFailedToLoad(int errorCode, String errorMessage) {};
    public void onRewardedFailedToLoadWithAllTry() {};
    /**
     * isAdNotReadyError is true when showRewardedVideo found no loaded ad, with code 1001, and
     * false when the SDK failed to show a loaded one.
     */
    public void onRewardedFailedToShowFullScreenContent(int errorCode, String errorMessage, boolean isAdNotReadyError) {};
    public void onRewardedDismissedFullScreenContent() {};
    public void onUserEarnedReward(int rewardAmount, String rewardType) {};
}
