/*
 * Binds a list of topic folders to rows with a name, an enter button and a tag view, and asks an
 * optional FolderActionListener how each folder should look and react. The adapter keeps the list
 * it is given and reads it on every bind, so changes show after a notify call.
 */
package com.elnoren.mobile.group.topic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

public class TopicFolderAdapter2 extends RecyclerView.Adapter<TopicFolderAdapter2.FolderViewHolder> {
    private final List<TopicFolder> folders;
    private FolderActionListener listener;

    public TopicFolderAdapter2(List<TopicFolder> folders) {
        this.folders = folders;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public FolderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topicfolder, parent, false);
        return new FolderViewHolder(itemView);
    }

    /**
     * Click listeners are cleared first because holders are recycled; the enter button shows only
     * for folders that are not hidden, can be entered and are not pinned.
     */
    public void bindItem(FolderViewHolder holder, int position) {
        final TopicFolder folder = folders.get(position);
        holder.enterButton.setOnClickListener(null);
        if (listener != null) {
            boolean isPinned = listener.isPinned(folder);
            if (!listener.isHidden(folder) && listener.canEnter(folder) && !isPinned) {
                holder.enterButton.setVisibility(View.VISIBLE);
                holder.enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEnterClick(folder);
                    }
                });
            } else {
                holder.enterButton.setVisibility(View.GONE);
            }
            // Restricted or hidden folders get grey text and no row click; others get black text
            // and a click that calls onFolderClick.
            if (!listener.isRestricted(folder) && !listener.isHidden(folder)) {
                holder.nameView.setTextColor(0xFF000000);
                holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFolderClick(folder);
                    }
                });
            } else {
                holder.nameView.setTextColor(0xFF888888);
                holder.itemRoot.setOnClickListener(null);
            }
            // The tag shows only for folders with a non-zero id that are not pinned.
            if (folder.getId() != 0 && !isPinned) {
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
        } else {
            // Without a listener the enter button is hidden, and the name below is still set.
            holder.enterButton.setVisibility(View.GONE);
        }

        holder.nameView.setText(folder.getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        private final TextView enterButton;
        public View tagView;
        public View itemRoot;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            enterButton = itemView.findViewById(R.id.tvEnter);
            tagView = itemView.findViewById(R.id.ivTag);
            itemRoot = itemView;
        }
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Supplies per-folder state and click handling; bindItem asks for hidden, pinned, enter and
     * restricted state on every bind.
     */
    public interface FolderActionListener {
        void onFolderClick(TopicFolder folder);

        boolean canEnter(TopicFolder folder);

        void onEnterClick(TopicFolder folder);

        boolean isRestricted(TopicFolder folder);

        boolean isHidden(TopicFolder folder);

        boolean isPinned(TopicFolder folder);
    }
}
