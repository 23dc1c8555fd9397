/*
 * Shows one BLPointHBView per item of a SweetCircularView's adapter and highlights the point for
 * the current item. setViewPager holds the pager weakly, rebuilds the points from the adapter
 * count and registers an item-switch listener. Attaching to and detaching from a window add and
 * remove that listener. Each selection is reduced modulo the point count; the newly selected point
 * animates into its checked state while the previous one is unchecked at once.
 */
package com.dalnorix.kork.page.home.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.valsarex.kanku.R;

import java.lang.ref.WeakReference;

import org.pinwheel.agility.util2.UIUtils;
import org.pinwheel.agility.view.SweetCircularView;

public class BLRoundControllerView extends LinearLayout {

    /**
     * The pager is held weakly, so each access first checks that it is still reachable.
     */
    private WeakReference<SweetCircularView> viewPagerReference = null;
    private BLPointHBView blPointHBViewTarget = null;
    /**
     * Number of points built from the adapter. updatePoint uses it as the modulus for incoming
     * positions.
     */
    private int count = 1;

    public BLRoundControllerView(Context context) {
        super(context);
        init();
    }

    public BLRoundControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BLRoundControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(SweetCircularView viewPager) {
        this.viewPagerReference = new WeakReference<SweetCircularView>(viewPager);

        updateSize();

        addPageListener();
    }

    private void updateSize() {

        // Without a pager or adapter, the existing points and count are left as they were.
        if (viewPagerReference == null || viewPagerReference.get() == null || viewPagerReference.get().getAdapter() == null)
            return;

        removeAllViews();

        count = viewPagerReference.get().getAdapter().getCount();
        for (int i =0; i < count; i++) {
            BLPointHBView blPointHBView = new BLPointHBView(getContext());
            blPointHBView.setRectMarginTopBottom(0);
            blPointHBView.setColors(0xFFFFFFFF, getResources().getColor(R.color.n_purple));
            // Each point gets a fixed 19dp by 8dp slot, a white unchecked color and the n_purple
            // checked color, with no bar inset.
            LayoutParams layoutParams = new LayoutParams(UIUtils.dp2px(getContext(), 19), UIUtils.dp2px(getContext(), 8));
            addView(blPointHBView, layoutParams);
        }

        // Checks the point for the pager's current item right after the points are rebuilt.
        updatePoint(viewPagerReference.get().getCurrentDataIndex());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addPageListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removePageListener();
    }

    private void addPageListener() {
        // Removing first means the two callers, setViewPager and onAttachedToWindow, never
        // register the same listener twice.
        removePageListener();
        if (viewPagerReference != null && viewPagerReference.get() != null)
            viewPagerReference.get().addOnItemSwitchListener(pageChangeListener);

    }

    private void removePageListener() {
        if (viewPagerReference != null && viewPagerReference.get() != null)
            viewPagerReference.get().removeOnItemSwitchListener(pageChangeListener);
    }

    private SweetCircularView.OnItemSwitchListener pageChangeListener = new SweetCircularView.OnItemSwitchListener() {
        @Override
        public void onItemSelected(SweetCircularView sweetCircularView, int position) {
            updatePoint(position);
        }

        @Override
        public void onItemScrolled(SweetCircularView sweetCircularView, int position, float positionOffset) {

        }
    };

    private void updatePoint(int position) {
        // The position is reduced to a point index, so with 5 points position 7 becomes 2. The
        // count check avoids a division by zero. An index with no child gives null from
        // getChildAt, which fails the instanceof check, so nothing changes.
        if (position != 0 && count > 0) {
            position = position % count;
        }
        View view = getChildAt(position);
        if (view instanceof BLPointHBView) {
            // The previous point is unchecked without animation, so only the new one animates.
            // Selecting the same point again reaches setCheckedAnim(true), which returns early
            // because the point is already checked.
            if (blPointHBViewTarget != null && blPointHBViewTarget != view)
                blPointHBViewTarget.setChecked(false);

            ((BLPointHBView) view).setCheckedAnim(true);
            blPointHBViewTarget = (BLPointHBView) view;
        }
    }


    public interface OnChildClickListener {
        public void onChildClick(View v, int whichPoint);
    }

    private OnChildClickListener mOnChildClickListener = null;

    public void setOnChildClickListener(OnChildClickListener mOnChildClickListener) {
        this.mOnChildClickListener = mOnChildClickListener;
    }

}
