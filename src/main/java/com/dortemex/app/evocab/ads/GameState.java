/*
 * Holds one process-wide game session: the chosen settings, the running score and combo, and
 * access to the stored GameRecord rows. start clears everything but the settings and marks the
 * game as playing; addHit and addMiss change score and combo; finish stores the elapsed time.
 * playing and finished are never both true: start sets only playing, finish clears it and sets
 * finished, and reset clears both.
 */
package com.dortemex.app.evocab.ads;

import android.content.Context;

import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.entity.GameRecord;
import com.dortemex.app.evocab.support.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The game's settings (category, word count, hint delay), the state of the running game (score,
 * combo, time) and the stored game records (GameRecord rows).
 */
public class GameState {

    /**
     * Base points; each hit earns this amount times the current combo length.
     */
    private static final int POINTS_PER_HIT = 100;

    private static GameState instance;

    private final RuntimeExceptionDao<GameRecord, Integer> recordDao;

    @Getter @Setter
    private Category category;
    @Getter @Setter
    private int count = 10;
    /**
     * Seconds until the next hint.
     */
    @Getter @Setter
    private int hintDelay = 3;

    @Getter
    private long score;
    @Getter
    private int comboCount;
    @Getter
    private int maxComboCount;
    /**
     * Play time of the finished game in ms.
     */
    @Getter
    private long recordTime;

    private boolean playing;
    private boolean finished;

    private GameState(Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        recordDao = helper.getRuntimeExceptionDao(GameRecord.class);
    }

    public static synchronized GameState getInstance(Context context) {
        if (instance == null) {
            instance = new GameState(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Clears the running game; the settings stay.
     */
    public void reset() {
        playing = false;
        finished = false;
        score = 0;
        comboCount = 0;
        maxComboCount = 0;
        recordTime = 0;
    }

    public void start() {
        reset();
        playing = true;
    }

    public void finish(long recordTime) {
        playing = false;
        finished = true;
        this.recordTime = recordTime;
    }

    /**
     * A right answer: the combo grows and is worth that many times the points.
     */
    public void addHit() {
        comboCount++;
        maxComboCount = Math.max(maxComboCount, comboCount);
        // Example: three hits in a row give 100 + 200 + 300 = 600 points; a miss then resets the
        // combo, so the next hit earns 100 again. The long cast keeps the multiplication out of
        // int overflow.
        score += (long) POINTS_PER_HIT * comboCount;
    }

    /**
     * A wrong answer breaks the combo.
     */
    public void addMiss() {
        comboCount = 0;
    }

    public void addHistory(GameRecord record) {
        recordDao.create(record);
    }

    /**
     * All records, best first: higher score, then shorter time.
     */
    public List<GameRecord> getHistories() {
        List<GameRecord> records = recordDao.queryForAll();
        // Scores are compared with Long.compare, highest first; equal scores fall back to the
        // shorter recordTime, so 500 points in 20000 ms ranks above 500 points in 30000 ms.
        Collections.sort(records, (a, b) -> a.getScore() != b.getScore()
                ? Long.compare(b.getScore(), a.getScore())
                : Long.compare(a.getRecordTime(), b.getRecordTime()));
        return records;
    }
}
