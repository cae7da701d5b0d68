package com.elnoren.study.contacts;

import android.content.Context;

import com.gartetor.task.TaskCallback;

/**
 * Loads the unit departments and their persons into the local store through ContactsSyncer and
 * reports to the callback: onPreExecute at once, onPostExecute with the sync's TMsg (result 1
 * updated, 2 unchanged, otherwise failed).
 */
public class DeptLoader {

	private ContactsSyncer syncer;

	public DeptLoader(Context context) {
		syncer = new ContactsSyncer(context);
	}

	/** Syncs all units, sending the stored digest so that an unchanged list is not sent again. */
	public void load(TaskCallback callback) {
		if (callback != null) {
			callback.onPreExecute();
		}
		syncer.syncAll(false, callback);
	}

	/** Syncs the departments of one unit (folder). */
	public void load(TaskCallback callback, String folderId) {
		if (callback != null) {
			callback.onPreExecute();
		}
		syncer.syncDept(false, callback, folderId);
	}

	/** Syncs all units in full, without the stored digest. */
	public void reload(TaskCallback callback) {
		if (callback != null) {
			callback.onPreExecute();
		}
		syncer.syncAll(true, callback);
	}
}
