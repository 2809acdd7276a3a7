/*
 * Prepares one word list before the base class runs. Column counts come from integer resources,
 * then the adapter and data source are created, and then the collection type is read from the
 * arguments. After onViewCreated, the notifier calls onViewChanged, which finds the swipe-refresh
 * layout, the list and the count label and calls setupList, which starts the first count load.
 * onDestroyView clears those view fields. The base class checks them for null before touching
 * them, so callbacks that arrive later leave the view alone.
 */
package com.dortemex.app.evocab.ui.frags;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Lesson;
import com.dortemex.app.evocab.event.WordCheck;
import com.dortemex.app.evocab.event.WordComplete;
import com.dortemex.app.evocab.event.WordsMore;
import com.dortemex.app.evocab.ui.list.WordListAdapterFactory;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.UiThreadExecutor;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

/**
 * Fills VocabListFragment's fields from resources and the fragment_list_items layout. Its event
 * handlers, showState and showPage all forward through UiThreadExecutor.runTask. WordsReload is
 * not overridden, so the base handler runs it directly.
 */
public final class VocabItemsFragment extends VocabListFragment implements HasViews, OnViewChangedListener {
    /**
     * This is the root view from onCreateView and the only view that internalFindViewById
     * searches.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public VocabItemsFragment() {
        new HashMap<>();
    }

    private void initDependencies(Bundle savedInstanceState) {
        Resources res = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // There is one column count per list kind, and setupList picks among them by collection
        // type.
        completedColumnCount =  res.getInteger(R.integer.list_comp_column_count);
        uncompletedColumnCount = res.getInteger(R.integer.list_uncom_column_count);
        checkColumnCount = res.getInteger(R.integer.list_check_column_count);
        // The adapter must exist before readArguments runs, because readArguments passes the
        // collection type straight to adapter.setCollectionType.
        adapter = WordListAdapterFactory.create(getActivity(), this);
        dataSource = VocabService.getInstance(getActivity());
        readArguments();
    }

    public static VocabItemsFragmentBuilder builder() {
        return new VocabItemsFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        refreshLayout = null;
        recyclerView = null;
        stateView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // This runs before super.onCreate, so adapter, dataSource and type are already set when
        // the base class adds its lifecycle observer.
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    // The event handlers below hand the work over to the UI thread.
    @Override
    @Subscribe
    public void onEvent(final WordsMore event) {
        // The event parameter is final so the runnable can hand the same object to the base
        // handler when it runs with zero delay on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.onEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onEvent(final WordCheck event) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.onEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onEvent(final WordComplete event) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.onEvent(event);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // The layout is inflated only when the superclass supplies no view. attachToRoot is
            // false because the fragment manager adds it to the container.
            contentView = inflater.inflate(R.layout.fragment_list_items, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups run against contentView, and an id that is missing from the layout gives null
        // here.
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        stateView = (TextView) hasViews.internalFindViewById(R.id.stateView);
        // setupList must come after the three lookups, since it uses recyclerView and
        // refreshLayout without a null check.
        setupList();
    }

    @Override
    void showState(final CategoryWord.ProgressState data) {
        // loadPage() reaches this override from the dataSource callback, so count updates also go
        // through UiThreadExecutor.runTask.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.showState(data);
            }
        }, 0L);
    }

    @Override
    void showPage(final Lesson lesson) {
        // Like showState, showPage is reached from a dataSource callback in the base class, after
        // a reload or a swipe refresh. The adapter and view updates are therefore moved to the
        // main thread as well.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.showPage(lesson);
            }
        }, 0L);
    }

    public static class VocabItemsFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<
                VocabItemsFragmentBuilder, VocabListFragment> {
        @Override
        public VocabListFragment build() {
            // The fragment is returned as the base type. readArguments expects the builder's
            // bundle to hold a serializable CollectionType under "type".
            VocabItemsFragment fragment = new VocabItemsFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
