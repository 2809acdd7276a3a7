/*
 * Hosts the main vocabulary screen, which has a three-page view pager (word list, search results,
 * lock-screen settings), a navigation drawer, a category spinner and search field in the toolbar,
 * and a bottom-sheet writing pad. The class leaves its dependency and view fields unset, so a
 * subclass must fill settings, dialogs, vocabRepository and audioManager before onCreate runs, and
 * must bind the views before initViews is called. Toolbar actions, drawer items and event-bus
 * events move the pager, open or collapse the sheet, and show ad or confirm dialogs through the
 * AdManager. Back and search-collapse handling check the sheet first, so an open sheet is closed
 * before the search closes or the exit dialog appears.
 */
package com.dortemex.app.evocab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.ads.WordRepository;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.event.AdsChangedEvent;
import com.dortemex.app.evocab.event.FinishEvent;
import com.dortemex.app.evocab.event.MainStartedEvent;
import com.dortemex.app.evocab.event.RestartEvent;
import com.dortemex.app.evocab.event.Title;
import com.dortemex.app.evocab.event.WordSelect;
import com.dortemex.app.evocab.support.CustomTabsLauncher;
import com.dortemex.app.evocab.support.EventBusObserver;
import com.dortemex.app.evocab.support.ScreenOffService;
import com.dortemex.app.evocab.support.UnconsciousService_;
import com.dortemex.app.evocab.ui.frags.LockSettingsFragment;
import com.dortemex.app.evocab.ui.frags.SearchFragment;
import com.dortemex.app.evocab.ui.frags.SearchResultFragment;
import com.dortemex.app.evocab.ui.frags.TabbedListFragment;
import com.dortemex.app.evocab.ui.view.FontScaleView_;
import com.dortemex.app.evocab.ui.view.WritingPadView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Page positions in the pager; they must match the order in which MainPagerAdapter adds its
     * fragments: list, then search, then settings.
     */
    private static final int INDEX_LIST = 0, INDEX_SEARCH = 1, INDEX_SETTING = 2;

    Toolbar toolbar;

    DrawerLayout drawerLayout;

    NavigationView navigationView;

    ViewPager viewPager;

    WritingPadView writingPad;

    AppPrefs settings;

    View noAdsView;

    AdManager dialogs;

    WordRepository vocabRepository;

    AudioManager audioManager;

    /**
     * Last page chosen from the drawer, either the list or the settings page; collapsing the
     * search returns the pager here rather than to the search page.
     */
    private int pageIndex = INDEX_LIST;
    /**
     * Last submitted query; a new submission equal to it is skipped, and collapsing the search
     * resets it to empty so the same word can be searched again.
     */
    private String lastQuery = "";
    private BottomSheetBehavior bottomSheet;

    private MainPagerAdapter pagerAdapter;
    private AlertDialog dialog;
    private Spinner spinner;
    /**
     * Starts as a fresh search fragment; MainPagerAdapter.instantiateItem swaps in the instance
     * the fragment manager really shows, so search and refresh calls reach the visible page.
     */
    private SearchResultFragment wordListFragment = SearchFragment.newBuilder().build();
    /**
     * The counter lives as long as this activity and counts every call, so the dialog threshold is
     * reached across all selections made on this screen.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        int count = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // From the fourth selection on, the confirm dialog is shown unless ads are off.
            if (count++ > 2 && !dialogs.isAdFree()) {
                dialogs.showAdDialog(MainActivity.this, R.string.label_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            // The position matches the category's index in the list given to populateSpinner,
            // which builds the adapter in that order; the category changes whether or not the
            // dialog appeared.
            vocabRepository.selectCategory(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Any drag that starts on the writing pad sets the sheet to expanded, so a drag opens it fully
     * instead of leaving it part-way.
     */
    private void setupBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(writingPad);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    setSheetExpanded(true);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

    }

    /**
     * The title is cleared so the spinner and search items fill the toolbar, and the toggle links
     * the toolbar's drawer icon to the drawer; syncState draws the icon to match the drawer's
     * current state.
     */
    private void setupDrawer() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Called while the subclass fills fields, before the layout is inflated, so the font scale
     * applied through the ad manager is in place before any view is built.
     */
    void showDialog() {
        dialogs.applyFontScale(MainActivity.this);
    }

    /**
     * Back closes things in a fixed order: first the drawer, then an open sheet, and only when
     * both are shut does it ask through the ad dialog whether to finish.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                setSheetExpanded(false);
            } else {
                dialogs.showAdDialog(MainActivity.this, R.string.label_finish, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads settings, so the subclass must assign it before calling this. The pager adapter is
     * created here, before the layout is set, because initViews attaches it once views are bound.
     * The other background service is stopped on every launch, while the screen-off service starts
     * only when the lock-screen preference is on, with a missing value counted as off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        Fabric.with(this, new Crashlytics());
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        UnconsciousService_.builder(this).stop();
        if (settings.isUseLockScreen().getOr(false)) {
            ScreenOffService.start(this);
        }
    }

    /**
     * Categories load through a callback, so the spinner fills in whenever the repository answers,
     * which can be after this method has returned; the search item is wired at once.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.options, menu);

        vocabRepository.loadCategories(new Callback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> collections) {
                super.onSuccess(collections);
                populateSpinner(menu, collections);
            }
        });
        setupSearch(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the event's text as a URL in a custom tab.
     */
    @Subscribe
    public void onEvent(Title title) {
        CustomTabsLauncher.openUrl(this, Uri.parse(title.getText()));
    }

    /**
     * Volume keys are consumed and applied to the music stream, so they change media volume on
     * this screen and show the system volume bar. Back is routed to onBackPressed, and other keys
     * return false to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
        }

        return false;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Resets the stored session time to zero each time the main screen is created, then
        // announces on the bus that the main screen started.
        settings.sessionTime().put(0L);
        EventBus.getDefault().post(new MainStartedEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the no-ads view each time the screen returns, since ad state can change while
        // it is paused.
        dialogs.updateAdVisibility(null, noAdsView);
    }

    /**
     * Must run after the views are bound and after onCreate has created pagerAdapter; the bottom
     * sheet needs writingPad to exist.
     */
    void initViews() {
        setupDrawer();
        viewPager.setAdapter(pagerAdapter);

        setupBottomSheet();
        dialogs.loadRewardAd();
    }

    /**
     * Called on connectivity changes to retry loading a reward ad when the ad manager needs one.
     */
    void refreshContent() {
        dialogs.loadRewardIfNeeded();
    }

    /**
     * Confirming starts the no-ads purchase, and when the purchase callback fires the
     * unconscious-mode preference is switched off. The dialog is not shown if the activity is
     * already finishing.
     */
    void showNoAdsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_no_ads);
        builder.setPositiveButton(R.string.label_confirm, (di, which) -> {
            dialogs.purchaseNoAds(true, o -> settings.isUseUnconscious().put(false));
           di.dismiss();
        });
        builder.setNegativeButton(R.string.label_cancel, (di, which) -> {});
        Dialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the font-scale dialog if it is open so it is not left attached to a finishing
     * activity, then starts the launcher and finishes this screen.
     */
    @Subscribe
    public void onEvent(RestartEvent event) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        LauncherActivity_.intentBuilder(this)
                .start();
        finish();
    }

    /**
     * Category names are copied in list order, so spinner position i is category i, the index that
     * the selection listener hands to selectCategory.
     */
    void populateSpinner(Menu menu, List<Category> collections) {

        String[] array = new String[collections.size()];
        int i = 0;
        for (Category v : collections) {
            array[i++] = v.getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.view_spinner, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner is the action view of an options menu item, so this works only after
        // onCreateOptionsMenu has inflated the menu.
        spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.spinner));
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(spinnerListener);
    }

    @Subscribe
    public void onEvent(WordSelect event) {
        // Opens the sheet first, then loads the selected collection's words into the writing pad.
        setSheetExpanded(true);
        writingPad.loadWords(event.getCollectionType(), event.getCategoryWordUid());
    }

    @Subscribe
    public void onEvent(FinishEvent event) {
        finish();
    }

    @Subscribe
    public void onEvent(AdsChangedEvent event) {
        // Same refresh as onResume, for ad changes that arrive while the screen is visible.
        dialogs.updateAdVisibility(null, noAdsView);
    }

    /**
     * Expanding the search hides the spinner and jumps to the search page; collapsing it undoes
     * both.
     */
    private void setupSearch(Menu menu) {
        final MenuItem item = menu.findItem(R.id.search);
        final MenuItem spinnerItem = menu.findItem(R.id.spinner);


        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning false keeps the search expanded, so the first collapse request only
                // closes an open sheet and a second request closes the search.
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    setSheetExpanded(false);
                    return false;
                }

                // Returns to the page last picked in the drawer and clears lastQuery so that the
                // next search with the same text runs again.
                viewPager.setCurrentItem(pageIndex, false);
                spinnerItem.setVisible(true);
                lastQuery = "";
                wordListFragment.refreshAdapter();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                spinnerItem.setVisible(false);
                wordListFragment.refreshAdapter();
                viewPager.setCurrentItem(INDEX_SEARCH, false);
                return true;
            }
        });

        final SearchView view = (SearchView) MenuItemCompat.getActionView(item);
        view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing closes the sheet so it does not cover the results; returning false leaves
                // the default SearchView handling in place.
                setSheetExpanded(false);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                setSheetExpanded(false);
                // Blank and repeated queries are ignored. For example, submitting "run" twice
                // searches only once, until a different query or a reopened search runs it again.
                // Clearing focus takes the cursor out of the field after a new search.
                if (query != null && query.trim().length() > 0) {
                    if (!lastQuery.equals(query)) {
                        wordListFragment.search(query);
                        lastQuery = query;
                        view.clearFocus();
                    }
                }
                return false;
            }
        });
    }

    public void setSheetExpanded(boolean expanded) {
        // Only the two end states are used, so false always means collapsed.
        bottomSheet.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch ends by returning true, which reports the drawer item as handled.
        switch(item.getItemId()) {
            case R.id.menuList:
                viewPager.setCurrentItem(INDEX_LIST, false);
                setSheetExpanded(false);
                // Remembered so that collapsing the search comes back to the list.
                pageIndex = INDEX_LIST;
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.menuLockscreen:
                // When lock screen is already on, the lock activity opens after the ad dialog.
                // Otherwise a confirm dialog turns the preference on, opens the lock activity and
                // starts the screen-off service.
                if (settings.isUseLockScreen().get()) {
                    dialogs.showAdDialog(this, R.string.label_onlock_start, (di, which) -> OnActivity_.intentBuilder(this).start());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.message_confirm_lockscreen);
                    builder.setPositiveButton(R.string.label_confirm, (di, which) -> {
                        settings.isUseLockScreen().put(true);
                        OnActivity_.intentBuilder(MainActivity.this).start();
                        ScreenOffService.start(MainActivity.this);
                    });
                    Dialog dialog = builder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
                break;
            case R.id.menuLockscreenSettings:
                viewPager.setCurrentItem(INDEX_SETTING, false);
                setSheetExpanded(false);
                pageIndex = INDEX_SETTING;
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.menuGames:
                dialogs.showAdDialog(this, R.string.label_game, (di, which) -> GameActivity_.intentBuilder(this).start());
                break;
            case R.id.fontScale:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.label_font_scale);
                builder.setView(FontScaleView_.build(this));
                // Kept in the field so a restart event can dismiss it.
                dialog = builder.create();
                dialog.show();
                break;
        }

        return true;
    }

    /**
     * Holds all three pages for the activity's lifetime, in the INDEX_LIST, INDEX_SEARCH,
     * INDEX_SETTING order.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            fragments.add(TabbedListFragment.builder().build());
            // The same object as the activity's field, until a restored page replaces it in
            // instantiateItem.
            fragments.add(wordListFragment);
            fragments.add(LockSettingsFragment.builder().build());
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
         * getItem, so the search field follows the page that is shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == INDEX_SEARCH) {
                wordListFragment = (SearchResultFragment) fragment;
            }
            return fragment;
        }
    }
}
