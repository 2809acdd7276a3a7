/*
 * Process-wide AdManager that fills the base fields from app resources and system services, then
 * routes each call to the right thread. Most overrides post the base method to the main thread
 * through UiThreadExecutor, because they touch views, dialogs or ads. checkInternetConnection
 * instead runs its blocking HTTP probe as a BackgroundExecutor task. So loadRewardIfNeeded probes
 * in the background, then its load request hops back to the main thread. Methods not overridden,
 * such as speak or isAdFree, run on the caller's thread.
 */
package com.dortemex.app.evocab.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Callback;
import com.google.android.gms.ads.AdView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * about Google AdMob view
 */
public final class ThreadedAdManager extends AdManager {


    /**
     * The application context, so the long-lived singleton never holds an Activity.
     */
    private Context appContext;

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static ThreadedAdManager instance;

    private ThreadedAdManager(Context context) {
        this.appContext = context;
    }

    /**
     * Only the first call builds and initializes the instance; later calls ignore their context
     * argument.
     */
    public static ThreadedAdManager getInstance(Context context) {
        if (instance == null) {
            // No notifier is registered while the instance is built and initialized.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ThreadedAdManager(context.getApplicationContext());
            instance.init();
            // Whatever replaceNotifier(null) replaced is put back after init returns.
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    private void init() {

        Resources res = appContext.getResources();
        // prefs must exist before initSpeech, because speak reads the speech rate from it.
        prefs = new AppPrefs(appContext);

        adAppId = res.getString(R.string.admob_app_id);
        bannerUnitId = res.getString(R.string.admob_banner_unit_id);
        rewardUnitId = res.getString(R.string.admob_reward_unit_id);


        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);


        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        // Must be set before initSpeech, which creates TextToSpeech with this context.
        this.context = appContext;

        initSpeech();
    }


    @Override
    public void updateAdVisibility(final AdView adView, final View btnReward) {
        // UiThreadExecutor.runTask gets the base call as a Runnable, delay 0. Other overrides wrap their
        // base call the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ThreadedAdManager.super.updateAdVisibility(adView, btnReward);
            }
        }, 0L);
    }

    @Override
    void requestRewardAd() {
        // Usually reached from the background probe's onSuccess, so the ad load is moved back to
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ThreadedAdManager.super.requestRewardAd();
            }
        }, 0L);
    }

    @Override
    void checkInternetConnection(final Callback<Void> callback) {
        // Runs the blocking probe in a BackgroundExecutor task, so the callbacks run on that task's
        // thread. A Throwable goes to the default uncaught-exception handler instead of escaping
        // the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ThreadedAdManager.super.checkInternetConnection(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showRewardAd(final boolean skipAdFree, final Callback<Integer> callback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ThreadedAdManager.super.showRewardAd(skipAdFree, callback);
            }
        }, 0L);
    }

    @Override
    public void loadBanner(final AdView bannerView) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ThreadedAdManager.super.loadBanner(bannerView);
            }
        }, 0L);
    }

    @Override
    public void showAdDialog(final Activity activity, final int messageId, final DialogInterface.OnClickListener listener) {


        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ThreadedAdManager.super.showAdDialog(activity, messageId, listener);
            }
        }, 0L);


    }

    @Override
    public void showCancelableAdDialog(final Activity activity, final boolean cancelable, final int messageId,
                                       final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ThreadedAdManager.super.showCancelableAdDialog(activity, cancelable, messageId, listener);
            }
        }, 0L);
    }

    @Override
    public void showTwoButtonAdDialog(final Activity activity, final int messageId, final int positiveId,
                                      final DialogInterface.OnClickListener eventOfOk, final int negativeId,
                                      final DialogInterface.OnClickListener eventOfCancel) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ThreadedAdManager.super.showTwoButtonAdDialog(activity, messageId, positiveId, eventOfOk, negativeId, eventOfCancel);
            }
        }, 0L);

    }


}
