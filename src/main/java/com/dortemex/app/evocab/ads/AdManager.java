/*
 * Manages AdMob banner and rewarded video ads, an ad-free window kept in preferences,
 * text-to-speech and font scaling. Subclass setup must fill the package-level fields (context,
 * prefs, ad ids, system services) before any other call. rewardedAd is only created in
 * loadRewardAd, so isRewardLoaded and everything that calls it need loadRewardAd to have run
 * first. A reward load passes through checkInternetConnection before requestRewardAd, and the
 * listener reloads after each close or failure. showRewardAd hands the reward amount to
 * rewardCallback, purchaseNoAds turns it into a later adExpireTime, and isAdFree compares that
 * time with now to hide banners and the reward button.
 */
package com.dortemex.app.evocab.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.event.AdsChangedEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * about Google AdMob view
 */
public class AdManager {


    /**
     * Filled in by subclass setup. Dialog methods use the Activity passed to them, but speech, the
     * font, the SDK and the connection probe use this context.
     */
    Context context;
    AppPrefs prefs;

    /**
     * adAppId goes to MobileAds.initialize; the two unit ids select the banner and the rewarded
     * video.
     */
    String adAppId, bannerUnitId, rewardUnitId;
    ConnectivityManager connectivityManager;
    WindowManager windowManager;


    /**
     * Null until loadRewardAd runs.
     */
    private RewardedVideoAd rewardedAd;

    /**
     * Single banner reused by every ad dialog. Before each reuse it is taken off its old parent,
     * because a view can have only one parent.
     */
    private AdView bannerView;
    /**
     * speechAvailable guards every use of tts. It is true only after the engine reported success
     * and a language was set.
     */
    private TextToSpeech tts;
    private AdRequest adRequest;
    private boolean ttsInitialized, speechAvailable;


    /**
     * Keeps loadRewardAd to one SDK init and one listener per instance.
     */
    private boolean rewardRequested;


    private Typeface typeface;

    /**
     * Tried in this order; the first locale the engine accepts is kept.
     */
    private static final Locale[] SPEECH_LOCALES = new Locale[]{
            Locale.ENGLISH,
            Locale.US,
            Locale.UK
    };

    /**
     * Only the first call creates the view, using whatever context it gets, and starts its first
     * load. Later calls return that same view and ignore the context.
     */
    private AdView getBannerView(Context context) {
        if (bannerView == null) {

            bannerView = new AdView(context);
            bannerView.setAdSize(AdSize.SMART_BANNER);
            bannerView.setAdUnitId(bannerUnitId);
            loadBanner(bannerView);
        }
        return bannerView;
    }

