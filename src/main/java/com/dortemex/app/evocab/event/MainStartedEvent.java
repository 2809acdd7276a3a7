package com.dortemex.app.evocab.event;

/**
 * Posted when the main screen has started; carries no data.
 */
public class MainStartedEvent {
}
