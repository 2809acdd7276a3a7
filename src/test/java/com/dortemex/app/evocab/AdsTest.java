/*
 * Drives the whole app through Robolectric to check ad dialogs, the rewarded-video path, the
 * category spinner, service restart after boot and screens closing each other. A local HTTP server
 * answers the app's connectivity probe with a chosen status and counts the hits.
 * MobileAds.answerRewardRequest answers the app's reward requests from the test side. Tests poll
 * background work with AppRun.waitFor, and sleep a fixed time where they must show that something
 * did not happen. The @After step clears static singletons, the server and the MobileAds reward
 * field, so each test starts as a new process would.
 */
package com.dortemex.app.evocab;

import static com.dortemex.app.evocab.AppRun.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortemex.app.evocab.ads.GameState;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.WordsReload;
import com.dortemex.app.evocab.support.CommonReceiver_;
import com.dortemex.app.evocab.support.ScreenOffService_;
import com.dortemex.app.evocab.support.UnconsciousService_;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Ad dialogs, the reward flow on the stand-in, the category spinner, boot restart, screens closing together. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private HttpServer server;
    /** Status the probe server answers; its hits are counted. */
    private volatile int status = 204;
    private final AtomicInteger probes = new AtomicInteger();

    @After
    public void endProcess() throws Exception {
        AppRun.endProcess();
        if (server != null) {
            server.stop(0);
        }
        // Reflection resets the static rewardedVideoAd to null, so a reward ad left by one test is
        // not seen by the next.
        Field ad = MobileAds.class.getDeclaredField("rewardedVideoAd");
        ad.setAccessible(true);
        ad.set(null, null);
    }

    /** Serves url_check_http on this machine. */
    private void serveProbe() throws Exception {
        Uri url = Uri.parse(AppRun.app().getString(R.string.url_check_http));
        // Binds only the loopback address at the URL's own port, so the string must carry an
        // explicit port. A backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            probes.incrementAndGet();
            // A length of -1 sends no body. The status is read on each request, so a test can
            // change the answer between probes.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    private static MainActivity openMain() throws Exception {
        return (MainActivity) AppRun.startMain();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog the last call showed, or null when none is showing. */
    private static AlertDialog shown() {
        // Idles first, so a dialog show that was posted to the main looper has already happened.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parent before children, returning the first match, which may be root
        // itself.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AdView banner(AlertDialog dialog) {
        return find(dialog.getWindow().getDecorView(), AdView.class);
    }

    private static String message(AlertDialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        // Returns null both when the dialog has no message view and when that view is hidden, so a
        // banner-only dialog reads as having no message.
        return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
    }

    /** Asserts a confirm dialog with the banner and positive button text, and clicks that button. */
    private static void confirm(int textId) {
        AlertDialog dialog = shown();
        assertNotNull("dialog " + AppRun.app().getString(textId), dialog);
        assertNotNull(banner(dialog));
        assertEquals(AppRun.app().getString(textId), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the caller sees the listener's effects.
        idle();
    }

    @Test
    public void confirmDialogsCarryTheBannerAndRunTheirListeners() throws Exception {
        // One pass through every confirm dialog. The drawer's games item asks and then starts
        // GameActivity_. Back during play opens the pause dialog, with resume as negative and quit
        // as positive, and quitting stops play. Back again asks to finish the game, and back on
        // the main screen asks to finish the app.
        MainActivity main = openMain();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menuGames, 0);
        confirm(R.string.label_game);
        Intent game = AppRun.nextStartedActivity();
        assertEquals(GameActivity_.class.getName(), game.getComponent().getClassName());

        Activity gameScreen = AppRun.open(game);
        gameScreen.findViewById(R.id.play).performClick();
        // Play does not start synchronously with the click, so the test polls GameState until it
        // reports playing.
        AppRun.waitFor("a game", () -> GameState.getInstance(gameScreen).isPlaying());
        gameScreen.onBackPressed();
        AlertDialog pause = shown();
        assertNotNull(banner(pause));
        assertEquals(gameScreen.getString(R.string.label_game_resume), pause.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(gameScreen.getString(R.string.label_game_quit), pause.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(GameState.getInstance(gameScreen).isPlaying());
        gameScreen.onBackPressed();
        confirm(R.string.label_game_finish);
        assertTrue(gameScreen.isFinishing());

        main.onBackPressed();
        confirm(R.string.label_finish);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rewardedVideoMakesTheAppAdFreeAndOneClosedEarlyDoesNot() throws Exception {
        serveProbe();
        Reloads reloads = new Reloads();
        EventBus.getDefault().register(reloads);
        MainActivity main = openMain();
        View noAds = main.findViewById(R.id.noAds);
        assertEquals(View.GONE, noAds.getVisibility());
        // Before any connectivity change the app has asked for nothing, so there is no request to
        // answer.
        assertFalse(MobileAds.answerRewardRequest(10));

        // This video is closed before its reward: nothing is stored and the ads stay.
        connectivityChanged();
        // The first request is answered with 0, and only afterwards does the no-ads button appear.
        AppRun.waitFor("a reward request", () -> MobileAds.answerRewardRequest(0));
        AppRun.waitFor("the no-ads button", () -> noAds.getVisibility() == View.VISIBLE);
        // Set to true as a marker: the wait for the reward callback below watches it turn false.
        prefs().isUseUnconscious().put(true);
        noAds.performClick();
        AlertDialog ask = shown();
        assertEquals(AppRun.app().getString(R.string.message_no_ads), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm leads to a new request, answered with 10. The marker staying true and
        // isAdFree staying false show that no reward has been granted yet.
        AppRun.waitFor("a request after the unrewarded ad", () -> MobileAds.answerRewardRequest(10));
        assertTrue(prefs().isUseUnconscious().get());
        assertFalse(main.dialogs.isAdFree());

        noAds.performClick();
        // A second confirm; only after it does the marker turn false and the app become ad-free.
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the reward callback", () -> !prefs().isUseUnconscious().get());
        assertTrue(main.dialogs.isAdFree());
        AppRun.waitFor("the no-ads button to go", () -> noAds.getVisibility() == View.GONE);

        Spinner spinner = find(main.getWindow().getDecorView(), Spinner.class);
        // The spinner's initial selection posts one reload, so after three picks the count is
        // four.
        AppRun.waitFor("the first selection", () -> reloads.count == 1);
        pick(spinner, 1);
        pick(spinner, 2);
        pick(spinner, 1);
        assertEquals(4, reloads.count);
        // While ad-free, the fourth selection shows no confirm dialog, unlike in the spinner test.
        assertNull(shown());
    }

    /** Counts WordsReload, which selectCategory posts. */
    public static class Reloads {
        int count;

        @Subscribe
        public void onEvent(WordsReload event) {
            count++;
        }
    }

    /** Picks a category as the dropdown does (without Robolectric's extra listener call). */
    private static void pick(Spinner spinner, int position) {
        // Selects without animation; idle then delivers the selection listener's call.
        spinner.setSelection(position, false);
        idle();
    }

    @Test
    public void spinnerAsksFromTheFourthSelectionAndAppliesEachCategory() throws Exception {
        Reloads reloads = new Reloads();
        EventBus.getDefault().register(reloads);
        MainActivity main = openMain();
        // The probe returns null until the spinner exists and has its adapter, so waitFor hands
        // back the spinner itself.
        Spinner spinner = AppRun.waitFor("the category spinner", () -> {
            Spinner found = find(main.getWindow().getDecorView(), Spinner.class);
            return found != null && found.getAdapter() != null ? found : null;
        });
        AppRun.waitFor("the first selection", () -> reloads.count == 1);
        pick(spinner, 1);
        pick(spinner, 2);
        assertEquals(3, reloads.count);
        assertNull(shown());
        // The fourth selection still posts a reload, and it also asks with a confirm dialog.
        pick(spinner, 1);
        assertEquals(4, reloads.count);
        confirm(R.string.label_confirm);
        // After that confirm, the next selection again reloads and again shows a dialog.
        pick(spinner, 0);
        assertEquals(5, reloads.count);
        assertNotNull(shown());
    }

    @Test
    public void bootRestartsTheServicesThatAreOn() throws Exception {
        // The package-replaced intent carries this app's package URI, as the system sends it.
        Intent[] broadcasts = {new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED),
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + AppRun.app().getPackageName()))};
        for (Intent broadcast : broadcasts) {
            // Each broadcast must resolve first to CommonReceiver_, since the loop below delivers
            // only to the first match.
            assertEquals(CommonReceiver_.class.getName(), AppRun.app().getPackageManager()
                    .queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name);
        }
        // The first start, with both services off, finishes (its database thread posts on the bus) and starts none.
        AppRun.waitFor("the database", () -> prefs().isInitializedDb().get());
        // A fixed wait, because the check is that no service starts and there is nothing to poll
        // for.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(AppRun.app()).getNextStartedService());
        prefs().isUseLockScreen().put(true);
        prefs().isUseUnconscious().put(true);

        for (Intent broadcast : broadcasts) {
            // A new process: the application's onCreate, then Android hands the broadcast to the receiver it names.
            AppRun.endProcess();
            // endProcess clears the singletons and onCreate runs again, as a fresh process would.
            AppRun.app().onCreate();
            String receiver = AppRun.app().getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
            ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(AppRun.app(), broadcast);
            List<String> started = new ArrayList<>();
            AppRun.waitFor("two services", () -> {
                // getNextStartedService removes each intent it returns, so every non-null poll
                // adds a start not yet counted.
                Intent next = shadowOf(AppRun.app()).getNextStartedService();
                if (next != null) {
                    started.add(next.getComponent().getClassName());
                }
                return started.size() == 2;
            });
            assertTrue(started.contains(ScreenOffService_.class.getName()));
            assertTrue(started.contains(UnconsciousService_.class.getName()));
        }
    }

    @Test
    public void lockScreenClosesTheAppScreensAndTheMainClosesIt() throws Exception {
        // Opening LockActivity_ finishes the main, game and player screens but not itself. Later
        // the lock's menu button leads to a new main screen, which finishes the lock, game and
        // player screens.
        MainActivity main = openMain();
        Activity game = AppRun.open(new Intent(AppRun.app(), GameActivity_.class));
        Activity player = AppRun.open(BlinkingActivity_.createBuilder(AppRun.app())
                .setCollectionType(ListConstants.CollectionType.LEARNING).get());
        Activity lock = AppRun.open(new Intent(AppRun.app(), LockActivity_.class));
        idle();
        assertTrue(main.isFinishing());
        assertTrue(game.isFinishing());
        assertTrue(player.isFinishing());
        assertFalse(lock.isFinishing());

        // The lock screen's menu button opens the app, whose main screen closes the lock, game and player screens.
        game = AppRun.open(new Intent(AppRun.app(), GameActivity_.class));
        player = AppRun.open(BlinkingActivity_.createBuilder(AppRun.app())
                .setCollectionType(ListConstants.CollectionType.LEARNING).get());
        lock.findViewById(R.id.menu).performClick();
        // The menu starts one activity, which in turn starts the main screen, as in startMain.
        AppRun.open(AppRun.nextStartedActivity());
        MainActivity again = (MainActivity) AppRun.open(AppRun.nextStartedActivity());
        idle();
        assertTrue(lock.isFinishing());
        assertTrue(game.isFinishing());
        assertTrue(player.isFinishing());
        assertFalse(again.isFinishing());
    }

    /** Runs the app's connectivity receiver, which asks for a reward ad after the probe. */
    private static void connectivityChanged() {
        // Delivered through the main looper, so idle runs the receiver; the probe and the request
        // then go on in the background.
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void adFreeWindowDialogsCarryNoBannerUntilItExpires() throws Exception {
        // An expiry one hour (3_600_000 ms) ahead puts the app inside its ad-free window.
        prefs().getAdExpireTime().put(System.currentTimeMillis() + 3_600_000L);
        MainActivity main = openMain();
        main.onBackPressed();
        AlertDialog dialog = shown();
        assertNull(banner(dialog));
        assertEquals(main.getString(R.string.label_continue), message(dialog));
        dialog.dismiss();

        // Once the expiry has passed, the banner is back.
        prefs().getAdExpireTime().put(System.currentTimeMillis() - 1);
        // With the expiry 1 ms in the past the window is over, so the exit dialog shows the banner
        // and no message.
        main.onBackPressed();
        assertNotNull(banner(shown()));
        assertNull(message(shown()));
    }

    @Test
    public void onlyA204ProbeLetsTheAppAskForAnAd() throws Exception {
        // A 200 answer counts one probe but yields no request. With no active network no probe is
        // made at all. A connected Wi-Fi network with a 204 answer leads to a request and the
        // second probe.
        serveProbe();
        MainActivity main = openMain();
        status = 200;
        connectivityChanged();
        AppRun.waitFor("the probe", () -> probes.get() == 1);
        // Sleep and then idle, so any request that would follow the 200 answer has had time to
        // arrive before asserting there is none.
        Thread.sleep(500);
        idle();
        assertFalse(MobileAds.answerRewardRequest(10));

        // Offline: no probe and no request.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network info the receiver makes no probe, so the count stays at 1.
        connectivityChanged();
        Thread.sleep(500);
        idle();
        assertEquals(1, probes.get());
        assertFalse(MobileAds.answerRewardRequest(10));

        status = 204;
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        connectivityChanged();
        AppRun.waitFor("a reward request", () -> MobileAds.answerRewardRequest(10));
        assertEquals(2, probes.get());
    }
}
