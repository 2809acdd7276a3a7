/*
 * Builds the tabbed word-list screen. onCreate sets up dependencies, and onCreateView inflates the
 * layout. Once the view exists, the notifier calls onViewChanged, which looks up the pager, the
 * tab strip, the menu container and three buttons, then calls setupTabs. The inherited fields it
 * fills (database, wordStore, dialogs, viewPager, tabLayout and the parent's contentView) are
 * shared with WordTabsFragment, so they must be set before the parent code that reads them runs.
 * onDestroyView clears each of those view references again.
 */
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class TabbedListFragment extends WordTabsFragment implements HasViews, OnViewChangedListener {
    /**
     * This holds the root view returned by onCreateView. It hides the parent's field of the same
     * name, which holds the menus view instead, so internalFindViewById searches from this one.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public TabbedListFragment() {
        new HashMap<>();
    }

    private void initDependencies(Bundle savedInstanceState) {
        database = new AppPrefs(getActivity());
        // onCreate has made this fragment's own notifier current at this point, so registering
        // here attaches onViewChanged to it, and the later notifyViewChanged call reaches this
        // fragment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        wordStore = VocabService.getInstance(getActivity());
        dialogs = ThreadedAdManager.getInstance(getActivity());
    }

    public static TabbedListFragmentBuilder builder() {
        return new TabbedListFragmentBuilder();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the root cleared, internalFindViewById returns null for every id until a new view
        // is created.
        contentView = null;
        viewPager = null;
        tabLayout = null;
        // The parent's menus field is cleared too, so no view from the destroyed hierarchy stays
        // referenced by either class.
        super.contentView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier returned here is put back after super.onCreate(), so the pair wraps both
        // dependency setup and the superclass step.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes priority, and the layout is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_list, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the superclass step, so onViewChanged looks up children in a finished
        // view hierarchy.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = (ViewPager) hasViews.internalFindViewById(R.id.subViewPager);
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.tabLayout);
        super.contentView = hasViews.internalFindViewById(R.id.menus);
        View optionsMenuView = hasViews.internalFindViewById(R.id.optionsMenu);
        View blinkingView = hasViews.internalFindViewById(R.id.blinking);
        View resetView = hasViews.internalFindViewById(R.id.reset);
        // Each button may be absent from the layout, and a missing one just gets no click
        // listener.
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
                    TabbedListFragment.this.resetAll();
                }
            });
        }
        // setupTabs is called last, after viewPager and tabLayout have been looked up.
        setupTabs();
    }

    public static class TabbedListFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<
                TabbedListFragmentBuilder, WordTabsFragment> {
        @Override
        public WordTabsFragment build() {
            // The arguments collected by the builder become the fragment's arguments, so they are
            // kept when the system re-creates the fragment.
            TabbedListFragment fragment = new TabbedListFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
