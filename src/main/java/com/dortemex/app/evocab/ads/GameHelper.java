/*
 * Reads a category's words straight from the database with a raw SQL join, bypassing the ORM
 * mapping, and returns Word objects with only uid, word and means filled in. One lazily created
 * instance holds the database helper it got from the application context.
 */
package com.dortemex.app.evocab.ads;

import android.content.Context;
import android.database.Cursor;

import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.support.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the words a game is played with.
 */
public class GameHelper {

    /**
     * The column order here fixes the cursor indexes 0, 1 and 2 that loadWords reads.
     */
    private static final String SQL_CATEGORY_WORDS = "select w.wordUid, w.word, w.means from Word w"
            + " join CategoryWord c on c.wordUid = w.wordUid where c.categoryUid = ?";

    private static GameHelper instance;

    private final DatabaseHelper databaseHelper;

    private GameHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static synchronized GameHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance never holds on to an
            // activity.
            instance = new GameHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Every word of the category, with its uid, word and means. Runs the query on the calling
     * thread.
     */
    public List<Word> loadWords(Category category) {
        List<Word> words = new ArrayList<>();
        // The category uid is bound as a string argument; category must not be null.
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(SQL_CATEGORY_WORDS,
                new String[]{String.valueOf(category.getCategoryUid())});
        try {
            while (cursor.moveToNext()) {
                Word word = new Word();
                word.setWordUid(cursor.getInt(0));
                word.setWord(cursor.getString(1));
                word.setMeans(cursor.getString(2));
                words.add(word);
            }
        } finally {
            // Closing in finally releases the cursor even when a read throws.
            cursor.close();
        }
        return words;
    }
}
