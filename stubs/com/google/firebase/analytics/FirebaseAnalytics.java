// Stand-in for com.google.firebase.analytics.FirebaseAnalytics, which no registry serves. No real
// analytics: nothing is recorded or sent.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Only getInstance, unlike the real class, which also has logEvent.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
