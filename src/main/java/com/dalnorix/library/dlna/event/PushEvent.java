package com.dalnorix.library.dlna.event;

import java.util.Map;

/** Hands what is playing (video_id, type, init_play_pos...) to the device. */
public class PushEvent extends BaseEvent {

	public PushEvent(Map<String, String> params) {
		super("push");
		args.putAll(params);
	}
}
