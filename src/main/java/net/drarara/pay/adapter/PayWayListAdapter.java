/*
 * ArrayAdapter that shows each PayWayBean in a PayWayItemView and marks as selected the one row
 * whose position equals selectedIndex.
 */
package net.drarara.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.drarara.pay.model.PayWayBean;
import net.drarara.pay.view.PayWayItemView;

/**
 * 有页面支付方式适配器
 */
public class PayWayListAdapter extends ArrayAdapter<PayWayBean> {

	/**
	 * Starts at the first row. Rows already on screen keep their old look until the list redraws.
	 */
	private int selectedIndex = 0;

	public PayWayListAdapter(Context context) {
		super(context, 0);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A recycled view is reused as it is, so every convertView must be a PayWayItemView.
		// setSelected runs on each bind because a reused row may still carry another row's state.
		if (view == null) {
			view = new PayWayItemView(getContext());
		}

		PayWayItemView layout = (PayWayItemView) view;
		layout.setData(getItem(position));
		layout.setSelected(position == selectedIndex);

		return view;
	}
}
