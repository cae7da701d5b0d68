/*
 * Shows a list of topic folders, each row with a name, a check box and an icon, and leaves check
 * state and icon touches to a TopicFolderListener. Binding fills the name, then, if a listener is
 * set, asks it for the check state. It also wires row clicks to toggle that state through the
 * listener and icon touches to hand the row's holder to it. The adapter keeps no selection of its
 * own.
 */
package com.elnoren.mobile.group.topic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class TopicFolderAdapter extends RecyclerView.Adapter {
    private List<TopicFolder> folders;
    private TopicFolderListener listener;


    public TopicFolderAdapter(List<TopicFolder> folders) {
        this.folders = folders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createFolderViewHolder.
        bindFolderViewHolder((TopicFolderViewHolder) holder, position);
    }

    public TopicFolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edit_topicfolder, parent, false);
        return new TopicFolderViewHolder(view);
    }

    public void bindFolderViewHolder(final TopicFolderViewHolder holder, int position) {
        final TopicFolder folder = folders.get(position);
        holder.nameText.setText(folder.getName());
        // Without a listener, rows get a name but no check state or handlers; a listener set later
        // takes effect only on rows bound after it.
        if (listener == null) {
            return;
        }
        holder.checkBox.setChecked(listener.isFolderChecked(folder));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // State is read from the listener at click time rather than captured at bind, so
                // it reflects any change the listener made since; the box is flipped first, then
                // the listener is told.
                boolean isChecked = listener.isFolderChecked(folder);
                holder.checkBox.setChecked(!isChecked);
                listener.setFolderChecked(folder, !isChecked);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The check box ignores taps itself, so its state changes only through the container click
        // above.
        holder.checkBox.setClickable(false);
        holder.iconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (listener != null) {
                    listener.onFolderTouched(holder);
                }
                // Returning false leaves the touch unconsumed, so the icon's own touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return folders == null ? 0 : folders.size();
    }

    public void setListener(TopicFolderListener listener) {
        this.listener = listener;
    }

    public interface TopicFolderListener {
        void onFolderTouched(TopicFolderViewHolder holder);

        boolean isFolderChecked(TopicFolder folder);

        void setFolderChecked(TopicFolder folder, boolean isChecked);

    }

    class TopicFolderViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final ImageView iconView;
        private final CheckBox checkBox;
        private final View container;

        public TopicFolderViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            iconView = (ImageView) itemView.findViewById(R.id.iv_sort);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
            container = itemView.findViewById(R.id.rlContainer);
        }
    }
}
