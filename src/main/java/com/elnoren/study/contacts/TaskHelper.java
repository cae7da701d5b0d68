package com.elnoren.study.contacts;

import android.content.Context;

import com.gartetor.task.TaskCallback;

/**
 * Runs the contacts sync for a list screen: onPreExecute at once, then onPostExecute with the
 * sync's TMsg (result 1 updated, 2 unchanged, otherwise failed).
 */
public class TaskHelper {

	private Context context;

	public TaskHelper(Context context) {
		this.context = context;
	}

	public void execute(TaskCallback callback) {
		if (callback != null) {
			callback.onPreExecute();
		}
		new ContactsSyncer(context).syncAll(callback);
	}
}
