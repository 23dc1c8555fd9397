// Replacement for org.pinwheel.agility (unavailable): screen unit conversion.
package org.pinwheel.agility.util;

import android.content.Context;

public final class UIUtils {

    private UIUtils() {
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
