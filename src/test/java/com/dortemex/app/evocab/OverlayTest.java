/*
 * Robolectric tests for the floating word overlay and the settings page that controls it. The
 * switch asks for the overlay permission in system settings and offers a rewarded ad before it
 * starts UnconsciousService. That service adds an UnconsciousView to the WindowManager and changes
 * its word at each interval, filtered by the chosen categories and word set. Each test opens the
 * settings page through the drawer, acts on it, then builds the service itself from the recorded
 * start intent. The controller is kept in a field so endProcess can destroy it. A LoadedAd is
 * written into a static field of MobileAds by reflection and cleared after every test.
 */
package com.dortemex.app.evocab;

import static com.dortemex.app.evocab.AppRun.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.support.UnconsciousService;
import com.dortemex.app.evocab.support.UnconsciousService_;
import com.dortemex.app.evocab.ui.view.UnconsciousView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The floating word overlay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OverlayTest {

    /**
     * The running service's controller, or null; tests that destroy it themselves set it back to
     * null so endProcess does not destroy it a second time.
     */
    private ServiceController<UnconsciousService_> service;
    private Activity main;

    @After
    public void endProcess() throws Exception {
        // Destroying the service first removes its overlay view, as the switch-off test shows,
        // before the process is ended.
        if (service != null) service.destroy();
        // Clears the reflected ad field so a LoadedAd set by one test never reaches the next.
        adInstance(null);
        AppRun.endProcess();
    }

    /** A loaded reward ad that rewards when shown, put in the stand-in's place. */
    static final class LoadedAd implements RewardedVideoAd {
        /**
         * Set by the app through setRewardedVideoAdListener; show() calls back into it.
         */
        RewardedVideoAdListener listener;
        public void setRewardedVideoAdListener(RewardedVideoAdListener l) { listener = l; }
        public boolean isLoaded() { return true; }
        public void loadAd(String unit, AdRequest request) { }
        public void setImmersiveMode(boolean on) { }
        /**
         * Runs opened, rewarded with amount 1, and closed in that order, synchronously, so the
         * app's reward path finishes inside show().
         */
        public void show() {
            listener.onRewardedVideoAdOpened();
            listener.onRewarded(() -> 1);
            listener.onRewardedVideoAdClosed();
        }
    }

    private static void adInstance(RewardedVideoAd ad) {
        // Writes the static field named rewardedVideoAd on MobileAds; passing null clears it.
        ReflectionHelpers.setStaticField(MobileAds.class, "rewardedVideoAd", ad);
    }

    /** Opens the app and its settings page through the drawer. */
    private void openSettings() throws Exception {
        main = AppRun.startMain();
        NavigationView nav = main.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(R.id.menuLockscreenSettings, 0);
        // Waits until the overlay switch of the settings page can be found, which means the page
        // has been built.
        AppRun.waitFor("settings", () -> main.findViewById(R.id.unconsciousUse));
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        // Uses a condition that is already true, so the wait ends at its first check.
        AppRun.waitFor("idle", () -> true);
    }

    /** Toggles the switch of category uid i + 1. */
    private void checkCategory(int i) {
        ((ViewGroup) main.findViewById(R.id.switchLayer)).getChildAt(i).performClick();
    }


    private static void sql(String... statements) {
        try (SQLiteDatabase db = AppRun.database()) {
            // Runs the statements in order on one connection, which is closed afterwards.
            for (String s : statements) db.execSQL(s);
        }
    }

    private static boolean inCategory(String word, int categoryUid) {
        try (SQLiteDatabase db = AppRun.database()) {
            // Counts the word's links to the category through CategoryWord; the uid is an int
            // joined into the SQL and the word is bound as an argument, so any row gives true.
            return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Word JOIN CategoryWord c USING (wordUid)"
                    + " WHERE word = ? AND c.categoryUid = " + categoryUid, new String[] {word}) > 0;
        }
    }

    private static UnconsciousView overlay() {
        WindowManager wm = (WindowManager) AppRun.app().getSystemService(Context.WINDOW_SERVICE);
        // Scans the views the shadow WindowManager holds and returns the first UnconsciousView, or
        // null after the service has removed it.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof UnconsciousView) return (UnconsciousView) v;
        }
        return null;
    }

    private static int colour(View overlay) {
        // Reads the default-state fill colour of the GradientDrawable behind unconsciousLayer,
        // which is where the theme colour is applied.
        return ((GradientDrawable) overlay.findViewById(R.id.unconsciousLayer).getBackground()).getColor().getDefaultColor();
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** Android's part: creates the service the app asked for and hands it the intent. */
    private UnconsciousView runService() throws Exception {
        // Takes the next queued service start, not the last, and fails unless it is
        // UnconsciousService; the controller is kept in the field before the overlay is looked up.
        Intent start = AppRun.waitFor("a service start", () -> shadowOf(AppRun.app()).getNextStartedService());
        assertEquals(UnconsciousService_.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(UnconsciousService_.class, start).create().startCommand(0, 1);
        return overlay();
    }

    private static String shownWord(UnconsciousView view, String not) throws Exception {
        // Returning null keeps the wait going, so this waits for a non-empty word that differs
        // from not; passing the previous word waits for the next interval's word, passing "" waits
        // for any word.
        return AppRun.waitFor("a word", () -> {
            String w = text(view, R.id.textView);
            return w.isEmpty() || w.equals(not) ? null : w;
        });
    }

    /** The first word of a service run. */
    private String firstWord() throws Exception {
        // Each call runs a fresh service with the current settings, reads its first word, then
        // destroys it and clears the field.
        UnconsciousService.start(AppRun.app());
        String word = shownWord(runService(), "");
        service.destroy();
        service = null;
        return word;
    }

    private static void savePng(View v, String name) throws Exception {
        // Draws the view into an ARGB bitmap of its own size and writes it as PNG under
        // target/screens; quality 100 has no effect on PNG, and the directory must already exist.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Permission asked in system settings, reward ad first, foreground service, restart at app start. */
    @Test
    public void switchOnAsksPermissionOffersAdAndStartsService() throws Exception {
        // The permission starts out denied, so the first tap leaves the switch off and opens the
        // system overlay-permission screen for a result.
        ShadowSettings.setCanDrawOverlays(false);
        adInstance(new LoadedAd());
        openSettings();
        click(R.id.unconsciousUse);
        assertFalse(((Switch) main.findViewById(R.id.unconsciousUse)).isChecked());
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.message_permissions_not_granted), ShadowToast.getTextOfLatestToast());
        click(R.id.unconsciousUse);
        ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // The permission is granted before the OK result is delivered, so the app's check after
        // the result sees it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.message_permissions_granted), ShadowToast.getTextOfLatestToast());

        // With the permission in place, the tap shows the ad dialog and starts no service until
        // its positive button is pressed; LoadedAd then rewards at once.
        click(R.id.unconsciousUse);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.message_unconscious_after_ads), text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(AppRun.app()).peekNextStartedService());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runService();
        assertTrue(prefs().isUseUnconscious().get());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("evocab_unconscious", n.getChannelId());
        assertEquals(main.getString(R.string.label_unconscious_noti_title), n.extras.getString(Notification.EXTRA_TITLE));

        // a new process start (boot, update, app launch) starts it again while the setting is on
        ServiceController<UnconsciousService_> first = service;
        // Clearing EventBus's default instance lets onCreate run as it would in a new process;
        // with the setting still on, it starts the service again.
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        AppRun.app().onCreate();
        runService();
        // The field now holds the second run's controller, so the first one is destroyed here.
        first.destroy();
    }

    /** A word of the checked category with its meaning, replaced each interval; drag; theme. */
    @Test
    public void overlayShowsChangesMovesAndRecolours() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openSettings();
        // Toggles the second switch, so only category 2 is chosen.
        checkCategory(1);
        ((SeekBar) main.findViewById(R.id.interval)).setProgress(1);
        click(R.id.unconsciousUse);
        UnconsciousView view = runService();
        String first = shownWord(view, "");
        assertTrue(first, inCategory(first, 2));
        try (SQLiteDatabase db = AppRun.database()) {
            String means = DatabaseUtils.stringForQuery(db, "SELECT means FROM Word WHERE word = ?", new String[] {first});
            assertEquals(means, text(view, R.id.meansView));
        }
        String second = shownWord(view, first);
        assertTrue(second, inCategory(second, 2));

        View layer = view.findViewById(R.id.unconsciousLayer);
        long t = SystemClock.uptimeMillis();
        // The drag moves from (100, 100) to (160, 140), 60 px right and 40 px down, which becomes
        // the window's x and the stored position 60, 40.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, 140, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 140, 0));
        assertEquals(60, ((WindowManager.LayoutParams) view.getLayoutParams()).x);
        assertEquals(60, (int) prefs().getUnconsciousPosX().get());
        assertEquals(40, (int) prefs().getUnconsciousPosY().get());

        click(R.id.themePink);
        assertEquals(main.getColor(R.color.unconscious_pink), colour(view));
        AppRun.saveScreen(main, "overlay-settings");
        savePng(view, "overlay-word");

        // A fresh service run reads the stored position and theme, so the overlay reappears where
        // it was dragged and keeps the pink colour.
        service.destroy();
        UnconsciousService.start(AppRun.app());
        view = runService();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(60, at.x);
        assertEquals(40, at.y);
        assertEquals(main.getColor(R.color.unconscious_pink), colour(view));
    }

    /** No word matches the settings: a toast, and the service stops. */
    @Test
    public void noMatchingWordToastsAndStops() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openSettings();
        // One checked word lets the checked set be chosen; clearing every checked flag afterwards
        // leaves the service with no matching word.
        sql("UPDATE Word SET checked = 1 WHERE wordUid = 3");
        click(R.id.optionChecked);
        sql("UPDATE Word SET checked = 0");
        click(R.id.unconsciousUse);
        UnconsciousView view = runService();
        String none = main.getString(R.string.message_no_words);
        // Both must hold at once: the service has stopped itself and the latest toast is the
        // no-words message.
        AppRun.waitFor("stop", () -> shadowOf(service.get()).isStoppedBySelf() && none.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(view, R.id.textView));
    }

    /** The switch or a notification tap stops it, removes the view, turns the setting off. */
    @Test
    public void switchOffOrNotificationTapStops() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openSettings();
        click(R.id.unconsciousUse);
        runService();
        // Drains stops queued earlier so the next poll gives the stop caused by the switch.
        while (shadowOf(AppRun.app()).getNextStoppedService() != null) { }
        click(R.id.unconsciousUse);
        assertEquals(UnconsciousService_.class.getName(), shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(overlay());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(prefs().isUseUnconscious().get());

        click(R.id.unconsciousUse);
        runService();
        assertNotNull(overlay());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's saved intent is delivered as start id 2, which makes the service stop
        // itself and turn the setting off.
        service.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        assertNull(overlay());
        assertFalse(prefs().isUseUnconscious().get());
    }

    /** Word filter: the last category when none is checked, one or more categories, each word set. */
    @Test
    public void wordFilterFollowsCategoriesAndSet() throws Exception {
        openSettings();
        sql("UPDATE Word SET checked = 1 WHERE wordUid IN (3, 11)"); // say: Communication, come: Motion
        click(R.id.optionChecked);
        // Choosing the checked option stores collection type 3.
        assertEquals(3, (int) prefs().getCollectionType().get());
        String w = firstWord();
        assertTrue(w, w.equals("say") || w.equals("come"));

        checkCategory(1); // Motion only, set back to All
        // Changing the categories puts the collection type back to 0, All.
        assertEquals(0, (int) prefs().getCollectionType().get());
        w = firstWord();
        assertTrue(w, inCategory(w, 2));
        click(R.id.optionChecked);
        assertEquals("come", firstWord());

        checkCategory(1);
        checkCategory(0);
        checkCategory(2);
        checkCategory(3); // Actions, Communication, Mind and Senses
        sql("UPDATE Word SET checked = 0 WHERE wordUid = 3");
        sql("UPDATE Word SET checked = 1 WHERE wordUid = 7"); // know: Mind and Senses
        click(R.id.optionChecked);
        assertEquals("know", firstWord());
        sql("UPDATE Word SET completed = 1 WHERE wordUid IN (4, 8)"); // go: Motion, think: Mind and Senses
        click(R.id.optionMastered);
        assertEquals("think", firstWord());
        sql("UPDATE Word SET completed = 1", "UPDATE Word SET completed = 0 WHERE wordUid IN (1, 11)"); // have: Actions
        click(R.id.optionLearning);
        assertEquals("have", firstWord());
    }

    /** The interval: seek bar steps of 3 seconds, at least 3, and each word stays that long. */
    @Test
    public void intervalStepsOfThreeSecondsAtLeastThree() throws Exception {
        openSettings();
        SeekBar bar = main.findViewById(R.id.interval);
        // The interval is progress times three seconds: 4 gives 12.
        bar.setProgress(4);
        assertEquals(12, (int) prefs().getInterval().get());
        // Progress 0 is pushed back to 1, so the shortest interval is 3 seconds.
        bar.setProgress(0);
        assertEquals(1, bar.getProgress());
        assertEquals(3, (int) prefs().getInterval().get());
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.intervalValue));
        UnconsciousService.start(AppRun.app());
        long t0 = System.currentTimeMillis();
        UnconsciousView view = runService();
        // The inner wait takes the first word and the outer waits for a different one, so at least
        // one full interval has passed since just before the service start.
        shownWord(view, shownWord(view, ""));
        assertTrue(System.currentTimeMillis() - t0 >= 3000);
    }
}
