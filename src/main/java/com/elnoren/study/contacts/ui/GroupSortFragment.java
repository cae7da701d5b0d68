/*
 * Lets the user reorder and batch-delete contact groups in a DragSortListView. onActivityCreated
 * builds the adapter over two lists owned here, groups and selectedGroups, and onResume refills
 * groups from ContactManager whenever the fragment comes back. Dragging rearranges groups and
 * reveals the done button, which sends the new order through reorderGroups; tapping rows toggles
 * membership in selectedGroups, which drives the delete bar and feeds confirmDeleteGroup. Both
 * ContactManager calls get callbacks that show progressView first and finish the activity in
 * onPostExecute.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtils2;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class GroupSortFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener{
    private static final int REQUEST_CODE = 662;
    private DragSortListView listView;
    /**
     * Built in onActivityCreated, so onResume and every click path assume that method has already
     * run.
     */
    private PersonGroupAdapter2 adapter;
    /**
     * Passed to the adapter's constructor and afterwards only changed in place (clear, addAll,
     * remove, add), each change followed by notifyDataSetChanged.
     */
    private List<PersonGroup> groups;
    private FragmentActivity activity;
    private View waitView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private ContactManager manager;
    /**
     * Initialized at declaration so updateDeleteButton, called from initViews before
     * onActivityCreated, sees an empty list rather than null; the same object is handed to
     * adapter.setCheckedGroups.
     */
    private ArrayList<PersonGroup> selectedGroups = new ArrayList<PersonGroup>();

    private TextView moveView;

    private TextView deleteView;// 删除
    private View progressView;
    private View headerView;
    private View editContainer;
    /**
     * Read from the Sort_Key argument and passed to the adapter; stays 0 until onActivityCreated
     * runs.
     */
    private int sortKey=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters declared on the root element of
        // fragment_note_sort are not applied.
        View view = inflater.inflate(R.layout.fragment_note_sort, null);
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores getActivity() rather than the parameter; every later finish, toast and
        // ContactManager call goes through this field.
        this.activity = getActivity();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        manager = ContactManager.getInstance(activity);
        // Requires the fragment to be created with an arguments Bundle, since a null from
        // getArguments throws here; a missing Sort_Key reads as 0.
        sortKey =getArguments().getInt("Sort_Key");
        groups = new ArrayList<>();
        adapter = new PersonGroupAdapter2(groups, activity,sortKey);
        adapter.setSelectable(true);
        adapter.setCheckedGroups(selectedGroups);
        listView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the order shown afterwards is whatever getGroupList
        // returns; selectedGroups is not cleared, so ticks survive the reload.
        groups.clear();
        List<PersonGroup> groupList=ContactManager.getGroupList();
        groups.addAll(groupList);
        adapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        listView = (DragSortListView) view.findViewById(R.id.listView);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);

        // The done button starts hidden, grey and not focusable; only drop reveals it and enables
        // it.
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setTextColor(getResources().getColor(R.color.gray_color));
        rightButton.setClickable(false);
        rightButton.setFocusable(false);
        rightButton.setOnClickListener(this);

        rightButton.setVisibility(View.GONE);

        waitView = view.findViewById(R.id.vsWait);
        editContainer = view.findViewById(R.id.edit_container);
        editContainer.setVisibility(View.VISIBLE);

        View divideView=view.findViewById(R.id.vDivider);
        divideView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.line).setVisibility(View.GONE);

        moveView = (TextView) view.findViewById(R.id.tvMove);
        moveView.setVisibility(View.GONE);


        deleteView = (TextView) view.findViewById(R.id.tvDelete);
        // Looks up the same vsWait id as waitView, so both fields refer to one view.
        progressView = view.findViewById(R.id.vsWait);

        titleView.setText(getString(R.string.common_batch_edit));

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setDropListener(this);
        // Must run after deleteView.setOnClickListener, because setting a click listener makes an
        // Android view clickable again; this call restores the disabled state for the empty
        // selection.
        updateDeleteButton();

    }



    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Back closes the hosting activity without sending any drag order.
        if (view == leftButton) {
            activity.finish();
        } else if (view == rightButton) {
            // Sends the current in-memory order of groups, as rearranged by drop.
            sortGroups(groups);
        } else if (view == moveView) {

        } else if (view == deleteView) {
            deleteSelectedGroups();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Hands the current selection to ContactManager.confirmDeleteGroup, with a callback that shows
     * progressView before the work and hides it afterwards.
     */
    private void deleteSelectedGroups() {
        manager.confirmDeleteGroup(activity,"",selectedGroups,new TaskCallback() {
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object o) {

            }

            @Override
            public void onPostExecute(Object o) {
                progressView.setVisibility(View.GONE);
                // A null result counts as success, and every branch finishes the activity; only a
                // result other than 1 first shows a toast, falling back to a fixed message when
                // the returned error text is empty.
                if (o==null) {
                    activity.finish();
                } else if (((TData)o).getResult() ==1) {
                    activity.finish();
                } else {
                    String errorMsg=((TData)o).getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)){
                        errorMsg="抱歉，删除分组失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.show(activity,errorMsg);
                    activity.finish();
                }

            }
        });
    }

    /**
     * The parameter shadows the field, and onClick passes the field itself, so the order sent is
     * exactly what the list shows.
     */
    private void sortGroups(List<PersonGroup> groups) {
        manager.reorderGroups(groups,new TaskCallback(){
            @Override
            public void onPreExecute() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object o) {

            }

            @Override
            public void onPostExecute(Object o) {
                progressView.setVisibility(View.GONE);

                // Same outcome handling as deletion: null or result 1 closes quietly, and any
                // other result toasts its error text or a fixed fallback before closing.
                if (o==null) {
                    activity.finish();
                } else if (((TData)o).getResult()==1) {
                    activity.finish();
                } else {
                    String errorMsg=((TData)o).getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)){
                        errorMsg="排序失败!";
                    }
                    ToastUtils2.show(activity,errorMsg);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public void drop(int from, int to) {
        // A drop back onto the same row leaves the list and the done button as they were.
        if (from == to) {
            return;
        }
        // The first real move reveals and enables the done button and switches its text colour
        // away from grey.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setClickable(true);
        rightButton.setFocusable(true);

        // Remove, then insert: with groups [A, B, C], drop(0, 2) removes A to give [B, C] and
        // inserts at index 2, ending as [B, C, A], while drop(2, 0) gives [C, A, B].
        PersonGroup item = groups.remove(from);
        groups.add(to, item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // getItemAtPosition resolves through the ListView, which counts any header rows in
        // position, instead of indexing groups directly.
        toggleGroupSelection((PersonGroup) listView.getItemAtPosition(position));
        NBSActionInstrumentation.onItemClickExit();
    }

    private void toggleGroupSelection(PersonGroup selectedGroup) {
        // Membership is decided by group id, not by object identity.
        boolean isExixt = false;
        for (int i = 0; i < selectedGroups.size(); i++) {
            PersonGroup selectedGroupItem = selectedGroups.get(i);
            if (selectedGroup.getId() == selectedGroupItem.getId()) {
                isExixt = true;
                break;
            }
        }
        // When an entry with the same id exists, remove(Object) is called with the clicked group;
        // otherwise the group is appended. Afterwards the rows are redrawn and the delete bar is
        // re-evaluated.
        if (isExixt) {
            selectedGroups.remove(selectedGroup);
        } else {
            selectedGroups.add(selectedGroup);
        }
        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    private void updateDeleteButton() {
        // A null or empty selection makes delete unclickable and switches the bar and text to the
        // inactive colours; any selection re-enables delete with the active colours.
        if (selectedGroups == null || selectedGroups.isEmpty()) {
            deleteView.setClickable(false);
            editContainer.setBackgroundColor(Color.rgb(249, 249, 249));
            deleteView.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            deleteView.setClickable(true);
            editContainer.setBackgroundColor(Color.rgb(231, 74, 59));
            deleteView.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
