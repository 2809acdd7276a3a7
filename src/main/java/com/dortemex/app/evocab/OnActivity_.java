/*
 * Supplies OnActivity's fields and views through AndroidAnnotations helpers. onCreate fills
 * settings, the audio manager and the ad manager before the base onCreate runs, then sets the lock
 * layout, which fires onViewChanged to bind the two views and hide them. The nested builder starts
 * this activity, optionally for a result.
 */
package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnActivity_
    extends OnActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's listener during initComponents and notifies it whenever content is
     * set.
     */
    private final OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();

    public OnActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while components are set up, then the previous one is
        // restored.
        OnViewChangedNotifier previousBindingHelper = OnViewChangedNotifier.replaceNotifier(bindingHelper);
        // Must come before super.onCreate, so the fields exist before the base class runs.
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBindingHelper);
        // Setting the layout fires onViewChanged, so the views are bound and hidden right away.
        setContentView(R.layout.activity_lock);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listener, so views are bound again on any
        // content change.
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindingHelper.notifyViewChanged(this);
    }

    private void initComponents(Bundle savedInstanceState) {
        settings = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        VocabService.getInstance(this);
        dialogs = ThreadedAdManager.getInstance(this);
        // Applies the font scale before the layout is inflated.
        showDialog();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindingHelper.notifyViewChanged(this);
    }

    public static OnActivity_.OnIntentBuilder intentBuilder(Context context) {
        return new OnActivity_.OnIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        lockOffView = ((View) finder.internalFindViewById(R.id.lockOff));
        menuView = ((View) finder.internalFindViewById(R.id.menu));
        // Runs after both views are bound, since hideViews uses them.
        hideViews();
    }

    public static class OnIntentBuilder
        extends ActivityIntentBuilder<OnActivity_.OnIntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public OnIntentBuilder(Context context) {
            super(context, OnActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the starter in order: support fragment, then platform fragment, then an
            // Activity context; a plain context starts the activity without a result.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
