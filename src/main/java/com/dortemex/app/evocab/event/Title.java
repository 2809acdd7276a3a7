/*
 * Holds one title string, set only in the constructor.
 */
package com.dortemex.app.evocab.event;

public class Title {
    private String text;

    public Title(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
