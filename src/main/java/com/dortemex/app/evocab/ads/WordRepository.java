/*
 * Turns screen requests into ORMLite queries over CategoryWord joined to Word. scope builds the
 * shared category and flag filter, and findFirst, findSibling, findRandom, findByUid and count
 * each add an ordering or a bound on top of it. Every public method that takes a callback runs its
 * query through deliver, which turns SQL and runtime failures into onError. The plain count and
 * category methods instead log the failure and return 0 or an empty list. currentCategoryUid is
 * the only mutable state: selectCategory writes it and the current-category methods read it.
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
import com.dortemex.app.evocab.event.WordsReload;
import com.dortemex.app.evocab.support.DatabaseHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Word data over the app database. The list, pad and tab screens work on the current category
 * (selectCategory); the lock screen works on the set of checked category uids, and an empty set
 * means the last category, which holds every word. Words are shown in CategoryWord id order.
 * Callbacks get before(), then onSuccess or onError, then onFinish, on the calling thread.
 */
public class WordRepository {

    private static final String TAG = "WordRepository";

    /**
     * Rows per list page; the list asks for the next page 15 rows before its end, so a page
     * must hold more than 15. The bundled 50 words of the last category fill two pages.
     */
    private static final int PAGE_SIZE = 30;

    Context appContext;
    DatabaseHelper.CategoryDao categoryDao;
    DatabaseHelper.WordDao wordDao;
    DatabaseHelper.CategoryWordDao categoryWordDao;

    /**
     * null until selectCategory runs; the first category is used until then, as the category
     * spinner starts on position 0.
     */
    private volatile Integer currentCategoryUid;

    /**
     * Lets deliver take query lambdas that throw the checked SQLException.
     */
    private interface Query<T> {
        T run() throws SQLException;
    }

    /**
     * A failing query ends with onError and then onFinish, and onSuccess never runs. An exception
     * thrown by onSuccess itself is outside the try, so onFinish is skipped in that case.
     */
    private <T> void deliver(Callback<T> callback, Query<T> query) {
        callback.before();
        T result;
        try {
            result = query.run();
        } catch (SQLException | RuntimeException e) {
            Log.e(TAG, "query failed", e);
            callback.onError();
            callback.onFinish();
            return;
        }
        callback.onSuccess(result);
        callback.onFinish();
    }

    /**
     * Categories in uid order; the last one holds every word.
     */
    public List<Category> getCategories() {
        // On failure this gives an empty list, so callers that index into it, such as
        // selectCategory and getCurrentCategoryUid, then throw IndexOutOfBoundsException.
        try {
            return categoryDao.queryBuilder().orderBy(Category.FIELD_categoryUid, true).query();
        } catch (SQLException e) {
            Log.e(TAG, "getCategories failed", e);
            return new ArrayList<>();
        }
    }

    public void loadCategories(Callback<List<Category>> callback) {
        // SQL errors never reach onError here, because getCategories already turns them into an
        // empty list.
        deliver(callback, this::getCategories);
    }

    /**
     * position is the index in getCategories(). The word lists reload for the new category.
     */
    public void selectCategory(int position) {
        // The full list is read on every call; a position outside it throws before the uid changes
        // or any event is posted.
        currentCategoryUid = getCategories().get(position).getCategoryUid();
        // The event is posted after the uid is stored, so the reload reads the new category.
        EventBus.getDefault().post(new WordsReload());
    }

    private Integer getCurrentCategoryUid() {
        // The volatile field is read once into a local; with no selection yet, the first category
        // by uid is used.
        Integer uid = currentCategoryUid;
        if (uid == null) {
            uid = getCategories().get(0).getCategoryUid();
        }
        return uid;
    }

    /**
     * The category uids of a checked-category set; an empty or missing set gives the last
     * category.
     */
    private Set<Integer> toCategoryUids(Set<String> categories) {
        Set<Integer> uids = new HashSet<>();
        if (categories == null || categories.isEmpty()) {
            List<Category> all = getCategories();
            uids.add(all.get(all.size() - 1).getCategoryUid());
        } else {
            for (String uid : categories) {
                // Each string must parse as an integer. A non-numeric one throws
                // NumberFormatException, which deliver turns into onError but countWords does not
                // catch.
                uids.add(Integer.valueOf(uid));
            }
        }
        return uids;
    }

