/*
 * Searches one chat conversation's text messages for a keyword and lists the matches page by page.
 * search resets the paging cursor and the results, then searchMessages queries the database on a
 * shared background executor. Each page is filtered and converted through buildConversationInfo
 * and sorted newest first. Senders not yet known as contacts are shown by uid until
 * loadContactInfos fetches them and refreshContactNames swaps in names and pictures. The keyword
 * and searchStartTime are shared between the UI thread and the background task, which reads them
 * under the fragment's monitor.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class ConversationSearchFragment extends BaseSearchFragment implements AdapterView.OnItemClickListener {

	private EMConversation conversation;
	private ChatRecordSearchResultAdapter adapter;
	private List<ConversationInfo> resultList = new ArrayList<>();
	/**
	 * Static, so every instance of this fragment queues its searches on the same executor.
	 */
	private static Executor searchExecutor = ExecutorFactory.newExecutor(2, 2, 10);
	/**
	 * Paging cursor the query searches back from. It starts 10 seconds past now so the newest
	 * messages fall in the first page, and each page moves it below its oldest message.
	 */
	protected long searchStartTime = System.currentTimeMillis() + 10000;
	/**
	 * Read from CommonCodes.EXTRA_FROM; openChat uses it to choose the chat screen.
	 */
	private int sourceType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		String conversationId = arguments.getString("conversationId");
		if (!TextUtils.isEmpty(conversationId)) {
			conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
		}
		// Without a conversation there is nothing to search, so the host activity is closed.
		if (conversation == null) {
			getActivity().finish();
			return;
		}
		noDataTipView.setTipText(getString(R.string.common_no_search_result));
		sourceType = arguments.getInt(CommonCodes.EXTRA_FROM);
		adapter = new ChatRecordSearchResultAdapter(resultList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Reaching the end reruns the query for the current keyword; the cursor left by the last
		// page makes it return the next older batch.
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
			@Override
			public void onLoadNextPage() {
				searchMessages(keyword);
			}
		});
	}

	@Override
	public void search(String keyword) {
		super.search(keyword);
		// Reset under the same lock the background task holds while it reads and moves the cursor.
		synchronized (this) {
			searchStartTime = System.currentTimeMillis() + 10000;
		}
		resultList.clear();
		listView.setHasMoreData(true);
		searchMessages(keyword);
	}

	public void refreshContactNames() {
		for (ConversationInfo info : resultList) {
			// A non-empty title2 marks a result whose sender was unknown when built. Once that
			// contact is in the local store, its name and picture replace the uid and the mark is
			// cleared, so later refreshes skip it.
			if (TextUtils.isEmpty(info.getTitle2())) {
				continue;
			}
			ContactPersonInfo person = ContactPersonInfoDao.getInstance(getContext()).getPersonByUid(info.getTitle2());
			if (person == null) {
				continue;
			}
			info.setTitle2(null);
			info.setTitle(person.getShowName());
			info.setPic(person.getPic());
		}
		adapter.notifyDataSetChanged();
	}

	private void searchMessages(final String keyword) {
		final List<String> unknownSenders = new ArrayList<>();
		new AsyncTask<Void, Void, List<ConversationInfo>>() {
			@Override
			protected List<ConversationInfo> doInBackground(Void... params) {
				synchronized (ConversationSearchFragment.this) {
					// A task started for an older keyword returns nothing, so fast retyping does
					// not mix results from two searches.
					if (!TextUtils.equals(keyword, ConversationSearchFragment.this.keyword)) {
						return null;
					}
					if (ActivityUtils.isFinishing(getContext())) {
						return null;
					}
					// Up to 200 matching messages per page, searching upward from the cursor
					// toward older history.
					List<EMMessage> messages = conversation.searchMsgFromDB(
							keyword,
							searchStartTime,
							200,
							null,
							EMConversation.EMSearchDirection.UP);
					if (messages == null || messages.isEmpty()) {
						listView.setHasMoreData(false);
						return null;
					}
					listView.setHasMoreData(true);
					List<ConversationInfo> result = new ArrayList<>();
					Context context = getContext();
					if (messages != null) {
						for (EMMessage message : messages) {
							// Moves the cursor to the page's oldest time, then one below it: with
							// an oldest message at 1000 the next page starts at 999, below the
							// message already shown.
							if (searchStartTime > message.getMsgTime()) {
								searchStartTime = message.getMsgTime();
							}
							// Messages dropped by buildConversationInfo still move the cursor, so
							// they are not fetched again.
							ConversationInfo info = buildConversationInfo(context, message, keyword, unknownSenders);
							if (info != null) {
								result.add(info);
							}
						}
						searchStartTime -= 1;
					}
					// Sorts this page only; later pages hold older messages and are appended, so
					// resultList stays newest first overall.
					sortByLastMsgTime(result);
					return result;
				}
			}

			@Override
			protected void onPostExecute(List<ConversationInfo> infos) {
				// Rechecked on the UI thread because the keyword may have changed while the query
				// ran.
				if (!TextUtils.equals(keyword, ConversationSearchFragment.this.keyword)) {
					return;
				}
				if (ActivityUtils.isFinishing(getContext())) {
					return;
				}
				loadingView.setVisibility(View.GONE);
				// A null page with rows already shown just ends loading; with no rows at all it
				// shows the empty tip and returns before onLoadComplete.
				if (infos != null) {
					resultList.addAll(infos);
					adapter.notifyDataSetChanged();
				} else {
					if (resultList.isEmpty()) {
						adapter.notifyDataSetChanged();
						noDataTipView.setVisibility(View.VISIBLE);
						return;
					}
				}
				listView.onLoadComplete();
				noDataTipView.setVisibility(View.GONE);
				if (!unknownSenders.isEmpty()) {
					loadContactInfos(unknownSenders);
				}
			}
		}.executeOnExecutor(searchExecutor);
	}

	/**
	 * Returns null for a missing context, for messages carrying any of the tip, attachment, call,
	 * expression_id or temp_video_path attributes, for non-text messages, and for bodies not
	 * containing the keyword as an exact, case-sensitive substring.
	 */
	private ConversationInfo buildConversationInfo(Context context, EMMessage message, String keyword, List<String> unknownSenders) {
		if (context == null) {
			return null;
		}
		if (!TextUtils.isEmpty(message.getStringAttribute("chatMessageTip", null))) {
			return null;
		}
		if (!TextUtils.isEmpty(message.getStringAttribute("attachment", null))) {
			return null;
		}
		if (message.getBooleanAttribute("attChatCall", false)) {
			return null;
		}
		if (!TextUtils.isEmpty(message.getStringAttribute("expression_id", null))) {
			return null;
		}
		if (!TextUtils.isEmpty(message.getStringAttribute("temp_video_path", null))) {
			return null;
		}
		if (message.getType() != EMMessage.Type.TXT) {
			return null;
		}
		String body = ((EMTextMessageBody) message.getBody()).getMessage();
		if (body == null || !body.contains(keyword)) {
			return null;
		}
		ConversationInfo info = new ConversationInfo();
		info.setId(message.getMsgId());
		info.setContent(new SpannableString(body));
		info.setLastMsgTime(message.getMsgTime());
		String senderId = message.getFrom();
		ContactPersonInfo person = ContactPersonInfoDao.getInstance(getContext()).getPersonByUid(senderId);
		// Unknown sender: the uid is shown as the title and kept in title2 so refreshContactNames
		// can replace it later, and it is queued for loading.
		if (person == null) {
			unknownSenders.add(senderId);
			info.setTitle(senderId);
			info.setTitle2(senderId);
		} else {
			info.setTitle(person.getShowName());
			info.setPic(person.getPic());
		}
		return info;
	}

	private void loadContactInfos(List<String> uids) {
		if (uids == null || uids.isEmpty()) {
			return;
		}
		ContactInfoLoader2 infoLoader2 = ContactInfoLoader2.getInstance(getContext());
		infoLoader2.loadPersons(uids, new TaskCallbackAdapter() {
			@Override
			public void onPostExecute(Object msg) {
				// Nothing is refreshed on a null result or when the screen is closing.
				if (msg == null) {
					return;
				}
				if (ActivityUtils.isFinishing(getContext())) {
					return;
				}
				refreshContactNames();
			}
		});
	}

	private void sortByLastMsgTime(List<ConversationInfo> dataList) {
		Collections.sort(dataList, new Comparator<ConversationInfo>() {
			@Override
			public int compare(ConversationInfo c0, ConversationInfo c1) {
				return compareLastMsgTime(c0, c1);
			}

			public int compareLastMsgTime(ConversationInfo c0, ConversationInfo c1) {
				if (c0.getLastMsgTime() == c1.getLastMsgTime()) {
					return 0;
				}
				// Descending by lastMsgTime: a message at 2000 sorts before one at 1000.
				return c0.getLastMsgTime() > c1.getLastMsgTime() ? -1 : 1;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view,position,this);
		ConversationInfo info = (ConversationInfo) parent.getItemAtPosition(position);
		if (info != null) {
			openChat(info);
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	private void openChat(ConversationInfo conversationInfo) {
		Intent intent;
		// sourceType picks the course chat screen or the general one; the fragment arguments are
		// forwarded and EXTRA_FROM is overwritten.
		if (sourceType == CommonCodes.CODE_12) {
			intent = new Intent(getContext(), CourseChatForSearchActivity.class);
		} else {
			intent = new Intent(getContext(), ChattingForSearchActivity.class);
		}
		intent.putExtras(getArguments());
		intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_35);
		if (conversation.isGroup()) {
			intent.putExtra("imGroupName", conversation.conversationId());
		} else {
			intent.putExtra("imUsername", conversation.conversationId());
		}
		// The tapped message's time is passed as firstMsgTime for the chat screen to start from.
		intent.putExtra("firstMsgTime", conversationInfo.getLastMsgTime());
		startActivity(intent);
	}
}
