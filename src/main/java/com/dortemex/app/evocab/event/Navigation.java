/*
 * Names one target Screen from a fixed enum, set once in the constructor.
 */
package com.dortemex.app.evocab.event;

public class Navigation {
    public enum Screen {
        MAIN, DUMMY1, PLAY, DUMMY2, HISTORY
    }

    private Screen screen;

    public Navigation(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }
}
