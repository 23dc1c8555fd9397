/*
 * Builds and at once shows a loading dialog made of an animated GIF and a message inside a
 * LinearLayout. It returns the dialog so the caller can dismiss it.
 */
package com.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.ant.liao.GifView.GifImageType;
import com.valsarex.kanku.R;

public class WaitDialog {
	public static Dialog show(Context context, boolean isCancel, boolean isRight) {
		// Passes an empty string, so the text view shows no message.
		return creatDialog(context, "", isCancel, isRight);
	}

	public static Dialog show(Context context, String msg, boolean isCancel, boolean isRight) {
		return creatDialog(context, msg, isCancel, isRight);
	}

	private static Dialog creatDialog(Context context, String msg, boolean isCancel, boolean isRight) {
		LayoutParams wrap_content = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams wrap_content0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout main = new LinearLayout(context);
		// When isRight is true the GIF and text sit side by side; otherwise the text sits below
		// the GIF, with margins set to suit each arrangement.
		if (isRight) {
			main.setOrientation(LinearLayout.HORIZONTAL);
			wrap_content.setMargins(10, 0, 35, 0);
			wrap_content0.setMargins(35, 25, 0, 25);

		} else {
			main.setOrientation(LinearLayout.VERTICAL);
			wrap_content.setMargins(10, 5, 10, 15);
			wrap_content0.setMargins(35, 25, 35, 0);
		}
		main.setGravity(Gravity.CENTER);

		GifView spaceshipImage = new GifView(context);
		spaceshipImage.setGifImage(R.drawable.loading);
		spaceshipImage.setGifImageType(GifImageType.WAIT_FINISH);

		TextView tipTextView = new TextView(context);// 提示文字
		tipTextView.setText("\u8bf7\u7a0d\u5019...");

		AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The text shown is msg, which replaces the text set a few lines above.
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(isCancel);// 是否可以用“返回键”取消
		main.addView(spaceshipImage, wrap_content0);
		main.addView(tipTextView, wrap_content);
		LayoutParams fill_parent = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		loadingDialog.setContentView(main, fill_parent);// 设置布局
		// The dialog is already visible when it is returned, so callers only need to dismiss it.
		loadingDialog.show();
		return loadingDialog;
	}
}
