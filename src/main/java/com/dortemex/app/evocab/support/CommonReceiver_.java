/*
 * Dispatches a received broadcast to at most one CommonReceiver hook, chosen by action, after
 * calling the empty prepare and the base onReceive.
 */
package com.dortemex.app.evocab.support;

import android.content.Context;
import android.content.Intent;

public final class CommonReceiver_
        extends CommonReceiver {

    private void prepare(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        prepare(context);
        super.onReceive(context, intent);

        // Checks run in order and each match returns, so one broadcast triggers at most one hook;
        // PACKAGE_REPLACED is acted on only when the data scheme is package.
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            onBootCompleted(context);
            return;
        }
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            onAppUpdated(context);
            return;
        }
        String scheme = intent.getScheme();
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action) && "package".equals(scheme)) {
            onPackageReplaced(context);
            return;
        }
    }
}