    /**
     * Limits qb to the CategoryWord rows of the given categories whose word belongs to the
     * collection type (SEARCH and ALL take every word), and returns the where clause so that a
     * caller can add to it.
     */
    private Where<CategoryWord, Integer> scope(QueryBuilder<CategoryWord, Integer> qb, Set<Integer> categoryUids,
                                               ListConstants.CollectionType type) throws SQLException {
        QueryBuilder<Word, Integer> wordQb = wordDao.queryBuilder();
        // The checked flag is tested first, so a CHECKED scope ignores the completed flag.
        if (type.isChecked()) {
            wordQb.where().eq(Word.FIELD_checked, new SelectArg(true));
        } else if (type.isMastered()) {
            wordQb.where().eq(Word.FIELD_completed, new SelectArg(true));
        } else if (type.isLearning()) {
            // LEARNING is the complement of MASTERED, so together they cover every word.
            wordQb.where().eq(Word.FIELD_completed, new SelectArg(false));
        }
        // The join makes the Word conditions filter the CategoryWord rows; the where added after
        // it applies to CategoryWord's own columns.
        qb.join(wordQb);
        // Each uid is wrapped in a SelectArg, so it is bound as a query argument instead of being
        // written into the SQL text.
        List<SelectArg> args = new ArrayList<>();
        for (Integer uid : categoryUids) {
            args.add(new SelectArg(uid));
        }
        // The uid set is never empty, because toCategoryUids and currentCategory always add at
        // least one uid, so the IN list always has an entry.
        return qb.where().in(CategoryWord.FIELD_categoryUid, args.toArray());
    }

    private Set<Integer> currentCategory() {
        Set<Integer> uids = new HashSet<>();
        uids.add(getCurrentCategoryUid());
        return uids;
    }

    /**
     * With ascending true this gives the lowest id, with false the highest; it gives null when the
     * scope has no rows.
     */
    private CategoryWord findFirst(Set<Integer> categoryUids, ListConstants.CollectionType type,
                                   boolean ascending) throws SQLException {
        QueryBuilder<CategoryWord, Integer> qb = categoryWordDao.queryBuilder();
        scope(qb, categoryUids, type);
        return qb.orderBy(CategoryWord.FIELD_categoryWordUid, ascending).queryForFirst();
    }

    /**
     * The row after (next) or before current in id order, wrapping round at either end. Without a
     * current row it is the first (next) or the last row.
     */
    private CategoryWord findSibling(Set<Integer> categoryUids, CategoryWord current, boolean next,
                                     ListConstants.CollectionType type) throws SQLException {
        if (current != null) {
            QueryBuilder<CategoryWord, Integer> qb = categoryWordDao.queryBuilder();
            // and() continues the scope clause, so the id bound is combined with the category and
            // flag filter.
            Where<CategoryWord, Integer> where = scope(qb, categoryUids, type).and();
            SelectArg uid = new SelectArg(current.getCategoryWordUid());
            if (next) {
                where.gt(CategoryWord.FIELD_categoryWordUid, uid);
            } else {
                where.lt(CategoryWord.FIELD_categoryWordUid, uid);
            }
            // The ordering follows the direction: next sorts ascending to take the smallest id
            // above current, and previous sorts descending to take the largest id below it.
            // Example: with ids 4, 7 and 9 and current 7, next gives 9 and previous gives 4; with
            // current 9, next finds nothing and wraps to 4.
            CategoryWord sibling = qb.orderBy(CategoryWord.FIELD_categoryWordUid, next).queryForFirst();
            if (sibling != null) {
                return sibling;
            }
        }
        // Also reached when current is null; it gives null only when the scope is empty.
        return findFirst(categoryUids, type, next);
    }

