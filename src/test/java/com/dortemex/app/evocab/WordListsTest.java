/*
 * Exercises the word database and the tabbed word lists of the main screen, then the
 * WordRepository queries beneath them. Static helpers write and read the database file directly,
 * find fragments by class and by their "type" argument, and poll until a list shows an expected
 * row count and state label. Tests seed progress flags with SQL, drive the screen through clicks,
 * touches and menu items, and compare what is shown with the flags in the Word table. Repository
 * tests turn each callback into a future and block on it.
 */
package com.dortemex.app.evocab;

import static com.dortemex.app.evocab.ListConstants.CollectionType.CHECKED;
import static com.dortemex.app.evocab.ListConstants.CollectionType.LEARNING;
import static com.dortemex.app.evocab.ListConstants.CollectionType.MASTERED;
import static com.dortemex.app.evocab.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.ads.WordRepository;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Lesson;
import com.dortemex.app.evocab.event.DbStatusChanged;
import com.dortemex.app.evocab.support.DatabaseHelper;
import com.dortemex.app.evocab.ui.frags.SearchFragment;
import com.dortemex.app.evocab.ui.frags.TabbedListFragment;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The word data and the word lists, then the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class WordListsTest {

    @After
    public void endProcess() throws Exception {
        AppRun.endProcess();
    }

    /** Waits until the application's start has filled the database. */
    static void dbReady() throws InterruptedException {
        // Polls the stored status until it reads 2, the value a finished fill leaves, so seed SQL
        // runs against the filled table.
        AppRun.waitFor("the database", () -> prefs().getInitializedDbStatus().get() == 2);
    }

    static String dbName() {
        return AppRun.app().getString(R.string.db_name);
    }

    /**
     * Opens read-write and creates the file when it is absent. The failure test relies on this:
     * after deleteDatabase, exec builds a fresh file that holds only the view it creates.
     */
    static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(AppRun.app().getDatabasePath(dbName()).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    static void exec(String sql) {
        try (SQLiteDatabase db = db()) {
            db.execSQL(sql);
        }
    }

    /**
     * The flag is spliced into the WHERE clause as SQL, so callers can pass expressions such as
     * checked OR completed. group_concat gives NULL over no rows and ifnull turns that into an
     * empty string. With only have checked, marked("checked") returns "have".
     */
    static String marked(String flag) {
        try (SQLiteDatabase db = db()) {
            return DatabaseUtils.stringForQuery(db, "SELECT ifnull(group_concat(word), '') FROM Word WHERE " + flag, null);
        }
    }

    /**
     * Returns only after the main window shows rows, so the tab lookups that follow find pages
     * that are already laid out.
     */
    static AppCompatActivity startMain() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppRun.startMain();
        AppRun.waitFor("a list of words", () -> AppRun.filledList(main.getWindow().getDecorView()));
        return main;
    }

    /**
     * Returns the first fragment of the class whose "type" argument is the same object as tab; a
     * null tab accepts any instance. If nothing matches, it throws an AssertionError that names
     * both the class and the tab.
     */
    static <T> T fragment(List<Fragment> fragments, Class<T> type, CollectionType tab) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && (tab == null || f.getArguments().getSerializable("type") == tab)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type + " " + tab);
    }

    static TabbedListFragment tabs(AppCompatActivity main) {
        return fragment(main.getSupportFragmentManager().getFragments(), TabbedListFragment.class, null);
    }

    /**
     * Searches the child fragments of the tab host from tabs() and returns the view of the page
     * whose "type" argument is that tab.
     */
    static View page(AppCompatActivity main, CollectionType type) {
        return fragment(tabs(main).getChildFragmentManager().getFragments(), Fragment.class, type).getView();
    }

    /**
     * Only laid-out children are scanned, so a word scrolled out of view counts as missing. The
     * result is the view with that id inside the matching row, such as its check or swap button.
     */
    static View row(RecyclerView list, String word, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (word.equals(((TextView) row.findViewById(R.id.wordView)).getText().toString())) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row " + word);
    }

    /**
     * Returns the list only when both the adapter count and the state label match, and null
     * otherwise. The two can differ: with All Verbs chosen, the label reads "50 / 50" for the
     * whole category while the adapter holds the first page of 30 rows.
     */
    static RecyclerView await(AppCompatActivity main, CollectionType type, int n, String label) throws Exception {
        return AppRun.waitFor(type + " " + n + " rows, " + label, () -> {
            View page = page(main, type);
            RecyclerView list = page.findViewById(R.id.recyclerView);
            TextView state = page.findViewById(R.id.stateView);
            return list.getAdapter().getItemCount() == n && label.equals(state.getText().toString()) ? list : null;
        });
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks due in that time, without
     * any real waiting.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MenuItem menu(AppCompatActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Waits until the toolbar spinner's adapter has entries, because the categories may arrive
     * after the menu is built.
     */
    static Spinner spinner(AppCompatActivity main) throws Exception {
        return AppRun.waitFor("categories", () -> {
            Spinner spinner = (Spinner) menu(main, R.id.spinner).getActionView();
            return spinner.getCount() > 0 ? spinner : null;
        });
    }

    @Test
    public void upgradeKeepsProgressAndLauncherGoesOn() throws Exception {
        dbReady();
        // Each SQL comparison stores 1 or 0, so have is the only word checked and do is the only
        // word completed.
        exec("UPDATE Word SET checked = word = 'have', completed = word = 'do'");
        // The next app version: db_version one higher.
        Resources base = AppRun.app().getResources();
        // These Resources add 1 to db_version and pass every other id through unchanged. A helper
        // built on a context that returns them sees a newer schema version than the file holds.
        Resources raised = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getInteger(int id) {
                return super.getInteger(id) + (id == R.integer.db_version ? 1 : 0);
            }
        };
        DatabaseHelper helper = new DatabaseHelper(new ContextWrapper(AppRun.app()) {
            @Override
            public Resources getResources() {
                return raised;
            }
        }).setTracker(prefs());
        // Opening the database for writing runs the upgrade, and the file then reports version 2,
        // one above the version it was created with.
        assertEquals(2, helper.getWritableDatabase().getVersion());
        helper.close();

        // After the upgrade the tracker still reads 2, both marks survive, and sqlite_master has
        // no BackupWord entry.
        assertEquals(2, (int) prefs().getInitializedDbStatus().get());
        assertEquals("have", marked("checked"));
        assertEquals("do", marked("completed"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "sqlite_master", "name = 'BackupWord'"));
        // With the database ready, the launcher starts MainActivity_ at once and finishes.
        Activity launcher = AppRun.open(AppRun.launchIntent());
        assertEquals(MainActivity_.class.getName(), AppRun.nextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // A late status event opens nothing more.
        EventBus.getDefault().post(new DbStatusChanged());
        idleFor(100);
        // The idle gives the posted DbStatusChanged time to be handled. An empty queue of started
        // activities shows the launcher did not act on it a second time.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void failedImportDeletesDatabaseAndClosesLauncher() throws Exception {
        dbReady();
        // A view stands where the Word table must go: building the tables fails.
        AppRun.app().deleteDatabase(dbName());
        // SQLite keeps tables and views in one namespace, so a view named Word makes creating the
        // Word table fail.
        exec("CREATE VIEW Word AS SELECT 1 AS wordUid");
        ((MainApplication) AppRun.app()).initDatabase();
        // The application's start check deletes the database and toasts too.
        AppRun.waitFor("the failure toast", () -> ShadowToast.shownToastCount() > 0);
        // Five rounds of 200 ms, on both the looper clock and the real clock, give the main thread
        // and any background work about a second each to settle before the status is read.
        for (int i = 0; i < 5; i++) {
            idleFor(200);
            Thread.sleep(200);
        }
        // 3 is the status a failed import leaves.
        assertEquals(3, (int) prefs().getInitializedDbStatus().get());
        // Putting a Word table back makes the file exist again, so its absence at the end shows
        // that the launcher deleted it.
        exec("CREATE TABLE Word (wordUid INTEGER)");
        int toasts = ShadowToast.shownToastCount();

        // When the status is failed, the launcher finishes without starting anything and adds
        // exactly one toast, message_db_fail.
        Activity launcher = AppRun.open(AppRun.launchIntent());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(AppRun.app().getString(R.string.message_db_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.app().getDatabasePath(dbName()).exists());
    }

    @Test
    public void stateTabsPageAndRefresh() throws Exception {
        AppCompatActivity main = startMain();
        TabLayout tabLayout = tabs(main).getView().findViewById(R.id.tabLayout);
        // Tab position 1 is Learning, which is selected on start.
        assertEquals(1, tabLayout.getSelectedTabPosition());
        // The first category holds 19 words, and all of them are still being learned.
        RecyclerView learning = await(main, LEARNING, 19, "19 / 19");
        assertEquals("to own\nto possess\nto hold", ((TextView) row(learning, "have", R.id.meansView)).getText().toString());
        // Position 4 is All Verbs, with 50 words; only the first page of 30 loads.
        spinner(main).setSelection(4);
        learning = await(main, LEARNING, 30, "50 / 50");
        await(main, MASTERED, 0, "0 / 50");

        // Scrolling towards the end appends page 2; at the last page nothing more is asked for.
        RecyclerView list = learning;
        // Each 150 px scroll moves towards the end, until the adapter holds 30 + 20 = 50 rows.
        AppRun.waitFor("page 2", () -> {
            list.scrollBy(0, 150);
            return list.getAdapter().getItemCount() == 50;
        });
        // Forty more scrolls reach the bottom. The count stays at 50, which shows that no third
        // page was requested.
        for (int i = 0; i < 40; i++) {
            learning.scrollBy(0, 150);
            idleFor(20);
        }
        assertFalse(learning.canScrollVertically(1));
        await(main, LEARNING, 50, "50 / 50");

        // Pull to refresh from the top reloads page 1 only.
        learning.scrollToPosition(0);
        idleFor(500);
        SwipeRefreshLayout refresh = page(main, LEARNING).findViewById(R.id.refreshLayout);
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at y 50, moves in 20 px steps and lifts at y 1050. Each event is
        // timed y ms after t, which makes 51 events in all.
        for (int y = 50; y <= 1050; y += 20) {
            int action = y == 50 ? MotionEvent.ACTION_DOWN : y == 1050 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
        assertTrue(refresh.isRefreshing());
        // The widget calls this when its animation ends, which needs real frames.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener is taken from the private field and called by hand, so the reload runs as
        // it would at the end of the animation.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refresh reloads page 1 only: the adapter drops from 50 rows back to 30, and the
        // refreshing state ends.
        await(main, LEARNING, 30, "50 / 50");
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void spinnerFiltersByCategory() throws Exception {
        AppCompatActivity main = startMain();
        Spinner spinner = spinner(main);
        // Four categories plus All Verbs, which sits last at position 4.
        assertEquals(5, spinner.getCount());
        assertEquals("Motion", spinner.getItemAtPosition(1));
        assertEquals("All Verbs", spinner.getItemAtPosition(4));
        // Motion narrows Learning to its 10 words, go among them, and narrows Checked to 0 of 10.
        spinner.setSelection(1);
        row(await(main, LEARNING, 10, "10 / 10"), "go", R.id.wordView);
        await(main, CHECKED, 0, "0 / 10");
    }

    @Test
    public void searchShowsMatchesAndCollapses() throws Exception {
        AppCompatActivity main = startMain();
        MenuItem item = menu(main, R.id.search);
        ViewPager pager = main.findViewById(R.id.mainViewPager);
        item.expandActionView();
        // Expanding search leaves the pager on page 1. The results live in a SearchFragment, found
        // by its class.
        assertEquals(1, pager.getCurrentItem());
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQuery("carry", true);
        RecyclerView results = fragment(main.getSupportFragmentManager().getFragments(), SearchFragment.class, null)
                .getView().findViewById(R.id.recyclerView);
        // The matches come from both Actions (do, take, hold) and Motion (bring).
        AppRun.waitFor("4 results", () -> results.getChildCount() == 4);
        for (String word : List.of("do", "take", "hold")) {
            assertEquals("Actions", ((TextView) row(results, word, R.id.categoryView)).getText().toString());
        }
        assertEquals("Motion", ((TextView) row(results, "bring", R.id.categoryView)).getText().toString());

        // A repeated or blank query searches nothing: the list keeps a word that no longer matches.
        exec("UPDATE Word SET means = 'to fetch' WHERE word = 'bring'");
        searchView.setQuery("carry", true);
        searchView.setQuery("   ", true);
        idleFor(500);
        assertEquals(4, results.getAdapter().getItemCount());
        // carry with a trailing space runs as a new query. The rerun drops bring, whose meaning no
        // longer matches, and leaves 3 rows.
        searchView.setQuery("carry ", true);
        AppRun.waitFor("3 results", () -> results.getAdapter().getItemCount() == 3);

        // Collapsing the search clears the results and moves the pager to page 0.
        item.collapseActionView();
        AppRun.waitFor("cleared results", () -> results.getAdapter().getItemCount() == 0);
        assertEquals(0, pager.getCurrentItem());
    }

    /** After a rotation, the new screen's search reaches the search page that the fragment manager restored. */
    @Test
    public void recreatedScreenSearchesTheShownPage() throws Exception {
        // The controller keeps the activity so that recreate can rebuild it as a rotation would.
        // The search in the new instance must reach the restored SearchFragment and list the same
        // 4 matches.
        AppRun.open(AppRun.launchIntent());
        ActivityController<? extends Activity> controller = AppRun.build(AppRun.nextStartedActivity());
        AppRun.waitFor("a list of words", () -> AppRun.filledList(controller.get().getWindow().getDecorView()));
        AppCompatActivity main = (AppCompatActivity) controller.recreate().get();
        AppRun.waitFor("a list of words", () -> AppRun.filledList(main.getWindow().getDecorView()));
        MenuItem item = menu(main, R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("carry", true);
        RecyclerView results = fragment(main.getSupportFragmentManager().getFragments(), SearchFragment.class, null)
                .getView().findViewById(R.id.recyclerView);
        AppRun.waitFor("4 results", () -> results.getChildCount() == 4);
    }

    @Test
    public void rowCheckAndSwapMoveWords() throws Exception {
        AppCompatActivity main = startMain();
        RecyclerView learning = await(main, LEARNING, 19, "19 / 19");
        // The check button on have lists the word in Checked, counted as 1 of 19, and sets its
        // checked column.
        row(learning, "have", R.id.check).performClick();
        RecyclerView checked = await(main, CHECKED, 1, "1 / 19");
        assertEquals("have", marked("checked"));

        // Swap on do moves it from Learning, leaving 18, into Mastered, and sets its completed
        // column.
        row(learning, "do", R.id.swap).performClick();
        await(main, LEARNING, 18, "18 / 19");
        row(await(main, MASTERED, 1, "1 / 19"), "do", R.id.wordView);
        assertEquals("do", marked("completed"));

        // Unticking in the Checked tab drops the row there.
        row(checked, "have", R.id.check).performClick();
        // Unticking in Checked also clears the column, so marked returns an empty string.
        await(main, CHECKED, 0, "0 / 19");
        assertEquals("", marked("checked"));
    }

    @Test
    public void resetClearsAllProgress() throws Exception {
        dbReady();
        // Progress is seeded both in the table and in the two stored counters, 7 and 3, so the
        // reset has to clear each of them.
        exec("UPDATE Word SET checked = word = 'have', completed = word = 'do'");
        prefs().studyProgress().put(7);
        prefs().reviewProgress().put(3);
        AppCompatActivity main = startMain();
        await(main, CHECKED, 1, "1 / 19");

        // The reset entry sits behind the tab host's options menu, and it asks for confirmation
        // before acting.
        tabs(main).getView().findViewById(R.id.optionsMenu).performClick();
        tabs(main).getView().findViewById(R.id.reset).performClick();
        AlertDialog dialog = AppRun.waitFor("the confirm dialog", () -> (AlertDialog) ShadowDialog.getLatestDialog());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After confirming, every word is back in Learning, the other tabs are empty and both
        // counters read 0.
        await(main, LEARNING, 19, "19 / 19");
        await(main, MASTERED, 0, "0 / 19");
        await(main, CHECKED, 0, "0 / 19");
        assertEquals("", marked("checked OR completed"));
        assertEquals(0, (int) prefs().studyProgress().get());
        assertEquals(0, (int) prefs().reviewProgress().get());
    }

    /** Words 31-50 mastered; 1 (Actions), 4 (Motion), 50 (Mind and Senses) checked. */
    static WordRepository repo() throws Exception {
        dbReady();
        // A single UPDATE writes both columns for every row, so no mark left by the fill survives.
        exec("UPDATE Word SET completed = wordUid > 30, checked = wordUid IN (1, 4, 50)");
        return VocabService.getInstance(AppRun.app());
    }

    static <T> T get(Consumer<Callback<T>> call) throws Exception {
        // onSuccess completes the future, and the test thread waits on it for up to 60 s. A
        // callback that never succeeds ends in a TimeoutException instead of a hang.
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T value) {
                result.complete(value);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    static String counts(WordRepository repo, CollectionType type) throws Exception {
        CategoryWord.ProgressState state = get(cb -> repo.loadWordCounts(type, cb));
        // Formats the result as current/total, for example 4/19.
        return state.getCurrent() + "/" + state.getTotal();
    }

    @Test
    public void pagesFollowEachOtherAndTheLastSaysSo() throws Exception {
        WordRepository repo = repo();
        repo.selectCategory(4);
        // A fresh Lesson asks for the first page, and passing that page back asks for the page
        // after it.
        Lesson first = get(cb -> repo.loadLessons(new Lesson(), CollectionType.ALL, cb));
        Lesson second = get(cb -> repo.loadLessons(first, CollectionType.ALL, cb));
        assertEquals(30, first.getContent().size());
        assertTrue(first.isHasMore());
        assertEquals(20, second.getContent().size());
        assertFalse(second.isHasMore());
        // The second page starts at uid 31, right after the first 30 words.
        assertEquals(31, (int) second.getContent().get(0).getWord().getWordUid());
        // Exactly one page full: no further page is announced.
        Lesson learning = get(cb -> repo.loadLessons(new Lesson(), LEARNING, cb));
        // Learning here means the 30 uncompleted words, uids 1 to 30. That fills one page exactly,
        // yet hasMore is false, so a full page alone does not set the flag.
        assertEquals(30, learning.getContent().size());
        assertFalse(learning.isHasMore());
    }

    @Test
    public void countsPerStateAndCategory() throws Exception {
        WordRepository repo = repo();
        // In category 0, 4 of the 19 words have a uid above 30 and count as mastered, leaving 15
        // to learn, and 1 checked word lies in it.
        repo.selectCategory(0);
        assertEquals("4/19", counts(repo, MASTERED));
        assertEquals("15/19", counts(repo, LEARNING));
        assertEquals("1/19", counts(repo, CHECKED));
        // In All Verbs, uids 31 to 50 give 20 mastered words and uids 1, 4 and 50 give 3 checked;
        // 50 - 20 = 30 remain to learn.
        repo.selectCategory(4);
        assertEquals("20/50", counts(repo, MASTERED));
        assertEquals("3/50", counts(repo, CHECKED));
        assertEquals(30, repo.countWords(LEARNING));
        // Actions and Motion together; no chosen category means the last one, which has every word.
        assertEquals(11, repo.countWords(Set.of("1", "2"), MASTERED));
        assertEquals(3, repo.countWords(new HashSet<>(), CHECKED));
    }

    @Test
    public void searchMatchesWordOrMeaningOncePerWord() throws Exception {
        WordRepository repo = repo();
        // A leading space and upper case still match. Each word comes back once, with its
        // category.
        Collection<CategoryWord> found = get(cb -> repo.loadWords(" LOOK", cb));
        Set<String> words = new HashSet<>();
        found.forEach(row -> words.add(row.getWord().getWord() + " " + row.getCategory().getName()));
        assertEquals(Set.of("look Mind and Senses", "seem Mind and Senses"), words);
        assertEquals(2, found.size());
    }
}
