/*
 * Base for drop-down popups: a subclass supplies the content view and calls createPopupWindow to
 * wrap it in a focusable PopupWindow sized to its content; callers then show it under an anchor
 * and dismiss it.
 */
package net.drarara.pay.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow组件基类
 * 
 */
public abstract class BasePopup {
	
	protected PopupWindow popupWindow;

	/** PopupWindow中的布局 */
	protected abstract View createContentView();

	protected void createPopupWindow() {
		View contentView = createContentView();

		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);

		popupWindow.setOutsideTouchable(true);

		// The empty BitmapDrawable gives the window a background, which PopupWindow needs in order
		// to react to outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setPopupWidth(int width) {
		popupWindow.setWidth(width);
	}

	public void showAt(View anchor) {
		if (popupWindow != null) {
			popupWindow.showAsDropDown(anchor);
		}
	}
 
	public void dismiss() {
		if ((popupWindow != null) && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
