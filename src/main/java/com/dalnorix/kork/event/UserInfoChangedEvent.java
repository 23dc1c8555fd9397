/*
 * Empty marker event; HomeUserFragment redraws its user header when it receives one.
 */
package com.dalnorix.kork.event;

public class UserInfoChangedEvent {
}
