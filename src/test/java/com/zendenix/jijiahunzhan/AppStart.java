/*
 * Runs MainActivity once under Robolectric with a fresh AdmobManager and lets its posted ad
 * answers run. It then asks for each ad format once and lets those answers run too, before
 * printing.
 */
package com.zendenix.jijiahunzhan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.zendenix.jijiahunzhan.ad.AdmobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, Android's host here: mvn -B -q test -Dtest=AppStart
 * Prints AdmobManager's log and the views in web_frame; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // Clears the singleton so that no manager left by an earlier test in the same JVM is
        // reused.
        AdmobManager._instance = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Initialization and the loads it starts answer through posts to the main looper; idling
        // runs them, so the ads are loaded before the show calls.
        shadowOf(Looper.getMainLooper()).idle();

        AdmobManager.getInstance().showBanner();
        AdmobManager.getInstance().showInterstitial();
        AdmobManager.getInstance().showRewardedVideo();
        // The show answers are posted as well and only run here.
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout webFrame = activity.findViewById(R.id.web_frame);
        for (int i = 0; i < webFrame.getChildCount(); i++) {
            System.out.println("in web_frame: " + webFrame.getChildAt(i));
        }
    }
}
