/*
 * Search result list: it binds fragment_search to the fields of SearchResultFragment. onCreate
 * swaps in the notifier, and initialize registers the fragment, reads the span count, creates the
 * adapter and repository, then calls applySearchMode. onViewCreated fires the notifier, and
 * onViewChanged finds the RecyclerView and runs setupRecyclerView. refreshAdapter, showResults and
 * the WordCheck event handler hand the inherited code to UiThreadExecutor so it runs on the UI
 * thread.
 */
package com.dortemex.app.evocab.ui.frags;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.event.WordCheck;
import com.dortemex.app.evocab.ui.list.WordListAdapterFactory;

import org.greenrobot.eventbus.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.UiThreadExecutor;

import java.util.Collection;
import java.util.HashMap;

public final class SearchFragment
    extends com.dortemex.app.evocab.ui.frags.SearchResultFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view for lookups. It is null outside the view's lifetime, and internalFindViewById then
     * returns null.
     */
    private View rootView;

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    public SearchFragment() {
        new HashMap<>();
    }

    /**
     * Called from onCreate while getActivity() is available. applySearchMode runs last, after
     * spanCount, resultAdapter and searchRepository are set.
     */
    private void initialize(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        spanCount = resources_.getInteger(R.integer.list_uncom_column_count);
        resultAdapter = WordListAdapterFactory.create(getActivity(), this);
        searchRepository = VocabService.getInstance(getActivity());
        applySearchMode();
    }

    public static SearchFragmentBuilder newBuilder() {
        return new SearchFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        recyclerView = null;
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

    /**
     * The inherited refresh is deferred to the UI thread, so this can be called from a background
     * thread.
     */
    @Override
    public void refreshAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment.super.refreshAdapter();
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onEvent(WordCheck message) {
        final WordCheck wordCheck_ = message;
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment.super.onEvent(wordCheck_);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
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
        // The superclass's setupRecyclerView runs right after, so the layout must contain
        // R.id.recyclerView.
        this.recyclerView = ((RecyclerView) finder.internalFindViewById(R.id.recyclerView));
        setupRecyclerView();
    }

    /**
     * results is captured as final and handed to the superclass later, on the UI thread.
     */
    @Override
    void showResults(final Collection<CategoryWord> results) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment.super.showResults(results);
            }
        }, 0L);
    }

    public static class SearchFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<SearchFragment.SearchFragmentBuilder, SearchResultFragment>
    {


        /**
         * Creates the fragment with the builder's arguments and returns it as
         * SearchResultFragment.
         */
        public SearchResultFragment build() {
            SearchFragment searchFragment_ = new SearchFragment();
            searchFragment_.setArguments(args);
            return searchFragment_;
        }

    }

}
