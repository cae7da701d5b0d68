/*
 * Opens course links carried by chat attachments in a separate web viewer. Creating the view
 * parses the chat, course and class ids from the launch parameters' extras and starts a loader
 * that fetches the chat's attachments. The loader's background listener turns the response into
 * Attachment objects, and the main-thread callback queues them. Chat message events for the same
 * chat id join the same queue. Attachments open only while the fragment is resumed; otherwise they
 * wait in the queue, and one is taken each time the fragment resumes.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.event.ChatMessageEvent;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppHomeFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于会话详情打开附件带有参数 将此参数转换为会话内容处理
 */
@NBSInstrumented
public class ChatAttachmentFragment extends WebAppHomeFragment{
	/**
	 * Fixed id that lets registerHidReceiver and handleLoadResult destroy the same loader before a
	 * new load and after a finished one.
	 */
	private static final int LOADER_ID = 0x8002;
	private WebViewerParams params;
	private String clazzId;
	private String courseId;
	private String chatId;
	//是否处于可见状态
	private boolean resumed;

	/**
	 * Attachments waiting to be opened, in arrival order. Loads and paused-time chat events add to
	 * it, and entries are taken from the front.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public static ChatAttachmentFragment newInstance(WebViewerParams params) {
		ChatAttachmentFragment fragment = new ChatAttachmentFragment();
		Bundle args = new Bundle();
		args.putParcelable("webViewerParams", params);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The guard keeps a repeated onCreateView from registering twice; onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Must be read before registerHidReceiver, which returns without loading when params is
		// null.
		params = (WebViewerParams) this.getArguments().get("webViewerParams");
		registerHidReceiver();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void registerHidReceiver() {
		if (params == null) {
			return;
		}
		try {
			// The extras are a JSON string, and a missing key gives an empty id through optString
			// rather than an error. A parse failure lands in the catch below, so no load starts
			// and the loading view is never shown.
			JSONObject jsonObj = NBSJSONObjectInstrumentation.init(params.getExtras());
			clazzId = jsonObj.optString("clazzId");
			courseId = jsonObj.optString("courseId");
			chatId = jsonObj.optString("chatId");
			// Dropping the old loader first makes initLoader create a fresh one with the new URL
			// instead of reusing an earlier result under the same id.
			getLoaderManager().destroyLoader(LOADER_ID);
			Bundle args = new Bundle();
			String uid = AccountManager.getInstance().getAccount().getUid();
			// The format placeholders are filled in the order chat id, user id, course id, class
			// id.
			String attachmentUrl =  String.format(FanyaUrls.getChatAttachmentsUrl(), chatId, uid, courseId, clazzId);
			args.putString("apiUrl",attachmentUrl );
			getLoaderManager().initLoader(LOADER_ID, args, new ChatLoaderCallbacks());
			loadingView.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		resumed = true;
		// At most one queued attachment opens per resume; the rest wait for later resumes.
		if (attachments.size() > 0){
			Attachment attachment = attachments.get(0);
			attachments.remove(0);
			openCourse(attachment);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread, so the queue and the resumed flag are only touched from that
	 * thread, as in the loader callbacks.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(ChatMessageEvent event) {
		// Messages from other chats are ignored.
		if (StringUtils.isEqual(event.getChatId(), chatId)) {
			Attachment attachment =  Attachment.getAttachmentFromJson(event.getAttachmentJson());
			if (resumed){
				openCourse(attachment);
			}else {
				attachments.add(attachment);
			}
		}
	}

	/**
	 * Does nothing unless the attachment has a chat course with a non-empty URL.
	 */
	private void openCourse(Attachment attachment) {
		if (attachment.getAtt_chat_course() != null){
			String uid = AccountManager.getInstance().getAccount().getUid();
			String puid = AccountManager.getInstance().getAccount().getPuid();
			AttChatCourse chatCourse = attachment.getAtt_chat_course();
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(2);
			String url = chatCourse.getUrl();
			if (!StringUtils.isEmpty(url)){
				// Picks the separator so the extra parameters join any existing query: "page"
				// becomes "page?tid=...", while "page?a=1" becomes "page?a=1&tid=...".
				if (url.contains("?")){
					url = url + "&";
				}else{
					url = url + "?";
				}
				// tid carries the account's uid, and uid carries its puid.
				params.setUrl(url+"tid="+uid+"&uid="+puid+"&appTypeSk="+9);
				params.setTitle("");
				Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
				intent.putExtra("webViewerParams", params);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
			}
		}
	}


	private final class ChatLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(getActivity(), args);
			loader.setOnCompleteListener(new AttachmentLoadListener());
			return loader;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleLoadResult(loader, (Result) data);
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}
		
		/**
		 * Runs on the main thread with the list the background listener stored in result; a status
		 * other than 1 discards the data.
		 */
		public void handleLoadResult(Loader<Result> loader, Result result) {
			loadingView.hide();
			if (result.getStatus() == 1){
				List<Attachment> attachmentList = (List<Attachment>) result.getData();
				attachments.addAll(attachmentList);
				// The first queued entry opens at once only when it is non-null and the fragment
				// is resumed; otherwise it waits for onResume.
				if (attachments.size() > 0){
					Attachment attachment = attachments.get(0);
					if (attachment != null && resumed){
						attachments.remove(0);
						openCourse(attachment);
					}
				}
			}
			// Destroying the loader after use keeps it from delivering this result again, which
			// would queue the same attachments twice.
			ChatAttachmentFragment.this.getLoaderManager().destroyLoader(LOADER_ID);
		}
	}

	@NBSInstrumented
	private class AttachmentLoadListener implements DataLoader.OnCompleteListener {
		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			try {
				JSONObject resultJson = NBSJSONObjectInstrumentation.init(result.getRawData());
				Gson gson = GsonProvider.getGson();
				List<Attachment> courses = new ArrayList<>();
				int status = resultJson.optInt("result");
				result.setStatus(status);
				JSONArray jsonArray = resultJson.optJSONArray("data");
				// Each element of "data" may carry a "message" array of attachments. Elements
				// without one are skipped, and all arrays are joined into one list.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject jsob = jsonArray.optJSONObject(i);
					Type attachmentType = new TypeToken<ArrayList<Attachment>>() {
					}.getType();
					JSONArray arr = jsob == null ? null : jsob.optJSONArray("message");
					if (arr == null) {
						continue;
					}
					// The array is written back to text so Gson can map it to the Attachment list
					// type.
					String json = !(arr instanceof JSONArray) ? arr.toString() : NBSJSONArrayInstrumentation.toString(arr);
					courses.addAll((List<Attachment>) (!(gson instanceof Gson) ? gson.fromJson(json, attachmentType) : NBSGsonInstrumentation.fromJson(gson, json, attachmentType)));
				}
				result.setData(courses);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
