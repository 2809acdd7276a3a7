package com.dortemex.app.evocab.event;

/**
 * Posted when the ad state changes (a reward ad has loaded); carries no data.
 */
public class AdsChangedEvent {
}
