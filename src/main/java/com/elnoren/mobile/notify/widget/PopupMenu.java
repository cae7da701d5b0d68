/*
 * Wraps a PopupWindow holding a ListView of strings and reports the tapped string to an
 * OnItemSelectedListener. One of the create methods must run before show or showAtLocation,
 * because those methods use the PopupWindow that create builds. The items list is owned here and
 * handed to the adapter. updateItems therefore changes the list in place and asks the adapter to
 * redraw. Tapping an item does not dismiss the menu; the caller decides when to do that.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 弹出菜单
 */
public class PopupMenu {

	private PopupWindow popupWindow;
	private ListView listView;
	/**
	 * Every adapter this class creates shares this one list. It is cleared and refilled, never
	 * replaced, so the adapter always sees the current entries.
	 */
	private List<String> items = new ArrayList<String>();
	private OnItemSelectedListener listener;
	private MenuAdapter adapter;

	public void show(View anchor, int gravity) {
		// Places the popup 0 dp across and 64 dp down from the gravity edge, converting each
		// offset to pixels for the anchor's screen density.
		this.showAtLocation(anchor, gravity, DensityUtils.dp2px(anchor.getContext(), 0.0F),
				DensityUtils.dp2px(anchor.getContext(), 64.0F));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {

		popupWindow.showAtLocation(parent, gravity, x, y);
		//加入点击返回键取消popupWindow显示
		DialogManager.getInstance().add(popupWindow);
	}

	/**
	 * Safe to call before create, and safe when the popup is already hidden; in both cases it does
	 * nothing.
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void createFromArray(Context context, String... items) {
		// Copies the varargs into a list so that every path goes through create. The default width
		// of 104 dp then applies.
		List<String> tempList = new ArrayList<String>();
		Collections.addAll(tempList, items);
		create(context, tempList);
	}

	public void create(Context context, List<String> items) {
		createWithWidth(context, items, DensityUtils.dp2px(context, 104.0F));
	}

	/**
	 * Each call builds a new PopupWindow and adapter, which replace any earlier ones. A null items
	 * list keeps the previous entries.
	 */
	public void createWithWidth(Context context, List<String> items, int width) {
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
		}

		View contentView = LayoutInflater.from(context).inflate(R.layout.pw_menu, null);
		// Width is fixed, height wraps the list, and the last argument makes the popup focusable,
		// so it takes key events while it is shown.
		popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popupwindow));
		popupWindow.setOutsideTouchable(true);
		listView = (ListView) contentView.findViewById(R.id.lvMenu);
		adapter = new MenuAdapter(context, this.items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (listener != null) {
					// The string is read back through the adapter, so it matches the list as it
					// was when the row was tapped.
					String item = (String) parent.getItemAtPosition(position);
					listener.onItemSelected(item);
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
	}


	public void setBackground(Context context, int resid) {
		if (popupWindow != null) {
			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resid));
		}
	}

	/**
	 * A null list is ignored. Otherwise the shared list is refilled, and the adapter is told only
	 * if create has already made one.
	 */
	public void updateItems(List<String> newItems) {
		if (newItems != null) {
			this.items.clear();
			this.items.addAll(newItems);

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setItemClickListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private final class MenuAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;

		public MenuAdapter(Context context, List<String> names) {
			super(context, R.layout.item_pw_menu, names);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row for every position and fills only its tvMenu text with the item
			// string.
			View view = inflater.inflate(R.layout.item_pw_menu, null);

			((TextView) view.findViewById(R.id.tvMenu)).setText(getItem(position));

			return view;
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(String item);
	}
}
