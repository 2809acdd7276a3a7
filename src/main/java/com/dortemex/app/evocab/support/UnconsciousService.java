/*
 * Foreground service that keeps showing random words in an overlay view. onStartCommand sets
 * running and calls runWordLoop, which repeatedly gets one CategoryWord from pickRandomWord, shows
 * it through UnconsciousView and sleeps for the configured interval. pickRandomWord limits the
 * query to the checked categories, or to the last category when none is checked, and when filter
 * is not ALL it joins on Word rows that match the filter. The loop ends when no word is found,
 * when onDestroy clears running, or when an exception escapes, and it then stops the service.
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
import android.util.Log;
import android.widget.Toast;

import com.dortemex.app.evocab.ListConstants;
import com.dortemex.app.evocab.ads.AppPrefs;
import com.dortemex.app.evocab.commverbs.R;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.ui.view.UnconsciousView;
import com.dortemex.app.evocab.ui.view.UnconsciousView_;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class UnconsciousService extends Service {

    private static final String NOTI_CHANNEL_ID = "evocab_unconscious";
    /**
     * startForeground and the cancel in the stop path both use this id.
     */
    private static final int NOTI_ID = 999;
    private static final String ACTION_STOP_SERVICE =
            "com.dortemex.app.evocab.support.UnconsciousService.ACTION_STOP_SERVICE";

    DatabaseHelper.CategoryWordDao categoryWordDao;

    DatabaseHelper.CategoryDao categoryDao;

    DatabaseHelper.WordDao wordDao;

    AppPrefs settings;

    NotificationManager notificationManager;

    /**
     * Built in onCreate and set to null by hideView once the overlay is removed; runWordLoop skips
     * showing a word while it is null.
     */
    private UnconsciousView view;

    private List<Category> categories;

    /**
     * Restricts pickRandomWord to checked, mastered or learning words; ALL means no join is added.
     */
    private ListConstants.CollectionType filter = ListConstants.CollectionType.ALL;

    /**
     * Controls runWordLoop: set true in onStartCommand, and false in onDestroy or when no word is
     * found.
     */
    private boolean running;

    private PendingIntent createStopIntent() {
        Intent intent = UnconsciousService_.builder(getApplicationContext()).get();
        intent.setAction(ACTION_STOP_SERVICE);
        return PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void hideView() {
        if (view != null) {
            view.removeOverlay();
            view = null;
        }
    }

    /**
     * The list is fetched once and then kept; a null or empty result is fetched again on the next
     * call.
     */
    private List<Category> getCategories() {
        if (categories == null || categories.isEmpty()) {
            categories = categoryDao.queryForAll();
        }
        return categories;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String ensureChannel() {
        NotificationChannel channel = notificationManager.getNotificationChannel(NOTI_CHANNEL_ID);
        if (channel == null) {
            channel = new NotificationChannel(NOTI_CHANNEL_ID, getText(R.string.label_unconscious), NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(getString(R.string.label_unconscious));
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        return NOTI_CHANNEL_ID;
    }

    /**
     * RANDOM() ordering together with queryForFirst returns one random matching row, or null when
     * none match.
     */
    private CategoryWord pickRandomWord() {
        try {
            QueryBuilder<CategoryWord, Integer> queryBuilder = categoryWordDao.queryBuilder().orderByRaw("RANDOM()");
            queryBuilder.setWhere(buildCategoryClause(queryBuilder.where()));
            if (!filter.isAll()) {
                queryBuilder.join(buildWordQuery(filter));
            }
            return queryBuilder.queryForFirst();
        } catch (SQLException | IndexOutOfBoundsException e) {
            // A query failure, or an empty category table to fall back on, returns null, which
            // runWordLoop treats the same as having no words.
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        view = UnconsciousView_.build(this);
    }

    /**
     * Setting running to false lets the loop leave at its next check; the setting is then switched
     * off and the overlay removed before stopForeground.
     */
    @Override
    public void onDestroy() {
        running = false;
        settings.isUseUnconscious().put(false);
        hideView();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Maps the stored value: 3 to CHECKED, 2 to MASTERED, 1 to LEARNING, and 0 (the default when
     * unset) or any other value to ALL.
     */
    void loadFilter() {
        int value = settings.getCollectionType().getOr(0);
        if (value == 3) filter = ListConstants.CollectionType.CHECKED;
        else if (value == 2) filter = ListConstants.CollectionType.MASTERED;
        else if (value == 1) filter = ListConstants.CollectionType.LEARNING;
        else filter = ListConstants.CollectionType.ALL;
    }

    /**
     * Every exit, whether no word, running false or an exception, ends in stopSelf; a null word
     * shows a toast and stops the loop.
     */
    void runWordLoop() {
        try {
            while (running) {
                CategoryWord word = pickRandomWord();
                if (word == null) {
                    showToast(R.string.message_no_words);
                    running = false;
                    break;
                }

                if (view != null) view.showWord(word);
                try {
                    // The interval is in seconds, and multiplying by 1000L keeps the product a
                    // long, so an interval of 5 sleeps 5000 ms. An interrupted sleep is ignored
                    // and the loop moves on to the next word.
                    Thread.sleep(settings.getInterval().get() * 1000L);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            Log.e("UnconsciousService", "word loop failed", e);
        } finally {
            stopSelf();
        }
    }

    void showToast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * A null intent does nothing; the stop action cancels the notification and stops the service.
     * Otherwise startForeground is reached only once runWordLoop has returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
                notificationManager.cancel(NOTI_ID);
                stopSelf();
            } else {

                running = true;
                runWordLoop();
                startForeground(NOTI_ID, buildNotification(createStopIntent()));
            }
        }
        return START_STICKY;
    }

    private Notification buildNotification(PendingIntent stopIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), ensureChannel())
                    .setContentTitle(getString(R.string.label_unconscious_noti_title))
                    .setContentText(getText(R.string.label_unconscious_noti_content))
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentIntent(stopIntent)
                    .setSound(null)
                    .build();
        } else {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext());
            builder.setContentTitle(getString(R.string.label_unconscious_noti_title));
            builder.setContentText(getText(R.string.label_unconscious_noti_content));
            builder.setSmallIcon(R.mipmap.ic_launcher_round);
            builder.setContentIntent(stopIntent);
            builder.setPriority(Notification.PRIORITY_MIN);
            return builder.build();
        }
    }

    /**
     * Example with three checked uids a, b and c: first is eq a, second is eq b and rest holds eq
     * c, giving categoryUid = a OR b OR c. With two uids rest is empty, and with one uid a single
     * eq is used. The uids come in the Set's iteration order, which does not change the OR result.
     */
    private Where<CategoryWord, Integer> buildCategoryClause(Where<CategoryWord, Integer> where) throws SQLException {
        Where<CategoryWord, Integer> categoryWordWhere = null;
        Set<String> checkedCategories = settings.getCheckedCategories().get();
        if (checkedCategories == null || checkedCategories.size() < 1) {
            // no category selected: fall back to the last category
            List<Category> categories = getCategories();
            // With an empty category list the index is -1 and get throws
            // IndexOutOfBoundsException.
            categoryWordWhere = where.eq("categoryUid", categories.get(categories.size() - 1).getCategoryUid());
        } else {
            String[] categories = new String[checkedCategories.size()];
            checkedCategories.toArray(categories);
            if (categories.length < 2) {
                categoryWordWhere = where.eq("categoryUid", categories[0]);
            } else {
                // or takes the first two clauses separately and the rest as an array, hence the
                // split into first, second and n-2 others.
                Where<CategoryWord, Integer>[] rest = new Where[categories.length - 2];
                Where<CategoryWord, Integer> first = null, second = null;
                for (int i = 0; i < categories.length; i++) {
                    if (i == 0) {
                        first = where.eq("categoryUid", categories[i]);
                    } else if (i == 1) {
                        second = where.eq("categoryUid", categories[i]);
                    } else {
                        rest[i - 2] = where.eq("categoryUid", categories[i]);
                    }
                }
                categoryWordWhere = where.or(first, second, rest);
            }
        }
        return categoryWordWhere;
    }

    /**
     * Filters Word rows on the checked or completed column; for ALL no where clause is added.
     */
    private QueryBuilder<Word, Integer> buildWordQuery(ListConstants.CollectionType collectionType) throws SQLException {
        QueryBuilder<Word, Integer> qb = wordDao.queryBuilder();
        if (collectionType.isChecked()) {
            qb.where().eq("checked", true);
        } else if (collectionType.isMastered()) {
            qb.where().eq("completed", true);
        } else if (collectionType.isLearning()) {
            qb.where().eq("completed", false);
        }
        return qb;
    }

    /**
     * Same start rule as ScreenOffService.start: API 26 and up needs startForegroundService
     * followed by a startForeground call.
     */
    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(UnconsciousService_.builder(context).get());
        } else {
            UnconsciousService_.builder(context).start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
