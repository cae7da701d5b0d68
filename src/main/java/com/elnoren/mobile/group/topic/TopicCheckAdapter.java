/*
 * Binds a list of TopicCheck entries into RecyclerView rows, supplying the real-item count, view
 * type, holders and binding that the HeaderFooterAdapter base asks for. Each row shows the
 * author's avatar and name, a title and content with an optional clickable folder prefix and
 * digest marker, the publish time, images, attachments and a flower count. bindTopicCheck drives
 * the binding: it resets shared visibilities, then calls the text, time, image, attachment and
 * flower helpers in turn. Taps on the avatar, name, row, content, delete and release views go to
 * the OnTopicActionListener given to setActionListener and do nothing without one; the folder link
 * navigates either way. The listener also supplies flower data and the course class item, so the
 * flower view stays hidden on rows bound before it is set.
 */
package com.elnoren.mobile.group.topic;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.note.widget.ShareDynamicItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Positions passed to the *Real* methods are used directly as indexes into checks.
 */
public class TopicCheckAdapter extends HeaderFooterAdapter {

    private Context context;
    /**
     * Never null after construction, because a null argument is replaced by an empty list. The
     * caller's list is kept as is, so rows change only when the caller edits it and notifies the
     * adapter.
     */
    private List<TopicCheck> checks;
    /**
     * Null until setActionListener is called. Click handlers read it when the tap happens, so
     * setting it later still reaches rows already bound; bindFlower reads it only while binding.
     */
    private OnTopicActionListener listener;

    public TopicCheckAdapter(List<TopicCheck> checks, Context context) {
        this.checks = checks;
        this.context = context;

        if (this.checks == null) {
            this.checks = new ArrayList<>();
        }
    }

    @Override
    public int getRealItemCount() {
        return checks.size();
    }

