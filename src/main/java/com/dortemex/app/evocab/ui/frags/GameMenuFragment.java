/*
 * Game setup menu: it binds labels and option buttons from fragment_game_menu to the fields and
 * handlers of WordFragment. Creation follows a fixed order. onCreate swaps in this fragment's
 * notifier, and initialize registers the listener, loads three label strings and the GameState
 * instance, then calls afterInject. After the view exists, onViewCreated fires the notifier, and
 * onViewChanged binds four views, wires the click handlers and finally calls afterViews.
 * onDestroyView clears the bound fields so they do not point at a destroyed view.
 */
package com.dortemex.app.evocab.ui.frags;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortemex.app.evocab.ads.GameState;
import com.dortemex.app.evocab.commverbs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.FragmentBuilder;

import java.util.HashMap;

public final class GameMenuFragment
    extends com.dortemex.app.evocab.ui.frags.WordFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the view returned by onCreateView. All lookups go through it, and it is null outside
     * the view's lifetime.
     */
    private View rootView;

    /**
     * Must be current while initialize registers the listener, or onViewChanged would not reach
     * this fragment.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    public GameMenuFragment() {
        new HashMap<>();
    }

    /**
     * Runs from onCreate, so getActivity() is already available. Resource strings and GameState
     * are loaded here, before any view exists.
     */
    private void initialize(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        selectCategoryText = resources_.getString(R.string.label_game_select_category);
        selectCountText = resources_.getString(R.string.label_game_select_count);
        selectHintDelayText = resources_.getString(R.string.label_game_select_hint_delay);
        gameState = GameState.getInstance(getActivity());
        // Called last, so it can rely on the three strings and gameState being set.
        afterInject();
    }

    public static GameMenuFragmentBuilder newBuilder() {
        return new GameMenuFragmentBuilder();
    }

    /**
     * Only the four views kept as fields are cleared. The click targets were never stored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        categoryLabel = null;
        categoriesLayer = null;
        countLabel = null;
        hintDelayLabel = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Guards lookups made before the view is created or after it is destroyed.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * initialize runs before super.onCreate; the binder that replaceNotifier returned is restored
     * right after.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewBinder_ = OnViewChangedNotifier.replaceNotifier(viewBinder);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder_);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used when there is one; otherwise fragment_game_menu is inflated
        // without attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game_menu, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // These four views stay as fields for WordFragment to update. The ten views looked up
        // below are used only to attach listeners, so they stay local.
        this.categoryLabel = ((TextView) finder.internalFindViewById(R.id.categoryLabel));
        this.categoriesLayer = ((LinearLayout) finder.internalFindViewById(R.id.categoriesLayer));
        this.countLabel = ((TextView) finder.internalFindViewById(R.id.countLabel));
        this.hintDelayLabel = ((TextView) finder.internalFindViewById(R.id.hintDelayLabel));
        View play = finder.internalFindViewById(R.id.play);
        View histories = finder.internalFindViewById(R.id.histories);
        View count1 = finder.internalFindViewById(R.id.count1);
        View count2 = finder.internalFindViewById(R.id.count2);
        View count3 = finder.internalFindViewById(R.id.count3);
        View count4 = finder.internalFindViewById(R.id.count4);
        View count5 = finder.internalFindViewById(R.id.count5);
        View hintDelay1 = finder.internalFindViewById(R.id.hintDelay1);
        View hintDelay2 = finder.internalFindViewById(R.id.hintDelay2);
        View hintDelay3 = finder.internalFindViewById(R.id.hintDelay3);
        // Each listener is attached only if the layout has that id, so a missing view is skipped
        // instead of failing.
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
        // All five count views call the same handler and pass the clicked view, so selectCount has
        // to tell them apart from that argument.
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
        // The three hint delay views likewise share selectHintDelay and are told apart by the view
        // passed in.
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
        // Runs only after the labels are bound and every listener is attached.
        afterViews();
    }

    public static class GameMenuFragmentBuilder
        extends FragmentBuilder<GameMenuFragment.GameMenuFragmentBuilder, WordFragment>
    {


        /**
         * Builds the fragment with the builder's arguments and returns it as the base WordFragment
         * type.
         */
        public WordFragment build() {
            GameMenuFragment gameMenuFragment_ = new GameMenuFragment();
            gameMenuFragment_.setArguments(args);
            return gameMenuFragment_;
        }

    }

}
