/*
 * Runs one multiple-choice round over GameState. playGame resets the state, and loadData picks
 * shuffled questions from the category's words. showQuestion fills the meaning views and option
 * buttons and restarts a one-second tick on the main thread, and answers arrive through
 * onItemSelected. The tick counts down the hint delay and disables a wrong option each time it
 * reaches zero. After the last question, finishGame stops the timers, stores a GameRecord and
 * shows the result dialog, while pauseGame and resumeGame move the chronometer base so paused time
 * is not counted.
 */
package com.dortemex.app.evocab.ui.frags;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dortemex.app.evocab.ads.GameHelper;
import com.dortemex.app.evocab.ads.GameState;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.GameRecord;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.ui.dialog.GameComboResultDialog;
import com.dortemex.app.evocab.ui.dialog.GameResultDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The game: the meanings of a word are shown and the word is picked among the option buttons.
 * Each hint delay without an answer takes one wrong option away. A right answer adds to the score
 * and the combo and moves on; a wrong one breaks the combo and takes that option away.
 */
public class GameFragment extends Fragment {

    /**
     * Passed to Word.getMeansForGame to choose which meanings are shown.
     */
    int gameType;
    int whiteColor;
    int transparentColor;
    GameHelper gameHelper;

    TextView meansView1;
    TextView meansView2;
    TextView meansView3;
    TextView scoreView;
    Chronometer chronometer;
    TextView countDown;
    /**
     * A button's index matches the index of its word in options, and giveHint and onItemSelected
     * depend on that.
     */
    List<TextView> buttons;

    GameState gameState;

    /**
     * Bound to the main looper, so tick always runs on the UI thread and can change views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    /**
     * All words of the category; questions is a shuffled prefix of it, and the wrong options are
     * drawn from the rest of it.
     */
    private List<Word> words = new ArrayList<>();
    private List<Word> questions = new ArrayList<>();
    private int questionIndex;
    private Word answer;
    private final List<Word> options = new ArrayList<>();