    /**
     * A random row other than current; current itself when it is the only one.
     */
    private CategoryWord findRandom(Set<Integer> categoryUids, CategoryWord current,
                                    ListConstants.CollectionType type) throws SQLException {
        QueryBuilder<CategoryWord, Integer> qb = categoryWordDao.queryBuilder();
        Where<CategoryWord, Integer> where = scope(qb, categoryUids, type);
        // Leaving current out keeps two picks in a row from repeating while any other row exists.
        if (current != null) {
            where.and().ne(CategoryWord.FIELD_categoryWordUid, new SelectArg(current.getCategoryWordUid()));
        }
        // RANDOM() is the SQLite function; sorting by it and taking the first row picks one
        // matching row at random.
        CategoryWord word = qb.orderByRaw("RANDOM()").queryForFirst();
        if (word == null && current != null) {
            // The recursive call has a null current, so it runs at most once more, drops the
            // exclusion, and still gives null for an empty scope.
            word = findRandom(categoryUids, null, type);
        }
        return word;
    }

    /**
     * The row with uid order if it is in scope, else the first row.
     */
    private CategoryWord findByUid(Set<Integer> categoryUids, int order,
                                   ListConstants.CollectionType type) throws SQLException {
        // A zero or negative uid skips the lookup and goes straight to the first row.
        if (order > 0) {
            QueryBuilder<CategoryWord, Integer> qb = categoryWordDao.queryBuilder();
            scope(qb, categoryUids, type).and().eq(CategoryWord.FIELD_categoryWordUid, new SelectArg(order));
            CategoryWord word = qb.queryForFirst();
            if (word != null) {
                return word;
            }
        }
        return findFirst(categoryUids, type, true);
    }

    private long count(Set<Integer> categoryUids, ListConstants.CollectionType type) throws SQLException {
        QueryBuilder<CategoryWord, Integer> qb = categoryWordDao.queryBuilder();
        scope(qb, categoryUids, type);
        // countOf counts the matching CategoryWord rows, so a word that belongs to two of the
        // given categories is counted twice.
        return qb.countOf();
    }

    /**
     * Clears the completed and checked flags of every word.
     */
    public void sync(Callback<Void> callback) {
        // One UPDATE with no where clause, so every Word row is reset, whatever its category.
        deliver(callback, () -> {
            UpdateBuilder<Word, Integer> ub = wordDao.updateBuilder();
            ub.updateColumnValue(Word.FIELD_completed, new SelectArg(false));
            ub.updateColumnValue(Word.FIELD_checked, new SelectArg(false));
            ub.update();
            return null;
        });
    }

    /**
     * Stores the flags the caller has already set on word.
     */
    public void updateWordState(Word word, Callback<Void> callback) {
        deliver(callback, () -> {
            // ORMLite's update writes all of word's mapped columns by its id, not just the two
            // flags.
            wordDao.update(word);
            return null;
        });
    }

    /**
     * Words whose text or meaning contains the query, one row per word (its first category).
     */
    public void loadWords(String categoryUid, Callback<Collection<CategoryWord>> callback) {
        deliver(callback, () -> {
            // The argument is used as search text: it is trimmed and wrapped in %, so "run"
            // matches "running" and "rerun", and any % or _ it contains acts as a wildcard. A null
            // argument throws NullPointerException inside deliver and ends in onError.
            String pattern = "%" + categoryUid.trim() + "%";
            QueryBuilder<Word, Integer> wordQb = wordDao.queryBuilder();
            Where<Word, Integer> where = wordQb.where();
            where.or(where.like(Word.FIELD_word, new SelectArg(pattern)),
                    where.like(Word.FIELD_means, new SelectArg(pattern)));
            // Rows come in id order, so the first row met for a word is the one with the lowest
            // id, and that is the row the loop below keeps.
            List<CategoryWord> rows = categoryWordDao.queryBuilder()
                    .orderBy(CategoryWord.FIELD_categoryWordUid, true)
                    .join(wordQb)
                    .query();
            Set<Integer> wordUids = new HashSet<>();
            List<CategoryWord> result = new ArrayList<>();
            for (CategoryWord row : rows) {
                // Set.add returns false for a word uid already seen, which drops the word's rows
                // in later categories.
                if (wordUids.add(row.getWord().getWordUid())) {
                    result.add(row);
                }
            }
            return result;
        });
    }

    /**
     * The row with uid order, whatever its category; for 0 or an unknown uid a random row of the
     * type in the current category.
     */
    public void loadRandomWord(ListConstants.CollectionType type, int order, Callback<CategoryWord> callback) {
        deliver(callback, () -> {
            // queryForId applies neither the current category nor the type, so any stored row with
            // that id is returned as it is.
            CategoryWord word = order > 0 ? categoryWordDao.queryForId(order) : null;
            if (word == null) {
                word = findRandom(currentCategory(), null, type);
            }
            return word;
        });
    }

