/*
 * Lock-screen activity that stays registered on the event bus for its lifetime, shows caption URLs
 * in a web view dialog and routes the volume keys to media volume. On back it either finishes at
 * once or asks through the ad dialog, depending on the exit mode setting. A subclass must supply
 * settings, dialogs and audioManager and bind both views before hideViews runs.
 */
package com.dortemex.app.evocab;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.Caption;
import com.dortemex.app.evocab.support.EventBusObserver;
import com.dortemex.app.evocab.ui.dialog.BindableWebViewDialog;
import com.dortemex.app.evocab.ui.dialog.WebViewDialog;

import org.greenrobot.eventbus.Subscribe;

public class OnActivity extends AppCompatActivity {

    View lockOffView;

    View menuView;

    AudioManager audioManager;

    AdManager dialogs;

    AppPrefs settings;

    /**
     * One dialog instance, reused for every caption event.
     */
    private WebViewDialog webViewDialog = BindableWebViewDialog.builder().build();

    void showDialog() {

        dialogs.applyFontScale(OnActivity.this);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
    }

    @Subscribe
    public void onEvent(Caption event) {
        webViewDialog.showUrl(event.getText(), getSupportFragmentManager());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change media volume and are consumed, and back goes to handleBack.
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
        }

        return false;
    }

    private void handleBack() {
        // An exit mode of 1 finishes immediately; any other value asks first through the ad
        // dialog.
        if (settings.exitMode().get() == 1) {
            finish();
        } else {
            dialogs.showAdDialog(OnActivity.this, R.string.label_onlock_finish,
                    (di, which) -> finish());
        }
    }

    /**
     * Called once the views are bound, so the menu and lock-off views start hidden.
     */
    void hideViews() {
        menuView.setVisibility(View.GONE);
        lockOffView.setVisibility(View.GONE);

    }
}
