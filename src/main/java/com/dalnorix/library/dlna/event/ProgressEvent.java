package com.dalnorix.library.dlna.event;

/** Seeks the device's playback to a position, in the units of its time_len and now_pos. */
public class ProgressEvent extends BaseEvent {

	public ProgressEvent(int pos) {
		super("progress");
		args.put("pos", String.valueOf(pos));
	}
}