    @Override
    public int getRealItemViewType(int position) {
        // Every real row uses the same layout, so one type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated against the parent without attaching, so the LayoutParams in its
        // root XML are applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_topic_check, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder viewHolder = (TopicViewHolder) holder;
            // A null entry returns early, so the recycled holder keeps what it showed for its
            // previous item.
            final TopicCheck check = checks.get(position);
            if (check == null) {
                return;
            }

            bindTopicCheck(viewHolder, check);
        }
    }

    /**
     * The image layout and both digest labels are hidden first. Later steps show them only when
     * this item needs them, so without the reset a recycled row would keep the previous item's
     * markers.
     */
    private void bindTopicCheck(TopicViewHolder holder, final TopicCheck check) {
        // 先绑定布局可见性
        holder.imageLayout.setVisibility(View.GONE);
        holder.titleDigestView.setVisibility(View.GONE);
        holder.contentDigestView.setVisibility(View.GONE);

        // 作者信息
        holder.authorView.setText(check.getCreaterName());
        ActivityUtils.loadImage(context, check.getPhoto(), holder.avatarView, R.drawable.icon_user_head_portrait);
        // The avatar and the author name both report the creator's puid.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUserClick(check.getCreate_puid());
            }
        });
        holder.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUserClick(check.getCreate_puid());
            }
        });

        // 文本内容
        bindTextContent(holder, check);

        // 组织信息
        holder.organizationView.setText(check.getCreaterFacility());
        // The organization text is set but the view is then hidden on every bind.
        holder.organizationView.setVisibility(View.GONE);

        // 发布时间
        bindPublishTime(holder, check);
        
        // 图片
        bindImages(holder,check.getContent_imgs(),check);

        // 附件
        bindAttachments(holder, check);

        // 送花数
        bindFlower(holder, check);

        // 设置点击事件
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick(check);
                }
            }
        });

        // 删除按钮
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(check);
                }
            }
        });

        // 发布按钮
        holder.releaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReleaseClick(check);
                }
            }
        });
    }

    /**
     * Both text views start with a 4-line cap. The cap on the content is then lowered by the
     * number of lines the title is measured to take.
     */
    private void bindTextContent(TopicViewHolder holder, final TopicCheck check) {
        holder.titleView.setMaxLines(4);
        holder.contentTextView.setMaxLines(4);

        String title = check.getTitle();
        holder.titleView.setText(title);

        String content = check.getContent();
        holder.contentTextView.setText(content);

        PrefixItem.PrefixFolder highFolder = null;
        String highText = null;
        // Only the first prefix is considered, and only when its type is 1 and it has a folder.
        // Its folder name is put in front of the content so setHighlightedText can find it and
        // make it clickable. For example, folder "Notes" and content "hi" give "Noteshi", with
        // "Notes" linked.
        if (check.getPrefix() != null && !check.getPrefix().isEmpty()) {
            PrefixItem prefixItem = check.getPrefix().get(0);
            if (prefixItem != null && prefixItem.getPrefixType() == 1 && prefixItem.getPrefixFolder() != null) {
                highFolder = prefixItem.getPrefixFolder();
                highText = highFolder.folderName;
                content = highText + content;
            }
        }

        if (!StringUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        // This test uses the content with the prefix added, so a folder prefix alone is enough to
        // show the content view.
        if (!StringUtils.isEmpty(content)) {
            holder.contentTextView.setVisibility(View.VISIBLE);
        } else {
            holder.contentTextView.setVisibility(View.GONE);
        }
        // When choice is 1, six spaces are put in front of the first visible text to leave room
        // for the digest label. If neither text is visible, the title label is shown even though
        // the title view is gone.
        if (check.getChoice() == 1) {
            if (holder.titleView.getVisibility() == View.VISIBLE) {
                title = "      " + title;
                holder.titleDigestView.setVisibility(View.VISIBLE);
            } else if (holder.contentTextView.getVisibility() == View.VISIBLE) {
                content = "      " + content;
                holder.contentDigestView.setVisibility(View.VISIBLE);
            } else {
                holder.titleDigestView.setVisibility(View.VISIBLE);
            }
        }
        // These calls replace the plain text set above. Only the content gets a folder link.
        setHighlightedText(title, holder.titleView, null);
        setHighlightedText(content, holder.contentTextView, highFolder);

        // 正文最多显示的行数随标题所占行数减少，总共 4 行
        int titleLine = 0;
        if (holder.titleView.getVisibility() == View.VISIBLE) {
            // The title is measured with no width limit, so the height reflects unwrapped text.
            // Dividing by an 18dp line height, with truncation, gives its line count. For example,
            // a 72px height with a 36px line gives 2, so the content is capped at 2 lines.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleView.measure(widthSpec, heightSpec);
            int h = holder.titleView.getMeasuredHeight();
            int lineHeight = DensityUtils.dp2px(context, 18.0f);
            titleLine = h / lineHeight;
        }
        // A title of 4 or more counted lines hides the content entirely.
        if (titleLine < 4) {
            holder.contentTextView.setMaxLines(4 - titleLine);
        } else {
            holder.contentTextView.setVisibility(View.GONE);
        }

        // The content view gets the same topic click as the row container.
        holder.contentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick(check);
                }
            }
        });
    }

    /**
     * Null or empty text is shown as an empty string. Without a folder, or with a blank folder
     * name, the text is set plainly.
     */
    private void setHighlightedText(String text, TextView textView, final PrefixItem.PrefixFolder folder) {
        if (StringUtils.isEmpty(text)) {
            text = "";
        }
        try {
            if (folder == null || StringUtils.isBlank(folder.folderName)) {
                textView.setText(text);
                return;
            }

            String highlight = folder.folderName;
            int start = text.indexOf(highlight);
            // If the folder name is not found, the method returns without calling setText, so the
            // view keeps the text it had before.
            if (start < 0) {
                return;
            }

            SpannableString str = new SpannableString(text);
            // Only the first occurrence of the folder name becomes a link. The span is exclusive
            // at both ends, so it covers just those characters.
            str.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openFolder(folder);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn in a fixed blue with no underline.
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#0099FF"));
                }
            }, start, start + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what passes taps on the text to the ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(str);
        }
        catch (Exception e) {
            // Any exception is printed and swallowed, leaving the view's earlier text in place.
            e.printStackTrace();
        }
    }

    private void openFolder(PrefixItem.PrefixFolder folder) {
        if (listener != null) {
            // The folder id is narrowed to int. The course class item comes from the listener when
            // one is set, otherwise null is passed.
            GroupNavigator.openTopicListInFolder(context, folder.circleId, (int) folder.folderId, folder.folderName, listener.getCourseClassItem());
        }
        else {
            GroupNavigator.openTopicListInFolder(context, folder.circleId, (int) folder.folderId, folder.folderName, null);
        }
    }

    private void bindFlower(TopicViewHolder holder, final TopicCheck check) {
        // The flower view stays hidden unless a listener returns flower data and bindData returns
        // 1.
        holder.flowerView.setVisibility(View.GONE);
        if (listener == null) {
            return;
        }

        UserFlower userFlower = listener.getUserFlower(check);
        if (userFlower == null) {
            return;
        }

        // A throwaway Account is built from the creator's id and name and the flower owner's puid,
        // for the flower view to display.
        Account account = new Account();
        account.setUid("" + check.getCreaterId());
        account.setPuid(userFlower.getPuid());
        account.setName(check.getCreaterName());
        int result = holder.flowerView.bindData(userFlower.getCount(), account);
        if (1 == result) {
            holder.flowerView.setVisibility(View.VISIBLE);
        }
    }

    private void bindPublishTime(TopicViewHolder holder,final TopicCheck topic)
    {
        // A create time of zero or less clears and hides the time view.
        if (topic.getCreate_time() > 0)
        {
            String timeText=formatTime(topic.getCreate_time());
            holder.publishTimeView.setText(timeText);
            holder.publishTimeView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.publishTimeView.setText("");
            holder.publishTimeView.setVisibility(View.GONE);
        }
    }

    private void bindImages(TopicViewHolder holder,List<TopicImage> imgs,final TopicCheck topic)
    {
        // With no images both the image group and its layout are hidden, so a recycled row does
        // not keep old pictures.
        if (imgs == null || imgs.isEmpty())
        {
            holder.imagesView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            return;
        }
        holder.imagesView.setTopicImageList(imgs);
        holder.imageLayout.setVisibility(View.VISIBLE);
        holder.imagesView.setVisibility(View.VISIBLE);
    }

    private void bindAttachments(TopicViewHolder holder, final TopicCheck check) {
        if (check.getAttachment() == null || check.getAttachment().isEmpty()) {
            holder.attachmentView.setVisibility(View.GONE);
            return;
        }
        holder.attachmentView.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(boolean isVideoFile, AttachmentView attachmentView) {
                // Returns false for every attachment, so long presses are not reported as handled.
                return false;
            }
        });
        holder.attachmentView.setAttachments(check.getAttachment(), 0);
        holder.attachmentView.setVisibility(View.VISIBLE);
    }

    /**
     * The current year and the topic's year are compared as formatted strings in the device's
     * default time zone. Topics from the current year use "MM-dd HH:mm"; older ones add the year.
     */
    private String formatTime(long time){
        if(time<=0)return "";
        String ch = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String cltime = new SimpleDateFormat("yyyy").format(new Date(time)).toString();

        if(ch.equals(cltime)){
            return new SimpleDateFormat("MM-dd HH:mm").format(time).toString();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time).toString();
    }

    public void setActionListener(OnTopicActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for row actions, plus two lookups the adapter needs while binding: flower data per
     * topic and the course class item used when opening a folder.
     */
    public interface OnTopicActionListener {
        void onTopicClick(TopicCheck topicCheck);
        void onDeleteClick(TopicCheck topicCheck);
        void onReleaseClick(TopicCheck topicCheck);
        void onUserClick(String puid);

        UserFlower getUserFlower(TopicCheck topicCheck);
        CourseGroupClassItem getCourseClassItem();
    }

    /**
     * Looks up each row view once when the holder is created, so binding does not repeat
     * findViewById. The casts assume the ids in item_topic_check are of these view types.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View contentContainer;
        ShareDynamicItemImageLayout imagesView;
        CircleImageView avatarView;
        TextView authorView;
        TextView publishTimeView;
        TextView organizationView;
        RelativeLayout contentBodyLayout;
        TextView titleView;
        TextView contentTextView;
        RelativeLayout imageLayout;
        FrameLayout attachmentFrame;
        AttachmentViewLayout attachmentView;
        View coverView;
        StatisUserDataView flowerView;
        TextView titleDigestView;
        TextView contentDigestView;
        TextView deleteView;
        TextView releaseView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentContainer = itemView.findViewById(R.id.content_view);
            avatarView = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
            authorView = (TextView) itemView.findViewById(R.id.tvAuthor);
            publishTimeView = (TextView) itemView.findViewById(R.id.tvPublishTime);
            organizationView = (TextView) itemView.findViewById(R.id.tvOrganization);
            contentBodyLayout = (RelativeLayout) itemView.findViewById(R.id.rlContentBody);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            contentTextView = (TextView) itemView.findViewById(R.id.tvContent);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.rlImage);
            attachmentFrame = (FrameLayout) itemView.findViewById(R.id.flAttachment);
            attachmentView = (AttachmentViewLayout) itemView.findViewById(R.id.viewAttachment);
            coverView = itemView.findViewById(R.id.viewCover);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.userFlower);
            titleDigestView = (TextView) itemView.findViewById(R.id.tvTitleDigest);
            deleteView = (TextView) itemView.findViewById(R.id.tvDelete);
            releaseView = (TextView) itemView.findViewById(R.id.tvRelease);
            contentDigestView = (TextView) itemView.findViewById(R.id.tvContentDigest);
            imagesView=(ShareDynamicItemImageLayout) itemView.findViewById(R.id.vg_images);
        }
    }
}
