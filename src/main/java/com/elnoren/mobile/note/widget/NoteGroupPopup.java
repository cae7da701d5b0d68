/*
 * Shows a group picker as a PopupWindow: a ListView of NoteGroup rows built from two fixed entries
 * plus any groups the caller adds, where the row matching the selected id pair gets a check mark
 * and a tap reports that group to an OnGroupSelectedListener. The constructor fills the fixed
 * entries for the given group type, and addGroups rebuilds them before appending. createPopup
 * records the selection and the Context used for styling, so it must run before updateStyle and
 * before the adapter draws rows. For group type 0 a non-selectable footer opens a group-editing
 * screen hosted in FragmentContainerActivity.
 */
package com.elnoren.mobile.note.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.study.contacts.ui.PersonGroupListFragment;
import com.gartetor.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupPopup {

    /**
     * Context from the constructor; used for strings when loading groups and for the name width in
     * rows.
     */
    private Context appContext;
    /**
     * Context passed to createPopup; it stays null until then, and both updateStyle and the
     * adapter's styling read it.
     */
    private Context context;

    private List<NoteGroup> groups;

    private View container;
    private ListView listView;
    private OnGroupSelectedListener listener;

    private int groupType;
    /**
     * selectedId and selectedGroupId together mark the checked row; the string half is matched by
     * isSameGroupId.
     */
    private int selectedId;
    private String selectedGroupId;

    public NoteGroupPopup(Context context, int groupType) {
        this.appContext = context;
        loadGroups(groupType);
    }

    /**
     * Replaces groups with a new list of the two fixed entries: ids 1 and 21 for type 0, and ids 4
     * and 21 for any other type.
     */
    private void loadGroups(int groupType) {
        this.groupType = groupType;
        groups = new ArrayList<>();
        Resources resources = appContext.getResources();
        if (groupType == 0) {
            NoteGroup all = new NoteGroup(1, resources.getString(R.string.pcenter_notes_all_all));
            groups.add(all);
            NoteGroup me = new NoteGroup(21, resources.getString(R.string.pcenter_notes_all_me));
            groups.add(me);
        } else {
            NoteGroup allTeam = new NoteGroup(4, resources.getString(R.string.pcenter_notes_all_all));
            groups.add(allTeam);
            NoteGroup me = new NoteGroup(21, resources.getString(R.string.pcenter_notes_all_me));
            groups.add(me);
        }
    }

    /**
     * Calls loadGroups first, so repeated calls replace earlier additions rather than stacking
     * them; for example, type 0 plus three groups gives five rows, ids 1 and 21 followed by the
     * three added ones.
     */
    public void addGroups(List<NoteGroup> groups) {
        loadGroups(groupType);
        this.groups.addAll(groups);
    }

    /**
     * Linear scan that returns the first group whose numeric id equals groupId and whose string id
     * matches cGroupId under isSameGroupId, or null when none does.
     */
    public NoteGroup findGroup(int groupId, String cGroupId) {
        for (NoteGroup group : groups) {
            if (group.getId() == groupId && isSameGroupId(group.getGroupId(), cGroupId)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Treats null and empty as the same missing id, so null matches ""; otherwise TextUtils.equals
     * compares the strings null-safely, so "a" does not match "".
     */
    private boolean isSameGroupId(String g1, String g2) {
        if (TextUtils.isEmpty(g1) && TextUtils.isEmpty(g2)) {
            return true;
        }

        return TextUtils.equals(g1, g2);
    }

    public PopupWindow createPopup(final Context context, int selectedId, String selectedGroupId) {
        this.selectedId = selectedId;
        this.selectedGroupId = selectedGroupId;
        this.context = context;

        View root = LayoutInflater.from(context).inflate(R.layout.popupwindow_note_group, null);
        container = root.findViewById(R.id.container);
        final PopupWindow popupWindow = new PopupWindow(root, DensityUtils.dp2px(context, 136.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = root.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes groups directly; the footer is added as not selectable, so taps
                // on it never arrive here. With no listener the tap is ignored and the popup stays
                // open.
                if (listener != null) {
                    listener.onGroupSelected(groups.get(position));
                    popupWindow.dismiss();
                }
            }
        });

        if (groupType == 0) {
            View footer = LayoutInflater.from(context).inflate(R.layout.popupwindow_friend_group_footer, null);
            TextView tv = footer.findViewById(R.id.btn_edit_friend_group);
            tv.setText(this.context.getString(R.string.pcenter_notes_all_myeditgroup));
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The Intent constructor sets the component to the fragment class; its package
                    // and class name are then reused to retarget the intent at
                    // FragmentContainerActivity, with the fragment's class name passed in the
                    // "fragment" extra.
                    Intent intent = new Intent(context, PersonGroupListFragment.class);
                    ComponentName component = intent.getComponent();
                    if (component == null) {
                        throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
                    }
                    intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
                    intent.putExtra("fragment", component.getClassName());
                    context.startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            // Added before setAdapter below, which older ListView versions need for the footer to
            // appear.
            listView.addFooterView(footer, null, false);
        }

        listView.setAdapter(new GroupListAdapter());

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Styling needs container, listView and context, all of which this call has just assigned.
        updateStyle();

        return popupWindow;
    }

    /**
     * Applies skin resources for the current night mode; it dereferences container and listView,
     * so it can only work after createPopup.
     */
    public void updateStyle() {
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_popup_mid));
        listView.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.background));
        listView.setDivider(new ColorDrawable(NightModeHelper.getSkinColor(context, R.color.DividerColor)));
        listView.setDividerHeight(1);
    }

    public void setSelectedId(int groupId) {
        selectedId = groupId;
    }

    public void setSelectedGroupId(String cGroupId) {
        selectedGroupId = cGroupId;
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    private class GroupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, matching the position-based click handler.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_note_group, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_item);
            ImageView ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
            TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);

            View root = convertView.findViewById(R.id.container);
            root.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.selector_list_item));
            tvName.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
            tvGroup.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.share_dynamiclist_top_pupwindow_item_background));
            tvGroup.setTextColor(NightModeHelper.getSkinColor(context, R.color.share_dynamiclist_top_pupwindow_item_textcolor));

            tvName.setSingleLine(true);
            // The name is kept to one line, with an end ellipsis and a width capped at
            // dp2px(appContext, 91).
            tvName.setMaxWidth(DensityUtils.dp2px(appContext, 91.0F));
            tvName.setEllipsize(TextUtils.TruncateAt.END);

            NoteGroup group = (NoteGroup) getItem(position);

            tvName.setText(group.getName());
            // The check needs both the numeric id and the string id to match the values stored by
            // createPopup or the setters; a change made through the setters shows only when rows
            // are next drawn.
            if (group.getId() == selectedId && isSameGroupId(group.getGroupId(), selectedGroupId)) {
                ivSelected.setVisibility(View.VISIBLE);
            } else {
                ivSelected.setVisibility(View.GONE);
            }

            // tvGroup is styled above but always hidden here.
            tvGroup.setVisibility(View.GONE);

            return convertView;
        }
    }

    public static interface OnGroupSelectedListener {
        public void onGroupSelected(NoteGroup group);
    }
}
