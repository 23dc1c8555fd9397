/*
 * Draws one month of check-in days. A grey title strip holds seven weekday names, followed by rows
 * of square cells, each a seventh of the width, shaded in a checkerboard and showing its day
 * number. Days listed in signedDays get signDrawable centered in their cell and a white number.
 * setDate works out the day count, the weekday of the 1st and the row count, which onMeasure uses
 * for the height and onDraw for cell positions. init calls setDate(null), so the current month
 * shows until another date is set.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.dalnorix.library.utils.Tools;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 签到月历View
 */
public class SignInCalendarView extends View {
    private static final String TAG = "SignInCalendarView";
    private int maxDayOfMonth;
    /**
     * Calendar weekday of the 1st, from 1 for Sunday to 7 for Saturday. Minus one, it is the
     * column of day 1, so column 0 is Sunday.
     */
    private int firstDayOfWeek;
    private String[] weeksText;
    private Paint paint;
    private float textSize;
    private float titleTextSize;
    private float titleHeight;
    private Drawable signDrawable;

    private Rect r = new Rect();
    private List<Integer> signedDays = new ArrayList<>();
    /**
     * Number of week rows the month spans.
     */
    private int row;

    public SignInCalendarView(Context context) {
        super(context);
        init(context, null);
    }

    public SignInCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SignInCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SignInCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Entries are 1-based days of the month, and null becomes an empty list. The given list is
     * kept rather than copied, so later changes to it show at the next draw.
     */
    public void setSignedDays(List<Integer> list) {
        signedDays = list == null ? new ArrayList<Integer>() : list;
        invalidate();
    }

    /**
     * A null date keeps the current time. Example: a 31-day month starting on Saturday (7) needs
     * ceil((6 + 31) / 7) = 6 rows, while 28 days starting on Sunday need exactly 4. No layout or
     * redraw is requested here, so a new date shows once the caller triggers one.
     */
    public void setDate(@Nullable  Date date) {
        Calendar calendarTmp = Calendar.getInstance();
        if (date != null) {
            calendarTmp.setTime(date);
        }

        maxDayOfMonth = calendarTmp.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendarTmp.set(Calendar.DAY_OF_MONTH, 1);
        firstDayOfWeek = calendarTmp.get(Calendar.DAY_OF_WEEK);
        row = (int) Math.ceil((firstDayOfWeek - 1 + maxDayOfMonth) / 7f);
    }

    private void init(Context context, @Nullable  AttributeSet attrs) {
        weeksText = getResources().getStringArray(R.array.sign_in_calendar_weeks_name);

        // Missing attributes fall back to the defaults, and a missing drawable skips the sign
        // marks.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignInCalendarView);

        textSize = typedArray.getDimension(R.styleable.SignInCalendarView_calendarTextSize, sp2px(context, 16));
        titleTextSize = typedArray.getDimension(R.styleable.SignInCalendarView_calendarTitleTextSize, sp2px(context, 12));
        titleHeight = typedArray.getDimension(R.styleable.SignInCalendarView_calendarTitleHeight, dip2px(context, 32));
        signDrawable = typedArray.getDrawable(R.styleable.SignInCalendarView_calendarSignDrawable);

        // Recycled only after all attributes have been read, since the TypedArray must not be used
        // afterwards.
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        // Left alignment makes drawText's x the left edge of the text, which the centering math in
        // onDraw assumes.
        paint.setTextAlign(Paint.Align.LEFT);

        setDate(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            float cellSide = widthSpecSize / 7f;
            int needHeight = (int) (row * cellSide + titleHeight);
            if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
                setMeasuredDimension(widthSpecSize, needHeight);
            } else {
                setMeasuredDimension(widthSpecSize, Math.min(needHeight, heightSpecSize));
            }
        } else {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float cellSide = width / 7f;

        paint.setColor(0xffe0e0e0);
        canvas.drawRect(0, 0, width, titleHeight, paint);

        paint.setColor(0xffebebeb);
        // Even rows shade columns 0, 2, 4 and 6, and odd rows shade columns 1, 3 and 5, so shaded
        // cells alternate like a checkerboard.
        for (int i = 0; i < row; i++) {
            float left = 0;
            float top = titleHeight + i * cellSide;
            int count = 4;
            if (i % 2 == 1) {
                left = cellSide;
                count = 3;
            }

            for (int j = 0; j < count; j++) {
                canvas.drawRect(left, top, left + cellSide, top + cellSide, paint);
                left += 2 * cellSide;
            }
        }

        //绘制标题区
        paint.setColor(0xff000000);
        // Weekday names use the typeface from Tools.getTypeface; it is reset to the default before
        // the day numbers are drawn.
        paint.setTypeface(Tools.getTypeface(getContext()));
        paint.setTextSize(titleTextSize);
        for (int i = 0; i < 7; i++) {
            String text = weeksText[i];
            paint.getTextBounds(text, 0, text.length(), r);
            // Subtracting the bounds' left edge, and adding half the height minus the bottom,
            // centers the glyph box itself in the cell and title strip rather than just the pen
            // position.
            float left = cellSide * i + cellSide / 2f - r.width() / 2f - r.left;
            float top = titleHeight / 2f + r.height() / 2f - r.bottom;
            canvas.drawText(text, left, top, paint);
        }

        //绘制日期
        paint.setTypeface(null);
        paint.setTextSize(textSize);
        // cur is the zero-based cell index of day i, in column cur % 7 and row cur / 7. Example: a
        // 1st on Wednesday (4) puts day 1 at cur 3, column 3 of row 0, and day 5 at cur 7, column
        // 0 of row 1.
        for (int cur = firstDayOfWeek - 1, i = 1;
             i <= maxDayOfMonth;
             cur++, i++) {
            // The mark is drawn at its intrinsic size, centered in the cell and before the number,
            // so the white number sits on top of it.
            if (null != signDrawable && signedDays.contains(i)) {
                int dWidth = signDrawable.getIntrinsicWidth();
                int dHeight = signDrawable.getIntrinsicHeight();
                int left = (int) (cellSide * (cur % 7) + cellSide / 2f - dWidth / 2f);
                int top = (int) (titleHeight + cellSide * (cur / 7) + cellSide / 2f - dHeight / 2f);
                signDrawable.setBounds(left, top, left + dWidth, top + dHeight);
                signDrawable.draw(canvas);
                paint.setColor(0xffffffff);
            } else {
                paint.setColor(0xff000000);
            }

            String text = i + "";
            paint.getTextBounds(text, 0, text.length(), r);
            float left = cellSide * (cur % 7) + cellSide / 2f - r.width() / 2f - r.left;
            float top = titleHeight + cellSide * (cur / 7) + cellSide / 2f + r.height() / 2f - r.bottom;
            canvas.drawText(text, left, top, paint);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 16 sp at a scaled
     * density of 1.3 is 20.8, which becomes 21 instead of 20.
     */
    private static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Same rounding, using the display density instead of the font scale.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
