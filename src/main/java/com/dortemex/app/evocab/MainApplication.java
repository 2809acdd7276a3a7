/*
 * Installs the default event bus, opens the vocabulary database once, and then, depending on the
 * stored database status, either starts the lock-screen and background services or deletes the
 * database and shows a warning toast. configureEventBus drives the chain: it installs the bus and
 * calls initDatabase, which calls checkStartupState from its finally block, so the check runs
 * whether opening succeeded or threw.
 */
package com.dortemex.app.evocab;

import android.content.Context;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.support.DatabaseHelper;
import com.dortemex.app.evocab.support.ScreenOffService;
import com.dortemex.app.evocab.support.UnconsciousService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public class MainApplication extends MultiDexApplication {

    /**
     * Must be set before configureEventBus runs, because the database and startup steps read it.
     */
    AppPrefs settings;

    void configureEventBus() {
        EventBusBuilder builder = EventBus.builder();
        // Events with no subscriber are neither logged nor reposted as a no-subscriber event.
        builder.logNoSubscriberMessages(false);
        builder.sendNoSubscriberEvent(false);
        builder.installDefaultEventBus();

        initDatabase();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    void initDatabase() {
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        try {
            db.setTracker(settings);
            // Opening for writing lets the helper create or upgrade the database, with settings
            // passed in as its tracker; exceptions are swallowed, and the outcome is read back
            // from settings in checkStartupState.
            db.getWritableDatabase();
        } catch (Exception e) {
        } finally {
            db.close();
            checkStartupState();
        }
    }

    void checkStartupState() {
        if (settings.isInitializedDb().get() || settings.getInitializedDbStatus().get() == 2) {
            if (settings.isUseLockScreen().getOr(false)) {
                ScreenOffService.start(this);
            }

            if (settings.isUseUnconscious().get()) {
                UnconsciousService.start(this);
            }
        } else if (settings.getInitializedDbStatus().get() == 3){
            deleteDatabase(getString(R.string.db_name));
            showToast(R.string.message_db_fail);
        }
    }

    void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }
}
