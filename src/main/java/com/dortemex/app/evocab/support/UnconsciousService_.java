/*
 * Extends UnconsciousService by filling its fields before the parent's onCreate runs. These fields
 * are settings, the notification manager and three DAOs taken from a shared ORMLite helper. It
 * moves runWordLoop onto a background executor and showToast onto the UI thread. The helper it
 * holds is released in onDestroy. The nested builder creates intents that target this class.
 */
package com.dortemex.app.evocab.support;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Word;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

import java.sql.SQLException;

public final class UnconsciousService_ extends UnconsciousService {
    private DatabaseHelper databaseHelper;

    public static UnconsciousServiceBuilder builder(Context context) {
        return new UnconsciousServiceBuilder(context);
    }

    /**
     * Assigns the inherited fields. A DAO that fails to build is only logged and its field is left
     * unassigned. loadFilter runs last, after the DAOs have been attempted.
     */
    private void createStopIntent() {
        settings = new AppPrefs(this);
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            categoryDao = new DatabaseHelper.CategoryDao(databaseHelper.getDao(Category.class));
        } catch (SQLException e) {
            Log.e("UnconsciousService_", "Could not create DAO categoryDao", e);
        }
        try {
            categoryWordDao = new DatabaseHelper.CategoryWordDao(databaseHelper.getDao(CategoryWord.class));
        } catch (SQLException e) {
            Log.e("UnconsciousService_", "Could not create DAO categoryWordDao", e);
        }
        try {
            wordDao = new DatabaseHelper.WordDao(databaseHelper.getDao(Word.class));
        } catch (SQLException e) {
            Log.e("UnconsciousService_", "Could not create DAO wordDao", e);
        }
        loadFilter();
    }

    @Override
    public void onCreate() {
        // Runs first so the parent's onCreate already sees the settings, manager and DAOs.
        createStopIntent();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Gives back the helper reference taken with getHelper in onCreate, as OpenHelperManager
        // counts its users.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    @Override
    void runWordLoop() {
        // Runs the parent loop off the calling thread. Any Throwable is handed to the default
        // uncaught-exception handler, so failures on the worker still reach the app's crash
        // handling.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UnconsciousService_.super.runWordLoop();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    void showToast(final int toastResId) {
        // Posts the parent's toast onto the main thread with no delay, so it can be called from
        // the background loop.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                UnconsciousService_.super.showToast(toastResId);
            }

        }, 0);
    }

    public static class UnconsciousServiceBuilder extends ServiceIntentBuilder<UnconsciousServiceBuilder> {


        public UnconsciousServiceBuilder(Context context) {
            super(context, UnconsciousService_.class);
        }

    }

}
