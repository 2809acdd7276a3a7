/*
 * Static binders that map JSON row arrays onto positional SQL statement parameters.
 */
package com.dortemex.app.evocab.support;

import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;

final public class SqlBinder {

    /**
     * Row [a, b] binds both values as longs.
     */
    public static void bindLongPair(SQLiteStatement stmt, JSONArray data) throws JSONException {
        stmt.bindLong(1, data.getLong(0));
        stmt.bindLong(2, data.getLong(1));
    }

    /**
     * Row [id, s1, s2] binds one long and two strings.
     */
    public static void bindLongAndStrings(SQLiteStatement stmt, JSONArray data) throws JSONException {
        stmt.bindLong(1, data.getLong(0));
        stmt.bindString(2, data.getString(1));
        stmt.bindString(3, data.getString(2));
    }

}
