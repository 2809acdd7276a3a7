/*
 * Drives the bottom-sheet writing pad of the main screen and the font-scale setting, on a fixed
 * 360 by 640 dp xhdpi screen with native drawing. start() opens the launcher, waits for the filled
 * database, runs the seed SQL, then opens the main activity and finds the pad. It sets the fields
 * main and pad, which every helper reads, so each test calls start first. Results are observed
 * through the pad's word text, through touches replayed as motion events on the window, and
 * through the Robolectric shadows for speech and dialogs.
 */
package com.dortemex.app.evocab;

import static com.dortemex.app.evocab.AppRun.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortemex.app.evocab.ListConstants.CollectionType;
import com.dortemex.app.evocab.ads.ThreadedAdManager;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.support.CustomTabsLauncher;
import com.dortemex.app.evocab.ui.dialog.BindableWebViewDialog;
import com.dortemex.app.evocab.ui.frags.SearchFragment;
import com.dortemex.app.evocab.ui.frags.TabbedListFragment;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The writing-pad sheet and the font scale. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WritingPadTest {

    @After
    public void endProcess() throws Exception {
        AppRun.endProcess();
        // Statics that AppRun does not clear.
        ReflectionHelpers.setStaticField(CustomTabsLauncher.class, "cachedPackage", null);
        // Without this reset, the cached package or fallback dialog from one test could carry into
        // the next; the fallback gets a freshly built web-view dialog.
        ReflectionHelpers.setStaticField(CustomTabsLauncher.class, "fallbackLauncher", BindableWebViewDialog.builder().build());
    }

    /**
     * Set by start and read by every helper. A second start replaces both fields.
     */
    AppCompatActivity main;
    View pad;

    static void idle() {
        // 800 ms of looper time after each action lets posted work and short animations, such as
        // the sheet's, finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Starts the app, runs sql on the filled database; with speech the TTS engine gets ready. */
    void start(boolean speech, String... sql) throws Exception {
        // The launcher runs first so the fill begins. The seed SQL runs once the status reads 2,
        // before the main activity opens, so the activity's first load already sees the change.
        AppRun.open(AppRun.launchIntent());
        Intent next = AppRun.nextStartedActivity();
        AppRun.waitFor("the database", () -> prefs().getInitializedDbStatus().get() == 2);
        try (SQLiteDatabase db = AppRun.database()) {
            for (String statement : sql) db.execSQL(statement);
        }
        main = (AppCompatActivity) AppRun.open(next);
        AppRun.waitFor("a list of words", () -> AppRun.filledList(main.getWindow().getDecorView()));
        pad = main.findViewById(R.id.writingPad);
        if (speech) {
            // English is made available and the engine's init listener is called with SUCCESS by
            // hand. Without speech, the engine is left uninitialised.
            ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
            tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        idle();
    }

    View v(int id) {
        return pad.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    int sheet() {
        // Reads the state of the pad's BottomSheetBehavior: collapsed at start, expanded after a
        // row tap.
        return BottomSheetBehavior.from(pad).getState();
    }

    static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    static View row(RecyclerView list, String word) {
        // Returns null instead of failing, so waitFor can poll it until the row is laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (word.equals(((TextView) row.findViewById(R.id.wordView)).getText().toString())) return row;
        }
        return null;
    }

    /** Taps the row of word and waits until the pad shows it. */
    void open(RecyclerView list, String word) throws Exception {
        AppRun.waitFor(word, () -> row(list, word)).findViewById(R.id.wordView).performClick();
        // Clicking the row's word text is what opens it, and this second wait ties the step to the
        // pad showing that word.
        AppRun.waitFor(word, () -> word.equals(text(R.id.wordView)));
        idle();
    }

    /** Clicks id and waits for another word. */
    String step(int id) throws Exception {
        String before = text(R.id.wordView);
        v(id).performClick();
        // Polls until the pad's word differs from the word before the click, then returns the new
        // word.
        String now = AppRun.waitFor("another word", () -> before.equals(text(R.id.wordView)) ? null : text(R.id.wordView));
        idle();
        return now;
    }

    RecyclerView list(CollectionType type) throws Exception {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabbedListFragment) {
                ((TabLayout) f.getView().findViewById(R.id.tabLayout)).getTabAt(type == CollectionType.CHECKED ? 2 : 1).select();
                idle();
                for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                    if (tab.getArguments().getSerializable("type") == type) return tab.getView().findViewById(R.id.recyclerView);
                }
            }
        }
        throw new AssertionError(type);
    }

    RecyclerView learning() throws Exception {
        return list(CollectionType.LEARNING);
    }

    /** A finger drags across the window, px from target's top left. */
    void drag(View target, float fx, float fy, float tx, float ty) {
        // Positions are offset by the target's place in the window and sent to the decor view, so
        // whichever view lies under the finger handles them. There are twelve events 20 ms apart:
        // DOWN at the start, then k rising by 0.1 per move to reach the end at i 10, then UP at i
        // 11 at that same point.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        View root = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float k = Math.min(i, 10) / 10f;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, at[0] + fx + (tx - fx) * k, at[1] + fy + (ty - fy) * k, 0));
        }
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String web() {
        // Returns the URL last loaded into the webView of the newest dialog.
        return shadowOf((WebView) dialog().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    static String positive(Dialog d) {
        return ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    @Test
    public void tappingARowOpensTheWordInTheSheet() throws Exception {
        // Seeds have with a pronunciation, a comma-joined meaning and a rank. The pad shows the
        // meaning exactly as stored.
        start(true, "UPDATE Word SET pronoun = 'h\u00e6v', means = 'to own,to hold', rank = 1234 WHERE word = 'have'");
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet());
        open(learning(), "have");
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        assertEquals("to own,to hold", text(R.id.meansView));
        // The pronunciation is shown in brackets with the typeface ThreadedAdManager holds, and
        // rank 1234 is shown grouped as Rank 1,234.
        assertEquals("[h\u00e6v]", text(R.id.pronounView));
        assertSame(ThreadedAdManager.getInstance(main).getTypeface(), ((TextView) v(R.id.pronounView)).getTypeface());
        assertEquals("Rank 1,234", text(R.id.rankView));
        AppRun.saveScreen(main, "pad-open");

        // Back collapses the sheet, asking nothing; a drag on the peek bar expands it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet());
        assertNull(dialog());
        // Dragging from 50 px down to 150 px above the random button pulls the peek bar up 200 px.
        drag(v(R.id.random), 60, 50, 60, -150);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        // With the sheet expanded, the first back collapses it, and only the second asks to
        // finish.
        main.onBackPressed();
        idle();
        main.onBackPressed();
        idle();
        assertEquals(main.getString(R.string.label_finish), positive(dialog()));
    }

    @Test
    public void prevNextAndRandomWalkTheWordsOfTheSameSet() throws Exception {
        // Only have, do, get are left to learn.
        start(true, "UPDATE Word SET completed = 1 WHERE word NOT IN ('have', 'do', 'get')");
        open(learning(), "have");
        // Next follows list order, have then do then get, and prev steps back.
        assertEquals("do", step(R.id.next));
        assertEquals("get", step(R.id.next));
        assertEquals("do", step(R.id.prev));
        // Random never returns the word already shown, and it stays within the three learning
        // words.
        for (int i = 0; i < 5; i++) {
            String before = text(R.id.wordView);
            String random = step(R.id.random);
            assertTrue(random, !random.equals(before) && Arrays.asList("have", "do", "get").contains(random));
        }

        // A word found by search opens without navigation.
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("carry", true);
        Fragment search = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) search = f;
        }
        open(search.getView().findViewById(R.id.recyclerView), "take");
        // take was opened from the search results, so prev, random and next are all hidden.
        for (int id : new int[]{R.id.prev, R.id.random, R.id.next}) assertEquals(View.INVISIBLE, v(id).getVisibility());
    }

    @Test
    public void navigationWrapsRoundAtBothEnds() throws Exception {
        start(true, "UPDATE Word SET checked = 1 WHERE word IN ('do', 'make', 'find')");
        // Checked lists do, make, find. Prev from the first word wraps to find, and next from the
        // last wraps to do.
        open(list(CollectionType.CHECKED), "do");
        assertEquals("find", step(R.id.prev));
        assertEquals("do", step(R.id.next));
        assertEquals("make", step(R.id.next));
        assertEquals("find", step(R.id.next));
        assertEquals("do", step(R.id.next));
    }

    @Test
    public void padTakesStrokesTogglesTextAndChecksTheWord() throws Exception {
        start(true);
        open(learning(), "have");
        SignaturePad signature = (SignaturePad) v(R.id.signaturePad);
        // A stroke makes the pad non-empty. Clear and refresh both wipe it, and refresh keeps the
        // word.
        drag(signature, 100, 100, 400, 300);
        assertFalse(signature.isEmpty());
        v(R.id.clear).performClick();
        assertTrue(signature.isEmpty());
        drag(signature, 100, 300, 400, 100);
        v(R.id.refresh).performClick();
        idle();
        assertTrue(signature.isEmpty());
        assertEquals("have", text(R.id.wordView));

        // Hide word, show meaning: kept in preferences.
        v(R.id.optionsMenu).performClick();
        v(R.id.showWord).performClick();
        v(R.id.showMeans).performClick();
        idle();
        assertEquals(View.INVISIBLE, v(R.id.wordView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.meansView).getVisibility());
        assertFalse(prefs().isShowWord().get());
        assertTrue(prefs().isShowMeans().get());

        // A swipe reveals word and options; check: Checked lists it, Learning marks it.
        View swipe = v(R.id.swipe);
        // A swipe from 40 px to 10 px short of the right edge, along the middle, shows the word
        // and the options layer again.
        drag(swipe, 40, swipe.getHeight() / 2f, swipe.getWidth() - 10, swipe.getHeight() / 2f);
        assertEquals(View.VISIBLE, v(R.id.wordView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.optionsLayer).getVisibility());
        v(R.id.check).performClick();
        // Once the word is checked, the button's text becomes label_check_unset.
        AppRun.waitFor("label", () -> main.getString(R.string.label_check_unset).equals(text(R.id.check)));
        RecyclerView checked = list(CollectionType.CHECKED);
        AppRun.waitFor("checked", () -> row(checked, "have"));
        RecyclerView list = learning();
        // have stays in Learning, but its check icon is tinted differently from the icon for do.
        assertNotEquals(((ImageView) row(list, "do").findViewById(R.id.check)).getColorFilter(),
                ((ImageView) row(list, "have").findViewById(R.id.check)).getColorFilter());
    }

    @Test
    public void continueDialogAtGrowingIntervalsUnlessAdFree() throws Exception {
        // An ad expiry of Long.MAX_VALUE means no ads, so six steps bring no dialog.
        prefs().getAdExpireTime().put(Long.MAX_VALUE);
        start(true);
        open(learning(), "have");
        for (int i = 0; i < 6; i++) step(R.id.next);
        assertNull(dialog());
        // Ads on: ad-free words were not counted.
        prefs().getAdExpireTime().put(0L);
        StringBuilder at = new StringBuilder();
        Dialog last = null;
        for (int call = 1; call <= 19; call++) {
            step(R.id.next);
            // A dialog that differs from the last one seen counts as new. Its call number is
            // recorded, and its positive button, label_continue2, is clicked.
            if (dialog() != last) {
                last = dialog();
                at.append(call).append(' ');
                assertEquals(main.getString(R.string.label_continue2), positive(last));
                ((AlertDialog) last).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // Dialogs appear after calls 5, 11 and 18 of 19: gaps of 5, 6 and 7 steps, growing by one
        // each time.
        assertEquals("5 11 18 ", at.toString());
    }

    @Test
    public void dictionaryButtonsOpenTheWordInTheWebDialogOrACustomTab() throws Exception {
        start(true);
        // No word yet: nothing opens.
        v(R.id.naver).performClick();
        // Before any word is opened, the button starts nothing and shows no dialog.
        idle();
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertNull(dialog());

        open(learning(), "have");
        v(R.id.optionsMenu).performClick();
        v(R.id.showMeans).performClick();
        v(R.id.daum).performClick();
        // Without a custom-tabs browser, each dictionary button loads its search URL for the shown
        // word into the web-view dialog.
        idle();
        assertEquals("https://dic.daum.net/search.do?dic=eng&q=have", web());
        dialog().dismiss();
        idle();
        v(R.id.naver).performClick();
        idle();
        assertEquals("https://en.dict.naver.com/#/search?query=have", web());
        dialog().dismiss();

        // A browser with a custom-tabs service opens it.
        ShadowPackageManager pm = shadowOf(AppRun.app().getPackageManager());
        // Registers a browser activity that handles VIEW for http in the default category, plus a
        // service with the custom-tabs action. With both present, the button starts a VIEW intent
        // bound to that package instead.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        ComponentName tabs = new ComponentName("org.browser", "org.browser.Tabs");
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, view);
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        v(R.id.naver).performClick();
        idle();
        Intent started = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("org.browser", started.getPackage());
        assertEquals("https://en.dict.naver.com/#/search?query=have", started.getDataString());
    }

    @Test
    public void hearAndAutoSpeechSpeakTheWordAtTheStoredRate() throws Exception {
        start(true);
        // A stored rate of 0.5 reaches the engine as 50 in its parameter bundle.
        prefs().getSpeechRate().put(0.5f);
        open(learning(), "have");
        assertEquals(View.VISIBLE, v(R.id.hear).getVisibility());
        // Opening the word speaks nothing until hear is pressed or auto-speech is on.
        assertTrue(tts().getSpokenTextList().isEmpty());
        v(R.id.hear).performClick();
        assertEquals("have", tts().getLastSpokenText());
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(50, params.getInt("rate"));

        v(R.id.optionsMenu).performClick();
        v(R.id.autoSpeech).performClick();
        // Auto-speech is stored at once and makes the next step speak do.
        assertTrue(prefs().isAutoSpeech().get());
        step(R.id.next);
        assertEquals("do", tts().getLastSpokenText());
    }

    @Test
    public void withoutSpeechTheHearControlsStayHiddenAndNothingSpeaks() throws Exception {
        prefs().isAutoSpeech().put(true);
        start(false);
        // Initialisation fails, so the hear and auto-speech controls are gone and nothing is
        // spoken, even though auto-speech is stored as on.
        tts().getOnInitListener().onInit(TextToSpeech.ERROR);
        open(learning(), "have");
        assertEquals(View.GONE, v(R.id.hear).getVisibility());
        assertEquals(View.GONE, v(R.id.autoSpeech).getVisibility());
        assertTrue(tts().getSpokenTextList().isEmpty());
    }

    @Test
    public void optionsStayAfterARestart() throws Exception {
        start(true);
        open(learning(), "have");
        v(R.id.optionsMenu).performClick();
        v(R.id.showWord).performClick();
        v(R.id.showMeans).performClick();
        v(R.id.autoSpeech).performClick();
        // After finishing and starting again, this time without speech setup, the word stays
        // hidden, the meaning stays shown and auto-speech speaks do.
        main.finish();
        start(false);
        open(learning(), "do");
        assertEquals(View.INVISIBLE, v(R.id.wordView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.meansView).getVisibility());
        assertEquals("do", tts().getLastSpokenText());
    }

    RadioGroup fontDialog() {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.fontScale, 0);
        // Opens the font-scale dialog from the navigation menu and returns its radio group.
        idle();
        return dialog().findViewById(R.id.scales);
    }

    @Test
    public void fontScaleIsStoredAndTheAppRestartsWithIt() throws Exception {
        start(true);
        RadioGroup scales = fontDialog();
        assertEquals(R.id.small, scales.getCheckedRadioButtonId());
        Dialog shown = dialog();
        // Tapping tiny stores 0.7, closes the dialog and finishes main, which restarts through
        // LauncherActivity_.
        scales.findViewById(R.id.tiny).performClick();
        idle();
        assertEquals(0.7f, prefs().getFontScale().get(), 0f);
        assertFalse(shown.isShowing());
        assertTrue(main.isFinishing());
        Intent restart = AppRun.nextStartedActivity();
        assertEquals(LauncherActivity_.class.getName(), restart.getComponent().getClassName());
        Activity launcher = AppRun.open(restart);
        // The relaunched launcher already runs with font scale 0.7.
        assertEquals(0.7f, launcher.getResources().getConfiguration().fontScale, 0f);
        main = (AppCompatActivity) AppRun.open(AppRun.nextStartedActivity());
        pad = main.findViewById(R.id.writingPad);
        // The word text is 28 sp scaled by 0.7 at xhdpi density 2: 28 x 0.7 x 2 = 39.2 px, checked
        // within 0.5 px.
        assertEquals(28 * 0.7f * main.getResources().getDisplayMetrics().density, ((TextView) v(R.id.wordView)).getTextSize(), 0.5f);
        assertEquals(R.id.tiny, fontDialog().getCheckedRadioButtonId());
        AppRun.saveScreen(main, "font-tiny");
    }
}
