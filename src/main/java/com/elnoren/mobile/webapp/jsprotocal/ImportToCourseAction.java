/*
 * Lets the web page pick one of the user's courses. handleProtocol only registers a list listener
 * on MyCourseResourceManager. When the manager reports its resources, onLoaded keeps those whose
 * data is a Course and opens a selection dialog. Confirming sends the checked course's id back to
 * the page as JSON through triggerEvent, and cancelling clears ResourceSelector. With no courses,
 * a tip dialog is shown instead. onDestroy removes the list listener.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.ResourceSelector;
import com.elnoren.fanya.aphone.ui.course.CourseListAdapter;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.MyCourseResourceManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 导入资料到课程
 */

@JsProtocol(protocolName = "CLIENT_IMPORT_TO_COURSE")
public class ImportToCourseAction extends BaseJsProtocol {
    private CourseListAdapter courseAdapter;
    /**
     * The adapter is built on this same list, and each load clears and refills it.
     */
    private List<Course> courses = new ArrayList<>();
    private MyCourseResourceManager.ResourceListListener resourceListener = new MyCourseResourceManager.ResourceListListener() {

        @Override
        public void onLoaded(List<Resource> resources) {
            // Each load replaces the list, and resources whose data is not a Course are dropped.
            // For example, if two of three resources hold Course data, courses ends up with two
            // entries.
            courses.clear();
            for (Resource resource : resources) {
                Object data = ResourceUtils2.getData(resource);
                if (data instanceof Course) {
                    Course course = (Course) data;
                    courses.add(course);
                }
            }
            // A dialog opens on every load the manager reports while the listener is registered.
            showCourseDialog();
        }

        @Override
        public void onLoadStart() {

        }
    };

    public ImportToCourseAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String args) {
        // args is not read; the call only starts listening for the course list.
        handleCall(args);
    }

    public void handleCall(String args) {
        registerListeners();
    }

    private void setupCourseDialog(View contentView, ConfirmDialog dialog) {
        // This repeats the empty check that showCourseDialog already makes before calling here.
        if (courses.isEmpty()) {
            showNoCourseTip();
        } else {
            TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
            tvTitle.setText("选择课程");
            Button btnOk = (Button) contentView.findViewById(R.id.btnOk);
            btnOk.setText("确定");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The course is sent before the dialog closes. If no course is checked,
                    // nothing is sent.
                    sendSelectedCourse();
                    dialog.dismiss();
                }
            });
            Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
            btnCancel.setText("取消");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel clears ResourceSelector, closes the dialog and sends nothing to the
                    // page.
                    ResourceSelector.clearResources();
                    dialog.dismiss();
                }
            });
            SwipeRecyclerView rv_course = (SwipeRecyclerView) contentView.findViewById(R.id.rv_course);
            rv_course.setLayoutManager(new LinearLayoutManager(activity));
            courseAdapter = new CourseListAdapter(activity, courses);
            rv_course.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping anywhere on a row toggles its checkbox. The checked course is later
                    // read through the adapter's getCheckedCourse.
                    CheckBox cb_selector = (CheckBox) view.findViewById(R.id.cb_selector);
                    cb_selector.setChecked(!cb_selector.isChecked());
                }
            });
            rv_course.setAdapter(courseAdapter);
            courseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 发送课程结果
     */
    private void sendSelectedCourse() {
        try {
            if (courseAdapter.getCheckedCourse() != null) {
                Course course = courseAdapter.getCheckedCourse();
                JSONObject jsonObject = new JSONObject();
                // The payload has the form {"courseId": id}. JSON errors are logged and no event
                // is sent.
                jsonObject.put("courseId", course.id);
                triggerEvent(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerListeners() {
        // The host page takes resource changes only when it listens for them.
        if (activity instanceof MyCourseResourceManager.ResourceChangeListener) {
            MyCourseResourceManager.getInstance().addChangeListener((MyCourseResourceManager.ResourceChangeListener) activity);
        }
        // Every list the manager reports from now on reaches resourceListener.
        MyCourseResourceManager.getInstance().addListListener(resourceListener);
    }

    /**
     * 显示课程资料
     */
    private void showCourseDialog() {
        // A load that finishes after the activity has started closing shows no dialog.
        if (activity.isFinishing()) {
            return;
        }
        if (courses.isEmpty()) {
            showNoCourseTip();
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitle("选择课程");
            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_course_content_view
                    , null, false);
            // The content is set up before it is attached and shown.
            setupCourseDialog(contentView, dialog);
            dialog.setContentView(contentView);
            dialog.show();
        }
    }

    /**
     * 新建课程
     */
    private void openCreateCourse() {
        Intent intent = new Intent(activity, CreateCourseActivity.class);
        // folderId "-1" and mode 30721 are passed to CreateCourseActivity unchanged.
        intent.putExtra("folderId", "-1");
        intent.putExtra("mode", 30721);
        activity.startActivity(intent);
    }

    /**
     * 提示没有课程
     */
    private void showNoCourseTip() {
        if (courses.isEmpty()) {
            final ConfirmDialog alertDialog = new ConfirmDialog(activity);
            alertDialog.setMessage("未检测到引用课程，请至首页课程模块新建课程");
            alertDialog.setPositiveButton("确定", null);
            alertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops later loads from opening dialogs after this protocol is
        // destroyed.
        MyCourseResourceManager.getInstance().removeListListener(resourceListener);
        super.onDestroy();
    }
}
