/*
 * Draws a list of keys and turns touches into clicks and repeated long clicks. setKeys supplies
 * the list, and onDraw paints each key's rounded background, then its border, then its text or
 * bitmap centred in the key. A press marks the first key under the finger as currentPressedKey.
 * For common keys and the key tagged "delete", it also schedules longPressCheckRunnable, which
 * fires OnLongClick and reschedules itself every 100 ms. This repeat stops on release, on cancel
 * or when the finger leaves the key. Release inside the same key fires OnClick.
 */
package com.dalnorix.library_keyborad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalnorix.library_keyborad.key.BaseKey;

import java.util.ArrayList;

/**
 *  @desc Descriptions：简单的键盘样式实现
 */

public class SimpleKeyboardView extends AbsKeyboardView {

    /**
     * Set on press and cleared on release or cancel; the long-press runnable calls this key.
     */
    private BaseKey currentPressedKey;
    private String TAG = "CustomKeyBoardView";
    /**
     * textSize and the paints belong to each instance. textSize shrinks to fit the keys and is
     * restored to its default whenever the view size changes.
     */
    private static final float DEFAULT_TEXT_SIZE = 50;
    private float textSize = DEFAULT_TEXT_SIZE;
    /**
     * Set by onSizeChanged and used to centre the placeholder text and to ignore releases past the
     * right or bottom edge.
     */
    private float mWidth, mHeight;
    private Paint mTextPaint;
    /**
     * recPaint strokes borders and keyBgPaint fills backgrounds; drawKey recolours both for every
     * key.
     */
    private Paint recPaint, keyBgPaint;

    private ArrayList<BaseKey> keys;

    public SimpleKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SimpleKeyboardView(Context context) {
        this(context,null);
    }

