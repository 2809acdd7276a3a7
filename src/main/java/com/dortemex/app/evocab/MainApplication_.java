/*
 * Assigns settings and the ad manager, then starts the event-bus and database chain before the
 * base onCreate. Database opening moves to a background thread, while the startup check and the
 * toast are posted back to the UI thread, so services start and toasts appear on the main thread.
 */
package com.dortemex.app.evocab;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.ThreadedAdManager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class MainApplication_
    extends MainApplication
{

    @Override
    public void onCreate() {
        setupDependencies();
        super.onCreate();
    }

    private void setupDependencies() {
        settings = new AppPrefs(this);
        ThreadedAdManager.getInstance(this);
        configureEventBus();
    }

    @Override
    void checkStartupState() {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                MainApplication_.super.checkStartupState();
            }

        }, 0);
    }

    @Override
    void initDatabase() {
        // Opens the database off the main thread; any throwable is passed to the default uncaught
        // handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainApplication_.super.initDatabase();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                MainApplication_.super.showToast(resId);
            }

        }, 0);
    }

}
