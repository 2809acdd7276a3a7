/*
 * Lists the raw JSON resources and row binders that DatabaseHelper.loadInitialData imports for
 * category-word links and words.
 */
package com.dortemex.app.evocab.support;

import com.dortemex.app.evocab.commverbs.R;

public interface ImportSources {

    int[] wordRawResources = new int[] {
            R.raw.word,
    };

    int[] categoryWordRawResources = new int[] {
            R.raw.categoryword,
    };

    DatabaseHelper.JsonBinder categoryWordBinder = SqlBinder::bindLongPair;

    DatabaseHelper.JsonBinder wordBinder = SqlBinder::bindLongAndStrings;

}
