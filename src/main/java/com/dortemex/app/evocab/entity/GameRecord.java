/*
 * ORMLite entity for one finished game; GameFragment.saveData creates it and
 * GameState.getHistories ranks it by score, then by recordTime.
 */
package com.dortemex.app.evocab.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lombok.Data;

/**
 * One game result: score, longest combo and play time in ms for a category, registered at
 * registTime (ms).
 */
@Data
@DatabaseTable(tableName = "Category2")
public class GameRecord implements Serializable {

    private static final long serialVersionUID = 6082417995342385907L;

    public static final String FIELD_categoryUid = "categoryUid";

    /**
     * generatedId: stays 0 on a new record until the database assigns it on create.
     */
    @DatabaseField(generatedId = true)
    private int recordUid;
    /**
     * foreignAutoRefresh loads the Category row whenever a record is read.
     */
    @DatabaseField(foreign = true, columnName = FIELD_categoryUid, foreignAutoRefresh = true)
    private Category category;
    @DatabaseField
    private long score;
    @DatabaseField
    private int maxComboCount;
    @DatabaseField
    private long recordTime;
    @DatabaseField
    private long registTime;
}
