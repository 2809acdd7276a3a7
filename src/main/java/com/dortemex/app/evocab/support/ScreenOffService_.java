/*
 * Supplies ScreenOffService's settings and notification manager, and registers its screen-off and
 * phone-state receivers for the life of the service. The receivers are registered in onCreate
 * after init has filled the filters, and removed in onDestroy before the base class runs its own
 * cleanup.
 */
package com.dortemex.app.evocab.support;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortemex.app.evocab.ads.AppPrefs;

public final class ScreenOffService_ extends ScreenOffService {

    /**
     * Screen-off broadcasts are delivered only to receivers registered at run time, which is why
     * this filter is used with registerReceiver.
     */
    private final IntentFilter screenOffFilter_ = new IntentFilter();
    private final BroadcastReceiver screenOffReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleScreenOff(context, intent);
        }

    };
    private final IntentFilter phoneStateFilter_ = new IntentFilter();
    private final BroadcastReceiver phoneStateReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handlePhoneState(intent);
        }

    };

    private void init() {
        settings = new AppPrefs(this);
        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        screenOffFilter_.addAction("android.intent.action.SCREEN_OFF");
        phoneStateFilter_.addAction("android.intent.action.PHONE_STATE");
    }

    /**
     * The Intent Builder for the "ScreenOffService" Service.
     */
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * init must come first: the base class reads settings later, and both filters are empty until
     * init adds their actions.
     */
    @Override
    public void onCreate() {
        init();
        super.onCreate();
        registerReceiver(screenOffReceiver_, screenOffFilter_);
        registerReceiver(phoneStateReceiver_, phoneStateFilter_);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver_);
        unregisterReceiver(phoneStateReceiver_);
        super.onDestroy();
    }

    /**
     * The intent builder for the "ScreenOffService" service.
     */
    public static class Builder
            extends org.androidannotations.api.builder.ServiceIntentBuilder<Builder> {

        /**
         * Intents built here name ScreenOffService_, so starts reach the subclass that registers
         * the receivers.
         */
        public Builder(Context context) {
            super(context, ScreenOffService_.class);
        }
    }
}
