/*
 * Carries only a CollectionType; Lombok supplies its getter and equality based on that one value.
 */
package com.dortemex.app.evocab.event;

import com.dortemex.app.evocab.ListConstants.CollectionType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class WordsMore {
    private CollectionType collectionType;

    public WordsMore(CollectionType collectionType) {
        this.collectionType = collectionType;
    }
}
