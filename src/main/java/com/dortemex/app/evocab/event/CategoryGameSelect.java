/*
 * Carries a position value; Lombok adds a getter, equality by position, and toString.
 */
package com.dortemex.app.evocab.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class CategoryGameSelect {
    private int position;
    public CategoryGameSelect(int position) {
        this.position = position;
    }
}
