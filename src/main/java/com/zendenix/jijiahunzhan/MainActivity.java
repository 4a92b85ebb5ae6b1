/*
 * Sets up the app's one screen and ties it to the AdmobManager singleton, then starts ad
 * initialization. Loading every ad format waits on the initialization callback, so no load is
 * asked for before initialization reports done.
 */
package com.zendenix.jijiahunzhan;

import android.app.Activity;
import android.os.Bundle;

import com.zendenix.jijiahunzhan.ad.AdmobManager;
import com.zendenix.jijiahunzhan.ad.AdmobManagerCallback;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes before the manager calls, since the tests look for the banner in this
        // layout's web_frame.
        setContentView(R.layout.activity_main);

        // setActivity first: initialize uses the activity, and a new activity gets the banner.
        AdmobManager.getInstance().setActivity(this);
        AdmobManager.getInstance().registerCallback(new AdmobManagerCallback() {
            @Override
            public void onInitializationComplete() {
                AdmobManager.getInstance().loadAll();
            }
        });
        AdmobManager.getInstance().initialize();
    }
}
