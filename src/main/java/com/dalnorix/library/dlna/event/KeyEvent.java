package com.dalnorix.library.dlna.event;

/** A remote key, e.g. "VK_LEFT". */
public class KeyEvent extends BaseEvent {

	public KeyEvent(String keyCode) {
		super("key");
		args.put("key_code", keyCode);
	}
}
