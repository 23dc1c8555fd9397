/*
 * Builds a dialog window in code: Builder collects an optional title, a message and two button
 * texts with their listeners, and create assembles a white vertical panel of centered texts above
 * a row of equal-width buttons. Every shown text first passes through BasicToEnlarge.ToEnlarge. A
 * Builder can call create more than once, and each call makes a new dialog from its current
 * settings.
 */
package com.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsarex.kanku.uygur.BasicToEnlarge;

/**
 * Confirmation dialog with a title, a message and up to two buttons, built through its Builder.
 * Texts are shown in the app's Uyghur font.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A button is shown only when its text was set; a click without a listener dismisses the
		 * dialog.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// The title bar is turned off before setContentView, because Android refuses window
			// features once content is set; the title is drawn as a text row instead.
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			Typeface typeface = null;
			try {
				// If the font asset is missing or fails to load, typeface stays null and every
				// view keeps the system font.
				typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/UKIJTuT.ttf");
			} catch (Exception e) {
			}
			// 16 dp turned into pixels: at density 2.0 this is 32 px, used around the panel and
			// above and below the message.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(pad, pad, pad, pad);
			// Title and message rows are added only when set, so a dialog built with neither shows
			// only the button row.
			if (title != null) {
				TextView titleView = text(title, typeface);
				titleView.setTextSize(18);
				layout.addView(titleView);
			}
			if (message != null) {
				TextView messageView = text(message, typeface);
				messageView.setPadding(0, pad, 0, pad);
				layout.addView(messageView);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Positive is added before negative, so it takes the first slot in the row; the row
			// itself is added even when it stays empty.
			if (positiveButtonText != null) {
				buttons.addView(button(dialog, positiveButtonText, positiveButtonClickListener,
						DialogInterface.BUTTON_POSITIVE, typeface));
			}
			if (negativeButtonText != null) {
				buttons.addView(button(dialog, negativeButtonText, negativeButtonClickListener,
						DialogInterface.BUTTON_NEGATIVE, typeface));
			}
			layout.addView(buttons);
			dialog.setContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private TextView text(String s, Typeface typeface) {
			TextView view = new TextView(context);
			view.setText(new BasicToEnlarge(s).ToEnlarge());
			view.setTextColor(Color.BLACK);
			view.setGravity(Gravity.CENTER);
			if (typeface != null) {
				view.setTypeface(typeface);
			}
			return view;
		}

		/**
		 * which is BUTTON_POSITIVE or BUTTON_NEGATIVE and is passed through unchanged, so one
		 * listener can tell the two buttons apart.
		 */
		private Button button(final CustomDialog dialog, String s, final DialogInterface.OnClickListener listener,
				final int which, Typeface typeface) {
			Button button = new Button(context);
			button.setText(new BasicToEnlarge(s).ToEnlarge());
			if (typeface != null) {
				button.setTypeface(typeface);
			}
			// Zero width with weight 1 makes the buttons split the row equally, two buttons taking
			// half each.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener is called instead of dismissing, so the listener decides
					// whether the dialog closes.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			return button;
		}
	}
}
