package com.dortemex.app.evocab.event;

/**
 * Asks the main screen to restart the app, as after a font scale change; carries no data.
 */
public class RestartEvent {
}