    public SimpleKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);

        recPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        recPaint.setColor(Color.BLACK);
        recPaint.setStyle(Paint.Style.STROKE);

        keyBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        keyBgPaint.setStyle(Paint.Style.FILL);
        keyBgPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // drawContent only ever shrinks textSize, so it is reset here to let keys in the new size
        // start large again.
        textSize = DEFAULT_TEXT_SIZE;
        mTextPaint.setTextSize(textSize);
    }

    @Override
    public void setKeys(ArrayList<BaseKey> keys) {
        this.keys = keys;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keys != null && keys.size() > 0){
            drawKeys(canvas); // Draw the main keyboard buttons
        }else{
            // With the default left alignment, the placeholder text starts at the centre point
            // rather than being centred on it.
            canvas.drawText("未设置按键",mWidth / 2,mHeight / 2,mTextPaint);
        }
    }

    public void drawKeys(Canvas canvas) {

        // Keys draw in list order, so where rectangles overlap a later key paints over an earlier
        // one.
        for (int i = 0; i < keys.size(); i++) {
            drawKey(canvas, keys.get(i));
        }
    }
    private void drawKey(Canvas canvas, BaseKey myKey) {
        /**
         * 画背景颜色
         */
        keyBgPaint.setColor(myKey.getBgColor());
        // The fill comes first and the border is stroked on the same rounded rect, so the border
        // stays on top.
        canvas.drawRoundRect(myKey.rectF, myKey.getKeyRadius(), myKey.getKeyRadius(), keyBgPaint);

        /**
         * 画边框
         */
        recPaint.setColor(myKey.getRecColor());
        recPaint.setStrokeWidth(myKey.getKeyRecWidth());
        canvas.drawRoundRect(myKey.rectF, myKey.getKeyRadius(), myKey.getKeyRadius(), recPaint);
        /**
         * 画文字或者bitmap
         */
        drawContent(canvas,myKey);

    }

    private void drawContent(Canvas canvas,BaseKey key){
        Object object = key.getContent();
        if (object instanceof String){
            String content = (String) object;
            // ascent is negative, so the baseline at centerY minus half of (ascent + descent)
            // centres the glyphs. With ascent −40 and descent 10, height is −30 and the baseline
            // lands 15 below centre, so the text spans centre −25 to centre +25.
            float height = mTextPaint.ascent() + (mTextPaint.descent());
            // Text shrinks one unit per pass until its width fits the key's content-width share
            // and descent minus ascent fits its height share. The smaller size then stays for every
            // later key.
            float text1Width = mTextPaint.measureText(content);

            // 根据获得的文字大小调整 画笔里的 文字大小
            while (text1Width > key.rectF.width() * key.getContentWidthPercent()
                    || mTextPaint.descent() - mTextPaint.ascent() > key.rectF.height() * key.getContentHeightPercent()) {
                // Example: a key 100 wide with width percent 0.8 shrinks the text until
                // measureText gives 80 or less. An empty string measures 0, so only the height
                // test can shrink it.
                textSize--;
                mTextPaint.setTextSize(textSize);
                height = mTextPaint.ascent() + mTextPaint.descent();
                text1Width = mTextPaint.measureText(content);
            }

            mTextPaint.setColor(key.getTextColor());
            // drawText's x is the left edge of the text, so subtracting half the measured width
            // centres it.
            canvas.drawText(content, key.rectF.centerX() - text1Width / 2,
                key.rectF.centerY() - height / 2, mTextPaint);

        }else if (object instanceof Bitmap){

            // 按比例缩放bitmap，使其居中并不超出按键内容区域
            Bitmap bitmap = (Bitmap) object;
            float keyHeight = key.rectF.height();
            float keyWidth = key.rectF.width();

            float destWidth = bitmap.getWidth();
            float destHeight = bitmap.getHeight();
            // A zero width or height leaves ratio at 0, which becomes 1 so the divisions below
            // stay defined.
            float ratio = 0;
            if (destWidth != 0 && destHeight != 0){
                ratio = destWidth / destHeight;
            }

            if (ratio == 0){
                ratio = 1;
            }

            // Width is clamped first and height then clamped, each keeping the ratio. A 200×100
            // bitmap in a 120×80 key at 0.5 becomes 60×30. Bitmaps already small enough are drawn
            // at their own size, never enlarged.
            if (destWidth > key.getContentWidthPercent() * keyWidth){
                destWidth = keyWidth * key.getContentWidthPercent();
                destHeight = destWidth / ratio;
            }

            if (destHeight > key.getContentHeightPercent() * keyHeight){
                destHeight = keyHeight * key.getContentHeightPercent();
                destWidth = destHeight * ratio;
            }


            RectF mDestRect = new RectF(key.rectF.centerX() - destWidth / 2,
                    key.rectF.centerY() - destHeight / 2,
                    key.rectF.centerX() + destWidth / 2,
                    key.rectF.centerY() + destHeight / 2);

            // A null source rect draws the whole bitmap into the destination.
            canvas.drawBitmap(bitmap,null,mDestRect,null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any repeat left pending from an earlier gesture is cancelled before the new
                // press.
                removeCallbacks(longPressCheckRunnable);
                if (touchDown(event.getX(), event.getY()))
                    invalidate();
                // Returning true for every down keeps the gesture's later events coming even when
                // no key was hit.
                return true;

            case MotionEvent.ACTION_UP:
                touchUp(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressCheckRunnable);
                if (currentPressedKey != null) {
                    currentPressedKey.isPressDown = false;
                    currentPressedKey = null;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving the key only stops the long-press repeat; the key stays pressed, and
                // touchUp's contains check then prevents the click.
                if (currentPressedKey != null && (currentPressedKey.getKeyType() == BaseKey.KEY_COMMON ||
                    "delete".equals(currentPressedKey.tag)) && !currentPressedKey.contains(event.getX(), event.getY())) {
                    removeCallbacks(longPressCheckRunnable);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean touchDown(float x, float y) {
        // The first key in list order that contains the point wins.
        for (int i = 0; keys != null && i < keys.size(); i++) {
            if (keys.get(i).contains(x, y)) {
                currentPressedKey = keys.get(i);
                currentPressedKey.isPressDown = true;
                if (currentPressedKey.getKeyType() == BaseKey.KEY_COMMON || "delete".equals(currentPressedKey.tag)) {
                    // Only common keys and the "delete" key get long-press handling; other
                    // function keys respond to taps only.
                    postDelayed(longPressCheckRunnable, longPressTime);
                }
                return true;
            }
        }
        return false;
    }

    private void touchUp(float x, float y) {
        // A click needs the release to be inside the view's size and inside the key pressed at
        // down.
        if (x < mWidth && y < mHeight && currentPressedKey != null && currentPressedKey.contains(x, y)) {
            currentPressedKey.OnClick(this);
        }
        removeCallbacks(longPressCheckRunnable);
        if (currentPressedKey != null) {
            currentPressedKey.isPressDown = false;
            currentPressedKey = null;
        }
        invalidate();
    }

    /**
     * Only posted to the view's message queue and never started, so run executes on the UI thread.
     * The first call comes after longPressTime; then, with the default 500, a held key fires at
     * 500, 600, 700 ms and so on.
     */
    private class LongPressCheckRunnable extends Thread {
        @Override
        public void run() {
            currentPressedKey.OnLongClick();

            /**
             * 长按期间重复触发，如delete连续删除
             */
            postDelayed(longPressCheckRunnable, 100L);
        }
    }

    /**
     * One shared instance lets removeCallbacks find and cancel whatever is pending.
     */
    private LongPressCheckRunnable longPressCheckRunnable = new LongPressCheckRunnable();

    @Override
    public void setTypeface(Typeface typeface) {
        // Compared by reference, so the view redraws only when a different Typeface object is
        // passed.
        if (mTextPaint.getTypeface() != typeface) {
            mTextPaint.setTypeface(typeface);
            invalidate();
        }
    }
}
