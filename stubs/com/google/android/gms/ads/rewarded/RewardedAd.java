// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the SDK's code.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandIn;

public class RewardedAd extends FullScreenAd {
    /** Stands for the reward that the ad unit is set up with. */
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 10;
        }

        @Override
        public String getType() {
            return "coins";
        }
    };

    /**
     * Ignores the ad unit ID and the request, which the SDK loads by.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        StandIn.load(context, new RewardedAd(), callback);
    }

    /**
     * The activity goes unused here; the SDK shows the ad over it.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        showOnce(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(REWARD);
            }
        });
    }
}
