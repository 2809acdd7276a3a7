/*
 * Wires GameActivity to its layout and services through AndroidAnnotations support types. The
 * onCreate method fills the service fields before the parent's onCreate runs. Setting the layout
 * then makes the notifier call onViewChanged, which binds the view pager and builds its pages.
 * Event handlers move the parent logic onto the main thread, and a nested builder makes intents
 * that target this subclass.
 */
package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.GameState;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.CloseEvent;
import com.dortemex.app.evocab.event.FinishEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameActivity_
    extends GameActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. While onCreate makes it the current notifier, initialize registers
     * this activity on it, so later content view changes reach onViewChanged here.
     */
    private final OnViewChangedNotifier injectionHelper_ = new OnViewChangedNotifier();

    public GameActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and put back after the parent onCreate. This way the
        // registration in initialize lands on injectionHelper_ and not on whatever notifier was
        // current.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injectionHelper_);
        // Runs before super.onCreate, so gameController and gameState are set and setupController
        // has run by the time the parent's onCreate starts.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        // Set last because this call triggers onViewChanged. The pager is therefore only looked up
        // once the layout exists.
        setContentView(R.layout.activity_game);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content view change runs onViewChanged again, so viewPager is rebound and
        // setupPager is called again each time.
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
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        VocabService.getInstance(this);
        gameController = ThreadedAdManager.getInstance(this);
        gameState = GameState.getInstance(this);
        // The same value is passed as flags and mask, so only these bits are switched on and the
        // other window flags keep their state.
        getWindow().setFlags(1024, 1024);
        // Runs before any view is set. Work that needs the pager belongs in setupPager, which
        // onViewChanged calls.
        setupController();
    }

    @Override
    public <T extends View> T internalFindViewById(int resourceId) {
        return ((T) findViewById(resourceId));
    }

    public static GameActivityIntentBuilder intentBuilder(Context context) {
        return new GameActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the current layout lacks this id, viewPager is null when setupPager runs.
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        setupPager();
    }

    @Override
    @Subscribe
    public void onEvent(final CloseEvent event) {
        // The parent handler is wrapped in a Runnable for UiThreadExecutor.runTask instead of being
        // called inline.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // EventBus delivers on the posting thread, so running the parent handler here
                // keeps its work on the main thread.
                GameActivity_.super.onEvent(event);
            }

        }
        , 0);
    }

    @Override
    @Subscribe
    public void onEvent(final FinishEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // LockActivity posts FinishEvent from its onPostCreate; it reaches the parent
                // handler through this same hand-off.
                GameActivity_.super.onEvent(event);
            }

        }
        , 0);
    }

    /**
     * Intents built here target GameActivity_, so the wiring above runs whenever the screen
     * starts.
     */
    public static class GameActivityIntentBuilder
        extends ActivityIntentBuilder<GameActivityIntentBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public GameActivityIntentBuilder(Context context) {
            super(context, GameActivity_.class);
        }

        // a: context, b: intent, c: start options, all held by the base builder
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment, then a platform fragment, then an Activity context. The
            // support fragment path does not pass lastOptions.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        androidx.core.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the screen is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
