/*
 * Builds drop-down menus of friend actions as PopupWindows and reports taps to the one
 * ActionListener given to setListener. Both create methods fill the shared labels array with
 * localized strings, inflate the same list layout and attach an ItemAdapter that reads labels. A
 * tap is then mapped from its list position to one listener callback, after which the popup
 * closes. createPopup offers new group, add member and invite, and createPopupWithFlag offers
 * ranking and invite, with add member first when flag is true. Because labels is a single field,
 * each create call also changes what earlier popups from this instance show on their next redraw.
 */
package com.elnoren.study.contacts.widget;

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

import com.elnoren.study.contacts.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FriendActionPopup {

	/**
	 * Each callback is called from an item click handler and is followed at once by dismissing the
	 * popup.
	 */
	public interface ActionListener {
		public void onNewGroup();

		public void onAddMember();

		public void onInvite();

		public void onRanking();// 显示排行
	}

	private ActionListener listener;

	/**
	 * Overwritten by both create methods before any adapter reads it; ItemAdapter takes both its
	 * row count and its texts from here.
	 */
	private String[] labels = new String[] { "新建分组", "添加个人" };

	public PopupWindow createPopup(final Context context) {
		labels = new String[] { context.getString(R.string.pcenter_new_grrop),
				context.getString(R.string.myfriend_addmember),
				context.getString(R.string.inviteCode_title) };
		View layout = LayoutInflater.from(context).inflate(
				R.layout.note_popupwindow, null);

		// Width is fixed at 112 dp converted to pixels by DensityUtils; height wraps the list.
		final PopupWindow popupWindow = new PopupWindow(layout,
				DensityUtils.dp2px(context, 112.0F),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) layout.findViewById(R.id.listView);

		listView.setAdapter(new ItemAdapter());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (listener != null) {
					// Positions follow the order of the labels set above: 0 new group, 1 add
					// member, 2 invite. With no listener set, a tap does nothing and the popup
					// stays open.
					if (position == 0) {
						listener.onNewGroup();
						popupWindow.dismiss();
					} else if (position == 1) {
						listener.onAddMember();
						popupWindow.dismiss();
					} else if (position == 2) {
						listener.onInvite();
						popupWindow.dismiss();
					}
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		// A non-null background, together with outside-touchable and focusable, lets a touch
		// outside the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public PopupWindow createPopupWithFlag(final Context context,
			final boolean flag) {
		// true gives add member, ranking, invite; false drops add member, so ranking and invite
		// each move up one position.
		if (flag) {
			labels = new String[] { context.getString(R.string.myfriend_addmember),
					context.getString(R.string.pcenter_contents_ApplicationRanks),
					context.getString(R.string.inviteCode_title) };
		} else {
			labels = new String[] { context.getString(R.string.pcenter_contents_ApplicationRanks),
					context.getString(R.string.inviteCode_title) };
		}

		View layout = LayoutInflater.from(context).inflate(
				R.layout.note_popupwindow, null);

		final PopupWindow popupWindow = new PopupWindow(layout,
				DensityUtils.dp2px(context, 112.0F),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) layout.findViewById(R.id.listView);

		listView.setAdapter(new ItemAdapter());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (listener != null) {
					// The flag captured by the create call picks the mapping; for example, with
					// flag false a tap at position 1 calls onInvite.
					if (flag) {
						if (position == 0) {
							listener.onAddMember();
							popupWindow.dismiss();
						} else if (position == 1) {
							listener.onRanking();
							popupWindow.dismiss();
						} else if (position == 2) {
							listener.onInvite();
							popupWindow.dismiss();
						}
					} else {
						if (position == 0) {
							listener.onRanking();
							popupWindow.dismiss();
						} else if (position == 1) {
							listener.onInvite();
							popupWindow.dismiss();
						}
					}

				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is read from the shared labels field at call time, not from a copy taken
			// when the adapter was built.
			return labels.length;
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
			// Rows are reused when the list passes a convertView, so the text has to be set on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.note_popupwindow_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
			String label = labels[position];
			tv.setText(label);
			return convertView;
		}
	}
}
