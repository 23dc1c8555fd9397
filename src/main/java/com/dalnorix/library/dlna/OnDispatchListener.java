/*
 * Callbacks for one event dispatch: the device's reply body, or the failure.
 */
package com.dalnorix.library.dlna;

public interface OnDispatchListener {

	void onDispatchSuccess(String result);

	void onDispatchError(Exception e);
}
