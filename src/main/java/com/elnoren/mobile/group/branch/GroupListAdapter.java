/*
 * Feeds a ListView with one flat sequence built from three lists: the user's groups and folders
 * first, then recommended groups, then feed entries, each shown in one of seven row layouts.
 * getItem maps a position into the right list, getItemViewType classifies the item by its isFolder
 * flag or its DynamicDataInfo type, and getView inflates or reuses a row, caches a view holder in
 * the row's tag and passes it to one bind method per row kind. The bind methods read display flags
 * that the setters change, so a changed flag shows only once rows are bound again. User actions
 * leave through the listener interfaces, either from anonymous handlers set during binding or
 * through ItemClickListener, which chooses the callback by the holder type it was built with.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.widget.ShareDynamicItemImageLayout;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.resource.CourseGroupHelper;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.TimeFormatter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled by view type, so each bind method has to set every view state it touches on
 * both branches of a condition. A state set in only one branch stays on the row and shows up on
 * whatever item reuses it next.
 */
public class GroupListAdapter extends BaseAdapter {

    public static final int FLAG_NONE = 0;

    //status for isFolder field
    public static final int FLAG_RECOMMEND_SEPARATOR = -65408;
    public static final int FLAG_RECOMMEND_GROUP = -65409;
    public static final int FLAG_MY_GROUP_SEPARATOR = -65410;
    /**
     * Unlike the three flags above, this one is compared with DynamicDataInfo.getType rather than
     * with a group's isFolder value.
     */
    public static final int FLAG_DYNAMIC_SEPARATOR = -65411;

    public static final int TYPE_NORMAL = 0;
    /**
     * The isFolder value that selects the folder layout in getItemViewType and allows the pin
     * label in bindFolderOptions.
     */
    public static final int TYPE_FOLDER = 1;

    public static final String TAG_UNKNOWN = "-0xFF84";

    /**
     * The order of the constants sets the int view types passed to the ListView through ordinal().
     * getViewTypeCount returns the number of constants, so every ordinal stays in the range 0 to
     * count minus 1 that BaseAdapter requires.
     */
    private enum ViewType {
        GROUP,
        FOLDER,
        SEPARATOR_RECOMMEND,
        RECOMMEND_GROUP,
        SEPARATOR_MY_GROUP,
        SEPARATOR_DYNAMIC,
        DYNAMIC,
    }

    private Context context;
    /**
     * The lists are stored as given and are not copied here, so changes the caller makes to them
     * appear once the list is bound again. The constructor replaces a null with an empty list, so
     * the size arithmetic never meets null.
     */
    private List<Group> groups;
    private List<DynamicDataInfo> dynamicList;
    private List<Group> recommendList;
    /**
     * Only the value 1 is tested. It makes a group row's topic-count view show the parent group's
     * name instead of a topic count.
     */
    private int listType;
    private LiveStatusPoller liveManager;
    /**
     * Optional. It supplies the loading state of the recommend separator and receives that
     * separator's refresh clicks.
     */
    private HeaderListener headerListener;

    /**
     * When true, folder rows ask expandListener about icon visibility and expanded state, and the
     * child count is not bound through the expandable branch.
     */
    private boolean expandable;
    /**
     * When true, group and folder rows show a checkbox whose state comes from checkListener, so
     * checkListener must be set before any such row is bound.
     */
    private boolean multiSelect;
    /**
     * Turns the swipe option buttons on or off and decides whether a row can slide at all.
     */
    private boolean showOptions = true;
    private boolean showStats;
    /**
     * When false, no unread count is fetched, both in bindGroupItem and in getUnreadCount, so the
     * unread message stays hidden.
     */
    private boolean showCount = true;
    private boolean clickable = true;
    /**
     * When false, the bottom divider is hidden after all other divider logic has run.
     */
    private boolean showSlide = true;

    /**
     * Defaults to -1, which takes neither special branch. 0 and 1 hide a group row's topic count;
     * 1 hides folder counts, while 0 binds them again.
     */
    private int sortType = -1;
    /**
     * Only the value 1 is tested, in bindFolderCount, where it hides the folder's child count.
     */
    private int mode;

    /**
     * The anonymous handlers set during binding call actionListener, dynamicListener and
     * checkListener directly, so each must be set before a row of the matching kind is clicked or
     * checked. ItemClickListener checks for null instead.
     */
    private GroupActionListener actionListener;
    private DynamicActionListener dynamicListener;
    private CheckListener checkListener;
    private ExpandListener expandListener;
    private StateMatcher stateMatcher;

    /**
     * Short form with no recommended or feed entries and listType 0.
     */
    public GroupListAdapter(Context context, List<Group> group) {
        this(context, group, null, null, 0);
    }

    /**
     * A null list becomes a new empty ArrayList, so getCount and getItem can call size() without
     * checks. Any list that is not null is kept by reference.
     */
    public GroupListAdapter(Context context, List<Group> group, List<Group> recommendList,
                            List<DynamicDataInfo> dynamicList, int listType) {
        this.context = context;
        this.listType = listType;
        this.groups = group;
        this.dynamicList = dynamicList;
        this.recommendList = recommendList;
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
        if (this.dynamicList == null) {
            this.dynamicList = new ArrayList<>();
        }
        if (this.recommendList == null) {
            this.recommendList = new ArrayList<>();
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof DynamicDataInfo) {
            DynamicDataInfo dynamicInfo = (DynamicDataInfo) item;
            if (dynamicInfo.getType() == FLAG_DYNAMIC_SEPARATOR) {
                return ViewType.SEPARATOR_DYNAMIC.ordinal();
            } else {
                return ViewType.DYNAMIC.ordinal();
            }
        }
        Group group = (Group) item;
        if (group.getIsFolder() == FLAG_RECOMMEND_SEPARATOR) {
            return ViewType.SEPARATOR_RECOMMEND.ordinal();
        } else if (group.getIsFolder() == TYPE_FOLDER) {
            return ViewType.FOLDER.ordinal();
        } else if (group.getIsFolder() == FLAG_RECOMMEND_GROUP) {
            return ViewType.RECOMMEND_GROUP.ordinal();
        } else if (group.getIsFolder() == FLAG_MY_GROUP_SEPARATOR) {
            return ViewType.SEPARATOR_MY_GROUP.ordinal();
        } else {
            return ViewType.GROUP.ordinal();
        }
    }

