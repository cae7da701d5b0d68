/*
 * Shows a popup titled with a phone number and a list of three actions whose labels are string
 * resource ids. createPopup inflates the view, fills the list through PhoneMenuAdapter and, on a
 * click, reads the resource id of the row to call onCall, onCopy or onAddToContact before
 * dismissing. popupView is kept in a field so setBackgroundRes can change the background, which
 * works only after createPopup.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PhoneMenuPopup {
	/**
	 * String resource ids that act as both row labels and action keys in the click handler.
	 */
	private int[] menuItemIds = new int[] { R.string.chat_phone_call, R.string.chat_phone_copy,
			R.string.chat_phone_add_to_contact };

	private PhoneMenuListener listener;
	private View popupView;

	public PopupWindow createPopup(Context context, String phone) {
		popupView = LayoutInflater.from(context).inflate(R.layout.popup_message_phone, null);

		final PopupWindow popupWindow = new PopupWindow(popupView, DensityUtils.dp2px(context, 180),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) popupView.findViewById(R.id.tvTitle)).setText(phone);

		ListView lv = (ListView) popupView.findViewById(R.id.listView);
		PhoneMenuAdapter adapter = new PhoneMenuAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Dispatch uses the id returned by getItem, not the position, so reordering
				// menuItemIds does not change which action a label triggers.
				int menuItemId = (Integer) parent.getItemAtPosition(position);
				if (listener != null) {
					if (menuItemId == R.string.chat_phone_call) {
						listener.onCall();
					} else if (menuItemId == R.string.chat_phone_copy) {
						listener.onCopy();
					} else if (menuItemId == R.string.chat_phone_add_to_contact) {
						listener.onAddToContact();
					}
				}
				// Dismisses after every click, whether or not a listener is set.
				popupWindow.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		// 点击popupwindow的外部区域，即能够关闭popupwindow
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);// 点击窗体外部，窗口消失
		popupWindow.setFocusable(true);

		return popupWindow;
	}

	public void setListener(PhoneMenuListener listener) {
		this.listener = listener;
	}

	public void setBackgroundRes(int resId) {
		// popupView is null until createPopup has run.
		popupView.setBackgroundResource(resId);
	}

	private class PhoneMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuItemIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Boxes the int id as an Integer, which the click handler unboxes.
			return menuItemIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
			}
			TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
			tvItem.setText(menuItemIds[position]);
			return convertView;
		}
	}

	public interface PhoneMenuListener {
		void onCall();

		void onCopy();

		void onAddToContact();
	}
}
