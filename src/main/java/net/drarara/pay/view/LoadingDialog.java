package net.drarara.pay.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.drarara.pay.util.NonceUtils;

/** 等待窗口 */
public class LoadingDialog {

	private Dialog localDialog;
	private TextView msgView;

	public LoadingDialog(Activity context) {
		this.localDialog = new Dialog(context);
		localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The views are built with the application context, while the Dialog itself uses the
		// Activity context.
		Context applicationContext = context.getApplicationContext();
		RelativeLayout layout = buildLayout(applicationContext);
		// 997002 is the ID given to the message TextView in buildLayout, so the two numbers must
		// stay equal.
		msgView = ((TextView) layout.findViewById(997002));
		// -1 is MATCH_PARENT, so the layout fills the dialog window.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(-1, -1);
		localDialog.setContentView(layout, lParams);

		ColorDrawable localColorDrawable = new ColorDrawable();
		localColorDrawable.setColor(Color.WHITE);
		localDialog.getWindow().setBackgroundDrawable(localColorDrawable);
		localDialog
				.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		localDialog.setCanceledOnTouchOutside(false);
		localDialog.setCancelable(true);
	}

	private RelativeLayout buildLayout(Context paramContext) {

		// borderWidth is 10dp and is used for side margins. paddingWidth is 20dp and pads the
		// inner row on every side.
		int borderWidth = NonceUtils.dip2px(paramContext, 10.0F);

		int paddingWidth = NonceUtils.dip2px(paramContext, 20.0F);

		RelativeLayout relativeLayout = new RelativeLayout(paramContext);
		relativeLayout.setId(997001);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(-1, -1);
		relativeLayout.setLayoutParams(lParams);
		relativeLayout.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout linearLayout = new LinearLayout(paramContext);
		linearLayout.setPadding(paddingWidth, paddingWidth, paddingWidth,
				paddingWidth);

		ProgressBar progressBar = new ProgressBar(paramContext);
		progressBar.setId(997003);
		// -2 is WRAP_CONTENT.
		LinearLayout.LayoutParams bLayoutParams = new LinearLayout.LayoutParams(
				-2, -2);
		linearLayout.addView(progressBar, bLayoutParams);

		TextView textView = new TextView(paramContext);
		textView.setId(997002);
		textView.setText("正在请求支付，请稍后...");
		textView.setTextColor(0xFF3D3D3D);

		LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(
				-2, -2);

		tLayoutParams.rightMargin = borderWidth;
		tLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.addView(textView, tLayoutParams);

		// The row is full width (-1) and wrap height (-2), centered inside the RelativeLayout with
		// 10dp gaps left and right.
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				-1, -2);
		rLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		rLayoutParams.leftMargin = borderWidth;
		rLayoutParams.rightMargin = borderWidth;

		relativeLayout
				.addView(
						linearLayout,
						rLayoutParams);

		return relativeLayout;
	}

	public void show() {
		localDialog.show();
	}

	/**
	 * Replaces the default waiting text. The new text stays for any later show().
	 */
	public void showMessage(String paramString) {
		msgView.setText(paramString);
		localDialog.show();
	}

	public void dismiss() {
		localDialog.dismiss();
	}

	public boolean isShowing() {
		return localDialog.isShowing();
	}

}
