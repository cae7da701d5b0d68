/*
 * Lets the user pick classes of the course in CourseClazzHolder.course and, through a child
 * screen, contacts within a class. Preselected contacts and classes come from the arguments. The
 * class list is rebuilt as copies of the course's classes and shown by ClazzSelectAdapter, which
 * shares selectedClazzes. In mode CODE_24 a row tap toggles the class; in other modes a tap on an
 * unselected class opens StudentSelectFragment for a result, and a tap on a selected one deselects
 * it. updateButtons keeps the confirm count, the select-all label and allSelected in step with the
 * selection, and confirm returns both lists with RESULT_OK.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;

public class SelectClazzReceiverFragment extends BaseFragment implements View.OnClickListener, ClazzSelectAdapter.ClazzClickListener {

    /**
     * The child screen's result code for sending back edited selections, which are merged here
     * instead of finishing.
     */
    public static final int RESULT_CODE_CLAZZ_SELECTED = 10;
    public static final int REQUEST_CODE_SELECT_CLAZZ = 11;

    private View loadingView;
    private ImageView loadImageView;
    private PullToRefreshAndLoadListView listView;
    private Button rightButton;
    private Button leftButton;
    private Button selectAllButton;
    private TextView titleView;
    private TextView emptyView;

    private ClazzSelectAdapter clazzAdapter;
    private Course course;

    private ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    /**
     * Read from CommonCodes.EXTRA_FROM; only CODE_24 toggles a class directly on tap.
     */
    private int mode;

    /**
     * Copies built in populateClazzes, so the list shows its own Clazz objects.
     */
    private ArrayList<Clazz> clazzes;
    /**
     * Replaced by the list from the arguments when one is given; the adapter receives this same
     * object.
     */
    private ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    /**
     * Set only by updateButtons and read by ensureSelected to decide whether select-all adds or
     * removes.
     */
    private boolean allSelected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sel_clazz_receiver, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        ArrayList<ContactPersonInfo> items = bd.getParcelableArrayList("selectedItems");
        ArrayList<Clazz> clazzItems = bd.getParcelableArrayList("selectedClazzItems");
        mode = bd.getInt(CommonCodes.EXTRA_FROM);
        // The course comes from a static holder, not the arguments; when it is null the list stays
        // empty and the empty view shows.
        course = CourseClazzHolder.course;
        if (items != null) {
            selectedItems = items;
        }

        if (clazzItems != null) {
            selectedClazzes = clazzItems;
        }
        // Must run before populateClazzes, which uses listView and emptyView.
        initViews(view);
        populateClazzes();
    }

    private void populateClazzes() {
        // 复制课程中的班级，列表使用自己的班级对象
        clazzes = new ArrayList<>();
        if (course != null && course.clazzList != null) {
            for (Clazz clazz : course.clazzList) {
                // Each field is copied one by one, so changes to these objects do not reach the
                // course's own classes.
                Clazz clz = new Clazz();
                clz.bbsid = clazz.bbsid;
                clz.name = clazz.name;
                clz.state = clazz.state;
                clz.begindate = clazz.begindate;
                clz.chatid = clazz.chatid;
                clz.classscore = clazz.classscore;
                clz.comeFrom = clazz.comeFrom;
                clz.creatorname = clazz.creatorname;
                clz.isretire = clazz.isretire;
                clz.hasSign = clazz.hasSign;
                clz.isstart = clazz.isstart;
                clz.id = clazz.id;
                clz.knowledgeId = clazz.knowledgeId;
                clz.isthirdaq = clazz.isthirdaq;
                clz.lastUnreadTime = clazz.lastUnreadTime;
                clz.studentcount = clazz.studentcount;
                clz.unReadNum = clazz.unReadNum;
                clz.showThesis = clazz.showThesis;
                clz.courseid = clazz.courseid;
                clz.speakerid = clazz.speakerid;
                clz.speakername = clazz.speakername;
                clazzes.add(clz);
            }
        }
        clazzAdapter = new ClazzSelectAdapter(clazzes, getActivity());
        clazzAdapter.setClickListener(this);
        // Passes the shared selection list, so toggles made here show in the rows after a notify.
        clazzAdapter.setSelectedClazzes(selectedClazzes);
        listView.setAdapter(clazzAdapter);
        clazzAdapter.notifyDataSetChanged();
        // The empty text shows only when the course has no classes.
        if (clazzes.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initViews(View v) {
        titleView = v.findViewById(R.id.tvTitle);
        titleView.setText(R.string.notice_choose_class);

        emptyView = v.findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);
        listView = v.findViewById(R.id.listView);
        listView.setPullToRefreshEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter by position.
                Clazz clazz = (Clazz) adapterView.getItemAtPosition(i);
                if (mode == CommonCodes.CODE_24) {
                    onClazzClick(clazz);
                } else {

                    // A tap on an already selected class deselects it rather than opening its
                    // contacts.
                    if (isSelected(clazz)) {
                        onClazzClick(clazz);
                    } else {
                        openClazzDetail(clazz);
                    }
                }
            }
        });

        loadingView = v.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        loadImageView = v.findViewById(R.id.ivLoad);
        loadImageView.setOnClickListener(this);

        rightButton = v.findViewById(R.id.btnRight);
        leftButton = v.findViewById(R.id.btnLeft);
        selectAllButton = v.findViewById(R.id.bt_All);
        selectAllButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes rows and labels when the screen returns.
        if (clazzAdapter != null) {
            clazzAdapter.notifyDataSetChanged();
        }
        updateButtons();
    }

    private void openClazzDetail(Clazz clazz) {
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        // Writes into this fragment's own arguments bundle, so the child gets every incoming extra
        // plus these keys, and the keys stay in the bundle afterwards.
        Bundle bd = getArguments();
        bd.putString("clazzid", clazz.id);
        bd.putString("courseid", course.id);
        bd.putBoolean("choiceMode", true);
        bd.putParcelableArrayList("selectedItems", selectedItems);

        bd.putSerializable("selectedClazzItems", selectedClazzes);

        intent.putExtras(bd);
        intent.putExtra("fragment", StudentSelectFragment.class.getName());
        startActivityForResult(intent, REQUEST_CODE_SELECT_CLAZZ);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            // Leaves through the activity's back handling without setting a result here.
            getActivity().onBackPressed();
        } else if (v == rightButton) {
            Intent intent = new Intent();
            // Both selections go back together; the count on the button is their combined size.
            intent.putExtra("selectedClazzItems", selectedClazzes);
            intent.putParcelableArrayListExtra("selectedItems", selectedItems);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (v == selectAllButton) {
            // Walks the course's original classes, and allSelected from the last updateButtons
            // decides the direction. Example: 3 classes with 1 selected and allSelected false, so
            // each is removed if present and re-added, giving 3; updateButtons then sets
            // allSelected true, so the next click removes all 3.
            if (course != null && course.clazzList != null) {
                for (Clazz clazz: course.clazzList) {
                    ensureSelected(clazz);
                }
            }
            clazzAdapter.notifyDataSetChanged();
            updateButtons();
        }
    }

    /**
     * Removes any class with the same id, then adds clz back unless everything is currently
     * selected.
     */
    private void ensureSelected(Clazz clz) {
        for (Clazz clazz: selectedClazzes){
            if (clazz.id.equals(clz.id)) {
                selectedClazzes.remove(clazz);
                // Stopping right after remove() keeps the for-each loop from throwing
                // ConcurrentModificationException.
                break;
            }
        }
        if (!allSelected) {
            selectedClazzes.add(clz);
        }

    }

    /**
     * Removes a class with the same id if present, otherwise adds clz.
     */
    private void toggleSelection(Clazz clz) {
        for (Clazz clazz: selectedClazzes){
            if (clazz.id.equals(clz.id)) {
                selectedClazzes.remove(clazz);
                // Returning right after remove() keeps the for-each loop from going on over a
                // changed list.
                return;
            }
        }
        selectedClazzes.add(clz);
    }

    @Override
    public void onClazzClick(Clazz clazz) {
        toggleSelection(clazz);
        clazzAdapter.notifyDataSetChanged();
        updateButtons();
    }

    private void updateButtons() {
        if (rightButton != null) {
            // With no classes and no contacts selected, confirm is disabled and greyed.
            if (selectedClazzes.size() + selectedItems.size() == 0) {
                rightButton.setText(R.string.sure);
                rightButton.setTextColor(Color.parseColor("#999999"));
                rightButton.setEnabled(false);
            } else {
                int count = selectedClazzes.size() + selectedItems.size();
                rightButton.setText(getString(R.string.sure) + "(" + count + ")");
                rightButton.setTextColor(Color.parseColor("#0099ff"));
                rightButton.setEnabled(true);
            }
        }

        if (selectAllButton != null) {
            // Compares counts, not ids, against the course's class list; this sets allSelected,
            // which ensureSelected reads.
            if (course != null && course.clazzList != null
                    && selectedClazzes.size() == course.clazzList.size()) {
                selectAllButton.setText(R.string.public_cancel_select_all);
                allSelected = true;
            } else {
                selectAllButton.setText(R.string.public_select_all);
                allSelected = false;
            }

        }
    }

    private boolean isSelected(Clazz clazz) {
        for (Clazz clz: selectedClazzes) {
            if (clazz.id.equals(clz.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_CLAZZ) {
            // Replaces both selections with what the child sent back and stays on this screen.
            if (resultCode == RESULT_CODE_CLAZZ_SELECTED && data != null) {
                ArrayList<ContactPersonInfo> mSelectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Clazz> mSelectedClazzes = data.getParcelableArrayListExtra("selectedClazzItems");
                if (mSelectedItems != null) {
                    // Cleared and refilled, rather than reassigned, so the adapter keeps reading
                    // the same list object.
                    selectedItems.clear();
                    selectedItems.addAll(mSelectedItems);
                    mSelectedItems.clear();
                }

                if (mSelectedClazzes != null) {
                    selectedClazzes.clear();
                    selectedClazzes.addAll(mSelectedClazzes);
                    mSelectedClazzes.clear();
                }
                clazzAdapter.notifyDataSetChanged();
                updateButtons();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }
}
