/*
 * Renders PersonGroup rows into recycled PersonGroupItemNewView items and forwards taps on each
 * row's content, edit and more areas to an optional OnPersonGroupActionListener. How a row looks
 * depends on state the owner sets before a refresh: viewMode from the constructor, selectionMode
 * with the selectedGroups list for check boxes, and selectedGroup for name colouring. The groups
 * reference is stored as given, so callers change that list and then call notifyDataSetChanged.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.PersonGroupItemNewView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PersonGroupAdapter extends BaseAdapter {
    private List<PersonGroup> groups;
    /**
     * The group whose name is drawn with gray_999999 while other rows use color_333333; null
     * leaves name colours untouched.
     */
    private PersonGroup selectedGroup;
    private Context context;
    private boolean selectionMode;
    /**
     * Stored as given; isGroupSelected reads it at every getView, so later changes to the caller's
     * list show after notifyDataSetChanged.
     */
    private List<PersonGroup> selectedGroups;
    private OnPersonGroupActionListener listener;
    /**
     * Only 9 and 10 change which of ivMark, tvCount and ivArrow show; any other value, including
     * the default 0, just hides ivMark.
     */
    private int viewMode = 0;

    public PersonGroupAdapter(List<PersonGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    public PersonGroupAdapter(List<PersonGroup> groups, Context context, int mode) {
        this.groups = groups;
        this.context = context;
        this.viewMode = mode;
    }

    public void setListener(OnPersonGroupActionListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSelectedGroups(List<PersonGroup> selectedGroups) {
        this.selectedGroups = selectedGroups;
    }

    public List<PersonGroup> getSelectedGroups() {
        return selectedGroups;
    }

    public void setSelectedGroup(PersonGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so rows carry no stable id; callers identify groups through getItem or the
        // PersonGroup itself.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already a PersonGroupItemNewView; anything else is
        // replaced by a fresh inflate of the row layout.
        if (convertView == null || !(convertView instanceof PersonGroupItemNewView)) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_person_group_new_item, null);
        }
        PersonGroupItemNewView itemView = (PersonGroupItemNewView) convertView;
        final PersonGroup item = groups.get(position);
        itemView.setPersonInfo(item);

        itemView.tvName.setText(item.getName());
        // A count of 0 gives an empty label, and a count of 5 gives the text 5.
        itemView.tvCount.setText(item.getCnt() == 0 ? "" : item.getCnt() + "");

        if (viewMode == 9){
            itemView.ivMark.setVisibility(View.VISIBLE);
            itemView.tvCount.setVisibility(View.GONE);
            itemView.ivArrow.setVisibility(View.GONE);
        } else if (viewMode == 10){
            itemView.ivMark.setVisibility(View.GONE);
            itemView.tvCount.setVisibility(View.VISIBLE);
            itemView.ivArrow.setVisibility(View.GONE);
        }else {
            itemView.ivMark.setVisibility(View.GONE);
        }
        // Without a selectedGroup the name colour is not reset either, so a recycled row keeps its
        // previous colour.
        if (selectedGroup != null) {
            if (selectedGroup.getId() == item.getId()) {
                itemView.tvName.setTextColor(context.getResources().getColor(
                        R.color.gray_999999));
            } else {
                itemView.tvName.setTextColor(context.getResources().getColor(
                        R.color.color_333333));
            }
        }

        // Check state is recomputed on every bind because a recycled view still holds the previous
        // row's checked flag.
        if (selectionMode) {
            itemView.cbSelect.setVisibility(View.VISIBLE);
            if (isGroupSelected(item.getId())) {
                itemView.cbSelect.setChecked(true);
            } else {
                itemView.cbSelect.setChecked(false);
            }
        } else {
            itemView.cbSelect.setVisibility(View.GONE);
        }

        // Listeners are rebound on every bind and capture this position's item, so a recycled row
        // never reports the group it showed before; with no listener set, taps do nothing.
        itemView.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onGroupSelected(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        itemView.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onGroupEditClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onGroupMoreClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    /**
     * Linear scan by id, where a null or empty selection means nothing is selected; with selected
     * ids 3 and 7, groupId 7 returns true and 5 returns false.
     */
    protected boolean isGroupSelected(int groupId) {
        if (selectedGroups == null || selectedGroups.isEmpty()) {
            return false;
        }
        for (PersonGroup group : selectedGroups) {
            if (groupId == group.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callbacks for taps on a row's content area, its more view and its edit view; each receives
     * the PersonGroup bound to that row.
     */
    public interface OnPersonGroupActionListener {

        public void onGroupSelected(PersonGroup group);

        public void onGroupMoreClick(PersonGroup group);

        public void onGroupEditClick(PersonGroup group);
    }
}