    /**
     * Seconds left before the next hint, as shown in countDown.
     */
    private int remainingSeconds;
    private boolean paused;
    /**
     * elapsedRealtime at the moment of pausing; resumeGame uses it to move the chronometer base.
     */
    private long pausedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example with a hint delay of 3: the value goes 2, then 1, then at 0 a hint is given
            // and it resets to 3, so a hint falls every 3 seconds.
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                giveHint();
                remainingSeconds = gameState.getHintDelay();
            }
            countDown.setText(String.valueOf(remainingSeconds));
            // Reposts itself every second until playGame, showQuestion, pauseGame, finishGame or
            // quitGame removes it.
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared instance, so settings chosen on other screens apply to this game.
        gameState = GameState.getInstance(getActivity());
    }

    void afterViews() {
        scoreView.setText(GameResultDialog.scoreFormat.format(gameState.getScore()));
    }

    /**
     * Leaving the page ends a running game.
     */
    @Override
    public void onDestroyView() {
        // Only a running game is reset; a finished game keeps its score and time.
        if (gameState.isPlaying()) {
            quitGame();
        }
        super.onDestroyView();
    }

    /**
     * Starts a new game with the settings in GameState.
     */
    public void playGame() {
        // A tick left over from an earlier game is removed before the new game starts.
        handler.removeCallbacks(tick);
        paused = false;
        options.clear();
        gameState.start();
        loadData();
    }

    /**
     * The category's words in random order; the first "count" of them are the questions.
     */
    protected void loadData() {
        words = gameHelper.loadWords(gameState.getCategory());
        // One shuffle decides both which words become questions and the order they come in.
        Collections.shuffle(words, random);
        // The sublist is copied into a new list; with a count of 10 and 4 words, there are 4
        // questions.
        questions = new ArrayList<>(words.subList(0, Math.min(gameState.getCount(), words.size())));
        questionIndex = 0;
        if (questions.isEmpty()) {
            // An empty category ends the game at once with time 0, without storing a record or
            // showing the result dialog.
            gameState.finish(0L);
            onMessage(getString(R.string.message_no_words));
            return;
        }
        showQuestion();
    }

    protected void showQuestion() {
        // Ignores a late call after the game was quit or finished.
        if (!gameState.isPlaying()) {
            return;
        }
        if (questionIndex >= questions.size()) {
            finishGame();
            return;
        }
        answer = questions.get(questionIndex);

        // Meanings are split on commas and newlines, and only the first three pieces have views:
        // "a, b\nc, d" shows a, b and c. Unused views become INVISIBLE, so they keep their space
        // in the layout.
        String[] means = answer.getMeansForGame(gameType).split("[,\n]");
        TextView[] meansViews = {meansView1, meansView2, meansView3};
        for (int i = 0; i < meansViews.length; i++) {
            if (i < means.length) {
                meansViews[i].setText(means[i].trim());
                meansViews[i].setVisibility(View.VISIBLE);
            } else {
                meansViews[i].setVisibility(View.INVISIBLE);
            }
        }

        List<Word> others = new ArrayList<>();
        for (Word word : words) {
            // Words are compared by identity, so a different Word object with the same text would
            // still be offered as a wrong option.
            if (word != answer) {
                others.add(word);
            }
        }
        Collections.shuffle(others, random);
        options.clear();
        options.add(answer);
        // At most one wrong option fewer than there are buttons: with 4 buttons and only 2 other
        // words there are 3 options, and the fourth button is hidden.
        options.addAll(others.subList(0, Math.min(buttons.size() - 1, others.size())));
        // Shuffling after the answer is added puts the answer at a random button.
        Collections.shuffle(options, random);
        for (int i = 0; i < buttons.size(); i++) {
            TextView button = buttons.get(i);
            if (i < options.size()) {
                button.setText(options.get(i).getWord());
                // Colour and enabled state are restored here, because removeOption changed them on
                // earlier questions.
                button.setTextColor(whiteColor);
                button.setEnabled(true);
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.INVISIBLE);
            }
        }

        // The score view and chronometer are set up only on the first question, so the clock runs
        // across the whole game.
        if (questionIndex == 0) {
            scoreView.setText(GameResultDialog.scoreFormat.format(gameState.getScore()));
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
        // The hint countdown starts over for every question.
        remainingSeconds = gameState.getHintDelay();
        countDown.setText(String.valueOf(remainingSeconds));
        // Removing the tick before posting it keeps only one tick pending.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000L);
    }

    void onOptionClick(View view) {
        // indexOf gives -1 for a view that is not in buttons, and onItemSelected rejects that.
        onItemSelected(view, buttons.indexOf(view));
    }

    protected void onItemSelected(View option, int position) {
        if (!gameState.isPlaying() || paused || position < 0 || position >= options.size()) {
            return;
        }
        // The answer is matched by identity with the Word chosen in showQuestion.
        if (options.get(position) == answer) {
            gameState.addHit();
            scoreView.setText(GameResultDialog.scoreFormat.format(gameState.getScore()));
            questionIndex++;
            showQuestion();
        } else {
            gameState.addMiss();
            // The wrong option stays in options but is disabled, so giveHint skips it and clicking
            // it again only counts another miss.
            removeOption((TextView) option);
        }
    }

    /**
     * Takes one wrong option that is still offered away.
     */
    private void giveHint() {
        List<TextView> wrong = new ArrayList<>();
        // Loops over options, not buttons, because buttons past options.size() are hidden and hold
        // no word.
        for (int i = 0; i < options.size(); i++) {
            TextView button = buttons.get(i);
            if (options.get(i) != answer && button.isEnabled()) {
                wrong.add(button);
            }
        }
        if (!wrong.isEmpty()) {
            // When only the answer is still enabled, no hint is given, but the tick still resets
            // the countdown.
            removeOption(wrong.get(random.nextInt(wrong.size())));
        }
    }

    private void removeOption(TextView button) {
        // The text is made transparent instead of hiding the button, so the other buttons do not
        // move.
        button.setTextColor(transparentColor);
        button.setEnabled(false);
    }

    private void finishGame() {
        handler.removeCallbacks(tick);
        chronometer.stop();
        // The elapsed time is now minus the base, and resumeGame has moved the base forward by
        // each paused span.
        gameState.finish(SystemClock.elapsedRealtime() - chronometer.getBase());
        saveData();
        showResult();
    }

    /**
     * Stores the finished game as a record.
     */
    protected void saveData() {
        GameRecord record = new GameRecord();
        record.setCategory(gameState.getCategory());
        record.setScore(gameState.getScore());
        record.setMaxComboCount(gameState.getMaxComboCount());
        record.setRecordTime(gameState.getRecordTime());
        // registTime is wall-clock ms, while recordTime is a duration measured on elapsedRealtime.
        record.setRegistTime(System.currentTimeMillis());
        gameState.addHistory(record);
    }

    protected void showResult() {
        GameComboResultDialog.builder().build()
                .setResult(gameState.getScore(), gameState.getRecordTime(), gameState.getMaxComboCount())
                .show(getParentFragmentManager(), "GameResultDialog");
    }

    protected void onMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void pauseGame() {
        // A repeated pause is ignored, so pausedAt keeps the time of the first pause.
        if (paused) {
            return;
        }
        paused = true;
        pausedAt = SystemClock.elapsedRealtime();
        handler.removeCallbacks(tick);
        chronometer.stop();
    }

    public void resumeGame() {
        if (!paused) {
            return;
        }
        paused = false;
        // Example: base 1000, paused at 5000 and resumed at 8000 gives base 4000, so the elapsed
        // time leaves out the 3000 ms pause.
        chronometer.setBase(chronometer.getBase() + SystemClock.elapsedRealtime() - pausedAt);
        chronometer.start();
        // The tick restarts with a full second, and remainingSeconds carries on from where it
        // stopped.
        handler.postDelayed(tick, 1000L);
    }

    public void quitGame() {
        handler.removeCallbacks(tick);
        chronometer.stop();
        paused = false;
        // reset clears the score and the playing flag, so no record is stored for a game that was
        // quit.
        gameState.reset();
    }
}
