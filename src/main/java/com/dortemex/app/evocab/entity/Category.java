/*
 * Serializable ORMLite entity for a category: a uid taken from the data and a display name.
 */
package com.dortemex.app.evocab.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lombok.Data;

/**
 * categoryUid comes from the imported data (sql_category_insert). The last category in id order
 * holds every word.
 */
@Data
@DatabaseTable(tableName = "Category")
public class Category implements Serializable {

    private static final long serialVersionUID = 4211867364061962845L;

    /**
     * Column name constant used by queries that sort on it, such as getCategories.
     */
    public static final String FIELD_categoryUid = "categoryUid";

    /**
     * id = true means the uid is assigned, not generated, so every insert must supply it.
     */
    @DatabaseField(columnName = FIELD_categoryUid, id = true)
    private Integer categoryUid;
    @DatabaseField
    private String name;
}
