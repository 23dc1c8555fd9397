package com.dalnorix.library.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnorix.library.utils.Tools;

/**
 * TextView that draws Uyghur in the app font, with every plain text it is given turned into the
 * joined letter forms (styled text is shown as given).
 */
public class UygurTextView extends TextView {

	public UygurTextView(Context context) {
		super(context);
		init(context);
	}

	public UygurTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UygurTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setTypeface(typeface(context));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text == null || text instanceof Spanned ? text : UygurFontHelper.convert(text.toString()), type);
	}

	/** The font shared by the font package's views, loaded on first use. */
	static Typeface typeface(Context context) {
		if (UygurBase.fontFace == null) {
			UygurBase.fontFace = Tools.getTypeface(context);
		}
		return UygurBase.fontFace;
	}
}
