/*
 * Drop-down popup that shows the given adapter's rows in a ListView with no dividers. Row taps go
 * to a listener that can be set or replaced after construction.
 */
package net.drarara.pay.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import net.drarara.pay.lib.R;

/**
 * ListView显示的PopupWindow
 * 
 */
public class ListPopup extends BasePopup {

	protected Context context;
	protected BaseAdapter adapter;
	protected ListView listView;

	private AdapterView.OnItemClickListener itemClickListener;

	public ListPopup(Context context, BaseAdapter adapter) {
		super();
		this.context = context;
		this.adapter = adapter;
		// Context and adapter must be assigned first, because createPopupWindow calls
		// createContentView, which reads both.
		createPopupWindow();
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	protected View createContentView() {
		this.listView = new ListView(this.context);

		listView.setDividerHeight(0);

		listView.setAdapter(this.adapter);

		listView.setBackgroundResource(R.drawable.xq_popwindow_bg);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// The listener field is read on each tap, so a listener set after construction
				// still gets clicks; with none set, taps do nothing.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		return listView;
	}

	/** 设置ListView的背景 */
	public void setListBackground(int resId) {
		// Replaces the default xq_popwindow_bg background set in createContentView.
		listView.setBackgroundResource(resId);
	}

	public ListView getListView() {
		return this.listView;
	}

}
