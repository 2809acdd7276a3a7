/*
 * Follows one cold start in launch order: the application object, the launcher named by the launch
 * intent, the activity it starts, the rows written to the Word table, and finally the main
 * screen's list. The database is inspected after the launcher has handed over but before the main
 * activity is opened, so the rows it finds were written during the launch alone.
 */
package com.dortemex.app.evocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dortemex.app.evocab.commverbs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts, fills its database from res/raw and opens the main screen, which lists words. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void endProcess() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void startFillsDatabaseAndListsWords() throws Exception {
        assertTrue(AppRun.app() instanceof MainApplication_);
        Intent launch = AppRun.launchIntent();
        assertEquals(LauncherActivity_.class.getName(), launch.getComponent().getClassName());
        Activity launcher = AppRun.open(launch);

        Intent next = AppRun.nextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Opens the file named by the db_name string directly and read-only, so the count reflects
        // what the launch left on disk.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppRun.app().getDatabasePath(AppRun.app().getString(R.string.db_name)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY)) {
            assertTrue(DatabaseUtils.queryNumEntries(db, "Word") > 0);
        }

        Activity main = AppRun.open(next);
        AppRun.waitFor("a list of words", () -> AppRun.filledList(main.getWindow().getDecorView()));
    }
}
