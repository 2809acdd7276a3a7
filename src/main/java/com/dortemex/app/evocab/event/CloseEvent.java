package com.dortemex.app.evocab.event;

/**
 * Asks the open app screens to close; carries no data.
 */
public class CloseEvent {
}
