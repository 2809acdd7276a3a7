/*
 * Wires LockActivity. Before the parent onCreate runs, initialize fills the preferences, the audio
 * and telephony services and the ad controller. Setting the layout then triggers onViewChanged,
 * which hooks up the menu and unlock buttons and starts loading the reward ad. The telephony
 * manager set here is what the parent's onPostCreate and onDestroy use for the call listener. A
 * nested builder makes intents for this class.
 */
package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LockActivity_
    extends LockActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injectionHelper_ = new OnViewChangedNotifier();

    public LockActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes injectionHelper_ current so that initialize registers on it, then restores the
        // previous notifier.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injectionHelper_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // Triggers onViewChanged, so the click listeners and stopCheck only run once the views
        // exist.
        setContentView(R.layout.activity_lock);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper_.notifyViewChanged(this);
    }

    private void initialize(Bundle savedInstanceState) {
        preferences = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // onKeyDown needs audioManager for the volume keys, and onPostCreate needs
        // telephonyManager for the call listener. Both are set here, before either can run.
        audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        VocabService.getInstance(this);
        // Assigned before startCheck, which calls applyFontScale on it.
        controller = ThreadedAdManager.getInstance(this);
        startCheck();
    }

    @Override
    public <T extends View> T internalFindViewById(int resourceId) {
        return ((T) findViewById(resourceId));
    }

    public static LockActivityIntentBuilder intentBuilder(Context context) {
        return new LockActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_menu = hasViews.internalFindViewById(R.id.menu);
        View view_lockOff = hasViews.internalFindViewById(R.id.lockOff);
        // The null checks let a layout without menu or lockOff skip that listener instead of
        // failing.
        if (view_menu!= null) {
            view_menu.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openLauncher();
                }

            }
            );
        }
        if (view_lockOff!= null) {
            view_lockOff.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The unlock itself happens in the dialog callback inside confirmUnlock.
                    confirmUnlock();
                }

            }
            );
        }
        // Runs on every content view change, so each change starts another reward ad load through
        // stopCheck.
        stopCheck();
    }

    /**
     * Intents built here target LockActivity_, so the lock screen starts with the wiring above.
     */
    public static class LockActivityIntentBuilder
        extends ActivityIntentBuilder<LockActivityIntentBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public LockActivityIntentBuilder(Context context) {
            super(context, LockActivity_.class);
        }

        // a: context, b: intent, c: start options, all held by the base builder
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // With no fragment set, an Activity context gets a start that returns a
                    // result. Any other context starts the screen with no result.
                    if (context instanceof Activity) {
                        androidx.core.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
