/*
 * Shows three VocabItemsFragment pages (mastered, learning, checked) in a tabbed ViewPager that
 * opens on the learning tab. It also starts the blinking activity for the current tab's collection
 * behind an ad dialog, slides a controls panel in and out, and resets progress through a sync with
 * ResetCallback. The view and service fields are read but never assigned in this class, so they
 * must be set before setupTabs or any action runs.
 */
package com.dortemex.app.evocab.ui.frags;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortemex.app.evocab.BlinkingActivity_;
import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.WordRepository;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

public class WordTabsFragment extends Fragment {

    TabLayout tabLayout;

    ViewPager viewPager;

    View contentView;

    WordRepository wordStore;

    AdManager dialogs;

    AppPrefs database;

    private TabsAdapter pagerAdapter;

    void setupTabs() {
        // A zero-length fade ending in hideListener hides contentView at once, which matches
        // controlsVisible starting false.
        YoYo.with(Techniques.FadeOut).duration(0).
                onEnd(hideListener).playOn(contentView);

        viewPager.setAdapter(pagerAdapter);
        // Index 1 is the learning page in the adapter's order.
        viewPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(viewPager);
    }

    void startBlinking() {
        // Tab 0 maps to MASTERED and tab 2 to CHECKED. Any other value, including tab 1 or -1 when
        // no tab is selected, keeps LEARNING.
        int currentTabIndex = tabLayout.getSelectedTabPosition();

        CollectionType type = CollectionType.LEARNING;
        if (currentTabIndex == 0) {
            type = CollectionType.MASTERED;
        } else if (currentTabIndex == 2) {
            type = CollectionType.CHECKED;
        }

        // With no words in the chosen collection, only a toast is shown and no dialog opens.
        if (wordStore.countWords(type) < 1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.message_no_words), Toast.LENGTH_LONG).show();
            return ;
        }

        final CollectionType currType = type;
        dialogs.showAdDialog(getActivity(), R.string.label_blinking_start, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(BlinkingActivity_.createBuilder(getActivity())
                        .setCollectionType(currType)
                        .get());
            }
        });
    }

    private boolean controlsVisible = false;

    void toggleControls() {
        // The flag flips as soon as the animation starts. Hiding sets GONE at the end of a 100 ms
        // fade, and showing sets VISIBLE at the start of a 300 ms overshoot fade so the motion can
        // be seen.
        if (controlsVisible) {
            YoYo.with(Techniques.FadeOutDown).duration(100).
                    onEnd(hideListener).playOn(contentView);
            controlsVisible = false;
        } else {
            YoYo.with(Techniques.FadeInUp).interpolate(new OvershootInterpolator()).duration(300).
                    onStart(showListener).playOn(contentView);
            controlsVisible = true;
        }
    }

    void resetAll() {
        dialogs.showAdDialog(getActivity(), R.string.label_reset_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The null check is made when the dialog is confirmed, not when it opens.
                if (wordStore != null) {
                    wordStore.sync(new ResetCallback(WordTabsFragment.this));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the child fragment manager because the pages are nested inside this fragment. The
        // page fragments already exist by now, since field initializers run before onCreate.
        pagerAdapter = new TabsAdapter(getChildFragmentManager());
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        /**
         * The order must match titleIds, because getItem and getPageTitle use the same position
         * for both arrays.
         */
        private final List<Fragment> fragments = Arrays.asList(
                masteredFragment, learningFragment, checkedFragment
        );

        private final int[] titleIds = { R.string.tab_title_mastered, R.string.tab_title_learning, R.string.tab_title_checked };

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return WordTabsFragment.this.getResources().getText(titleIds[position]);
        }
    }

    /**
     * Each page is built once per WordTabsFragment, and its "type" argument tells it which
     * collection to list.
     */
    private Fragment masteredFragment = VocabItemsFragment.builder().arg("type", CollectionType.MASTERED).build();
    private Fragment learningFragment = VocabItemsFragment.builder().arg("type", CollectionType.LEARNING).build();
    private Fragment checkedFragment= VocabItemsFragment.builder().arg("type", CollectionType.CHECKED).build();

    /**
     * Skips the visibility change when contentView is null.
     */
    private YoYo.AnimatorCallback hideListener = new YoYo.AnimatorCallback() {
        @Override
        public void call(Animator animator) {
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    };

    private YoYo.AnimatorCallback showListener = new YoYo.AnimatorCallback() {
        @Override
        public void call(Animator animator) {
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    };
}
