/*
 * Supplies MainActivity's dependencies and views through AndroidAnnotations helpers. onCreate
 * fills the preference, audio, repository and ad-manager fields before MainActivity.onCreate reads
 * them, then sets the layout, which fires onViewChanged to bind views and call initViews. While
 * resumed it listens for connectivity broadcasts to reload reward ads, and it moves the finish
 * event and spinner population onto the UI thread. The nested builder starts this activity,
 * optionally for a result.
 */
package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.event.FinishEvent;
import com.dortemex.app.evocab.ui.view.WritingPadView;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.Subscribe;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the view-changed listeners registered during initComponents and notifies them each
     * time content is set.
     */
    private final OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();
    private final IntentFilter connectivityFilter;
    /**
     * Registered only between onResume and onPause; each connectivity broadcast retries loading a
     * reward ad.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshContent();
        }
    }
    ;

    public MainActivity_() {
        new HashMap<>();
        connectivityFilter = new IntentFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while components are set up, so
        // registerOnViewChangedListener in initComponents attaches this activity to it; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousBindingHelper = OnViewChangedNotifier.replaceNotifier(bindingHelper);
        // Must come before super.onCreate, which reads settings to decide whether to start the
        // screen-off service.
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBindingHelper);
        // Setting the layout last fires onViewChanged, so views are bound and initViews runs after
        // the pager adapter exists.
        setContentView(R.layout.activity_main);
    }

    @Override
    @Subscribe
    public void onEvent(final FinishEvent event) {
        // Finishing is posted to the UI thread with no delay, so a finish event posted from any
        // thread is handled there.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                MainActivity_.super.onEvent(event);
            }

        } , 0);
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume, so the receiver is attached only while the
        // screen is in the foreground.
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listeners, so the view fields are bound again
        // whenever content changes.
        bindingHelper.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns; a mismatch surfaces as a cast
        // failure at the assignment.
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
        vocabRepository = VocabService.getInstance(this);
        dialogs = ThreadedAdManager.getInstance(this);
        // The connectivity broadcast action that the receiver listens for.
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Runs before the layout exists, so the font scale is applied before any view is inflated.
        showDialog();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindingHelper.notifyViewChanged(this);
    }

    public static MainActivity_.MainIntentBuilder intentBuilder(Context context) {
        return new MainActivity_.MainIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Binds each view field from the inflated layout.
        toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
        drawerLayout = ((DrawerLayout) finder.internalFindViewById(R.id.drawerLayout));
        navigationView = ((NavigationView) finder.internalFindViewById(R.id.navigationView));
        finder.internalFindViewById(R.id.progressView);
        viewPager = ((ViewPager) finder.internalFindViewById(R.id.mainViewPager));
        writingPad = ((WritingPadView) finder.internalFindViewById(R.id.writingPad));
        noAdsView = finder.internalFindViewById(R.id.noAds);
        // The no-ads view may be absent from the layout; when it is present, a tap opens the
        // purchase dialog.
        if (noAdsView!= null) {
            noAdsView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    showNoAdsDialog();
                }
            });
        }
        // Runs last, once every view field is set.
        initViews();
    }

    @Override
    void populateSpinner(final Menu menu, final List<Category> collections) {
        // The categories callback can arrive on any thread, so filling the spinner is posted to
        // the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                MainActivity_.super.populateSpinner(menu, collections);
            }

        } , 0);
    }

    public static class MainIntentBuilder
        extends ActivityIntentBuilder<MainActivity_.MainIntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public MainIntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the starter in order: support fragment, then platform fragment, then an
            // Activity context; a non-Activity context can only start the activity without a
            // result.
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
