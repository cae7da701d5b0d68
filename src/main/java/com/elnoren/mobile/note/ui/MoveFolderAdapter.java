/*
 * Lists the folders offered as move targets in rows built in code: a name, greyed out for folders
 * that cannot take the move, and a ">" button. Both the greying and the button read the same
 * cid-keyed map the caller supplies, and a button tap hands that row's folder to the listener.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.note.NoteBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folders to move notes or notebooks into. The checked states are keyed by folder cid: true
 * marks a folder the items are already in, false a notebook being moved; neither can be the
 * target. A folder that is not being moved has a button that opens its sub-folders.
 */
public class MoveFolderAdapter extends BaseAdapter {

    public interface OnFolderSelectListener {
        void onFolderSelected(NoteBook noteBook);
    }

    private final Context context;
    private final List<NoteBook> folders;
    private Map<String, Boolean> checkedStates = new HashMap<>();
    private OnFolderSelectListener onFolderSelectListener;

    public MoveFolderAdapter(Context context, List<NoteBook> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setCheckedStates(Map<String, Boolean> checkedStates) {
        // The caller's map is kept itself, not copied, so later changes to it show at the next
        // getView; null becomes an empty map, which makes every folder a target.
        this.checkedStates = checkedStates != null ? checkedStates : new HashMap<String, Boolean>();
    }

    public void setOnFolderSelectListener(OnFolderSelectListener onFolderSelectListener) {
        this.onFolderSelectListener = onFolderSelectListener;
    }

    public boolean canMoveTo(NoteBook noteBook) {
        // A null cid is looked up as the empty string, so an entry for "" covers every folder
        // without a cid.
        String cid = noteBook.getCid() == null ? "" : noteBook.getCid();
        return !checkedStates.containsKey(cid);
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A row is reused only when the given view is a LinearLayout; the lookups below rely on
        // child 0 being the name and child 1 the button, as built here.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView nameView = new TextView(context);
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button nextButton = new Button(context);
            nextButton.setText(">");
            row.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final NoteBook folder = folders.get(position);
        TextView nameView = (TextView) row.getChildAt(0);
        Button nextButton = (Button) row.getChildAt(1);
        nameView.setText(folder.getName());
        nameView.setEnabled(canMoveTo(folder));
        String cid = folder.getCid() == null ? "" : folder.getCid();
        // The button shows only past the first row, for a non-empty cid whose state is not false:
        // a cid mapped to true is greyed but keeps the button, one mapped to false is greyed with
        // no button, and an unmapped one is enabled with the button.
        boolean opensSubFolders = position > 0 && !TextUtils.isEmpty(cid)
                && !Boolean.FALSE.equals(checkedStates.get(cid));
        nextButton.setVisibility(opensSubFolders ? View.VISIBLE : View.GONE);
        // The listener is set anew on every bind so a recycled button reports its current row's
        // folder.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFolderSelectListener != null) {
                    onFolderSelectListener.onFolderSelected(folder);
                }
            }
        });
        return row;
    }
}
