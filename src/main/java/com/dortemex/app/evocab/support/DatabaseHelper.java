/*
 * Manages the SQLite schema through ORMLite and fills it from bundled JSON resources. On first
 * creation it rebuilds every table and loads the seed data. On a version change it first copies
 * word progress into a backup table, rebuilds and reloads, then copies the progress back and drops
 * the backup. Both paths write a status to the AppPrefs tracker (1 while running, 2 on success, 3
 * on failure) and post DbStatusChanged when they finish. Bulk writes run a compiled statement
 * inside a transaction, with a binder mapping each JSON row or cursor row onto the statement's
 * positional parameters.
 */
package com.dortemex.app.evocab.support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.BackupWord;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.entity.GameRecord;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.event.DbStatusChanged;
import com.dortemex.app.evocab.event.ProgressMessage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Each wrapper exposes an ORMLite DAO whose methods throw unchecked exceptions instead of
	 * SQLException.
	 */
	public static class WordDao extends RuntimeExceptionDao<Word, Integer> {
		public WordDao(Dao<Word, Integer> dao) {
			super(dao);
		}
	}

	public static class CategoryWordDao extends RuntimeExceptionDao<CategoryWord, Integer> {
		public CategoryWordDao(Dao<CategoryWord, Integer> dao) {
			super(dao);
		}
	}

	public static class CategoryDao extends RuntimeExceptionDao<Category, Integer> {
		public CategoryDao(Dao<Category, Integer> dao) {
			super(dao);
		}
	}

	/**
	 * Binds one JSON row array onto the statement's parameters just before the caller executes it.
	 */
	public interface JsonBinder {

		public void bind(SQLiteStatement stmt, JSONArray data) throws JSONException;

	}

	private Context context;
	/**
	 * Used by onCreate and onUpgrade without a null check, so setTracker must be called before the
	 * database is first opened.
	 */
	private AppPrefs tracker;
	private JsonBinder categoryBinder = this::bindCategory;
    private CursorBinder progressBinder = this::bindProgress;

	/**
	 * Name and version come from resources; raising db_version above the stored version makes the
	 * framework call onUpgrade.
	 */
	public DatabaseHelper(Context context) {
		super(context, context.getString(R.string.db_name), null,
		      context.getResources().getInteger(R.integer.db_version));

        this.context = context;
	}

	public DatabaseHelper setTracker(AppPrefs tracker) {
		this.tracker = tracker;
		return this;
	}

    @Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			tracker.getInitializedDbStatus().put(1);
			dropAndCreateTables(connectionSource);
			loadInitialData(db);
			tracker.getInitializedDbStatus().put(2);
			tracker.isInitializedDb().put(true);
		} catch (Exception e) {
			tracker.getInitializedDbStatus().put(3);
			tracker.isInitializedDb().put(false);
		} finally {
			// Posted on success and failure alike, so listeners can reread the tracker status.
			EventBus.getDefault().post(new DbStatusChanged());
		}
	}

	/**
	 * The true flag tells ORMLite to ignore drop errors, so this also works when the tables do not
	 * exist yet. Tables are created in the reverse of the drop order.
	 */
	private void dropAndCreateTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.dropTable(connectionSource, GameRecord.class, true);
        TableUtils.dropTable(connectionSource, CategoryWord.class, true);
        TableUtils.dropTable(connectionSource, Word.class, true);
        TableUtils.dropTable(connectionSource, Category.class, true);

        TableUtils.createTable(connectionSource, Word.class);
        TableUtils.createTable(connectionSource, Category.class);
        TableUtils.createTable(connectionSource, CategoryWord.class);
        TableUtils.createTable(connectionSource, GameRecord.class);
	}

	// Backs up word progress, rebuilds all tables, then restores the progress.
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDB, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			tracker.getInitializedDbStatus().put(1);
			// Progress must be copied out before the drop and copied back only after
			// loadInitialData has recreated the word rows it applies to.
			createBackupTable(connectionSource);
			backupWordUpdate(sqLiteDB);
			dropAndCreateTables(connectionSource);
			loadInitialData(sqLiteDB);
			restoreWordUpdates(sqLiteDB);
			dropBackupTable(connectionSource);
			tracker.getInitializedDbStatus().put(2);
			tracker.isInitializedDb().put(true);
		} catch (Exception e) {
			tracker.getInitializedDbStatus().put(3);
			tracker.isInitializedDb().put(false);
		} finally {
			EventBus.getDefault().post(new DbStatusChanged());
		}
	}

	private void createBackupTable(ConnectionSource connectionSource) throws SQLException {
		TableUtils.createTable(connectionSource, BackupWord.class);
	}

    private void backupWordUpdate(SQLiteDatabase sqLiteDB) {
        EventBus.getDefault().post(new ProgressMessage(
                context.getResources().getString(R.string.message_progress_update)));

		runSqlResource(sqLiteDB, R.string.sql_backup_word_update);
	}

    /**
     * Runs one SQL statement from a string resource in its own transaction. If execute throws,
     * endTransaction runs without the success mark and rolls the statement back.
     */
    private void runSqlResource(SQLiteDatabase db, int sqlResId) {
        SQLiteStatement stmt = null;

        try {
            db.beginTransaction();
            stmt = db.compileStatement(context.getString(sqlResId));
            stmt.execute();
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) stmt.close();
            if (db.inTransaction()) db.endTransaction();
        }
    }

	/**
	 * Each row returned by the first resource's query is bound by bindProgress and written by the
	 * second resource's statement.
	 */
	private void restoreWordUpdates(SQLiteDatabase sqLiteDB) {
        EventBus.getDefault().post(new ProgressMessage(
                context.getResources().getString(R.string.message_progress_update)));

        copyCursorRows(sqLiteDB, progressBinder,
                R.string.sql_restore_word_update1,
                R.string.sql_restore_word_update2);
	}

	private void dropBackupTable(ConnectionSource connectionSource) throws SQLException {
        EventBus.getDefault().post(new ProgressMessage(
                context.getResources().getString(R.string.message_progress_update)));

		TableUtils.dropTable(connectionSource, BackupWord.class, true);
	}

	/**
	 * Loads categories, then category-word links, then words, and runs the categoryword init
	 * statement only after all three imports.
	 */
	private void loadInitialData(SQLiteDatabase db) throws IOException, JSONException {
        importJsonResources(db, categoryBinder, R.string.sql_category_insert, R.raw.category);
        importJsonResources(db, ImportSources.categoryWordBinder, R.string.sql_categoryword_insert, ImportSources.categoryWordRawResources);
        importJsonResources(db, ImportSources.wordBinder, R.string.sql_word_insert, ImportSources.wordRawResources);

        runSqlResource(db, R.string.sql_categoryword_init);
	}

    /**
     * One compiled statement is rebound and executed for each cursor row. Because the whole copy
     * is a single transaction, an exception rolls back every row copied so far.
     */
    private void copyCursorRows(SQLiteDatabase db,
                                CursorBinder binder,
                                int selectResId,
                                int insertResId) {
        SQLiteStatement stmt = null;
        Cursor cursor = null;

        try {
            db.beginTransaction();

            stmt = db.compileStatement(context.getString(insertResId));
            cursor = db.rawQuery(context.getString(selectResId), null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    binder.bind(stmt, cursor);
                    stmt.execute();
                }
                cursor.close();
            }

            stmt.close();
            db.setTransactionSuccessful();
        } finally {

            if (cursor != null) cursor.close();
            if (stmt != null) stmt.close();
            if (db.inTransaction()) db.endTransaction();
        }
    }


    // Each raw resource holds a single line: a JSON array of rows to insert.
    private void importJsonResources(SQLiteDatabase db,
                                     JsonBinder binder,
                                     int stmtResId,
                                     int... rawResources) throws IOException, JSONException {
        // A single transaction and compiled statement span every resource, so one bad row undoes
        // the whole import. With two resources, the progress messages end in 1/2 and then 2/2.
        SQLiteStatement stmt = null;
        BufferedReader br = null;

        try {
            db.beginTransaction();
            stmt = db.compileStatement(context.getString(stmtResId));


            for (int resId=0, size=rawResources.length; resId<size; resId++) {
                EventBus.getDefault().post(new ProgressMessage(
                        context.getResources().getString(R.string.message_progress_update) +
                                " ::: " + (resId+1) + "/" + size));

                br = new BufferedReader(new InputStreamReader(context.getResources().
                        openRawResource(rawResources[resId]), "utf-8"));
                String data = br.readLine();

                // An empty resource yields a null line and is skipped. Each element of a non-empty
                // array must itself be a JSONArray, or the cast throws.
                if (data != null) {
                    JSONArray jsonData = new JSONArray(data);

                    for (int i = 0; i < jsonData.length(); i++) {
                        binder.bind(stmt, (JSONArray)jsonData.get(i));
                        stmt.execute();
                    }
                }

                br.close();
            }

            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) stmt.close();
            if (db.inTransaction()) db.endTransaction();
            // The reader is reopened for each resource; this closes the one still open if a
            // resource failed midway.
            if (br != null) br.close();
        }
    }

	/**
	 * Expects a category row of the form [id, name] for parameters 1 and 2.
	 */
	private void bindCategory(SQLiteStatement stmt, JSONArray data) throws JSONException {
		stmt.bindLong(1, data.getLong(0));
		stmt.bindString(2, data.getString(1));
	}

    private interface CursorBinder {
        void bind(SQLiteStatement stmt, Cursor cursor);
    }

    /**
     * Binds completed, checked and wordUid in that order, so the restore statement's parameters
     * must follow it. The select must return those exact column names.
     */
    private void bindProgress(SQLiteStatement stmt, Cursor cursor) {
        stmt.bindLong(1, cursor.getInt(cursor.getColumnIndex("completed")));
        stmt.bindLong(2, cursor.getInt(cursor.getColumnIndex("checked")));
        stmt.bindLong(3, cursor.getInt(cursor.getColumnIndex("wordUid")));
    }
}
