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

import g.a.a.c.a_2;
import g.a.a.f.b_2;
import g.a.a.f.c_2;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

/**
 * Fills VocabListFragment's fields from resources and the fragment_list_items layout. Its event
 * handlers, showState and showPage all forward through g.a.a.b_2.a with a 0L delay. WordsReload is
 * not overridden, so the base handler runs it directly.
 */
public final class VocabItemsFragment extends VocabListFragment implements a_2, g.a.a.f.a_2, b_2 {
    private View contentView;
    private final c_2 onViewChangedNotifier = new c_2();

    public VocabItemsFragment() {
        new HashMap<>();
    }

    private void initDependencies(Bundle savedInstanceState) {
        Resources res = f().getResources();
        c_2.a((b_2) this);
        // Column counts come from integer resources, so they can differ per configuration.
        completedColumnCount =  res.getInteger(R.integer.list_comp_column_count);
        uncompletedColumnCount = res.getInteger(R.integer.list_uncom_column_count);
        checkColumnCount = res.getInteger(R.integer.list_check_column_count);
        // The adapter must exist before readArguments(), which calls adapter.setCollectionType.
        adapter = WordListAdapterFactory.create(f(), this);
        dataSource = VocabService.getInstance(f());
        readArguments();
    }

    public static VocabItemsFragmentBuilder builder() {
        return new VocabItemsFragmentBuilder();
    }

    @Override
    public void R() {
        // The base class null-checks refreshLayout, recyclerView and stateView for callbacks that
        // land after they are cleared.
        super.R();
        contentView = null;
        refreshLayout = null;
        recyclerView = null;
        stateView = null;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        c_2 previousNotifier = c_2.a(onViewChangedNotifier);
        initDependencies(savedInstanceState);
        super.c(savedInstanceState);
        c_2.a(previousNotifier);
    }

    // The event handlers below hand the work over to the UI thread.
    @Override
    @Subscribe
    public void onEvent(final WordsMore event) {
        g.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                // VocabItemsFragment.super reaches the base handler. A plain onEvent call would
                // re-enter this override without end.
                VocabItemsFragment.super.onEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onEvent(final WordCheck event) {
        g.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.onEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onEvent(final WordComplete event) {
        g.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.onEvent(event);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T a(int id) {
        View view = this.contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.a(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_list_items, container, false);
        }
        return contentView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        onViewChangedNotifier.a((g.a.a.f.a_2) this);
    }

    @Override
    public void a(g.a.a.f.a_2 hasViews) {
        // setupList() dereferences refreshLayout and recyclerView, so the layout must contain both
        // ids.
        refreshLayout = (SwipeRefreshLayout) hasViews.a(R.id.refreshLayout);
        recyclerView = (RecyclerView) hasViews.a(R.id.recyclerView);
        stateView = (TextView) hasViews.a(R.id.stateView);
        setupList();
    }

    @Override
    void showState(final CategoryWord.ProgressState data) {
        // loadPage() reaches this override from the dataSource callback, so count updates also go
        // through g.a.a.b_2.a.
        g.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.showState(data);
            }
        }, 0L);
    }

    @Override
    void showPage(final Lesson lesson) {
        // showPage is reached from data callbacks as well, so page replacement goes through the
        // same path.
        g.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                VocabItemsFragment.super.showPage(lesson);
            }
        }, 0L);
    }

    public static class VocabItemsFragmentBuilder extends g.a.a.d.d_2<
                VocabItemsFragmentBuilder, VocabListFragment> {
        @Override
        public VocabListFragment a() {
            // Each call creates a new fragment and passes it the builder's a field.
            VocabItemsFragment fragment = new VocabItemsFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
