/*
 * Wraps one Message object, kept in a private field that the constructor sets.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.module.db.table.Message;

public class MsgRecvEvent {

    private Message message;

    public MsgRecvEvent (Message message) {
        this.message = message;
    }
}
