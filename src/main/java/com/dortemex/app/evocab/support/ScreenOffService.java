/*
 * Foreground service that opens LockActivity_ when the screen turns off. Screen-off and
 * phone-state broadcasts reach handleScreenOff and handlePhoneState through receivers registered
 * by ScreenOffService_, and the shared callInProgress flag lets a call suppress the lock screen. A
 * minimal-priority notification whose tap sends ACTION_STOP_SERVICE back to onStartCommand keeps
 * the service in the foreground; onDestroy closes any lock screen and switches the setting off.
 */
package com.dortemex.app.evocab.support;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.dortemex.app.evocab.LockActivity_;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.event.CloseLockScreen;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ScreenOffService extends Service {

    private static final String NOTI_CHANNEL_ID = "evocab_screen_off";
    /**
     * startForeground and the cancel in the stop path use this same id, so both refer to one
     * notification.
     */
    private static final int NOTI_ID = 999999999;
    private static final String ACTION_STOP_SERVICE =
            "com.dortemex.app.evocab.support.ScreenOffService.ACTION_STOP_SERVICE";


    AppPrefs settings;

    NotificationManager notificationManager;

    /**
     * Set by handlePhoneState and read by handleScreenOff; it stays true from a ringing or active
     * call until a phone state arrives that is not one of those.
     */
    private boolean callInProgress;

    /**
     * Targets ScreenOffService_ with the stop action; FLAG_CANCEL_CURRENT drops any earlier
     * PendingIntent with request code 0 for it before the new one is made.
     */
    private PendingIntent createStopIntent() {
        Intent intent = ScreenOffService_.builder(getApplicationContext()).get();
        intent.setAction(ACTION_STOP_SERVICE);
        return PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Called only on API 26 and up, from buildNotification. The channel is created once, silent
     * and without lights, vibration or badge; later calls find it and just return the id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String ensureChannel() {
        NotificationChannel channel = notificationManager.getNotificationChannel(NOTI_CHANNEL_ID);
        if (channel == null) {
            channel = new NotificationChannel(NOTI_CHANNEL_ID, getText(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.app_name));
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        return NOTI_CHANNEL_ID;
    }

    /**
     * Stopping the service closes any open lock screen and stores false in isUseLockScreen, so the
     * setting matches the stopped state.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().post(new CloseLockScreen());
        settings.isUseLockScreen().put(false);
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * A null intent, as on a sticky restart, does nothing here; the stop action removes the
     * notification and stops, and any other intent puts the service in the foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
                notificationManager.cancel(NOTI_ID);
                stopSelf();
            } else {
                startForeground(NOTI_ID, buildNotification(createStopIntent()));
            }
        }
        return START_STICKY;
    }

    /**
     * The content intent is the stop intent, so tapping the notification ends the service; below
     * API 26 PRIORITY_MIN stands in for the channel importance.
     */
    private Notification buildNotification(PendingIntent stopIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), ensureChannel())
                    .setContentTitle(getString(R.string.label_lockscreen_noti_title))
                    .setContentText(getText(R.string.label_lockscreen_noti_content))
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentIntent(stopIntent)
                    .setSound(null)
                    .build();
        } else {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext());
            builder.setContentTitle(getString(R.string.label_lockscreen_noti_title));
            builder.setContentText(getText(R.string.label_lockscreen_noti_content));
            builder.setSmallIcon(R.mipmap.ic_launcher_round);
            builder.setContentIntent(stopIntent);
            builder.setPriority(Notification.PRIORITY_MIN);
            return builder.build();
        }
    }

    void handleScreenOff(Context context, Intent intent) {

        // Lock Screen 은 1. 설정 상 사용함으로 켜져 있고, 2. 전화 통화 중이 아니고 3. 일정 시간 이상 지났을 때
        // 실행한다.
        if (callInProgress) {
            return;
        }

        if (!settings.isUseLockScreen().get()) {
            return;
        }

        // 5분 후부터 켬
        if (new Date().getTime() - settings.getLockOffTime().get() < 300000) {
            // Example: a lock-off time of 1,000,000 ms and a current time of 1,200,000 ms give
            // 200,000, below 300,000, so nothing opens; from 1,300,000 ms on it would.
            return;
        }

        LockActivity_.LockActivityIntentBuilder intentBuilder = LockActivity_.intentBuilder(context);
        // FLAG_ACTIVITY_NEW_TASK is required because the context here is a service, not an
        // Activity.
        intentBuilder.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intentBuilder.start();
    }

    /**
     * Example: EXTRA_STATE_RINGING closes the lock screen and sets the flag, while
     * EXTRA_STATE_IDLE or a missing state extra clears it.
     */
    void handlePhoneState(Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) || Intent.ACTION_NEW_OUTGOING_CALL.equals(state) || TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // a call is ringing, being placed or active
            EventBus.getDefault().post(new CloseLockScreen());
            callInProgress = true;
        } else {
            callInProgress = false;
        }
    }

    /**
     * On API 26 and up startForegroundService is used, and onStartCommand must then call
     * startForeground, which it does for any non-stop intent.
     */
    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(ScreenOffService_.builder(context).get());
        } else {
            ScreenOffService_.builder(context).start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
