/*
 * Builds the rows of a topic list that shows three kinds of row in a fixed order: pinned topics
 * first, then folders, then ordinary topics. getItemViewType and getItem turn a flat list position
 * into an index in one of the three lists by subtracting the sizes of the lists before it. getView
 * reuses or inflates a view holder for that row kind and hands it to a bind method, which sets
 * text, visibility and click handlers. User actions are forwarded to three listener interfaces set
 * after construction, and most handlers read the listener field only when the click happens.
 * setGroup must be called before any folder or ordinary topic row is bound unless the folder
 * listener returns a GroupAuth.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.note.widget.ShareDynamicItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.image.loader.DisplayImageOptions;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageLoadingListener;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The adapter keeps no per-position state, so every position is mapped again from the current
 * sizes of the three lists on each call.
 */
public class TopicSubListAdapter extends BaseAdapter {
    /**
     * The ordinals act as view type ids. BaseAdapter needs ids from 0 to getViewTypeCount() - 1,
     * and getViewTypeCount returns the number of constants, so that range always holds.
     */
    private enum ViewType {
        FOLDER,
        TOP_TOPIC,
        TOPIC
    }

    /**
     * Used only by pinned-topic rows. bindTopTopic sends clicks and long presses here, and nothing
     * else.
     */
    public interface TopicClickListener {
        void onTopicLongPress(View v, View coverView, Topic topic);

        void onTopicClick(Topic topic);
    }

    /**
     * Callbacks for folder rows. Its getGroupAuth also replaces the group's own permissions when
     * folder and ordinary topic rows decide which edit actions to offer.
     */
    public interface FolderListener {
        void onFolderClick(TopicFolder folder);

        void onFolderEdit(TopicFolderListItem v, TopicFolder folder);

        boolean isFolderMode();

        GroupAuth getGroupAuth();

        void onFolderMove(TopicFolder folder);

        void onFolderDelete(TopicFolderListItem v, TopicFolder folder);

        void onFolderLongPress(TopicFolderListItem v, TopicFolder folder);
    }

    /**
     * Callbacks for ordinary topic rows. It also supplies per-topic flower data at bind time and
     * the class item that is passed along when a folder prefix link opens a folder.
     */
    public interface TopicActionListener {
        void onTopicMenu(View view, View coverView, Topic topic);

        void onAttachmentLongPress(View anchor, Topic topic, Attachment attachment);

        void onTopicOpen(Topic topic);

        void onPersonClick(String puid);

        void onPraise(Topic topic);

        void onReply(Topic topic);

        void onLastReplyClick(Topic topic);

        UserFlower getFlower(Topic topic);

        void onFriendAdd(Topic topic);

        void onShareClick(Topic topic);

        CourseGroupClassItem getClassItem();
    }

    /**
     * Looks up every child view once per inflated folder row. The root view is cast to
     * TopicFolderListItem, so the root of item_sub_topic_folder must be that type or the cast
     * throws.
     */
    static class FolderViewHolder {
        TopicFolderListItem itemLayout;
        View contentView;
        ImageView folderIcon;
        TextView nameText;
        ImageView redTag;
        TextView editButton;
        TextView deleteButton;
        TextView moveButton;
        TextView folderCountText;
        View coverView;

        FolderViewHolder(View v) {
            itemLayout = (TopicFolderListItem) v;
            contentView = v.findViewById(R.id.content_view);
            folderIcon = (ImageView) v.findViewById(R.id.iv_folder);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            redTag = (ImageView) v.findViewById(R.id.iv_red_tag);
            editButton = (TextView) v.findViewById(R.id.tv_edit);
            deleteButton = (TextView) v.findViewById(R.id.tv_delete);
            moveButton = (TextView) v.findViewById(R.id.tv_topicfolder_move);
            folderCountText = (TextView) v.findViewById(R.id.tv_group_count);
            coverView = v.findViewById(R.id.view_cover);
        }
    }

    /**
     * Caches the child views of an ordinary topic row. It holds two cover views: coverView comes
     * from viewCover and coverView2 from view_cover, and the topic long-press menu receives
     * coverView2.
     */
    static class TopicViewHolder {
        View itemView;
        View contentView;
        CircleImageView avatar;
        TextView authorText;
        TextView publishTimeText;
        TextView organizationText;
        RelativeLayout contentBody;
        TextView titleText;
        TextView contentText;
        RelativeLayout imageContainer;
        RelativeLayout praiseContainer;
        ImageView praiseIcon;
        TextView praiseCountText;
        RelativeLayout replyContainer;
        TextView replyCountText;
        TextView readCountText;
        LinearLayout lastReplyContainer;
        TextView lastReplyTimeText;
        TextView lastReplierText;
        TextView lastReplyText;
        FrameLayout attachmentFrame;
        AttachmentViewLayout attachmentView;
        View coverView;
        StatisUserDataView flowerView;
        Button friendsButton;
        TextView titleDigestText;
        TextView contentDigestText;
        ImageView unreadTag;
        RelativeLayout shareContainer;
        ImageView readCountIcon;
        ShareDynamicItemImageLayout imageLayout;
        View coverView2;
        View topDivider;
        View bottomDivider;

