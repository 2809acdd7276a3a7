/*
 * Receiver base whose onReceive and three hooks all have empty bodies; CommonReceiver_ chooses
 * which hook to call from the intent action.
 */
package com.dortemex.app.evocab.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    void onBootCompleted(Context context) {
    }

    void onAppUpdated(Context context) {
    }

    void onPackageReplaced(Context context) {
    }
}
