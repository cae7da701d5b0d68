/*
 * Supplies one row per NoteResource, each inflated from note_resource_item; the row count follows
 * the size of the list passed in, and ResourceViewHolder only wraps the inflated view.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NoteResource;

import java.util.List;

public class NoteResourceAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Held by reference, so changes the caller makes to this list change what getItemCount
     * returns.
     */
    private List<NoteResource> resources;

    public NoteResourceAdapter(Context context, List<NoteResource> list) {
        this.context = context;
        this.resources = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.note_resource_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        public ResourceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
