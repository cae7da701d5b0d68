/*
 * Lists the teacher's courses as expandable groups, each with its classes as children, and expands
 * every group after each load. doInBackground fetches the courses, loadSuccess hands them to the
 * adapter, and load runs on every onResume. Tapping a course header opens CourseDetailFragment
 * through ActivityLauncher. Tapping a class stores its course in CourseClazzHolder. A worker
 * thread then loads the class into the holder, and on the UI thread CourseDetailFragment is opened
 * through FragmentLauncher. The loading flag and the wait view stop two opens from overlapping.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.ui.course.CourseDetailFragment;
import com.elnoren.fanya.aphone.ui.course.TeacherClassAdapter;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.AppConfig;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 老师班级列表
 */
@NBSInstrumented
public class TeacherClassFragment extends BaseHttpLoadFragment implements View.OnClickListener {

	private ExpandableListView classList;
	private TeacherClassAdapter courseAdapter;
	private boolean loading;
	private View waitView;

	@Override
	protected Object doInBackground() {
		return loadCourses();
	}

	@Override
	protected void loadSuccess(Object result) {
		// The result must be the ArrayList<Course> from loadCourses, or this cast fails.
		showCourses((ArrayList<Course>) result);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.teacherclass_activity, null);
		classList = (ExpandableListView) rootView.findViewById(R.id.lv_class);
		waitView = rootView.findViewById(R.id.pgWait);
		waitView.setVisibility(View.GONE);
		Button btnBack = (Button) rootView.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("");
		btnBack.setOnClickListener(this);
		// The title view id comes from the com.gartetor resource class, not this app's R.
		TextView tvTitle = (TextView) rootView.findViewById(com.gartetor.R.id.tv_title);
		tvTitle.setText(R.string.my_class);
		courseAdapter = new TeacherClassAdapter(getActivity());
		classList.setAdapter(courseAdapter);
		classList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning false lets ExpandableListView handle the click itself, so a fast
				// repeat tap toggles the group instead of opening a screen.
				if(CommonUtils.isFastClick()){
					return false;
				}
				Course course = courseAdapter.getCourse(groupPosition);
				CourseDetailFragment courseDetailFragment = CourseDetailFragment.newInstance(course);
				Intent intent = new Intent();
				// The fragment is launched by naming its class in an Intent and copying its
				// arguments into the extras, rather than adding this instance.
				intent.setClassName(getActivity(), courseDetailFragment.getClass().getName());
				intent.putExtras(courseDetailFragment.getArguments());
				ActivityLauncher.launchFragment(getContext(), intent);
				// Returning true consumes the click, so opening details does not also collapse or
				// expand the group.
				return true;
			}
		});
		classList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(CommonUtils.isFastClick()){
					return false;
				}
				// The holder's course is set before the null check, so it changes even when no
				// class is found.
				CourseClazzHolder.course = courseAdapter.getCourse(groupPosition);
				Clazz clazz = courseAdapter.getClazz(groupPosition, childPosition);
				if (clazz == null) {
					// Returning false passes the click on to the list's default handling.
					return false;
				}
				Intent i = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
				i.putExtra("from", 1);
				openClazz(clazz, i);
				return true;
			}
		});
		return rootView;
	}

	private void openClazz(final Clazz clazz, final Intent intent) {
		if (loading) {
			return;
		}
		loading = true;
		waitView.setVisibility(View.VISIBLE);
		final Activity activity = getActivity();
		new Thread() {
			public void run() {
				// Fetches the class by id with the holder's course and replaces the holder's class
				// with the result; null means the load failed.
				CourseClazzHolder.clazz = ChapterRemoteApi.loadTeacherClazz(activity, clazz.id, loadListener,
						CourseClazzHolder.course);
				// If the activity is finishing, the thread stops without posting back to the UI.
				if (activity.isFinishing()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						waitView.setVisibility(View.GONE);
						loading = false;
						if (CourseClazzHolder.clazz == null) {
							Toast.makeText(activity, R.string.error_data, Toast.LENGTH_LONG).show();
							return;
						}
						// The detail screen is opened for the group's course held in the holder,
						// not for the class itself.
						CourseDetailFragment courseDetailFragment = CourseDetailFragment.newInstance(CourseClazzHolder.course);
						FragmentLauncher.startFragment(activity, courseDetailFragment.getClass(), courseDetailFragment.getArguments());

					}
				});
			}
		}.start();

	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	protected void showCourses(ArrayList<Course> courses) {
		AppConfig.courseListLoaded = true;
		courseAdapter.setCourses(courses);
		courseAdapter.notifyDataSetChanged();
		// Groups are expanded after notifyDataSetChanged so that the group count matches the new
		// courses.
		expandAllGroups();
	}

	protected ArrayList<Course> loadCourses() {
		return ChapterRemoteApi.loadTeacherCourses(getActivity(), loadListener);
	}

	public void expandAllGroups() {
		int num = courseAdapter.getGroupCount();
		// For example, 3 courses give a group count of 3, so groups 0, 1 and 2 are expanded.
		for (int i = 0; i < num; i++) {
			classList.expandGroup(i);// 这个方法可以实现默认全部展开。
		}
	}

	/**
	 * API results are posted to the UI thread and dropped once the activity is finishing.
	 */
	private ChapterRemoteApi.ApiCallback loadListener = new ChapterRemoteApi.ApiCallback() {
		public void onResult(final JSONObject info, final boolean auth) {
			uiHandler.post(new Runnable() {
				public void run() {
					if (ActivityUtils.isFinishing(getActivity())) {
						return;
					}
					VerifyCodeHelper.handleVerifyResult(getActivity(), info, auth);
				}
			});
		}
	};
	private Handler uiHandler = new Handler();

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.btnBack:
				getActivity().onBackPressed();
				// The custom animation is set right after onBackPressed so it applies to the
				// transition that back starts.
				getActivity().overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
