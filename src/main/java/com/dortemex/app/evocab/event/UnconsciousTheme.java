/*
 * Carries one int resource id; Lombok adds a getter, value equality and toString.
 */
package com.dortemex.app.evocab.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class UnconsciousTheme {
    private int resId;
    public UnconsciousTheme(int resId) {
        this.resId = resId;
    }
}
