/*
 * Shared list constants: the collection kinds that decide which words a screen queries, the places
 * a check event can come from, and a thousands-grouping number formatter reached through one
 * shared instance. The enums carry only simple predicates, so callers branch on them instead of
 * comparing constants themselves.
 */
package com.dortemex.app.evocab;

import java.text.DecimalFormat;

public final class ListConstants {

    /**
     * Holds no state; format is static, so this instance only gives callers a field to reach it
     * through.
     */
    public static final CountFormatter COUNT_FORMATTER = new CountFormatter();

    private ListConstants() {
    }

    /**
     * Which words a list, pad or lock card works on. LEARNING words are not completed, MASTERED
     * words are completed, CHECKED words carry the check flag; SEARCH rows come from a text search
     * and show their category.
     */
    public enum CollectionType {
        ALL,
        SEARCH,
        LEARNING,
        MASTERED,
        CHECKED;

        public boolean isAll() {
            return this == ALL;
        }

        public boolean isChecked() {
            return this == CHECKED;
        }

        public boolean isCompleted() {
            return this == MASTERED;
        }

        public boolean isMastered() {
            return this == MASTERED;
        }

        public boolean isLearning() {
            return this == LEARNING;
        }

        public boolean isCategoryView() {
            return this == SEARCH;
        }

        /**
         * Only LEARNING is large text and only MASTERED is small text; every other type is
         * neither.
         */
        public boolean isLargeText() {
            return this == LEARNING;
        }

        public boolean isSmallText() {
            return this == MASTERED;
        }
    }

    /**
     * Where a check was made. value: the search list applies the change to its rows (it changed its
     * own row already for SEARCH). all: the word lists treat it as coming from outside the list.
     */
    public enum EventDomain {
        SEARCH(true, false),
        LIST(false, true),
        PAD(true, true);

        private final boolean all;
        private final boolean value;

        /**
         * The constructor takes all first and value second, so SEARCH has all true and value
         * false, while LIST has all false and value true.
         */
        EventDomain(boolean all, boolean value) {
            this.all = all;
            this.value = value;
        }

        public boolean isAll() {
            return all;
        }

        public boolean getValue() {
            return value;
        }
    }

    /**
     * Groups thousands, e.g. 12345 becomes "12,345".
     */
    public static class CountFormatter {

        /**
         * Builds a new DecimalFormat on each call with the default locale's symbols; the pattern
         * always keeps at least one digit, so 0 gives "0" and -1234 gives "-1,234".
         */
        public static String format(int count) {
            return new DecimalFormat("#,##0").format(count);
        }
    }
}
