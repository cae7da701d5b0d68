/*
 * Binds a list of course resources into a RecyclerView, with a folder row for cataid 100000017 and
 * a shared resource row for every other cataid. getItemViewType picks the row type from each
 * resource's cataid and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * fills a folder row from its FolderInfo, or resets a resource row and hands the parsed content to
 * the binder for its concrete type. Checkbox visibility follows selectMode, while the
 * SelectionListener supplies each row's checked state and receives check and related-entry clicks;
 * the adapter itself stores no selection.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils2;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourseResourceDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback owned by the host: isResourceChecked is queried on every bind in select mode to
     * restore a row's checkbox, and onResourceChecked and onResourceClick report user actions, so
     * selection state lives with the host.
     */
    public interface SelectionListener {
        void onResourceClick(Resource resource);

        void onResourceChecked(boolean isChecked, Resource resource);

        boolean isResourceChecked(Resource resource);
    }

    //资源列表
    private List<Resource> resources;
    /**
     * Used to inflate rows, resolve strings and drive image loading on every bind.
     */
    private Context context;

    /**
     * Read only at bind time, so a change through setSelectMode reaches a row the next time it is
     * bound.
     */
    private boolean selectMode = false;
    /**
     * May be null: in select mode the checkbox is then shown without a restored state or change
     * listener, and related-entry clicks are ignored.
     */
    private SelectionListener listener;

    /**
     * Keeps the caller's list reference, so the caller's later edits to that list change what
     * getItemCount and each bind read.
     */
    public CourseResourceDataAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    private boolean flag;

    public void setFlag(boolean b) {
        this.flag = b;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // getItemViewType only returns these three ordinals, so one branch always runs;
        // TYPE_RESOURCE and TYPE_RESOURCE_CLOUD share the resource layout and holder.
        if (viewType == ViewType.TYPE_FOLDER.ordinal()) {
            //文件夹
            View folderView = LayoutInflater.from(context)
                    .inflate(R.layout.item_student_course_data_type_folder, parent, false);
            holder = new FolderViewHolder(folderView);
        } else if (viewType == ViewType.TYPE_RESOURCE.ordinal() || viewType == ViewType.TYPE_RESOURCE_CLOUD.ordinal()) {
            //资源
            View resourceView = LayoutInflater.from(context)
                    .inflate(R.layout.item_student_course_data_type_resource, parent, false);
            holder = new ResourceViewHolder(resourceView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FolderViewHolder) {
            final FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            // Tags the click area with the adapter position of the bound item.
            folderViewHolder.clickLayout.setTag(position);
            final Resource resource = resources.get(position);
            final FolderInfo folderInfo = ResourceUtils.getFolderInfo(resource);

            folderViewHolder.nameView.setText(folderInfo.getFolderName());
            folderViewHolder.descView.setVisibility(View.GONE);
            // isOpen chooses icon and caption: "-2" gives the public-folder icon with the private
            // caption, "-1" the share icon with the share-to-teacher caption, and any other value,
            // blank included, the share icon with the topic-permissions caption; each branch makes
            // the caption visible again after the GONE above.
            if (!StringUtils.isBlank(folderInfo.getIsOpen()) && folderInfo.getIsOpen().equals("-2")) {
                folderViewHolder.descView.setVisibility(View.VISIBLE);
                folderViewHolder.folderIcon.setImageResource(R.drawable.ic_folder_public_30dp);
                folderViewHolder.descView.setText(context.getResources().getString(R.string.bookCollections_Private));
            } else if (!StringUtils.isBlank(folderInfo.getIsOpen()) && folderInfo.getIsOpen().equals("-1")) {
                folderViewHolder.folderIcon.setImageResource(R.drawable.ic_cloud_share_folder);
                folderViewHolder.descView.setVisibility(View.VISIBLE);
                folderViewHolder.descView.setText(context.getResources().getString(R.string.share_to_teacher));
            } else {
                folderViewHolder.folderIcon.setImageResource(R.drawable.ic_cloud_share_folder);
                folderViewHolder.descView.setVisibility(View.VISIBLE);
                folderViewHolder.descView.setText(context.getResources().getString(R.string.topic_permissions));
            }
            bindFolderSelection(folderViewHolder, resource, folderInfo);

        } else if (holder instanceof ResourceViewHolder) {
            //因为要动态绑定图标，所以可能出现view复用的情况，因此将之前未重置的内容重置
            ResourceViewHolder resourceViewHolder = (ResourceViewHolder) holder;
            clearResourceHolder(resourceViewHolder);
            final Resource resource = resources.get(position);
            // A blank cataid leaves the row in its reset state, with createView and the related
            // entry hidden and the checkbox bound to this resource.
            if (StringUtils.isBlank(resource.getCataid())) {
                resourceViewHolder.createView.setVisibility(View.GONE);
                resourceViewHolder.relatedView.setVisibility(View.GONE);
                bindResourceSelection(resourceViewHolder, resource);
                return;
            }
            // createView is hidden before dispatch; only bindApp turns it back on, for apps whose
            // author matches the current account.
            resourceViewHolder.createView.setVisibility(View.GONE);
            // parseContent yields one concrete content object; a type not listed below, or null,
            // falls through and leaves the row with only the reset name, description and icon.
            Object obj = ResourceUtils2.parseContent(resource);
            if (obj instanceof ResWeb) {
                ResWeb webInfo = (ResWeb) obj;
                bindWeb(resourceViewHolder, webInfo);
            } else if (obj instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) obj;
                bindApp(resourceViewHolder, appInfo);
            } else if (obj instanceof RssChannelInfo) {
                RssChannelInfo rssChannel = (RssChannelInfo) obj;
                bindRss(resourceViewHolder, resource, rssChannel);
            } else if (obj instanceof Clazz) {
                Clazz clazz = (Clazz) obj;
                bindClazz(resourceViewHolder, clazz);
            } else if (obj instanceof Course) {
                Course course = (Course) obj;
                bindCourse(resourceViewHolder, course);
            } else if (obj instanceof ResVideo) {
                ResVideo videoInfo = (ResVideo) obj;
                bindVideo(resourceViewHolder, videoInfo);
            } else if (obj instanceof Region) {
                Region regionInfo = (Region) obj;
                bindRegion(resourceViewHolder, regionInfo);
            } else if (obj instanceof YunPan) {
                YunPan yunPan = (YunPan) obj;
                bindYunPan(resourceViewHolder, yunPan, resource);
            } else if (obj instanceof ResTopic) {
                ResTopic resourceTopic = (ResTopic) obj;
                bindTopic(resourceViewHolder, resourceTopic);
            } else if (obj instanceof ResNote) {
                ResNote resourceNote = (ResNote) obj;
                bindNote(resourceViewHolder, resourceNote);
            } else if (obj instanceof ResMicroCourse) {
                ResMicroCourse courseware = (ResMicroCourse) obj;
                bindMicroCourse(resourceViewHolder, courseware);
            }
            // Only cataid 100000001 gets the related entry, whose click reports this row's
            // resource through onResourceClick; other rows hide it explicitly because a recycled
            // holder may still have it shown.
            if (StringUtils.isEqual(resource.getCataid(), "100000001")) {
                // 显示关联入口
                resourceViewHolder.relatedView.setVisibility(View.VISIBLE);
                resourceViewHolder.relatedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (listener != null) {
                            listener.onResourceClick(resource);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                resourceViewHolder.relatedView.setVisibility(View.GONE);
            }
            // Selection is bound on both paths, after content, so every resource row gets a
            // freshly set checkbox.
            bindResourceSelection(resourceViewHolder, resource);
        }
    }

    /**
     * Folder counterpart of bindResourceSelection: the old listener is cleared before setChecked
     * so restoring a recycled row does not report a change for its previous resource; the folder
     * checkbox visibility is set to GONE in either mode, while state and listener are still set
     * when a listener exists.
     */
    private void bindFolderSelection(FolderViewHolder holder, final Resource resource, FolderInfo folderInfo) {
        // 解除监听器
        holder.checkBox.setOnCheckedChangeListener(null);
        // 显示/隐藏选择框
        if (selectMode) {
            holder.checkBox.setVisibility(View.GONE);
            // 设置初始选择状态
            if (listener != null) {
                boolean isChecked = listener.isResourceChecked(resource);

                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(isChecked);
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.onResourceChecked(isChecked, resource);
                    }
                });
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    // 绑定资源的选择状态
    private void bindResourceSelection(ResourceViewHolder resourceViewHolder, final Resource resource) {
        // 解除监听器
        resourceViewHolder.checkBox.setOnCheckedChangeListener(null);
        // 显示/隐藏选择框
        if (selectMode) {
            // The old listener was removed above so that this setChecked, which restores the state
            // from isResourceChecked, cannot fire the previous row's callback; the new listener is
            // attached only afterwards, so it reports only user changes.
            resourceViewHolder.checkBox.setVisibility(View.VISIBLE);
            // 设置初始选择状态
            if (listener != null) {
                boolean isChecked = listener.isResourceChecked(resource);

                resourceViewHolder.checkBox.setEnabled(true);
                resourceViewHolder.checkBox.setChecked(isChecked);
                resourceViewHolder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
                resourceViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.onResourceChecked(isChecked, resource);
                    }
                });
            }
        } else {
            resourceViewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cover with ic_resource_default passed as both fallback drawables, and the insert
     * time as the description.
     */
    private void bindMicroCourse(ResourceViewHolder holder, ResMicroCourse courseware) {
        holder.nameView.setText(courseware.getTitle());
        holder.descView.setVisibility(View.VISIBLE);
        try {
            // An insert time of 0 or below hides the description; a formatting exception is
            // printed and leaves the description visible as set above.
            if (courseware.getInsertTime() > 0) {
                String time = TimeFormatter.formatTime(courseware.getInsertTime());

                holder.descView.setText(time);
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.descView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cover = courseware.getCover();
        ActivityUtils.loadImage(context, cover, holder.iconView,
                R.drawable.ic_resource_default, R.drawable.ic_resource_default);
    }

    /**
     * 获取资源dataid
     */
    public String getDataId(int pos) {

        // Reads straight from the list, so an out-of-range pos throws IndexOutOfBoundsException.
        return resources.get(pos).getDataId();
    }

    /**
     * 获取资源dataname
     */
    public String getDataName(int pos) {
        return resources.get(pos).getDataName();
    }

    /**
     * 获取文件夹的公开状态
     */
    public String getFolderOpenState(int pos) {
        Resource resource = resources.get(pos);
        // Precondition: the item at pos must parse to a FolderInfo (see isFolderItem); any other
        // parsed type throws ClassCastException.
        FolderInfo folderInfo = (FolderInfo) ResourceUtils2.parseContent(resource);
        return folderInfo.getIsOpen();
    }

    /**
     * 获取文件夹的cfid
     */
    public long getFolderCfid(int pos) {
        // Same FolderInfo precondition as getFolderOpenState.
        return ((FolderInfo) ResourceUtils2.parseContent(resources.get(pos))).getCfid();
    }

    /**
     * 该位置是否是文件夹
     */
    public boolean isFolderItem(int pos) {
        // Matches the same cataid as the folder case in getItemViewType, ignoring case, but
        // requires the cataid to be non-null.
        return resources.get(pos).getCataid().equalsIgnoreCase("100000017");
    }


    // 绑定网页资源显示
    private void bindWeb(ResourceViewHolder holder, ResWeb webInfo) {
        holder.nameView.setText(webInfo.getResTitle());
        holder.descView.setVisibility(View.GONE);
        String logo = webInfo.getResLogo();
        // Requests a 100x100 variant of the logo, with the web-link icon as fallback.
        String icon = ActivityUtils.getResizedUrl(logo, 100, 100, 1);
        ActivityUtils.loadImage(context, icon, holder.iconView, R.drawable.ic_resource_web_link);
    }

    // 绑定应用资源显示
    private void bindApp(ResourceViewHolder holder, AppInfo appInfo) {
        holder.nameView.setText(appInfo.getName());
        holder.descView.setVisibility(View.VISIBLE);
        holder.descView.setText(appInfo.getAuthor());
        // The creation label shows only when otherConfigs exists and its author puid equals the
        // current account's puid, ignoring case; this needs a current account with a non-null
        // puid.
        if (appInfo.getOtherConfigs() != null && AccountManager.getInstance().getCurrentAccount().getPuid().equalsIgnoreCase(appInfo.getOtherConfigs().getAuthorPuid())) {
            holder.createView.setVisibility(View.VISIBLE);
        } else {
            holder.createView.setVisibility(View.GONE);
        }
        int defaultPhotoId = R.drawable.resource_logo_default;
        String appId = appInfo.getAppId();
        // Fallback icon by priority: appId "tushu" first, then cataId 100000001 or 100000006,
        // otherwise the generic resource logo.
        if (StringUtils.isEqual(appId, "tushu")) {
            defaultPhotoId = R.drawable.home_icon_bookshelf;
        } else if (StringUtils.isEqual(appInfo.getCataId(), "100000001") ||
                StringUtils.isEqual(appInfo.getCataId(), "100000006")) {
            defaultPhotoId = com.gartetor.R.drawable.ic_elnoren_default;
        }
        String url = ActivityUtils.getResizedUrl(appInfo.getLogoUrl(), 100, 100, 1);
        ActivityUtils.loadImage(context, url, holder.iconView, defaultPhotoId);
    }

    // 绑定rss资源显示
    private void bindRss(ResourceViewHolder holder, Resource resource, RssChannelInfo rssChannelInfo) {
        holder.nameView.setText(rssChannelInfo.getCataName());
        holder.descView.setVisibility(View.VISIBLE);
        holder.descView.setText(rssChannelInfo.getCataName());
        String logo = rssChannelInfo.getLogoUrl();
        // An empty logo URL falls back to the channel image URL before resizing.
        logo = StringUtils.isEmpty(logo) ? rssChannelInfo.getImgUrl() : logo;
        String cover = ActivityUtils.getResizedUrl(logo, 100, 100, 1);
        // Cataid 100000011 adds a play tag and shows the video owner; 100000012 adds the play tag
        // and an episode count, e.g. episode 12 gives "共12集", with an audio fallback icon; any
        // other cataid keeps the channel name as description. clearResourceHolder strips the play
        // tag on the next bind.
        if (StringUtils.isEqual(resource.getCataid(), "100000011")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.descView.setText(rssChannelInfo.getVideoOwner());
            holder.descView.setVisibility(View.VISIBLE);
            ActivityUtils.loadImage(context, cover, holder.iconView, com.gartetor.R.drawable.ic_elnoren_default);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000012")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_play_tag, 0);
            holder.descView.setText("共" + rssChannelInfo.getEpisode() + "集");
            holder.descView.setVisibility(View.VISIBLE);
            ActivityUtils.loadImage(context, cover, holder.iconView, R.drawable.iv_audio_nomal);
        } else {
            ActivityUtils.loadImage(context, cover, holder.iconView, com.gartetor.R.drawable.ic_elnoren_default);
        }
    }

    // 绑定视频资源显示
    private void bindVideo(ResourceViewHolder holder, ResVideo resVideo) {
        holder.nameView.setText(resVideo.getTitle());
        holder.descView.setVisibility(View.VISIBLE);
        holder.descView.setText(resVideo.getCreator());
        String imgUrl = resVideo.getImgUrl();
        // Loaded with Glide directly, without the resizing or fallback icon the other binders
        // pass.
        Glide.with(context).load(imgUrl).into(holder.iconView);
    }

    // 绑定云盘资源显示
    private void bindYunPan(ResourceViewHolder holder, YunPan yunPan, Resource resource) {
        // The name comes from the resource's dataName, not from the YunPan content.
        holder.nameView.setText(resource.getDataName());
        // A blank size leaves the description hidden from the reset. A digits-only size is
        // formatted, e.g. "2048" becomes FileSizeFormatter.format(2048.0), and "0" leaves the
        // description visible but empty; anything else, such as "1.5" or "1.5MB", is shown as
        // given.
        if (!StringUtils.isBlank(yunPan.getSize())) {
            holder.descView.setVisibility(View.VISIBLE);
            if (isNumeric(yunPan.getSize())) {
                double size = Double.parseDouble(yunPan.getSize());
                if (size != 0) {
                    holder.descView.setText(FileSizeFormatter.format(size));
                }
            } else {
                holder.descView.setText(yunPan.getSize());
            }
        }
        // The default icon depends on the file; a thumbnail URL is built only for an image or
        // video with a non-empty thumbnail, otherwise an empty URL is passed together with that
        // default icon.
        int defaultPhotoId = CloudDiskFileUtils2.getIconResId(context, yunPan);
        String thumbnailUrl = yunPan.getThumbnail();
        String url = (CloudDiskFileUtils.isImage(yunPan) ||
                CloudDiskFileUtils.isVideo(yunPan)) && !StringUtils.isEmpty(thumbnailUrl) ?
                CloudDiskFileUtils.fillOriginPlaceholder(thumbnailUrl, 100, 100, 50) : "";
        ActivityUtils.loadImage(context, url, holder.iconView, defaultPhotoId);
    }

    /**
     * 判断是否是一个数字
     *
     * @param str 字符串
     * @return 是否是数字
     */
    private boolean isNumeric(String str) {
        // Whole-string match of zero or more ASCII digits: "123" is numeric while "12.5" and "-3"
        // are not; "" would also match, which bindYunPan avoids by checking for blank first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        } else {
            return true;
        }
    }

    // 绑定笔记资源显示
    private void bindNote(ResourceViewHolder holder, ResNote resNote) {
        holder.nameView.setText(resNote.getTitle());
        // Without a creator name the description stays hidden from the reset.
        if (!StringUtils.isBlank(resNote.getCreaterName())) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(resNote.getCreaterName());
        }
        // Only the first image becomes the icon; with no images the note icon is set.
        if (!CollectionUtils.isEmpty(resNote.getImgs())) {
            String imgUrl = resNote.getImgs().get(0);
            Glide.with(context).load(imgUrl).into(holder.iconView);
        } else {
            holder.iconView.setImageResource(R.drawable.icon_att_note);
        }
    }

    // 绑定话题资源显示
    private void bindTopic(ResourceViewHolder holder, ResTopic resTopic) {
        holder.nameView.setText(resTopic.getTitle());

        // Uses the first image resized to 100x100, falling back to the topic icon; the description
        // stays hidden from the reset.
        if (resTopic.getImgs() != null && !resTopic.getImgs().isEmpty()) {
            String logo = resTopic.getImgs().get(0);
            String cover = ActivityUtils.getResizedUrl(logo, 100, 100, 1);
            ActivityUtils.loadImage(context, cover, holder.iconView, com.gartetor.R.drawable.ic_resource_topic);
        } else {
            holder.iconView.setImageResource(com.gartetor.R.drawable.ic_resource_topic);
        }
    }

    // 绑定地区资源显示
    private void bindRegion(ResourceViewHolder holder, Region regionInfo) {
        // The region name fills both the title and the description.
        holder.nameView.setText(regionInfo.getName());
        holder.descView.setVisibility(View.VISIBLE);
        holder.descView.setText(regionInfo.getName());
        String logo = regionInfo.getAppLogo();
        String cover = ActivityUtils.getResizedUrl(logo, 100, 100, 1);
        ActivityUtils.loadImage(context, cover, holder.iconView, com.gartetor.R.drawable.ic_elnoren_default);
    }

    // 绑定课程资源显示
    private void bindCourse(ResourceViewHolder holder, Course course) {
        // Only name and cover are set; the description stays hidden from the reset.
        holder.nameView.setText(course.name);

        String logo = course.imageurl;
        String cover = ActivityUtils.getResizedUrl(logo, 100, 100, 1);
        ActivityUtils.loadImage(context, cover, holder.iconView, com.gartetor.R.drawable.ic_elnoren_default);
    }

    // 绑定班级资源显示
    private void bindClazz(ResourceViewHolder holder, Clazz clazz) {
        holder.nameView.setText(clazz.name);

        // Relies on clazz.course being non-null; the class row uses its course's image as cover.
        String logo = clazz.course.imageurl;
        String cover = ActivityUtils.getResizedUrl(logo, 100, 100, 1);
        ActivityUtils.loadImage(context, cover, holder.iconView, com.gartetor.R.drawable.ic_elnoren_default);
    }

    // 绑定文件夹资源显示
    private void bindFolderInfo(ResourceViewHolder holder, FolderInfo folderInfo) {
        // Fills a resource row with the folder name and loads its logo path through Glide.
        holder.nameView.setText(folderInfo.getFolderName());
        String logoPath = folderInfo.getLogopath();
        Glide.with(context).load(logoPath).into(holder.iconView);
    }

    // 清理重置资源项
    private void clearResourceHolder(ResourceViewHolder holder) {
        // Undoes everything the type binders may set on a recycled row: name text, the play-tag
        // drawable, description text and visibility, and the icon; createView, relatedView and the
        // checkbox are reset in onBindViewHolder and the selection binder.
        holder.nameView.setText("");
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.descView.setVisibility(View.GONE);
        holder.descView.setText("");
        holder.iconView.setImageResource(R.drawable.icon_att_pic);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly.
        return resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Comparisons ignore case and a blank cataid falls to TYPE_RESOURCE; the returned ordinals
        // are the viewType values that onCreateViewHolder checks.
        String cataid = resources.get(position).getCataid();
        if (!StringUtils.isBlank(cataid) && cataid.equalsIgnoreCase("100000017")) {
            return ViewType.TYPE_FOLDER.ordinal();
        } else if (!StringUtils.isBlank(cataid) && cataid.equalsIgnoreCase("100000019")) {
            return ViewType.TYPE_RESOURCE_CLOUD.ordinal();
        } else {
            return ViewType.TYPE_RESOURCE.ordinal();
        }
    }

    // 适配两类布局
    public enum ViewType {
        /**
         * Ordinals serve as the view type ints, so reordering these constants changes the values,
         * but getItemViewType and onCreateViewHolder stay consistent with each other.
         */
        TYPE_FOLDER,
        TYPE_RESOURCE,
        TYPE_RESOURCE_CLOUD,
    }

    // 对应文件夹布局
    private class FolderViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private RelativeLayout clickLayout;
        private ImageView folderIcon;
        private TextView descView;
        private CheckBox checkBox;

        private FolderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            clickLayout = (RelativeLayout) itemView.findViewById(R.id.clickLayout);
            folderIcon = (ImageView) itemView.findViewById(R.id.folderIv);
            descView = (TextView) itemView.findViewById(R.id.descTv);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }

    // 对应资源布局
    private class ResourceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views come from the resource layout; typeIv must be a CircleImageView there or this cast
         * fails.
         */
        private TextView nameView;
        private TextView descView;
        private CircleImageView iconView;
        private TextView createView;
        private TextView relatedView;
        private CheckBox checkBox;

        private ResourceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            descView = (TextView) itemView.findViewById(R.id.descTv);
            iconView = (CircleImageView) itemView.findViewById(R.id.typeIv);
            createView = (TextView) itemView.findViewById(R.id.myCreateTv);
            relatedView = (TextView) itemView.findViewById(R.id.tv_related);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Only stores the flag; rows already bound change once they are bound again.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Both the checkbox and related-entry callbacks read this field when they fire, not when they
     * were attached, so a new listener also serves rows bound earlier.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
