/*
 * Startup screen that waits for the database. It reads the stored init status after creation and
 * again on each DbStatusChanged event. Once the database is ready it opens the main screen; when
 * the status reports failure it deletes the database and quits. ProgressMessage events update the
 * on-screen text meanwhile.
 */
package com.dortemex.app.evocab;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dortemex.app.evocab.ads.AdManager;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.DbStatusChanged;
import com.dortemex.app.evocab.event.ProgressMessage;
import com.dortemex.app.evocab.support.EventBusObserver;

import org.greenrobot.eventbus.Subscribe;

public class LauncherActivity extends AppCompatActivity {
    /**
     * Set by LauncherActivity_: messageView in onViewChanged, and controller and preferences in
     * initialize.
     */
    TextView messageView;
    AdManager controller;
    AppPrefs preferences;

    void setMessage(String msg) {
        this.messageView.setText(msg);
    }

    void startCheck() {
        this.controller.applyFontScale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new EventBusObserver.AtCreateDestroy(this));
    }

    @Subscribe
    public void onEvent(DbStatusChanged event) {
        checkStartup();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        checkStartup();
    }

    void checkStartup() {
        // Status 2 counts as ready, the same as the init flag, and status 3 means failure. Any
        // other status leaves the screen open until the next DbStatusChanged calls this again.
        if (this.preferences.isInitializedDb().get() || this.preferences.getInitializedDbStatus().get() == 2) {
            proceedToMain();
        } else if (this.preferences.getInitializedDbStatus().get() == 3) {
            deleteDatabase(getString(R.string.db_name));
            Toast.makeText(getApplicationContext(), getString(R.string.message_db_fail), 1).show();
            finish();
        }
    }

    void openMainActivity() {
        // The start check runs at onPostCreate and again on DbStatusChanged; when the database
        // gets ready in between, both get here, and only the first opens the main screen.
        if (isFinishing()) return;
        // Counts starts that reach the main screen, so a stored 4 becomes 5. The read and the
        // write are separate calls.
        int executed = this.preferences.getExecutedCount().get();
        this.preferences.getExecutedCount().put(executed + 1);
        MainActivity_.MainIntentBuilder intent = MainActivity_.intentBuilder(this);
        // start in a new task and clear the existing back stack
        intent.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.start();
        // Finishing here is what turns the isFinishing guard on for any later call.
        finish();
    }

    void proceedToMain() {
        openMainActivity();
    }

    @Subscribe
    public void onEvent(ProgressMessage m) {
        // LauncherActivity_ overrides setMessage to write the text on the main thread, since
        // events may arrive on other threads.
        setMessage(m.getMessage());
    }

}