    /**
     * Moves to the next (checked true) or previous row of the type in the current category.
     */
    public void setWordChecked(ListConstants.CollectionType collectionType, CategoryWord categoryWord, boolean checked, Callback<CategoryWord> callback) {
        // checked only picks the direction: true moves forward and false moves backward.
        deliver(callback, () -> findSibling(currentCategory(), categoryWord, checked, collectionType));
    }

    /**
     * A random row of the type in the current category.
     */
    public void updateWord(ListConstants.CollectionType type, CategoryWord categoryWord, Callback<CategoryWord> callback) {
        deliver(callback, () -> findRandom(currentCategory(), categoryWord, type));
    }

    /**
     * The row with uid order in the checked categories, or their first row of the type.
     */
    public void loadWordsByCategories(Set<String> categories, int order, ListConstants.CollectionType collectionType, Callback<CategoryWord> callback) {
        deliver(callback, () -> findByUid(toCategoryUids(categories), order, collectionType));
    }

    /**
     * Moves to the next (completed true) or previous row of the type in the checked categories.
     */
    public void updateWordInCategories(Set<String> categoryUids, CategoryWord categoryWord, boolean completed, ListConstants.CollectionType collectionType, Callback<CategoryWord> callback) {
        deliver(callback, () -> findSibling(toCategoryUids(categoryUids), categoryWord, completed, collectionType));
    }

    /**
     * A random row of the type in the checked categories.
     */
    public void moveWord(Set<String> categories, CategoryWord categoryWord, ListConstants.CollectionType collectionType, Callback<CategoryWord> callback) {
        deliver(callback, () -> findRandom(toCategoryUids(categories), categoryWord, collectionType));
    }

    /**
     * The page after lesson (the first page for a new Lesson) of the type in the current category.
     */
    public void loadLessons(Lesson lesson, ListConstants.CollectionType collectionType, Callback<Lesson> callback) {
        deliver(callback, () -> {
            Lesson next = new Lesson();
            // A new Lesson has page -1, so the first call asks for page 0, and passing that result
            // back asks for page 1.
            next.setPage(lesson.getPage() + 1);
            QueryBuilder<CategoryWord, Integer> qb = categoryWordDao.queryBuilder();
            scope(qb, currentCategory(), collectionType);
            List<CategoryWord> rows = qb
                    .orderBy(CategoryWord.FIELD_categoryWordUid, true)
                    .offset((long) next.getPage() * PAGE_SIZE)
                    .limit((long) PAGE_SIZE + 1)
                    .query();
            next.setHasMore(rows.size() > PAGE_SIZE);
            // subList returns a view backed by rows, not a copy.
            next.setContent(rows.size() > PAGE_SIZE ? rows.subList(0, PAGE_SIZE) : rows);
            return next;
        });
    }

    /**
     * Words of the type against all words, in the current category.
     */
    public void loadWordCounts(ListConstants.CollectionType collectionType, Callback<CategoryWord.ProgressState> callback) {
        deliver(callback, () -> {
            Set<Integer> category = currentCategory();
            // The type count uses the same scope as the list and the total uses ALL, so for ALL
            // and SEARCH both numbers are equal.
            return new CategoryWord.ProgressState(
                    (int) count(category, collectionType),
                    (int) count(category, ListConstants.CollectionType.ALL));
        });
    }

    /**
     * Words of the type in the checked categories.
     */
    public long countWords(Set<String> categories, ListConstants.CollectionType collectionType) {
        try {
            // Unlike the callback methods, this runs synchronously and reports a SQL failure as 0,
            // which looks the same as an empty scope.
            return count(toCategoryUids(categories), collectionType);
        } catch (SQLException e) {
            Log.e(TAG, "countWords failed", e);
            return 0;
        }
    }

    /**
     * Words of the type in the current category.
     */
    public long countWords(ListConstants.CollectionType collectionType) {
        try {
            return count(currentCategory(), collectionType);
        } catch (SQLException e) {
            Log.e(TAG, "countWords failed", e);
            return 0;
        }
    }
}