    @Override
    public int getCount() {
        // With 3 groups, 2 recommended and 4 feed entries, the list has 9 rows.
        return groups.size() + recommendList.size() + dynamicList.size();
    }

    @Override
    public Object getItem(int position) {
        // Example with those sizes: positions 0 to 2 are groups. Positions 3 and 4 go to
        // recommendList, where position 4 gives index 4 - 3 = 1. Positions 5 to 8 go to
        // dynamicList, where position 6 gives 6 - 3 - 2 = 1. A position at or beyond getCount
        // reaches dynamicList.get and throws IndexOutOfBoundsException.
        if (position < groups.size()) {
            return groups.get(position);
        } else if (position - groups.size() < recommendList.size()) {
            return recommendList.get(position - groups.size());
        } else {
            return dynamicList.get(position - groups.size() - recommendList.size());
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever items are added or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every branch uses the same pattern: inflate a row and tag a new holder when no row is
        // offered, otherwise take the holder from the tag. The cast from the tag holds because
        // convertView always comes from the pool of the same view type.
        int type = getItemViewType(position);
        if (type == ViewType.GROUP.ordinal() || type == ViewType.FOLDER.ordinal()
                || type == ViewType.SEPARATOR_MY_GROUP.ordinal()
                || type == ViewType.SEPARATOR_RECOMMEND.ordinal()
                || type == ViewType.RECOMMEND_GROUP.ordinal()) {
            final Object item = getItem(position);
            // The first five view types come only from Group items, so this cast cannot fail on
            // these branches.
            final Group group = (Group) item;
            if (type == ViewType.SEPARATOR_RECOMMEND.ordinal()) {
                LoadingViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_group_separator, parent, false);
                    viewHolder = new LoadingViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (LoadingViewHolder) convertView.getTag();
                }
                // The recommend separator uses LoadingViewHolder, and ItemClickListener relies on
                // that class to route its refresh click to headerListener.
                bindLoadingSeparator(viewHolder, group);
            } else if (type == ViewType.FOLDER.ordinal()) {
                FolderViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_group_folder, parent, false);
                    viewHolder = new FolderViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (FolderViewHolder) convertView.getTag();
                }
                bindFolderItem(viewHolder, group);
            } else if (type == ViewType.RECOMMEND_GROUP.ordinal()) {
                RecommendViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_group, parent, false);
                    viewHolder = new RecommendViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (RecommendViewHolder) convertView.getTag();
                }
                bindRecommendItem(viewHolder, group, position);
            } else if (type == ViewType.SEPARATOR_MY_GROUP.ordinal()) {
                SeparatorViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_my_group_separator, parent, false);
                    viewHolder = new SeparatorViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (SeparatorViewHolder) convertView.getTag();
                }
                bindRecommendSeparator(viewHolder, group);
            } else {
                GroupViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
                    viewHolder = new GroupViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (GroupViewHolder) convertView.getTag();
                }
                // Has to run before bindGroupItem. It makes content visible again after a previous
                // group with more than 100000 members hid it, because the other branch in
                // bindGroupItem only sets text.
                showMemberCount(viewHolder);
                bindGroupItem(viewHolder, group);
            }
        } else {
            final DynamicDataInfo info = (DynamicDataInfo) getItem(position);
            if (info.getType() == FLAG_DYNAMIC_SEPARATOR) {
                RefreshViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_separator_group_list_dynamic, null);
                    viewHolder = new RefreshViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (RefreshViewHolder) convertView.getTag();
                }
                bindRefreshHeader(viewHolder);
            } else {
                DynamicViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list_dynamic, parent, false);
                    viewHolder = new DynamicViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (DynamicViewHolder) convertView.getTag();
                }
                bindDynamicItem(viewHolder, info);
            }
        }
        return convertView;
    }

    /**
     * Binds the SEPARATOR_MY_GROUP row (see getView). A positive count from dynamicListener is
     * added in parentheses, so a count of 4 adds "(4)". With no listener the count is 0 and the
     * label stays bare. The up icon is chosen only when groups holds exactly one item; any other
     * size, 0 included, gives the down icon.
     */
    private void bindRecommendSeparator(SeparatorViewHolder viewHolder, Group group) {
        int count = dynamicListener != null ? dynamicListener.getDynamicCount() : 0;
        String name = "我的小组";
        if (count > 0) {
            name += "(" + count + ")";
        }
        viewHolder.tvSeparator.setText(name);
        if (groups.size() == 1) {
            viewHolder.ivOperation.setImageResource(R.drawable.ic_up);
        } else {
            viewHolder.ivOperation.setImageResource(R.drawable.ic_down);
        }
    }

    private void bindRefreshHeader(RefreshViewHolder viewHolder) {
        // While a load is running, the progress bar replaces the icon and the click listener is
        // removed, so clicking the row does nothing. Otherwise a click reaches
        // dynamicListener.onRefresh through ItemClickListener, routed by the RefreshViewHolder
        // target. dynamicListener must be set before this row is bound.
        if (dynamicListener.isLoadingMore()) {
            viewHolder.ivRefresh.setVisibility(View.GONE);
            viewHolder.pbLoading.setVisibility(View.VISIBLE);
            viewHolder.refreshView.setOnClickListener(null);
        } else {
            viewHolder.pbLoading.setVisibility(View.GONE);
            viewHolder.ivRefresh.setVisibility(View.VISIBLE);
            ItemClickListener listener = new ItemClickListener(viewHolder, this, null);
            viewHolder.refreshView.setOnClickListener(listener);
        }
    }


    /**
     * Takes the avatar and name from info.getCircle() and everything else from the topic. The
     * circle may be null, but the topic is read without a check, so every feed entry that is not a
     * separator needs a topic.
     */
    private void bindDynamicItem(DynamicViewHolder holder, final DynamicDataInfo info) {
        Group4Newest circle = info.getCircle();
        final Topic4Newest topic = info.getTopic();
        String url;
        // A circle that is not null must have a logo image. A null circle gives a null URL, which
        // loadImage receives along with the placeholder resource.
        if (circle != null) {
            url = circle.getLogo_img().getImgUrl();
            url = ActivityUtils.getResizedImageUrl(url, 100, 100, 1);
        } else {
            url = null;
        }
        loadImage(holder.avatar, url, R.drawable.ic_group_head_item);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicListener.onAvatarClick(info);
            }
        });

        // The tag and arrow icons are hidden on every feed row.
        holder.tagIcon.setVisibility(View.GONE);
        String name = circle != null ? circle.getName() : null;
        holder.name.setText(name);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicListener.onNameClick(info);
            }
        });

        holder.arrowIcon.setVisibility(View.GONE);
        holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicListener.onMoreClick(info, holder.arrowIcon);
            }
        });

        // Title and content are each hidden when empty and shown otherwise. Both branches set
        // visibility, so a recycled row never keeps the previous topic's state.
        if (StringUtils.isEmpty(topic.getTitle())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(topic.getTitle());
            holder.title.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(topic.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setText(topic.getContent());
            holder.content.setVisibility(View.VISIBLE);
        }

        List<TopicImage> imageList = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        // Text gets more room when the topic has neither images nor attachments: content may then
        // run to 5 lines instead of 3. The title is capped at 3 lines either way.
        if (CollectionUtils.isEmpty(imageList) && CollectionUtils.isEmpty(attachments)) {
            holder.title.setMaxLines(3);
            holder.content.setMaxLines(5);
        } else {
            holder.title.setMaxLines(3);
            holder.content.setMaxLines(3);
        }
        if (CollectionUtils.isEmpty(imageList)) {
            holder.imagesLayout.setVisibility(View.GONE);
        } else {
            // The second argument is true only when there are more than six images. Seven images
            // pass true; six pass false.
            holder.imageGrid.bindTopicImages(imageList, imageList.size() > 6);
            holder.imageGrid.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
        }

        // Hidden when the list is null or empty. Otherwise the long-click handling from
        // NoteAttachmentHelper is attached before the attachments are set.
        if (attachments == null || attachments.isEmpty()) {
            holder.attachmentLayout.setVisibility(View.GONE);
        } else {
            NoteAttachmentHelper.bindItemLongClick(holder.attachmentLayout);
            holder.attachmentLayout.setAttachments(topic.getAttachment(), 0);
            holder.attachmentLayout.setVisibility(View.VISIBLE);
        }

        holder.author.setText(topic.getCreaterName());
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicListener.onAuthorClick(info);
            }
        });

        holder.time.setText(TimeFormatter.formatTime(topic.getUpdate_time()));
        //阅读量
        int readPercent = topic.getReadPersonCount();
        // The label is always the fixed string resource. The reader count only decides whether the
        // share area responds to clicks.
        holder.shareText.setText(context.getString(R.string.topic_share));
        // The readers listener is set only for a positive count and cleared otherwise, so a
        // recycled row does not keep a previous topic's listener.
        if (readPercent > 0) {
            holder.flShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dynamicListener.onReadersClick(info);
                }
            });
        } else {
            holder.flShare.setOnClickListener(null);
        }
        //点赞
        if (topic.getIsPraise() == 0) {
            // One drawable is used when getIsPraise is 0 and the other for any other value.
            holder.praiseCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            holder.praiseCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prised, 0, 0, 0);
        }
        // A zero count shows the label resource instead of a number. Any other count is formatted
        // by NumberFormatUtils.formatCount. Replies below follow the same rule.
        if (topic.getPraise_count() == 0) {
            holder.praiseCount.setText(context.getString(R.string.topic_like));
        } else {
            holder.praiseCount.setText(NumberFormatUtils.formatCount(topic.getPraise_count()));
        }
        holder.flPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicListener.onPraiseClick(info);
            }
        });

        //评论
        if (topic.getReply_count() == 0) {
            holder.replyCount.setText(context.getString(R.string.topic_review));
        } else {
            holder.replyCount.setText(NumberFormatUtils.formatCount(topic.getReply_count()));
        }
        holder.flReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicListener.onReplyClick(info);
            }
        });
    }

    /**
     * Only resets content to visible. bindGroupItem then decides whether to hide it again.
     */
    private void showMemberCount(GroupViewHolder holder) {
        holder.content.setVisibility(View.VISIBLE);
    }

    private void bindLoadingSeparator(LoadingViewHolder viewHolder, Group group) {
        // Shows the separator group's own name.
        viewHolder.tvSeparator.setText(group.getName());

        // The default state, with the refresh icon shown and progress hidden, is set first and
        // switched only when headerListener reports loading, so a recycled row never keeps an old
        // spinner.
        viewHolder.pbLoading.setVisibility(View.GONE);
        viewHolder.ivRefresh.setVisibility(View.VISIBLE);

        // The target is a LoadingViewHolder, so a click reaches headerListener.onRefreshClick, if
        // one is set.
        ItemClickListener listener = new ItemClickListener(viewHolder, this, group);
        viewHolder.ivRefresh.setOnClickListener(listener);
        if (headerListener != null) {
            if (headerListener.isLoading()) {
                viewHolder.pbLoading.setVisibility(View.VISIBLE);
                viewHolder.ivRefresh.setVisibility(View.GONE);
            }
        }
    }

    private void loadImage(ImageView imageView, String url, int resId) {
        // Avatars and logos bound by this adapter are requested at 100 by 100 through
        // ActivityUtils, with resId as the placeholder.
        url = ActivityUtils.getResizedImageUrl(url, 100, 100, 1);
        ActivityUtils.loadImage(imageView.getContext(), url, imageView, resId);
    }

    private void bindGroupItem(GroupViewHolder viewHolder, Group group) {
        // The old listener is removed before setChecked. Otherwise setting the new item's state on
        // a recycled row would fire the previous item's listener with that state.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        if (multiSelect) {
            // checkListener decides the checked state, so it must be set while multiSelect is
            // true.
            boolean checked = checkListener.isChecked(group);
            viewHolder.checkBox.setChecked(checked);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkListener.onCheckedChange(group, isChecked);
                }
            });
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkDivider.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkDivider.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // A group without a logo gives a null URL, and loadImage receives the placeholder.
        String url = group.getLogo_img() != null ? group.getLogo_img().getLitimg() : null;
        loadImage(viewHolder.avatar, url, R.drawable.ic_group_head_item);

        viewHolder.messageTip.setVisibility(View.GONE);

        // The self label appears only when getIsCreater returns exactly 1.
        if (group.getIsCreater() == 1) {
            viewHolder.selfText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selfText.setVisibility(View.GONE);
        }

        if (group.getTop() == 0) {
            viewHolder.tag.setVisibility(View.GONE);
        } else {
            viewHolder.tag.setText(context.getString(R.string.grouplist_Top));
            viewHolder.tag.setVisibility(View.VISIBLE);
        }

        // The tag icon is shown for any getShowActivity value other than 1, including 0.
        if (group.getShowActivity() != 1) {
            viewHolder.tagIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagIcon.setVisibility(View.GONE);
        }
        viewHolder.name.setText(group.getName());
        int unreadCount = 0;
        if (showCount) {
            // GroupManager supplies the count only while showCount is true. Otherwise it stays 0
            // and the message view is hidden below.
            unreadCount = GroupManager.getInstance(context).getGroupUnreadCount(group);
        }
        // More than 100000 members hides the line; exactly 100000 still shows it. The text is the
        // count between two string resources, followed by a trailing space.
        if (group.getMem_count() > 100000) {
            viewHolder.content.setVisibility(View.GONE);
        } else {
            String sharedWith = context.getString(R.string.grouplist_Sharedwith) +
                    group.getMem_count() + context.getString(R.string.grouplist_people) + " ";
            viewHolder.content.setText(sharedWith);
        }
        if (unreadCount > 0) {
            // Counts of 99 and above show "99+", so 150 and 99 both read "99+", while 98 reads
            // "98".
            String message = (unreadCount >= 99 ? "99+" : String.valueOf(unreadCount)) + context.getString(R.string.group_list_new_topic_count);
            viewHolder.message.setText("[" + message + "]");
            viewHolder.message.setVisibility(View.VISIBLE);
        } else {
            viewHolder.message.setVisibility(View.GONE);
        }

        if (listType == 1) {
            final Group parent = group.getParent();
            if (parent != null) {
                viewHolder.topicCount.setText(parent.getName());

                String courseId = "0";
                // A parent whose id equals "0" is shown gray and cannot be clicked. Any other
                // parent is shown blue, and a click reaches actionListener.onGroupClick with the
                // parent, because the listener's target is a GroupViewHolder.
                if (StringUtils.isEqual(courseId, parent.getId())) {
                    viewHolder.topicCount.setOnClickListener(null);
                    viewHolder.topicCount.setTextColor(context.getResources().getColor(R.color.gray_999999));
                } else {
                    viewHolder.topicCount.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    viewHolder.topicCount.setOnClickListener(new ItemClickListener(viewHolder, this, parent));
                }
            }
        } else {
            final int topicCount = group.getTopic_Count();
            // Outside listType 1 the view shows the topic count with a right arrow. A count of 0
            // shows empty text rather than "0".
            viewHolder.topicCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_info_right_arrow, 0);
            viewHolder.topicCount.setTextColor(context.getResources().getColor(R.color.gray_999999));
            if (topicCount == 0) {
                viewHolder.topicCount.setText("");
            } else {
                viewHolder.topicCount.setText("" + topicCount);
            }
        }

        if (showStats) {
            viewHolder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sortIcon.setVisibility(View.GONE);
        }
        // Set up before the sort step below, so the sort step's topicCount visibility wins over
        // anything set earlier.
        bindGroupOptions(viewHolder, group);

        // Sort types 0 and 1 hide topicCount; other sort types make it visible again on a
        // recycled row.
        if (sortType == 1 || sortType == 0) {
            viewHolder.topicCount.setVisibility(View.GONE);
        } else {
            viewHolder.topicCount.setVisibility(View.VISIBLE);
        }
        // Runs last so it overrides the divider visibility chosen in the multi-select step.
        if (!showSlide) {
            viewHolder.divider.setVisibility(View.GONE);
        }

    }

    /**
     * Binds a folder row in a fixed order: selection, icon area, top tag, name, count or expanded
     * state, then course-group overrides, option buttons and sort rules. Later steps deliberately
     * override earlier ones.
     */
    private void bindFolderItem(FolderViewHolder viewHolder, Group group) {
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // Hidden at the start because only the expanded branch below shows it again.
        viewHolder.enterFolderText.setVisibility(View.GONE);
        if (multiSelect) {
            boolean checked = checkListener.isChecked(group);
            viewHolder.checkBox.setChecked(checked);
            viewHolder.checkBox.setEnabled(true);

            int res = R.drawable.checkbox_group_member;

            // The checkbox drawable is set again on every bind because the course-group step may
            // have changed the checkbox state.
            viewHolder.checkBox.setButtonDrawable(res);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkListener.onCheckedChange(group, isChecked);
                }
            });
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkDivider.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkDivider.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // A folder whose parsed id is 0 loses both its option area and its icon, whatever
        // expandable says.
        if (GroupNavigator.parseGroupId(group) == 0) {
            viewHolder.rlOption.setVisibility(View.GONE);
            viewHolder.rlIcon.setVisibility(View.GONE);
        } else if (expandable) {
            if (expandListener != null) {
                if (expandListener.isSelectable(group)) {
                    viewHolder.rlIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rlIcon.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.rlIcon.setVisibility(View.VISIBLE);
        }

        viewHolder.messageTip.setVisibility(View.GONE);
        if (group.getTop() == 1) {
            viewHolder.topTag.setText(context.getString(R.string.grouplist_Top));
            viewHolder.topTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topTag.setVisibility(View.GONE);
        }
        viewHolder.name.setText(group.getName());
        // An expanded folder shows the enter text instead of the count, and clicking it reaches
        // expandListener.onExpandClick through the FolderViewHolder target. A folder that is not
        // expandable goes through bindFolderCount.
        if (expandable) {
            if (expandListener != null && expandListener.isExpanded(group)) {
                viewHolder.enterFolderText.setVisibility(View.VISIBLE);
                viewHolder.groupCount.setVisibility(View.GONE);
                viewHolder.enterFolderText.setOnClickListener(new ItemClickListener(viewHolder, this, group));
            }
        } else {
            bindFolderCount(viewHolder, group);
        }
        // Names are dark when matched and light when not. The colour is applied only while a
        // matcher is set.
        if (stateMatcher != null) {
            if (stateMatcher.isMatched(group)) {
                viewHolder.name.setTextColor(Color.parseColor("#333333"));
            } else {
                viewHolder.name.setTextColor(Color.parseColor("#999999"));
            }
        }

        // Runs after the selection and top-tag steps so a course group always ends up with no
        // checkbox, no top tag, an empty count and the course icon.
        if (CourseGroupHelper.isMyCourseGroup(group)) {
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.icon.setImageResource(R.drawable.ic_group_course);
            viewHolder.topTag.setVisibility(View.GONE);
            viewHolder.groupCount.setText("");
        } else {
            viewHolder.icon.setImageResource(R.drawable.ic_group_folder_blue);
        }
        if (showStats) {
            viewHolder.sortIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sortIcon.setVisibility(View.GONE);
        }

        viewHolder.message.setVisibility(View.GONE);

        bindFolderOptions(viewHolder, group);


        // Runs after the other count logic. sortType 0 calls bindFolderCount again, which can show
        // the count even after the expanded branch hid it, unless mode is 1.
        if (sortType == 1) {
            // 隐藏所有子小组数
            viewHolder.groupCount.setVisibility(View.GONE);
        } else if (sortType == 0) {
            // 显示子小组数
            bindFolderCount(viewHolder, group);
        }
        if (!showSlide) {
            viewHolder.divider.setVisibility(View.GONE);
        }
    }

    private void bindFolderCount(FolderViewHolder viewHolder, Group group) {
        // Example: a folder with 4 children shows "4". A null or empty child list shows empty
        // text. Visibility depends only on mode.
        if (mode == 1) {
            viewHolder.groupCount.setVisibility(View.GONE);
        } else {
            viewHolder.groupCount.setVisibility(View.VISIBLE);
        }
        int allCount = group.getList() == null ? 0 : group.getList().size();
        if (allCount == 0) {
            viewHolder.groupCount.setText("");
        } else {
            viewHolder.groupCount.setText("" + allCount);
        }
    }

    /**
     * With showOptions true, the row gets move, optional quit, and pin or unpin buttons and may
     * slide. With it false, all three buttons are hidden and sliding is off.
     */
    private void bindGroupOptions(GroupViewHolder viewHolder, final Group group) {
        if (showOptions) {
            viewHolder.option.setText(context.getString(R.string.grouplist_Move));
            viewHolder.option.setBackgroundResource(R.color.color_commen_move);
            viewHolder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onMoveClick(group);
                }
            });

            // A missing GroupAuth is created and stored on the group, so later binds and other
            // readers of the model find one. The quit button appears only when getQuit returns 1.
            GroupAuth groupAuth = group.getGroupAuth();
            if (groupAuth == null) {
                groupAuth = new GroupAuth();
                group.setGroupAuth(groupAuth);
            }
            if (groupAuth.getQuit() == 1) {
                viewHolder.option2.setText(context.getString(R.string.grouplist_Quit));
                viewHolder.option2.setBackgroundResource(R.color.color_commen_del);
                viewHolder.option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onQuitClick(group);
                    }
                });
                viewHolder.option2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.option2.setVisibility(View.GONE);
            }

            // The third button is always visible while options are shown. A top value of 0 gives
            // the pin label and onPinClick; any other value gives the unpin label and
            // onUnpinClick.
            if (group.getTop() == 0) {
                viewHolder.option3.setText(context.getString(R.string.grouplist_Top));
                viewHolder.option3.setBackgroundResource(R.color.color_commen_stick);
                viewHolder.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onPinClick(group);
                    }
                });
                viewHolder.option3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.option3.setText(context.getString(R.string.grouplist_Unpin));
                viewHolder.option3.setBackgroundResource(R.color.color_commen_stick);
                viewHolder.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onUnpinClick(group);
                    }
                });
                viewHolder.option3.setVisibility(View.VISIBLE);
            }
            // The row can be swiped only when options are shown. setSlideable is a no-op unless
            // the root is a ViewSwipeListItem.
            setSlideable(viewHolder.rootView, true);
        } else {
            viewHolder.option.setVisibility(View.GONE);
            viewHolder.option2.setVisibility(View.GONE);
            viewHolder.option3.setVisibility(View.GONE);
            setSlideable(viewHolder.rootView, false);
        }
        // Runs in both branches so the margin always matches the buttons that are currently
        // visible.
        alignGroupOptions(viewHolder);
    }

    // Pushes the item content left by the options width so the swipe options start off-screen.
    private void alignGroupOptions(GroupViewHolder holder) {
        // UNSPECIFIED specs let the options layout report its natural width. If it measures 240
        // pixels, rightMargin becomes -240. itemContainer must carry MarginLayoutParams or the
        // cast throws ClassCastException.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(widthSpec, heightSpec);
        int width = holder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        params.rightMargin = -width;
        holder.itemContainer.setLayoutParams(params);
    }

    // Pushes the item content left by the options width so the swipe options start off-screen.
    private void alignFolderOptions(FolderViewHolder viewHolder) {
        // Same measurement and negative margin as alignGroupOptions, applied to a folder row's
        // container.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.optionsLayout.measure(widthSpec, heightSpec);
        int width = viewHolder.optionsLayout.getMeasuredWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.itemContainer.getLayoutParams();
        params.rightMargin = -width;
        viewHolder.itemContainer.setLayoutParams(params);
    }

    /**
     * Folders get rename, delete and move buttons plus a third button whose label depends on pin
     * state. Both labels call onSortClick.
     */
    private void bindFolderOptions(FolderViewHolder viewHolder, final Group group) {
        if (showOptions) {
            viewHolder.option.setText(context.getString(R.string.common_rename));
            viewHolder.option.setBackgroundResource(R.color.color_commen_edit);
            viewHolder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onRenameClick(group);
                }
            });
            viewHolder.option2.setText(context.getString(R.string.grouplist_Delete));
            viewHolder.option2.setBackgroundResource(R.color.color_commen_del);
            viewHolder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onDeleteClick(group);
                }
            });
            viewHolder.moveText.setText(context.getString(R.string.bookCollections_Move));
            viewHolder.moveText.setBackgroundResource(R.color.color_commen_move);
            viewHolder.moveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onMoveClick(group);
                }
            });
            // The pin label appears only for a TYPE_FOLDER item that is not on top. Every other
            // case gets the unpin label.
            if (group.getIsFolder() == TYPE_FOLDER && group.getTop() == 0) {
                viewHolder.option3.setText(context.getString(R.string.grouplist_Top));
                viewHolder.option3.setBackgroundResource(R.color.color_commen_stick);
                viewHolder.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onSortClick(group);
                    }
                });
                viewHolder.option3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.option3.setText(context.getString(R.string.grouplist_Unpin));
                viewHolder.option3.setBackgroundResource(R.color.color_commen_stick);
                viewHolder.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onSortClick(group);
                    }
                });
                viewHolder.option3.setVisibility(View.VISIBLE);
            }
            // Course groups never slide, even while options are shown.
            setSlideable(viewHolder.rootView, !CourseGroupHelper.isMyCourseGroup(group));
        } else {
            viewHolder.option.setVisibility(View.GONE);
            viewHolder.option2.setVisibility(View.GONE);
            setSlideable(viewHolder.rootView, false);
        }
        alignFolderOptions(viewHolder);
    }

    /**
     * Builds one summary line from the creator name, member count and topic count. A null creator
     * name becomes "". For example, 250 members and 12 topics give the name, ", ", 250, the people
     * suffix, 12 and the topic suffix. Above 100000 members the member part is dropped.
     */
    private void bindRecommendItem(RecommendViewHolder viewHolder, Group group, int position) {
        // The logo is requested only when the group has one.
        if (group.getLogo_img() != null) {
            loadImage(viewHolder.avatar, group.getLogo_img().getLitimg(), R.drawable.ic_group_head_item);
        }
        viewHolder.name.setText(group.getName());
        String realName = group.getCreateRealName();
        realName = realName == null ? "" : realName;
        String content = "";
        if (group.getMem_count() > 100000) {
            content = realName + ", " + group.getTopic_Count() +
                    context.getString(R.string.grouplist_list_recommend_tag_topic);
        } else {
            content = realName + ", " + group.getMem_count() +
                    context.getString(R.string.grouplist_list_recommend_tag_people) +
                    group.getTopic_Count() + context.getString(R.string.grouplist_list_recommend_tag_topic);
        }
        viewHolder.content.setText(content);
        // A join status of 0 gives the join background, and a click reaches
        // actionListener.onJoinClick through the RecommendViewHolder target. Any other status
        // gives the joined background and clears the click listener.
        if (group.getStatus_join() == 0) {
            viewHolder.joinButton.setBackgroundResource(R.drawable.btn_join);
            ItemClickListener listener = new ItemClickListener(viewHolder, this, group);
            viewHolder.joinButton.setOnClickListener(listener);
        } else {
            viewHolder.joinButton.setBackgroundResource(R.drawable.btn_joined);
            viewHolder.joinButton.setOnClickListener(null);
        }
    }

    private void setSlideable(View itemLayout, boolean slide) {
        // Class.isInstance performs the same test as instanceof against ViewSwipeListItem.
        Class clazz = ViewSwipeListItem.class;
        if (clazz.isInstance(itemLayout)) {
            ((ViewSwipeListItem) itemLayout).setSlideable(slide);
        }
    }

    /**
     * Like the other setters below, this only stores the value. Rows already on screen change only
     * once they are bound again, for example after notifyDataSetChanged.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setDynamicListener(DynamicActionListener dynamicListener) {
        this.dynamicListener = dynamicListener;
    }

    public void setActionListener(GroupActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    /**
     * Set checkListener first; binding a row with multiSelect true reads it immediately.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setStateMatcher(StateMatcher stateMatcher) {
        this.stateMatcher = stateMatcher;
    }

    public void setLiveManager(LiveStatusPoller liveManager) {
        this.liveManager = liveManager;
    }

    public void setShowStats(boolean showStats) {
        this.showStats = showStats;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Read during every group and folder bind; see the field for what 0, 1 and other values do.
     */
    public void setSortType(int type) {
        this.sortType = type;
    }

    /**
     * Returns a count only for GROUP and FOLDER positions while showCount is true, taken from
     * GroupManager.getEmptyCount. Every other case returns 0.
     */
    public int getUnreadCount(int position) {
        int count = 0;
        if (showCount) {
            int type = getItemViewType(position);
            if (type == ViewType.GROUP.ordinal() || type == ViewType.FOLDER.ordinal()) {
                Group group = (Group) getItem(position);
                count = GroupManager.getInstance(context).getEmptyCount(group);
            }
        }
        return count;
    }

    public void setShowSlide(boolean showSlide) {
        this.showSlide = showSlide;
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    /**
     * One click handler type shared by several row kinds. The class of target decides which
     * listener method runs, and group is the argument passed to it.
     */
    @NBSInstrumented
    private static class ItemClickListener implements View.OnClickListener {

        /**
         * A weak reference, so a listener kept by a row view does not keep the adapter alive. Once
         * the adapter has been collected, clicks are ignored.
         */
        private WeakReference<GroupListAdapter> adapterRef;
        private Group group;
        private Object target;

        private ItemClickListener(Object target, GroupListAdapter adapter, Group group) {
            this.adapterRef = new WeakReference<>(adapter);
            this.group = group;
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            // Every exit path calls onClickEventExit, the early return included, so each enter is
            // paired with an exit.
            NBSActionInstrumentation.onClickEventEnter(v,this);
            GroupListAdapter adapter = adapterRef.get();
            // A RefreshViewHolder target is built with a null group, which is fine because
            // onRefresh takes no argument.
            if (target == null || adapter == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The holder's class chooses the callback: loading separator to onRefreshClick, folder
            // to onExpandClick, recommend to onJoinClick, group row to onGroupClick, feed refresh
            // to onRefresh. Each callback is skipped when its listener is null.
            if (target instanceof LoadingViewHolder) {
                if (adapter.headerListener != null) {
                    adapter.headerListener.onRefreshClick();
                }
            } else if (target instanceof FolderViewHolder) {
                if (adapter.expandListener != null) {
                    adapter.expandListener.onExpandClick(group);
                }
            } else if (target instanceof RecommendViewHolder) {
                if (adapter.actionListener != null) {
                    adapter.actionListener.onJoinClick(group);
                }
            } else if (target instanceof GroupViewHolder) {
                if (adapter.actionListener != null) {
                    adapter.actionListener.onGroupClick(group);
                }
            } else if (target instanceof RefreshViewHolder) {
                if (adapter.dynamicListener != null) {
                    adapter.dynamicListener.onRefresh();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Views of a folder row, looked up once when the row is inflated and reused while the row is
     * recycled. rootView is what setSlideable checks.
     */
    private static class FolderViewHolder {
        private View divider;
        private LinearLayout itemContainer;
        private CheckBox checkBox;
        private RelativeLayout rlIcon;
        private CircleImageView icon;
        private TextView messageTip;
        private TextView name;
        private TextView groupCount;
        private ImageView sortIcon;
        private RelativeLayout rlOption;
        private TextView enterFolderText;
        private LinearLayout optionsLayout;
        private TextView option;
        private TextView option2;
        private TextView option3;
        private TextView topTag;
        private TextView message;
        private View checkDivider;
        private View rootView;
        private TextView moveText;

        /**
         * The layout must contain each looked-up id with the cast type, and itemContainer must sit
         * in a parent that gives it MarginLayoutParams for alignFolderOptions.
         */
        FolderViewHolder(View rootView) {
            this.rootView = rootView;
            this.itemContainer = (LinearLayout) rootView.findViewById(R.id.itemContainer);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.cb_selector);
            this.rlIcon = (RelativeLayout) rootView.findViewById(R.id.rl_icon);
            this.icon = (CircleImageView) rootView.findViewById(R.id.iv_icon);
            this.messageTip = (TextView) rootView.findViewById(R.id.tv_message_tip);
            this.name = (TextView) rootView.findViewById(R.id.tv_name);
            this.topTag = (TextView) rootView.findViewById(R.id.tv_top_tag);
            this.rlOption = (RelativeLayout) rootView.findViewById(R.id.rl_option);
            this.groupCount = (TextView) rootView.findViewById(R.id.tv_group_count);
            this.sortIcon = (ImageView) rootView.findViewById(R.id.iv_sort);
            this.enterFolderText = (TextView) rootView.findViewById(R.id.tvMoveEnterFolder);
            this.optionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_options);
            this.option = (TextView) rootView.findViewById(R.id.tv_option);
            this.option2 = (TextView) rootView.findViewById(R.id.tv_option2);
            this.option2 = (TextView) rootView.findViewById(R.id.tv_option2);
            this.option3 = (TextView) rootView.findViewById(R.id.tv_option3);
            this.moveText = (TextView) rootView.findViewById(R.id.tvMove);
            this.message = (TextView) rootView.findViewById(R.id.tv_message);
            this.checkDivider = rootView.findViewById(R.id.cb_devider);
            this.divider = rootView.findViewById(R.id.devider);
        }
    }

    /**
     * Holder for the recommend separator. Its class is what routes refresh clicks to
     * headerListener.
     */
    private static class LoadingViewHolder {
        private TextView tvSeparator;
        private ImageView ivRefresh;
        private ProgressBar pbLoading;

        LoadingViewHolder(View rootView) {
            this.tvSeparator = (TextView) rootView.findViewById(R.id.tv_separator);
            this.ivRefresh = (ImageView) rootView.findViewById(R.id.iv_refresh);
            this.pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        }
    }

    /**
     * Views of a plain group row. itemContainer and optionsLayout work together for the off-screen
     * swipe buttons.
     */
    private static class GroupViewHolder {
        private View divider;
        private LinearLayout itemContainer;
        private CheckBox checkBox;
        private RelativeLayout rlAvatar;
        private ImageView avatar;
        private TextView selfText;
        private TextView messageTip;
        private TextView name;
        private TextView content;
        private TextView message;
        private TextView topicCount;
        private TextView tag;
        private ImageView tagIcon;
        private ImageView sortIcon;
        private View checkDivider;
        private View rootView;
        private LinearLayout optionsLayout;
        private TextView option;
        private TextView option2;
        private TextView option3;

        GroupViewHolder(View rootView) {
            this.rootView = rootView;
            this.itemContainer = (LinearLayout) rootView.findViewById(R.id.itemContainer);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.cb_selector);
            this.rlAvatar = (RelativeLayout) rootView.findViewById(R.id.rl_avatar);
            // The layout's avatar must be a RoundedImageView for this cast, although the field
            // keeps it as an ImageView.
            this.avatar = (RoundedImageView) rootView.findViewById(R.id.ga_avatar);
            this.selfText = (TextView) rootView.findViewById(R.id.tv_self);
            this.messageTip = (TextView) rootView.findViewById(R.id.tv_message_tip);
            this.name = (TextView) rootView.findViewById(R.id.tv_name);
            this.content = (TextView) rootView.findViewById(R.id.tv_content);
            this.message = (TextView) rootView.findViewById(R.id.tv_message);
            this.topicCount = (TextView) rootView.findViewById(R.id.tv_topic_count);
            this.tag = (TextView) rootView.findViewById(R.id.tv_tag);
            this.tagIcon = (ImageView) rootView.findViewById(R.id.iv_tag2);
            this.sortIcon = (ImageView) rootView.findViewById(R.id.iv_sort);
            this.checkDivider = rootView.findViewById(R.id.cb_divider);
            this.divider = rootView.findViewById(R.id.divider);
            this.optionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_options);
            this.option = (TextView) rootView.findViewById(R.id.tv_option);
            this.option2 = (TextView) rootView.findViewById(R.id.tv_option2);
            this.option3 = (TextView) rootView.findViewById(R.id.tv_option3);
        }
    }

    /**
     * Holder for the my-group separator. Only the label and the up or down icon are bound.
     */
    private static class SeparatorViewHolder {
        private View rootView;
        private TextView tvSeparator;
        private ImageView ivOperation;

        private SeparatorViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvSeparator = (TextView) rootView.findViewById(R.id.tv_separator);
            this.ivOperation = (ImageView) rootView.findViewById(R.id.iv_operation);
        }
    }

    /**
     * refreshView is the clickable area, separate from the icon that switches with the progress
     * bar.
     */
    private static class RefreshViewHolder {
        private View rootView;
        private TextView tvSeparator;
        private View refreshView;
        private ImageView ivRefresh;
        private ProgressBar pbLoading;

        private RefreshViewHolder(View rootView) {
            this.rootView = rootView;
            this.tvSeparator = (TextView) rootView.findViewById(R.id.tv_separator);
            this.refreshView = rootView.findViewById(R.id.refresh);
            this.ivRefresh = (ImageView) rootView.findViewById(R.id.iv_refresh);
            this.pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        }
    }

    /**
     * Views of one feed row. The three FrameLayouts are the click targets for share, praise and
     * reply.
     */
    private static class DynamicViewHolder {
        private View rootView;
        private RoundedImageView avatar;
        private ImageView tagIcon;
        private TextView name;
        private ImageView arrowIcon;
        private TextView title;
        private TextView content;
        private LinearLayout imagesLayout;
        private AttachmentViewLayout attachmentLayout;
        private TextView author;
        private TextView time;
        private TextView praiseCount;
        private TextView replyCount;
        private ShareDynamicItemImageLayout imageGrid;
        private FrameLayout flPraise;
        private FrameLayout flShare;
        private FrameLayout flReply;
        private TextView shareText;

        DynamicViewHolder(View rootView) {
            this.rootView = rootView;
            this.avatar = (RoundedImageView) rootView.findViewById(R.id.ga_avatar);
            this.tagIcon = (ImageView) rootView.findViewById(R.id.iv_tag);
            this.name = (TextView) rootView.findViewById(R.id.tv_name);
            this.arrowIcon = (ImageView) rootView.findViewById(R.id.iv_arrow);
            this.title = (TextView) rootView.findViewById(R.id.tv_title);
            this.content = (TextView) rootView.findViewById(R.id.tv_content);
            this.imagesLayout = (LinearLayout) rootView.findViewById(R.id.ll_images);
            this.attachmentLayout = (AttachmentViewLayout) rootView.findViewById(R.id.view_attachment);
            this.author = (TextView) rootView.findViewById(R.id.tv_author);
            this.time = (TextView) rootView.findViewById(R.id.tv_time);
            this.praiseCount = (TextView) rootView.findViewById(R.id.tv_praise);
            this.replyCount = (TextView) rootView.findViewById(R.id.tv_reply);
            this.imageGrid = (ShareDynamicItemImageLayout) rootView.findViewById(R.id.vg_images);
            this.flPraise = (FrameLayout) rootView.findViewById(R.id.flPraise);
            this.flShare = (FrameLayout) rootView.findViewById(R.id.flShare);
            this.flReply = (FrameLayout) rootView.findViewById(R.id.flReply);
            this.shareText = (TextView) rootView.findViewById(R.id.tvShare);
        }
    }

    /**
     * Holder for a recommended group. Its class routes join clicks to actionListener.onJoinClick.
     */
    static class RecommendViewHolder {
        private RoundedImageView avatar;
        private TextView name;
        private TextView content;
        private TextView joinButton;
        private View divider;

        RecommendViewHolder(View rootView) {
            this.avatar = (RoundedImageView) rootView.findViewById(R.id.ga_avatar);
            this.name = (TextView) rootView.findViewById(R.id.tv_name);
            this.content = (TextView) rootView.findViewById(R.id.tv_content);
            this.joinButton = (TextView) rootView.findViewById(R.id.tv_join);
            this.divider = rootView.findViewById(R.id.divider);
        }
    }

    /**
     * isLoading is read each time the recommend separator is bound. onRefreshClick fires from that
     * separator's refresh icon.
     */
    public interface HeaderListener {
        void onRefreshClick();

        boolean isLoading();
    }

    /**
     * getDynamicCount fills the my-group separator label, and isLoadingMore decides whether the
     * feed refresh row is clickable. The click methods receive the entry whose row was tapped.
     */
    public interface DynamicActionListener {
        void onTopicClick(DynamicDataInfo dynamicDataInfo);

        void onMoreClick(DynamicDataInfo dynamicDataInfo, View view);

        void onRefresh();

        void onAvatarClick(DynamicDataInfo dynamicDataInfo);

        void onNameClick(DynamicDataInfo dynamicDataInfo);

        void onAuthorClick(DynamicDataInfo dynamicDataInfo);

        void onPraiseClick(DynamicDataInfo dynamicDataInfo);

        void onReplyClick(DynamicDataInfo dynamicDataInfo);

        void onReadersClick(DynamicDataInfo dynamicDataInfo);

        boolean isLoadingMore();

        int getDynamicCount();
    }

    /**
     * Decides the dark or light name colour of folder rows.
     */
    public interface StateMatcher {
        boolean isMatched(Group group);
    }

    /**
     * onPinClick and onUnpinClick come from group rows. Folders report both pin states through
     * onSortClick. onMoveClick is called from both group and folder rows.
     */
    public interface GroupActionListener {
        void onQuitClick(Group group);

        void onJoinClick(Group group);

        void onRenameClick(Group group);

        void onDeleteClick(Group group);

        void onMoveClick(Group group);

        void onPinClick(Group group);

        void onUnpinClick(Group group);

        void onSortClick(Group group);

        void onGroupClick(Group group);
    }

    /**
     * isSelectable and isExpanded are read while a folder is bound with expandable set.
     * onExpandClick fires from the enter text of an expanded folder.
     */
    public interface ExpandListener {
        void onExpandClick(Group folder);

        boolean isExpanded(Group folder);

        boolean isSelectable(Group folder);
    }

    /**
     * isChecked sets the box during binding before the listener is attached, so onCheckedChange
     * fires only for later changes to the box.
     */
    public interface CheckListener {
        boolean isChecked(Group group);

        void onCheckedChange(Group group, boolean isChecked);
    }
}
