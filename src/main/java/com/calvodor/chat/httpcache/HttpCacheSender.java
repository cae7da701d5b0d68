/*
 * Queues chat HTTP requests in a SQLite table and a single worker thread sends them. The worker
 * loads the oldest row, sends it through RKCloud.directChatRequest and deletes the row on success.
 * On a failure that is not a network error it raises the row's stored attempt count, and it drops
 * a row once that count passes 5. start must run before send, because send needs the live worker's
 * store. stop ends the worker.
 */
package com.calvodor.chat.httpcache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.storage.HttpRequestStore;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends cached HTTP requests from the rkcloud_chat_http table one at a time, oldest first, on one
 * background thread per start call.
 */
public final class HttpCacheSender {
	private String tag = getClass().getSimpleName();

	private SendThread sendThread;

	/**
	 * Interrupts the old worker and joins it before creating a new one, so two workers never poll
	 * the same table. If the join is interrupted, the flag is restored and the new worker still
	 * starts.
	 */
	public final synchronized void start(SQLiteDatabase database) {
		if (sendThread != null) {
			sendThread.interrupt();
			try {
				sendThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		sendThread = new SendThread(database);
		sendThread.setName("HttpCacheSend");
		sendThread.start();
	}

	/**
	 * The worker both stores the request and wakes up. With no worker, before start or after stop,
	 * the request is only logged and is not persisted.
	 */
	public final synchronized void send(Request request) {
		if (sendThread != null) {
			sendThread.insertRequest(request);
		} else {
			RKCloudLog.w(tag, "sendRequest but sendThread was null.");
		}
	}

	/**
	 * Does not join, so the worker may finish the send in progress before its loop sees running as
	 * false.
	 */
	public final synchronized void stop() {
		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
	}

	@NBSInstrumented
	private final class SendThread extends Thread {
		private final SQLiteDatabase database;
		private final HttpRequestStore store;
		/**
		 * Set by nextRequest for the row it just loaded, then read by run to delete or count that
		 * same row.
		 */
		private long rowId;
		/** 如果 <= 5,则表示尝试次数,大于则表示放弃当前请求 */
		private int retryCount;
		private AtomicBoolean running = new AtomicBoolean(false);

		public SendThread(SQLiteDatabase db) {
			this.database = db;
			store = new HttpRequestStore(db);
		}

		/**
		 * Runs on the caller's thread. The notify cuts short any waitMillis, so a new request goes
		 * out without waiting out the 30 second idle sleep.
		 */
		final void insertRequest(Request request) {
			long newId = store.insertRequest(request);
			RKCloudLog.d(tag, "insert new req id = " + newId);
			synchronized (this) {
				notify();
			}
		}

		/**
		 * running is set before the thread begins, otherwise run could see false and exit at once.
		 */
		@Override
		public final synchronized void start() {
			running.set(true);
			super.start();
		}

		@Override
		public final void run() {
			super.run();
			while (running.get()) {
				Request request = nextRequest();
				if (request != null) {
					RKCloudLog.d(tag, "retry cnt = " + retryCount + ", maxRetryCnt = 5");
					// A row is still sent at count 5 and is deleted unsent at 6. Counted failures
					// on counts 0 to 5 give six attempts.
					if (retryCount > 5) {
						// 超过了最大允许次数,放弃
						int delId = store.deleteRequest(rowId);
						RKCloudLog.w(tag, "retry cnt timeout ,so delete  req delId = " + delId);
					} else {
						// 进行尝试
						Result result = RKCloud.directChatRequest(request);
						if ((result != null) && (result.getResultCode() == Result.SUCCESS)) {
							int delId = store.deleteRequest(rowId);
							RKCloudLog.d(tag, "delete a req delId = " + delId);
						} else if (result != null && result.getResultCode() == Result.BAD_RESPONSE) {
							RKCloudLog.d(tag, "server was busy, so wait 100 ms.");
							waitMillis(100);
						} else if (result != null && (result.getResultCode() != Result.NO_NETWORK
								&& result.getResultCode() != Result.TIMEOUT)) {
							int inc = store.incrementRequestCount(rowId);
							RKCloudLog.w(tag, "not network error code so add retry count,, request errorCode = " + result.getResultCode() + ", increateId = " + inc);
							waitMillis(5 * 1000);
						} else {
							int resultCode = result.getResultCode();
							RKCloudLog.w(tag, "request errorCode = " + resultCode);
							waitMillis(5 * 1000);
						}
					}
				} else {
					// The table is empty, so the thread sleeps up to 30 seconds or until
					// insertRequest notifies.
					waitMillis(30 * 1000);
				}
			}
		}

		/**
		 * An interrupt here is only printed. Because interrupt clears running first, the loop then
		 * ends.
		 */
		private void waitMillis(long timeMillis) {
			synchronized (this) {
				try {
					wait(timeMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public final void interrupt() {
			running.set(false);
			super.interrupt();
		}

		/* 取出最早创建的一条请求 */
		private Request nextRequest() {
			Cursor cursor = null;
			if (!(database instanceof SQLiteDatabase)) {
				cursor = database.query("rkcloud_chat_http", null, null, null, null, null, "create_time ASC, _id ASC", "1");
			} else {
				cursor = NBSSQLiteInstrumentation.query(database, "rkcloud_chat_http", null, null, null, null, null, "create_time ASC, _id ASC", "1");
			}
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						rowId = cursor.getLong(cursor.getColumnIndex("_id"));
						retryCount = cursor.getInt(cursor.getColumnIndex("request_count"));
						String uri = cursor.getString(cursor.getColumnIndex("url"));
						int requestType = cursor.getInt(cursor.getColumnIndex("type"));

						Request request = new Request(requestType, RKCloud.getAPIHost(), uri);
						request.method = Request.Method.valueOf(cursor
								.getString(cursor.getColumnIndex("method")));
						request.params = new HashMap<String, String>();

						request.requestType = Request.RequestType.valueOf(cursor.getString(cursor
								.getColumnIndex("request_type")));
						request.requesterId = cursor.getString(cursor.getColumnIndex("request_id"));

						// The parameter column holds a JSON array of objects with "key" and
						// "value" fields. If a key repeats, the later value replaces the earlier
						// one in the HashMap.
						String p = cursor.getString(cursor.getColumnIndex("parameter"));
						if (!TextUtils.isEmpty(p)) {
							JSONArray ja = NBSJSONArrayInstrumentation.init(p);
							JSONObject json = null;
							int len = ja.length();
							for (int i = 0; i < len; i++) {
								json = ja.getJSONObject(i);
								request.params.put(json.getString("key"), json.getString("value"));
							}
						}
						return request;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Also runs after the return inside try, so the cursor is closed on every
					// path.
					cursor.close();
				}
			}
			return null;
		}
	}

}
