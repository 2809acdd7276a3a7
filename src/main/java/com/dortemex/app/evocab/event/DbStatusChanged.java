package com.dortemex.app.evocab.event;

/**
 * Posted when the database setup has stored a new status; carries no data.
 */
public class DbStatusChanged {
}
