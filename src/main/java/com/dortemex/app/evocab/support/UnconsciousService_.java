package com.dortemex.app.evocab.support;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.dortemex.app.evocab.ads.AppPrefs_;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Word;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import g.a.a.a_2;
import g.a.a.b_2;
import g.a.a.d.g_2;

import java.sql.SQLException;

public final class UnconsciousService_ extends UnconsciousService {
    private DatabaseHelper databaseHelper;

    public static UnconsciousServiceBuilder builder(Context context) {
        return new UnconsciousServiceBuilder(context);
    }

    /**
     * Sets up prefs, the notification manager and the three DAOs. A failed DAO is only logged, so
     * that field stays null; loadFilter runs after all three are assigned.
     */
    private void createStopIntent() {
        settings = new AppPrefs_(this);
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
        // Fields are set before super.onCreate so the base class starts with them populated.
        createStopIntent();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Pairs with getHelper in createStopIntent; the helper reference is cleared after release.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

    @Override
    void runWordLoop() {
        a_2.a(new a_2.b_2("", 0, "") {


            @Override
            public void a() {
                // Any throwable from the loop is handed to the default uncaught-exception handler.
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
        // toastResId is final so the Runnable can capture it for the deferred super call.
        b_2.a("", new Runnable() {

            @Override
            public void run() {
                UnconsciousService_.super.showToast(toastResId);
            }

        }, 0);
    }

    public static class UnconsciousServiceBuilder extends g_2<UnconsciousServiceBuilder> {


        public UnconsciousServiceBuilder(Context context) {
            super(context, UnconsciousService_.class);
        }

    }

}
