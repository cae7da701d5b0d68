/*
 * Backs a list of departments that can be ticked for handover when leaving, drawing each with a
 * LieaveItemView whose check mark follows the selection list. Taps on a row's name or check box go
 * to the registered OnItemActionListener with the row's position and view. selectAll and
 * deselectAll edit the selection list and redraw. Matching always compares the selected entry's id
 * turned into a string with the row's id.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.LieaveItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 离队移交的adapter
 */

public class LeaveDepartmentAdapter extends BaseAdapter {
    private List<ContactsDepartmentInfo> departments = new ArrayList<>();
    /**
     * Entries here mark rows as checked. setSelectedDepartments stores the caller's list itself,
     * so selectAll and deselectAll change that same list.
     */
    private ArrayList<ContactsDepartmentInfo> selectedDepartments = new ArrayList<ContactsDepartmentInfo>();
    private Context context;
    public LeaveDepartmentAdapter(Context context, List<ContactsDepartmentInfo> depts){
         this.context = context;
         this.departments = depts;
    }
    public void setSelectedDepartments(ArrayList<ContactsDepartmentInfo> selectedDepartments){
        this.selectedDepartments = selectedDepartments;
    }
    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view of another type is not reused, and a fresh row is inflated instead.
        if (view == null || !(view instanceof LieaveItemView)) {
            view = LayoutInflater.from(context).inflate(R.layout.item_leave_addgroup, null);

        }
        final LieaveItemView itemView = (LieaveItemView) view;
        final ContactsDepartmentInfo info = (ContactsDepartmentInfo) getItem(position);
        itemView.setPersonInfo(info);
        itemView.nameText.setText(info.getName());
        itemView.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(position, itemView);
                }
            }
        });
        itemView.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(position, itemView);
                }
            }
        });

        // Unchecked first because a recycled row can still show the previous item's state. A
        // selected id of 12 becomes "12" and checks the row whose id equals "12".
        itemView.setChecked(false);
        if (selectedDepartments != null) {
            for (ContactsDepartmentInfo department : this.selectedDepartments) {
                if ((department.getId() + "").equals(info.getId())) {
                    itemView.setChecked(true);
                    break;
                }


            }
        }
        return view;

    }

    public interface OnItemActionListener {
        void onItemAction(int position, LieaveItemView itemView);
    }

    /**
     * Left null until setListener is called, and until then clicks do nothing.
     */
    public OnItemActionListener listener;


    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds each listed department whose id is not already selected, so calling it twice adds no
     * duplicates.
     */
    public void selectAll() {
        if (this.departments != null && !this.departments.isEmpty()) {
            for (ContactsDepartmentInfo info : this.departments) {
                boolean isFind = false;
                for (ContactsDepartmentInfo selectedInfo : this.selectedDepartments) {
                    if ((selectedInfo.getId() + "").equals(info.getId())) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    this.selectedDepartments.add(info);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public void deselectAll() {
        if (this.departments != null && !this.departments.isEmpty()) {
            for (ContactsDepartmentInfo info : this.departments) {
                // Only the first matching entry is removed for each department. Leaving the loop
                // right after the removal also keeps the for-each loop from continuing over the
                // changed list.
                for (ContactsDepartmentInfo selectedInfo : this.selectedDepartments) {
                    if ((selectedInfo.getId() + "").equals(info.getId())) {
                        this.selectedDepartments.remove(selectedInfo);
                        break;
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }
}
