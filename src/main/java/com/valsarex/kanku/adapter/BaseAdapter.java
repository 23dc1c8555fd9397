/*
 * Base class for the list adapters below: it records the concrete subclass name as a tag and holds
 * the image cache, inflater, context and typeface that subclasses fill in. Each of its three
 * format helpers posts a Runnable. The Runnable inflates a text panel, shows the string after
 * BasicToEnlarge conversion in the shared typeface, and replaces whatever the given RelativeLayout
 * held.
 */
package com.valsarex.kanku.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsarex.common.utils.ImageCache;
import com.valsarex.kanku.R;
import com.valsarex.kanku.uygur.BasicToEnlarge;

public abstract class BaseAdapter extends android.widget.BaseAdapter {
	protected String TAG;

	protected ImageCache imageCache;
	protected LayoutInflater inflater;
	protected Context context;
	public Typeface textTypeface; 

	public BaseAdapter() {
		// Set from the runtime class, so a BuyListAdapter instance gets the fully qualified
		// BuyListAdapter name rather than this base class's name.
		TAG = this.getClass().getName();
	}

	/**
	 * The inflater field must be set before the posted Runnable runs. new Handler() binds to the
	 * calling thread's Looper, so callers need a thread that has one. Clearing inside the Runnable
	 * means that when several posts target one layout, only the last panel remains.
	 */
	protected void formatSetText(final RelativeLayout relativeLayout,final  String wwStr) {
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				View textViewPanel = inflater.inflate(R.layout.index_list_item_text, null);
				TextView textView = (TextView) textViewPanel.findViewById(R.id.textView);
				textView.setTypeface(textTypeface);
				textView.setText(new BasicToEnlarge(wwStr).ToEnlarge());
				relativeLayout.removeAllViews();
				relativeLayout.addView(textViewPanel);
			}
		});
	}

	protected void formatSetTextLeft(final RelativeLayout relativeLayout,final  String wwStr) {
		// Cleared at once here and again when the Runnable runs, so the old content disappears
		// before the new panel is built.
		relativeLayout.removeAllViews();
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				
				View textViewPanel = inflater.inflate(R.layout.left_item_text, null);
				TextView textView = (TextView) textViewPanel.findViewById(R.id.textView);
				textView.setTypeface(textTypeface);
				textView.setText(new BasicToEnlarge(wwStr).ToEnlarge());
				relativeLayout.removeAllViews();
				relativeLayout.addView(textViewPanel);
				
			}
		});
	}
	
	protected void formatSetTextRight(final RelativeLayout relativeLayout,final  String wwStr) {
		relativeLayout.removeAllViews();
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				
				View textViewPanel = inflater.inflate(R.layout.right_item_text, null);
				TextView textView = (TextView) textViewPanel.findViewById(R.id.textView);
				textView.setTypeface(textTypeface);
				textView.setText(new BasicToEnlarge(wwStr).ToEnlarge());
				relativeLayout.removeAllViews();
				relativeLayout.addView(textViewPanel);
			}
		});
	}
}