    /**
     * A locale counts only if isLanguageAvailable reports it and setLanguage then accepts it. For
     * example, if ENGLISH is reported as LANG_MISSING_DATA, US is tried next. An exception from
     * setLanguage also moves on to the next locale.
     */
    private boolean trySetSpeechLanguage() {
        for (Locale locale : SPEECH_LOCALES) {
            int result = tts.isLanguageAvailable(locale);
            if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                    result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE ||
                    result == TextToSpeech.LANG_AVAILABLE) {
                try {
                    result = tts.setLanguage(locale);
                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        return true;
                    }
                } catch (Exception e) {
                    //continue
                }
            }
        }
        return false;
    }

    /**
     * Built once and reused for both banner and reward loads.
     */
    private AdRequest buildAdRequest() {
        if (adRequest == null) {


            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    /**
     * True only for an active Wi-Fi or mobile network. Any other network type, no active network,
     * or a null manager gives false.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                result = networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return result;
    }

    /**
     * Sets up the SDK, creates the banner (which starts loading), and attaches the reward
     * listener. It does not request a video: that needs loadRewardIfNeeded, or a later close or
     * failure.
     */
    public void loadRewardAd() {
        if (!rewardRequested) {
            this.rewardRequested = true;

            MobileAds.initialize(context, adAppId);

            getBannerView(context);

            rewardedAd = MobileAds.getRewardedVideoAdInstance(context);

            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                // Whether onRewarded fired during the current showing. Reset on open and after
                // close.
                private boolean rewarded;
                // Counts consecutive load failures; a successful load resets it to zero.
                private int errorCount = 0;

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }


                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Must be set before the close callback so that close does not report an
                    // error.
                    rewarded = true;

                    if (rewardCallback != null) {
                        rewardCallback.onSuccess(rewardItem.getAmount());
                    }

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // A video closed without a reward reports onError. The callback is then
                    // cleared, so the next showRewardAd must supply a new one, and the next video
                    // is queued.
                    if (!rewarded) {
                        rewardCallback.onError();
                    }
                    this.rewarded = false;

                    rewardCallback = null;

                    loadRewardIfNeeded();
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    this.errorCount++;
                    // Example: failures 1 to 4 each trigger a reload; the 5th failure stops
                    // retrying until some other call to loadRewardIfNeeded.
                    if (errorCount < 5) {
                        loadRewardIfNeeded();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    this.rewarded = false;
                }

                @Override
                public void onRewardedVideoCompleted() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    // Tells EventBus subscribers a video is now ready to show.
                    EventBus.getDefault().post(new AdsChangedEvent());
                    this.errorCount = 0;
                }

            });
        }
    }

    public boolean isRewardLoaded() {
        return rewardedAd.isLoaded();
    }

    /**
     * The stored expiry defaults to 0, so the app is not ad-free until a reward writes a future
     * time. Null prefs also give false.
     */
    public boolean isAdFree() {
        return prefs != null &&
                Calendar.getInstance().getTimeInMillis() < prefs.getAdExpireTime().get();
    }

    /**
     * The network probe runs first, and a video is requested only from its onSuccess. If the probe
     * fails, nothing is requested.
     */
    public void loadRewardIfNeeded() {
        if (!isRewardLoaded()) {

            checkInternetConnection(new Callback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    requestRewardAd();
                }
            });

        }
    }

    void requestRewardAd() {
        // Checked again because a video may have finished loading between the caller's check and
        // this call.
        if (!isRewardLoaded()) {

            rewardedAd.loadAd(rewardUnitId, buildAdRequest());

        }
    }

    public void stopSpeech() {
        if (speechAvailable && tts.isSpeaking()) {
            tts.stop();
        }
    }

    //speech

    void initSpeech() {
        // The callback overrides no method; only the engine setup matters here.
        prepareSpeech(new Callback<Boolean>() {
        });
    }


    /**
     * Set only while a video is showing through showRewardAd; cleared when it closes.
     */
    private Callback<Integer> rewardCallback;

    /**
     * Passing adFree = true skips the video while an ad-free window is active; false shows it
     * anyway. With no video loaded, nothing is shown and the callback is never called.
     */
    public void showRewardAd(boolean adFree, Callback<Integer> callback) {

        if (adFree && isAdFree()) {
            return;
        }

        if (isRewardLoaded()) {
            this.rewardCallback = callback;
            rewardedAd.setImmersiveMode(true);
            rewardedAd.show();
        }
    }

    /**
     * How long one rewarded video keeps the app ad-free.
     */
    static final long AD_FREE_PERIOD_MS = 24L * 60 * 60 * 1000;

    /**
     * Receives the reward amount once the video has granted its reward.
     */
    public interface RewardListener {
        void onRewarded(Integer amount);
    }

    /**
     * Shows the reward video; its reward stores an ad-free window of AD_FREE_PERIOD_MS from now,
     * posts AdsChangedEvent and then hands the amount to the listener. A video closed before its
     * reward stores nothing.
     */
    public void purchaseNoAds(boolean adFree, final RewardListener listener) {
        showRewardAd(adFree, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer amount) {
                // Example: a reward at time T stores T + 86,400,000 ms, so isAdFree holds for the
                // next 24 hours. The old expiry is overwritten, not extended.
                prefs.getAdExpireTime().put(Calendar.getInstance().getTimeInMillis() + AD_FREE_PERIOD_MS);
                // The expiry is stored before the event is posted, so subscribers already see
                // isAdFree return true.
                EventBus.getDefault().post(new AdsChangedEvent());
                listener.onRewarded(amount);
            }
        });
    }

    private void initTextToSpeech(final Callback<Boolean> callback) {

        // The status arrives asynchronously. Until then speechAvailable stays false and speak()
        // does nothing. ttsInitialized is set even on failure, so a failed engine is not set up
        // again. A call before the status arrives replaces the engine, so the old one is shut down.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(context, status -> {

            if (status == TextToSpeech.SUCCESS) {
                // Set before the callback runs, so the callback sees the final result.
                speechAvailable = trySetSpeechLanguage();
                callback.onSuccess(speechAvailable);
            }
            ttsInitialized = true;
            callback.onFinish();
        });

    }

    /**
     * Blocking network call, so it must run off the main thread. The order is before, then
     * onSuccess or onError. With no network it calls onError and returns without onFinish; on the
     * HTTP path onFinish always runs last.
     */
    void checkInternetConnection(Callback<Void> callback) {
        callback.before();

        if (!isNetworkAvailable()) {
            callback.onError();
            return;
        }

        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(context.getString(R.string.url_check_http));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Android");
            urlConnection.setConnectTimeout(3000);


            urlConnection.connect();

            // Only HTTP 204 counts as connected. Any other status, 200 included, is treated as no
            // connection.
            if (urlConnection.getResponseCode() == 204) {
                callback.onSuccess(null);
            } else {
                callback.onError();
            }
        } catch (Exception ignored) {
            callback.onError();
        } finally {
            // Runs on success, on a non-204 status and on an exception alike.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            callback.onFinish();
        }
    }

    public void loadBanner(AdView bannerView) {
        // Skips a null view and one already loading, so repeated calls do not stack requests.
        if (bannerView != null && !bannerView.isLoading()) {
            bannerView.loadAd(buildAdRequest());
        }
    }

    public void showAdDialog(Activity activity, int messageId, DialogInterface.OnClickListener listener) {
        showCancelableAdDialog(activity, true, messageId, listener);
    }


    /**
     * A cancelable dialog with one button, with the shared banner as its content unless the app is
     * ad-free.
     */
    public void showCancelableAdDialog(Activity activity, boolean cancelable, int messageId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setCancelable(cancelable);


        builder.setPositiveButton(messageId, listener);


        AlertDialog dialog = builder.create();


        ViewGroup adView = getBannerView(activity);

        if (adView != null) {
            ViewParent parent = adView.getParent();

            // Detaches the banner from the previous dialog; otherwise setView would fail because
            // the view already has a parent.
            if (parent != null) {
                ((ViewGroup) parent).removeView(adView);
            }

            if (!isAdFree()) {
                dialog.setView(adView);
                dialog.setTitle(" ");
            } else {
                // When ad-free, the banner is left out and a text message takes its place.
                dialog.setMessage(activity.getString(R.string.label_continue));
            }
        }

        // Showing a dialog for a finishing or destroyed Activity would fail on its invalid window.
        if (!activity.isFinishing() && !activity.isDestroyed())
            dialog.show();
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/lsansuni.ttf");
        }
        return typeface;
    }

    /**
     * A non-cancelable dialog with two buttons. When the banner is shown, the title set from
     * messageId is replaced by " ".
     */
    public void showTwoButtonAdDialog(Activity activity, int messageId, int positiveId, DialogInterface.OnClickListener eventOfOk,
                                      int negativeId, DialogInterface.OnClickListener eventOfCancel) {


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        builder.setTitle(messageId);
        builder.setPositiveButton(positiveId, eventOfOk);
        builder.setNegativeButton(negativeId, eventOfCancel);


        AlertDialog dialog = builder.create();

        ViewGroup adView = getBannerView(activity);

        if (adView != null) {
            ViewParent parent = adView.getParent();

            if (parent != null) {
                ((ViewGroup) parent).removeView(adView);
            }

            if (!isAdFree()) {
                dialog.setView(adView);
                dialog.setTitle(" ");
            } else {
                dialog.setMessage(activity.getString(R.string.label_continue));
            }
        }

        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * Ad-free: banner and reward button are both GONE. Otherwise the banner is VISIBLE, and the
     * button is VISIBLE only while a video is loaded. Either view may be null.
     */
    public void updateAdVisibility(AdView adView, View btnReward) {

        boolean adFree = isAdFree();
        if (adView != null) {
            adView.setVisibility(adFree ? View.GONE : View.VISIBLE);
        }

        if (btnReward != null) {
            if (adFree) {
                btnReward.setVisibility(View.GONE);
            } else {
                if (isRewardLoaded()) {
                    btnReward.setVisibility(View.VISIBLE);
                } else {
                    btnReward.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reports speechAvailable at once. On the first call that is still false, and initTextToSpeech
     * reports again when the engine status arrives. So a callback passed on the first call can get
     * onSuccess and onFinish twice.
     */
    public void prepareSpeech(final Callback<Boolean> callback) {
        callback.before();

        if (!ttsInitialized) {
            initTextToSpeech(callback);
        }

        callback.onSuccess(speechAvailable);
        callback.onFinish();
    }

    public void speakWord(Word word) {
        speak(word.getWord());
    }

    public void speak(String text) {
        if (speechAvailable) {
            // The rate is re-read from prefs on every call (default 1), so a changed setting
            // applies to the next word.
            tts.setSpeechRate(prefs.getSpeechRate().get());

            // QUEUE_FLUSH drops anything still queued. Below Lollipop the older HashMap overload
            // is used; from Lollipop on, the Bundle and utterance-id overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(
                        text,
                        TextToSpeech.QUEUE_FLUSH,
                        null);

            } else {
                tts.speak(
                        text,
                        TextToSpeech.QUEUE_FLUSH,
                        null, null);
            }
        }
    }

    public void applyFontScale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();

        // Falls back to 0.85 when no value is stored.
        config.fontScale = prefs.getFontScale().getOr(0.85f);

        DisplayMetrics metrics = res.getDisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        // Refills the metrics from the default display, then overrides scaledDensity. Example:
        // fontScale 0.85 and density 2.0 give scaledDensity 1.7, so sp text shrinks while dp sizes
        // stay the same.
        display.getMetrics(metrics);
        metrics.scaledDensity = config.fontScale * metrics.density;

        context.createConfigurationContext(config);
    }
}
