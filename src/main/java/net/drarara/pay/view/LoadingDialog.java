/*
 * Wraps a plain Dialog that holds a progress spinner beside a message line, built in code on a
 * white window with no title. The constructor builds the view tree once and keeps the message
 * TextView, so showMessage can replace the default payment-waiting text before showing. show,
 * dismiss and isShowing pass straight through to the dialog.
 */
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

	private Dialog dialog;
	private TextView msgView;

	public LoadingDialog(Activity context) {
		// The dialog is tied to the activity, while its views are built from the application
		// context.
		this.dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Context applicationContext = context.getApplicationContext();
		RelativeLayout layout = buildLayout(applicationContext);
		// Found by the same id that buildLayout gives the message TextView, so this lookup and
		// that setId must stay in step.
		msgView = ((TextView) layout.findViewById(997002));
		// The layout fills the dialog window.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dialog.setContentView(layout, lParams);

		ColorDrawable background = new ColorDrawable();
		background.setColor(Color.WHITE);
		dialog.getWindow().setBackgroundDrawable(background);
		dialog
				.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// The back key can still cancel the dialog, but touching outside it does not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
	}

	private RelativeLayout buildLayout(Context context) {

		// borderWidth becomes the row's side margins and the gap after the text; paddingWidth pads
		// the row on every side.
		int borderWidth = NonceUtils.dip2px(context, 10.0F);

		int paddingWidth = NonceUtils.dip2px(context, 20.0F);

		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setId(997001);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(lParams);
		relativeLayout.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setPadding(paddingWidth, paddingWidth, paddingWidth,
				paddingWidth);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setId(997003);
		LinearLayout.LayoutParams bLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(progressBar, bLayoutParams);

		TextView textView = new TextView(context);
		textView.setId(997002);
		textView.setText("正在请求支付，请稍后...");
		textView.setTextColor(0xFF3D3D3D);

		LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		tLayoutParams.rightMargin = borderWidth;
		tLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		// The row holds the spinner and then the text side by side, because horizontal is
		// LinearLayout's default orientation.
		linearLayout.addView(textView, tLayoutParams);

		// The row is full width and wrap height, centered inside the RelativeLayout with
		// 10dp gaps left and right.
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
		dialog.show();
	}

	public void showMessage(String message) {
		// The new text stays for later show calls, since nothing resets it to the default.
		msgView.setText(message);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

}
