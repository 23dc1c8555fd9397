// Replacement for org.pinwheel.agility (unavailable): a ListView that can be dragged past its ends and springs back.
package org.pinwheel.agility.view.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Allows an elastic over-drag of up to 64dp at either end while over-scrolling is enabled.
 */
public class DragListView extends ListView {

    private final int maxOverDrag;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxOverDrag = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? maxOverDrag : maxOverScrollY, isTouchEvent);
    }
}
