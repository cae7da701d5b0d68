/*
 * Reuses FriendListAdapter's rows for contact people but hides the attention text on each one.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class PersonListAdapter extends FriendListAdapter {

	public PersonListAdapter(Context context, List<ContactPersonInfo> infoList) {
		super(context, infoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast below requires the superclass to return a FriendItemView.
		View view = super.getView(position, convertView, parent);
		((FriendItemView) view).attentionText.setVisibility(View.GONE);
		return view;
	}

}
