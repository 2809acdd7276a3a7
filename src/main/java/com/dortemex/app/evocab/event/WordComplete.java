/*
 * Pairs a category word uid with a completed flag; Lombok's equals and hashCode compare both
 * fields, and toString prints them.
 */
package com.dortemex.app.evocab.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class WordComplete {
    private int categoryWordUid;
    private boolean completed;

    public WordComplete(int categoryWordUid, boolean completed) {
        this.categoryWordUid = categoryWordUid;
        this.completed = completed;
    }
}
