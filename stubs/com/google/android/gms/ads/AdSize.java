// Stand-in for the Google Mobile Ads SDK, which no registry here serves: not the SDK's code.
package com.google.android.gms.ads;

public final class AdSize {
    /** 320 x 50 dp in the SDK; the stand-in's AdView shows no ad, so it keeps no size. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
