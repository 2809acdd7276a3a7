/*
 * Carries one message string, with a Lombok getter, value equality and toString.
 */
package com.dortemex.app.evocab.event;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ProgressMessage {
    private String message;
    public ProgressMessage(String message) { this.message = message; }
}
