/*
 * Shows a list of friend groups in a PopupWindow, marks the currently selected group and offers an
 * edit button in a footer. createPopup stores the groups and the selected id in fields that
 * GroupAdapter reads whenever it draws a row. Tapping a row hands the matching FriendGroup to the
 * listener, and tapping the footer button asks the listener to start group editing. Both paths
 * close the popup, but the row path does so only when a listener is set.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class FriendGroupPopup {

    public interface GroupActionListener {
        public void onEditGroups();

        public void onGroupSelected(FriendGroup group);
    }

    private List<FriendGroup> groups;
    private GroupActionListener listener;
    /**
     * Never null after createPopup: a null argument is stored as an empty string, so the equals
     * check in GroupAdapter can run.
     */
    private String selectedGroupId;

    public PopupWindow createPopup(final Context context,
                                   List<FriendGroup> groups,
                                   String selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
        // Example: with no selection passed in, the id becomes the empty string, so a group whose
        // id is empty (the row labelled 全部) is drawn as selected.
        if (selectedGroupId == null) {
            this.selectedGroupId = "";
        }
        // The list is kept by reference, so changes the caller makes to it show up when rows are
        // redrawn.
        this.groups = groups;
        View layout = LayoutInflater.from(context).inflate(R.layout.popupwindow_list, null);

        final PopupWindow popupWindow = new PopupWindow(layout,
                DensityUtils.dp2px(context, 150.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) layout.findViewById(R.id.listView);

        View footerView = LayoutInflater.from(context).inflate(R.layout.popupwindow_friend_group_footer, null);
        // The footer sits after the last group row, so group rows keep positions 0 to size-1.
        listView.addFooterView(footerView);

        Button editFriendGroupButton = (Button) ViewFinder.findView(footerView,
                R.id.btn_edit_friend_group);
        editFriendGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onEditGroups();
                }
                // Dismisses even when no listener is set, unlike a tap on a group row.
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        listView.setAdapter(new GroupAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // position indexes groups directly, which holds because the list has no header
                    // views.
                    listener.onGroupSelected(FriendGroupPopup.this.groups.get(position));
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void setListener(GroupActionListener listener) {
        this.listener = listener;
    }

    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position,
                            View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.note_list_popupwindow_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item);

            // Long group names are cut to one line with a trailing ellipsis to fit the 150 dp
            // popup width.
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);

            FriendGroup group = groups.get(position);
            // A group with a null or empty id is shown with the fixed label 全部 instead of its
            // name.
            if (TextUtils.isEmpty(group.getId())) {
                tv.setText("全部");
            } else {
                tv.setText(group.getName());
            }

            // Compared with the normalized selectedGroupId; the selected row is drawn in blue and
            // every other row in dark grey.
            if (group.getId().equals(selectedGroupId)) {
                tv.setTextColor(0xff0099ff);
            } else {
                tv.setTextColor(0xff333333);
            }
            return convertView;
        }
    }
}
