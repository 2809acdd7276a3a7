/*
 * Pairs a category word uid with a CollectionType, both set once in the constructor; Lombok
 * supplies getters and value-based equals, hashCode and toString.
 */
package com.dortemex.app.evocab.event;

import com.dortemex.app.evocab.ListConstants.CollectionType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class WordSelect {
    private int categoryWordUid;
    private CollectionType collectionType;

    public WordSelect(int categoryWordUid, CollectionType collectionType) {
        this.categoryWordUid = categoryWordUid;
        this.collectionType = collectionType;
    }
}
