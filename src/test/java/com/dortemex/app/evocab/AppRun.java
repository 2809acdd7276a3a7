/*
 * Starts the app as Android would and holds the helpers the end-to-end tests share. These cover
 * launching and opening activities, polling the main looper until a condition holds, reading
 * preferences and the database, finding views, counting telephony listeners and saving
 * screenshots. endProcess must run after each test, since static state outlives the Application
 * that Robolectric renews per test.
 */
package com.dortemex.app.evocab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;
import java.util.stream.StreamSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Runs the app under Robolectric the way Android starts it: the manifest's application and launcher activity. */
final class AppRun {

    /**
     * Robolectric gives each test a new Application, but static fields live on in the JVM: clear the
     * process-wide singletons (default EventBus, managers, ORMLite's shared helper) after a test.
     */
    static void endProcess() throws ReflectiveOperationException {
        setStatic("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        setStatic("com.dortemex.app.evocab.ads.ThreadedAdManager", "instance", null);
        setStatic("com.dortemex.app.evocab.ads.VocabService", "instance", null);
        setStatic("com.dortemex.app.evocab.ads.GameState", "instance", null);
        setStatic("com.dortemex.app.evocab.ads.GameHelper", "instance", null);
        setStatic("com.j256.ormlite.android.apptools.OpenHelperManager", "helper", null);
        // instanceCount returns to 0 together with the helper, so both start as they would in a
        // new process.
        setStatic("com.j256.ormlite.android.apptools.OpenHelperManager", "instanceCount", 0);
    }

    /**
     * A missing class or field throws, so teardown fails loudly if a named singleton changes. For
     * an int field, Field.set unwraps the boxed 0.
     */
    private static void setStatic(String type, String name, Object value) throws ReflectiveOperationException {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until probe gives a non-null, non-false value; background threads keep running. */
    static <T> T waitFor(String what, Supplier<T> probe) throws InterruptedException {
        // A 60-second limit with 20 ms pauses. Each round idles the main looper before asking the
        // probe, so posted work runs while background threads go on.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            // A Boolean probe ends on true. Any other non-null value ends the wait and is
            // returned, so waitFor can also fetch an object once it exists.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static AppPrefs prefs() {
        // A new AppPrefs over the current test's Application on each call.
        return new AppPrefs(app());
    }

    /** The app's database, opened for reading and writing. */
    static SQLiteDatabase database() {
        return SQLiteDatabase.openDatabase(app().getDatabasePath(app().getString(R.string.db_name)).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Starts the app from its launcher and opens the screen the launcher starts: the main screen. */
    static Activity startMain() throws Exception {
        // The launcher activity only starts the next screen, so that start is awaited and then
        // opened.
        open(launchIntent());
        return open(nextStartedActivity());
    }

    /** Creates, starts and resumes the activity an intent names. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        return build(intent).get();
    }

    /** Like open, but hands back the controller, so a test can recreate the activity as a rotation does. */
    static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must be explicit; a class
        // that is not an Activity fails in asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** How many call-state listeners the activity's telephony service holds (Robolectric's shadow keeps them to itself). */
    static long callStateListeners(Activity activity) throws ReflectiveOperationException {
        // getListenersForFlags is private on the shadow, so it is reached by reflection and asked
        // only for LISTEN_CALL_STATE listeners.
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        Iterable<?> found = (Iterable<?>) listeners.invoke(shadowOf(activity.getSystemService(TelephonyManager.class)),
                PhoneStateListener.LISTEN_CALL_STATE);
        return StreamSupport.stream(found.spliterator(), false).count();
    }

    /** The launcher intent the package manager builds from the manifest. */
    static Intent launchIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static Intent nextStartedActivity() throws InterruptedException {
        // Polled because starts may come from background work or posted messages; each call
        // consumes one started intent.
        return waitFor("an activity start", () -> shadowOf(app()).getNextStartedActivity());
    }

    /** The first shown RecyclerView under root that holds items, or null. */
    static RecyclerView filledList(View root) {
        // Depth-first, parent before children. A hidden or empty list is skipped, but its own
        // children are still searched.
        if (root instanceof RecyclerView && root.isShown()) {
            RecyclerView list = (RecyclerView) root;
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                return list;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = filledList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into target/screens/name.png (needs @GraphicsMode(NATIVE)). */
    static File saveScreen(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The window must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
