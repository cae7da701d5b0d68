/*
 * Shows note filter groups in a grid dialog: a fixed set of built-in entries, then caller-supplied
 * groups, then a final cell that opens the person group list. setGroups rebuilds the built-in
 * entries and appends the given ones. onCreate attaches the adapter, which reads that same list
 * and highlights the entry whose id and group id match setSelectedType and setSelectedGroupId. A
 * tap on a group goes to OnGroupSelectedListener and closes the dialog.
 */
package com.elnoren.mobile.note.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.PersonGroupListFragment;
import com.gartetor.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupDialog extends Dialog {
    private GridView gridView;
    private List<NoteGroup> groups;
    private Context context;
    private Handler handler;
    private OnGroupSelectedListener listener;
    private int selectedType;
    private String selectedGroupId;
    private int groupType;
    /**
     * Account fids that, together with NO_FID, hide the same-unit entry in buildGroups; they are
     * compared by text equality.
     */
    public static String SPECIAL_FID_1 = "9136";
    public static String SPECIAL_FID_2 = "22166";
    public static String NO_FID = "0";

    public NoteGroupDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NoteGroupDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
    }

    public NoteGroupDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.context = context;
    }

    public void setSelectedType(int type) {
        selectedType = type;
    }

    public void setSelectedGroupId(String groupId) {
        selectedGroupId = groupId;
    }

    /**
     * Matches on both the numeric id and the group id, with null and empty group ids treated as
     * equal. With no match it falls back to the third entry when there are at least three,
     * otherwise the first. For type 0 with the recommend entry present, the third entry is id 21.
     * Returns null only on an empty list, and needs setGroups to have run first, since groups
     * starts null.
     */
    public NoteGroup findGroup(int id, String groupId) {
        for (NoteGroup group : groups) {
            if (group.getId() == id && isSameGroupId(group.getGroupId(), groupId)) {
                return group;
            }
        }
        if (!groups.isEmpty()) {
            if (groups.size() >= 3) {
                return groups.get(2);
            } else {
                return groups.get(0);
            }
        }
        return null;
    }

    /**
     * Always replaces the list. For type 0 the order is 1, then 12 if allowed, then 21, then 13 if
     * allowed; other types get 4 and 21.
     */
    private void buildGroups(int groupType) {
        this.groupType = groupType;
        groups = new ArrayList<NoteGroup>();
        Resources res = context.getResources();
        NoteGroup group;
        if(groupType == 0){
            group = new NoteGroup(1, res.getString(R.string.pcenter_notes_all_all));
            groups.add(group);
            // The recommend entry needs unit config to be present, a unit-private flag other than
            // 1, and the app-level switch on.
            if (AccountManager.getInstance().getCurrentAccount().getUnitConfigInfo() != null
                    && AccountManager.getInstance().getCurrentAccount().getUnitConfigInfo().getUnitPrivate() != 1 && AppConfig.RECOMMEND_ENABLED) {
                group = new NoteGroup(12, res.getString(R.string.pcenter_notes_recommend));
                groups.add(group);
            }
            group = new NoteGroup(21, res.getString(R.string.pcenter_notes_all_me));
            groups.add(group);
            String currentFid = AccountManager.getInstance().getCurrentAccount().getFid();
            // For example, a fid of "0" leaves 1, 12 if allowed, and 21, with no 13.
            if (!TextUtils.equals(currentFid, SPECIAL_FID_1) && !TextUtils.equals(currentFid, SPECIAL_FID_2) && !TextUtils.equals(currentFid, NO_FID)) {
                group = new NoteGroup(13, res.getString(R.string.pcenter_notes_same_unit));
                groups.add(group);
            }
        } else {
            group = new NoteGroup(4,res.getString(R.string.pcenter_notes_all_all));
            groups.add(group);
            group = new NoteGroup(21,res.getString(R.string.pcenter_notes_all_me));
            groups.add(group);
        }
    }

    /**
     * Rebuilds the built-in entries with the stored groupType before appending, so repeated calls
     * don't stack duplicates; later additions to or removals from the caller's list are not seen.
     */
    public void setGroups(List<NoteGroup> groups) {
        buildGroups(groupType);
        this.groups.addAll(groups);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note_group);
        // The root container surrounds the grid, so a tap outside the grid closes the dialog.
        findViewById(R.id.rlcontainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new NoteGroupAdapter());
        applyBackground();
    }

    /**
     * Does nothing until onCreate has created the grid; call it after setGroups or setSelectedType
     * to redraw.
     */
    public void refresh() {
        if (gridView != null && gridView.getAdapter() != null) {
            ((NoteGroupAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Treats null and "" as the same id, so a group without a group id matches an unset selection.
     */
    private boolean isSameGroupId(String id1, String id2) {
        if (TextUtils.isEmpty(id1) && TextUtils.isEmpty(id2)) {
            return true;
        }

        return TextUtils.equals(id1, id2);
    }

    private class NoteGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell past the groups holds the person group entry, and getItem returns
            // null for it.
            return groups.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position >= groups.size()) {
                return null;
            }
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_dynamic, null);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            View vContainer = convertView.findViewById(R.id.ll_container);
            // The skin colour is set first, then each branch below sets its own colour.
            tvItem.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));

            if (position < groups.size()) {
                final NoteGroup group = groups.get(position);
                tvItem.setText(group.getName());
                vContainer.setBackgroundResource(R.drawable.dynamic_title_item_gray_bg);
                vContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap neither reports anything nor closes the
                        // dialog.
                        if (listener != null) {
                            listener.onGroupSelected(group);
                            dismiss();
                        }
                    }
                });

                // An entry is highlighted only when both the type and the group id match the
                // selection.
                if (group.getId() == selectedType && isSameGroupId(group.getGroupId(), selectedGroupId)) {
                    tvItem.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                } else {
                    tvItem.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
            } else {// 添加更多人圈子
                tvItem.setText(context.getString(R.string.pcenter_message_my_Persongroup));
                tvItem.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                vContainer.setBackgroundResource(R.drawable.dynamic_title_item_blue_bg);
                // Opens the person group list under this entry's own title and closes the dialog,
                // whether or not a listener is set.
                vContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", context.getString(R.string.pcenter_message_my_Persongroup));
                        FragmentLauncher.startFragment(context, PersonGroupListFragment.class, bundle);
                        dismiss();
                    }
                });
            }
            return convertView;
        }

    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(NoteGroup group);
    }

    /**
     * Reads gridView, so it must run after onCreate; calling it earlier throws a
     * NullPointerException.
     */
    public void applyBackground() {
        gridView.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.background));
    }
}