        TopicViewHolder(View v) {
            itemView = v;
            contentView = v.findViewById(R.id.content_view);
            avatar = (CircleImageView) v.findViewById(R.id.ivAvatar);
            authorText = (TextView) v.findViewById(R.id.tvAuthor);
            publishTimeText = (TextView) v.findViewById(R.id.tvPublishTime);
            organizationText = (TextView) v.findViewById(R.id.tvOrganization);
            contentBody = (RelativeLayout) v.findViewById(R.id.rlContentBody);
            titleText = (TextView) v.findViewById(R.id.tvTitle);
            contentText = (TextView) v.findViewById(R.id.tvContent);
            imageContainer = (RelativeLayout) v.findViewById(R.id.rlImage);
            praiseContainer = (RelativeLayout) v.findViewById(R.id.rlPraise);
            praiseIcon = (ImageView) v.findViewById(R.id.ivPraise);
            praiseCountText = (TextView) v.findViewById(R.id.tvPraise);
            replyContainer = (RelativeLayout) v.findViewById(R.id.rlReply);
            replyCountText = (TextView) v.findViewById(R.id.tvReply);
            readCountText = (TextView) v.findViewById(R.id.tvReadCount);
            lastReplyContainer = (LinearLayout) v.findViewById(R.id.rlLastReply);
            lastReplyTimeText = (TextView) v.findViewById(R.id.tvLastReplyTime);
            lastReplierText = (TextView) v.findViewById(R.id.tvLastReplier);
            lastReplyText = (TextView) v.findViewById(R.id.tvLastReply);
            attachmentFrame = (FrameLayout) v.findViewById(R.id.flAttachment);
            attachmentView = (AttachmentViewLayout) v.findViewById(R.id.viewAttachment);
            coverView = v.findViewById(R.id.viewCover);
            flowerView = (StatisUserDataView) v.findViewById(R.id.userFlower);
            friendsButton = (Button) v.findViewById(R.id.btnFriends);
            titleDigestText = (TextView) v.findViewById(R.id.tvTitleDigest);
            contentDigestText = (TextView) v.findViewById(R.id.tvContentDigest);
            unreadTag = (ImageView) v.findViewById(R.id.ivUnreadTag);
            shareContainer = (RelativeLayout) v.findViewById(R.id.rlShare);
            readCountIcon = (ImageView) v.findViewById(R.id.ivReadcount);
            imageLayout = (ShareDynamicItemImageLayout) v.findViewById(R.id.vg_images);
            coverView2 = v.findViewById(R.id.view_cover);
            topDivider = v.findViewById(R.id.top_divler);
            bottomDivider = v.findViewById(R.id.bottom_divler);
        }
    }

    /**
     * Caches the child views of a pinned-topic row. bindTopTopic and bindTopicTitle fill it in.
     */
    static class TopTopicViewHolder {
        View itemView;
        View coverView;
        TextView tagText;
        TextView titleText;
        TextView redTagText;
        View coverImage;
        View divider;
        View divider2;
        View digestView;

        TopTopicViewHolder(View v) {
            itemView = v;
            coverView = v.findViewById(R.id.view_cover);
            tagText = (TextView) v.findViewById(R.id.tv_tag);
            titleText = (TextView) v.findViewById(R.id.tv_title);
            redTagText = (TextView) v.findViewById(R.id.tv_red_tag);
            coverImage = v.findViewById(R.id.cover);
            divider = v.findViewById(R.id.viewLine);
            divider2 = v.findViewById(R.id.viewLine2);
            digestView = v.findViewById(R.id.tvDigest);
        }
    }

    /**
     * In the code shown, its only effect is on the bottom divider of the last row in getView.
     */
    private boolean editable;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * None of these three lists may be null. Their sizes are read on every position lookup, and
     * the adapter keeps the caller's list objects, so changes to them appear after
     * notifyDataSetChanged.
     */
    private List<Topic> topTopics;
    private List<Topic> topics;
    private List<TopicFolder> folders;
    private List<String> pendingIds;

    private Context context;
    private Group group;
    /**
     * Side length in pixels of a square image cell: the screen width minus 89dp, divided by three
     * with integer division.
     */
    private int cellWidth;
    private ImageSize imageSize;

