/*
 * Shows Resource entries as folder cards or course/class cards. In normal mode taps and long
 * presses go to an OnResourceActionListener; in edit mode only a delete icon reports taps.
 * onCreateViewHolder picks a layout by catalog id, and onBindViewHolder dispatches by holder class
 * to bindFolderItem or bindCourseItem. Those wire the listeners and hand the contents on to
 * bindFolderInfo, bindCourse or bindClazz. editMode and callback are read only while binding, so
 * after setEditMode or setOnResourceActionListener the adapter has to be refreshed before visible
 * rows change.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class HomeResCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Compared with a folder's cfid in bindFolderInfo to choose between the layout's own logo and
     * the generic folder icon.
     */
    public static final int FOLDER_ID = 34921;

    /**
     * The ordinals of these constants are the view-type ints: FOLDER is 0 and RESOURCE is 1.
     */
    public enum ViewType {
        FOLDER,
        RESOURCE
    }

    /**
     * Starts false, so rows bind in normal mode until setEditMode(true) is called and the rows are
     * rebound.
     */
    private boolean editMode = false;
    private List<Resource> resources;
    private Context context;
    /**
     * While this is null at bind time, no click or long-click listeners are installed in normal
     * mode.
     */
    private OnResourceActionListener callback;

    public HomeResCourseAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getItemViewType(int position) {
        Resource resource = resources.get(position);
        // Entries of this catalog id are shown as folders
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            return ViewType.FOLDER.ordinal();
        } else {
            return ViewType.RESOURCE.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.FOLDER.ordinal()) {
            // Inflates with the parent's context rather than the stored one, attaching the row to
            // the RecyclerView only later.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res_course_folder, parent, false);
            return new FolderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res_course_item, parent, false);
            return new CourseViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Resource resource = resources.get(position);
        if (holder instanceof FolderViewHolder) {
            bindFolderItem((FolderViewHolder) holder, resource);
        } else {
            bindCourseItem((CourseViewHolder) holder, resource);
        }
    }

    /**
     * Click and long-click listeners are set only in normal mode and are cleared in edit mode.
     */
    private void bindFolderItem(FolderViewHolder holder, final Resource resource) {
        Object contents = resource.getContents();
        if (editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            // Holders are recycled, so both listeners are cleared here. Otherwise a row bound
            // earlier in normal mode would keep reacting to taps and long presses while in edit
            // mode.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // callback is checked at tap time, so a listener set after binding still
                    // receives the delete tap.
                    if (callback != null) {
                        callback.onDeleteClick(resource);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            if (callback != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        callback.onItemClick(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            // The delete listener set in edit mode is left in place, but a GONE icon cannot be
            // tapped, so it does not fire.
            holder.deleteIcon.setVisibility(View.GONE);
        }

        if (callback != null && !editMode) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callback.onItemLongClick();
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }
        // If the contents are not a FolderInfo, the logo and name keep whatever an earlier binding
        // set.
        if (contents instanceof FolderInfo) {
            bindFolderInfo(holder, (FolderInfo) contents);
        }
    }

    private void bindFolderInfo(FolderViewHolder holder, FolderInfo folder) {
        // This folder keeps the logo from its layout
        if (FOLDER_ID == folder.getCfid()) {
            // layoutLogo was captured when the holder was created. This restores the layout's
            // image even on a recycled holder that was earlier given home_course_folder.
            holder.logo.setImageDrawable(holder.layoutLogo);
            holder.nameText.setText(folder.getFolderName());
        } else {
            holder.logo.setImageResource(R.drawable.home_course_folder);
            holder.nameText.setText(folder.getFolderName());
        }
    }

    /**
     * Wires the listeners as bindFolderItem does, except that in edit mode the delete icon's
     * visibility is left to bindCourse or bindClazz, which decide it by role type.
     */
    private void bindCourseItem(CourseViewHolder holder, final Resource resource) {
        Object contents = resource.getContents();
        if (editMode) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (callback != null) {
                        callback.onDeleteClick(resource);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            if (callback != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        callback.onItemClick(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
        if (callback != null && !editMode) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callback.onItemLongClick();
                    return true;
                }
            });
        }

        // Course is tested before Clazz. Any other contents leave the row's text and image as they
        // were before.
        if (contents instanceof Course) {
            bindCourse(holder, (Course) contents);
        } else if (contents instanceof Clazz) {
            bindClazz(holder, (Clazz) contents);
        }
    }

    private void bindCourse(CourseViewHolder holder, Course course) {
        // The tag icon shows for plain courses; bindClazz hides it for classes.
        holder.tagIcon.setVisibility(View.VISIBLE);
        holder.nameText.setText(course.name);
        String creator = course.teacherfactor;
        if (StringUtils.isEmpty(creator)) {
            holder.creatorText.setVisibility(View.GONE);
        } else {
            holder.creatorText.setVisibility(View.VISIBLE);
            holder.creatorText.setText(creator);
        }

        String url = course.imageurl;
        if (StringUtils.isEmpty(url)) {
            holder.logo.setImageResource(R.drawable.default_course);
        } else {
            // Half the screen width after taking off 30 (24 + 6), with integer division: a width
            // of 1080 gives (1080 - 30) / 2 = 525, and 1081 gives 525 as well. That value and 100
            // are put through dp2px before going into the image URL.
            int width = (DensityUtils.getScreenWidth(context) - 24 - 6 ) / 2;
            url = ActivityUtils.buildImageUrl(url, DensityUtils.dp2px(context, width),
                    DensityUtils.dp2px(context, 100), 1);
            // default_course is passed as both of the fallback drawables.
            ActivityUtils.loadImage(context, url, holder.logo, R.drawable.default_course, R.drawable.default_course);
        }


        // The visibility is decided here because bindCourseItem's edit branch does not touch the
        // delete icon.
        if (editMode) {
            // The delete icon is shown only for role types 3 and 1
            if (course.roletype == 3) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else if (course.roletype == 1) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Works like bindCourse, but takes the name, creator and image from clazz.course, hides the
     * tag icon and uses the class's own role type.
     */
    private void bindClazz(CourseViewHolder holder, Clazz clazz) {
        holder.tagIcon.setVisibility(View.GONE);
        holder.nameText.setText(clazz.course.name);
        String creator = clazz.course.teacherfactor;
        if (StringUtils.isEmpty(creator)) {
            holder.creatorText.setVisibility(View.GONE);
        } else {
            holder.creatorText.setVisibility(View.VISIBLE);
            holder.creatorText.setText(creator);
        }

        String url = clazz.course.imageurl;
        if (StringUtils.isEmpty(url)) {
            holder.logo.setImageResource(R.drawable.default_course);
        } else {
            int width = (DensityUtils.getScreenWidth(context) - 24 - 6 ) / 2;
            url = ActivityUtils.buildImageUrl(url, DensityUtils.dp2px(context, width),
                    DensityUtils.dp2px(context, 100), 1);
            ActivityUtils.loadImage(context, url, holder.logo, R.drawable.default_course, R.drawable.default_course);
        }

        if (editMode) {
            // The delete icon is shown only for role types 3 and 1
            if (clazz.roletype == 3) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else if (clazz.roletype == 1) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    public void setEditMode(boolean editMode) {
        // Only stores the flag. Rows already on screen keep their listeners and icons until they
        // are bound again.
        this.editMode = editMode;
    }

    public void setOnResourceActionListener(OnResourceActionListener listener) {
        // Like setEditMode, this affects only rows bound after the call.
        this.callback = listener;
    }

    /**
     * onItemClick and onItemLongClick fire only from rows bound in normal mode, and onDeleteClick
     * only from the delete icon of rows bound in edit mode. onItemLongClick carries no resource.
     */
    public interface OnResourceActionListener {
        void onItemLongClick();
        void onItemClick(Resource resource);
        void onDeleteClick(Resource resource);
    }

    private class CourseViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field hides ViewHolder's own itemView and is set to the same view in the
         * constructor.
         */
        View itemView;
        ImageView logo;
        TextView nameText;
        ImageView tagIcon;
        TextView creatorText;
        ImageView deleteIcon;

        public CourseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            logo = this.itemView.findViewById(R.id.iv_logo);
            nameText = this.itemView.findViewById(R.id.tv_name);
            tagIcon = this.itemView.findViewById(R.id.iv_tag);
            creatorText = this.itemView.findViewById(R.id.tv_creator);
            deleteIcon = this.itemView.findViewById(R.id.iv_delete);
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView logo;
        /**
         * The drawable the layout's iv_logo starts with, used for the folder whose cfid equals
         * FOLDER_ID.
         */
        Drawable layoutLogo;
        TextView nameText;
        ImageView deleteIcon;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            logo = this.itemView.findViewById(R.id.iv_logo);
            // This must be read at creation, before any binding replaces the image; otherwise the
            // layout's original drawable would be lost.
            layoutLogo = logo.getDrawable();
            nameText = this.itemView.findViewById(R.id.tv_name);
            deleteIcon = this.itemView.findViewById(R.id.iv_delete);
        }

    }
}
