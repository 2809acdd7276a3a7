/*
 * Hosts the game in a five-page ViewPager: menu, blank, game, blank, history. Navigation events
 * move to the page at the screen's ordinal and start a game for PLAY. Back presses act on the page
 * shown and on gameState: they pause with a quit-or-resume dialog, return to the menu, or confirm
 * exit through gameController. The gameFragment field is kept pointing at the instance the pager
 * actually shows, because the pause, quit, resume and play calls all go through it.
 */
package com.dortemex.app.evocab;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.GameState;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.CloseEvent;
import com.dortemex.app.evocab.event.FinishEvent;
import com.dortemex.app.evocab.event.Navigation;
import com.dortemex.app.evocab.support.EventBusObserver;
import com.dortemex.app.evocab.ui.frags.GameFragment;
import com.dortemex.app.evocab.ui.frags.GameHistoryFragment;
import com.dortemex.app.evocab.ui.frags.GameMenuFragment;
import com.dortemex.app.evocab.ui.frags.GamePlayFragment;
import com.dortemex.app.evocab.ui.frags.RecyclerFragment;
import com.dortemex.app.evocab.ui.frags.WordFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends AppCompatActivity {

    AdManager gameController;

    GameState gameState;

    ViewPager viewPager;

    private FragmentsAdapter pagerAdapter;

    /**
     * Applies the controller's font scale to this activity, so gameController must already be set.
     */
    void setupController() {
        gameController.applyFontScale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
    }

    /**
     * The three page fragments are built when the activity object is constructed, before onCreate.
     */
    private WordFragment wordFragment = GameMenuFragment.newBuilder().build();

    private GameFragment gameFragment = GamePlayFragment.newFactory().build();

    private RecyclerFragment reviewFragment = GameHistoryFragment.newBuilder().build();

    /**
     * Needs viewPager assigned first; onBackPressed reads pagerAdapter, so this must have run
     * before any back press.
     */
    void setupPager() {
        pagerAdapter = new FragmentsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // Looks up the page in the adapter's list by the current index.
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());

        // On the game page, a finished game is reset and the pager slides to the menu, and a
        // running game is paused and the dialog decides what follows. In any other state, back
        // does nothing.
        if (fragment instanceof GameFragment) {
            if (gameState.isFinished()) {
                gameState.reset();
                viewPager.setCurrentItem(0, true);
            } else if (gameState.isPlaying()) {
                gameFragment.pauseGame();

                gameController.showTwoButtonAdDialog(
                        this,
                        R.string.label_game_pause,
                        R.string.label_game_quit, quitListener,
                        R.string.label_game_resume, resumeListener);
            }
        } else if (fragment instanceof RecyclerFragment) {
            // History returns straight to the menu without scrolling through the pages in between.
            viewPager.setCurrentItem(0, false);
        } else {
            // The menu and blank pages ask before leaving; the dialog's button finishes the
            // activity.
            gameController.showAdDialog(
                    this,
                    R.string.label_game_finish,
                    (dialog, which) -> finish());
        }
    }

    private DialogInterface.OnClickListener quitListener = (dialog, which) -> {
        // Quitting also returns the pager to the menu page.
        gameFragment.quitGame();
        viewPager.setCurrentItem(0, true);
        dialog.dismiss();
    };

    private DialogInterface.OnClickListener resumeListener = (dialog, which) -> {
        // Resume only restarts the game; the pager stays on the game page.
        gameFragment.resumeGame();
        dialog.dismiss();
    };

    @Subscribe
    public void onEvent(CloseEvent event) {
        finish();
    }

    @Subscribe
    public void onEvent(FinishEvent event) {
        finish();
    }

    /**
     * Shows the page of the screen (its ordinal is the page index). PLAY starts a new game.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Navigation event) {
        viewPager.setCurrentItem(event.getScreen().ordinal(), true);
        // The page change is requested before playGame, and both run on the main thread because of
        // ThreadMode.MAIN.
        if (event.getScreen() == Navigation.Screen.PLAY) {
            gameFragment.playGame();
        }
    }

    // Blank fragments sit between the menu, game and history pages.
    private class FragmentsAdapter extends FragmentPagerAdapter {
        /**
         * The index order must match the Navigation.Screen ordinals that onEvent(Navigation) uses;
         * the plain Fragments fill the positions in between.
         */
        private final List<Fragment> fragments = new ArrayList<>();

        public FragmentsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            fragments.add(wordFragment);
            fragments.add(new Fragment());
            fragments.add(gameFragment);
            fragments.add(new Fragment());
            fragments.add(reviewFragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * After a rotation the fragment manager hands back the restored page instead of calling
         * getItem, so the game field follows the page that is shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof GameFragment) {
                gameFragment = (GameFragment) fragment;
            }
            return fragment;
        }
    }
}
