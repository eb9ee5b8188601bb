/*
 * Stand-in for Firebase Analytics (FirebaseAnalytics). Nothing is sent anywhere: each event is
 * written to Logcat (tag "FA") and nowhere else.
 */
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.v("FA", "Logging event: " + name + " " + params);
    }
}
