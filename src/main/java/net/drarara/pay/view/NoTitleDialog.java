/*
 * Base dialog with no title bar and a white window background, which the back key can cancel but a
 * touch outside cannot.
 */
package net.drarara.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 无Title白色背景的对话框
 * 
 */
public class NoTitleDialog extends Dialog {

	public NoTitleDialog(Context context) {
		// The no-title feature is requested before any content view is set, as Dialog requires.
		super(context);

		// 设置此dialog为没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 白色背景
		ColorDrawable colorDrawable = new ColorDrawable();

		colorDrawable.setColor(Color.WHITE);
		this.getWindow().setBackgroundDrawable(colorDrawable);

		this.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(true);
	}

}
