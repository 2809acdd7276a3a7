/*
 * Shows the game history as a grid by filling in the fields that RecyclerFragment works with.
 * onCreate installs this class's notifier, and initialize registers the fragment with it and sets
 * the column count, adapter and GameState source. onCreateView keeps the parent's view or inflates
 * fragment_game_history. onViewCreated then fires the notifier, and the resulting onViewChanged
 * call finds the RecyclerView and runs setupRecyclerView. onDestroyView drops the view references
 * again.
 */
package com.dortemex.app.evocab.ui.frags;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortemex.app.evocab.ads.GameState;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ui.list.CategoryListAdapterFactory;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;

import java.util.HashMap;

public final class GameHistoryFragment
    extends com.dortemex.app.evocab.ui.frags.RecyclerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the layout. internalFindViewById searches only under it, and it is null before
     * onCreateView and after onDestroyView.
     */
    private View rootView;

    /**
     * Delivers onViewChanged to this fragment. It must be the current notifier while initialize
     * registers the listener, and onCreate arranges that.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    public GameHistoryFragment() {
        new HashMap<>();
    }

    /**
     * getActivity() must be non-null here, which holds when this is called from onCreate. The
     * three fields set here are read by setupRecyclerView, so they must exist before the view is
     * created.
     */
    private void initialize(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        columnCount = resources_.getInteger(R.integer.rank_column_count);
        adapter = CategoryListAdapterFactory.create(getActivity(), this);
        dataSource = GameState.getInstance(getActivity());
    }

    public static GameHistoryFragmentBuilder newBuilder() {
        return new GameHistoryFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        recyclerView = null;
    }

    /**
     * Returns null instead of searching when there is no root view, for example for a lookup made
     * after onDestroyView.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * initialize runs before super.onCreate; the binder that replaceNotifier returned is restored
     * afterwards.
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
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game_history, container, false);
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
        // setupRecyclerView uses this field right away, so the layout must contain
        // R.id.recyclerView.
        this.recyclerView = ((RecyclerView) finder.internalFindViewById(R.id.recyclerView));
        setupRecyclerView();
    }

    public static class GameHistoryFragmentBuilder
        extends FragmentBuilder<GameHistoryFragment.GameHistoryFragmentBuilder, RecyclerFragment>
    {


        /**
         * Creates the fragment and hands it the arguments bundle collected by the builder, typed
         * as the base RecyclerFragment.
         */
        public RecyclerFragment build() {
            GameHistoryFragment gameHistoryFragment_ = new GameHistoryFragment();
            gameHistoryFragment_.setArguments(args);
            return gameHistoryFragment_;
        }

    }

}
