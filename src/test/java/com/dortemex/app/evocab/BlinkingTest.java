/*
 * Robolectric tests that drive the flash-card player the way a user reaches it, and check what it
 * speaks and shows. startApp brings up the list page and marks the speech engine ready.
 * tapBlinking and openPlayer then walk from a tab through the start dialog to a built
 * BlinkingActivity_, and open rebuilds the player from the kept intent. Expected words come
 * straight from the app's database through sql, words and mark, and spoken words come from the
 * ShadowTextToSpeech record. The fields are shared state set in that order, and idle, captured at
 * the end of startApp, is the baseline that settle measures background work against.
 */
package com.dortemex.app.evocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.ui.frags.TabbedListFragment;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The flash-card player, opened from the list page's "flash cards" button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlinkingTest {

    /**
     * JUnit runs this after every test, including one that fails.
     */
    @After
    public void endProcess() throws Exception {
        AppRun.endProcess();
    }

    /**
     * Shared SQL tail for words and mark: it joins the category rows to their words and keeps only
     * the category with the smallest uid. It begins with a space so it can follow a select list
     * directly, and callers append " AND ..." conditions and an ORDER BY after it.
     */
    private static final String FIRST_CATEGORY = " FROM CategoryWord c JOIN Word w ON w.wordUid = c.wordUid"
            + " WHERE c.categoryUid = (SELECT MIN(categoryUid) FROM Category)";

    private FragmentActivity main;
    private Intent started;
    /**
     * Set by open each time the player is built, so after a reopen it points at the new activity.
     */
    private BlinkingActivity_ player;
    /**
     * The shadow of the engine instance created last, whose spoken-text list speak reads.
     */
    private ShadowTextToSpeech tts;
    /**
     * Count of unfinished background tasks once the app had settled; settle waits only for work
     * above this level.
     */
    private long idle;

    /** Starts the app as Android does, up to the filled list; the speech engine reports ready. */
    private void startApp() throws Exception {
        main = (FragmentActivity) AppRun.startMain();
        AppRun.waitFor("a list of words", () -> AppRun.filledList(main.getWindow().getDecorView()));
        // Registers English as available before the engine reports ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The stored init listener is called directly with SUCCESS, so the app sees a ready
        // engine.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // On a fresh test instance idle is still 0, so this waits, up to 1 s, until no background
        // task is left; whatever still runs afterwards becomes the baseline.
        settle();
        idle = busy();
    }

    /** On the list page: picks the tab, opens the controls and taps "flash cards". */
    private void tapBlinking(int tab) {
        View page = null;
        // If several list fragments exist, the last one wins; with none, page stays null and the
        // tab lookup throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabbedListFragment) page = f.getView();
        }
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // The options button is only tapped while the controls are hidden, so an already open menu
        // is left as it is.
        if (page.findViewById(R.id.menus).getVisibility() != View.VISIBLE) {
            page.findViewById(R.id.optionsMenu).performClick();
            // 500 ms of main-looper time lets the controls appear before the button inside them is
            // tapped.
            run(500);
        }
        page.findViewById(R.id.blinking).performClick();
        // Runs what the tap posted, so the start dialog, or the toast for an empty set, is there
        // when the caller looks.
        run(0);
    }

    /** Opens the player from the list page's tab, through the start dialog. */
    private ActivityController<BlinkingActivity_> openPlayer(int tab) throws Exception {
        // Tests that change the database call startApp themselves first, so this only starts the
        // app when no test has done so.
        if (main == null) startApp();
        tapBlinking(tab);
        // waitFor polls until the lambda yields a non-null value; the cast assumes the latest
        // dialog is an AlertDialog.
        View ok = AppRun.waitFor("the start dialog", () -> (AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // Confirms by its positive label that this is the start dialog before tapping it.
        assertEquals(main.getString(R.string.label_blinking_start), ((TextView) ok).getText());
        ok.performClick();
        // Kept so tests can check its extras and reopen the same player later with open.
        started = AppRun.nextStartedActivity();
        return open(started);
    }

    private ActivityController<BlinkingActivity_> open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<BlinkingActivity_> controller = Robolectric.buildActivity(BlinkingActivity_.class, intent).setup();
        player = controller.get();
        // The word loads in the background, so the player counts as open only once a word is
        // shown.
        AppRun.waitFor("a word", () -> text(R.id.wordView).length() > 0);
        return controller;
    }

    private static void run(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        player.findViewById(id).performClick();
        // Background work the click began is awaited first, then run(0) delivers what it posted to
        // the main thread.
        settle();
        run(0);
    }

    /** Lets the player run until it has spoken count words more; returns them. */
    private List<String> speak(int count) throws InterruptedException {
        int from = tts.getSpokenTextList().size();
        // Each round is 100 ms of looper time, with at most 20 rounds per word: speak(4) gives up
        // after 80 rounds, 8 simulated seconds. Asserts that expect 0 words depend on this limit
        // running out.
        for (int i = 0; i < 20 * count && tts.getSpokenTextList().size() < from + count; i++) {
            run(100);
            settle();
        }
        // The result is a view of the shadow's list from the old size on; it can hold more than
        // count words when several were spoken in one round, and fewer on timeout.
        return tts.getSpokenTextList().subList(from, tts.getSpokenTextList().size());
    }

    /** Background tasks not yet done; the word loads run there. */
    private static long busy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        // Submitted minus completed tasks counts those queued plus those running.
        return pool.getTaskCount() - pool.getCompletedTaskCount();
    }

    /** Waits (up to 1 s) for the background tasks begun since the app was idle. */
    private void settle() throws InterruptedException {
        // Polls in real time, with at most 100 sleeps of 10 ms.
        for (int i = 0; i < 100 && busy() > idle; i++) {
            Thread.sleep(10);
        }
    }

    /** Taps a step button and waits for the word to change; returns the new word. */
    private String step(int id) throws InterruptedException {
        String before = text(R.id.wordView);
        player.findViewById(id).performClick();
        // Only a change of the shown word ends the wait, so a set with a single word would make
        // this time out.
        return AppRun.waitFor("another word", () -> text(R.id.wordView).equals(before) ? null : text(R.id.wordView));
    }

    /** Runs SQL on the app's database; a SELECT gives its first column. */
    private static List<String> sql(String query) {
        List<String> rows = new ArrayList<>();
        // Each call opens the database and closes it when done.
        try (SQLiteDatabase db = AppRun.database()) {
            // The prefix check is case-sensitive and must match at the start: any other text,
            // including a lowercase select, goes to execSQL and yields an empty list.
            if (!query.startsWith("SELECT")) {
                db.execSQL(query);
                return rows;
            }
            try (Cursor cursor = db.rawQuery(query, null)) {
                while (cursor.moveToNext()) rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    /** The words of the first (current) category in list order, those that match where. */
    private static List<String> words(String where) {
        // where is pasted in after the category filter, so it must begin with " AND" or be empty.
        return sql("SELECT w.word" + FIRST_CATEGORY + where + " ORDER BY c.categoryWordUid");
    }

    /** Sets a flag on count words of the first category from offset; returns the flagged words. */
    private static List<String> mark(String flag, int count, int offset) {
        // The subquery picks count words in list order after skipping offset of them, so
        // mark("checked", 3, 4) flags the fifth to seventh word. flag is pasted in as a column
        // name.
        sql("UPDATE Word SET " + flag + " = 1 WHERE wordUid IN (SELECT w.wordUid" + FIRST_CATEGORY
                + " ORDER BY c.categoryWordUid LIMIT " + count + " OFFSET " + offset + ")");
        // Returns every flagged word in the category, including any that were flagged before the
        // call.
        return words(" AND w." + flag + " = 1");
    }

    private static String after(List<String> words, String word, int by) {
        // floorMod wraps both ways: in a set of three with word at index 0, by -1 gives
        // floorMod(-1, 3) = 2, the last word, and by 3 gives the word itself.
        return words.get(Math.floorMod(words.indexOf(word) + by, words.size()));
    }

    @Test
    public void playSpeaksEachPhaseThenNextWordAndPauses() throws Exception {
        ActivityController<BlinkingActivity_> controller = openPlayer(1);
        // Tab 1 opens the learning set; its words, in list order, are the category's uncompleted
        // ones.
        assertEquals(ListConstants.CollectionType.LEARNING, started.getSerializableExtra("collectionType"));
        List<String> learning = words(" AND w.completed = 0");
        String word = text(R.id.wordView);
        click(R.id.playAndPause);
        // slide-in, flash and slide-out each speak the word; then the next word of the set comes
        assertEquals(List.of(word, word, word, after(learning, word, 1)), speak(4));
        View card = player.findViewById(R.id.blinkingView);

        // A second tap pauses: nothing is spoken within speak's two simulated seconds, and the
        // card stays on screen.
        click(R.id.playAndPause);
        assertEquals(0, speak(1).size());
        assertEquals(View.VISIBLE, card.getVisibility());

        click(R.id.playAndPause);
        assertEquals(1, speak(1).size());
        // A ringing call, set on the TelephonyManager shadow, pauses speech just as the button
        // does.
        shadowOf(player.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, speak(1).size());
        assertEquals(View.VISIBLE, card.getVisibility());

        click(R.id.playAndPause);
        assertEquals(1, speak(1).size());
        // Leaving the foreground pauses speech as well.
        controller.pause();
        assertEquals(0, speak(1).size());
        // a closed player leaves no call-state listener behind
        controller.stop().destroy();
        assertEquals(0, AppRun.callStateListeners(player));
    }

    @Test
    public void nextAndPrevGoInOrderAndWrapAtBothEnds() throws Exception {
        startApp();
        // Flags three words, from the fifth on, so the checked set has exactly three.
        List<String> checked = mark("checked", 3, 4);
        // Tab 2 opens the checked set.
        openPlayer(2);
        assertEquals(ListConstants.CollectionType.CHECKED, started.getSerializableExtra("collectionType"));
        String first = text(R.id.wordView);
        assertTrue(checked.contains(first));
        // three steps from any start pass the end of the set once, each way
        for (int i = 1; i <= 3; i++) {
            // With three words, i = 3 lands on first again; the prev loop then walks backwards
            // past the start, so -1 is the last word.
            assertEquals(after(checked, first, i), step(R.id.next));
        }
        for (int i = 1; i <= 3; i++) {
            assertEquals(after(checked, first, -i), step(R.id.prev));
        }
    }

    @Test
    public void emptySetOnlyToastsAndEachTabOpensItsSet() throws Exception {
        startApp();
        // Tab 0 shows the mastered set, which a fresh database leaves empty, so the tap must
        // neither open a dialog nor start an activity.
        tapBlinking(0);
        assertEquals(main.getString(R.string.message_no_words), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

        // Completing the first two words fills the mastered set.
        List<String> mastered = mark("completed", 2, 0);
        openPlayer(0);
        assertEquals(ListConstants.CollectionType.MASTERED, started.getSerializableExtra("collectionType"));
        assertTrue(mastered.contains(text(R.id.wordView)));
        // In a set of two, next must give the other word.
        assertTrue(mastered.contains(step(R.id.next)));
    }

    @Test
    public void shuffleNextPicksAnotherWordOfTheSetUntilTurnedOff() throws Exception {
        startApp();
        List<String> checked = mark("checked", 5, 0);
        openPlayer(2);
        click(R.id.randomToggle);
        boolean outOfOrder = false;
        // Twenty steps give the shuffle room to leave list order at least once, while every pick
        // stays inside the set.
        for (int i = 0; i < 20; i++) {
            String word = text(R.id.wordView);
            String next = step(R.id.next);
            assertTrue(checked.contains(next));
            outOfOrder |= !next.equals(after(checked, word, 1));
        }
        assertTrue(outOfOrder);
        // Turning shuffle off brings back list order from the current word.
        click(R.id.randomToggle);
        String word = text(R.id.wordView);
        assertEquals(after(checked, word, 1), step(R.id.next));
    }

    @Test
    public void repeatReplaysTheWordForThisScreenOnly() throws Exception {
        ActivityController<BlinkingActivity_> controller = openPlayer(1);
        List<String> learning = words(" AND w.completed = 0");
        String word = text(R.id.wordView);
        click(R.id.repeatToggle);
        click(R.id.playAndPause);
        // With repeat on, six utterances are two full rounds of the three phases on the same word.
        assertEquals(List.of(word, word, word, word, word, word), speak(6));
        // next still moves on while repeat is on, and the new word repeats
        String next = step(R.id.next);
        assertEquals(after(learning, word, 1), next);
        // Four utterances span more than one round, and all of them are the new word.
        assertEquals(List.of(next, next, next, next), speak(4));

        // A new player built from the same intent starts with repeat off, so its fourth utterance
        // is the following word.
        controller.pause().stop().destroy();
        open(started);
        word = text(R.id.wordView);
        click(R.id.playAndPause);
        assertEquals(after(learning, word, 1), speak(4).get(3));
    }

    @Test
    public void optionsHideOrShowTextKeptForNextTimeAndSwipeReveals() throws Exception {
        ActivityController<BlinkingActivity_> controller = openPlayer(1);
        View menus = player.findViewById(R.id.menus), word = player.findViewById(R.id.wordView);
        View means = player.findViewById(R.id.meansView), swipe = player.findViewById(R.id.swipe);
        // The controls start hidden at alpha 0; a tap and 500 ms of looper time bring them to 1.
        assertEquals(0f, menus.getAlpha(), 0f);
        click(R.id.optionsMenu);
        run(500);
        assertEquals(1f, menus.getAlpha(), 0f);
        assertEquals(View.VISIBLE, word.getVisibility());
        // By default the word is shown and the meanings are hidden.
        assertEquals(View.INVISIBLE, means.getVisibility());

        // Both toggles flip the defaults: word hidden, meanings shown.
        click(R.id.showWord);
        click(R.id.showMeans);
        assertEquals(View.INVISIBLE, word.getVisibility());
        assertEquals(View.VISIBLE, means.getVisibility());
        click(R.id.optionsMenu);
        run(500);
        assertEquals(0f, menus.getAlpha(), 0f);

        // a swipe from the thumb to the far end reveals the hidden word until the next word
        float y = swipe.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The press starts near the left edge at x = 10, and the move and release land on the
            // last pixel of the swipe view, all at half its height.
            float x = action == MotionEvent.ACTION_DOWN ? 10 : swipe.getWidth() - 1;
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        assertEquals(View.VISIBLE, word.getVisibility());
        step(R.id.next);
        // The next word comes up hidden again.
        assertEquals(View.INVISIBLE, word.getVisibility());

        // Reopening checks that the show settings outlast the screen, unlike repeat.
        controller.pause().stop().destroy();
        open(started);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.wordView).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.meansView).getVisibility());
        click(R.id.showWord);
        // Once the word is shown again, the swipe control fades to alpha 0 within 100 ms.
        run(100);
        assertEquals(0f, player.findViewById(R.id.swipe).getAlpha(), 0f);
    }

    @Test
    public void backPausesThePlayerThenAsksAndCloses() throws Exception {
        openPlayer(1);
        click(R.id.playAndPause);
        speak(1);
        // Remembered so the finish dialog can be told apart from the start dialog, which is still
        // the latest.
        Object startDialog = ShadowDialog.getLatestDialog();
        // The first back only pauses: speech stops, the player stays open and no new dialog
        // appears.
        pressBack();
        assertEquals(0, speak(1).size());
        assertFalse(player.isFinishing());
        assertEquals(startDialog, ShadowDialog.getLatestDialog());

        // The second back asks to finish; the wait ends once a dialog other than the start one is
        // the latest.
        pressBack();
        View ok = AppRun.waitFor("the finish dialog", () -> ShadowDialog.getLatestDialog() == startDialog ? null
                : ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(player.getString(R.string.label_blinking_finish), ((TextView) ok).getText());
        assertFalse(player.isFinishing());
        ok.performClick();
        run(0);
        // Only the finish dialog's positive button closes the player.
        assertTrue(player.isFinishing());
    }

    private void pressBack() {
        // Down and up are sent as a pair, as a device does for a press.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(0);
    }
}
