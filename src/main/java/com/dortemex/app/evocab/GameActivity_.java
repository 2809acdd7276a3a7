package com.dortemex.app.evocab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dortemex.app.evocab.ads.AdManager_;
import com.dortemex.app.evocab.ads.AppPrefs_;
import com.dortemex.app.evocab.ads.GameState_;
import com.dortemex.app.evocab.ads.VocabService_;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.CloseScreens;
import com.dortemex.app.evocab.event.LockScreenOpened;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * Subclass that fills GameActivity's fields and binds its view. intentBuilder targets this class,
 * so this subclass is the one started.
 */
public final class GameActivity_
    extends GameActivity
    implements g.a.a.c.a_2, g.a.a.f.a_2, g.a.a.f.b_2
{

    private final g.a.a.f.c_2 injectionHelper_ = new g.a.a.f.c_2();

    public GameActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value replaced here is kept in previousValue and put back once super.onCreate has
        // returned.
        g.a.a.f.c_2 previousValue = g.a.a.f.c_2.a(injectionHelper_);
        // initialize runs before super.onCreate, so controller and state are already assigned when
        // setupController and the parent's onCreate run.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        g.a.a.f.c_2.a(previousValue);
        // The layout is set last. The setContentView override then passes this activity to
        // injectionHelper_.a.
        setContentView(R.layout.activity_game);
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
        new AppPrefs_(this);
        g.a.a.f.c_2.a((g.a.a.f.b_2) this);
        VocabService_.getInstance_(this);
        controller = AdManager_.getInstance_(this);
        state = GameState_.getInstance_(this);
        // Window flag 1024 is applied here, before any content view is attached.
        getWindow().setFlags(1024, 1024);
        setupController();
    }

    @Override
    public <T extends View> T a(int resourceId) {
        // This is an unchecked cast. Asking for the wrong view type fails with ClassCastException
        // where the caller uses the result, not here. An unknown id gives null.
        return ((T) findViewById(resourceId));
    }

    public static GameActivityIntentBuilder intentBuilder(Context context) {
        return new GameActivityIntentBuilder(context);
    }

    @Override
    public void a(g.a.a.f.a_2 hasViews) {
        // setupPager runs straight after the lookup. If the layout has no R.id.viewPager, the
        // pager is null at that point.
        viewPager = ((ViewPager) hasViews.a(R.id.viewPager));
        setupPager();
    }

    @Override
    @Subscribe
    public void onEvent(final CloseScreens event) {
        // The parent handler is wrapped in a Runnable and passed to g.a.a.b_2.a instead of being
        // called inline.
        g.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.onEvent(event);
            }

        }
        , 0);
    }

    @Override
    @Subscribe
    public void onEvent(final LockScreenOpened event) {
        g.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                GameActivity_.super.onEvent(event);
            }

        }
        , 0);
    }

    public static class GameActivityIntentBuilder
        extends g.a.a.d.a_2<GameActivityIntentBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment supportFragment_;

        public GameActivityIntentBuilder(Context context) {
            super(context, GameActivity_.class);
        }

        // a: context, b: intent, c: start options, all held by the base builder
        @Override
        public g.a.a.d.f_2 b(int requestCode) {
            // Targets are tried in this order: support fragment, then platform fragment, then an
            // Activity context. The support fragment path drops the start options c.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(b, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(b, requestCode, c);
                } else {
                    if (a instanceof Activity) {
                        androidx.core.app.ActivityCompat.startActivityForResult(((Activity) a), b, requestCode, c);
                    } else {
                        // A non-Activity context cannot get a result back, so requestCode is
                        // ignored on this path.
                        a.startActivity(b, c);
                    }
                }
            }
            return new g.a.a.d.f_2(a);
        }

    }

}
