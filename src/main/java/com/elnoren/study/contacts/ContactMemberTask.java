package com.elnoren.study.contacts;

import android.content.Context;

/**
 * Fetches one list of a department's members. start takes (url, result class name); the
 * response is passed to onUpdateProgress on the worker thread and then to onPostExecute.
 */
public class ContactMemberTask extends SingleListFetchTask<ContactPersonInfo> {

	public ContactMemberTask(Context context) {
		super(context);
	}

	public void start(String[] params) {
		execute((Object[]) params);
	}
}
