package com.dortemex.app.evocab.event;

/**
 * Asks the word lists to load again from the first page; carries no data.
 */
public class WordsReload {
}
