/*
 * Lock-screen activity that shows while the device is locked. It closes when a call starts, on
 * CloseLockScreen or CloseEvent, or after the user confirms unlock in an ad dialog, which also
 * stores the unlock time. Once set up it posts FinishEvent. The volume keys move one audio stream,
 * and Caption events show their text in a web view dialog. LockActivity_ fills the fields before
 * the parent onCreate runs.
 */
package com.dortemex.app.evocab;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.Caption;
import com.dortemex.app.evocab.event.CloseLockScreen;
import com.dortemex.app.evocab.event.CloseEvent;
import com.dortemex.app.evocab.event.FinishEvent;
import com.dortemex.app.evocab.support.EventBusObserver;
import com.dortemex.app.evocab.ui.dialog.BindableWebViewDialog;
import com.dortemex.app.evocab.ui.dialog.WebViewDialog;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LockActivity extends AppCompatActivity {
    AppPrefs preferences;
    AdManager controller;
    AudioManager audioManager;
    TelephonyManager telephonyManager;
    /**
     * Built once per activity and reused for every Caption event.
     */
    private WebViewDialog lockNotifier = BindableWebViewDialog.builder().build();
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Either of these two call states closes the lock screen; other states are ignored.
            if (state == 1 || state == 2) {
                LockActivity.this.finish();
            }
        }
    };

    void startCheck() {
        this.controller.applyFontScale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
        // The check is strictly above 26. Newer levels call setShowWhenLocked, and older ones add
        // a window flag instead.
        if (Build.VERSION.SDK_INT > 26) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(524288);
        }
        FirebaseAnalytics.getInstance(this);
        Fabric.with(this, new Crashlytics());
    }

    @Subscribe
    public void onEvent(Caption data) {
        this.lockNotifier.showUrl(data.getText(), getSupportFragmentManager());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls onBackPressed but still returns false. Codes 24 and 25 move the same stream
        // one step up or down and return true, so the key is consumed. Every other key returns
        // false.
        if (keyCode == 4) {
            onBackPressed();
            return false;
        } else if (keyCode == 24) {
            this.audioManager.adjustStreamVolume(3, 1, 1);
            return true;
        } else if (keyCode != 25) {
            return false;
        } else {
            this.audioManager.adjustStreamVolume(3, -1, 1);
            return true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts the call state listener that onDestroy later removes with LISTEN_NONE.
        this.telephonyManager.listen(this.phoneStateListener, 32);
        // GameActivity_ receives this event and runs its parent FinishEvent handler on the main
        // thread.
        EventBus.getDefault().post(new FinishEvent());
    }

    @Override
    protected void onDestroy() {
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    void stopCheck() {
        // Called from LockActivity_.onViewChanged after the layout is set.
        this.controller.loadRewardAd();
    }

    void confirmUnlock() {
        this.controller.showAdDialog(this, R.string.label_lock_off, (dialog, which) -> {
            // Stores the confirm time in epoch milliseconds, then closes the lock screen.
            this.preferences.getLockOffTime().put(new Date().getTime());
            finish();
        });
    }

    void openLauncher() {
        // Uses LauncherActivity_'s builder so the launcher starts with its wiring.
        LauncherActivity_.intentBuilder(this).start();
    }

    @Subscribe
    public void onEvent(CloseLockScreen event) {
        finish();
    }

    @Subscribe
    public void onEvent(CloseEvent event) {
        finish();
    }

}