    /**
     * Decoded images are cached in memory but not on disk. RGB_565 uses 2 bytes per pixel instead
     * of 4 for ARGB_8888, which halves bitmap memory but drops alpha.
     */
    private DisplayImageOptions displayOptions;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private Handler handler;

    private LiveStatusPoller liveManager;

    private ContactManager contactManager;

    private TopicActionListener topicListener;
    private TopicClickListener topicClickListener;
    private FolderListener folderListener;

    /**
     * May be null, and then bindTitleAndContent skips highlighting.
     */
    private List<String> keywords;

    /**
     * The group stays null until setGroup is called.
     */
    public TopicSubListAdapter(Context context, List<Topic> topTopics, List<Topic> topics, List<TopicFolder> folders,
                               ContactManager contactManager, LiveStatusPoller liveManager, List<String> keywords) {
        pendingIds = Collections.synchronizedList(new LinkedList<String>());
        this.context = context;
        this.topTopics = topTopics;
        this.topics = topics;
        this.folders = folders;
        // The avatar image size is read from integer resources, not from the actual size of the
        // view.
        int width = getContext().getResources().getInteger(R.integer.avatar_width);
        int height = getContext().getResources().getInteger(R.integer.avatar_height);
        this.imageSize = new ImageSize(width, height);
        // For example, on a 1080px-wide screen at density 3, 89dp is 267px, so cellWidth is (1080
        // - 267) / 3 = 271.
        cellWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 89f)) / 3;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .decodingOptions(options)
                .build();
        // The no-argument Handler binds to the Looper of the calling thread, so the adapter must
        // be built on a thread that has one, such as the main thread.
        this.handler = new Handler();

        this.contactManager = contactManager;

        this.liveManager = liveManager;

        this.keywords = keywords;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    /**
     * For example, with 2 pinned topics and 3 folders, positions 0–1 are TOP_TOPIC, 2–4 are FOLDER
     * and 5 onward are TOPIC. The order of the checks must stay the same as in getItem.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < topTopics.size()) {
            return ViewType.TOP_TOPIC.ordinal();
        } else if (position < (topTopics.size() + folders.size())) {
            return ViewType.FOLDER.ordinal();
        } else {
            return ViewType.TOPIC.ordinal();
        }
    }

    /**
     * The three sizes are added without any header or footer rows.
     */
    @Override
    public int getCount() {
        return topTopics.size() + topics.size() + folders.size();
    }

    /**
     * Subtracts the sizes of the earlier sections. With 2 pinned topics and 3 folders, position 6
     * returns topics.get(6 - 2 - 3), which is topics.get(1).
     */
    @Override
    public Object getItem(int position) {
        if (position < topTopics.size()) {
            return topTopics.get(position);
        } else if (position < (topTopics.size() + folders.size())) {
            return folders.get(position - topTopics.size());
        } else {
            return topics.get(position - topTopics.size() - folders.size());
        }
    }

    /**
     * The position is the id, so ids are not stable when the lists change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView only passes back a recycled view of the same view type, so the cast of its tag to
     * the matching holder type holds.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        if (itemType == ViewType.TOP_TOPIC.ordinal()) {
            final TopTopicViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent ignores the layout parameters set on the row's root
                // in XML.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_top_topic, null);
                holder = new TopTopicViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TopTopicViewHolder) convertView.getTag();
            }

            bindTopTopic(holder, (Topic) getItem(position), position);
        } else if (itemType == ViewType.FOLDER.ordinal()) {
            final FolderViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic_folder, null);
                holder = new FolderViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            bindFolder(holder, (TopicFolder) getItem(position));
        } else {
            final TopicViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic, null);
                holder = new TopicViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            // Only the first ordinary topic row shows the top divider. With 2 pinned topics and 3
            // folders, that is position 5.
            if (position == (topTopics.size() + folders.size())) {
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
            }

            // The bottom divider is hidden only on the last row of the whole list, and only while
            // editable is true.
            if(editable == true && position == (topTopics.size() + folders.size() + topics.size() - 1)){
                holder.bottomDivider.setVisibility(View.GONE);
            }else{
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }

            bindTopic(holder, (Topic) getItem(position));
        }
        return convertView;
    }

    /**
     * Divider and badge visibility are reset at the start because this holder may still show the
     * state of another topic.
     */
    private void bindTopTopic(TopTopicViewHolder holder, final Topic topic, int position) {
        holder.redTagText.setVisibility(View.GONE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.divider2.setVisibility(View.GONE);
        // A choice value of exactly 1 shows digestView. Any other value hides it.
        if (topic.getChoice() == 1) {
            holder.digestView.setVisibility(View.VISIBLE);
        } else {
            holder.digestView.setVisibility(View.GONE);
        }
        bindTopicTitle(holder, topic);

        // Listeners are replaced on every bind so that the captured topic is the one now shown in
        // this recycled row.
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicClickListener != null) {
                    topicClickListener.onTopicClick(topic);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (topicClickListener != null) {
                    // The long press is consumed only when a listener exists. Otherwise it returns
                    // false so that the list's normal long-press handling can run.
                    topicClickListener.onTopicLongPress(holder.itemView, holder.coverView, topic);
                    return true;
                }
                return false;
            }
        });
        // This overrides the divider defaults set above. The last pinned row shows divider, and
        // every earlier pinned row shows divider2 instead.
        if (topTopics != null && !topTopics.isEmpty()) {
            if (topTopics.size() - 1 == position) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The title falls back to the content when it is empty. For active topics, the first
     * attachment's mission type can replace it. A chat-course attachment of type 1 then overrides
     * everything. The red tag shows only when both the read flag and the remind flag equal 1.
     */
    public void bindTopicTitle(TopTopicViewHolder holder, Topic topic) {
        String title = topic.getTitle();
        if (topic.getAlreadlyRead() == 1 && topic.getRemind() == 1) {
            holder.redTagText.setVisibility(View.VISIBLE);
        } else {
            holder.redTagText.setVisibility(View.GONE);
        }
        List<Attachment> atts = topic.getAttachment();
        if (StringUtils.isEmpty(title)) {
            title = topic.getContent();
        }
        if (StringUtils.isEmpty(title) && (topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty())) {
            title = "";
        }
        if (StringUtils.isEmpty(title) && (atts != null && !atts.isEmpty())) {
            title = "";
        }
        // Only the first attachment is checked for a mission, and only when the topic is active.
        if (atts != null && !atts.isEmpty()) {
            if (topic.isActiveTopic()) {
                AttMission att_mission = atts.get(0).getAtt_mission();
                if (att_mission != null) {
                    int atype = att_mission.getAtype();
                    // For atype 37 the chat group name is used, and for atype 34 or 2 the mission
                    // title. Any other atype keeps the earlier title. Adding "" to a null value
                    // gives the text "null".
                    if (atype == 37) {
                        AttChatGroup att_chat_group = atts.get(0).getAtt_chat_group();
                        if (att_chat_group != null) {
                            title = att_chat_group.getGroupName() + "";
                        }
                    } else if (atype == 34) {
                        title = att_mission.getTitle() + "";
                    } else if (atype == 2) {
                        title = att_mission.getTitle() + "";
                    }
                }
            }
            if (atts != null && !atts.isEmpty()) {
                AttChatCourse att_chat_course;
                // The loop stops at the first chat-course attachment whose type is 1. Course
                // attachments of any other type are skipped and the loop goes on.
                for (Attachment attc : atts) {
                    if (attc.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
                        att_chat_course = attc.getAtt_chat_course();
                        if (att_chat_course != null) {
                            if (att_chat_course.getType() == 1) {
                                title = topic.getTitle();
                                if (StringUtils.isEmpty(title)) {
                                    title = topic.getContent();
                                }
                                // isBlank, unlike the isEmpty check above, also treats
                                // whitespace-only content as missing, so the course title is used
                                // in that case.
                                if (StringUtils.isBlank(title)) {
                                    title = att_chat_course.getTitle();
                                }
                                title = "" + title;
                                break;
                            }
                        }
                    }
                }
            }
        }
        holder.titleText.setText(title);

    }

    /**
     * Edit, delete and the red tag are reset on each bind because this row may be recycled. The
     * red tag shows for any unread count above zero.
     */
    private void bindFolder(final FolderViewHolder holder, final TopicFolder folder) {
        holder.editButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.redTag.setVisibility(View.GONE);
        if (folder.getUnReadCount() > 0) {
            holder.redTag.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(folder.getName());
        // The folder listener's auth takes priority. Without it, group must already be set, or
        // reading its auth throws a NullPointerException.
        GroupAuth groupAuth = null;
        if (folderListener != null) {
            boolean isFolderMode = folderListener.isFolderMode();
            groupAuth = folderListener.getGroupAuth();
        }
        if (groupAuth == null) {
            groupAuth = group.getGroupAuth();
        }
        // A count of zero or less shows empty text instead of a number.
        int count = folder.getCount();
        if (count > 0) {
            holder.folderCountText.setText(count + "");
        } else {
            holder.folderCountText.setText("");
        }
        // Either permission makes the row slidable and long-pressable. The modify permission adds
        // the edit button, and the delete permission adds both delete and move.
        if (groupAuth.getModifyTopicFolder() == 1 || groupAuth.getDelTopicFolder() == 1) {
            if (groupAuth.getModifyTopicFolder() == 1) {
                holder.editButton.setVisibility(View.VISIBLE);
            }
            if (groupAuth.getDelTopicFolder() == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.moveButton.setVisibility(View.VISIBLE);
            }
            holder.contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (folderListener != null) {
                        folderListener.onFolderLongPress(holder.itemLayout, folder);
                    }
                    // Returns true even without a listener, so the long press always stops here
                    // while the permission check passes.
                    return true;
                }
            });
            holder.itemLayout.setCanSlide(true);
        } else {
            // Clearing the listener and sliding matters for a recycled row that was bound earlier
            // under a permission that allowed editing.
            holder.contentView.setOnLongClickListener(null);
            holder.itemLayout.setCanSlide(false);
        }
        // These click handlers are set whatever the permissions are. A button hidden by the checks
        // above cannot be tapped.
        holder.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderDelete(holder.itemLayout, folder);
                }
            }
        });
        holder.editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderEdit(holder.itemLayout, folder);
                }
            }
        });
        holder.moveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderMove(folder);
                }
            }
        });
        holder.contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderClick(folder);
                }
            }
        });
    }

    /**
     * Images, title digest and content digest are hidden first, and the sub-bind methods below
     * turn on whatever the topic needs.
     */
    private void bindTopic(final TopicViewHolder holder, final Topic topic) {
        holder.imageContainer.setVisibility(View.GONE);
        holder.titleDigestText.setVisibility(View.GONE);
        holder.contentDigestText.setVisibility(View.GONE);
        // Shows the default head portrait while the photo loads, or when the topic has no photo.
        ActivityUtils.loadImage(getContext(), topic.getPhoto(), holder.avatar, R.drawable.icon_user_head_portrait);
        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onPersonClick(topic.getCreate_puid());
                }
            }
        });

        // The contact remark is looked up by the creator id as a string, and the creator name is
        // the default. Without a contact manager the plain creator name is shown.
        if (contactManager != null) {
            String remark = contactManager.getUidRemarkOrDefault(topic.getCreaterId() + "", topic.getCreaterName());
            holder.authorText.setText(remark);
        } else {
            holder.authorText.setText(topic.getCreaterName());
        }
        holder.authorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onPersonClick(topic.getCreate_puid());
                }
            }
        });

        bindTitleAndContent(holder, topic);

        holder.praiseContainer.setVisibility(View.VISIBLE);
        holder.replyContainer.setVisibility(View.VISIBLE);

        // A reply count of zero or less shows the label string instead of a number. The praise
        // count below follows the same rule.
        if (topic.getReply_count() <= 0) {
            holder.replyCountText.setText(getContext().getString(R.string.topic_review));
        } else {
            holder.replyCountText.setText(NumberFormatUtils.formatCount(topic.getReply_count()));
        }

        if (topic.getPraise_count() <= 0) {
            holder.praiseCountText.setText(getContext().getString(R.string.topic_like));
        } else {
            holder.praiseCountText.setText(NumberFormatUtils.formatCount(topic.getPraise_count()));
        }
        // Only a value of exactly 0 shows the icon for a topic not yet praised. Any other value
        // shows the praised icon.
        if (topic.getIsPraise() == 0) {
            holder.praiseIcon.setImageResource(R.drawable.dynamic_prise);
        } else {
            holder.praiseIcon.setImageResource(R.drawable.dynamic_prised);
        }
        holder.praiseContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onPraise(topic);
                }
            }
        });
        holder.replyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onReply(topic);
                }
            }
        });
        holder.organizationText.setText(topic.getCreaterFacility());
        // The organization text is filled in but always hidden.
        holder.organizationText.setVisibility(View.GONE);

        // These sub-bind methods each reset or set their own views, so the order among them does
        // not matter for the state they leave behind.
        bindCreateTime(holder, topic);
        bindImages(holder, topic.getContent_imgs(), topic);
        bindAttachments(holder, topic);
        bindFlower(holder, topic);
        bindLastReply(holder, topic);
        bindFriendButton(holder, topic);

        bindReadTag(holder.unreadTag, topic);

        bindShareContainer(holder, topic);

        holder.contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onTopicOpen(topic);
                }
            }
        });
        // Uses the same permission source and fallback as bindFolder, so group must be set when
        // the folder listener gives no auth.
        GroupAuth groupAuth = null;
        if (folderListener != null) {
            groupAuth = folderListener.getGroupAuth();
        }
        if (groupAuth == null) {
            groupAuth = group.getGroupAuth();
        }
        if (groupAuth.getModifyTopicFolder() == 1 || groupAuth.getDelTopicFolder() == 1) {
            holder.contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (topicListener != null) {
                        topicListener.onTopicMenu(holder.contentView, holder.coverView2, topic);
                    }
                    return true;
                }
            });
            // contentText has its own click listener and link handling, so it takes touches
            // itself. It needs its own long-press listener for the menu to open from the text.
            holder.contentText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (topicListener != null) {
                        topicListener.onTopicMenu(holder.contentView, holder.coverView2, topic);
                    }
                    return true;
                }
            });
        } else {
            // Without permission, the long press is still consumed and does nothing, so it does
            // not reach the list's item long-click handling.
            holder.contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    private void bindShareContainer(TopicViewHolder holder, final Topic topic) {
        holder.shareContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onShareClick(topic);
                }
            }
        });
    }

    /**
     * Both limits are reset to four because a recycled row may hold the smaller content limit set
     * further down.
     */
    private void bindTitleAndContent(final TopicViewHolder holder, Topic topic) {
        holder.titleText.setMaxLines(4);
        holder.contentText.setMaxLines(4);

        String title = topic.getTitle();
        String content = topic.getContent();
        PrefixItem prefixItem = null;
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix is used. For a prefix of type 1 that has a folder, the folder name
        // is put directly in front of the content with no separator. For example, "Notes" and
        // "Hello" become "NotesHello", with the link over indices 0 to 5.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            prefixItem = topic.getPrefix().get(0);
            if (prefixItem != null) {
                if (prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                    prefixFolder = prefixItem.getPrefixFolder();
                    content = prefixFolder.folderName + content;
                }
            }
        }
        SpannableString titleSpanText = new SpannableString(title != null ? title : "");
        SpannableString contentSpanText = new SpannableString(content != null ? content : "");
        // Passing null makes linkFolderName return at once, so only the content can carry the
        // folder link.
        linkFolderName(titleSpanText, null);
        linkFolderName(contentSpanText, prefixFolder);
        // A ClickableSpan only receives taps when the TextView has LinkMovementMethod.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

        // Highlight positions come from the same strings the spans were built from. The content
        // variable already includes the prefix, so its indices match contentSpanText.
        if (keywords != null) {
            if (!StringUtils.isBlank(title)) {
                for (int i = 0; i < keywords.size(); i++) {
                    String keyword = keywords.get(i);
                    if (title.contains(keyword)) {
                        highlightKeyword(title, keyword, titleSpanText);
                    }
                }
            }
            if (!StringUtils.isBlank(content)) {
                for (int i = 0; i < keywords.size(); i++) {
                    String keyword = keywords.get(i);
                    if (content.contains(keyword)) {
                        highlightKeyword(content, keyword, contentSpanText);
                    }
                }
            }
        }

        holder.titleText.setText(titleSpanText);
        holder.contentText.setText(contentSpanText);

        // Active topics hide both the title and the content. bindTopicTitle covers this kind of
        // topic on pinned rows.
        if (StringUtils.isEmpty(title) || topic.isActiveTopic()) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(content) || topic.isActiveTopic()) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
        }
        // The digest badge goes next to the title if the title is visible, otherwise next to the
        // content, and falls back to the title badge when neither is visible.
        if (1 == topic.getChoice()) {
            if (holder.titleText.getVisibility() == View.VISIBLE) {
                title = "" + title;
                holder.titleDigestText.setVisibility(View.VISIBLE);

            } else if (holder.contentText.getVisibility() == View.VISIBLE) {
                content = "" + content;
                holder.contentDigestText.setVisibility(View.VISIBLE);

            } else {
                holder.titleDigestText.setVisibility(View.VISIBLE);
            }
        }

        // Title and content share four lines; estimate the title's line count from its height.
        int titleHeight = 0;
        // With an UNSPECIFIED width, the text is laid out without wrapping, so the measured height
        // mostly reflects explicit line breaks. Integer division by the height of an 18sp line
        // turns it into a line count. For example, 110px divided by 54px at density 3 gives 2,
        // which leaves 2 lines for the content.
        if (holder.titleText.getVisibility() == View.VISIBLE) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleText.measure(widthMeasureSpec, heightMeasureSpec);
            titleHeight = holder.titleText.getMeasuredHeight();
            titleHeight /= DensityUtils.sp2px(getContext(), 18f);
        }
        // A title estimated at four or more lines hides the content entirely, which keeps the
        // combined limit of four lines.
        if (titleHeight < 4) {
            holder.contentText.setMaxLines(4 - titleHeight);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }

        // Taps on the content text outside the folder link still open the topic, because the text
        // view takes those touches itself.
        holder.contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicListener != null) {
                    topicListener.onTopicOpen(topic);
                }
            }
        });
    }

    /**
     * Each search starts again at the end of the last match, so matches never overlap. For
     * example, searching "aaa" for "aa" highlights only indices 0 to 2. The caller makes sure word
     * and spanText hold the same text.
     */
    private void highlightKeyword(String word, String keyWord, SpannableString spanText) {
        int start = word.indexOf(keyWord);
        int end;
        while ((start) != -1) {
            int color = Color.parseColor("");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            end = start + keyWord.length();
            spanText.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            start = word.indexOf(keyWord, end);
        }
    }

    /**
     * The tag is shown when the read flag is exactly 1, and hidden for any other value.
     */
    private void bindReadTag(ImageView readTag, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            readTag.setVisibility(View.VISIBLE);
        } else {
            readTag.setVisibility(View.GONE);
        }
    }

    /**
     * Links only the first place the folder name appears in the span. A null or blank folder name,
     * or a name that is not found, leaves the span unchanged. Any exception is printed and
     * swallowed, so the text still shows without a link.
     */
    private void linkFolderName(SpannableString span, PrefixItem.PrefixFolder prefixFolder) {
        try {
            if (prefixFolder == null || StringUtils.isBlank(prefixFolder.folderName)) {
                return;
            }
            String folderName = prefixFolder.folderName;
            int start = String.valueOf(span).indexOf(folderName);
            if (start < 0) {
                return;
            }

            final PrefixItem.PrefixFolder folder = prefixFolder;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openFolder(folder);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Turns off the default link underline and sets a fixed color, so the folder
                    // name looks like styled text and not like a hyperlink.
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor(""));
                }
            };
            span.setSpan(clickableSpan, start, start + folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder id is cast to int, which keeps only its low 32 bits. The class item comes from
     * the topic listener when there is one, and is null otherwise.
     */
    private void openFolder(PrefixItem.PrefixFolder prefixFolder) {
        if (topicListener != null) {
            GroupNavigator.openTopicListInFolder(context, prefixFolder.circleId
                    , (int) prefixFolder.folderId
                    , prefixFolder.folderName
                    , topicListener.getClassItem());
        } else {
            GroupNavigator.openTopicListInFolder(context, prefixFolder.circleId
                    , (int) prefixFolder.folderId
                    , prefixFolder.folderName
                    , null);
        }
    }

    /**
     * Hidden by default on each bind. It is shown only when the listener returns flower data and
     * bindData returns 1. Unlike the click handlers, the listener is read here at bind time, so
     * setting it later does not change rows already bound.
     */
    private void bindFlower(final TopicViewHolder holder, Topic topic) {
        holder.flowerView.setVisibility(View.GONE);
        if (topicListener != null) {
            UserFlower flower = topicListener.getFlower(topic);
            if (flower == null) {
                return;
            }
            // The author account is built from the topic creator's id and name, plus the puid from
            // the flower data.
            Account author = new Account();
            author.setUid(topic.getCreaterId() + "");
            author.setPuid(flower.getPuid());
            author.setName(topic.getCreaterName());

            if (holder.flowerView.bindData(flower.getCount(), author) == 1) {
                holder.flowerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-positive create time hides the field and clears its text, so a recycled row shows no
     * stale time.
     */
    private void bindCreateTime(TopicViewHolder holder, Topic topic) {
        if (topic.getCreate_time() > 0) {
            holder.publishTimeText.setText(formatTime(topic.getCreate_time()));
            holder.publishTimeText.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeText.setText("");
            holder.publishTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null image list hides both the image layout and its container. Otherwise the
     * list is handed to the layout to render.
     */
    private void bindImages(TopicViewHolder holder, List<TopicImage> images, Topic topic) {
        if (images == null || images.isEmpty()) {
            holder.imageLayout.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.GONE);
            return;
        }
        holder.imageLayout.setTopicImageList(images);
        holder.imageContainer.setVisibility(View.VISIBLE);
        holder.imageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each bind replaces the long-click listener so that it captures the current topic. The anchor
     * passed on is the surrounding frame, not the attachment view itself.
     */
    private void bindAttachments(TopicViewHolder holder, final Topic topic) {
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            holder.attachmentView.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(boolean isModified, AttachmentView view) {
                    if (topicListener != null) {
                        topicListener.onAttachmentLongPress(holder.attachmentFrame, topic, view.getAttachment());
                        return true;
                    }
                    return false;
                }
            });

            holder.attachmentView.setAttachments(topic.getAttachment(), 0);
            holder.attachmentView.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the image a cellWidth square with a default picture and no click handler, and hides
     * it. The view must already have layout params, or reading their width throws.
     */
    @SuppressWarnings("deprecation")
    private void resetImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        LayoutParams params = imageView.getLayoutParams();
        params.width = params.height = cellWidth;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.ic_default_image);
        imageView.setBackgroundResource(android.R.color.transparent);
        imageView.setOnClickListener(null);
    }

    /**
     * A bitmap is shown only if the image view's tag still equals the url. Rows are recycled, so a
     * late load must not show an image that now belongs to another topic. The bitmap is saved to
     * filePath whether or not it is shown.
     */
    private void loadImage(final ImageView imageView, final String url, final String filePath) {
        imageLoader.loadImage(url, imageSize, displayOptions, new ImageLoadingListener() {
            @Override
            public void onComplete(String uri, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    // Adding "" to the url makes a null url compare as the text "null", so the
                    // equals call cannot throw on a null url.
                    if (("" + url).equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                    ActivityUtils.saveBitmap(bitmap, filePath);
                }
            }
        }, null);

    }

    /**
     * The last reply shows only when it exists and has a non-zero uid. The name falls back to the
     * nick when empty, and a null name becomes empty text.
     */
    private void bindLastReply(final TopicViewHolder holder, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();
        if (lastReply != null && lastReply.getUid() != 0) {
            String replierName = lastReply.getName();
            if (StringUtils.isEmpty(replierName)) {
                replierName = lastReply.getNick();
            }
            replierName = replierName != null ? replierName : "";
            replierName += "";
            holder.lastReplierText.setText(replierName);
            String replyContent = lastReply.getContent() != null ? lastReply.getContent() : "";
            // A space is added to the end before smiley conversion. When conversion returns null,
            // the plain text is shown instead.
            replyContent = replyContent + " ";
            Spannable smiledText = SmileUtils.getSmiledText(getContext(), replyContent);
            if (smiledText != null) {
                holder.lastReplyText.setText(smiledText);
            } else {
                holder.lastReplyText.setText(replyContent);
            }
            String replyTime = formatTime(lastReply.getTime());
            holder.lastReplyTimeText.setText(replyTime);
            holder.lastReplyContainer.setVisibility(View.VISIBLE);
            holder.lastReplierText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topicListener != null) {
                        topicListener.onPersonClick(lastReply.getPuid() + "");
                    }
                }
            });
            holder.lastReplyText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topicListener != null) {
                        topicListener.onLastReplyClick(topic);
                    }
                }
            });
        } else {
            // Both listeners are cleared so that a recycled row does not keep handlers that point
            // to another topic's reply.
            holder.lastReplyContainer.setVisibility(View.GONE);
            holder.lastReplierText.setOnClickListener(null);
            holder.lastReplyText.setOnClickListener(null);
        }
    }

    /**
     * A count of zero or less clears the text but does not change its visibility. A positive count
     * is formatted and shown.
     */
    private void bindReadCount(final TopicViewHolder holder, final Topic topic) {
        if (topic.getReadPersonCount() <= 0) {
            holder.readCountText.setText("");
        } else {
            int readCount = topic.getReadPersonCount();
            holder.readCountText.setText(NumberFormatUtils.formatCount(readCount));
            holder.readCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button shows only when a contact manager exists, the current user did not write the
     * topic, and the author is not yet a friend. The current account must not be null, since its
     * uid is read directly.
     */
    private void bindFriendButton(TopicViewHolder holder, final Topic topic) {
        holder.friendsButton.setVisibility(View.GONE);
        if (contactManager == null) {
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        String uid = account.getUid();
        if (StringUtils.isEqual(uid, topic.getCreaterId() + "")) {
            return;
        }
        boolean friendState = contactManager.isFriend(topic.getCreaterId() + "");
        if (!friendState) {
            holder.friendsButton.setVisibility(View.VISIBLE);
            holder.friendsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topicListener != null) {
                        topicListener.onFriendAdd(topic);
                    }
                }
            });
        }
    }

    /**
     * Returns empty text for non-positive times. Otherwise it picks a pattern by whether the
     * timestamp falls in the current year in the default time zone. A new formatter is made on
     * every call, so no SimpleDateFormat is shared between calls.
     */
    private String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        SimpleDateFormat yearTimeFormat = new SimpleDateFormat("yyyy");
        String currentYear = yearTimeFormat.format(new Date()).toString();

        String replyYear = yearTimeFormat.format(new Date(time)).toString();
        if (currentYear.equals(replyYear)) {
            return new SimpleDateFormat("").format(time).toString();
        } else {
            return new SimpleDateFormat("").format(time).toString();
        }

    }

    /**
     * Most row handlers read this field only when clicked, so a listener set after rows are bound
     * still receives their clicks.
     */
    public void setTopicListener(TopicActionListener topicListener) {
        this.topicListener = topicListener;
    }

    /**
     * Must be called before folder or ordinary topic rows are bound, unless the folder listener
     * returns a GroupAuth.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public void setTopicClickListener(TopicClickListener listener) {
        this.topicClickListener = listener;
    }

    /**
     * Its getGroupAuth result, when not null, replaces the group's permissions for both folder
     * rows and topic rows.
     */
    public void setFolderListener(FolderListener folderListener) {
        this.folderListener = folderListener;
    }
}
