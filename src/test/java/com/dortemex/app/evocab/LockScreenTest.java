/*
 * Robolectric tests that drive the app's lock-screen features end to end: the screen-off service
 * that opens a word card over the keyguard, the card's navigation, toggles and word sets, the
 * settings page, and the drawer's on-demand card. Shared static helpers do several jobs: they pump
 * the main looper after each action, read the app's database through a separate read-only
 * connection, and take the last intent from Robolectric's started-service and started-activity
 * queues. They also build the started service by hand, because Robolectric only records a start.
 * Tests write preferences before they start the service or open a card, and AppRun.endProcess runs
 * after each one.
 */
package com.dortemex.app.evocab;

import static com.dortemex.app.evocab.AppRun.app;
import static com.dortemex.app.evocab.AppRun.database;
import static com.dortemex.app.evocab.AppRun.prefs;
import static com.dortemex.app.evocab.AppRun.startMain;
import static com.dortemex.app.evocab.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.UnconsciousTheme;
import com.dortemex.app.evocab.support.ScreenOffService;
import com.dortemex.app.evocab.support.ScreenOffService_;
import com.dortemex.app.evocab.ui.dialog.WebViewDialog;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screen-off lock card, the word card, the lock settings and the on-demand card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest {

    @After
    public void endProcess() throws Exception {
        // Runs after every test, including failed ones, because it is the class's @After method.
        AppRun.endProcess();
    }

    static void idle() {
        // Runs every task queued on the main looper, so clicks, broadcasts and dialog actions have
        // taken effect before the next assertion; most helpers below call it right after acting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void filledDatabase() throws InterruptedException {
        // Polls until the app's preferences report the database as initialized; tests that query
        // words or categories, or open a card, call this first.
        waitFor("the database", () -> prefs().isInitializedDb().get());
    }

    /**
     * Fires the drawer menu item by id as a tap would, then idles so the page or dialog it opens
     * is in place before the caller looks for it.
     */
    static void drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The last of the intents next gives (the app's start also starts and stops services). */
    static Intent last(Supplier<Intent> next) {
        // Robolectric keeps started intents in a queue that each get pops one at a time; draining
        // it to null and keeping the last skips the services the app starts and stops during its
        // own start. An empty queue gives null.
        Intent last = null;
        for (Intent intent; (intent = next.get()) != null; ) {
            last = intent;
        }
        return last;
    }

    static Intent lastStartedService() {
        return last(shadowOf(app())::getNextStartedService);
    }

    /** Runs the service the app started last, as Android does: create, then the start command. */
    static ServiceController<ScreenOffService_> startedService() throws Exception {
        // Robolectric records the start but creates nothing, so the service is built from the
        // recorded intent; assertFor fails first if the last start was some other service.
        // startCommand(0, 1) passes flags 0 and start id 1.
        Intent intent = lastStartedService();
        assertFor(ScreenOffService_.class, intent);
        return Robolectric.buildService(ScreenOffService_.class, intent).create().startCommand(0, 1);
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    /** The screen goes off; returns the activity the app starts then, or null. */
    static Intent screenOff() {
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Returns only the next queued activity start, so it is null when the screen-off receiver
        // decided not to show a card.
        return shadowOf(app()).getNextStartedActivity();
    }

    static void phone(String state) {
        // Sends the phone-state broadcast with the given state string as EXTRA_STATE, then idles
        // through broadcast.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    static void assertFor(Class<?> type, Intent intent) {
        // Compares component class names; a null intent or component throws, which fails the test
        // just as a mismatch does.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the card and waits until it shows a word. */
    static Activity openCard(Intent intent) throws Exception {
        // Words load after the activity starts, so the word view is polled until it holds text
        // rather than read at once.
        Activity card = AppRun.open(intent);
        waitFor("a word", () -> !text(card, R.id.wordView).isEmpty());
        return card;
    }

    static void click(Activity activity, int id) {
        // Idles after the click so any dialog, toast or preference write it triggers is done
        // before the caller asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    static void confirm() {
        // Idles first so the dialog raised by the previous action has been shown; getLatestDialog
        // returns the most recently shown dialog, so this taps the positive button of whichever
        // dialog came last.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static long query(String sql, String... args) {
        // Each call opens its own read-only connection to the app's database file and closes it
        // through try-with-resources; longForQuery reads the first column of the first row, so
        // every query here must yield one number.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app().getDatabasePath(app().getString(R.string.db_name)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.longForQuery(db, sql, args);
        }
    }

    static long shownCategory() {
        // Maps the card's stored position, a categoryWordUid, to its category, so tests check the
        // shown category through preferences rather than through the view.
        return query("select categoryUid from CategoryWord where categoryWordUid = ?",
                String.valueOf(prefs().getCategoryWordUid().get()));
    }

    /** Foreground service, screen-off card over the keyguard, menu, lock-off, ringing, notification tap. */
    @Test
    public void screenOffShowsLockCardOverKeyguard() throws Exception {
        filledDatabase();
        // The setting is switched on before the service starts; the five-minute test below shows
        // that a screen-off gives no card while it is off.
        prefs().isUseLockScreen().put(true);
        ScreenOffService.start(app());
        ServiceController<ScreenOffService_> service = startedService();
        // The foreground notification carries the lock-screen title; the same notification's
        // content intent is used at the end to turn the feature off.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app().getString(R.string.label_lockscreen_noti_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent lock = screenOff();
        assertFor(LockActivity_.class, lock);
        // The card is started from outside an activity, which is why the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity card = openCard(lock);
        assertTrue(shadowOf(card).getShowWhenLocked());
        AppRun.saveScreen(card, "lock-1-card");

        click(card, R.id.menu);
        assertFor(LauncherActivity_.class, shadowOf(app()).getNextStartedActivity());
        // Taken just before lock-off, so the stored lock-off time must be at or after it.
        long before = System.currentTimeMillis();
        click(card, R.id.lockOff);
        confirm();
        assertTrue(card.isFinishing());
        assertTrue(prefs().getLockOffTime().get() >= before);
        // Right after lock-off the next screen-off starts no card, because the five-minute pause
        // is in force.
        assertNull(screenOff());

        // Putting the lock-off time back to 0 lifts that pause, so the next screen-off opens a
        // card again.
        prefs().getLockOffTime().put(0L);
        Activity ringing = openCard(screenOff());
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(ringing.isFinishing());

        // Sending the notification's PendingIntent queues a service start; its intent is handed to
        // the running service as start id 2, after which the service has stopped itself and the
        // setting is off.
        notification.contentIntent.send();
        service.withIntent(lastStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(prefs().isUseLockScreen().get());
    }

    /** Clicks a view of the card and waits until it shows another word (its uid is stored). */
    static void move(Activity card, int id) throws Exception {
        // The stored uid before the click is the baseline; the wait ends only when the card has
        // stored a different uid.
        int before = prefs().getCategoryWordUid().get();
        click(card, id);
        waitFor("another word", () -> prefs().getCategoryWordUid().get() != before);
    }

    static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void swipe(View button) {
        // All three events share one timestamp and the button's vertical middle; the drag runs
        // from x = 10 to the button's full width, so a 300 px wide button gets a 290 px swipe to
        // the right.
        long t = SystemClock.uptimeMillis();
        float y = button.getHeight() / 2f;
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, button.getWidth()}, {MotionEvent.ACTION_UP, button.getWidth()}}) {
            // The step arrays hold the action as a float, which is cast back to int for
            // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState).
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], step[1], y, 0));
        }
        idle();
    }

    /** Start word, prev/next/random inside the chosen category, swipe, toggles, check, master, ads, example. */
    @Test
    public void wordCardStaysInChosenWordsAndSavesChanges() throws Exception {
        filledDatabase();
        // Starting at the highest categoryWordUid of category 3 means next must stay inside
        // category 3 instead of running on into the following category.
        long last = query("select max(categoryWordUid) from CategoryWord where categoryUid = 3");
        // Checked categories are stored as a set of category uids written as strings.
        prefs().getCheckedCategories().put(new HashSet<>(Collections.singleton("3")));
        prefs().getCategoryWordUid().put((int) last);
        Activity card = openCard(LockActivity_.intentBuilder(app()).get());
        // The card keeps a stored position that lies inside the chosen categories.
        assertEquals(last, (long) prefs().getCategoryWordUid().get());
        String lastWord = text(card, R.id.wordView);

        move(card, R.id.next);
        assertEquals(3, shownCategory());
        move(card, R.id.prev);
        // Prev after next comes back to the starting word.
        assertEquals(lastWord, text(card, R.id.wordView));
        move(card, R.id.random);
        assertEquals(3, shownCategory());

        assertFalse(shown(card, R.id.meansView));
        swipe(card.findViewById(R.id.swipe));
        assertTrue(shown(card, R.id.meansView));
        assertTrue(shown(card, R.id.optionsLayer));
        AppRun.saveScreen(card, "lock-4-swiped");

        // Each click flips one stored flag; the assertions give the values after one click on
        // each.
        click(card, R.id.showMeans);
        click(card, R.id.showWord);
        click(card, R.id.autoSpeech);
        assertTrue(prefs().isShowMeans().get());
        assertFalse(prefs().isShowWord().get());
        assertTrue(prefs().isAutoSpeech().get());

        click(card, R.id.check);
        // The checked flag is written in the background, so the database is polled for the word
        // currently on screen.
        waitFor("the checked flag", () -> query("select checked from Word where word = ?", text(card, R.id.wordView)) == 1);
        // The word is read before the move because masterOrLearning replaces it with another.
        String word = text(card, R.id.wordView);
        move(card, R.id.masterOrLearning);
        assertEquals(1, query("select completed from Word where word = ?", word));
        assertEquals(3, shownCategory());
        // After the move, one of the two ad layers is showing.
        assertTrue(shown(card, R.id.adLayer1) || shown(card, R.id.adLayer2));

        click(card, R.id.exampleLink);
        // The dialog is found by its fragment tag; its WebView must have loaded url_example
        // formatted with the word on the card.
        WebViewDialog web = (WebViewDialog) ((FragmentActivity) card).getSupportFragmentManager().findFragmentByTag("WebViewDialog");
        assertEquals(app().getString(R.string.url_example, text(card, R.id.wordView)),
                shadowOf((android.webkit.WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * EventBus subscriber that keeps the resId of the last UnconsciousTheme event it received;
     * resId stays 0 until an event arrives.
     */
    public static class ThemeListener {
        int resId;

        @Subscribe
        public void onEvent(UnconsciousTheme event) {
            resId = event.getResId();
        }
    }

    /** Lock switch, category switches, word set, interval, overlay theme, speech rate. */
    @Test
    public void lockSettingsStoreChoicesAndRunService() throws Exception {
        Activity main = startMain();
        drawer(main, R.id.menuLockscreenSettings);
        AppRun.saveScreen(main, "lock-5-settings");
        // Switching the lock screen on both stores the setting and starts ScreenOffService.
        click(main, R.id.lockscreenUse);
        assertTrue(prefs().isUseLockScreen().get());
        assertFor(ScreenOffService_.class, lastStartedService());

        ViewGroup switches = main.findViewById(R.id.switchLayer);
        // The layer holds one switch fewer than there are rows in Category.
        assertEquals(query("select count(*) from Category") - 1, switches.getChildCount());
        // With no stored set, tapping the third switch leaves exactly category "3" checked.
        switches.getChildAt(2).performClick();
        assertEquals(Collections.singleton("3"), prefs().getCheckedCategories().get());

        click(main, R.id.optionMastered);
        // The mastered set is empty in this database, so choosing it only toasts and leaves the
        // collection type at 0; learning is accepted and stored as 1.
        assertEquals(app().getString(R.string.message_no_words), ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) prefs().getCollectionType().get());
        click(main, R.id.optionLearning);
        assertEquals(1, (int) prefs().getCollectionType().get());

        ((android.widget.SeekBar) main.findViewById(R.id.interval)).setProgress(5);
        assertEquals("15", text(main, R.id.intervalValue));
        assertEquals(15, (int) prefs().getInterval().get());

        ThemeListener overlay = new ThemeListener();
        EventBus.getDefault().register(overlay);
        click(main, R.id.themeBlue);
        // The theme tap both stores the background drawable and posts an UnconsciousTheme event
        // with the same id, which the registered listener records.
        assertEquals(R.drawable.unconscious_blue, (int) prefs().getBgResId().get());
        assertEquals(R.drawable.unconscious_blue, overlay.resId);

        click(main, R.id.speechFast);
        // Fast speech stores exactly 1.5, hence the zero tolerance.
        assertEquals(1.5f, prefs().getSpeechRate().get(), 0f);

        click(main, R.id.lockscreenUse);
        assertFalse(prefs().isUseLockScreen().get());
        // Switching off stops ScreenOffService; the stopped-service queue is drained so the last
        // stop is the one checked.
        assertFor(ScreenOffService_.class, last(shadowOf(app())::getNextStoppedService));
    }

    /** The drawer turns the lock screen on and opens the card without menu/lock-off; back follows exitMode. */
    @Test
    public void drawerOpensOnDemandCardAndEnablesLockScreen() throws Exception {
        Activity main = startMain();
        drawer(main, R.id.menuLockscreen);
        // The drawer item asks for confirmation before it turns the setting on, starts the service
        // and opens the on-demand card.
        confirm();
        assertTrue(prefs().isUseLockScreen().get());
        assertFor(ScreenOffService_.class, lastStartedService());
        Intent onDemand = shadowOf(app()).getNextStartedActivity();
        assertFor(OnActivity_.class, onDemand);
        Activity card = openCard(onDemand);
        // The on-demand card hides the menu and lock-off buttons that the screen-off card shows.
        assertFalse(shown(card, R.id.menu));
        assertFalse(shown(card, R.id.lockOff));
        AppRun.saveScreen(card, "lock-6-ondemand");

        // With the default exitMode, back first asks for confirmation, so the card keeps running
        // until the dialog is confirmed.
        card.onBackPressed();
        assertFalse(card.isFinishing());
        confirm();
        assertTrue(card.isFinishing());

        // exitMode 1 makes back close the card at once, with no dialog.
        prefs().exitMode().put(1);
        drawer(main, R.id.menuLockscreen);
        confirm();
        Activity again = openCard(shadowOf(app()).getNextStartedActivity());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** No card within 5 minutes of a lock-off, nor with the setting off. */
    @Test
    public void screenOffWaitsFiveMinutesAfterLockOffAndNeedsTheSetting() throws Exception {
        filledDatabase();
        prefs().isUseLockScreen().put(true);
        ScreenOffService.start(app());
        startedService();
        // 299_000 ms is 4 min 59 s since lock-off, still inside the five-minute pause; 301_000 ms
        // is just past it.
        prefs().getLockOffTime().put(System.currentTimeMillis() - 299_000);
        assertNull(screenOff());
        prefs().getLockOffTime().put(System.currentTimeMillis() - 301_000);
        assertFor(LockActivity_.class, screenOff());
        prefs().isUseLockScreen().put(false);
        assertNull(screenOff());
    }

    /** An off-hook phone keeps the card away until idle; the card closes on call state 2, not 0. */
    @Test
    public void callsKeepTheCardAwayAndCloseIt() throws Exception {
        filledDatabase();
        prefs().isUseLockScreen().put(true);
        ScreenOffService.start(app());
        startedService();
        // An off-hook state broadcast keeps the next screen-off from starting a card; an idle
        // broadcast lifts that.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(screenOff());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // Built through a controller rather than opened, so the test can run pause, stop and
        // destroy itself afterwards.
        ActivityController<? extends Activity> controller = AppRun.build(screenOff());
        Activity card = controller.get();
        waitFor("a word", () -> !text(card, R.id.wordView).isEmpty());

        TelephonyManager telephony = (TelephonyManager) card.getSystemService(Context.TELEPHONY_SERVICE);
        // The card listens to the call state: CALL_STATE_IDLE (0) leaves it open,
        // CALL_STATE_OFFHOOK (2) makes it finish.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(card.isFinishing());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertTrue(card.isFinishing());
        // the closed card leaves no call-state listener behind
        controller.pause().stop().destroy();
        assertEquals(0, AppRun.callStateListeners(card));
    }

    /** An empty set clears the position and closes the card; mastering the last word of a set falls back to All. */
    @Test
    public void emptyWordSetsCloseTheCardOrFallBackToAllWords() throws Exception {
        filledDatabase();
        prefs().getCheckedCategories().put(new HashSet<>(Collections.singleton("3")));
        // Collection type 3 is the checked-word set, which the settings page selects with its
        // checked option; no category-3 word is checked here, so the set is empty. The card then
        // resets the stored uid to 0 and finishes.
        prefs().getCategoryWordUid().put(5);
        prefs().getCollectionType().put(3);
        Activity empty = AppRun.open(LockActivity_.intentBuilder(app()).get());
        waitFor("the card to close", empty::isFinishing);
        assertEquals(0, (int) prefs().getCategoryWordUid().get());

        try (SQLiteDatabase db = database()) {
            // Marks one category-3 word as completed, so the mastered set, type 2, holds exactly
            // that word.
            db.execSQL("update Word set completed = 1 where wordUid = (select max(wordUid) from CategoryWord where categoryUid = 3)");
        }
        prefs().getCollectionType().put(2);
        Activity card = openCard(LockActivity_.intentBuilder(app()).get());
        String mastered = text(card, R.id.wordView);
        // Tapping masterOrLearning on a mastered word sets completed back to 0, which empties the
        // set; the card then moves to the first category-3 word, and next still works inside
        // category 3.
        click(card, R.id.masterOrLearning);
        waitFor("another word", () -> !mastered.equals(text(card, R.id.wordView)));
        assertEquals(0, query("select completed from Word where word = ?", mastered));
        assertEquals(query("select min(categoryWordUid) from CategoryWord where categoryUid = 3"), (long) prefs().getCategoryWordUid().get());
        move(card, R.id.next);
        assertFalse(card.isFinishing());
        assertEquals(3, shownCategory());
    }

    /** The preference file as a new process would read it. */
    static String storedPreferences() {
        try {
            // Reads the raw shared-preferences XML from disk rather than through the in-memory
            // preferences object; a missing or unreadable file gives an empty string, so callers
            // that poll keep waiting.
            return new String(Files.readAllBytes(new File(app().getDataDir(), "shared_prefs/PrefsService.xml").toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    /** Every category toggle reaches the preference file, also when a set was already stored. */
    @Test
    public void categorySwitchesWriteTheSetToPreferences() throws Exception {
        // Stored before the app starts, so the settings page opens with the first switch already
        // on.
        prefs().getCheckedCategories().put(new HashSet<>(Collections.singleton("1")));
        Activity main = startMain();
        drawer(main, R.id.menuLockscreenSettings);
        ViewGroup switches = main.findViewById(R.id.switchLayer);
        assertTrue(((android.widget.Switch) switches.getChildAt(0)).isChecked());
        switches.getChildAt(2).performClick();
        // Tapping the third and then the second switch adds "3" and "2" to the stored {"1"}.
        switches.getChildAt(1).performClick();
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3")), prefs().getCheckedCategories().get());
        // String-set entries are written as <string> elements; waiting for "2" to appear in the
        // file shows the later toggles reached disk, not only memory.
        waitFor("the set on disk", () -> storedPreferences().contains("<string>2</string>"));
    }
}
