// Replacement for org.pinwheel.agility (unavailable): an image button that shrinks while pressed.
package org.pinwheel.agility.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimatorButton extends ImageView {

    private static final float PRESSED_SCALE = 0.9f;

    public AnimatorButton(Context context) {
        this(context, null);
    }

    public AnimatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }
    }
}
