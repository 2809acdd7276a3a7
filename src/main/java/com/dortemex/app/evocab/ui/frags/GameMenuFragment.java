package com.dortemex.app.evocab.ui.frags;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortemex.app.evocab.ads.AppSession;
import com.dortemex.app.evocab.commverbs.R;

import g.a.a.c.a_2;
import g.a.a.f.b_2;
import g.a.a.f.c_2;

import java.util.HashMap;

/**
 * Game setup menu: category list, word count and hint delay choices, plus the play and history
 * buttons.
 */
public final class GameMenuFragment
    extends com.dortemex.app.evocab.ui.frags.WordFragment
    implements a_2, g.a.a.f.a_2, b_2
{

    private View rootView;

    private final c_2 viewBinder = new c_2();

    public GameMenuFragment() {
        new HashMap<>();
    }

    /**
     * afterInject runs last, once the three label strings and gameState have been set.
     */
    private void initialize(Bundle savedInstanceState) {
        Resources resources_ = f().getResources();
        c_2.a((b_2) this);
        selectCategoryText = resources_.getString(R.string.label_game_select_category);
        selectCountText = resources_.getString(R.string.label_game_select_count);
        selectHintDelayText = resources_.getString(R.string.label_game_select_hint_delay);
        gameState = AppSession.getInstance(f());
        afterInject();
    }

    public static GameMenuFragmentBuilder newBuilder() {
        return new GameMenuFragmentBuilder();
    }

    /**
     * Clears the root view and the four bound fields. The play, history and choice views are
     * locals, so there is nothing else to clear.
     */
    @Override
    public void R() {
        super.R();
        rootView = null;
        categoryLabel = null;
        categoriesLayer = null;
        countLabel = null;
        hintDelayLabel = null;
    }

    @Override
    public <T extends View> T a(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * initialize runs before the inherited c. The previous binder returned by c_2.a is restored
     * right after.
     */
    @Override
    public void c(Bundle savedInstanceState) {
        c_2 previousViewBinder_ = c_2.a(viewBinder);
        initialize(savedInstanceState);
        super.c(savedInstanceState);
        c_2.a(previousViewBinder_);
    }

    /**
     * fragment_game_menu is inflated only when the inherited onCreateView returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game_menu, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.a((g.a.a.f.a_2) this);
    }

    /**
     * The five count views share selectCount, and the three hint-delay views share
     * selectHintDelay. The clicked view is passed in, so the handler can tell which one was
     * chosen.
     */
    @Override
    public void a(g.a.a.f.a_2 finder) {
        this.categoryLabel = ((TextView) finder.a(R.id.categoryLabel));
        finder.a(R.id.categorySelection);
        this.categoriesLayer = ((LinearLayout) finder.a(R.id.categoriesLayer));
        this.countLabel = ((TextView) finder.a(R.id.countLabel));
        this.hintDelayLabel = ((TextView) finder.a(R.id.hintDelayLabel));
        // Any of these is null if fragment_game_menu lacks its id, and that option then gets no
        // listener.
        View play = finder.a(R.id.play);
        View histories = finder.a(R.id.histories);
        View count1 = finder.a(R.id.count1);
        View count2 = finder.a(R.id.count2);
        View count3 = finder.a(R.id.count3);
        View count4 = finder.a(R.id.count4);
        View count5 = finder.a(R.id.count5);
        View hintDelay1 = finder.a(R.id.hintDelay1);
        View hintDelay2 = finder.a(R.id.hintDelay2);
        View hintDelay3 = finder.a(R.id.hintDelay3);
        if (play != null) {
            play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.startGame();
                }
            });
        }
        if (histories != null) {
            histories.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.showHistories();
                }
            });
        }
        if (count1 != null) {
            count1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.selectCount(view);
                }
            });
        }
        if (count2 != null) {
            count2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.selectCount(view);
                }
            });
        }
        if (count3 != null) {
            count3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.selectCount(view);
                }
            });
        }
        if (count4 != null) {
            count4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.selectCount(view);
                }
            });
        }
        if (count5 != null) {
            count5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.selectCount(view);
                }
            });
        }
        if (hintDelay1 != null) {
            hintDelay1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.selectHintDelay(view);
                }
            });
        }
        if (hintDelay2 != null) {
            hintDelay2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.selectHintDelay(view);
                }
            });
        }
        if (hintDelay3 != null) {
            hintDelay3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GameMenuFragment.this.selectHintDelay(view);
                }
            });
        }
        // afterViews runs only after every label is bound and every listener is attached.
        afterViews();
    }

    public static class GameMenuFragmentBuilder
        extends g.a.a.d.d_2<GameMenuFragment.GameMenuFragmentBuilder, WordFragment>
    {


        /**
         * Builds a fresh fragment, passes the builder's a to m, and returns it typed as
         * WordFragment.
         */
        public WordFragment a() {
            GameMenuFragment gameMenuFragment_ = new GameMenuFragment();
            gameMenuFragment_.m(a);
            return gameMenuFragment_;
        }

    }

}
