package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.dortemex.app.evocab.ads.AdManager_;
import com.dortemex.app.evocab.ads.AppPrefs_;
import com.dortemex.app.evocab.ads.VocabService_;
import com.dortemex.app.evocab.commverbs.R;

import java.util.HashMap;

/**
 * Subclass that fills LockActivity's services and click handlers. intentBuilder starts this class.
 */
public final class LockActivity_
    extends LockActivity
    implements g.a.a.c.a_2, g.a.a.f.a_2, g.a.a.f.b_2
{

    private final g.a.a.f.c_2 injectionHelper_ = new g.a.a.f.c_2();

    public LockActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value replaced here is saved and restored once super.onCreate has returned.
        g.a.a.f.c_2 previousValue = g.a.a.f.c_2.a(injectionHelper_);
        // initialize assigns preferences, audioManager, telephonyManager and controller before
        // super.onCreate. onKeyDown and onPostCreate rely on the managers, and startCheck needs
        // controller.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        g.a.a.f.c_2.a(previousValue);
        // The layout is set last. setContentView then passes this activity to injectionHelper_.a.
        setContentView(R.layout.activity_lock);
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
        audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        VocabService_.getInstance_(this);
        controller = AdManager_.getInstance_(this);
        startCheck();
    }

    @Override
    public <T extends View> T a(int resourceId) {
        // An unchecked cast. A wrong view type throws ClassCastException at the caller, and an
        // unknown id returns null.
        return ((T) findViewById(resourceId));
    }

    public static LockActivityIntentBuilder intentBuilder(Context context) {
        return new LockActivityIntentBuilder(context);
    }

    @Override
    public void a(g.a.a.f.a_2 hasViews) {
        // Either view can be missing from the layout. A null lookup just gets no click handler.
        View view_menu = hasViews.a(R.id.menu);
        View view_lockOff = hasViews.a(R.id.lockOff);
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
                    confirmUnlock();
                }

            }
            );
        }
        // stopCheck runs after the views are looked up and any click handlers are attached.
        stopCheck();
    }

    public static class LockActivityIntentBuilder
        extends g.a.a.d.a_2<LockActivityIntentBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public LockActivityIntentBuilder(Context context) {
            super(context, LockActivity_.class);
        }

        // a: context, b: intent, c: start options, all held by the base builder
        @Override
        public g.a.a.d.f_2 b(int requestCode) {
            // Targets are tried in order: support fragment, platform fragment, Activity context,
            // plain context. The support fragment path drops the options c.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(b, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(b, requestCode, c);
                } else {
                    if (a instanceof Activity) {
                        androidx.core.app.ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
                    } else {
                        // Without an Activity there is no result callback, so requestCode is
                        // ignored.
                        a.startActivity(b, c);
                    }
                }
            }
            return new g.a.a.d.f_2(a);
        }

    }

}
