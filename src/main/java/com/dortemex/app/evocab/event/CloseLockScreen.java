package com.dortemex.app.evocab.event;

/**
 * Asks the lock screen to close; carries no data.
 */
public class CloseLockScreen {
}
