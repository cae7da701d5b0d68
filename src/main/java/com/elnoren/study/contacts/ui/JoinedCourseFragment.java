/*
 * Lists the classes the current account has joined, fetched in one request and built from two
 * parts of the response. Classes nested under each course come first, linked back to their course
 * and marked with state 1, followed by the top-level class entries, with addClazzIfAbsent dropping
 * repeats by id. The merged list replaces the adapter's contents. When the fragment was opened for
 * forwarding, a tap forwards the class chat after a confirm dialog; otherwise it opens
 * ClazzMemberFragment for that class.
 */
package com.elnoren.study.contacts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.JsonBeanMapper;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.SearchableListFragment;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.R;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JoinedCourseFragment extends SearchableListFragment {

	private ClazzAdapter adapter;

	private List<Clazz> clazzList;

	/**
	 * Read from CommonCodes.EXTRA_FROM; stays 0 when there are no arguments, which makes a tap
	 * open the member list.
	 */
	private int sourceType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleBar.titleView.setText("加入的课程");
		listView.onRefreshComplete();

		Bundle bundle = getArguments();
		if (bundle != null) {
			sourceType = bundle.getInt(CommonCodes.EXTRA_FROM);
		}

		clazzList = new ArrayList<Clazz>();
		adapter = new ClazzAdapter(clazzList);
		listView.setAdapter(adapter);

		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadView.setVisibility(View.GONE);
				loadClazzes();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Clazz clazz = (Clazz) parent.getItemAtPosition(position);
				openClazz(clazz);
			}
		});
		loadClazzes();
	}

	private void loadClazzes() {
		// Each failed guard returns before the loading view is shown, so nothing on screen
		// changes.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			return;
		}
		if (AccountManager.getInstance().isAccountIncomplete()) {
			return;
		}
		String puid = AccountManager.getInstance().getCurrentAccount()
				.getPuid();
		if (TextUtils.isEmpty(puid)) {
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		String url = ApiUrls.getPersonClazzFields(activity, puid);
		new AsyncTask<String, Boolean, List<Clazz>>() {
			@Override
			protected List<Clazz> doInBackground(String... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(List<Clazz> result) {
				handleResult(result);
			}

			@Override
			protected void onProgressUpdate(Boolean... progresses) {
				handleProgress(progresses);
			}

			protected List<Clazz> loadInBackground(String... params) {
				String responseStr = NetworkUtils.getContent(params[0]);
				if (TextUtils.isEmpty(responseStr)) {
					this.publishProgress(false);
					return null;
				}
				JsonBeanMapper clazzMapper = new JsonBeanMapper<Clazz>(
						Clazz.class);
				JsonBeanMapper courseMapper = new JsonBeanMapper<Course>(
						Course.class);

				ArrayList<Clazz> clazzListTemp = null;
				ArrayList<Course> courseList = null;

				try {
					JSONObject json = new JSONObject(responseStr);
					// Expects data[0] to hold a "clazz" list and a "course" list; a missing data
					// array throws and is reported as a failure.
					json = json.optJSONArray("data").optJSONObject(0);
					clazzListTemp = clazzMapper.parseListField(json, "clazz");
					courseList = courseMapper.parseListField(json, "course");
					ArrayList<Clazz> clazzListTemp2 = new ArrayList<Clazz>();
					if (courseList != null) {
						for (Course course : courseList) {
							// A course with no nested list contributes nothing. The nested list is
							// then removed from the course, and each class keeps its course
							// through its own course field instead.
							ArrayList<Clazz> clazzList = course.clazzList != null ? course.clazzList : new ArrayList<Clazz>();
							course.clazzList = null;
							for (Clazz clazz : clazzList) {
								clazz.course = course;
								// State 1 is what makes ClazzAdapter show the tag on this row.
								clazz.state = 1;
								addClazzIfAbsent(clazzListTemp2, clazz);
							}
						}
					}
					// These are added after the course-derived classes, so when both carry the
					// same id, the course-derived entry is the one kept.
					if (clazzListTemp != null) {
						for (Clazz clazzTemp : clazzListTemp) {
							addClazzIfAbsent(clazzListTemp2, clazzTemp);
						}
					}
					return clazzListTemp2;
				} catch (Exception e) {
					e.printStackTrace();
					this.publishProgress(false);
				}
				return null;
			}

			protected void handleProgress(Boolean... progresses) {
				// An empty response or a parse failure reports false, showing a toast and the
				// reload button.
				if (!progresses[0]) {
					ToastUtils2.showResToast(activity,
							R.string.exception_data_get_error);
					reloadView.setVisibility(View.VISIBLE);
				}
			}

			protected void handleResult(List<Clazz> result) {
				loadingView.setVisibility(View.GONE);
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				listView.hideLoadMore();
				if (result == null) {
					return;
				}
				// A null result keeps the old rows; otherwise the list is replaced, not appended.
				clazzList.clear();
				clazzList.addAll(result);
				if (clazzList.isEmpty()) {
					noDataTipView.setVisibility(View.VISIBLE);
				} else {
					noDataTipView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

		}.execute(url);
	}

	private void openClazz(Clazz clazz) {
		// For forwarding, the title joins both names: course "Math" and class "A1" give
		// "Math(A1)". The chat id comes from the class and the picture from its course.
		if (sourceType == CommonCodes.FROM_FORWARD) {
			ConversationInfo info = new ConversationInfo();
			info.setId(clazz.chatid);
			info.setTitle(clazz.course.name + "(" + clazz.name + ")");
			info.setContent(new SpannableString(clazz.name));
			info.setType(ConversationInfo.TYPE_CHAT_COURSE);
			info.setPic(clazz.course.imageurl);
			confirmForward(info);
		} else {
			Bundle data = new Bundle();
			// ClazzMemberFragment reads this "clazz" argument in onActivityCreated.
			data.putParcelable("clazz", clazz);
			FragmentLauncher.startFragment(getContext(),
					ClazzMemberFragment.class, data);
		}
	}

	/**
	 * 转发确认窗口
	 * 
	 * @param conv
	 *            要转发的会话
	 */
	private void confirmForward(final ConversationInfo conv) {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		String name = conv.getTitle();
		// The "(群聊)" suffix is added only for TYPE_CHAT_GOURP; openClazz builds TYPE_CHAT_COURSE,
		// so its title is shown as is.
		dialog.setMessage("确定转发至\n\n"
				+ (conv.getType() == ConversationInfo.TYPE_CHAT_GOURP ? name + "(群聊)" : name));
		dialog.setNegativeButton(getString(R.string.comment_cancle),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton(getString(R.string.comment_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						dialog.dismiss();
						forwardConversation(conv);
					}
				});
		dialog.show();
	}

	private void forwardConversation(ConversationInfo conversationInfo) {
		CallbackRegistry.getAttachmentFactory().forwardConversation(activity,
				conversationInfo);
	}

	// 已有相同id的班级，或列表非空时班级没有聊天id，则不加入
	private void addClazzIfAbsent(List<Clazz> list, Clazz clazz) {
		// Example: with id 1 already in the list, a class with id 1 is skipped, and so is one with
		// id 2 and an empty chatid; an empty list accepts the first class whatever its chatid.
		for (Clazz temp : list) {
			if (temp.id.equals(clazz.id)
					|| TextUtils.isEmpty(clazz.chatid)) {
				return;
			}
		}
		list.add(clazz);
	}

}
