/*
 * Builds a small dropdown menu of course sections whose labels and click handling depend on
 * menuType. createPopup picks one of three label arrays, backs a ListView with NoteMenuAdapter and
 * turns each click into one of the NoteMenuListener callbacks before dismissing. The list position
 * is mapped to a callback separately for each menu type, so the callback depends on both the type
 * and the position, not on the label. The listener set through setListener is read when a click
 * happens, so it can be set after the popup is created.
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

public class NoteMenuPopup {

	private  String[]  defaultMenuItems = new String[] { "课程目录", "作业", "考试",
			"讨论", "成员", "管理" };
	private  String[]  secondMenuItems = new String[] { "课程目录", "作业", "讨论",
			"资料", "通知", "课程信息" };
	private  String[]  thirdMenuItems = new String[] { "课程目录", "作业", "考试",
			"讨论", "答疑", "成员","课程信息" };
 

	private String[] currentMenuItems;
	private NoteMenuListener listener;

	/**
	 * menuType 3 picks thirdMenuItems, 2 picks secondMenuItems and any other value the default
	 * array; clicks call a callback only for types 1, 2 and 3.
	 */
	public PopupWindow createPopup(Context context, final int menuType) {

                // The chosen array is kept in a field; each adapter keeps the array that was
                // current when it was created.
                if (menuType == 3){
	               	 currentMenuItems = thirdMenuItems;
	               }else if (menuType == 2){
	            	   currentMenuItems = secondMenuItems;
				}else{
					currentMenuItems = defaultMenuItems;
				}

		View root = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
		// Fixed width of 112dp; height wraps the list.
		final PopupWindow popupWindow = new PopupWindow(root, DensityUtils.dp2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView lv = (ListView) root.findViewById(R.id.listView);
		NoteMenuAdapter adapter = new NoteMenuAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (listener != null) {
					// Positions map to callbacks in a fixed order per type, e.g. for type 1
					// position 3 calls onSecondItem and position 1 calls onThirdItem.
					if(menuType == 1){
						if (position == 0) {
							listener.onFirstItem();
						} else if (position == 1) {
							listener.onThirdItem();
						} else if (position == 2) {
							listener.onFourthItem();
						} else if (position == 3) {
							listener.onSecondItem();
						} else if (position == 4) {
							listener.onSixthItem();
						} else if (position == 5) {
							listener.onSeventhItem();
						}
					} else if(menuType == 2){
						if (position == 0) {
							listener.onFirstItem();
						} else if (position == 1) {
							listener.onThirdItem();
						} else if (position == 2) {
							listener.onSecondItem();
						} else if (position == 3) {
							listener.onTenthItem();
						} else if (position == 4) {
							listener.onNinthItem();
						} else if (position == 5) {
							listener.onSeventhItem();
						}
					} else if(menuType == 3) {
						if (position == 0) {
							listener.onFirstItem();
						} else if (position == 1) {
							listener.onThirdItem();
						} else if (position == 2) {
							listener.onFourthItem();
						} else if (position == 3) {
							listener.onSecondItem();
						} else if (position == 4) {
							listener.onFifthItem();
						} else if (position == 5) {
							listener.onSixthItem();
						} else if (position == 6) {
							listener.onEighthItem();
						}
					}

				}
				// The popup is dismissed after every click, including when no listener is set or
				// no callback matches.
				popupWindow.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		// 点击popupwindow的外部区域，即能够关闭popupwindow
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);// 点击窗体外部，窗口消失
		// Focusable so the popup takes touches and key events while it is shown.
		popupWindow.setFocusable(true);

		return popupWindow;
	}

	private class NoteMenuAdapter extends BaseAdapter {

		private final String[] items = currentMenuItems;

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the click handler uses only the position.
			return null;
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
			// Rows are reused through convertView and only the label text is reset.
			tvItem.setText(items[position]);
			return convertView;
		}
	}

	public void setListener(NoteMenuListener listener) {
		this.listener = listener;
	}

	public interface NoteMenuListener {
		void onFirstItem();

		void onSecondItem();

		void onThirdItem();

		void onFourthItem();

		void onFifthItem();

		void onSixthItem();

		void onSeventhItem();
		void onEighthItem();
		void onNinthItem();
		void onTenthItem();
	}
}
