/*
 * Single-method callback that hands a Bundle of results to its implementer.
 */
package com.custom;

import android.os.Bundle;

public abstract interface CallbackBundle {
	public abstract void callback(Bundle bundle);
}
