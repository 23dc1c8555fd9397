package com.dalnorix.library.dlna.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event for a device: a name and its arguments, sent as
 * {@code <event name="..."><arg name="..." value="..."/></event>}.
 */
public abstract class BaseEvent {

	private final String name;
	protected final Map<String, String> args = new LinkedHashMap<String, String>();

	protected BaseEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getArgs() {
		return args;
	}
}
