/*
 * Robolectric tests that play the word game as a user does. openGame starts the app, picks the
 * games drawer item, confirms its dialog and builds GameActivity from the started intent, and it
 * also loads the category list. Each test must call openGame first, because controller, game and
 * categories are set there. Helpers read the current answer out of the play page by reflection,
 * tap the right or a wrong option, and let the main looper run; playToEnd answers right every 200
 * ms until the game state stops playing and returns the result dialog. Score checks follow 100
 * points times the combo per right answer, and time checks follow the idled milliseconds.
 */
package com.dortemex.app.evocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortemex.app.evocab.ads.VocabService;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.entity.GameRecord;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.ui.frags.GameFragment;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The word game: set up, play, result and history, opened from the drawer as a user does. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The fifteen option buttons in screen order; an index also serves as a position, so
     * BUTTONS[n] is the first button past n options.
     */
    private static final int[] BUTTONS = {R.id.bt01, R.id.bt02, R.id.bt03, R.id.bt04, R.id.bt05, R.id.bt06,
            R.id.bt07, R.id.bt08, R.id.bt09, R.id.bt10, R.id.bt11, R.id.bt12, R.id.bt13, R.id.bt14, R.id.bt15};

    /**
     * Kept so a test can recreate the activity as after a rotation.
     */
    private ActivityController<? extends android.app.Activity> controller;
    private GameActivity game;
    /**
     * Loaded from VocabService in the order the set-up menu lists them; tests pick rows and names
     * by index.
     */
    private List<Category> categories;

    @After
    public void endProcess() throws Exception {
        AppRun.endProcess();
    }

    /** The app starts, the drawer item menuGames is chosen, its dialog confirmed, and the started activity opened. */
    private void openGame() throws Exception {
        android.app.Activity main = AppRun.startMain();
        AppRun.waitFor("a list of words", () -> AppRun.filledList(main.getWindow().getDecorView()));
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuGames, 0);
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = AppRun.nextStartedActivity();
        // The started intent must name the generated GameActivity_ class.
        assertEquals(GameActivity_.class.getName(), intent.getComponent().getClassName());
        controller = AppRun.build(intent);
        game = (GameActivity) controller.get();
        categories = VocabService.getInstance(game).getCategories();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs what falls due; 0 runs only pending tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private TextView view(int id) {
        // The return type makes findViewById cast to TextView, which fails for a view of another
        // type.
        return game.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    /** Taps the row of the category at this position in the menu. */
    private void chooseCategory(int position) {
        ((ViewGroup) game.findViewById(R.id.categoriesLayer)).getChildAt(position).findViewById(R.id.titleView).performClick();
    }

    /** Clicks a button (play, retry) that starts a round and waits for its first question. */
    private void start(View button) throws Exception {
        // meansView1 is null until the play page's view exists. Clearing its text makes the wait
        // succeed only on a freshly filled question, not on one left from the last round.
        if (view(R.id.meansView1) != null) {
            view(R.id.meansView1).setText("");
        }
        button.performClick();
        AppRun.waitFor("the first question", () -> view(R.id.meansView1) != null && text(R.id.meansView1).length() > 0);
    }

    private GameFragment playPage() {
        // Returns the first GameFragment found; after a recreate it is the one the fragment
        // manager restored.
        for (Fragment fragment : game.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GameFragment) {
                return (GameFragment) fragment;
            }
        }
        throw new AssertionError("no play page");
    }

    /** The word the shown question asks for (the play page keeps it private). */
    private Word answer() throws Exception {
        // The play page keeps the current word in a private field named answer, read here through
        // reflection.
        Field field = GameFragment.class.getDeclaredField("answer");
        field.setAccessible(true);
        return (Word) field.get(playPage());
    }

    /** The shown option buttons: right is the answer's, wrong ones are those still enabled. */
    private TextView option(boolean right) throws Exception {
        String word = answer().getWord();
        for (int id : BUTTONS) {
            TextView button = view(id);
            // With right false, the first visible, enabled button whose text is not the word is
            // chosen, so options already greyed are skipped; with none left, null is returned and
            // answer(boolean) throws.
            if (button.getVisibility() == View.VISIBLE && button.isEnabled() && word.equals(button.getText().toString()) == right) {
                return button;
            }
        }
        return null;
    }

    private void answer(boolean right) throws Exception {
        option(right).performClick();
        idle(0);
    }

    private List<TextView> enabledOptions() {
        List<TextView> enabled = new ArrayList<>();
        for (int id : BUTTONS) {
            if (view(id).getVisibility() == View.VISIBLE && view(id).isEnabled()) {
                enabled.add(view(id));
            }
        }
        return enabled;
    }

    /** Answers every question right, 200 ms each, and returns the result dialog. */
    private Dialog playToEnd() throws Exception {
        while (game.gameState.isPlaying()) {
            // 200 ms of looper time before each answer gives every question a known length; ten
            // right answers make 2000 ms, the basis of the time checks.
            idle(200);
            answer(true);
        }
        return AppRun.waitFor("the result dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The result dialog is told apart from other dialogs by its retry view.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.retry) != null ? dialog : null;
        });
    }

    /**
     * The time shown for a round, "s.mmm sec". Robolectric's clock runs on a little while frames are
     * drawn, so a round lasts its idle time plus a few frames.
     */
    private static String seconds(long millis, long idled) {
        // A value below idled, or 500 ms or more above it, fails here; for 2043 ms the format
        // gives "2.043 sec".
        assertTrue(millis + " ms", millis >= idled && millis < idled + 500);
        return String.format("%d.%03d sec", millis / 1000, millis % 1000);
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void backAndConfirm(int button) {
        // Presses back, then taps the given button of the dialog that back opens.
        game.onBackPressed();
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    /** The menu lists the categories, takes a category, count and hint delay, and opens history and play. */
    @Test
    public void setUpMenuTakesChoicesAndOpensPages() throws Exception {
        openGame();
        ViewGroup rows = game.findViewById(R.id.categoriesLayer);
        // One row per category, in the same order.
        assertEquals(categories.size(), rows.getChildCount());
        assertEquals(categories.get(1).getName(), ((TextView) rows.getChildAt(1).findViewById(R.id.titleView)).getText().toString());
        // Before any choice, the label names the last category.
        assertEquals(game.getString(R.string.label_game_select_category, categories.get(categories.size() - 1).getName()), text(R.id.categoryLabel));

        // Picks the second row, 30 questions and a 10 s hint delay, which the labels echo.
        chooseCategory(1);
        click(R.id.count3);
        click(R.id.hintDelay3);
        assertEquals(game.getString(R.string.label_game_select_category, categories.get(1).getName()), text(R.id.categoryLabel));
        assertEquals(game.getString(R.string.label_game_select_count, "30"), text(R.id.countLabel));
        assertEquals(game.getString(R.string.label_game_select_hint_delay, "10"), text(R.id.hintDelayLabel));

        click(R.id.histories);
        // History is page 4 of the pager; back returns to the menu at page 0.
        assertEquals(4, game.viewPager.getCurrentItem());
        game.onBackPressed();
        assertEquals(0, game.viewPager.getCurrentItem());

        start(view(R.id.play));
        // Play shows page 2, and the round takes the chosen category and count; the countdown
        // starts at the hint delay.
        assertEquals(2, game.viewPager.getCurrentItem());
        assertTrue(game.gameState.isPlaying());
        assertEquals(categories.get(1).getCategoryUid(), game.gameState.getCategory().getCategoryUid());
        assertEquals(30, game.gameState.getCount());
        assertEquals("10", text(R.id.countDown));
    }

    /** A question shows the answer's meanings and 15 options; a right answer scores; back pauses, resume goes on, quit leaves. */
    @Test
    public void playShowsQuestionScoresAndPauses() throws Exception {
        openGame();
        start(view(R.id.play));
        Word word = answer();
        assertTrue(word.getMeans().contains(text(R.id.meansView1)));
        Set<String> shown = new HashSet<>();
        for (TextView option : enabledOptions()) {
            shown.add(option.getText().toString());
        }
        // A set rules out duplicates, so fifteen distinct words are on offer, with the answer
        // among them.
        assertEquals(15, shown.size());
        assertTrue(shown.contains(word.getWord()));
        // The default hint delay counts down from 3, one step per second.
        assertEquals("3", text(R.id.countDown));
        idle(1100);
        assertEquals("2", text(R.id.countDown));

        answer(true);
        // The first right answer has combo 1, so it scores 100 points, and a new question follows.
        assertEquals("100", text(R.id.scoreView));
        assertNotEquals(word, answer());

        game.onBackPressed();
        idle(0);
        // Back pauses and shows a dialog whose positive button quits.
        AlertDialog pause = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.label_game_quit), pause.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Five seconds while paused change nothing: the countdown stays at 3 and no option is
        // greyed.
        idle(5000);
        assertEquals("3", text(R.id.countDown));
        assertEquals(15, enabledOptions().size());
        // The negative button resumes, and the countdown moves on.
        pause.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1100);
        assertEquals("2", text(R.id.countDown));

        // Quitting returns to the menu and clears the play state and the score.
        backAndConfirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, game.viewPager.getCurrentItem());
        assertFalse(game.gameState.isPlaying());
        assertEquals(0, game.gameState.getScore());
    }

    /** After a rotation, play, pause and quit reach the play page that the fragment manager restored. */
    @Test
    public void rotatedGamePlaysAndQuitsTheShownPage() throws Exception {
        openGame();
        start(view(R.id.play));
        backAndConfirm(DialogInterface.BUTTON_POSITIVE);
        // recreate builds a new activity, so game must be read again before the next round.
        game = (GameActivity) controller.recreate().get();
        start(view(R.id.play));
        backAndConfirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, game.viewPager.getCurrentItem());
        assertFalse(game.gameState.isPlaying());
    }

    /** After the last question the result shows score, time and combo; menu and retry lead on; back resets. */
    @Test
    public void lastAnswerShowsResultThenMenuOrRetry() throws Exception {
        openGame();
        start(view(R.id.play));
        Dialog result = playToEnd();
        // Ten right answers score 100 × (1 + 2 + ... + 10) = 5,500 with a combo of 10, over ten
        // 200 ms questions.
        assertEquals("5,500", shown(result, R.id.scoreView));
        assertEquals(seconds(game.gameState.getRecordTime(), 2000), shown(result, R.id.recordView));
        assertEquals(game.getString(R.string.label_game_combo, 10), shown(result, R.id.comboCountView));

        // Menu closes the result and shows page 0.
        result.findViewById(R.id.moveToMain).performClick();
        idle(0);
        assertFalse(result.isShowing());
        assertEquals(0, game.viewPager.getCurrentItem());

        start(view(R.id.play));
        result = playToEnd();
        // Retry starts a new round on page 2 from score 0.
        start(result.findViewById(R.id.retry));
        assertEquals(2, game.viewPager.getCurrentItem());
        assertTrue(game.gameState.isPlaying());
        assertEquals("0", text(R.id.scoreView));

        // Cancelling the result dialog and pressing back also ends on the menu with the state
        // reset.
        playToEnd().cancel();
        idle(0);
        game.onBackPressed();
        idle(0);
        assertEquals(0, game.viewPager.getCurrentItem());
        assertFalse(game.gameState.isFinished());
        assertEquals(0, game.gameState.getScore());
        // Each of the three finished rounds leaves a record, saved in the background.
        AppRun.waitFor("three records", () -> game.gameState.getHistories().size() == 3);
    }

    /** A played round is listed with rank, score, category, combo, time and date; back returns to the menu, back again leaves. */
    @Test
    public void historyListsThePlayedRound() throws Exception {
        openGame();
        chooseCategory(0);
        start(view(R.id.play));
        // One right answer gives 100 points, then a wrong one keeps the question and breaks the
        // combo. playToEnd then answers nine questions right with combos 1 to 9, adding 4,500, for
        // 4,600 in all, a max combo of 9 and 1800 ms.
        answer(true);
        answer(false);
        playToEnd().findViewById(R.id.moveToMain).performClick();
        AppRun.waitFor("the record", () -> game.gameState.getHistories().size() == 1);

        click(R.id.histories);
        RecyclerView list = AppRun.waitFor("the records", () -> AppRun.filledList(game.getWindow().getDecorView()));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("1", ((TextView) row.findViewById(R.id.rankView)).getText().toString());
        assertEquals("4,600", ((TextView) row.findViewById(R.id.scoreView)).getText().toString());
        assertEquals(categories.get(0).getName(), ((TextView) row.findViewById(R.id.categoryTitle)).getText().toString());
        // The combo label shows the round's maximum combo, 9.
        assertEquals(game.getString(R.string.label_game_combo1, 9), ((TextView) row.findViewById(R.id.comboCount)).getText().toString());
        assertEquals(seconds(game.gameState.getHistories().get(0).getRecordTime(), 1800), ((TextView) row.findViewById(R.id.timeRecord)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.registDateView)).getText().length() > 0);

        game.onBackPressed();
        assertEquals(0, game.viewPager.getCurrentItem());
        backAndConfirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    /** Rule: each right answer adds 100 times the combo; a wrong one breaks the combo, keeps the score and the question. */
    @Test
    public void comboMultipliesPointsAndWrongAnswerBreaksIt() throws Exception {
        openGame();
        start(view(R.id.play));
        // Combos 1, 2 and 3 add 100, 200 and 300, giving running scores of 100, 300 and 600.
        long[] scores = {100, 300, 600};
        for (long score : scores) {
            answer(true);
            assertEquals(score, game.gameState.getScore());
        }
        Word word = answer();
        // The wrong button is taken before the tap so its state can be checked afterwards.
        TextView wrong = option(false);
        answer(false);
        assertEquals(0, game.gameState.getComboCount());
        assertEquals(600, game.gameState.getScore());
        assertFalse(wrong.isEnabled());
        // A tapped wrong option is disabled and its text made transparent, while the question
        // stays the same.
        assertEquals(game.getColor(R.color.white_trans00), wrong.getCurrentTextColor());
        assertEquals(word, answer());
        answer(true);
        // After the break the combo restarts at 1 and adds 100, for 700; the best combo stays 3.
        assertEquals(700, game.gameState.getScore());
        assertEquals(3, game.gameState.getMaxComboCount());
        assertEquals("700", text(R.id.scoreView));
    }

    /** Rule: each hint delay without an answer greys one wrong option, until only the answer is left. */
    @Test
    public void hintsGreyOneWrongOptionPerDelay() throws Exception {
        openGame();
        // This delay shows a countdown of 5: nothing greys before it runs out, one option is
        // greyed by 5.5 s, and the countdown starts over.
        click(R.id.hintDelay2);
        start(view(R.id.play));
        idle(4000);
        assertEquals(15, enabledOptions().size());
        idle(1500);
        assertEquals(14, enabledOptions().size());
        assertEquals("5", text(R.id.countDown));
        // 84 s more covers the thirteen remaining delays of 5 s with room to spare; greying stops
        // at the answer, which is left as the only enabled option.
        idle(6000 * 14);
        assertEquals(1, enabledOptions().size());
        assertEquals(answer().getWord(), enabledOptions().get(0).getText().toString());
    }

    /** Rule: a category with fewer words than the count ends after its last word, with that many options; later taps count nothing. */
    @Test
    public void shortCategoryEndsAfterItsLastWord() throws Exception {
        openGame();
        int smallest = 0;
        List<Integer> sizes = new ArrayList<>();
        // Finds the category with the fewest words, the first one on ties, using the app's own
        // word loader.
        for (Category category : categories) {
            sizes.add(com.dortemex.app.evocab.ads.GameHelper.getInstance(game).loadWords(category).size());
            if (sizes.get(sizes.size() - 1) < sizes.get(smallest)) {
                smallest = sizes.size() - 1;
            }
        }
        int words = sizes.get(smallest);
        // The chosen category must have fewer than ten words for the round to end early.
        assertTrue(words < 10);
        chooseCategory(smallest);
        start(view(R.id.play));
        // There are as many options as words; the button at index words is the first hidden one.
        assertEquals(words, enabledOptions().size());
        assertEquals(View.INVISIBLE, view(BUTTONS[words]).getVisibility());

        Dialog result = playToEnd();
        // Every question is answered right in a row, so the score is 100 × (1 + ... + words); for
        // example, 6 words give 100 × 21 = 2,100.
        long points = 100L * words * (words + 1) / 2;
        assertEquals(points, game.gameState.getScore());
        // A tap after the end leaves the score alone.
        view(BUTTONS[0]).performClick();
        idle(0);
        assertEquals(points, game.gameState.getScore());
        List<GameRecord> records = AppRun.waitFor("the record", () -> game.gameState.getHistories().size() == 1 ? game.gameState.getHistories() : null);
        assertEquals(points, records.get(0).getScore());
        assertEquals(words, records.get(0).getMaxComboCount());
        // Checks that the record's time lies within 200 ms per word plus the frame slack.
        seconds(records.get(0).getRecordTime(), 200 * words);
        assertEquals(categories.get(smallest).getName(), records.get(0).getCategory().getName());
        // The result dialog is still showing.
        assertTrue(result.isShowing());
    }

    /** Rule: records are ranked by score, best first, and equal scores by the shorter time. */
    @Test
    public void historyRanksByScoreThenTime() throws Exception {
        openGame();
        // Pairs of score and time in ms; the two ties at 500 test the time rule, and a zero score
        // ranks last.
        long[][] records = {{500, 9000}, {900, 5000}, {500, 3000}, {0, 100}};
        for (long[] values : records) {
            GameRecord record = new GameRecord();
            record.setCategory(categories.get(0));
            record.setScore(values[0]);
            record.setRecordTime(values[1]);
            game.gameState.addHistory(record);
        }
        click(R.id.histories);
        RecyclerView list = AppRun.waitFor("the records", () -> AppRun.filledList(game.getWindow().getDecorView()));
        // Expected order: 900 first, then the two 500s by shorter time, then 0; times show as
        // seconds with three decimals.
        String[] expected = {"900 5.000 sec", "500 3.000 sec", "500 9.000 sec", "0 0.100 sec"};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.rankView)).getText().toString());
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.scoreView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.timeRecord)).getText());
        }
    }
}
