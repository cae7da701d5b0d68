/*
 * Builds a drop-down PopupWindow listing two fixed note groups, "all" (id 1) and "particular" (id
 * 8). The row whose id equals the id passed to createPopup gets a tick. Tapping a row hands that
 * NoteGroup to the OnGroupSelectedListener and dismisses the window. The group list is built once
 * per instance, while each createPopup call makes a new window and adapter and updates selectedId,
 * which the adapter reads when it binds rows.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupPopup {

    /**
     * Used only to load the group names; createPopup uses its own context argument for inflating
     * and sizing.
     */
    private Context context;
    private int selectedId;
    /**
     * List order is the ListView's position order, and onItemClick maps a position straight back
     * into this list.
     */
    private List<NoteGroup> groups;

    /**
     * While null, row taps neither report a group nor close the window.
     */
    private OnGroupSelectedListener listener;

    public NoteGroupPopup(Context context) {
        this.context = context;
        initGroups();
    }

    private void initGroups() {
        groups = new ArrayList<>();
        Resources resources = context.getResources();
        NoteGroup group_all = new NoteGroup(1, resources.getString(R.string.pcenter_notes_all_all));
        groups.add(group_all);
        NoteGroup gourp_particular = new NoteGroup(8, resources.getString(R.string.pcenter_notes_all_particular));
        groups.add(gourp_particular);
    }

    public PopupWindow createPopup(final Context context, int selectedId) {
        // Stored on the instance, so the adapter of any window this instance created sees the
        // latest value.
        this.selectedId = selectedId;

        // Inflated without a parent because PopupWindow supplies the container; this layout must
        // contain R.id.listView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_list, null);
        // 120 dp wide in pixels (360 px at density 3.0); the height wraps the list.
        final PopupWindow popupWindow = new PopupWindow(
                contentView,
                DensityUtils.dp2px(context, 120.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new GroupAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    listener.onGroupSelected(groups.get(position));
                    // The pick is reported before the window closes, so GroupTitleBar's dismiss
                    // listener runs after the new group has been applied.
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // On older platform versions a non-null background is needed for outside touches to close
        // a PopupWindow; focusable lets it take key events such as back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    public void setListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read from groups by position, not through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView; every bound field is reset below, so a recycled row keeps no
            // earlier state.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_2, null);
            }

            TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
            ImageView check_iv = (ImageView) convertView.findViewById(R.id.ivSelected);
            tv_item.setSingleLine(true);
            tv_item.setEllipsize(TextUtils.TruncateAt.END);
            NoteGroup group = groups.get(position);
            tv_item.setText(group.getName());

            // Only the row with the matching id gets the tick; selectedId 8 ticks the second row
            // and hides the first row's tick.
            if (group.getId() == selectedId) {
                check_iv.setVisibility(View.VISIBLE);
            } else {
                check_iv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(NoteGroup noteGroup);
    }
}
