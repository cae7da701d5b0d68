/*
 * Backs a list of groups: each row shows the group's avatar and name, plus a view that reports the
 * row's group to a registered listener. Rows reuse their child views through a tag-held view
 * holder. A null list shows zero rows.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

//屏蔽动态的群聊列表 adapter
public class GroupShieldAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference; after changing it, the caller must call
     * notifyDataSetChanged.
     */
    private List<Group> groups;
    private Context context;
    private OnGroupClickListener listener;

    /**
     * Receives the group whose row view was tapped.
     */
    public interface OnGroupClickListener{
        void onGroupClick(Group group);
    }

    public GroupShieldAdapter(List<Group> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getCount() {
        return groups==null?0:groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups==null?null:groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // A new row is inflated and its views are cached in the tag; a recycled row reuses the
        // cached holder.
        if (convertView==null){
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_shield, null);
            holder.avatar = (GroupAvatar) convertView.findViewById(R.id.ga_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_GroupName);
            holder.attentionView = (TextView) convertView.findViewById(R.id.tv_attention);
            convertView.setTag(holder);
        }else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        final Group item = groups.get(position);
        bindAvatar(item, holder.avatar);
        holder.nameView.setText(item.getName());
        // A new click listener is set on every bind, capturing this position's group, so a
        // recycled row reports its current group.
        holder.attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Taps are dropped when no listener is registered.
                if (listener!=null){
                    listener.onGroupClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;

    }

    private void bindAvatar(Group group, GroupAvatar avatar){
        // A null group shows an empty avatar.
        if (group == null) {
            avatar.setImage(new ArrayList<String>());
            return;
        }

        // The logo's thumbnail is used when a logo exists; otherwise the group's photo list is
        // used.
        if (group.getLogo_img() != null) {
            avatar.setImage(group.getLogo_img().getLitimg());
        }else {
            avatar.setImage(group.getPhotoList());
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener l){
        listener = l;
    }


    class GroupViewHolder{
        GroupAvatar avatar;
        TextView nameView;
        TextView attentionView;
    }

    /**
     * Only calls the base implementation.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
