/*
 * Adapts a list of people from the caller to list rows, using the platform's single-line layout
 * normally and its multiple-choice layout in choice mode. The selected list is only read: a row is
 * checked when a selected person has the same puid, so selected entries need not be the same
 * objects as the listed ones.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The rows of a class's or a job's students: each person's name; in choice mode checked when the
 * person (by puid) is among the selected items.
 */
public class StudentAdapter extends BaseAdapter {

    private final Context context;
    private final List<ContactPersonInfo> students;
    /**
     * Takes effect only for row views inflated after it is set; a recycled view keeps the layout
     * it was created with.
     */
    private boolean choiceMode;
    private List<ContactPersonInfo> selectedItems;

    public StudentAdapter(Context context, List<ContactPersonInfo> students) {
        this.context = context;
        this.students = students;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSelectedItems(List<ContactPersonInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place, not the person.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(choiceMode ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, parent, false));
        ContactPersonInfo student = getItem(position);
        view.setText(student.getName());
        // Only the multiple-choice layout yields a CheckedTextView, so plain rows skip the check
        // state.
        if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(isSelected(student));
        }
        return view;
    }

    private boolean isSelected(ContactPersonInfo student) {
        if (selectedItems == null) {
            return false;
        }
        for (ContactPersonInfo item : selectedItems) {
            // A selected person without a puid never matches, and a student without one is never
            // checked; each row scans the whole selected list.
            if (item.getPuid() != null && item.getPuid().equals(student.getPuid())) {
                return true;
            }
        }
        return false;
    }
}
