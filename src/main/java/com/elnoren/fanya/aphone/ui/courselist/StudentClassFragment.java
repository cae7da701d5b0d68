/*
 * Shows the logged-in student's classes in a grid and opens the course screen for a tapped class.
 * doInBackground fetches the class list by the account's puid, and loadSuccess puts the result
 * into the grid adapter. load is called on every onResume, so the list refreshes whenever the
 * fragment comes back. A tap starts a worker thread that loads the class's course into the static
 * CourseClazzHolder, then returns to the UI thread to start StudentCourseActivity. The loading
 * flag and the wait view stop a second open from starting while one is running.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.ui.course.CourseRecommendAdapter;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.AppConfig;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 学生班级列表
 */
@NBSInstrumented
public class StudentClassFragment extends BaseHttpLoadFragment implements View.OnClickListener {

    private CourseRecommendAdapter classAdapter;
    private TextView emptyTipView;
    /**
     * Set when openClazz starts and cleared on the UI thread when it finishes, so only one open
     * runs at a time.
     */
    private boolean loading;
    private View waitView;

    @Override
    protected Object doInBackground() {
        return loadClasses();
    }

    @Override
    protected void loadSuccess(Object result) {
        // The result must be the ArrayList<Clazz> from loadClasses, or this cast fails; a null
        // result passes through to showClasses.
        showClasses((ArrayList<Clazz>) result);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.myclass_activity, null);
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_course);
        waitView = rootView.findViewById(R.id.pgWait);
        waitView.setVisibility(View.GONE);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        Button btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setText("");
        btnBack.setOnClickListener(this);
        classAdapter = new CourseRecommendAdapter(getActivity());
        gridView.setAdapter(classAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Every early return calls onItemClickExit, so each instrumentation enter is
                // paired with an exit.
                if(CommonUtils.isFastClick()){
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                Clazz clazz = (Clazz) classAdapter.getItem(position);
                if (clazz == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                Intent i = new Intent(getActivity(), StudentCourseActivity.class);
                i.putExtra("from", 1);
                openClazz(clazz, i);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void openClazz(final Clazz clazz, final Intent intent) {
        // Taps made while an open is still running are ignored.
        if (loading) {
            return;
        }
        loading = true;
        waitView.setVisibility(View.VISIBLE);
        final Activity activity = getActivity();
        new Thread() {
            public void run() {
                // The course is stored in the static holder before the finishing check, so it is
                // written even if the activity is closing.
                CourseClazzHolder.course = ChapterRemoteApi.loadCourse(activity, clazz.course.id, loadListener);
                // If the activity is finishing, the thread stops here and never posts back to the
                // UI.
                if (activity.isFinishing()) {
                    return;
                }
                // Class details are requested only for a course that actually loaded.
                if (CourseClazzHolder.course != null) {
                    ChapterRemoteApi.loadCourseClazz(activity, CourseClazzHolder.course.id, clazz.id, loadListener);
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        waitView.setVisibility(View.GONE);
                        loading = false;
                        // A failed course load shows an error toast and opens nothing.
                        if (CourseClazzHolder.course == null) {
                            Toast.makeText(activity, R.string.error_data, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Stores the tapped class in the holder and points its course at the one
                        // just loaded, so the holder's class and course agree.
                        CourseClazzHolder.clazz = clazz;
                        CourseClazzHolder.clazz.course = CourseClazzHolder.course;
                        Intent intent = new Intent();
                        intent = new Intent(activity, StudentCourseActivity.class);
                        // The class is sent as a Parcelable extra, so this cast needs Clazz to
                        // implement Parcelable.
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("from", clazz.comeFrom);
                        activity.startActivity(intent);
                    }
                });
            }
        }.start();
    }

    protected void showClasses(ArrayList<Clazz> clazzes) {
        // The empty tip shows only for a non-null empty list, so 0 classes shows the tip while a
        // null list hides it and shows an empty grid.
        if (clazzes != null && clazzes.size() == 0) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        // Marks the course list as loaded in the app-wide config, whatever the list holds.
        AppConfig.courseListLoaded = true;
        classAdapter.setClazzes(clazzes);
        classAdapter.notifyDataSetChanged();
    }

    protected ArrayList<Clazz> loadClasses() {
        return ChapterRemoteApi.loadStudentClazzes(getActivity(), AccountManager.getInstance().getAccount().getPuid(), loadListener);
    }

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
    /**
     * API results may arrive on the worker thread, so they are posted to uiHandler, and they are
     * skipped once the activity is finishing.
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
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment; loadListener only reaches it when onResult runs, after both fields are set.
     */
    private Handler uiHandler = new Handler();
}
