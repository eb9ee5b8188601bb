/*
 * Shows a topic through TopicViewerBaseActivity and forwards lifecycle events to an
 * AdBannerController. The controller learns its activity and caller label once the base onCreate
 * has run. It then receives restartAd on resume, markResumed on pause, logStart on every focus
 * change and stopAd on destroy.
 */
package tkmv.ui;

import android.os.Bundle;

import app.viewer.AdBannerController;

import jp.quasatro.util.MyLog;

/**
 * トピック表示Activity
 *
 */
public final class TopicViewerActivity extends TopicViewerBaseActivity {
    public static final int INITIAL_INDEX = 0;
    public final AdBannerController lifecycleTracker = new AdBannerController();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleTracker.activity = this;
        lifecycleTracker.caller = "TopicViewerActivity";
    }

    @Override
    public final void onDestroy() {
        // Runs before the base teardown, while the activity is still intact.
        lifecycleTracker.stopAd();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        lifecycleTracker.markResumed();
    }

    @Override
    public final void onResume() {
        super.onResume();

        MyLog.dd("");

        lifecycleTracker.restartAd();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        MyLog.dd("onWindowFocusChanged(hasFocus=" + hasFocus + ")");

        lifecycleTracker.logStart();

        super.onWindowFocusChanged(hasFocus);
    }
}
