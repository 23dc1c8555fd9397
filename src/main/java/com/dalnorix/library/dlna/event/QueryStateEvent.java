package com.dalnorix.library.dlna.event;

/** Asks the device what it plays: the reply carries type, time_len and now_pos. */
public class QueryStateEvent extends BaseEvent {

	public QueryStateEvent() {
		super("query_state");
	}
}
