/*
 * Checks AdmobManager under Robolectric against the stub ads SDK, where every SDK answer is posted
 * to the main looper and a load fails with code 2 while the shadow connectivity manager has no
 * active network. Each test clears the singleton and keeps the default network so that setNetwork
 * can drop and restore it. It then starts MainActivity through start() so that the recorder
 * catches the first answers, and drives time with the shadow looper. Results are read from three
 * places: the events the recorder lists, counts of exact log messages, and the children of
 * web_frame.
 */
package com.zendenix.jijiahunzhan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zendenix.jijiahunzhan.MainActivity;
import com.zendenix.jijiahunzhan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobManagerTest {
    /**
     * One load failure per format, each with code 2, the network error StandIn gives while
     * offline.
     */
    private static final String[] FAILED_TO_LOAD = {"bannerFailedToLoad 2", "interstitialFailedToLoad 2", "rewardedFailedToLoad 2"};
    private static final String[] GAVE_UP = {"bannerGaveUp", "interstitialGaveUp", "rewardedGaveUp"};

    /**
     * Synchronized because the rewarded not-ready report arrives on another thread while the test
     * thread polls this list.
     */
    private final List<String> _events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Written by that report's thread and read by the test thread, so the test can join that
     * thread; volatile for that reason.
     */
    private volatile Thread _reportThread;
    private final AdmobManagerCallback _recorder = new AdmobManagerCallback() {
        @Override
        public void onBannerFailedToLoad(int errorCode, String errorMessage) {
            _events.add("bannerFailedToLoad " + errorCode);
        }

        @Override
        public void onBannerFailedToLoadWithAllTry() {
            _events.add("bannerGaveUp");
        }

        @Override
        public void onInterstitialFailedToLoad(int errorCode, String errorMessage) {
            _events.add("interstitialFailedToLoad " + errorCode);
        }

        @Override
        public void onInterstitialFailedToLoadWithAllTry() {
            _events.add("interstitialGaveUp");
        }

        @Override
        public void onInterstitialFailedToShowFullScreenContent(int errorCode, String errorMessage) {
            _events.add("interstitialFailedToShow " + errorCode + " " + errorMessage);
        }

        @Override
        public void onRewardedFailedToLoad(int errorCode, String errorMessage) {
            _events.add("rewardedFailedToLoad " + errorCode);
        }

        @Override
        public void onRewardedFailedToLoadWithAllTry() {
            _events.add("rewardedGaveUp");
        }

        // This is the only callback that records its thread, for
        // rewardedNotLoadedIsReportedLaterOffTheMainThread.
        @Override
        public void onRewardedFailedToShowFullScreenContent(int errorCode, String errorMessage, boolean isAdNotReadyError) {
            _reportThread = Thread.currentThread();
            _events.add("rewardedFailedToShow " + errorCode + " " + isAdNotReadyError);
        }

        @Override
        public void onRewardedDismissedFullScreenContent() {
            _events.add("rewardedDismissed");
        }

        @Override
        public void onUserEarnedReward(int rewardAmount, String rewardType) {
            _events.add("reward " + rewardAmount + " " + rewardType);
        }
    };

    private NetworkInfo _network;

    @Before
    public void setUp() {
        AdmobManager._instance = null;
        // Kept before any test drops it, because setNetwork(true) restores this same object; the
        // tests that expect loads to succeed rely on it being connected.
        _network = connectivity().getActiveNetworkInfo();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setNetwork(boolean isConnected) {
        // A null active network makes StandIn.loadError return the code 2 failure for every load
        // made after this call.
        shadowOf(connectivity()).setActiveNetworkInfo(isConnected ? _network : null);
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    /** Starts MainActivity as the app does, with the recorder in place before the first answers. */
    private MainActivity start() {
        // Stops after create, so the recorder is registered after onCreate's own setActivity,
        // registerCallback and initialize, but before the looper runs the posted initialization
        // answer and the loads it starts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        AdmobManager.getInstance().registerCallback(_recorder);
        controller.start().postCreate(null).resume().visible();
        // Runs the initialization answer, then the loadAll it triggers, then each load's answer.
        looper().idle();
        return controller.get();
    }

    private static FrameLayout webFrame(MainActivity activity) {
        return activity.findViewById(R.id.web_frame);
    }

    /**
     * Counts exact matches only, across every log tag, so a message with any extra text is not
     * counted.
     */
    private static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    private int count(String event) {
        return Collections.frequency(_events, event);
    }

    private void assertCounts(String[] events, int expected) {
        for (String event : events) {
            assertEquals(event, expected, count(event));
        }
    }

    /**
     * Happy path: all three formats load at start, and each shows once.
     */
    @Test
    public void startLoadsAllThreeFormats() {
        MainActivity activity = start();

        AdmobManager.getInstance().showBanner();
        AdmobManager.getInstance().showInterstitial();
        AdmobManager.getInstance().showRewardedVideo();
        looper().idle();

        // One child means the banner view was added to the frame.
        assertEquals(1, webFrame(activity).getChildCount());
        assertEquals(1, logged("interstitialAd The ad was shown."));
        // 10 coins is the fixed reward of the stub RewardedAd.
        assertTrue(_events.contains("reward 10 coins"));
    }

    @Test
    public void bannerShowsAtTheBottomCenterAndHidesWithoutReload() {
        MainActivity activity = start();
        AdmobManager manager = AdmobManager.getInstance();

        manager.showBanner();
        View banner = webFrame(activity).getChildAt(0);
        // The banner is expected to sit bottom-centre inside web_frame.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(manager.getIsBannerShow());

        manager.hideBanner();
        assertEquals(0, webFrame(activity).getChildCount());
        assertFalse(manager.getIsBannerShow());

        // Showing again must reuse the hidden view, so it is the same object and there is still
        // one loadBanner log: hiding neither destroyed nor reloaded it.
        manager.showBanner();
        looper().idle();
        assertSame(banner, webFrame(activity).getChildAt(0));
        assertEquals(1, logged("loadBanner"));
    }

    /**
     * Offline, the banner's first load fails; the show request is expected to be kept and honoured
     * when the retry, 2 seconds later, succeeds online.
     */
    @Test
    public void bannerAskedForBeforeItLoadsIsShownByTheRetry() {
        setNetwork(false);
        MainActivity activity = start();

        AdmobManager.getInstance().showBanner();
        // Nothing is added while no banner has loaded.
        assertEquals(0, webFrame(activity).getChildCount());

        setNetwork(true);
        // 2 seconds is the first retry delay, the same one that
        // failedLoadsRetryAfterTwoThenFourSecondsThenGiveUp pins down.
        looper().idleFor(Duration.ofSeconds(2));
        assertEquals(1, webFrame(activity).getChildCount());
        assertTrue(AdmobManager.getInstance().getIsBannerShow());
    }

    /**
     * The dismissal is expected to start the next load straight away: the second loadInterstitial
     * log comes in the same idle, with no back-off wait.
     */
    @Test
    public void interstitialShowsAndTheNextLoadsAtOnce() {
        start();

        AdmobManager.getInstance().showInterstitial();
        looper().idle();
        assertEquals(1, logged("interstitialAd The ad was dismissed."));
        // One load at start plus one after the dismissal.
        assertEquals(2, logged("loadInterstitial"));

        AdmobManager.getInstance().showInterstitial();
        looper().idle();
        assertEquals(2, logged("interstitialAd The ad was shown."));
    }

    @Test
    public void interstitialNotLoadedOnlyLogs() {
        setNetwork(false);
        start();
        // A copy of the start-up failures, so the comparison below shows that the show added no
        // event.
        List<String> before = new ArrayList<String>(_events);

        AdmobManager.getInstance().showInterstitial();
        looper().idle();

        assertEquals(1, logged("Interstitial did not load"));
        // With nothing loaded, showInterstitial sends no callback and only writes the log line.
        assertEquals(before, _events);
    }

    @Test
    public void rewardedPaysTheRewardAndTheNextLoads() {
        start();

        AdmobManager.getInstance().showRewardedVideo();
        looper().idle();
        // Reward before dismissal follows the order of the stub's showOnce.
        assertEquals(Arrays.asList("reward 10 coins", "rewardedDismissed"), _events);

        AdmobManager.getInstance().showRewardedVideo();
        looper().idle();
        assertEquals(2, count("reward 10 coins"));
    }

    /**
     * Unlike the interstitial, a rewarded show with nothing loaded is reported through the
     * callback, later and on another thread, with code 1001 and isAdNotReadyError true.
     */
    @Test
    public void rewardedNotLoadedIsReportedLaterOffTheMainThread() throws InterruptedException {
        setNetwork(false);
        start();
        // Drops the start-up load failures, so only the show's report can remain.
        _events.clear();

        AdmobManager.getInstance().showRewardedVideo();
        // Checked right after the call: no report has arrived yet on the calling thread.
        assertTrue(_events.isEmpty());

        // Polls for up to 100 × 20 ms = 2 seconds without idling the main looper, so the report
        // has to come from another thread.
        for (int i = 0; i < 100 && _events.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("rewardedFailedToShow 1001 true"), _events);
        // The timer's thread ends once it has reported.
        _reportThread.join(2000);
        assertFalse(_reportThread.isAlive());
    }

    /**
     * Offline, each format fails at start (count 1), retries at 2 s (count 2) and at 2 + 4 = 6 s
     * (count 3), and then reports giving up once.
     */
    @Test
    public void failedLoadsRetryAfterTwoThenFourSecondsThenGiveUp() {
        setNetwork(false);
        start();
        assertCounts(FAILED_TO_LOAD, 1);

        // At 1900 ms the first retry is still pending; the next 100 ms reaches 2000 ms.
        looper().idleFor(Duration.ofMillis(1900));
        assertCounts(FAILED_TO_LOAD, 1);
        looper().idleFor(Duration.ofMillis(100));
        assertCounts(FAILED_TO_LOAD, 2);

        // The clock is at 2 s, so the next retry falls 4 s later, at 6 s.
        looper().idleFor(Duration.ofMillis(3900));
        assertCounts(FAILED_TO_LOAD, 2);
        looper().idleFor(Duration.ofMillis(100));
        assertCounts(FAILED_TO_LOAD, 3);
        assertCounts(GAVE_UP, 1);

        // After giving up, a new failure gives up at once, with no retry.
        AdmobManager.getInstance().loadAll();
        // After two minutes there is exactly one new failure and one new give-up per format, so
        // nothing was scheduled after the give-up.
        looper().idleFor(Duration.ofMinutes(2));
        assertCounts(FAILED_TO_LOAD, 4);
        assertCounts(GAVE_UP, 2);
    }

    /**
     * The load fails at 0 s and its retry fails at 2 s (count 2); the network then returns and the
     * retry at 6 s succeeds. That success must clear the count, so the next failure neither gives
     * up nor skips the 2 s retry.
     */
    @Test
    public void aSuccessfulLoadResetsTheRetryCount() {
        setNetwork(false);
        start();
        looper().idleFor(Duration.ofSeconds(2));
        setNetwork(true);
        // From the 2 s mark, 4 s more reaches the second retry at 6 s, which now succeeds, so
        // failures stay at 2.
        looper().idleFor(Duration.ofSeconds(4));
        assertCounts(FAILED_TO_LOAD, 2);

        setNetwork(false);
        AdmobManager.getInstance().loadAll();
        AdmobManager.getInstance().showRewardedVideo();
        looper().idle();
        // These two calls are expected to make exactly one new failure per format and no give-up.
        assertCounts(FAILED_TO_LOAD, 3);
        assertCounts(GAVE_UP, 0);

        looper().idleFor(Duration.ofSeconds(2));
        // The first back-off of 2 s applies again, which shows that the count was reset.
        assertCounts(FAILED_TO_LOAD, 4);
    }

    /**
     * A second show of the same ad fails with the stub's code 1. That failure is expected to
     * schedule a load behind the 2 s back-off rather than at once, so the load counts go from 2 to
     * 3 only after waiting.
     */
    @Test
    public void anAdShownTwiceFailsAndLoadsAgainAfterTheBackOff() {
        start();
        AdmobManager manager = AdmobManager.getInstance();

        manager.showInterstitial();
        manager.showInterstitial();
        manager.showRewardedVideo();
        manager.showRewardedVideo();
        looper().idle();
        assertTrue(_events.contains("interstitialFailedToShow 1 The ad has already been shown."));
        assertTrue(_events.contains("rewardedFailedToShow 1 false"));
        // One load at start plus one after the first show's dismissal; the failed second show has
        // not loaded yet.
        assertEquals(2, logged("loadInterstitial"));
        assertEquals(2, logged("loadRewarded"));

        looper().idleFor(Duration.ofSeconds(2));
        assertEquals(3, logged("loadInterstitial"));
        assertEquals(3, logged("loadRewarded"));
    }

    /**
     * setActivity on a new activity is expected to take the shown banner off the first activity's
     * frame and build a fresh, hidden one. The next showBanner then adds the new view.
     */
    @Test
    public void aNewActivityTakesANewBannerThatStaysHidden() {
        MainActivity first = start();
        AdmobManager.getInstance().showBanner();
        View banner = webFrame(first).getChildAt(0);

        // setup() runs onCreate, whose setActivity and initialize act on the same singleton as
        // before.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        looper().idle();
        assertEquals(0, webFrame(first).getChildCount());
        assertEquals(0, webFrame(second).getChildCount());
        assertFalse(AdmobManager.getInstance().getIsBannerShow());

        AdmobManager.getInstance().showBanner();
        assertNotSame(banner, webFrame(second).getChildAt(0));
        assertEquals(1, webFrame(second).getChildCount());
    }
}
