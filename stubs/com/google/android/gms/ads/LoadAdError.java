// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the SDK's code.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
