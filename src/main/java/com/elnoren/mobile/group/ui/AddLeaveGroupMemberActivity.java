/*
 * Lets the user check departments from the locally stored department list and returns the checked
 * ones. The intent's "DeptItemsData" list becomes the live selection, shared with
 * LeaveDepartmentAdapter, which draws each row's check state from it. A row action calls toggle,
 * which edits that same list and redraws, and Done returns the list as "selectedDeptItems".
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.dao.DepartmentDao;
import com.elnoren.study.contacts.widget.LieaveItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks departments of the user's units: the stored departments with a check box each, the
 * "DeptItemsData" extra already checked. Done answers RESULT_OK with the checked ones as
 * "selectedDeptItems".
 */
public class AddLeaveGroupMemberActivity extends KeyboardAwareActivity {

    /**
     * Every stored department, in the order findAll gives; a row's position indexes into this
     * list.
     */
    private final List<ContactsDepartmentInfo> departments = new ArrayList<>();
    /**
     * The checked departments; the same list object goes to the adapter and into the result, so an
     * edit here shows in both.
     */
    private ArrayList<ContactsDepartmentInfo> selected;
    private LeaveDepartmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra starts with nothing checked rather than null, since toggle and the
        // adapter walk this list.
        selected = getIntent().getParcelableArrayListExtra("DeptItemsData");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        // A null answer from the store leaves the list empty, so the list view shows no rows.
        List<ContactsDepartmentInfo> stored = DepartmentDao.getInstance(this).findAll();
        if (stored != null) {
            departments.addAll(stored);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        adapter = new LeaveDepartmentAdapter(this, departments);
        adapter.setSelectedDepartments(selected);
        adapter.setListener(new LeaveDepartmentAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position, LieaveItemView itemView) {
                toggle(departments.get(position));
            }
        });
        listView.setAdapter(adapter);
        Button doneButton = new Button(this);
        doneButton.setId(R.id.btnRight);
        doneButton.setText(R.string.comment_done);
        doneButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedDeptItems", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Height 0 with weight 1 lets the list take all the space left above the Done button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(doneButton);
        setContentView(root);
    }

    /**
     * Checks the department, or unchecks it when it is checked already (ids compared as text).
     */
    private void toggle(ContactsDepartmentInfo department) {
        for (int i = 0; i < selected.size(); i++) {
            if (String.valueOf(selected.get(i).getId()).equals(department.getId())) {
                // Only the first match is removed before returning, so a department listed twice
                // loses one copy per tap.
                selected.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        selected.add(department);
        adapter.notifyDataSetChanged();
    }
}
