/*
 * Temporary ORMLite table that mirrors each word's completed and checked flags, keyed by the same
 * wordUid column as Word, so progress can be copied back by id.
 */
package com.dortemex.app.evocab.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

/**
 * Holds word progress while onUpgrade rebuilds the tables (sql_backup_word_update,
 * sql_restore_word_update1).
 */
@Data
@DatabaseTable(tableName = "BackupWord")
public class BackupWord {

    @DatabaseField(columnName = Word.FIELD_wordUid, id = true)
    private Integer wordUid;
    @DatabaseField(defaultValue = "false")
    private boolean completed;
    @DatabaseField(defaultValue = "false")
    private boolean checked;
}
