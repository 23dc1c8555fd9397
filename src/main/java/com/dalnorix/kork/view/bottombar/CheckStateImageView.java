/*
 * Adds a checked flag to an image view and exposes it as the checked drawable state, so a
 * state-list drawable shows its checked variant.
 */
package com.dalnorix.kork.view.bottombar;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * An ImageView whose drawable follows android.R.attr.state_checked.
 */
public class CheckStateImageView extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;

    public CheckStateImageView(Context context) {
        super(context);
    }

    public CheckStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so mergeDrawableStates has room to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    public void setChecked(boolean checked) {
        // The state is rebuilt only on a real change. refreshDrawableState leads back into
        // onCreateDrawableState above.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
