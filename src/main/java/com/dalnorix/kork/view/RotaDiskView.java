/*
 * Shows ten round image views on a circle around the view's center and turns them like a dial when
 * the user drags. prepare(w, h) sets the center and ring radius, then resetPoints spreads the
 * views evenly and binds each one to an adapter position through adapter.getView, so setAdapter
 * has to be called before prepare. Each move step of more than 10 px goes through doRotate, which
 * turns every RoundPoint by the same angle. It then goes through alignPointsInRotate, which moves
 * the children and rebinds views whose right edge crosses the vertical axis in the upper half. The
 * adapter position a child shows is kept as its view id, and both rebinding and onClick read it
 * back from there.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class RotaDiskView extends FrameLayout implements View.OnClickListener {
    /**
     * Number of item views created in initView; views and points each get one entry per item.
     */
    private static final int SIZE = 10;
    /**
     * Half the side of each square item: the smaller of the AutoUtils height-scaled and
     * width-scaled sizes for 156, so items stay square on any screen aspect.
     */
    private static final int RADIUS_ITEM = Math.min(AutoUtils.getPercentHeightSize(156), AutoUtils.getPercentWidthSize(156));

    /**
     * Item views and their ring positions are parallel lists: index i in views and in points
     * describes the same item.
     */
    private List<View> views = new ArrayList<View>(SIZE);

    private List<RoundPoint> points = new ArrayList<RoundPoint>(SIZE);
    /**
     * Stays at (0, 0), with radius 0, until prepare replaces them.
     */
    private PointF center;
    private int radius;

    /**
     * Pointer position at the down event or the last accepted move. Drag distances are measured
     * from here, so small moves add up until one passes 10 px.
     */
    private PointF lastPoint = new PointF();
    /**
     * True once a synthetic cancel has been sent to the children during the current gesture.
     */
    private boolean isSendCancel;

    private AdapterView.OnItemClickListener onItemClickListener;

    private BaseAdapter adapter;
    private AdapterDataSetObserver dataSetObserver;


    public RotaDiskView(Context context) {
        super(context);
        center = new PointF();
        initView(context);
    }

    public RotaDiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        center = new PointF();
        initView(context);
    }

    public RotaDiskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        center = new PointF();
        initView(context);
    }

    private void initView(Context context) {
        RoundNetworkImageView view;
        for (int i = 0; i < SIZE; i++) {
            view = new RoundNetworkImageView(context);
            view.setBackgroundColor(Color.WHITE);
            view.setOnClickListener(this);
            views.add(view);
            points.add(new RoundPoint());
            addView(view, RADIUS_ITEM * 2, RADIUS_ITEM * 2);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int xDiff;
        int yDiff;
        boolean res;
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastPoint.set(ev.getX(), ev.getY());
                isSendCancel = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //cancel的处理

                isSendCancel = false;
                break;
            case MotionEvent.ACTION_MOVE:
                xDiff = (int) (ev.getX() - lastPoint.x);
                yDiff = (int) (ev.getY() - lastPoint.y);
                if (Math.abs(xDiff) > 10 || Math.abs(yDiff) > 10) {
                    doRotate(xDiff, yDiff);
                    if (!isSendCancel) {
                        long now = SystemClock.uptimeMillis();
                        MotionEvent motionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);

                        super.dispatchTouchEvent(motionEvent);
                        isSendCancel = true;
                        // Resetting lastPoint makes the next move measured from here, so each step
                        // turns the dial only by the new distance.
                        lastPoint.set(ev.getX(), ev.getY());
                        res = true;
                        return res;
                    } else {
                        lastPoint.set(ev.getX(), ev.getY());
                    }
                }
                break;
        }

        // Down, up, cancel, small moves and moves after the cancel all go on through the normal
        // dispatch.
        res = super.dispatchTouchEvent(ev);
        return res;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, v, v.getId(), -1);
        }
    }

    /**
     * Treats the drag distance as a chord of the ring, whose angle is 2 × asin(chord / 2r).
     * Example: radius 300 and a 30 px drag give asin(0.05) ≈ 0.05, so every point turns about 0.1
     * rad. Only the sign of yDiff picks the direction: a downward drag gives a negative angle,
     * which is clockwise on screen, and any other drag turns counterclockwise.
     */
    private void doRotate(float xDiff, float yDiff) {
        //根据xDiff yDiff计算出长度
        double a = Math.hypot(yDiff, xDiff);
        double rotateRad = Math.asin(a / (radius * 2));
        rotateRad = 2 * rotateRad;
        if (yDiff > 0)
            rotateRad = -rotateRad;
        int size = points.size();
        RoundPoint p;

        double rad;
        for (int i = 0; i < size; i++) {
            p = points.get(i);
            rad = p.getRadians() + rotateRad;
            p.setRadians(rad);
            p.apply(center, radius);

        }

        // Children are moved only here; without this call the points would change but the views
        // would stay put until the next layout.
        alignPointsInRotate();
    }

    /**
     * Example: w 1080 with RADIUS_ITEM 156 puts the center at (540, h / 2) and the ring radius at
     * 384, so items at the far left and right touch the view's edges. Each item is rebound to
     * adapter position i, wrapped by cycleDataIndex.
     */
    public void prepare(int w, int h) {
        center = new PointF(w / 2f, h / 2f);
        radius = w / 2 - RADIUS_ITEM;
        resetPoints();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The FrameLayout pass places children by their layout params. Each child is then moved to
        // a 2 × RADIUS_ITEM square centered on its point, which keeps the rotated positions across
        // layout requests.
        super.onLayout(changed, left, top, right, bottom);
        int size = points.size();
        RoundPoint p;
        View child;

        for (int i = 0; i < size; i++) {
            p = points.get(i);
            child = views.get(i);
            int l = (int) (p.x - RADIUS_ITEM);
            int t = (int) (p.y - RADIUS_ITEM);
            int r = l + (RADIUS_ITEM) * 2;
            int b = t + (RADIUS_ITEM) * 2;
            child.setLeft(l);
            child.setTop(t);
            child.setRight(r);
            child.setBottom(b);
        }
    }

    /**
     * Spaces the views 36° apart using 360 − ((i − 2) × 36 mod 360), with Java's signed remainder.
     * i = 0 gives 432° (the same as 72°), i = 2 gives 360° at the rightmost point and i = 3 gives
     * 324° just below it, so the views run clockwise from view 0 near the top.
     */
    private void resetPoints() {
        int size = views.size();
        int ang = 360 / size;
        RoundPoint p;
        View child;
        double radians;
        for (int i = 0; i < size; i++) {
            radians = Math.toRadians(360 - ((i - 2) * ang) % 360);
            p = points.get(i);
            p.setRadians(radians);
            p.apply(center, radius);
            child = views.get(i);
            if (child instanceof RoundNetworkImageView) {
                ((RoundNetworkImageView) child).setImageUrl("");
            }
            int l = (int) (p.x - RADIUS_ITEM);
            int t = (int) (p.y - RADIUS_ITEM);
            int r = l + (RADIUS_ITEM) * 2;
            int b = t + (RADIUS_ITEM) * 2;
            child.setLeft(l);
            child.setTop(t);
            child.setRight(r);
            child.setBottom(b);
            int position = cycleDataIndex(i);
            // The adapter gets the child as its convertView, and the id is put on whatever view it
            // returns. The rest of the class reads ids from its own children, so it relies on the
            // adapter filling and returning the child it was given.
            View view = adapter.getView(position, child, RotaDiskView.this);
            view.setId(position);
        }
    }

    /**
     * Runs after the points have moved but before the children do. child.getRight() still holds
     * the old right edge and r holds the new one, which is how a crossing of the vertical axis is
     * found. Only items whose top lies above the center are checked.
     */
    private void alignPointsInRotate() {
        int centerX = getWidth() / 2;
        int size = points.size();
        RoundPoint p;
        View child;

        for (int i = 0; i < size; i++) {
            p = points.get(i);
            child = views.get(i);
            int l = (int) (p.x - RADIUS_ITEM);
            int t = (int) (p.y - RADIUS_ITEM);
            int r = l + (RADIUS_ITEM) * 2;
            int b = t + (RADIUS_ITEM) * 2;

            if (t < center.y) {
                //在上半部分 需要进行
                int right = child.getRight();
                // Old edge left of the axis and new edge right of it means the item moved
                // clockwise over the top. It then takes the position just before the one shown by
                // the next view. Example: if view 4 crosses and view 5 shows position 7, view 4 is
                // rebound to 6.
                if (right < centerX && r > centerX) {
                    //在轴的右边进入的
                    //需要进行数据改变从 右边增加
                    int index = cycleViewIndex(i + 1);
                    View targetView = views.get(index);
                    index = targetView.getId();
                    index = cycleDataIndex(index - 1);
                    adapter.getView(index, child, this);
                    child.setId(index);
                } else if (right > centerX && r < centerX) {
                    //在轴的左边进入的
                    //需要进行数据改变 从左边增加
                    int index = cycleViewIndex(i + (SIZE / 2));
                    View targetView = views.get(index);
                    index = targetView.getId();
                    index = cycleDataIndex(index + 1);
                    targetView = views.get(cycleViewIndex(i + (SIZE / 2) + 1));
                    adapter.getView(index, targetView, this);
                    targetView.setId(index);
                }
            }


            // Bounds are written only after the comparison above, since that comparison needs the
            // old right edge.
            child.setLeft(l);
            child.setTop(t);
            child.setRight(r);
            child.setBottom(b);
        }
    }

    /**
     * Wraps a view index onto the ring of views. Example with 10 views: 12 becomes 2 and −1
     * becomes 9; with no views the result is 0.
     */
    private int cycleViewIndex(int index) {
        int size = views.size();
        if (size == 0) {
            index = 0;
        } else if (index >  size - 1) {
            index = index % size;
        } else if (index < 0) {
            index = size + index % size;
        }
        return index;
    }

    /**
     * Same wrapping against the adapter count, so data positions repeat around the ring when the
     * adapter has fewer items than there are views. Example: with count 7, index 9 becomes 2 and
     * −1 becomes 6; an empty adapter gives 0.
     */
    private int cycleDataIndex(int index) {
        int size = adapter.getCount();
        if (size == 0) {
            index = 0;
        } else if (index >  size - 1) {
            index = index % size;
        } else if (index < 0) {
            index = size + index % size;
        }
        return index;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A null adapter is ignored and the current one is kept. The observer only requests a layout,
     * which moves the children back onto their points but does not rebind their data; full
     * rebinding happens in resetPoints, reached through prepare.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            // the observer is registered on the previous adapter
            if (dataSetObserver != null) {
                this.adapter.unregisterDataSetObserver(dataSetObserver);
            }
            this.adapter = adapter;
            dataSetObserver = new AdapterDataSetObserver();
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * One item's place on the ring: an angle in radians and the screen point that apply derives
     * from it.
     */
    private static class RoundPoint {
        public float x;
        public float y;
        private double radians;


        public void setRadians(double radian) {
            this.radians = radian;
        }

        public double getRadians() {
            return radians;
        }

        /**
         * Uses the math convention with y flipped, because screen y grows downward, so a larger
         * angle moves counterclockwise on screen. Example: an angle of 0 gives (center.x + r,
         * center.y), and π/2 gives (center.x, center.y − r) at the top.
         */
        public void apply(PointF center, int radius) {
            x = (float) (center.x + Math.cos(radians) * radius);
            y = (float) (center.y - Math.sin(radians) * radius);
        }
    }

    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            requestLayout();
        }
    }
}
