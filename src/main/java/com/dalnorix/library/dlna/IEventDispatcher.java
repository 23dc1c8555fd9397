package com.dalnorix.library.dlna;

import com.dalnorix.library.dlna.event.BaseEvent;

public interface IEventDispatcher {

	/**
	 * Sends the event to the device; the listener (may be null) hears the device's reply on the
	 * main thread.
	 */
	void dispatchEvent(DeviceInfo device, BaseEvent event, OnDispatchListener listener);
}
