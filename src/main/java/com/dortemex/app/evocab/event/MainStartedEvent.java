package com.dortemex.app.evocab.event;

/**
 * Posted when the main screen has started; carries no data. Being a CloseEvent, it closes the
 * lock, game and player screens that are still open (the lock screen's menu button opens the
 * app without closing itself).
 */
public class MainStartedEvent extends CloseEvent {
}
