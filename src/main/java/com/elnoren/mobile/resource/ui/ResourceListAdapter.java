/*
 * A RecyclerView adapter over a list of Resource that shows two kinds of row: folders and apps.
 * getItemViewType picks the kind from each item's cataid, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then sends the row to a bind method based on the holder class,
 * and that method unpacks resource.getContents(). App rows show a logo, title, author, self and
 * top tags, and a collect toggle whose state is read from ResourceDao at bind time. Every tap goes
 * to the OnResourceActionListener. The adapter keeps the caller's list, so changes to that list
 * need the usual notify calls.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ResourceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view-type ids are returned by getItemViewType and tested in onCreateViewHolder.
     */
    private int TYPE_RESOURCE = 0;
    private int TYPE_FOLDER = 1;

    private Context context;
    private List<Resource> resources;
    private OnResourceActionListener listener;

    public ResourceListAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_RESOURCE;
        // Example: an item whose cataid is "100000017" returns TYPE_FOLDER and gets the folder
        // layout. Any other cataid gets TYPE_RESOURCE.
        String cataId = resources.get(position).getCataid();
        if (StringUtil.isEqual(cataId, "100000017")) {
            return TYPE_FOLDER;
        } else {
            return type;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_RESOURCE falls through to the folder layout.
        if (viewType == TYPE_RESOURCE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buildsubject_resource, parent, false);
            return new ResourceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_buildself_folder, parent, false);
            return new FolderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. That matches the view type because each holder class is
        // created from exactly one type in onCreateViewHolder.
        if (holder instanceof ResourceViewHolder) {
            ResourceViewHolder _holder = (ResourceViewHolder) holder;
            bindResourceItem(_holder, resources.get(position));
        } else if (holder instanceof FolderViewHolder) {
            FolderViewHolder _holder = (FolderViewHolder) holder;
            bindFolderItem(_holder, resources.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be created before any data arrives.
        return resources == null ? 0 : resources.size();
    }

    private void bindResourceItem(final ResourceViewHolder holder, final Resource resource) {
        // Holders are recycled, so both tags are reset to hidden first. Otherwise a tag shown for
        // an earlier item would stay visible. They are shown again below only when their condition
        // holds.
        holder.tagSelf.setVisibility(View.GONE);
        holder.topTag.setVisibility(View.GONE);

        Object contents = resource.getContents();
        // Only AppInfo contents fill in the row's views and click handlers.
        if (contents instanceof AppInfo) {
            AppInfo app = (AppInfo) contents;
            // Requests the logo resized to 100 by 100, with ic_resource_default as the
            // placeholder.
            ActivityUtils.loadImage(context, ActivityUtils.getSizedImageUrl(app.getLogoUrl(), 100, 100, 1), holder.icon, R.drawable.ic_resource_default);

            // Mark resources created by the current user
            if (app.getOtherConfigs() != null
                    && StringUtil.isEqual(app.getOtherConfigs().getAuthorPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                holder.tagSelf.setVisibility(View.VISIBLE);
            }
            holder.title.setText(app.getName());
            holder.content.setText(app.getAuthor());
            // A topsign of exactly 1 shows the top tag. Any other value leaves it hidden from the
            // reset above.
            if (resource.getTopsign() == 1) {
                holder.topTag.setVisibility(View.VISIBLE);
            }
            // A database lookup keyed on the current account's uid, the cataid and the key, run on
            // every bind. The button shows the stored state as of this bind, so the row needs
            // rebinding after a collect or uncollect before it changes.
            if (ResourceDao.getInstance(context).exists(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey())) {
                // Collected state: grey text and border, and a tap asks the listener to uncollect.
                holder.collectionButton.setText("已收藏");
                holder.collectionButton.setTextColor(Color.LTGRAY);
                holder.collectionButton.setBackgroundResource(R.drawable.border_radius_gray);
                holder.collectionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onUncollectClick(resource);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.collectionButton.setText("收藏");
                // Not-collected state: opaque blue text and border, and a tap asks the listener to
                // collect.
                holder.collectionButton.setTextColor(0xFF0099FF);
                holder.collectionButton.setBackgroundResource(R.drawable.border_radius_blue);
                holder.collectionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onCollectClick(resource);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            // A tap on the row outside the button opens the resource.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onResourceClick(resource);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Only FolderInfo contents fill the row. The top tag is set both ways here, so a recycled
     * holder can't carry a stale tag.
     */
    private void bindFolderItem(FolderViewHolder holder, final Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof FolderInfo) {
            FolderInfo info = (FolderInfo) contents;
            holder.name.setText(info.getFolderName());
            holder.icon.setImageResource(R.drawable.ic_folder_private);

            if (resource.getTopsign() == 1) {
                holder.topTag.setVisibility(View.VISIBLE);
            } else {
                holder.topTag.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onFolderClick(resource);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * The listener is read at click time, so rows bound earlier pick up a listener set later.
     */
    public void setOnResourceActionListener(OnResourceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the child views of a resource row so binding doesn't repeat findViewById. Its private
     * itemView field holds the same view that was passed to the superclass.
     */
    static class ResourceViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private RoundedImageView icon;
        private TextView title;
        private TextView topTag;
        private TextView content;
        private TextView collectionButton;
        private TextView tagSelf;

        public ResourceViewHolder(View v) {
            super(v);
            this.itemView = v;
            this.icon = v.findViewById(R.id.ivIcon);
            this.title = v.findViewById(R.id.tvTitle);
            this.topTag = v.findViewById(R.id.tvTop);
            this.content = v.findViewById(R.id.tvContent);
            this.collectionButton = v.findViewById(R.id.tvCollection);
            this.tagSelf = v.findViewById(R.id.tvTagSelf);
        }
    }

    /**
     * Caches the child views of a folder row, which come from a different layout than the resource
     * row.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView icon;
        private TextView name;
        private TextView topTag;

        public FolderViewHolder(View v) {
            super(v);
            itemView = v;
            this.icon = v.findViewById(R.id.ivIcon);
            this.name = v.findViewById(R.id.tvName);
            this.topTag = v.findViewById(R.id.tv_top);
        }
    }

    /**
     * Row taps call onResourceClick or onFolderClick. The collect button calls onCollectClick or
     * onUncollectClick, depending on the state read from ResourceDao.
     */
    public interface OnResourceActionListener {
        void onResourceClick(Resource resource);
        void onFolderClick(Resource folder);
        void onCollectClick(Resource resource);
        void onUncollectClick(Resource resource);
    }

}
