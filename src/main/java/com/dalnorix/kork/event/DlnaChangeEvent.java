/*
 * An empty marker class with no fields, only a public no-argument constructor.
 */
package com.dalnorix.kork.event;

public class DlnaChangeEvent {
    public DlnaChangeEvent (){}
}
