/*
 * Shows a list of Clazz names in a full-width popup and reports the tapped Clazz to the listener.
 * setClazzList copies the given classes and builds the popup, so it must run before show; until
 * then show does nothing and isShowing is false. The listener is read at tap time, so it can be
 * set before or after the list.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup listing the classes of a course by name (a scanned course code that several of the user's
 * classes share); the chosen class goes to the OnClazzSelectListener.
 */
public class ClazzPickerDialog {

    public interface OnClazzSelectListener {
        void onClazzSelected(Clazz clazz);
    }

    private final List<Clazz> clazzes = new ArrayList<Clazz>();
    private PopupWindow popupWindow;
    private OnClazzSelectListener listener;

    public void setClazzList(Context context, List<Clazz> list) {
        // The list is copied, so positions stay aligned with the names even if the caller later
        // changes its own list; a null list gives an empty popup.
        clazzes.clear();
        if (list != null) {
            clazzes.addAll(list);
        }
        List<String> names = new ArrayList<String>();
        for (Clazz clazz : clazzes) {
            names.add(clazz.name);
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClazzSelected(clazzes.get(position));
                }
            }
        });
        // The last argument makes the popup focusable, so it takes touches and the back key.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so touches outside can close the popup, and being
        // transparent it leaves the list's white background showing.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnClazzSelectListener(OnClazzSelectListener listener) {
        this.listener = listener;
    }

    public void show(View parent, int gravity) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, gravity, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
