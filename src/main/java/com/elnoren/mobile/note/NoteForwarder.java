/*
 * Sends one or more notebooks as a forward request. It builds a multipart body with a sourceInfo
 * part (the serialized ForwardFrom), a destinationInfo part (source type, the notebook cids with
 * their uuids, and an attachment resource when from is 11), and an optional title and content. The
 * body is then posted through a DepDataLoader under one fixed loader id. The callback is told when
 * loading starts and finishes, and on success the first notebook is added to the forward history
 * and a note sync is requested. activity and loaderManager are set only by the Bundle constructor,
 * and forwardNotes depends on both.
 */
package com.elnoren.mobile.note;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ForwardFrom;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.group.ui.ForwardHelper.ForwardCallback;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NoteForwarder {

	/**
	 * The same id is used for every request, so starting a new forward replaces any loader still
	 * running from an earlier one.
	 */
	private static final int LOADER_ID = 0xFF13;

	private static NoteForwarder instance;

	private FragmentActivity activity;

	private LoaderManager loaderManager;

	protected ForwardCallback callback;

	private String title;

	private String content;

	private ForwardFrom forwardFrom;
	
	/**
	 * Read from the Bundle. The value 11 makes the request include the first attachment's
	 * resource.
	 */
	private int from;

	/**
	 * Lazily creates the shared instance with the protected constructor, which leaves activity,
	 * loaderManager and the Bundle fields unset.
	 */
	public static NoteForwarder getInstance() {
		if (instance == null) {
			synchronized (NoteForwarder.class) {
				if (instance == null) {
					instance = new NoteForwarder();
				}
			}
		}
		return instance;
	}

	protected NoteForwarder() {
	}

	public NoteForwarder(FragmentActivity activity, Bundle args) {
		this.activity = activity;
		this.loaderManager = activity.getSupportLoaderManager();
		title = args.getString("title");
		content = args.getString("content");
		forwardFrom = args.getParcelable("forwardFrom");
		from = args.getInt("from");
	}

	public void forwardNotes(List<NoteBook> notes, Map<String, String> uuidMap) {
		// Destroyed first because initLoader would otherwise reuse an existing loader with this id
		// and skip the new body.
		this.loaderManager.destroyLoader(LOADER_ID);
		if (this.callback != null) {
			callback.onLoadingStart();
		}
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// Changes the shared forwardFrom in place before it is serialized, so sourceInfo also
			// carries type 2.
			forwardFrom.setType(2);
			com.google.gson.Gson gson = GsonProvider.getGson();
			JSONObject sourceInfo = NBSJSONObjectInstrumentation.init(
					!(gson instanceof Gson) ? gson.toJson(forwardFrom)
							: NBSGsonInstrumentation.toJson(
									gson, forwardFrom));
			JSONObject destinationInfo = new JSONObject();
			destinationInfo.put("source_type", forwardFrom.getSource_type());
			destinationInfo.put("type", 2);
			JSONArray sourceCircles = new JSONArray();
			// uuidMap is looked up by notebook cid, so each notebook needs an entry under its own
			// cid.
			for (int i = 0; i < notes.size(); i++) {
				JSONObject sourceCircle = new JSONObject();
				sourceCircle.put("notebookCid", notes.get(i).getCid());
				sourceCircle.put("uuid", uuidMap.get(notes.get(i).getCid()));
				sourceCircles.put(sourceCircle);
			}
			// source_circles is stored as a JSON string rather than a nested array.
			destinationInfo.put("source_circles",
					!(sourceCircles instanceof JSONArray) ? sourceCircles
							.toString() : NBSJSONArrayInstrumentation
							.toString(sourceCircles));
			if (from == 11 ) {
				// This requires a non-empty attachment list. An empty or missing list throws and
				// falls into the failure branch below.
				destinationInfo.put("attachment", (forwardFrom
						.getAttachment()
						.get(0)).getAtt_resource());
			}
			multipartEntity.addPart("sourceInfo",
					createTextPart(!(sourceInfo instanceof JSONObject) ? sourceInfo
							.toString() : NBSJSONObjectInstrumentation
							.toString(sourceInfo)));
			multipartEntity.addPart(
					"destinationInfo",
					createTextPart(!(destinationInfo instanceof JSONObject) ? destinationInfo
							.toString() : NBSJSONObjectInstrumentation
							.toString(destinationInfo)));
			if (!StringUtils.isEmpty(title)) {
				multipartEntity.addPart("title", createTextPart(title));
			}
			if (!StringUtils.isEmpty(content)) {
				multipartEntity.addPart("content", createTextPart(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (this.callback != null) {
				callback.onLoadingFinish();
			}
			ToastUtils2.showToast(activity, "转发失败");
			return;
		}
		Bundle args = new Bundle();
		// Posts to the share endpoint for the current account's uid with the fixed argument 1.
		args.putString("url",
				ApiUrls.addShare(AccountManager.getInstance()
						.getCurrentAccount().getUid(), 1));
		this.loaderManager.initLoader(LOADER_ID, args,
				new ForwardLoaderCallbacks(multipartEntity, notes));
	}

	/**
	 * Wraps the text as a UTF-8 StringBody. It returns null only if that encoding is rejected.
	 */
	private ContentBody createTextPart(String content) {
		StringBody contentBody = null;
		try {
			contentBody = new StringBody(content, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return contentBody;
	}

	/**
	 * Wraps one notebook and its uuid into the list and map forms that forwardNotes expects.
	 */
	public void forwardNote(NoteBook note, String uuid) {
		List<NoteBook> notes = new ArrayList<NoteBook>();
		notes.add(note);
		Map<String, String> uuidMap = new HashMap<String, String>();
		uuidMap.put(note.getCid(), uuid);
		forwardNotes(notes, uuidMap);
	}

	public void setCallback(ForwardCallback callback) {
		this.callback = callback;
	}

	/**
	 * Holds the body and notebook list of a single request so the loader and the result handler
	 * use the same data.
	 */
	private final class ForwardLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<TData<JSONObject>> {
		MultipartEntity multipartEntity;

		List<NoteBook> notes;

		ForwardLoaderCallbacks(MultipartEntity multipartEntity,
				List<NoteBook> notes) {
			this.multipartEntity = multipartEntity;
			this.notes = notes;
		}

		@Override
		public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
			Loader<TData<JSONObject>> loader = null;
			switch (id) {
			case LOADER_ID:
				// Only LOADER_ID produces a loader, and it posts the stored multipart body. Any
				// other id returns null.
				loader = new DepDataLoader<JSONObject>(activity, args,
						multipartEntity, JSONObject.class, false);
				break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<TData<JSONObject>> loader,
				TData<JSONObject> data) {
			handleResult(loader, data);
		}

		public void handleResult(Loader<TData<JSONObject>> loader,
				TData<JSONObject> data) {
			// Destroys the loader before reporting, so the finished result is not delivered a
			// second time.
			loaderManager.destroyLoader(LOADER_ID);
			if (callback != null) {
				callback.onLoadingFinish();
			}
			// A result of 1 means success. An empty server message is replaced with a built-in
			// toast text, and on failure the error message falls back the same way.
			if (data.getResult() == 1) {
				String msg = data.getMsg();
				msg = StringUtils.isEmpty(msg) ? "转发成功" : msg;
				ToastUtils2.showToast(activity, msg);
				// Only the first notebook is recorded in the history, even when several were
				// forwarded.
				new ForwardHistoryManager().addNoteBook(activity, notes.get(0));
				if (callback != null){
					callback.onSuccess();
				}
				NoteSyncManager.getInstance(activity).requestSync(true);
			} else {
				String errorMsg = data.getErrorMsg();
				errorMsg = StringUtils.isEmpty(errorMsg) ? "转发失败" : errorMsg;
				ToastUtils2.showToast(activity, errorMsg);
			}
		}

		@Override
		public void onLoaderReset(Loader<TData<JSONObject>> loader) {
		}
	}
}
