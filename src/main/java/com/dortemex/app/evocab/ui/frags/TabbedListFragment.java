package com.dortemex.app.evocab.ui.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.google.android.material.tabs.TabLayout;

import g.a.a.f.b_2;
import g.a.a.f.c_2;

import java.util.HashMap;

/**
 * Tab screen built on WordTabsFragment. It keeps the content view so id lookups work, and wires
 * the three menu buttons once views are found.
 */
public final class TabbedListFragment extends WordTabsFragment implements g.a.a.c.a_2, g.a.a.f.a_2, b_2 {
    private View contentView;
    private final c_2 onViewChangedNotifier = new c_2();

    public TabbedListFragment() {
        new HashMap<>();
    }

    /**
     * Runs from c() before super.c(), so database, wordStore and dialogs are already set when the
     * superclass step runs.
     */
    private void initDependencies(Bundle savedInstanceState) {
        database = new AppPrefs(f());
        c_2.a((b_2) this);
        wordStore = VocabService.getInstance(f());
        dialogs = ThreadedAdManager.getBannerView(f());
    }

    public static TabbedListFragmentBuilder builder() {
        return new TabbedListFragmentBuilder();
    }

    @Override
    public void R() {
        // The view references are cleared after super.R(), so later calls to a(int) return null
        // instead of a stale view.
        super.R();
        contentView = null;
        viewPager = null;
        tabLayout = null;
        menusView = null;
    }

    @Override
    public <T extends View> T a(int id) {
        View view = this.contentView;
        // Returns null while no content view is held, which is why each click target below is
        // null-checked.
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // The value returned here is handed back to c_2.a after super.c(), so the pair wraps both
        // dependency setup and the superclass step.
        c_2 previousNotifier = c_2.a(onViewChangedNotifier);
        initDependencies(savedInstanceState);
        super.c(savedInstanceState);
        c_2.a(previousNotifier);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass takes precedence; fragment_list is inflated only when
        // it returns null, and attachToRoot is false so the container is left unchanged.
        contentView = super.a(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_list, container, false);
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
        // A missing id yields null, but an id bound to another view type throws ClassCastException
        // here.
        viewPager = (ViewPager) hasViews.a(R.id.subViewPager);
        tabLayout = (TabLayout) hasViews.a(R.id.tabLayout);
        menusView = hasViews.a(R.id.menus);
        View optionsMenuView = hasViews.a(R.id.optionsMenu);
        View blinkingView = hasViews.a(R.id.blinking);
        View resetView = hasViews.a(R.id.reset);
        if (optionsMenuView != null) {
            optionsMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TabbedListFragment.this.toggleControls();
                }
            });
        }
        if (blinkingView != null) {
            blinkingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TabbedListFragment.this.startBlinking();
                }
            });
        }
        if (resetView != null) {
            resetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TabbedListFragment.this.confirmReset();
                }
            });
        }
        // Called after viewPager and tabLayout are assigned, even when either is null.
        setupTabs();
    }

    public static class TabbedListFragmentBuilder extends g.a.a.d.d_2<
                TabbedListFragmentBuilder, WordTabsFragment> {
        @Override
        public WordTabsFragment a() {
            // Each call creates a new fragment and passes it the builder's a field.
            TabbedListFragment fragment = new TabbedListFragment();
            fragment.m(a);
            return fragment;
        }
    }
}
