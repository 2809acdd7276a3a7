/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.dortemex.app.evocab.event;

public class Tick {
}
