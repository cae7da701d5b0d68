/*
 * Extends ContactsExpandableAdapter and overrides bindPersonView only to call the parent's
 * version, so person rows bind exactly as in the base adapter.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;

public class PersonItemAdapter extends ContactsExpandableAdapter {

	public PersonItemAdapter(Context context) {
		super(context);
	}

	@Override
	protected View bindPersonView(final ContactPersonInfo person, View convertView) {
		return super.bindPersonView(person, convertView);
	}
}
