/*
 * Bottom popup that offers the pay methods in showPayTypes as text rows, hiding rows whose type is
 * not in the list. Constructing it dims the host activity's window to alpha 0.6, and the dismiss
 * listener restores alpha 1. A tap dismisses the popup first and then passes the chosen PayType to
 * the listener from setListener, if one is set.
 */
package com.dalnorix.kork.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsarex.kanku.R;

import java.util.List;

import org.pinwheel.agility.util.UIUtils;

public class VIPPayPop extends PopupWindow {

	public PaySelectListener listener;
	public Activity activity;

	/**
	 * context is cast to Activity for its window, so it must be an activity; the height is fixed
	 * at 200 dp converted to pixels.
	 */
	public VIPPayPop(Context context, OrderBean orderBean, List<PayType> showPayTypes) {
		super(context);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(UIUtils.dip2px((Context) context, 200));
		this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
		this.setOutsideTouchable(true);
		// A background drawable is set together with setOutsideTouchable so that touches outside
		// the popup dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());

		activity = (Activity) context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.pop_pay_selector, null, false);
		setContentView(rootView);

		final Window window = activity.getWindow();

		// dim the activity while the popup is shown
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.6f;
		window.setAttributes(lp);
		// Uses the window captured above to reset alpha to 1, so the dim is undone however the
		// popup is dismissed.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 1;
				window.setAttributes(lp);
			}
		});

		TextView wxTv = (TextView) rootView.findViewById(R.id.wx);
		TextView tlTv = (TextView) rootView.findViewById(R.id.tl);
		TextView thirdTv = (TextView) rootView.findViewById(R.id.third_pay_web);
		setViewShow(wxTv, showPayTypes.contains(PayType.WEIXIN));
		setViewShow(tlTv, showPayTypes.contains(PayType.TONGLIAN));
		setViewShow(thirdTv, showPayTypes.contains(PayType.THIRD_PAY_WEB));


		wxTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before notifying restores the window alpha before the listener starts
				// payment.
				VIPPayPop.this.dismiss();
				if (listener != null) {
					listener.clickStartPay(PayType.WEIXIN);
				}
			}
		});

		tlTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VIPPayPop.this.dismiss();
				if (listener != null) {
					listener.clickStartPay(PayType.TONGLIAN);
				}
			}
		});

		thirdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VIPPayPop.this.dismiss();
				if (listener != null) {
					listener.clickStartPay(PayType.THIRD_PAY_WEB);
				}
			}
		});
	}

	private void setViewShow(View view, boolean show) {
		if (show) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}

	}

	public void setListener(PaySelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the host to start payment with the type the user tapped.
	 */
	public interface PaySelectListener {
		void clickStartPay(PayType payType);
	}
}
