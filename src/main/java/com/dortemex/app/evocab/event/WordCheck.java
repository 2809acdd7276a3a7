/*
 * Bundles a category word uid, an EventDomain and a checked flag, all fixed at construction.
 * Lombok's equals and hashCode compare all three fields, so instances with equal values count as
 * equal.
 */
package com.dortemex.app.evocab.event;

import com.dortemex.app.evocab.ListConstants.EventDomain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class WordCheck {
    private int categoryWordUid;
    private EventDomain eventDomain;
    private boolean checked;

    public WordCheck(int categoryWordUid, EventDomain eventDomain, boolean checked) {
        this.categoryWordUid = categoryWordUid;
        this.eventDomain = eventDomain;
        this.checked = checked;
    }
}
