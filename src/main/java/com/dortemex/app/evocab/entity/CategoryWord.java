/*
 * ORMLite link table between Category and Word. Both foreign fields auto-refresh, so a loaded row
 * carries category and word objects filled from their own tables.
 */
package com.dortemex.app.evocab.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Links a word to a category (sql_categoryword_insert). A word of several categories has one row
 * per category; the id order is the order words are shown in.
 */
@Getter
@Setter
@ToString(of = {"categoryWordUid", "word"})
@DatabaseTable(tableName = "CategoryWord")
public class CategoryWord implements Serializable {

    private static final long serialVersionUID = -1620372934511624097L;

    // WordRepository builds its queries from these column name constants, so renaming a column
    // means changing it here.
    public static final String FIELD_categoryWordUid = "categoryWordUid";
    public static final String FIELD_categoryUid = "categoryUid";
    public static final String FIELD_wordUid = "wordUid";

    // generatedId lets the database assign ids in insert order, and the lists and the next and
    // previous moves follow that order.
    @DatabaseField(columnName = FIELD_categoryWordUid, generatedId = true)
    private int categoryWordUid;
    @DatabaseField(foreign = true, columnName = FIELD_categoryUid, foreignAutoRefresh = true)
    private Category category;
    @DatabaseField(foreign = true, columnName = FIELD_wordUid, foreignAutoRefresh = true)
    private Word word;

    /**
     * current: words of the list's kind, total: all words, both in the selected category.
     */
    @Data
    @AllArgsConstructor
    public static class ProgressState {
        private int current;
        private int total;
    }
}
