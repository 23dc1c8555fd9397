/*
 * Arranges its children on a circle centred in the layout and leaves an empty arc of bottom_angle
 * degrees centred at the bottom. onLayout steps the children counter-clockwise from one edge of
 * that gap to the other. Each child sits at a distance chosen so that its own inscribed circle
 * stays within the shorter side. init() only removes all children.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DiskView extends FrameLayout {
    private PointF center = new PointF();
    /**
     * 离底部中点的角度
     */
    private int bottom_angle = 135;
    private int r_distance;

    public DiskView(Context context) {
        super(context);
    }

    public DiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void init() {
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        /**
         * 圆心坐标
         */
        center.set((right - left) / 2f, (bottom - top) / 2f);

        // With the 135-degree gap this is 22, so the first child sits 22 degrees below the
        // positive x axis, on the right of the gap.
        int angle = (180 - bottom_angle) / 2; // 初始逆时针旋转角度(从x轴正方向开始，逆时针为负数)

        int count = getChildCount();
        if (count == 0) {
            return;
        }
        //平均角度，只有一个子视图时为0
        int average_angle = count > 1 ? (360 - bottom_angle) / (count - 1) : 0;
        //短边长度
        int side = Math.min(right - left, bottom - top);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int r = Math.min(width, height) / 2;
            //最远距离
            r_distance = side / 2 - r;
            //累积逆时针角度
            int childAngle = i * average_angle - angle;
            //弧度值
            double rc = Math.toRadians(childAngle);

            //x轴坐标
            float x = (float) (center.x + Math.cos(rc) * r_distance);

            //y轴坐标
            float y = (float) (center.y - Math.sin(rc) * r_distance);
            // Centres the child on the computed point.
            int l = (int) (x - width / 2);
            int t = (int) (y - height / 2);
            child.layout(l, t, l + width, t + height);
        }
    }

}
