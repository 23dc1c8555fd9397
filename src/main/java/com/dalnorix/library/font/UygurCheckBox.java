package com.dalnorix.library.font;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * CheckBox whose label is drawn like a {@link UygurTextView}: app font, joined letter forms.
 */
public class UygurCheckBox extends CheckBox {

	public UygurCheckBox(Context context) {
		super(context);
		setTypeface(UygurTextView.typeface(context));
	}

	public UygurCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(UygurTextView.typeface(context));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text == null || text instanceof Spanned ? text : UygurFontHelper.convert(text.toString()), type);
	}
}
