/*
 * A marker event with no fields, only a no-argument constructor.
 */
package com.dalnorix.kork.event;

public class PauseAdEndEvent {
    public PauseAdEndEvent (){}
}
