/*
 * Binds a list of resources to rows inflated from item_group_resource, showing each name and
 * passing taps to the listener. The list belongs to the caller; the adapter reads it by position
 * and size only, so the caller changes it and notifies the adapter. Rows call the listener without
 * a null check, so setListener has to come before any tap.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * The rows of a group's resource folder (GroupResourceFragment): each resource's name; a tap opens it, its collect
 * action saves it to the user's library.
 */
public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ResourceAdapterListener {
        void onItemClick(Resource resource);

        void onCollect(Resource resource);

        void onRemove(Resource resource);
    }

    private final Activity activity;
    private final List<Resource> resources;
    private ResourceAdapterListener listener;

    public ResourceAdapter(Activity activity, List<Resource> resources) {
        this.activity = activity;
        this.resources = resources;
    }

    public void setListener(ResourceAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_group_resource, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty subclass; the row's views are
        // looked up by id at bind time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Resource resource = resources.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(resource.getDataName());
        // Listeners are set again on each bind, so a recycled row always acts on the resource now
        // at its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(resource);
            }
        });
        // The option view of the row leads to onCollect, not to onItemClick.
        holder.itemView.findViewById(R.id.tv_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCollect(resource);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }
}
