/*
 * Holds one caption string, set only in the constructor.
 */
package com.dortemex.app.evocab.event;

public class Caption {
    private String text;

    public Caption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
