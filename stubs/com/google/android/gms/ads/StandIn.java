// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not a class of the SDK,
// but what the stand-in's ads share. Answers come later on the main looper, as the SDK's do, and
// a load fails while the device has no connected network.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class StandIn {
    private StandIn() {
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * The error a load made now meets: null while the device has a connected network, else a
     * network error (code 2).
     */
    public static LoadAdError loadError(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return null;
        }
        return new LoadAdError(2, "Network error.");
    }

    /**
     * Loads a full-screen ad: the callback later gets the given ad, or the network error.
     */
    public static <AdT> void load(Context context, final AdT ad, final AdLoadCallback<AdT> callback) {
        // The network is read when load is called, not when its answer runs; in the SDK, the
        // outcome depends on the request it makes afterwards.
        final LoadAdError error = loadError(context);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }
}
