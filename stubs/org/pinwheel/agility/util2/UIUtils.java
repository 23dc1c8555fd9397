// Replacement for org.pinwheel.agility (unavailable): screen unit conversion.
package org.pinwheel.agility.util2;

import android.content.Context;

public final class UIUtils {

    private UIUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
