/*
 * Shows NetResource entries in a RecyclerView, each row with a name, an optional icon, a check box
 * and an arrow shown only for folders. The adapter keeps the caller's list by reference and reads
 * it on every bind and click. Tapping a folder row passes its position to the
 * OnFolderClickListener. Tapping any other row flips that entry's selected flag in the list and
 * rebinds the row so its check box follows.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NetResource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class NetResourceAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case folder clicks do nothing.
     */
    private OnFolderClickListener folderListener;
    private Context context;
    private List<NetResource> resources;

    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }

    public class NetResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;
        View rightArrow;
        View rootView;

        public NetResourceViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.net_resource_icon);
            this.name = (TextView) itemView.findViewById(R.id.net_resource_name);
            this.rightArrow = itemView.findViewById(R.id.right_arrow);
            this.rootView = itemView.findViewById(R.id.root_view);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.radio_btn);
        }
    }

    public NetResourceAdapter(Context context, List<NetResource> resources, OnFolderClickListener folderListener) {
        this.context = context;
        // Kept, not copied, so getItemCount and the click handlers always see the caller's current
        // list.
        this.resources = resources;
        this.folderListener = folderListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NetResourceViewHolder(LayoutInflater.from(this.context).inflate(R.layout.net_resource_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NetResourceViewHolder viewHolder = (NetResourceViewHolder) holder;
        NetResource entity = this.resources.get(position);
        viewHolder.name.setText(entity.getResourceName());
        // Both branches are needed because holders are recycled; without the else a row would keep
        // the check state of the entry it showed before.
        if (entity.isSelected()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // An icon of -1 means none; the recycled view's icon is cleared.
        if (entity.getResourceIcon() != -1) {
            viewHolder.icon.setImageResource(entity.getResourceIcon());
        } else {
            viewHolder.icon.setImageDrawable(null);
        }
        if (entity.isFolder()) {
            viewHolder.rightArrow.setVisibility(View.VISIBLE);
            // The position is stored on the row view so the click handler can read it back from
            // the tag. It is reset on every bind because the view may be reused at another
            // position.
            viewHolder.rootView.setTag(Integer.valueOf(position));
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (folderListener != null) {
                        folderListener.onFolderClick(((Integer) v.getTag()).intValue());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Folder rows stop here, so clicking them never changes the selected flag.
            return;
        }
        // Hidden explicitly because a recycled view may come from a folder row that showed the
        // arrow.
        viewHolder.rightArrow.setVisibility(View.GONE);
        viewHolder.rootView.setTag(Integer.valueOf(position));
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                int position = ((Integer) v.getTag()).intValue();
                NetResource resource = resources.get(position);
                // Flips the flag in the list itself, for example false to true. notifyItemChanged
                // then rebinds this row, and onBindViewHolder checks the box.
                resource.setSelected(!resource.isSelected());
                notifyItemChanged(position);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.resources.size();
    }
}
