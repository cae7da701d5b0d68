/*
 * Lists the user's micro-courses through the SearchListFragment base. Outside choice mode a tap
 * opens the course in a web viewer; in choice mode taps tick courses, which are returned as
 * Attachment objects. Arguments supply the choice flag, a fixed list of courses that can't be
 * toggled, and the already-selected list. The same selectedCourses list is handed to the adapter,
 * so toggling here changes which rows it shows as ticked. The search bar starts
 * MyClassListSearchActivity with the same state, and an OK result from it becomes this activity's
 * result.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.SearchListFragment;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.note.widget.MyClassListItem;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;

public class MicroCourseListFragment extends SearchListFragment implements View.OnClickListener {
    private boolean choiceMode;
    private ArrayList<MicroCourse> selectedCourses = new ArrayList<>();
    /**
     * Request code for the search activity, checked in onActivityResult.
     */
    private static int REQUEST_SEARCH_COURSE = 0x100;
    private ArrayList<MicroCourse> selectedFixedCourses = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        titleBar.titleView.setText(R.string.my_microcourse);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read before super.onActivityCreated, so these fields are already set if the base
            // class builds the adapter through createAdapter during that call.
            choiceMode = bundle.getBoolean("choiceModel", false);
            // A missing key leaves these fields null rather than the empty lists set at their
            // declarations.
            selectedFixedCourses = bundle.getParcelableArrayList("mSelectedFixedItemList");
            selectedCourses = bundle.getParcelableArrayList("selectedItems");
        }
        super.onActivityCreated(savedInstanceState);

        if (choiceMode) {
            titleBar.rightButton.setVisibility(View.VISIBLE);
            titleBar.rightButton.setOnClickListener(this);
            updateSelectedCount();
        } else {
            titleBar.rightButton.setVisibility(View.GONE);
        }

        // Without a searchCallback, the title bar and a search bar that opens the search activity
        // are shown; with one, the title bar is hidden.
        if (searchCallback == null) {
            titleBar.setVisibility(View.VISIBLE);
            addSearchBar();
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MyClassListSearchActivity.class);
                    intent.putExtra("choiceModel", choiceMode);
                    intent.putParcelableArrayListExtra("mSelectedFixedItemList", selectedFixedCourses);
                    intent.putParcelableArrayListExtra("selectedItems", selectedCourses);
                    // The search activity receives the choice flag, both lists and the current
                    // selection count, so it can carry on the same selection.
                    intent.putExtra("selCount", selectedCourses.size());
                    startActivityForResult(intent, REQUEST_SEARCH_COURSE);
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MicroCourse course = (MicroCourse) listView.getItemAtPosition(position);
                // Matching is by URL. Outside choice mode the fixed list is not consulted, so
                // every row opens its course.
                if (choiceMode && selectedFixedCourses != null && selectedFixedCourses.size() > 0) {
                    for (int i = 0; i < selectedFixedCourses.size(); i++) {
                        //选择模式下已固定选中的项不可再点选
                        if (StringUtils.isEqual(selectedFixedCourses.get(i).getUrl(), course.getUrl())) {
                            return;
                        }
                    }
                }
                // The cast relies on the adapter always building MyClassListItem rows.
                MyClassListItem itemView = (MyClassListItem) view;
                toggleCourse(course, itemView);
            }
        });

        noDataTipView.setTipText("暂无速课");
    }

    private void openCourse(MicroCourse course) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", course.getUrl());
        intent.putExtra("title", course.getTitle());
        intent.putExtra("useClientTool", 1);
        activity.startActivity(intent);
    }

    private void toggleCourse(MicroCourse course, MyClassListItem itemView) {
        if (choiceMode) {
            // The checkbox state decides the toggle. A ticked row is unticked and the first course
            // with the same URL is removed; an unticked row is ticked and the course is appended.
            // Example: picking A then B gives [A, B]; tapping A again leaves [B].
            if (itemView.selectedCheckBox.isChecked()) {
                itemView.selectedCheckBox.setChecked(false);
                for (int i = 0; i < selectedCourses.size(); i++) {
                    MicroCourse item = selectedCourses.get(i);
                    if (StringUtils.isEqual(course.getUrl(), item.getUrl())) {
                        selectedCourses.remove(i);
                        break;
                    }
                }
            } else {
                itemView.selectedCheckBox.setChecked(true);
                // No duplicate check is made here; the box's ticked state is what keeps a course
                // from being added twice.
                selectedCourses.add(course);
            }
            updateSelectedCount();
        } else {
            // Null is checked only on the open path; choice mode reads course.getUrl() in the loop
            // above.
            if (course == null) return;
            openCourse(course);
        }
    }

    private void updateSelectedCount() {
        if (selectedCourses != null) {
            int selCount = selectedCourses.size();
            if (choiceMode) {
                setButtonState(titleBar.rightButton, selCount);
            }
        }
    }

    @Override
    protected String buildUrl(String ver, int page) {
        // The URL depends only on ver, a fixed count of 20 and the current keyword; page is not
        // passed on.
        return ApiUrls.myClassListUrl(activity, ver, 20, keyword);
    }

    @Override
    protected Class getResultType() {
        return MicroCourse.class;
    }

    @Override
    public void search(String keywords) {
        // Old results are cleared first so they don't mix with the new search's rows.
        dataList.clear();
        super.search(keywords);
    }

    @Override
    protected BaseAdapter createAdapter() {
        MicroCourseAdapter adapter = new MicroCourseAdapter(activity, dataList);
        adapter.setChoiceMode(choiceMode);
        adapter.setSelectedCourses(selectedCourses);
        adapter.setCheckedCourses(selectedFixedCourses);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        // Wraps each selected course in an Attachment of TYPE_MICRO_COURSE, returns the list as
        // "attachmentList" with RESULT_OK, and closes the activity.
        if (v == titleBar.rightButton) {
            Intent intent = new Intent();
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            for (MicroCourse course : selectedCourses) {
                Attachment attachment = new Attachment();
                attachment.setAtt_micro_course(course);
                attachment.setAttachmentType(Attachment.TYPE_MICRO_COURSE);
                attachmentList.add(attachment);
            }
            intent.putParcelableArrayListExtra("attachmentList", attachmentList);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is passed up and closes this screen; a cancel leaves
        // the list open.
        if (requestCode == REQUEST_SEARCH_COURSE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

    @Override
    public void refresh() {
        // Does the same as the confirm button: it returns the current selection as attachments and
        // finishes.
        Intent intent = new Intent();
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        for (MicroCourse course : selectedCourses) {
            Attachment attachment = new Attachment();
            attachment.setAtt_micro_course(course);
            attachment.setAttachmentType(Attachment.TYPE_MICRO_COURSE);
            attachmentList.add(attachment);
        }
        intent.putParcelableArrayListExtra("attachmentList", attachmentList);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
