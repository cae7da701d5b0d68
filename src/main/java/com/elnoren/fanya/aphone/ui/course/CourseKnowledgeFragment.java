/*
 * Shows a course's chapter list and reloads it every time the fragment resumes. onCreateView takes
 * the course and class from the shared CourseClazzHolder. onResume then calls load. When showMode
 * is 0, load runs the base class's load, whose result reaches loadSuccess, then onCourseLoaded,
 * then refreshList. Otherwise it forces every chapter open or locked and refreshes straight away.
 * fetchKnowledge asks ChapterRemoteApi to update chapter status, and its callback hands the JSON
 * reply to VerifyCodeHelper on the handler's thread. Tapping a row writes the course and class
 * back to the holder, then either shows a not-open notice for a locked chapter or opens
 * KnowledgePagerActivity.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.utils.LogUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.ChapterRemoteApi.ApiCallback;
import com.elnoren.fanya.common.api.SettingsEntry;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class CourseKnowledgeFragment extends BaseHttpLoadFragment implements AdapterView.OnItemClickListener {

	public static String sharedCourseRef;

	private ListView knowledgeList;
	private ChapterAdapter chapterAdapter;
	private Course course;
	private Clazz clazz;

	/**
	 * A value of 0 loads through the base class. A value of 1 forces every chapter OPEN and 2
	 * forces every chapter LOCK, and both just refresh the list with no network call.
	 */
	private int showMode = 0;
	/**
	 * The first load calls super.load() and every later resume calls super.load(false). The flag
	 * is cleared only after the first call has been made.
	 */
	private boolean firstLoad = true;
	/**
	 * While true, each refreshList scrolls the list to the adapter's selected index.
	 */
	private boolean autoScroll = true;
	/**
	 * Created with the fragment, so posted runnables run on the looper of the thread that
	 * constructed it.
	 */
	private Handler handler = new Handler();

	private ApiCallback loadListener = new ApiCallback() {

		@Override
		public void onResult(final JSONObject resultJs, final boolean success) {
			// The reply is posted instead of handled in place, so VerifyCodeHelper runs on the
			// handler's thread whatever thread calls onResult.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// By the time the posted runnable runs, the host activity may be finishing,
					// and then the reply is dropped.
					if(ActivityUtils.isFinishing(getActivity())){
						return;
					}

					VerifyCodeHelper.handleVerifyResult(getActivity(), resultJs, success);
				}
			});
		}
	};

	public CourseKnowledgeFragment() {
	}

	@Override
	protected Object doInBackground() {
		return fetchKnowledge();
	}

	@Override
	protected void loadSuccess(Object data) {
		// The cast relies on doInBackground returning the SettingsEntry built by fetchKnowledge.
		onCourseLoaded((SettingsEntry) data);
	}

	protected void onCourseLoaded(SettingsEntry data) {
		// The entry itself is not read; a successful load just redraws the list from the course's
		// own chapterList.
		refreshList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the XML root's layout params are not applied.
		View view = inflater.inflate(R.layout.frag_course_knowledge, null);
		knowledgeList = (ListView) view.findViewById(R.id.listView);
		// Course and class are copied once from the static holder here. Later changes to the
		// holder reach this fragment only when the view is recreated.
		course = CourseClazzHolder.course;
		clazz = CourseClazzHolder.clazz;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs knowledgeList, which onCreateView has already set by this point.
		knowledgeList.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from KnowledgePagerActivity fetches chapter
		// status again.
		load();
	}

	protected SettingsEntry fetchKnowledge() {
		// The loop stops at the first call that does not throw, and each throwing call is logged
		// and retried. In every case an empty SettingsEntry is returned; the fetched status itself
		// reaches the UI through loadListener.
		for (int i = 0; i < 3; i++) {// 最多尝试三次
			try {
				ChapterRemoteApi.updateStatus(getActivity(), clazz, loadListener);
				break;
			} catch (Exception e) {
				LogUtils.e("updateStatus error!", e);
			}
		}
		return new SettingsEntry();
	}

	private void refreshList() {
		// Nothing is shown when the holder had no course at view creation.
		if (course == null) {
			return;
		}

		// When hosted by CourseKnowledgeActivity, the activity refreshes its own course display
		// before the list is redrawn.
		if (getActivity() instanceof CourseKnowledgeActivity) {
			((CourseKnowledgeActivity) getActivity()).refreshCourse();
		}

		// The adapter is built once over course.chapterList. Later refreshes only call
		// notifyDataSetChanged on that same adapter.
		if (chapterAdapter == null) {
			chapterAdapter = new ChapterAdapter(getActivity(), course.chapterList);
			knowledgeList.setAdapter(chapterAdapter);
		}
		chapterAdapter.notifyDataSetChanged();

		if (autoScroll) {
			int selectedIndex = chapterAdapter.getSelectedIndex();
			knowledgeList.setSelection(selectedIndex);
		}
	}

	@Override
	protected void load() {
		if (showMode == 0) {
			if (firstLoad) {
				super.load();
				firstLoad = false;
			} else {
				super.load(false);
			}
		} else {
			// A null chapterList skips the status override but still refreshes the list.
			if (course.chapterList != null) {
				for (Knowledge knowledge : course.chapterList) {
					if (showMode == 1) {
						knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
					} else if (showMode == 2) {
						knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
					}
				}
			}
			refreshList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// This runs before the early returns, so even an ignored tap resets the holder to this
		// fragment's course and class.
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;

		// Each early return calls onItemClickExit to pair with the onItemClickEnter above.
		if (loadingView != null && loadingView.isLoading()) {
			// 如果加载则按钮禁用
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		Knowledge knowledge = (Knowledge) knowledgeList.getItemAtPosition(position);
		// The cast assumes every row of the list is a Knowledge.
		if (knowledge.layer == 1) {
			// 不可点
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("老师暂时未开放该章节");
			builder.setPositiveButton("确定", null);
			AlertDialog dialog = builder.show();
			DialogManager.getInstance().addDialog(dialog);
		} else {
			// The intent carries no extras.
			startActivity(new Intent(getActivity(), KnowledgePagerActivity.class));
		}
		NBSActionInstrumentation.onItemClickExit();
	}

}
