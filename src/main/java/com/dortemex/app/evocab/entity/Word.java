/*
 * Maps one row of the Word table through ORMLite, with Lombok generating accessors, equals and
 * hashCode, and a toString limited to wordUid, word and checked. The getMeansFor methods each
 * reshape the stored means text for a different display, using one format when appLanguage is 2
 * and another otherwise.
 */
package com.dortemex.app.evocab.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(of = {"wordUid", "word", "checked"})
@DatabaseTable(tableName = "Word")
public class Word implements Serializable {

    private static final long serialVersionUID = -335796383193905632L;

    // Column-name constants for queries; only wordUid names its column explicitly, and the other
    // fields use ORMLite's default of the field name.
    public static final String FIELD_wordUid = "wordUid";
    public static final String FIELD_word = "word";
    public static final String FIELD_means = "means";
    public static final String FIELD_completed = "completed";
    public static final String FIELD_checked = "checked";

    @DatabaseField(columnName = FIELD_wordUid, id = true)
    private Integer wordUid;
    @DatabaseField
    private String word;
    @DatabaseField
    private String means;
    @DatabaseField
    private String pronoun;
    @DatabaseField
    private int rank;
    @DatabaseField(defaultValue = "false")
    private boolean completed;
    @DatabaseField(defaultValue = "false")
    private boolean checked;
    @DatabaseField(foreign = true, columnName = "categoryUid", foreignAutoRefresh = true)
    private CategoryWord categoryWord;

    public String getMeansForList(int appLanguage) {
        if(appLanguage == 2) {
            // Strips parenthesised text and bracketed lines, turns newlines into commas, then
            // keeps the first comma-separated piece, so "go (v), leave" becomes "go ". Throws if
            // means is null.
            return means.replaceAll("\\((.*?)\\)", "").replaceAll("\\[(.*?)\\]\\n", "").replaceAll("\\n", ",").split("[,]")[0];
        }
        return means.split("[,]")[0];
    }

    public String getMeansForCard(int appLanguage) {
        if(appLanguage == 2) {
            return means;
        }
        // Each comma becomes a line break, so "a,b" shows as two lines.
        return means.replaceAll("[,]", "\n");
    }

    public String getMeansForGame(int appLanguage) {
        if(appLanguage == 2) {
            // Removes each bracketed line with its newline, then collapses doubled line breaks.
            return means.replaceAll("\\[(.*?)\\]\\n", "").replaceAll("\\n\\n", "\n");
        }
        return means;
    }

    public String getMeansForPdf(int appLanguage) {
        if(appLanguage == 2) {
            return means.replaceAll("\\[(.*?)\\]\\n", "").replaceAll("\\n\\n", "\n");
        }
        return means;
    }

    public String getMeansForPad(int appLanguage) {
        if(appLanguage == 2) {
            // Keeps bracketed text but joins it to the next line with two spaces.
            return means.replaceAll("\\]\\n", "]  ").replaceAll("\\n\\n", "\n");
        }
        return means;
    }
}
