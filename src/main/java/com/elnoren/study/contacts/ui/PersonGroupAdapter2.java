/*
 * Binds PersonGroup entries to PersonGroupItemView rows, rebuilding each row's state from the
 * adapter's settings on every bind. The mode decides whether the special icon replaces the count,
 * and selectedGroup greys out one name. The selectable flag together with checkedGroups drives the
 * checkboxes, and the two buttons report the row's group to the listener.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.PersonGroupItemView;

import java.util.List;

public class PersonGroupAdapter2 extends BaseAdapter {

	private List<PersonGroup> groups;
	private Context context;
	private PersonGroup selectedGroup;
	/**
	 * Set to 0 by the two-argument constructor; only MODE_MMS_GROUPS changes how rows look.
	 */
	private int mode = 0;

	private boolean selectable;

	public void setListener(OnGroupActionListener listener) {
		this.listener = listener;
	}

	private OnGroupActionListener listener;

	/**
	 * Kept as the caller's list, not copied; null counts as nothing checked.
	 */
	private List<PersonGroup> checkedGroups;

	public static final int MODE_MMS_GROUPS = 9;

	public PersonGroupAdapter2(List<PersonGroup> groups, Context context) {
		this.groups = groups;
		this.context = context;
	}

	public PersonGroupAdapter2(List<PersonGroup> groups, Context context,
			int mode) {
		this.groups = groups;
		this.context = context;
		this.mode = mode;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setCheckedGroups(List<PersonGroup> checkedGroups) {
		this.checkedGroups = checkedGroups;
	}

	public List<PersonGroup> getCheckedGroups() {
		return this.checkedGroups;
	}

	public void setSelectedGroup(PersonGroup selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups == null ? null : groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of another type is not reused; the root of the inflated layout is cast
		// to PersonGroupItemView below.
		if (convertView == null
				|| !(convertView instanceof PersonGroupItemView)) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_person_group_item, null);
		}

		PersonGroupItemView itemView = (PersonGroupItemView) convertView;
		final PersonGroup group = groups.get(position);

		itemView.setPersonInfo(group);
		itemView.nameText.setText(group.getName());
		// A count of 0 shows as empty text rather than "0".
		itemView.countText.setText(group.getCnt() == 0 ? "" : group.getCnt()
				+ "");
		if (mode == MODE_MMS_GROUPS) {
			itemView.specialIcon.setVisibility(View.VISIBLE);
			itemView.countText.setVisibility(View.GONE);
			itemView.extraView.setVisibility(View.GONE);
		} else {
			itemView.specialIcon.setVisibility(View.GONE);
		}

		// The text color is set on every bind, so a recycled row never keeps its old color.
		if (selectedGroup != null && selectedGroup.getId() == group.getId()) {
			itemView.nameText.setTextColor(context.getResources().getColor(
					R.color.gray_999999));
		} else {
			itemView.nameText.setTextColor(context.getResources().getColor(
					R.color.color_333333));
		}

		if (selectable) {
			itemView.checkBox.setVisibility(View.VISIBLE);
			if (isGroupChecked(group.getId())) {
				itemView.checkBox.setChecked(true);
			} else {
				itemView.checkBox.setChecked(false);
			}
		} else {
			itemView.checkBox.setVisibility(View.GONE);
		}

		// Handlers are reattached on each bind so a recycled row reports its current group. The
		// listener is read at click time, so calling setListener after binding still takes effect.
		itemView.primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPrimaryAction(group);
				}
			}
		});
		itemView.secondaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSecondaryAction(group);
				}
			}
		});
		return convertView;
	}

	protected boolean isGroupChecked(int id) {
		// Linear scan by id; a null or empty list means unchecked.
		if (checkedGroups == null || checkedGroups.isEmpty()) {
			return false;
		}

		for (PersonGroup group : checkedGroups) {
			if (id == group.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Receives the group of the row whose primary or secondary button was clicked.
	 */
	public static interface OnGroupActionListener {
		public void onPrimaryAction(PersonGroup group);

		public void onSecondaryAction(PersonGroup group);
	}
}
