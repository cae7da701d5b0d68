/*
 * Shows a group's topic list in one RecyclerView by stacking four sections in a fixed order:
 * pinned sign topics, topic folders, ordinary topics and any added footer views. getItemViewType
 * and getItem both map a position onto a section by subtracting the sizes of the sections before
 * it. onCreateViewHolder and onBindViewHolder use the resulting type to pick one of three holders
 * or a footer. Binding fills each holder from its Topic or TopicFolder and sends every tap, long
 * press and action to an OnTopicActionListener, which must be set before rows bind.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.SimpleViewHolder;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.util.NumberFormatUtils;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.note.widget.ShareDynamicItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ListFooter;

import java.util.ArrayList;
import java.util.List;

public class TopicRootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three data lists are the caller's own references and must be non-null, since
     * getItemCount and getItemViewType call size() on each. The adapter only reads them, so after
     * changing them the caller must notify the adapter.
     */
    private List<Topic> signTopics;
    private List<TopicFolder> folders;
    private List<Topic> topics;
    /**
     * Views appended after all topics. Each footer gets its own view type, so its View is wrapped
     * directly instead of being inflated.
     */
    private List<View> footerViews = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private int itemWidth;
    private ContactManager contactManager;
    private OnTopicActionListener listener;
    private LiveStatusPoller liveHandler;
    /**
     * Only decides whether the last topic row hides its bottom divider.
     */
    private boolean editMode;

    public TopicRootAdapter(Context context, List<Topic> signTopics, List<TopicFolder> folders, List<Topic> topics) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.signTopics = signTopics;
        this.folders = folders;
        this.topics = topics;
        // Subtracts 100dp from the screen width and splits the rest in three. For a 1080px screen
        // at density 3 that is 1080 - 300 = 780, giving 260px.
        itemWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 100)) / 3;
        contactManager = ContactManager.getInstance(context);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Only stores the flag; rows pick up the new value the next time they are bound, so the
        // caller must notify the adapter.
        this.editMode = editMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ItemType ordinals, with footers offset by their index, so reordering the
        // enum changes the stored type values.
        if (viewType == ItemType.TOP_SIGN_TOPIC.ordinal()) {
            View view = inflater.inflate(R.layout.item_top_sign_topic, parent, false);
            return new TopSignViewHolder(view);
        } else if (viewType == ItemType.FOLDER.ordinal()) {
            View view = inflater.inflate(R.layout.item_topic_folder, parent, false);
            return new FolderViewHolder(view);
        } else if (viewType == ItemType.TOPIC.ordinal()) {
            View view = inflater.inflate(R.layout.item_root_topic, parent, false);
            return new TopicViewHolder(view);
        } else {
            // Footer types start at FOOTER's ordinal, so subtracting it gives the footer's index
            // in footerViews. With FOOTER at 3, type 4 wraps the second footer view.
            return new SimpleViewHolder(footerViews.get(viewType - ItemType.FOOTER.ordinal()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position instead of read from the holder, so it relies
        // on getItemViewType matching the type the holder was created with.
        int viewType = getItemViewType(position);
        if (viewType == ItemType.TOP_SIGN_TOPIC.ordinal()) {
            TopSignViewHolder topSignHolder = (TopSignViewHolder) holder;
            final Topic topic = (Topic) getItem(position);

            // For sign rows the tag is always shown and the mission header always hidden, whatever
            // the layout declares.
            topSignHolder.tagText.setVisibility(View.VISIBLE);
            topSignHolder.missionHeaderImage.setVisibility(View.GONE);
            bindTopSignViewHolder(topSignHolder, topic);
            topSignHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unread tag is hidden on the row itself before the listener handles the
                    // click, so the row changes without waiting for a rebind.
                    topSignHolder.notReadTagText.setVisibility(View.GONE);
                    listener.onTopicClick(topic, true);
                }
            });
            topSignHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Sign rows pass null as the attachment cover, unlike topic rows, which pass
                    // their attachment cover view.
                    return listener.onTopicLongClick(topSignHolder.rootView, topSignHolder.cover, null, topic);
                }
            });
            // Sign topics occupy positions 0 to size-1, so the position equals the list index.
            // Only the last one swaps divider for dividerTwo; with three sign topics, that is
            // position 2.
            if (signTopics != null && !signTopics.isEmpty()) {
                if (signTopics.size() - 1 == position) {
                    topSignHolder.divider.setVisibility(View.GONE);
                    topSignHolder.dividerTwo.setVisibility(View.VISIBLE);
                } else {
                    topSignHolder.divider.setVisibility(View.VISIBLE);
                    topSignHolder.dividerTwo.setVisibility(View.GONE);
                }
            }
        } else if (viewType == ItemType.FOLDER.ordinal()) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            final TopicFolder folder = (TopicFolder) getItem(position);
            folderHolder.nameText.setText(folder.getName());
            folderHolder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFolderClick(folder);
                }
            });

            if (folder.getUnReadCount() > 0) {
                folderHolder.redTagView.setVisibility(View.VISIBLE);
            } else {
                folderHolder.redTagView.setVisibility(View.GONE);
            }
            // A missing listener is treated as counts being shown.
            boolean countHidden = listener == null ? false : listener.isCountHidden();
            int count = folder.getCount();
            if (countHidden) {
                folderHolder.groupCountText.setVisibility(View.GONE);
            } else {
                // Any count of zero or below displays "0", so -1 also shows "0".
                if (count > 0) {
                    folderHolder.groupCountText.setText(count + "");
                } else {
                    folderHolder.groupCountText.setText("0");
                }
                folderHolder.groupCountText.setVisibility(View.VISIBLE);
            }
            // canDelete enables the delete text, and canEditFolder enables both the update and
            // move texts; either one sets this flag.
            boolean hasActions = false;
            if (listener.canDelete()) {
                folderHolder.deleteText.setVisibility(View.VISIBLE);
                folderHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFolderDelete(folder);
                    }
                });
                hasActions = true;
            }
            if (listener.canEditFolder()) {
                folderHolder.updateText.setVisibility(View.VISIBLE);
                folderHolder.updateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFolderUpdate(folder);
                    }
                });
                folderHolder.moveText.setVisibility(View.VISIBLE);
                folderHolder.moveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFolderMove(folder);
                    }
                });
                hasActions = true;
            }

            // 有可用操作时才允许侧滑和长按
            if (hasActions) {
                // Sliding is turned on only when the root view is a TopicFolderListItem; other
                // root types still get the long-press handler.
                if (folderHolder.rootView instanceof TopicFolderListItem) {
                    ((TopicFolderListItem) folderHolder.rootView).setCanSlide(true);
                }
                folderHolder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return listener.onFolderLongClick(v, folder);
                    }
                });
            }
        } else if (viewType == ItemType.TOPIC.ordinal()) {
            final TopicViewHolder topicHolder = (TopicViewHolder) holder;
            final Topic topic = (Topic) getItem(position);
            // Position signTopics.size() + folders.size() is the first topic row and the only one
            // with the top divider; with 2 sign topics and 3 folders, that is position 5.
            if (position==(signTopics.size() + folders.size())){
                topicHolder.divider.setVisibility(View.VISIBLE);
            }else {
                topicHolder.divider.setVisibility(View.GONE);
            }
            // In edit mode the last topic row hides its bottom divider; footers after it are not
            // counted. With 2 sign topics, 3 folders and 5 topics, that is position 2+3+5-1 = 9.
            if (editMode && position == signTopics.size() + folders.size() + topics.size() - 1) {
                topicHolder.bottomDivider.setVisibility(View.GONE);
            } else {
                topicHolder.bottomDivider.setVisibility(View.VISIBLE);
            }
            bindTopicViewHolder(topicHolder, topic);
            topicHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopicClick(topic, false);
                }
            });
            topicHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Topic rows pass the whole item view plus both cover views to the listener.
                    return listener.onTopicLongClick(topicHolder.itemView, topicHolder.viewCover, topicHolder.attachmentCover, topic);
                }
            });
        } else if (viewType >= ItemType.FOOTER.ordinal()) {
            // For footer rows getItem returns the footer View itself, and only ListFooter
            // instances are asked to show their footer.
            Object item = getItem(position);
            if (item instanceof ListFooter) {
                ((ListFooter) item).showFooter();
            }
        }
    }

    /**
     * Fills a pinned sign row with one summary line built from the topic's title, content, images,
     * attachments and mission data, and sets the unread and digest markers.
     */
    public void bindTopSignViewHolder(TopSignViewHolder holder, Topic topic) {
        holder.notReadTagText.setVisibility(View.GONE);
        // The marker appears only when both getAlreadlyRead and getRemind equal 1; any other
        // combination hides it.
        if (topic.getAlreadlyRead() == 1 && topic.getRemind() == 1) {
            holder.notReadTagText.setVisibility(View.VISIBLE);
        } else {
            holder.notReadTagText.setVisibility(View.GONE);
        }

        // 设置精华
        if (topic.getChoice() == 1) {
            holder.digestView.setVisibility(View.VISIBLE);
        } else {
            holder.digestView.setVisibility(View.GONE);
        }

        String text = topic.getTitle();
        List<Attachment> attachments = topic.getAttachment();
        // 优先展示标题，或正文，或图片，或附件
        if (StringUtils.isEmpty(text)) {
            text = topic.getContent();
        }
        // Each later fallback runs only while the text is still empty, so a topic with no title or
        // content but with both images and attachments shows the image label.
        if (StringUtils.isEmpty(text) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
            text = "[图片]";
        }
        if (StringUtils.isEmpty(text) && attachments != null && !attachments.isEmpty()) {
            text = "[附件]";
        }
        // 展示任务
        if (attachments != null && !attachments.isEmpty()) {
            // Only active topics consult the first attachment's mission. A matching atype replaces
            // whatever the fallback chain produced, even a real title; other atype values, or 37
            // without a chat group, keep the earlier text.
            if (topic.isActiveTopic()) {
                AttMission mission = attachments.get(0).getAtt_mission();
                if (mission != null) {
                    int m_atype = mission.getAtype();
                    if (m_atype == 37) {
                        AttChatGroup att_group = attachments.get(0).getAtt_chat_group();
                        if (att_group != null) {
                            text = "[群聊]" + att_group.getGroupName();
                        }
                    } else if (m_atype == 34) {
                        text = "[通知]" + mission.getTitle();
                    } else if (m_atype == 2) {
                        text = "[签到]" + mission.getTitle();
                    }
                }
            }
            // 课堂签到
            if (attachments != null && !attachments.isEmpty()) {
                // Scans the attachments for a chat course of type 1. The first match overrides all
                // earlier text, including a mission label, and ends the scan.
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
                        AttChatCourse course = attachment.getAtt_chat_course();
                        if (course != null && course.getType() == 1) {
                            String signText = topic.getTitle();
                            if (StringUtils.isEmpty(signText)) {
                                signText = topic.getContent();
                            }
                            // Content is checked with isBlank here but the title with isEmpty
                            // above, so content made only of spaces falls through to the course
                            // title.
                            if (StringUtils.isBlank(signText)) {
                                signText = course.getTitle();
                            }
                            text = "[签到]" + signText;
                            break;
                        }
                    }
                }
            }
        }
        holder.titleText.setText(text);
    }

    @Override
    public int getItemCount() {
        // Footers count as rows, so empty data lists with one footer still give a count of 1.
        return signTopics.size() + folders.size() + topics.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Section limits are running totals. With 2 sign topics, 3 folders and 5 topics, positions
        // 0-1 are sign rows, 2-4 folders and 5-9 topics, and position 10 returns FOOTER's ordinal
        // plus 0.
        if (position < signTopics.size()) {
            return ItemType.TOP_SIGN_TOPIC.ordinal();
        } else if (position < (signTopics.size() + folders.size())) {
            return ItemType.FOLDER.ordinal();
        } else if (position < (signTopics.size() + folders.size() + topics.size())) {
            return ItemType.TOPIC.ordinal();
        } else {
            return ItemType.FOOTER.ordinal() + (position - signTopics.size() - folders.size() - topics.size());
        }
    }

    /**
     * Uses the same limits as getItemViewType, so each object matches the cast made in
     * onBindViewHolder. Footers return their View, and a position past the end throws from
     * List.get.
     */
    protected Object getItem(int position) {
        if (position < signTopics.size()) {
            return signTopics.get(position);
        } else if (position < (signTopics.size() + folders.size())) {
            return folders.get(position - signTopics.size());
        } else if (position < (signTopics.size() + folders.size() + topics.size())) {
            return topics.get(position - signTopics.size() - folders.size());
        } else {
            return footerViews.get(position - signTopics.size() - folders.size() - topics.size());
        }
    }

    /**
     * Runs the part binders in a fixed order. The binders reset the visibility of the views they
     * manage on each call, so a recycled holder does not keep a previous topic's state.
     */
    private void bindTopicViewHolder(final TopicViewHolder holder, final Topic topic) {
        // Covers are reset to transparent on every bind, so a color set on a recycled holder does
        // not carry over.
        holder.attachmentCover.setBackgroundColor(Color.TRANSPARENT);
        holder.contentCover.setBackgroundColor(Color.TRANSPARENT);
        ActivityUtils.loadImage(context, topic.getPhoto(), holder.avatarImage, R.drawable.icon_user_head_portrait);
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPuidClick(topic.getCreate_puid());
            }
        });
        holder.authorText.setText(topic.getCreaterName());
        holder.authorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPuidClick(topic.getCreate_puid());
            }
        });
        bindFlower(holder, topic);
        bindAttention(holder, topic);
        setReadTag(holder.unreadTagView, topic);
        holder.unitText.setText(topic.getCreaterFacility());
        // The unit text is filled and then always hidden.
        holder.unitText.setVisibility(View.GONE);
        bindTopicContent(holder, topic);
        bindImages(holder, topic);
        bindAttachments(holder, topic);
        bindLastReply(holder, topic);
        bindTimeAndActions(holder, topic);
    }

    /**
     * Decides whether the title and content layouts show and limits content lines so title plus
     * content fit in four lines. It also places the digest tag and adds the prefix-folder link.
     */
    private void bindTopicContent(final TopicViewHolder holder, final Topic topic) {
        holder.contentText.setMaxLines(4);
        String text = topic.getContent();
        holder.contentText.setText(text);

        holder.titleText.setMaxLines(4);
        String title = topic.getTitle();
        if (StringUtils.isBlank(title)) {
            title = "";
        }
        holder.titleText.setText(title);
        // Active topics hide both the title and content layouts, whatever their text.
        if (!StringUtils.isEmpty(title) && !topic.isActiveTopic()) {
            holder.titleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }

        // 设置前缀文件夹
        final PrefixItem.PrefixFolder[] prefixFolder = new PrefixItem.PrefixFolder[1];
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            PrefixItem item = topic.getPrefix().get(0);
            if (item != null && item.getPrefixType() == 1) {
                prefixFolder[0] = item.getPrefixFolder();
                if (prefixFolder[0] != null) {
                    String prefixWords = prefixFolder[0].folderName;
                    // The folder name is prepended with no separator, so folder "Notes" and
                    // content "Hello" give "NotesHello". That prefix alone can make the content
                    // layout visible when the content is empty.
                    text = prefixWords + text;
                }
            }
        }
        if (!StringUtils.isEmpty(text) && !topic.isActiveTopic()) {
            holder.textLayout.setVisibility(View.VISIBLE);
        } else {
            holder.textLayout.setVisibility(View.GONE);
        }
        int orginTitleLines = 0;
        // 重新判断标题展示的数量
        if (holder.titleLayout.getVisibility() == View.VISIBLE) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleText.measure(w, h);
            // Lines are the measured height divided by an 18sp line height, truncated. A 100px
            // height with 18sp at 36px gives 2 lines, which leaves the content 2 lines.
            orginTitleLines = holder.titleText.getMeasuredHeight() / DensityUtils.sp2px(context, 18);
        }
        // 如果标题不超出4行 则内容框展示，否则不展示
        if (orginTitleLines < 4) {
            holder.contentText.setMaxLines(4 - orginTitleLines);
        } else {
            holder.textLayout.setVisibility(View.GONE);
        }
        holder.titleTagText.setVisibility(View.GONE);
        holder.contentTagText.setVisibility(View.GONE);
        // 精华标记：优先显示在标题前，否则显示在正文前
        if (topic.getChoice() == 1) {
            if (holder.titleLayout.getVisibility() == View.VISIBLE) {
                holder.titleTagText.setVisibility(View.VISIBLE);
                holder.contentTagText.setVisibility(View.GONE);
                // Six spaces are prepended while the tag view is shown, so setHighlightedText
                // displays this padded string, not the stored title.
                title = "      " + title;
            } else if (holder.titleLayout.getVisibility() == View.GONE && holder.textLayout.getVisibility() == View.GONE) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleTagText.setVisibility(View.VISIBLE);
                holder.contentTagText.setVisibility(View.GONE);
                title = "      " + title;
            } else if (holder.textLayout.getVisibility() == View.VISIBLE) {
                holder.contentTagText.setVisibility(View.VISIBLE);
                text = "      " + text;
            }
        }
        // The title never gets a folder link; only the content receives the prefix folder.
        setHighlightedText(title, holder.titleText, null);
        setHighlightedText(text, holder.contentText, prefixFolder[0]);
    }

    /**
     * Sets str on the view and makes the first occurrence of the folder name a blue link without
     * underline that opens that folder's topic list. Null or empty input becomes "" first, and
     * LinkMovementMethod lets the ClickableSpan receive taps. Any exception is printed and the
     * view keeps its previous text.
     */
    private void setHighlightedText(String str, TextView textView, PrefixItem.PrefixFolder prefixFolder) {
        if (StringUtils.isEmpty(str)) {
            str = "";
        }
        try {
            if (prefixFolder != null && !StringUtils.isBlank(prefixFolder.folderName)) {
                int start = str.indexOf(prefixFolder.folderName);
                // Returns without calling setText when the folder name does not occur in str.
                if (start < 0) {
                    return;
                }
                SpannableString highlightedText = new SpannableString(str);
                highlightedText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // folderId is narrowed to int by the cast, and the course group item is
                        // fetched from the listener at click time, not at bind time.
                        GroupNavigator.openTopicListInFolder(context, prefixFolder.circleId, (int) prefixFolder.folderId, prefixFolder.folderName, listener.getCourseGroupClassItem());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#0099FF"));
                    }
                }, start, start + prefixFolder.folderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(highlightedText);
            } else {
                textView.setText(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only a value of exactly 1 shows the tag.
     */
    private void setReadTag(ImageView imageView, Topic topic) {
        if (topic.getAlreadlyRead() == 1) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden first, then shown only when the listener returns a flower record and bindData returns
     * 1. The Account is built locally from the topic's creator id and name plus the record's puid.
     */
    private void bindFlower(final TopicViewHolder holder, final Topic topic) {
        holder.flowerView.setVisibility(View.GONE);
        UserFlower userFlower = listener.getUserFlower(topic);
        if (userFlower == null) {
            return;
        }
        Account user = new Account();
        user.setUid("" + topic.getCreaterId());
        user.setPuid(userFlower.getPuid());
        user.setName(topic.getCreaterName());
        int flowerResult = holder.flowerView.bindData(userFlower.getCount(), user);
        if (flowerResult == 1) {
            holder.flowerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button shows only when a ContactManager exists, the author's uid differs from the
     * current account's and the author is not a friend. Ids are compared as strings, so the
     * numeric creator id is converted with "" +.
     */
    private void bindAttention(final TopicViewHolder holder, final Topic topic) {
        holder.attentionButton.setVisibility(View.GONE);
        if (contactManager == null) {
            return;
        }
        Account currentAccount = AccountManager.getInstance().getCurrentAccount();
        if (StringUtils.isEqual(currentAccount.getUid(), "" + topic.getCreaterId())) {
            return;
        }
        if (!contactManager.isFriend("" + topic.getCreaterId())) {
            holder.attentionButton.setVisibility(View.VISIBLE);
            holder.attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAttentionClick(topic);
                }
            });
        }
    }

    /**
     * imageLayout is the outer container and imagesLayout the image group inside it. The outer one
     * stays hidden unless the topic has images.
     */
    private void bindImages(final TopicViewHolder holder, final Topic topic) {
        holder.imageLayout.setVisibility(View.GONE);
        List<TopicImage> images = topic.getContent_imgs();
        if (images != null && !images.isEmpty()) {
            // The flag is true only for more than six images; seven images pass true, six pass
            // false.
            holder.imagesLayout.bindTopicImages(images, images.size() > 6);
            holder.imagesLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindAttachments(final TopicViewHolder holder, final Topic topic) {
        List<Attachment> attachments = topic.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            // Set before setAttachments. It returns true, consuming the long press, only when a
            // listener is attached.
            holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isAdd, AttachmentView item) {
                    if (listener != null) {
                        listener.onAttachmentLongClick(holder.attachmentLayout, holder.attachmentCover, topic, item.getAttachment());
                        return true;
                    }
                    return false;
                }
            });
            holder.attachmentLayout.setAttachments(attachments, 0);
            holder.attachmentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentLayout.setVisibility(View.GONE);
        }
    }

    private void bindLastReply(TopicViewHolder holder, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();
        // A last reply with uid 0 counts as no reply, and the whole reply block is hidden.
        if (lastReply != null && lastReply.getUid() != 0) {
            String replier = lastReply.getName();
            if (StringUtils.isEmpty(replier)) {
                replier = lastReply.getNick();
            }
            if (replier == null) {
                replier = "";
            }
            // The name falls back to the nickname only when it is empty, and a null nickname
            // becomes "", so a reply with no name at all shows only the colon.
            replier = replier + "：";
            holder.replierText.setText(replier);
            holder.replierText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPuidClick("" + lastReply.getPuid());
                }
            });
            String text = lastReply.getContent();
            if (text == null) {
                text = "";
            }
            Spannable span = SmileUtils.getSmiledText(context, text);
            // Falls back to the raw text when the smiley conversion gives null or a blank result.
            if (span == null || StringUtils.isBlank("" + span)) {
                holder.replyText.setText(text);
            } else {
                holder.replyText.setText(span);
            }
            // Tapping the reply text opens the topic like a row tap; tapping elsewhere in the
            // reply block goes to onReplyTextClick.
            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopicClick(topic, false);
                }
            });
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReplyTextClick(topic);
                }
            });
            holder.replyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }
    }

    private void bindTimeAndActions(TopicViewHolder holder, final Topic topic) {
        long time = topic.getCreate_time();
        // A creation time of zero or below hides the time instead of formatting it.
        if (time > 0) {
            holder.publishTimeText.setText(TimeFormatter.format(time));
            holder.publishTimeText.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeText.setVisibility(View.GONE);
        }

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(topic);
            }
        });
        holder.shareButton.setText(R.string.topic_share);

        // Counts of zero or less show the label string and positive ones are formatted by
        // NumberFormatUtils; the reply count below follows the same rule.
        if (topic.getPraise_count() <= 0) {
            holder.praiseButton.setText(R.string.topic_like);
        } else {
            holder.praiseButton.setText(NumberFormatUtils.formatCount(topic.getPraise_count()));
        }
        //是否点过赞处理
        if (topic.getIsPraise() == 0) {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prised, 0, 0, 0);
        }
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPraiseClick(topic);
            }
        });
        if (topic.getReply_count() <= 0) {
            holder.replyButton.setText(context.getString(R.string.topic_review));
        } else {
            holder.replyButton.setText(NumberFormatUtils.formatCount(topic.getReply_count()));
        }
        holder.replyButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyClick(topic);
            }
        });
    }

    /**
     * Wraps the topic in a SourceData with source type 1 and hands it to ForwardHelper2 with the
     * adapter's context.
     */
    private void forwardTopic(Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        ForwardHelper2.startForward(context, data);
    }

    /**
     * Must be set before the RecyclerView binds rows, because topic, folder and sign bindings
     * mostly call the listener without a null check.
     */
    public void setListener(OnTopicActionListener listener) {
        this.listener = listener;
    }

    public void setLiveHandler(LiveStatusPoller liveHandler) {
        this.liveHandler = liveHandler;
    }

    /**
     * Appends a footer after all topics. No notify call is made, so the caller must refresh the
     * adapter.
     */
    public void addFooterView(View footerView) {
        footerViews.add(footerView);
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the row count and the
     * footer view types.
     */
    public List<View> getFooterViews() {
        return footerViews;
    }

    /**
     * Ordinals serve as view types, and FOOTER must stay last because footer types run past it by
     * footer index.
     */
    private enum ItemType {
        TOP_SIGN_TOPIC,
        FOLDER,
        TOPIC,
        FOOTER
    }

    /**
     * Holds the folder row's views. mainView carries the click and long-press handlers, while
     * rootView gets sliding turned on when it is a TopicFolderListItem.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameText;
        View cover;
        ImageView redTagView;
        View deliverView;
        TextView deleteText;
        TextView updateText;
        TextView moveText;
        View mainView;
        TextView groupCountText;

        public FolderViewHolder(View root) {
            super(root);
            rootView = root;
            nameText = root.findViewById(R.id.tv_name);
            cover = root.findViewById(R.id.cover);
            redTagView = root.findViewById(R.id.ivRedTag);
            deliverView = root.findViewById(R.id.view_deliver);
            moveText = root.findViewById(R.id.tv_topicfolder_move);
            deleteText = root.findViewById(R.id.tv_topicfolder_delete);
            updateText = root.findViewById(R.id.tv_topicfolder_updata);
            mainView = (LinearLayout) root.findViewById(R.id.mainView);
            groupCountText = root.findViewById(R.id.tv_group_count);
        }
    }

    /**
     * Looks up every view of the topic row once, at creation, so binding only sets data and
     * listeners.
     */
    static class TopicViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        CircleImageView avatarImage;
        TextView authorText;
        StatisUserDataView flowerView;
        Button attentionButton;
        TextView unitText;
        View titleLayout;
        TextView titleText;
        TextView titleTagText;
        View textLayout;
        TextView contentText;
        TextView contentTagText;
        View imageLayout;
        ShareDynamicItemImageLayout imagesLayout;
        AttachmentViewLayout attachmentLayout;
        View replyLayout;
        TextView replierText;
        TextView replyText;
        TextView publishTimeText;
        Button shareButton;
        Button praiseButton;
        Button replyButton;
        View contentCover;
        View attachmentCover;
        ImageView unreadTagView;
        FrameLayout praiseLayout;
        FrameLayout shareLayout;
        FrameLayout replyButtonLayout;
        View divider;
        View bottomDivider;
        View viewCover;

        public TopicViewHolder(View root) {
            super(root);
            rootView = root;
            avatarImage = root.findViewById(R.id.iv_avatar);
            authorText = root.findViewById(R.id.tv_author);
            flowerView = root.findViewById(R.id.flower);
            attentionButton = root.findViewById(R.id.btn_attention);
            unitText = root.findViewById(R.id.tv_unit);
            titleLayout = root.findViewById(R.id.title);
            titleText = root.findViewById(R.id.tv_title);
            titleTagText = root.findViewById(R.id.tv_title_tag);
            textLayout = root.findViewById(R.id.text);
            contentText = root.findViewById(R.id.tv_text);
            contentTagText = root.findViewById(R.id.tv_text_tag);
            imageLayout = root.findViewById(R.id.image);
            imagesLayout = root.findViewById(R.id.vg_images);
            attachmentLayout = root.findViewById(R.id.attachment);
            replyLayout = root.findViewById(R.id.reply);
            replierText = root.findViewById(R.id.tv_replier);
            replyText = root.findViewById(R.id.tv_reply_text);
            publishTimeText = root.findViewById(R.id.tv_publish_time);
            shareButton = root.findViewById(R.id.btn_share);
            praiseButton = root.findViewById(R.id.btn_praise);
            replyButton = root.findViewById(R.id.btn_reply);
            contentCover = root.findViewById(R.id.content_cover);
            attachmentCover = root.findViewById(R.id.attachment_cover);
            unreadTagView = root.findViewById(R.id.ivUnreadTag);
            praiseLayout = root.findViewById(R.id.flPraise);
            shareLayout = root.findViewById(R.id.flShare);
            replyButtonLayout = root.findViewById(R.id.flReply);
            divider = root.findViewById(R.id.dliver);
            bottomDivider = root.findViewById(R.id.bottom_dliver);
            viewCover = root.findViewById(R.id.view_cover);
        }
    }

    static class TopSignViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleText;
        View cover;
        ImageView missionHeaderImage;
        TextView notReadTagText;
        TextView tagText;
        View divider;
        View dividerTwo;
        View digestView;

        public TopSignViewHolder(View root) {
            super(root);
            rootView = root;
            titleText = root.findViewById(R.id.tv_title);
            cover = root.findViewById(R.id.cover);
            missionHeaderImage = root.findViewById(R.id.ivMissionHeader);
            notReadTagText = root.findViewById(R.id.tvNotReadTag);
            tagText = root.findViewById(R.id.tv_tag);
            divider = root.findViewById(R.id.viewDiveder);
            dividerTwo = root.findViewById(R.id.viewDiveder);
            digestView = root.findViewById(R.id.tvDigest);
        }
    }

    /**
     * Callbacks the adapter relies on for data, permissions and every user action. It also
     * supplies flower records, whether folder counts are hidden and the course group item used by
     * folder links.
     */
    public interface OnTopicActionListener {

        UserFlower getUserFlower(Topic topic);

        /**
         * attachmentCover is null when the long press comes from a sign row.
         */
        boolean onTopicLongClick(View rootView, View contentCover, View attachmentCover, Topic topic);

        boolean onFolderLongClick(View rootView, TopicFolder folder);

        void onAttachmentLongClick(View contentView, View cover, Topic topic2, Attachment attachment);

        /**
         * fromSign is true for taps on sign rows and false for topic rows and reply text.
         */
        void onTopicClick(Topic topic, boolean fromSign);

        void onFolderClick(TopicFolder topicFolder);

        boolean isCountHidden();

        /**
         * Checked on each folder bind, together with canEditFolder, to decide which folder actions
         * appear and whether the row can slide.
         */
        boolean canDelete();

        void onFolderDelete(TopicFolder folder);

        boolean canEditFolder();

        void onFolderUpdate(TopicFolder folder);

        void onFolderMove(TopicFolder folder);

        void onReplyTextClick(Topic topic);

        void onShareClick(Topic topic);

        void onPuidClick(String puid);

        void onAttentionClick(Topic topic);

        void onPraiseClick(Topic topic);

        void onReplyClick(Topic topic);

        CourseGroupClassItem getCourseGroupClassItem();
    }
}
