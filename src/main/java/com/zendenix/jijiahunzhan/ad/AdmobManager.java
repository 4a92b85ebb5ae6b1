/*
 * Wraps the Google Mobile Ads SDK for one Activity. It loads a banner, an interstitial and a
 * rewarded ad, and reports outcomes to a single registered AdmobManagerCallback. Callers get the
 * shared instance, call setActivity and registerCallback, then call initialize and loadAll. Every
 * load and show uses the stored Activity, and the banner is attached to and detached from the
 * FrameLayout with id web_frame. Each ad type keeps its own loaded object and retry counter.
 * Failed loads are retried after growing delays on the main looper until three failures in a row,
 * and a successful load resets the counter.
 */
package com.zendenix.jijiahunzhan.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zendenix.jijiahunzhan.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AdmobManager {
    /**
     * Created on the first getInstance call and shared after that; because it is public, it can
     * also be read or replaced directly.
     */
    public static AdmobManager _instance = null;
    private AdView _adView = null;
    private InterstitialAd _interstitialAd = null;
    private RewardedAd _rewardedAd = null;
    private Activity _activity;

    /**
     * If an ad unit id is null or empty, loadAll and the matching load method skip that ad type
     * entirely.
     */
    private String _bannerKey = "YOUR_BANNER_AD_UNIT_ID";
    private String _interstitialKey = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String _rewardedKey = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Counts consecutive failures per ad type; the delayCall methods increment it and a successful
     * load resets it to 0.
     */
    private int _bannerRetryCounter = 0;
    private int _interstitialRetryCounter = 0;
    private int _rewardedRetryCounter = 0;
    private final int _bannerRetryMaxCount = 3;
    private final int _interstitialRetryMaxCount = 3;
    private final int _rewardedRetryMaxCount = 3;

    /**
     * Records whether the caller wants the banner visible, whether or not an AdView exists right
     * now; onAdLoaded reads it to attach a banner that finished loading after showBanner was
     * called.
     */
    private boolean _isBannerShow = false;

    private final String TAG = "ColorMainTag-Admob";
    private AdmobManagerCallback _admobManagerCallback = null;

    public static AdmobManager getInstance() {
        if (_instance == null) {
            _instance = new AdmobManager();
        }
        return _instance;
    }

    public void registerCallback(AdmobManagerCallback callback) {
        _admobManagerCallback = callback;
    }

    /**
     * Moves the banner to a new Activity. An existing AdView was built with the old Activity, so
     * it is detached from the old web_frame, destroyed, and a fresh banner is loaded.
     * _isBannerShow is cleared, so the new banner stays hidden until showBanner is called again.
     * On the first call, with no Activity or banner yet, only the field is set.
     */
    public void setActivity(Activity activity) {
        boolean loadAd = false;

        if (_activity != null && _adView != null) {
            if (_adView.getParent() != null) {
                FrameLayout gameLayout = _activity.findViewById(R.id.web_frame);
                gameLayout.removeView(_adView);
            }
            _adView.destroy();
            _adView = null;
            _isBannerShow = false;

            loadAd = true;
        }

        _activity = activity;

        if (loadAd) {
            loadBanner();
        }
    }

    /**
     * Requires setActivity to have run, because the SDK is initialized with the stored Activity.
     * The caller's onInitializationComplete runs right after MobileAds.initialize returns, not
     * from the SDK's completion listener, which is empty.
     */
    public void initialize() {
        MobileAds.initialize(_activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        if (_admobManagerCallback != null) {
            _admobManagerCallback.onInitializationComplete();
        }
    }

    /**
     * Starts one load for each ad type whose unit id is non-empty; results arrive later through
     * the load callbacks below.
     */
    public void loadAll() {
        if (_bannerKey != null && !"".equals(_bannerKey)) {
            loadBanner();
        }

        if (_interstitialKey != null && !"".equals(_interstitialKey)) {
            loadInterstitial();
        }

        if (_rewardedKey != null && !"".equals(_rewardedKey)) {
            loadRewarded();
        }
    }

    /**
     * Builds a new AdView on every call, so a retry after a failure starts from a fresh view. The
     * view is not attached here; showBanner attaches it, or onAdLoaded does when _isBannerShow is
     * set.
     */
    private void loadBanner() {
        Log.i(TAG, "loadBanner");
        if (_bannerKey == null || "".equals(_bannerKey)) {
            Log.i(TAG, "loadBanner _bannerKey = null");
            return;
        }

        _adView = new AdView(_activity);
        _adView.setAdSize(AdSize.BANNER);
        _adView.setAdUnitId(_bannerKey);
        _adView.setBackgroundColor(Color.TRANSPARENT);

        _adView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                Log.i(TAG, "bannerAd onAdLoaded");
                // Attaches the view when showBanner ran while _adView was null, for example
                // between a failed load and its retry. If the view is already attached, showBanner
                // does nothing.
                if (_isBannerShow) {
                    showBanner();
                }
                _bannerRetryCounter = 0;
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i(TAG, "bannerAd onAdFailedToLoad " + adError.getMessage());
                // The failed view is removed from web_frame and destroyed so the retry can create
                // a new one; the caller is told about this failure before the retry count
                // advances.
                if (_adView.getParent() != null) {
                    FrameLayout gameLayout = _activity.findViewById(R.id.web_frame);
                    gameLayout.removeView(_adView);
                }
                _adView.destroy();
                _adView = null;

                if (_admobManagerCallback != null) {
                    _admobManagerCallback.onBannerFailedToLoad(adError.getCode(), adError.getMessage());
                }
                delayCallLoadBanner();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        _adView.loadAd(adRequest);
    }

    /**
     * Worked example: the first failure sets the counter to 1 and waits 2^1 = 2 s, and the second
     * waits 2^2 = 4 s. The third reaches the maximum of 3, reports onBannerFailedToLoadWithAllTry
     * and stops. Math.min caps the exponent at 6 (64 s), which a maximum of 3 never reaches.
     */
    private void delayCallLoadBanner() {
        _bannerRetryCounter++;
        if (_bannerRetryCounter >= _bannerRetryMaxCount) {
            if (_admobManagerCallback != null) {
                _admobManagerCallback.onBannerFailedToLoadWithAllTry();
            }
            return;
        }

        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _bannerRetryCounter)));
        Log.i(TAG, "delayCallLoadBanner " + delayMillis);
        // Posted to the main looper so that the reload, which creates a view, runs on the UI
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        }, delayMillis);
    }

    /**
     * Sets the flag first, so a banner that is still loading or will be reloaded gets shown later.
     * The view is added bottom-centred in web_frame only when it is not already attached, so
     * repeated calls never add it twice.
     */
    public void showBanner() {
        _isBannerShow = true;
        if (_adView == null) {
            return;
        }

        if (_adView.getParent() == null) {
            FrameLayout gameLayout = _activity.findViewById(R.id.web_frame);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, // 宽
                    FrameLayout.LayoutParams.WRAP_CONTENT, // 高
                    Gravity.BOTTOM |Gravity.CENTER); // 居中 + 底部
            gameLayout.addView(_adView, params);
        }
    }

    /**
     * Clears the flag and detaches the view but keeps it loaded, so a later showBanner can
     * reattach it without a new request.
     */
    public void hideBanner() {
        _isBannerShow = false;
        if (_adView == null) {
            return;
        }

        if (_adView.getParent() != null) {
            FrameLayout gameLayout = _activity.findViewById(R.id.web_frame);
            gameLayout.removeView(_adView);
        }
    }

    public boolean getIsBannerShow() {
        return _isBannerShow;
    }

    /**
     * Does not check for an already loaded ad, unlike loadRewarded, so each call sends a new
     * request and a success replaces _interstitialAd.
     */
    private void loadInterstitial() {
        Log.i(TAG, "loadInterstitial");
        if (_interstitialKey == null || "".equals(_interstitialKey)) {
            Log.i(TAG, "loadInterstitial _interstitialKey = null");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(_activity, _interstitialKey, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        _interstitialAd = interstitialAd;
                        Log.i(TAG, "interstitialAd onAdLoaded");
                        _interstitialRetryCounter = 0;

                        // The callback is attached at load time, so every shown interstitial is
                        // dropped afterwards. A dismissal reloads at once and leaves the retry
                        // counter alone. A show failure notifies the caller and goes through the
                        // delayed retry, which counts toward the three-failure limit.
                        _interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                _interstitialAd = null;
                                Log.d("TAG", "interstitialAd The ad was dismissed.");

                                loadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                _interstitialAd = null;
                                Log.d("TAG", "interstitialAd The ad failed to show.");
                                if (_admobManagerCallback != null) {
                                    _admobManagerCallback.onInterstitialFailedToShowFullScreenContent(adError.getCode(), adError.getMessage());
                                }
                                delayCallLoadInterstitial();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "interstitialAd The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, "interstitialAd onAdFailedToLoad " + loadAdError.getMessage());
                        _interstitialAd = null;
                        if (_admobManagerCallback != null) {
                            _admobManagerCallback.onInterstitialFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                        }
                        delayCallLoadInterstitial();
                    }
                });
    }

    /**
     * Uses the same schedule as the banner: wait 2 s, then 4 s, then give up with
     * onInterstitialFailedToLoadWithAllTry on the third consecutive failure.
     */
    private void delayCallLoadInterstitial() {
        _interstitialRetryCounter++;
        if (_interstitialRetryCounter >= _interstitialRetryMaxCount) {
            if (_admobManagerCallback != null) {
                _admobManagerCallback.onInterstitialFailedToLoadWithAllTry();
            }
            return;
        }

        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _interstitialRetryCounter)));
        Log.i(TAG, "delayCallLoadInterstitial " + delayMillis);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
            }
        }, delayMillis);
    }

    /**
     * When no interstitial is loaded, this only logs; no callback is sent for that case.
     */
    public void showInterstitial() {
        if (_interstitialAd != null) {
            _interstitialAd.show(_activity);
        } else {
            Log.i(TAG, "Interstitial did not load");
        }
    }

    private void loadRewarded() {
        Log.i(TAG, "loadRewarded");

        if (_rewardedKey == null || "".equals(_rewardedKey)) {
            Log.i(TAG, "loadRewarded _rewardedKey = null");
            return;
        }

        // Skips the request while a rewarded ad is still held, so repeated calls never replace a
        // loaded ad. Dismissal and show failure clear the field before they reload.
        if (_rewardedAd != null) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(_activity, _rewardedKey, adRequest,
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, "RewardedAd onAdFailedToLoad " + loadAdError.getMessage());
                        _rewardedAd = null;
                        if (_admobManagerCallback != null) {
                            _admobManagerCallback.onRewardedFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                        }
                        delayCallLoadRewarded();
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        _rewardedAd = rewardedAd;
                        Log.d(TAG, "RewardedAd onAdLoaded onAdLoaded");
                        _rewardedRetryCounter = 0;
                    }
                });
    }

    /**
     * Uses the same 2 s, 4 s, give-up schedule, counting show failures as well as load failures
     * toward the limit of three.
     */
    private void delayCallLoadRewarded() {
        _rewardedRetryCounter++;
        if (_rewardedRetryCounter >= _rewardedRetryMaxCount) {
            if (_admobManagerCallback != null) {
                _admobManagerCallback.onRewardedFailedToLoadWithAllTry();
            }
            return;
        }

        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _rewardedRetryCounter)));
        Log.i(TAG, "delayCallLoadRewarded " + delayMillis);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewarded();
            }
        }, delayMillis);
    }

    /**
     * With no ad loaded, the caller receives onRewardedFailedToShowFullScreenContent with code
     * 1001 and isAdNotReadyError true. It arrives about 100 ms later on a Timer thread, not
     * synchronously. Nothing is sent without a registered callback, and no load is started here.
     */
    public void showRewardedVideo() {
        if (_rewardedAd == null) {
            if (_admobManagerCallback != null) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask(){
                    public void run(){
                        // Cancelling inside the task ends the Timer's thread after this single
                        // run.
                        timer.cancel();
                        _admobManagerCallback.onRewardedFailedToShowFullScreenContent(1001, "The rewarded ad wasn't ready yet.", true);
                    }
                },100);
            }
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            return;
        }

        // Registered before show so every outcome of this display is observed; a show failure
        // passes isAdNotReadyError false to tell it apart from the not-loaded case above.
        _rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "RewardedAd onAdShowedFullScreenContent onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                Log.d(TAG, "RewardedAd onAdFailedToShowFullScreenContent onAdFailedToShowFullScreenContent");

                _rewardedAd = null;

                if (_admobManagerCallback != null) {
                    _admobManagerCallback.onRewardedFailedToShowFullScreenContent(error.getCode(), error.getMessage(), false);
                }
                delayCallLoadRewarded();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is cleared before loadRewarded, whose guard would otherwise skip the
                // reload; the caller is notified after the new request has been sent.
                _rewardedAd = null;
                Log.d(TAG, "RewardedAd onAdDismissedFullScreenContent onAdDismissedFullScreenContent");
                loadRewarded();

                if (_admobManagerCallback != null) {
                    _admobManagerCallback.onRewardedDismissedFullScreenContent();
                }
            }
        });

        // The reward listener is separate from the dismissal callback, so one display can deliver
        // both onUserEarnedReward and onRewardedDismissedFullScreenContent.
        _rewardedAd.show(_activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d(TAG, "The user earned the reward.");
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                if (_admobManagerCallback != null) {
                    _admobManagerCallback.onUserEarnedReward(rewardAmount, rewardType);
                }
            }
        });
    }
}
