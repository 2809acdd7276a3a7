/*
 * Wires LauncherActivity. Before the parent onCreate runs, initialize builds the preferences and
 * controller and calls startCheck. The progress text view is bound through the view-changed
 * notifier once the layout is set. The checkStartup, proceedToMain, openMainActivity and
 * setMessage methods each pass their parent logic to UiThreadExecutor so it runs on the main
 * thread. A nested builder makes intents for this class, and LockActivity uses it to open the
 * launcher.
 */
package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LauncherActivity_
    extends LauncherActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injectionHelper_ = new OnViewChangedNotifier();

    public LauncherActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same notifier swap as in the other activities: registration in initialize goes to
        // injectionHelper_, and the previous notifier returns after the parent onCreate.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injectionHelper_);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        setContentView(R.layout.activity_launcher);
    }

    @Override
    void checkStartup() {
        // The parent method runs in a Runnable handed to UiThreadExecutor.runTask, not directly. The
        // overrides below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Because proceedToMain and openMainActivity are overridden the same way, the
                // ready path takes three hand-offs: this run passes to proceedToMain, which passes
                // to openMainActivity, which starts the main screen.
                LauncherActivity_.super.checkStartup();
            }

        }
        , 0);
    }

    @Override
    void openMainActivity() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LauncherActivity_.super.openMainActivity();
            }

        }
        , 0);
    }

    @Override
    void proceedToMain() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LauncherActivity_.super.proceedToMain();
            }

        }
        , 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content view change rebinds messageView through onViewChanged.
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
        // Created here, before the parent onCreate, so preferences is set long before checkStartup
        // reads it from onPostCreate.
        preferences = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before startCheck, which calls controller.applyFontScale. Reversing these two
        // lines would dereference a null controller.
        controller = ThreadedAdManager.getInstance(this);
        startCheck();
    }

    @Override
    public <T extends View> T internalFindViewById(int resourceId) {
        return ((T) findViewById(resourceId));
    }

    public static LauncherActivityIntentBuilder intentBuilder(Context context) {
        return new LauncherActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the text view that setMessage writes the ProgressMessage text into.
        messageView = ((TextView) hasViews.internalFindViewById(R.id.progressMessage));
    }

    @Override
    void setMessage(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // ProgressMessage events can be posted from any thread, so the text view is only
                // touched here, on the main thread.
                LauncherActivity_.super.setMessage(msg);
            }

        }
        , 0);
    }

    /**
     * Intents built here target LauncherActivity_, so the launcher starts with the wiring above.
     */
    public static class LauncherActivityIntentBuilder
        extends ActivityIntentBuilder<LauncherActivityIntentBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public LauncherActivityIntentBuilder(Context context) {
            super(context, LauncherActivity_.class);
        }

        // a: context, b: intent, c: start options, all held by the base builder
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The same launcher choice as the other builders: support fragment, then platform
            // fragment, then Activity. Otherwise it falls back to a plain start that drops the
            // request code.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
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
