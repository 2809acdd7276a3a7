/*
 * Exposes the WordRepository operations as asynchronous calls behind one process-wide instance.
 * getInstance builds that instance on first use from the application context, then runs initDaos
 * to fill the inherited categoryDao, wordDao and categoryWordDao fields and appContext from an
 * ORMLite helper. Each overridden data method wraps the matching super call in a
 * BackgroundExecutor task, so the repository logic runs off the caller's thread, and any Throwable
 * it throws goes to the default uncaught exception handler.
 */
package com.dortemex.app.evocab.ads;

import android.content.Context;
import android.util.Log;

import com.dortemex.app.evocab.ListConstants;
import com.dortemex.app.evocab.entity.Callback;
import com.dortemex.app.evocab.entity.Category;
import com.dortemex.app.evocab.entity.CategoryWord;
import com.dortemex.app.evocab.entity.Lesson;
import com.dortemex.app.evocab.entity.Word;
import com.dortemex.app.evocab.support.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Each data method runs its WordRepository call on BackgroundExecutor and returns at once; results
 * reach the caller only through the given Callback.
 */
public final class VocabService extends WordRepository {

    /**
     * Obtained from OpenHelperManager in initDaos; all three DAOs are built from its getDao
     * results.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Holds the application context, since getInstance passes context.getApplicationContext().
     */
    private Context context;

    /**
     * Private so that instances come only from getInstance, which also calls initDaos before
     * handing the object out.
     */
    private VocabService(Context context) {
        this.context = context;
    }

    /**
     * Each DAO is created in its own try block, so a SQLException for one is logged and the other
     * two are still built; the failed DAO field is not assigned here. The assignment inside the
     * getHelper call also stores the context in appContext before the helper is requested.
     */
    private void initDaos() {
        this.databaseHelper = (DatabaseHelper) OpenHelperManager.getHelper(appContext = this.context, DatabaseHelper.class);
        try {
            this.categoryDao = new DatabaseHelper.CategoryDao(this.databaseHelper.getDao(Category.class));
        } catch (SQLException e) {
            Log.e("VocabService_", "Could not create DAO categoryDao", e);
        }
        try {
            this.wordDao = new DatabaseHelper.WordDao(this.databaseHelper.getDao(Word.class));
        } catch (SQLException e2) {
            Log.e("VocabService_", "Could not create DAO wordDao", e2);
        }
        try {
            this.categoryWordDao = new DatabaseHelper.CategoryWordDao(this.databaseHelper.getDao(CategoryWord.class));
        } catch (SQLException e3) {
            Log.e("VocabService_", "Could not create DAO categoryWordDao", e3);
        }

    }

    /**
     * Returns before the sync has run; the task calls WordRepository.sync with the same callback
     * on an executor thread. A Throwable thrown there goes to the default uncaught exception
     * handler, so it is reported like an uncaught failure instead of vanishing inside the
     * executor, and this wrapper itself does not call the callback in that case.
     */
    @Override
    public void sync(final Callback<Void> Callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.sync(Callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static VocabService instance;

    /**
     * Only the first call builds the instance, from the application context so that no caller's
     * Activity is kept alive, and sets up its DAOs; later calls return the same object and ignore
     * the context argument. The global OnViewChangedNotifier is cleared during construction and
     * the previous one is restored afterwards.
     */
    public static VocabService getInstance(Context context) {
        if (VocabService.instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            VocabService.instance = new VocabService(context.getApplicationContext());
            VocabService.instance.initDaos();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return VocabService.instance;
    }

    /**
     * Runs WordRepository.loadCategories on the executor; the category list arrives only through
     * the callback.
     */
    @Override
    public void loadCategories(final Callback<List<Category>> Callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.loadCategories(Callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Hands the word to WordRepository.updateWordState on the executor; the callback type is Void,
     * so no value comes back.
     */
    @Override
    public void updateWordState(final Word word, final Callback<Void> Callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.updateWordState(word, Callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Passes categoryUid through unchanged; the collection of CategoryWord rows comes back only
     * through the callback.
     */
    @Override
    public void loadWords(final String categoryUid, final Callback<Collection<CategoryWord>> Callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.loadWords(categoryUid, Callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * type and order are forwarded as given; the chosen word comes back only through the callback.
     */
    @Override
    public void loadRandomWord(final ListConstants.CollectionType type, final int order, final Callback<CategoryWord> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.loadRandomWord(type, order, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Forwards the collection type, the entry and the checked flag to
     * WordRepository.setWordChecked unchanged.
     */
    @Override
    public void setWordChecked(final ListConstants.CollectionType collectionType, final CategoryWord categoryWord, final boolean checked, final Callback<CategoryWord> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.setWordChecked(collectionType, categoryWord, checked, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Forwards the type and the entry to WordRepository.updateWord on the executor.
     */
    @Override
    public void updateWord(final ListConstants.CollectionType type, final CategoryWord categoryWord, final Callback<CategoryWord> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.updateWord(type, categoryWord, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The callback is typed on a single CategoryWord, not a collection, matching the
     * WordRepository signature it overrides.
     */
    @Override
    public void loadWordsByCategories(final Set<String> categories, final int order, final ListConstants.CollectionType collectionType, final Callback<CategoryWord> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.loadWordsByCategories(categories, order, collectionType, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Passes the category uids, the entry, the completed flag and the collection type to the
     * superclass in the same order.
     */
    @Override
    public void updateWordInCategories(final Set<String> categoryUids, final CategoryWord categoryWord, final boolean completed, final ListConstants.CollectionType collectionType, final Callback<CategoryWord> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.updateWordInCategories(categoryUids, categoryWord, completed, collectionType, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs WordRepository.moveWord for the given category set on the executor.
     */
    @Override
    public void moveWord(final Set<String> categories, final CategoryWord categoryWord, final ListConstants.CollectionType collectionType, final Callback<CategoryWord> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.moveWord(categories, categoryWord, collectionType, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The Lesson argument and the collection type go to WordRepository.loadLessons; the result is
     * a Lesson delivered through the callback.
     */
    @Override
    public void loadLessons(final Lesson lesson, final ListConstants.CollectionType collectionType, final Callback<Lesson> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.loadLessons(lesson, collectionType, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Returns at once; the ProgressState computed by WordRepository.loadWordCounts reaches the
     * caller only through the callback.
     */
    @Override
    public void loadWordCounts(final ListConstants.CollectionType collectionType, final Callback<CategoryWord.ProgressState> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    VocabService.super.loadWordCounts(collectionType, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
