/*
 * Shows each courseware folder as a row with its title and a trailing arrow, using the folder list
 * the caller passes in. At bind time the FolderActionListener decides whether each row is enabled
 * and whether its arrow shows, and tapping a visible arrow hands that row's folder to
 * onOpenFolder. Without a listener every row is enabled and no arrow appears.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.fanya.ClassPPT;

import java.util.List;

/**
 * The courseware folders of the folder picker. A folder being moved cannot be picked, and only
 * folders the listener allows can be opened (the arrow at the row's end).
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    /**
     * The adapter asks these again on every bind, so a changed answer shows only once the rows are
     * bound again.
     */
    public interface FolderActionListener {
        void onOpenFolder(ClassPPT folder);

        boolean isSelectable(ClassPPT folder);

        boolean isEnterable(ClassPPT folder);
    }

    private final Context context;
    private final List<ClassPPT> folders;
    private FolderActionListener listener;

    public FolderAdapter(Context context, List<ClassPPT> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setFolderActionListener(FolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null instead of throwing for a position outside the list, e.g. -1 or folders.size().
     */
    public ClassPPT getItem(int position) {
        return position >= 0 && position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView nameView = new TextView(context);
        TextView openView = new TextView(context);
        openView.setText(">");
        // Zero width with weight 1 lets the title take all the space the arrow leaves, which keeps
        // the arrow at the row's end.
        row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(openView);
        return new FolderHolder(row, nameView, openView);
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        final ClassPPT folder = folders.get(position);
        holder.nameView.setText(folder.getTitle());
        // With no listener every row is enabled; otherwise the listener's isSelectable decides.
        holder.itemView.setEnabled(listener == null || listener.isSelectable(folder));
        // The arrow shows only when a listener answers yes; with no listener it stays hidden.
        boolean enterable = listener != null && listener.isEnterable(folder);
        holder.openView.setVisibility(enterable ? View.VISIBLE : View.GONE);
        // Replaced on each bind so that a recycled holder opens the folder it now shows, not the
        // one it showed before.
        holder.openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenFolder(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView openView;

        FolderHolder(View itemView, TextView nameView, TextView openView) {
            super(itemView);
            this.nameView = nameView;
            this.openView = openView;
        }
    }
}
