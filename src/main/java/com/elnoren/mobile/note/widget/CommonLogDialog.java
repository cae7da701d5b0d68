/*
 * Shows a single-choice list of log names in a dialog. The logs, the selected mark and the
 * listener are set through setters, and the list is built from them in onCreate. Dialog runs
 * onCreate only once, when first shown or created, so setCommonLogs and setSelectedMark must come
 * before that to take effect. A tap reports the log at that row and dismisses the dialog.
 */
package com.elnoren.mobile.note.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.note.CommonLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The common log list's picker of which log to show: the logs by name, the selected one (by its
 * mark) checked. Picking one tells the listener and closes the dialog.
 */
public class CommonLogDialog extends Dialog {

    public interface OnLogSelectedListener {
        void onLogSelected(CommonLog log);
    }

    /**
     * A private copy: later changes to the caller's list do not reach the dialog, and null just
     * leaves it empty.
     */
    private final List<CommonLog> commonLogs = new ArrayList<>();
    private String selectedMark;
    private OnLogSelectedListener onLogSelectedListener;

    public CommonLogDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setCommonLogs(List<CommonLog> logs) {
        commonLogs.clear();
        if (logs != null) {
            commonLogs.addAll(logs);
        }
    }

    public void setSelectedMark(String selectedMark) {
        this.selectedMark = selectedMark;
    }

    public void setOnLogSelectedListener(OnLogSelectedListener onLogSelectedListener) {
        this.onLogSelectedListener = onLogSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        List<String> names = new ArrayList<>();
        // names keeps the order of commonLogs, so a clicked position indexes commonLogs directly
        // in the click handler.
        for (CommonLog log : commonLogs) {
            names.add(log.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < commonLogs.size(); i++) {
            // TextUtils.equals matches two nulls, so a null selectedMark checks a log whose mark
            // is null; if several logs match, single-choice mode keeps only the last one checked.
            if (TextUtils.equals(commonLogs.get(i).getMark(), selectedMark)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; the dialog is dismissed either way.
                if (onLogSelectedListener != null) {
                    onLogSelectedListener.onLogSelected(commonLogs.get(position));
                }
                dismiss();
            }
        });
        setContentView(listView);
    }
}
