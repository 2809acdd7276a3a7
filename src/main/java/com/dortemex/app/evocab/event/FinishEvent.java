package com.dortemex.app.evocab.event;

/**
 * Asks app screens to finish, as when the lock screen opens; carries no data.
 */
public class FinishEvent {
}
