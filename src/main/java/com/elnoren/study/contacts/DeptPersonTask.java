package com.elnoren.study.contacts;

import android.content.Context;

import com.gartetor.task.TaskCallback;

/**
 * Fetches a department's sub departments and its persons in one task. start takes pairs of
 * (url, result class name); the result is the list of responses in that order.
 */
public class DeptPersonTask extends MultiListFetchTask {

	public DeptPersonTask(Context context) {
		super(context);
	}

	@Override
	public void setTaskListener(TaskCallback listener) {
		setCallback(listener);
	}

	public void start(String[] params) {
		execute((Object[]) params);
	}
}
