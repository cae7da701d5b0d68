/*
 * Feeds a RecyclerView from a list of Resource entries and sorts them into two row kinds by
 * catalog id: folder rows and course-style rows. getItemViewType picks the kind and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then dispatches on
 * the holder's class to bindFolderView or bindItemView. The list is kept by reference, so changes
 * the caller makes to it show only once the adapter is notified and rows are rebound.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter {
    /**
     * Context used to inflate row layouts and to load course images. It is held for as long as the
     * adapter lives.
     */
    private Context context;
    /**
     * The order and size of this list define the row positions and the item count. getResource and
     * getItemCount both read it directly.
     */
    private List<Resource> resources;

    /**
     * The ordinals of these constants are the view-type ints handed to RecyclerView: FOLDER is 0
     * and RESOURCE is 1.
     */
    public enum ViewType {
        FOLDER,
        RESOURCE
    }

    public CourseListAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getItemViewType(int position) {
        // List.get throws for a position outside 0..size-1, so positions must come from the
        // current list.
        Resource resource = getResource(position);
        // Entries of this catalog id are shown as folders
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            return ViewType.FOLDER.ordinal();
        } else {
            return ViewType.RESOURCE.ordinal();
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than FOLDER's ordinal gets the course layout and an ItemViewHolder.
        if (viewType == ViewType.FOLDER.ordinal()) {
            // Passing the parent with attachToRoot false lets the row's XML layout params resolve
            // against the RecyclerView, while leaving the attaching to RecyclerView itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_folder_item, parent, false);
            return new FolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Resource resource = getResource(position);
        // Dispatch uses the holder's class rather than the view type. This agrees with the view
        // type because onCreateViewHolder creates a FolderViewHolder only for FOLDER.
        if (holder instanceof FolderViewHolder) {
            bindFolderView((FolderViewHolder) holder, resource);
        } else {
            bindItemView((ItemViewHolder) holder, resource);
        }
    }

    /**
     * Fills a course-style row from either a Clazz, using its nested course, or a plain Course.
     * Contents of any other type change none of the row's views.
     */
    private void bindItemView(ItemViewHolder holder, Resource resource) {
        String imageUrl;

        Object contents = resource.getContents();
        if (contents instanceof Clazz) {
            Clazz clazz = (Clazz) contents;
            // Asks for a 100 by 100 image built from the course's image URL, with ic_default_image
            // as the fallback drawable.
            imageUrl = ActivityUtils.buildImageUrl(clazz.course.imageurl, 100, 100, 1);
            ActivityUtils.loadImage(context, imageUrl, holder.logo, R.drawable.ic_default_image);

            holder.titleText.setText(clazz.course.name);

            String creator = clazz.course.teacherfactor;
            // A blank creator hides the line rather than leaving it as it is. Holders are
            // recycled, so without this an earlier row's creator text could show.
            if (!StringUtils.isBlank(creator)) {
                holder.contentText.setText(creator);
                holder.contentText.setVisibility(View.VISIBLE);
            } else {
                holder.contentText.setVisibility(View.GONE);
            }
            // Class rows hide the tag area and plain course rows show it; this is the only visible
            // difference between the two branches.
            holder.tagLayout.setVisibility(View.GONE);
        } else if (contents instanceof Course) {
            Course course = (Course) contents;
            imageUrl = ActivityUtils.buildImageUrl(course.imageurl, 100, 100, 1);
            ActivityUtils.loadImage(context, imageUrl, holder.logo, R.drawable.ic_default_image);

            holder.titleText.setText(course.name);

            String creator = course.teacherfactor;
            if (!StringUtils.isBlank(creator)) {
                holder.contentText.setText(creator);
                holder.contentText.setVisibility(View.VISIBLE);
            } else {
                holder.contentText.setVisibility(View.GONE);
            }
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tagText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only FolderInfo contents are bound. Such rows get a fixed private-folder icon, the folder's
     * name and a hidden content line.
     */
    private void bindFolderView(FolderViewHolder holder, Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof FolderInfo) {
            FolderInfo folder = (FolderInfo) contents;
            holder.logo.setImageResource(R.drawable.ic_folder_private);
            holder.titleText.setText(folder.getFolderName());
            holder.contentText.setVisibility(View.GONE);
        }
    }

    /**
     * Gives outside code the Resource behind an adapter position, using the same lookup the bind
     * methods use.
     */
    public Resource getResource(int position) {
        return resources.get(position);
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    /**
     * Finds the folder row's views once, when the holder is created, so binding does not search
     * the view tree again.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RoundedImageView logo;
        TextView contentText;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            logo = itemView.findViewById(R.id.iv_logo);
            contentText = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Holds the course row's views, including the tag container and tag text that bindItemView
     * shows or hides.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RoundedImageView logo;
        TextView contentText;
        View tagLayout;
        TextView tagText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            logo = itemView.findViewById(R.id.iv_logo);
            contentText = itemView.findViewById(R.id.tv_content);
            tagLayout = itemView.findViewById(R.id.tag);
            tagText = itemView.findViewById(R.id.tv_tag);
        }
    }
}
