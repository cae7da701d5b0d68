/*
 * Binds a list of contact records to rows showing avatar, name, school name and, when present,
 * flower statistics, reusing row views through a ViewHolder kept in each view's tag. The list is
 * held by reference, not copied, so the owner's edits appear after notifyDataSetChanged. A click
 * on a row's attention view hands that row's record to the registered OnPersonClickListener.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PersonShieldAdapter extends BaseAdapter {

	private List<ContactPersonInfo> contactList;
	private Context context;
	private OnPersonClickListener personClickListener;
	private ContactManager contactManager;

	public PersonShieldAdapter(List<ContactPersonInfo> contactList,
			Context context) {
		this.contactList = contactList;
		this.context = context;
		contactManager = ContactManager.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return contactList == null ? 0 : contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList == null ? null : contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; every position reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and their children looked up only for new rows; recycled rows reuse
		// the holder stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dynamic_user_shield, null);
			holder = new ViewHolder();
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
			holder.flowerView = (StatisUserDataView) convertView
					.findViewById(R.id.userFlower);
			holder.attentionView = (TextView) convertView
					.findViewById(R.id.tv_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ContactPersonInfo info = contactList.get(position);
		loadAvatar(info, holder.avatarView);
		holder.nameView.setText(info.getName());
		holder.unitView.setText(info.getSchoolname());
		
		// 1 when the person has a friend status, else 0
		int isfriend = contactManager.getFriendStatus(info.getUid()) != 0 ? 1 : 0;
		UserFlowerData userFlowerData = info.getUserFlowerData();
		// Rows whose flower data has not been fetched yet hide the flower view until the owner
		// fills it in. The view must be made visible again here because a recycled row may have
		// hidden it.
		if (userFlowerData != null) {
			Account account = info.toUserInfo();
			holder.flowerView.bindData(userFlowerData, account, isfriend);
			holder.flowerView.setVisibility(View.VISIBLE);
		} else {
			holder.flowerView.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so a recycled row reports its current record,
		// captured through the final info, and not the one it first showed.
		holder.attentionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The listener is read at click time, so it may be set after the rows are built.
				if (personClickListener != null) {
					personClickListener.onPersonClick(info);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		return convertView;
	}

	/**
	 * Passes the picture URL and the default head-portrait drawable resource to the shared image
	 * loader.
	 */
	private void loadAvatar(ContactPersonInfo info, CircleImageView avatarView) {
		ActivityUtils.loadImage(context, info.getPic(), avatarView,
				R.drawable.icon_user_head_portrait);
	}

	public void setOnPersonClickListener(OnPersonClickListener listener) {
		personClickListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		CircleImageView avatarView;
		TextView nameView;
		TextView unitView;
		StatisUserDataView flowerView;
		TextView attentionView;
	}

	public interface OnPersonClickListener {
		void onPersonClick(ContactPersonInfo info);
	}
}
