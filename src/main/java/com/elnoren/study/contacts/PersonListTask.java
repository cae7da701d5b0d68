package com.elnoren.study.contacts;

import android.content.Context;

import com.gartetor.task.TaskCallback;

/**
 * Fetches one list of persons. start takes (url, result class name); the response is passed to
 * onUpdateProgress on the worker thread (to cache it) and then to onPostExecute.
 */
public class PersonListTask<T> extends SingleListFetchTask<T> {

	public PersonListTask(Context context) {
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
