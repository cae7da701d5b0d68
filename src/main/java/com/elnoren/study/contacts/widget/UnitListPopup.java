/*
 * Shows the ContactsLabels.ORDER_LABELS entries as a list in a full-width PopupWindow whose height
 * the caller gives, and marks the row at selectedIndex. Tapping a different row reports its
 * position to the UnitSelectListener and closes the popup. Tapping the row that is already
 * selected does nothing, and a touch on the viewClick area only closes the popup.
 * computePopupPosition is a separate helper that finds screen coordinates to show a view against
 * the right edge, below or above an anchor. selectedIndex is set once in the constructor and is
 * not changed by a tap.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactsLabels;
import com.elnoren.study.contacts.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class UnitListPopup {

	/**
	 * Each entry is an int passed to TextView.setText(int), so it is read as a string resource id.
	 */
	protected int[] units = ContactsLabels.ORDER_LABELS;
	/**
	 * Used both to mark the current row and to ignore taps on it.
	 */
	private int selectedIndex = 0;

	private UnitSelectListener listener;

	public UnitListPopup(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public PopupWindow createPopup(Context context, int height) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.unit_sub_listview, null);
		final PopupWindow popupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		ListView listView = (ListView) layout.findViewById(R.id.lvUnit);
		View wait = layout.findViewById(R.id.pbWait);
		// The layout's wait indicator is hidden at once, since the rows come from a constant array
		// and nothing here loads in the background.
		wait.setVisibility(View.GONE);
		layout.findViewById(R.id.viewClick).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						popupWindow.dismiss();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
		listView.setAdapter(new UnitAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Exit is reported before the early return so every enter call is paired with an
				// exit; the popup stays open on this path.
				if (selectedIndex == position) {
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				if (listener != null) {
					listener.onUnitSelected(position);
				}
				popupWindow.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public void setListener(UnitSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 计算弹窗位置：靠屏幕右侧，锚点下方空间不足时显示在锚点上方
	 * 
	 * @param v 锚点
	 * @param view 弹窗内容
	 * @return 屏幕坐标 {x, y}
	 */
	public int[] computePopupPosition(View v, View view) {
		int[] position = new int[2];
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int y = location[1];
		int h = v.getHeight();
		int screenHeight = DensityUtils.getScreenHeight(v.getContext());
		int screenWidth = DensityUtils.getScreenWidth(v.getContext());
		// Measuring with UNSPECIFIED gives the view's natural size even if it has not been laid
		// out yet.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int viewHeight = view.getMeasuredHeight();
		int viewWidth = view.getMeasuredWidth();
		// Example: on a screen 1920 px tall, an anchor at y 1600 that is 100 px high leaves 220 px
		// below it, so a 400 px view goes above, at y 1200. With a 1080 px screen width and a 300
		// px view, x is 780 in both branches.
		if (screenHeight - y - h < viewHeight) {
			position[0] = screenWidth - viewWidth;
			position[1] = y - viewHeight;
		} else {
			position[0] = screenWidth - viewWidth;
			position[1] = y + h;
		}
		return position;
	}

	public interface UnitSelectListener {
		public void onUnitSelected(int position);
	}

	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	class UnitViewHolder {
		public TextView nameText;
		public ImageView selectIcon;
		public ImageView deleteIcon;
		public View itemView;
	}

	protected class UnitAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return units.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UnitViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.unit_sub_list_item, null);

				holder = new UnitViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tvUnitName);
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.ivSelect);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.ivUnitDel);
				holder.itemView = convertView.findViewById(R.id.itemView);
				convertView.setTag(holder);

			} else {
				// Recycled rows carry the holder that was set as their tag when they were first
				// inflated.
				holder = (UnitViewHolder) convertView.getTag();
			}

			holder.nameText.setText(units[position]);
			// Both branches set the colour and the icon because a reused row may have been drawn
			// as selected for another position.
			if (position == selectedIndex) {
				holder.nameText.setTextColor(0xff0099ff);
				holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameText.setTextColor(0xff333333);
				holder.selectIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
