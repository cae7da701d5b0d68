/*
 * Binds one TopicReply row in a list that may also hold other Parcelable items: avatar, author,
 * organization, flowers, follow button, floor, time, praise, text with @-mentions, links and
 * smileys, images, attachments and the top tag. convert refreshes the shared contacts and inflater
 * fields on each bind and then calls bindReply, which hands each part to its own bind method. A
 * long press on the text, the images or an attachment opens showPopupMenu, which offers copy,
 * edit, delete and report depending on who wrote the reply and on ReplyAuth. Taps and menu choices
 * are passed to replyListener rather than handled here. Follow status is looked up in the
 * background on a static executor shared by all instances, and the result is applied only if the
 * holder still shows the same reply.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.LinkUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 回复
 */
public class TopicReplyAdapter extends com.chaychan.adapter.BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * 60 * 6 * 1000 = 360000 ms, six minutes; bindTime paints the time red for replies younger
     * than this and grey after.
     */
    private static final long RECENT_REPLY_MILLIS = 60 * 6 * 1000;
    //用户数据请求task集合
    private static Executor executor = ExecutorFactory.newExecutor();
    /**
     * When set, showPopupMenu reloads replyAuth and operationAuth from it each time a popup opens,
     * so a new value takes effect on the next long press without a rebind.
     */
    private UserAuth userAuth;
    /**
     * Passed to StringUtils.highlight for every bound reply, so a change shows only after rows are
     * bound again.
     */
    private String highlightKeyword;
    //权限
    private ReplyAuth replyAuth;
    private int mode;
    /**
     * Assigned in convert; showPopupMenu inflates its views with it, so a popup can only be built
     * after at least one row has been bound.
     */
    protected LayoutInflater inflater;
    protected OperationAuth operationAuth;
    /**
     * Receives every user action from the row; set it before rows are bound, as several click
     * handlers call it without a null check.
     */
    protected NoteReplyItem.ReplyListener replyListener;
    //联系人数据管理器
    private ContactManager contacts;

    public TopicReplyAdapter() {
    }

    /**
     * Reloads contacts and inflater from mContext on every bind, then casts the item to
     * TopicReply; only replies reach this provider, through its viewType.
     */
    @Override
    public void convert(BaseViewHolder baseViewHolder, Parcelable replyItemMultiEntity, int position) {
        //开启联系人管理器
        contacts = ContactManager.getInstance(mContext);
        //开启一个Inflater解析器
        inflater = LayoutInflater.from(mContext);
        bindReply((TopicReply) replyItemMultiEntity, baseViewHolder);
    }

    /**
     * Read lazily in showPopupMenu, not during binding.
     */
    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setReplyListener(NoteReplyItem.ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    protected void onDetached() {
    }

    /**
     * @param reply
     * @param holder
     */
    public void bindReply(final TopicReply reply, BaseViewHolder holder) {
        // Holders are recycled, so both divider lines are first hidden and then shown again only
        // where the checks below allow it.
        holder.setGone(R.id.topline, false);
        holder.setGone(R.id.bottomline, false);
        // mData can hold items of other types, so the first reply is found by scanning for the
        // first TopicReply rather than by taking index 0.
        if (null != mData && !mData.isEmpty()) {
            TopicReply topicReply1 = null;
            for (Parcelable parcelable : mData) {
                if (parcelable instanceof TopicReply) {
                    topicReply1 = (TopicReply) parcelable;
                    break;
                }
            }
            // setGone(id, true) makes a view visible in BaseViewHolder, so the top line is hidden
            // for the first reply and shown for every later one; replies are matched by id.
            if (null != topicReply1 && topicReply1.getId() == reply.getId()) {//判断是否是第一条回复
                holder.setGone(R.id.topline, false);
            } else {
                holder.setGone(R.id.topline, true);
            }
            // The bottom line appears only when the last list element is a reply with this id; if
            // the list ends with another item type it stays hidden from the reset above.
            if (mData.get(mData.size() - 1) instanceof TopicReply) {
                TopicReply topicReply2 = (TopicReply) mData.get(mData.size() - 1);
                if (null != topicReply2) {
                    if (topicReply2.getId() == reply.getId()) {//判断是否是最后一条回复
                        //最后一条 底部虚线
                        holder.setGone(R.id.bottomline, true);
                    } else {
                        holder.setGone(R.id.bottomline, false);
                    }
                }
            }
        }
        //显示头像
        ActivityUtils.loadImage(mContext, reply.getPhoto(), (ImageView) holder.getView(R.id.ivAvatar), R.drawable.icon_user_head_portrait);
        // Creator uid and puid are turned into strings by concatenation, so a zero puid is sent as
        // "0".
        holder.getView(R.id.ivAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onUserClick("" + reply.getCreater_id(), "" + reply.getCreaterPuid());
            }
        });
        // A non-zero puid looks up the contact remark by puid, otherwise by uid; each lookup falls
        // back to the creator name when no remark exists.
        if (contacts != null) {
            //显示作者 备注>名称
            holder.setText(R.id.tvAuthor,
                    reply.getCreaterPuid() != 0 ? contacts.getPuidRemarkOrDefault("" + reply.getCreaterPuid(), reply.getCreater_name()) : contacts.getUidRemarkOrDefault("" + reply.getCreater_id(), reply.getCreater_name()));
        } else {
            holder.setText(R.id.tvAuthor, reply.getCreater_name());
        }

        TextView tvOrganization = (TextView) holder.getView(R.id.tvOrganization);
        // The organization is hidden when it is blank or equals the fixed placeholder value; the
        // tag row is then shifted by 0 dp instead of 110 dp.
        if (StringUtils.isBlank(reply.getCreaterFacility()) || StringUtils.isEqual("示例公司", reply.getCreaterFacility())) {
            tvOrganization.setVisibility(View.GONE);
            adjustOrganizationOffset(0, holder);
        } else {
            tvOrganization.setVisibility(View.VISIBLE);
            tvOrganization.setText(reply.getCreaterFacility());
            adjustOrganizationOffset(110, holder);
        }
        //绑定朵花布局
        bindFlowers(reply, holder);
        //绑定关注
        bindAttention(reply, holder);
        //楼层
        holder.setText(R.id.tvFloor, reply.getFloor());
        //绑定时间
        bindTime(reply, holder);
        //点赞
        bindPraise(reply, holder);
        //评论/回复
        holder.getView(R.id.btnReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyClick(reply);
            }
        });
        holder.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyClick(reply);
            }
        });
        holder.getView(R.id.rlReplyHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyListener.onReplyClick(reply);
            }
        });
        //评论/回复内容
        bindContent(reply, holder);
        //评论/回复图片
        bindImages(reply, holder);
        TextView tvTopTag = (TextView) holder.getView(R.id.tvReplyEditTip);
        // The edit note shows only for non-empty update text; its text is cleared when hidden so a
        // recycled view keeps nothing stale.
        if (StringUtils.isEmpty(reply.getUpdateText())) {
            tvTopTag.setVisibility(View.GONE);
            tvTopTag.setText("");
        } else {
            tvTopTag.setText(reply.getUpdateText());
            tvTopTag.setVisibility(View.VISIBLE);
        }
        // The cover stays hidden while bound; showPopupMenu shows it and the popup's dismiss
        // listener hides it again.
        holder.setGone(R.id.viewCover, false);
        // A tap anywhere on the row opens the reply action, as do the reply button and header
        // above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyListener != null) {
                    replyListener.onReplyClick(reply);
                }
            }
        });
        bindTopTag(reply, holder);
        //附件
        bindAttachments(reply, holder);
    }

    /**
     * Pads the organization text on the right by the given dp and pulls the tag row left by the
     * same amount with a negative margin, so the tags sit over that padding; at density 2, 110 dp
     * gives 220 px padding and a leftMargin of -220.
     */
    public void adjustOrganizationOffset(int padding, BaseViewHolder holder) {
        RelativeLayout rlTag = (RelativeLayout) holder.getView(R.id.rlTag);
        ViewGroup.MarginLayoutParams rlTagLp = (ViewGroup.MarginLayoutParams) rlTag.getLayoutParams();
        // The parameter is reused to hold pixels from here on; a value of 0 clears both the
        // padding and the margin.
        padding = DensityUtils.dp2px(mContext, padding);
        if (rlTagLp == null) {
            rlTagLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        holder.getView(R.id.tvOrganization).setPadding(0, 0, padding, 0);
        rlTagLp.leftMargin = -padding;
        rlTag.setLayoutParams(rlTagLp);
    }

    /**
     * 绑定附件
     *
     * @param reply
     * @param holder
     */
    private void bindAttachments(final TopicReply reply, BaseViewHolder holder) {
        // An empty or null attachment list hides the layout and returns before any listener is
        // set.
        AttachmentViewLayout attachmentViewLayout = (AttachmentViewLayout) holder.getView(R.id.attachmentLayout);
        if (null == reply.getAttachment() || reply.getAttachment().isEmpty()) {
            attachmentViewLayout.setVisibility(View.GONE);
            return;
        }
        final RelativeLayout rlReplyContent = (RelativeLayout) holder.getView(R.id.rlReplyContent);
        final TextView tvReplyContent = (TextView) holder.getView(R.id.tvReplyContent);
        final View viewCover = holder.getView(R.id.viewCover);
        List<Attachment> list = reply.getAttachment();

        attachmentViewLayout.setShowTailView(false);
        attachmentViewLayout.setAttachmentList(list);
        // A long press on any attachment opens the same popup as a long press on the text.
        attachmentViewLayout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean activity, AttachmentView view) {
                showPopupMenu(reply, null, rlReplyContent, tvReplyContent, viewCover);
                return false;
            }
        });
        attachmentViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示置顶
     *
     * @param reply
     * @param holder
     */
    protected void bindTopTag(TopicReply reply, BaseViewHolder holder) {
        // Only a top value of exactly 1 shows the tag; any other value hides it.
        holder.getView(R.id.tvTopTag).setVisibility(reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 绑定评论/回复时间
     *
     * @param reply
     * @param holder
     */
    private void bindTime(TopicReply reply, BaseViewHolder holder) {
        TextView timeView = (TextView) holder.getView(R.id.tvReplyTime);
        timeView.setText(ActivityUtils.formatTime(reply.getCreate_time()));
        // A create time in the future gives a negative difference and is shown in the recent
        // colour; a reply made five minutes ago gives 300000 ms, under the limit, so it is red.
        if (System.currentTimeMillis() - reply.getCreate_time() > RECENT_REPLY_MILLIS) {
            timeView.setTextColor(Color.parseColor("#FFCCCCCC"));
        } else {
            timeView.setTextColor(Color.parseColor("#FFFF3333"));
        }
    }

    /**
     * 绑定点赞按钮
     *
     * @param reply
     * @param holder
     */
    private void bindPraise(final TopicReply reply, BaseViewHolder holder) {
        Button btnPraise = (Button) holder.getView(R.id.btnPraise);
        // isPraise 0 shows the empty icon; any other value shows the praised icon.
        if (reply.getIsPraise() == 0) {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_reply_do_praise_null), null, null, null);
        } else {
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_group_do_praised), null, null, null);
        }
        // Zero or negative counts show no text, so the button shows only the icon.
        if (reply.getPraiseCount() <= 0) {
            btnPraise.setText("");
        } else {
            btnPraise.setText(reply.getPraiseCount() + "");
        }
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onPraise(reply);
                }
            }
        });
    }

    /**
     * 绑定内容
     *
     * @param reply
     * @param holder
     */
    private void bindContent(final TopicReply reply, BaseViewHolder holder) {
        // The content view, wrapper and cover are passed to the popup so it can be placed over
        // this reply.
        final TextView tvReplyContent = (TextView) holder.getView(R.id.tvReplyContent);

        // The text is hidden only when there are no @-mentions and the content is empty; listeners
        // are cleared so a recycled view keeps none from an earlier reply.
        if (((null == reply.getAtTo() || reply.getAtTo().isEmpty()) && ((StringUtils.isEmpty(reply.getContent()))))) {
            tvReplyContent.setVisibility(View.GONE);
            tvReplyContent.setText("");
            tvReplyContent.setOnClickListener(null);
            tvReplyContent.setOnLongClickListener(null);

            return;
        }
        // Any exception while building spans is printed and the rest of the block is skipped,
        // leaving listeners and visibility as they were.
        try {
            final RelativeLayout rlReplyContent = (RelativeLayout) holder.getView(R.id.rlReplyContent);
            final View viewCover = holder.getView(R.id.viewCover);
            bindHighlightedContent(reply, holder);
            tvReplyContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (replyListener != null) {
                        replyListener.onReplyClick(reply);
                    }
                }
            });

            tvReplyContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The tag set after this call marks the long press; the link and mention click
                    // handlers check it, skip the action that would follow the long press, and
                    // clear it.
                    showPopupMenu(reply, null, rlReplyContent, tvReplyContent, viewCover);
                    //设置独立的tag
                    v.setTag(R.id.tag_on_long_clicked, true);
                    return true;
                }
            });
            tvReplyContent.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定高亮内容
     *
     * @param reply
     * @param holder
     */
    private void bindHighlightedContent(final TopicReply reply, BaseViewHolder holder) {

        // Null content is replaced by "" on the model itself, so the builders below and the copy
        // check in showPopupMenu get a string.
        if (reply.getContent() == null) {
            reply.setContent("");
        }
        final TextView contentView = (TextView) holder.getView(R.id.tvReplyContent);
        final List<AtToInfo> atTo = reply.getAtTo();
        // With mentions, clickable spans are added first and the builder returned by highlight is
        // used; without them, sb is highlighted in place and the return value is ignored.
        if (atTo != null && !atTo.isEmpty()) {

            SpannableStringBuilder content = new SpannableStringBuilder(reply.getContent());

            // Mention spans are placed before highlighting, so both spans can cover the same
            // characters.
            linkAtMentions(content, atTo);

            SpannableStringBuilder stringBuilder = StringUtils.highlight(content, highlightKeyword, Color.parseColor("#FFFF0000"));
            contentView.setText(stringBuilder);
            // A URL click opens it with WebAppLauncher unless the long-press tag is set; the tag
            // is cleared either way so the next tap works.
            LinkUtils.linkify(stringBuilder, new LinkUtils.LinkListener() {
                @Override
                public void onUrlClick(String url) {
                    if (contentView.getTag(R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.open(mContext, url);
                    }
                    contentView.setTag(R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onNumberClick(String number) {

                }

                @Override
                public void onEmailClick(String email) {

                }
            });
            // The smiley text built from stringBuilder replaces the text set above;
            // LinkMovementMethod is needed for ClickableSpans to receive taps.
            Spannable span = SmileUtils.getSmiledText(mContext, stringBuilder);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(span);
        } else {
            // Same steps as the mention branch but without clickable mention spans, and linkify
            // gets an extra null argument.
            SpannableStringBuilder sb = new SpannableStringBuilder(reply.getContent());
            StringUtils.highlight(sb, highlightKeyword, Color.parseColor("#FFFF0000"));
            LinkUtils.linkify(sb, new LinkUtils.LinkListener() {
                @Override
                public void onUrlClick(String url) {
                    if (contentView.getTag(R.id.tag_on_long_clicked) == null) {
                        WebAppLauncher.open(mContext, url);
                    }
                    contentView.setTag(R.id.tag_on_long_clicked, null);
                }

                @Override
                public void onNumberClick(String number) {

                }

                @Override
                public void onEmailClick(String email) {

                }
            }, null);
            Spannable span = SmileUtils.getSmiledText(mContext, sb);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(span);
        }
    }

    /**
     * For each display name of each mention, every occurrence in the text gets a blue
     * ClickableSpan that opens that user by uid and puid. For text "ab x ab" and name "ab" spans
     * cover [0,2) and [5,7); start then becomes 7, the text length, and the loop ends.
     */
    private void linkAtMentions(SpannableStringBuilder editable, List<AtToInfo> displays) {
        for (final AtToInfo atTo : displays) {
            final String[] atNames = atTo.getDisplayNames();
            for (int i = 0; i < atNames.length; i++) {
                String atName = atNames[i];
                int start = 0;
                int lastAt;
                // An empty name would match at every index, so names of length 0 are skipped.
                while (atName.length() > 0 && start < editable.length()) {
                    lastAt = editable.toString().indexOf(atName, start);
                    if (lastAt < 0) {
                        break;
                    }
                    final int newAt = lastAt;
                    editable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (widget.getTag(R.id.tag_on_long_clicked) == null) {
                                if (null != replyListener) {
                                    replyListener.onUserClick(atTo.getUid(), atTo.getPuid());
                                }
                            }
                            widget.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xFF0099FF);
                        }
                    }, newAt, newAt + atName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Evaluates to newAt + atName.length(), so the search resumes after the match
                    // and overlapping occurrences are not linked.
                    start = newAt + atName.length() - 1 + 1;
                }
            }
        }
        // Adds a zero-width space after all spans are set; since the spans are
        // EXCLUSIVE_EXCLUSIVE, this character lies outside every one of them.
        if (null != editable) {
            editable.append("\u200b");
        }
    }

    /**
     * 绑定图片区域
     *
     * @param reply
     * @param holder
     */
    private void bindImages(final TopicReply reply, BaseViewHolder holder) {
        // Image views are rebuilt on every bind; removeAllViews drops those from the reply last
        // shown in this holder.
        List<TopicImage> imgList = reply.getImg_data();
        LinearLayout llReplyImage = (LinearLayout) holder.getView(R.id.llReplyImage);
        final RelativeLayout rlReplyContent = (RelativeLayout) holder.getView(R.id.rlReplyContent);
        final TextView tvReplyContent = (TextView) holder.getView(R.id.tvReplyContent);
        final View viewCover = holder.getView(R.id.viewCover);
        llReplyImage.removeAllViews();
        if (null != imgList && !imgList.isEmpty()) {
            final List<TopicImage> images = new ArrayList<>();
            // Images are laid out at most the screen width minus 80 dp, a width taken from the
            // screen, not from the parent.
            int imageWidth = DensityUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 80);
            for (int i = 0; i < imgList.size(); i++) {
                TopicImage topicImage = imgList.get(i);
                images.add(topicImage);
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(1, 1, 1, 1);
                imageView.setBackgroundResource(R.drawable.bg_image_boder_d9d9d9);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Sizes apply only when the thumbnail height is known. An image wider than
                // imageWidth, or wider than a third of it but narrower, is scaled to imageWidth
                // keeping its ratio; narrower ones keep their size. With imageWidth 1000 px,
                // 500x250 becomes 1000x500, while 200x100 stays 200x100.
                if (topicImage.getLitHeight() > 0) {
                    float realImageHeight = (float) topicImage.getLitHeight() / topicImage.getLitWidth() * imageWidth;
                    if (imageWidth > topicImage.getLitWidth() && topicImage.getLitWidth() > imageWidth / 3) {
                        params.width = imageWidth;
                        params.height = (int) realImageHeight;
                    } else {
                        if (imageWidth < topicImage.getLitWidth()) {
                            params.width = imageWidth;
                            params.height = (int) realImageHeight;
                        } else {
                            params.width = topicImage.getLitWidth();
                            params.height = topicImage.getLitHeight();
                        }
                    }
                    // Height is capped at the maximum texture size; the width is not reduced with
                    // it, so the ratio changes then.
                    if (params.height > ImageCompressUtil.getMaxTextureSize()) {
                        params.height = ImageCompressUtil.getMaxTextureSize();
                    }
                    imageView.setLayoutParams(params);
                }
                params.setMargins(0, 0, 0, DensityUtils.dp2px(mContext, 13));
                ActivityUtils.loadImage(mContext, topicImage.getLitimg(), imageView, R.drawable.bg_img_default);
                final int position = i;
                // images is a copy built in the same order, so the index i picks the tapped image
                // in the viewer.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImagePreview(images, position);
                    }
                });
                final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        showPopupMenu(reply, null, rlReplyContent, tvReplyContent, viewCover);
                        return true;
                    }
                };
                // Returning true consumes the long press, so the image's click listener does not
                // also fire.
                imageView.setOnLongClickListener(onLongClickListener);
                llReplyImage.addView(imageView);
            }
            // Taps on the image area outside an image open the reply; a long press there shows the
            // same popup.
            llReplyImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (replyListener != null) {
                        replyListener.onReplyClick(reply);
                    }
                }
            });
            final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    showPopupMenu(reply, null, rlReplyContent, tvReplyContent, viewCover);
                    return true;
                }
            };
            llReplyImage.setOnLongClickListener(onLongClickListener);
            llReplyImage.setVisibility(View.VISIBLE);
        } else {
            llReplyImage.setVisibility(View.GONE);
        }
    }

    /**
     * 显示弹窗
     * 删除/复制/举报
     *
     * @param reply
     * @param rlReplyContent
     * @param tvReplyContent
     * @param viewCover
     */
    protected void showPopupMenu(final TopicReply reply, final TopicReply subReply, View rlReplyContent, final TextView tvReplyContent, final View viewCover) {
        // Builds and shows the action popup. Copy uses the layout's own button and is set up only
        // for non-blank content; edit is added for the creator or when replyAuth.getUpdate() is 1,
        // delete for the creator or when replyAuth.getDelete() is 1, and report only for replies
        // by others. Each added item hides its divider when nothing sits before it.
        View popContent = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = popContent.findViewById(R.id.llItems);
        // Focusable with a transparent background and outside touch on, so a tap outside closes it
        // and the dismiss listener hides the cover.
        final PopupWindow popupWindow = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources()
                .getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                viewCover.setVisibility(View.GONE);
            }

        });
        //有内容时可复制
        boolean hasCopy = !StringUtils.isBlank(reply.getContent());

        // The copy check uses isBlank, so whitespace-only content has no copy action.
        if (hasCopy) {
            Button btnCopy = popContent.findViewById(R.id.btn);
            btnCopy.setText(R.string.topiclist_code_Copy);
            btnCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (reply == null) {
                        return;
                    }
                    ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    manager.setText(reply.getContent());
                }
            });
        }
        boolean hasDelete = false;
        boolean hasEdit = false;
        // Auth is refreshed from userAuth on every popup; without userAuth, values set earlier
        // stay in place.
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        // The reply counts as the current user's own when either uid or puid matches the current
        // account.
        if (StringUtils.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
            hasDelete = true;
        } else if (replyAuth != null && replyAuth.getDelete() == 1) {
            hasDelete = true;
        }
        // The empty branch inverts the test: hasEdit becomes true for the creator, or when
        // replyAuth is present with update equal to 1.
        if (!(StringUtils.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getCurrentAccount()
                .getPuid())) && (replyAuth == null || replyAuth.getUpdate() != 1)) {
        } else {
            hasEdit = true;
        }
        // Edit is sent through onSubReplyClick with subReply, which every call in this class
        // passes as null.
        if (hasEdit) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnEdit = itemView.findViewById(R.id.btn1);
            View divler = itemView.findViewById(R.id.show_divler);
            if (!hasCopy) {
                divler.setVisibility(View.GONE);
            }
            llItems.addView(itemView);
            btnEdit.setText(R.string.topiclist_code_Edit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    if (replyListener != null) {
                        replyListener.onSubReplyClick(reply, subReply);
                    }
                }
            });
        }
        if (hasDelete) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btnDelete = itemView.findViewById(R.id.btn1);
            View divler = itemView.findViewById(R.id.show_divler);
            // Divider visibility depends only on which items were added earlier, so the first item
            // listed never shows a divider above it.
            if (!hasCopy && !hasEdit) {
                divler.setVisibility(View.GONE);
            }
            llItems.addView(itemView);
            btnDelete.setText(R.string.common_delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    showDeleteDialog(reply);
                }
            });
        }
        View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btnReport = itemView.findViewById(R.id.btn1);
        btnReport.setText(mContext.getString(R.string.topic_Report));
        View divler = itemView.findViewById(R.id.show_divler);
        if (!hasCopy && !hasEdit && !hasDelete) {
            divler.setVisibility(View.GONE);
        }
        btnReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (replyListener != null) {
                    replyListener.onReport(reply);
                }
            }
        });

        // Report is offered only on replies written by someone else; it is built above even when
        // it is not added.
        if (!(StringUtils.isEqual(reply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid())
                || StringUtils.isEqual(reply.getCreaterPuid() + "", AccountManager.getInstance().getCurrentAccount()
                .getPuid()))) {
            llItems.addView(itemView);
        }

        // Measuring with UNSPECIFIED gives the popup's natural height before it is shown, needed
        // to place it above the reply.
        popContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popContent.getMeasuredWidth();
        int PopupWindowHeight = popContent.getMeasuredHeight();
        android.graphics.Rect frame = new android.graphics.Rect();
        // Nothing is shown if the wrapper is null; cover, DialogManager registration and
        // onPopupShown run only when the popup is shown.
        if (rlReplyContent != null) {
            rlReplyContent.getGlobalVisibleRect(frame);

            // The popup's top sits its own height above the reply's visible top, but not higher
            // than 30 dp from the top: with frame.top 500 px and a 120 px popup the offset is 380;
            // with frame.top 100 it would be -20, so minTop is used.
            int popupTop = -PopupWindowHeight + frame.top;
            int minTop = DensityUtils.dp2px(mContext, 30);
            popupWindow.showAtLocation(rlReplyContent, Gravity.TOP, 0, popupTop < minTop ? minTop : popupTop);
            viewCover.setVisibility(View.VISIBLE);
            DialogManager.getInstance().addWindow(popupWindow);
            if (replyListener != null) {
                replyListener.onPopupShown(popupWindow);
            }
        }
    }

    /**
     * 展示删除弹框
     *
     * @param reply
     */
    protected void showDeleteDialog(final TopicReply reply) {
        // Cancel just closes the dialog; delete hands the reply to onDeleteReply, which must do
        // the removal.
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setMessage(mContext.getString(R.string.note_delete_reply));
        dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        // This handler does not call dismiss itself.
        dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (replyListener != null) {
                    replyListener.onDeleteReply(reply);
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示图片预览
     *
     * @param images
     * @param position
     */
    private void showImagePreview(List<TopicImage> images, int position) {


        // Every image gets a new PreviewConfig with edit and showOpt set to 1, changing the model
        // objects before the viewer starts.
        for (TopicImage topicImage : images) {
            PreviewConfig previewConfig = new PreviewConfig();
            previewConfig.setEdit(1);
            previewConfig.setShowOpt(1);
            topicImage.setConfig(previewConfig);
        }
        // A new list is passed, with position as the tapped image's index.
        TopicImageViewerActivity.start(mContext, new ArrayList<>(images), position, true);

    }

    @Override
    public int viewType() {
        // Identifies this provider among item types; the adapter routes items of type 400 here.
        return 400;
    }

    /**
     * 绑定朵花布局
     *
     * @param reply
     * @param holder
     */
    private void bindFlowers(TopicReply reply, BaseViewHolder holder) {
        // Hidden first; shown only when the listener supplies a UserFlower and bindData returns 1.
        StatisUserDataView userFlowerView = (StatisUserDataView) holder.getView(R.id.userFlower);
        userFlowerView.setVisibility(View.GONE);
        if (null != replyListener) {
            UserFlower userFlower = replyListener.getUserFlower(reply);
            // A null UserFlower leaves the view hidden.
            if (userFlower == null) {
                return;
            } else {
                //显示用户的数据
                Account account = new Account();
                account.setUid(reply.getCreater_id() + "");
                account.setPuid(userFlower.getPuid());
                account.setName(reply.getCreater_name());
                // The Account takes uid and name from the reply but puid from the flower data.
                int result = userFlowerView.bindData(userFlower.getCount(), account);
                if (result == 1) {//绑定成功
                    userFlowerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 绑定关注按钮
     *
     * @param reply
     * @param holder
     */
    private void bindAttention(TopicReply reply, BaseViewHolder holder) {
        // The button starts hidden and is tagged with this reply; loadAttentionStatus compares the
        // tag to find out whether the holder was rebound meanwhile.
        holder.setGone(R.id.btnFriends, false);
        holder.getView(R.id.btnFriends).setTag(reply);
        if (contacts == null) {
            return;
        }
        boolean create = false;
        //判断是否是自己
        if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), "" + reply.getCreater_id())
                || StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), "" + reply.getCreaterPuid())) {
            create = true;
        }

        // Own replies never get a follow button. A cached status of 1 shows the button at once,
        // then the background lookup runs again.
        if (!create) {
            if (reply.getAttentionStatus() == 1) {
                showFollowButton(reply, holder);
            }
            loadAttentionStatus(reply, holder);
        }
    }

    /**
     * 加载关注状态
     *
     * @param reply
     * @param holder
     */
    private void loadAttentionStatus(final TopicReply reply, final BaseViewHolder holder) {
        // Runs on the static executor shared by all instances, not on the default serial AsyncTask
        // executor.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The uid is checked first and the puid only when the uid is not a friend.
                boolean isFriend = contacts.isFriend("" + reply.getCreater_id());
                if (!isFriend) {
                    isFriend = contacts.isPuidFriend("" + reply.getCreaterPuid());
                }
                // The result is written into the reply as 2 for a friend and 1 otherwise, so the
                // next bind can show the button before the lookup ends.
                reply.setAttentionStatus(isFriend ? 2 : 1);
                return isFriend;
            }

            @Override
            protected void onPostExecute(Boolean isFriend) {
                // The holder may have been rebound to another reply by the time this runs. The
                // button is shown only if the holder is still bound to this reply.
                if (!isFriend && holder.getView(R.id.btnFriends).getTag() == reply) {
                    showFollowButton(reply, holder);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * 显示关注按钮
     *
     * @param reply
     * @param holder
     */
    private void showFollowButton(final TopicReply reply, BaseViewHolder holder) {
        // Visibility and click listener are set together, so a shown button opens onFriendsClick
        // for the reply it was bound with.
        holder.setGone(R.id.btnFriends, true);
        holder.getView(R.id.btnFriends).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onFriendsClick(reply);
                }
            }
        });
    }

    @Override
    public int layout() {
        // Row layout; it must contain every view id looked up in bindReply and its helpers.
        return R.layout.item_topic_main_reply;
    }

    /**
     * Applies to rows bound after this call; rows already on screen keep their old highlight until
     * rebound.
     */
    public void setHighlightKeyword(String keyword) {
        highlightKeyword = keyword;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
