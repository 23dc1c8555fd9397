package com.dalnorix.library.dlna.event;

/** Text typed on the phone for the device's input field. */
public class TextEvent extends BaseEvent {

	public TextEvent(String text) {
		super("text");
		args.put("text", text);
	}
}
