package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortemex.app.evocab.ads.AdManager_;
import com.dortemex.app.evocab.ads.AppPrefs_;
import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

/**
 * Subclass that assigns LauncherActivity's preferences, controller and messageView. intentBuilder
 * starts this class.
 */
public final class LauncherActivity_
    extends LauncherActivity
    implements g.a.a.c.a_2, g.a.a.f.a_2, g.a.a.f.b_2
{

    private final g.a.a.f.c_2 injectionHelper_ = new g.a.a.f.c_2();

    public LauncherActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value replaced here is saved and restored around initialize and the parent's
        // onCreate.
        g.a.a.f.c_2 previousValue = g.a.a.f.c_2.a(injectionHelper_);
        // initialize must assign controller before startCheck uses it. Both fields are set before
        // super.onCreate, so onPostCreate can already read preferences.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        g.a.a.f.c_2.a(previousValue);
        // The layout is set last. setContentView then passes this activity to injectionHelper_.a.
        setContentView(R.layout.activity_launcher);
    }

    @Override
    void checkStartup() {
        // The parent method runs inside a Runnable handed to g.a.a.b_2.a, not directly. The
        // overrides below follow the same pattern.
        g.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                LauncherActivity_.super.checkStartup();
            }

        }
        , 0);
    }

    @Override
    void openMainActivity() {
        g.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                LauncherActivity_.super.openMainActivity();
            }

        }
        , 0);
    }

    @Override
    void proceedToMain() {
        g.a.a.b_2.a("", new Runnable() {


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
        injectionHelper_.a((g.a.a.f.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper_.a((g.a.a.f.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper_.a((g.a.a.f.a_2) this);
    }

    private void initialize(Bundle savedInstanceState) {
        preferences = new AppPrefs_(this);
        g.a.a.f.c_2.a((g.a.a.f.b_2) this);
        controller = AdManager_.getInstance_(this);
        startCheck();
    }

    @Override
    public <T extends View> T a(int resourceId) {
        return ((T) findViewById(resourceId));
    }

    public static LauncherActivityIntentBuilder intentBuilder(Context context) {
        return new LauncherActivityIntentBuilder(context);
    }

    @Override
    public void a(g.a.a.f.a_2 hasViews) {
        // messageView stays null until this runs, so setMessage only works once the layout has
        // been set.
        messageView = ((TextView) hasViews.a(R.id.progressMessage));
    }

    @Override
    void setMessage(final String msg) {
        // msg is final so the Runnable can capture it.
        g.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                LauncherActivity_.super.setMessage(msg);
            }

        }
        , 0);
    }

    public static class LauncherActivityIntentBuilder
        extends g.a.a.d.a_2<LauncherActivityIntentBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public LauncherActivityIntentBuilder(Context context) {
            super(context, LauncherActivity_.class);
        }

        // a: context, b: intent, c: start options, all held by the base builder
        @Override
        public g.a.a.d.f_2 b(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context. Only the support fragment path leaves out the options c.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(b, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(b, requestCode, c);
                } else {
                    if (a instanceof Activity) {
                        androidx.core.app.ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
                    } else {
                        // A plain Context cannot return a result, so requestCode is not used here.
                        a.startActivity(b, c);
                    }
                }
            }
            return new g.a.a.d.f_2(a);
        }

    }

}
