/*
 * Binds one sub-reply row in a list of replies. convert casts the item to TopicReply, and
 * bindReply fills the row: bindReplyText draws the author, the reply target, the content and a
 * time badge into one styled TextView, and bindImages lays out up to three thumbnails. Taps on the
 * row, the text or the images go to the ReplyListener. Long presses open a popup with copy, edit,
 * delete and report entries, chosen from the current account and the reply permissions. The
 * keyword, the highlighted reply id and the permission objects are set from outside and read on
 * each bind, so a change shows only when rows are rebound. Clickable spans and the long-press
 * handler share a view tag, so a long press is not also handled as a tap.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.widget.TimeDrawable;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.DrawableUtils;
import com.chaychan.adapter.BaseItemProvider;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.LinkUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class NoteReplyAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * Refreshed from the adapter context on every convert and used later by showMoreMenu to
     * inflate the popup, so a popup can only be built once at least one row has been bound.
     */
    protected LayoutInflater inflater;
    protected NoteReplyItem.ReplyListener listener;
    private String highlightKeyword;
    /**
     * When set, showMoreMenu copies its reply and operation permissions into replyAuth and
     * operationAuth each time a popup opens, overriding any value given through setOperationAuth.
     */
    private UserAuth userAuth;
    private ReplyAuth replyAuth;
    protected OperationAuth operationAuth;

    private static Executor executor = ExecutorFactory.newExecutor();
    /**
     * 6 × 10 × 60 × 1000 = 3,600,000 ms, which is one hour; replies newer than this get a red time
     * badge in bindReplyText instead of a grey one.
     */
    private static final long  recentThreshold = 6 * 10 * 60 * 1000;
    /**
     * Id of the reply whose row gets the light blue-grey background; it defaults to 0, so a reply
     * with id 0 is highlighted until another id is set.
     */
    private int highlightReplyId;



    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setListener(NoteReplyItem.ReplyListener listener) {
        this.listener = listener;
    }

    /**
     * Casts unconditionally to TopicReply, so this provider only works for items of that type; the
     * inflater is refreshed here for later popups.
     */
    @Override
    public void convert(BaseViewHolder holder, Parcelable item, int position) {
        inflater = LayoutInflater.from(mContext);
        bindReply((TopicReply) item, holder);
    }

    /**
     * Turns every occurrence of each display name in the text into a blue clickable span that
     * reports the mentioned user's uid and puid. The search resumes after each match, so a
     * repeated name is linked each time. Empty names are skipped, because indexOf of an empty
     * string would return the same index forever.
     */
    private void addAtSpans(SpannableStringBuilder ssb, final List<AtToInfo> atList) {
        for (AtToInfo atInfo: atList) {
            for (String showName: atInfo.getDisplayNames()) {
                int start = 0;
                while (showName.length() > 0 && start < ssb.length()) {
                    int idx = ssb.toString().indexOf(showName, start);
                    if (idx < 0) break;
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // A long press on the TextView sets this tag; if it is present, the
                            // tap that follows the long press is ignored, and the tag is cleared
                            // either way so the next real tap works.
                            Object tag = widget.getTag(R.id.tag_on_long_clicked);
                            if (tag == null && listener != null) {
                                listener.onUserClick(atInfo.getUid(), atInfo.getPuid());
                            }
                            widget.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xFF0099FF);
                        }
                    }, idx, idx + showName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = idx + showName.length();
                }
            }
        }

        if (ssb != null) {
            // Ensures the text always ends with a character outside every mention span.
            ssb.append("\u200b");  // 末尾追加零宽空格
        }
    }

    /**
     * Resets each piece of per-row state a recycled view may carry before filling it: divider,
     * background, cover, edit tip and images. It then wires taps on the row and the text to
     * onReplyClick, and long presses on the text to the popup.
     */
    private void bindReply(TopicReply reply, final BaseViewHolder holder) {
        holder.setGone(R.id.bottomline, false);
        // The divider is hidden only when this reply has the same id as the last item in the
        // adapter data, so the list ends without a trailing line.
        if (mData != null && !mData.isEmpty()) {
            Object replyItem = mData.get(mData.size()-1);
            if (replyItem instanceof TopicReply) {
                TopicReply topicReplyData = (TopicReply) replyItem;
                if (topicReplyData != null && topicReplyData.getId() == reply.getId()) {
                    holder.setGone(R.id.bottomline, true);
                } else {
                    holder.setGone(R.id.bottomline, false);
                }
            }
        }

        final View llSub = holder.getView(R.id.ll_sub);
        final TopicReply topicReply = reply;
        if (reply.getId() == highlightReplyId) {
            llSub.setBackgroundColor(Color.parseColor("#FFE9EEF4"));
        } else {
            llSub.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }
        llSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReplyClick(topicReply);
                }
            }
        });

        final TextView tvContent = (TextView) holder.getView(R.id.tvReply);
        // viewCover is shown while the popup from showMoreMenu is open and hidden by its dismiss
        // listener; hiding it here keeps a recycled row from showing a stale cover.
        holder.setGone(R.id.viewCover, false);
        final TextView tvEditTip = (TextView) holder.getView(R.id.tvReplyEditTip);
        bindReplyText(holder, reply);
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(reply);
                }
            }
        });
        // Looked up once per bind and handed to the edit action; it is null for a negative parent
        // id or when the parent is not among the loaded items.
        final TopicReply parent = findReplyById(reply.getParent_id());
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMoreMenu(reply, parent, holder);
                //防止onLongClick和onClick同时触发
                v.setTag(R.id.tag_on_long_clicked, true);
                // Returning true consumes the long press, and the tag set just before tells the
                // span click handlers to skip the tap that follows.
                return true;
            }
        });

        if (StringUtils.isEmpty(reply.getUpdateText())) {
            tvEditTip.setVisibility(View.GONE);
        } else {
            tvEditTip.setText(reply.getUpdateText());
            tvEditTip.setVisibility(View.VISIBLE);
        }

        bindImages(reply, parent, holder);
    }

    /**
     * Scans all adapter items in a line; when several share the id, the last one wins. Negative
     * ids return null without scanning.
     */
    private TopicReply findReplyById(int id) {
        if (id < 0) {
            return null;
        }
        TopicReply parent = null;
        if (mData != null && !mData.isEmpty()) {
            for (Object o : mData) {
                if (o instanceof TopicReply) {
                    TopicReply r = (TopicReply) o;
                    if (r.getId() == id) {
                        parent = r;
                    }
                }
            }
        }
        return parent;
    }

    /**
     * Builds one string from the name, " 回复 ", the target name, "：", the content, two spaces and
     * the formatted time, then styles each part by offsets into it. Example: name "Ann" and target
     * "Bob" give "Ann 回复 Bob：…". Ann is blue and clickable over 0–3, " 回复 " is grey over 3–7,
     * "Bob：" is blue over 7–11 with Bob clickable over 7–10, and the content is grey up to the
     * time.
     */
    private void bindReplyText(BaseViewHolder holder, TopicReply reply) {
        final TextView tvReply = ((TextView) holder.getView(R.id.tvReply));
        String name = reply.getCreater_name();
        // A blank name becomes two spaces so the author span still has a width that can be tapped.
        if (StringUtils.isBlank(name)) {
            name = "  ";
        }
        TopicReply topicReply = reply.getReplyTo();
        String replyTo = " 回复 ";
        String toName = "";
        // The connector and target name are both dropped, leaving replyTo and toName empty, when
        // there is no reply-to record or when the author is the user being replied to, matched by
        // uid or by puid.
        if (topicReply != null && !(reply.getCreater_id() == topicReply.getReplyToUid()
                || reply.getCreaterPuid() == topicReply.getReplyToPuid())) {
            toName = topicReply.getReplyToName();
            if (StringUtils.isBlank(toName)) {
                toName = "  ";
            }
        } else {
            replyTo = toName;
        }
        String content = reply.getContent();
        String strReply = name + replyTo + toName + "：" + content + "  ";
        String time = ActivityUtils.formatTime(reply.getCreate_time());
        // True when the reply is at most one hour old; a create time in the future also counts as
        // recent.
        boolean t = System.currentTimeMillis() - reply.getCreate_time() <= recentThreshold;
        SpannableStringBuilder span = new SpannableStringBuilder(strReply + time);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Object tag = widget.getTag(R.id.tag_on_long_clicked);
                if (tag == null && listener != null) {
                    listener.onUserClick("" + reply.getCreater_id(), "" + reply.getCreaterPuid());
                }
                widget.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers only the target name; its offsets come from the same strings that built strReply,
        // so they stay aligned when the connector is dropped.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Object tag = widget.getTag(R.id.tag_on_long_clicked);
                if (tag == null && listener != null) {
                    listener.onUserClick("" + topicReply.getReplyToUid(), "" + topicReply.getReplyToPuid());
                }
                widget.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#00000000");
            }
        }, (name + replyTo).length(), (name + replyTo + toName).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), name.length(), (name + replyTo).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), (name + replyTo).length(), (name + replyTo + toName + "：").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), (name + replyTo + toName + "：").length(), strReply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The time is drawn into a bitmap and shown as an ImageSpan over the time characters,
        // giving it its own text size and color; the bounds add 3dp of height as a vertical
        // offset.
        TimeDrawable timeDrawable = new TimeDrawable(mContext);
        timeDrawable.setTextSize(12);
        if (t) {
            timeDrawable.setTextColor(Color.parseColor("#FFFF3333"));
        } else {
            timeDrawable.setTextColor(Color.parseColor("#FFCCCCCC"));
        }
        timeDrawable.setText(time);
        int verticalOffset = DensityUtils.dp2px(mContext, 3);
        timeDrawable.setBounds(0, 0, timeDrawable.getIntrinsicWidth(), timeDrawable.getIntrinsicHeight() + verticalOffset);
        Bitmap timeBitmap = DrawableUtils.toBitmap(timeDrawable);
        ImageSpan timeSpan = new ImageSpan(mContext, timeBitmap);
        span.setSpan(timeSpan, strReply.length(), (strReply + time).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Keyword highlighting, link detection, mention spans and smiley replacement run in this
        // order on the already styled text; mentions are searched across the whole string, name
        // and time included.
        SpannableStringBuilder spannable = StringUtils.highlightKeyword(span,highlightKeyword, Color.parseColor("#FFFF0000"));
        LinkUtils.addLinks(spannable, new LinkUtils.LinkListener() {
            @Override
            public void onLinkClick(String url) {
                WebAppLauncher.open(mContext, url);
            }

            @Override
            public void onLinkLongClick(String url) {

            }

            @Override
            public void onLinkDetected(String url) {

            }
        },null);
        if (reply.getAtTo() != null && !reply.getAtTo().isEmpty()) {
            addAtSpans(spannable, reply.getAtTo());
        }
        tvReply.setText(SmileUtils.getSmiledText(mContext, spannable));
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        tvReply.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows up to three thumbnails in fixed ImageViews, each a square a third as wide as the
     * screen width minus 74dp; a 1080px screen at density 3 gives (1080 − 222) / 3 = 286px. Every
     * slot and the container are hidden first, so a recycled row keeps none of the previous
     * reply's images. With no images the method returns with the container still hidden.
     */
    private void bindImages(final TopicReply reply, final TopicReply parent, final BaseViewHolder holder) {
        RelativeLayout rlImage = (RelativeLayout) holder.getView(R.id.rlImage);
        rlImage.setVisibility(View.GONE);
        final List<TopicImage> imgData = reply.getImg_data();
        if (imgData == null || imgData.isEmpty()) return;
        ImageView ivImage0 = (ImageView) holder.getView(R.id.ivImage0);
        ivImage0.setVisibility(View.GONE);
        ImageView ivImage1 = (ImageView) holder.getView(R.id.ivImage1);
        ivImage1.setVisibility(View.GONE);
        ImageView ivImage2 = (ImageView) holder.getView(R.id.ivImage2);
        ivImage2.setVisibility(View.GONE);
        ImageView ivMore = (ImageView) holder.getView(R.id.ivMore);
        ivMore.setVisibility(View.GONE);
        int width = (DensityUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 74)) / 3;
        for (int i = 0; i < imgData.size() && i < 3; i++) {
            final TopicImage image = imgData.get(i);
            final ImageView iv;
            final int position;
            if (i == 0) {
                position = 0;
                iv = ivImage0;
            } else if (i == 1) {
                position = 1;
                iv = ivImage1;
            } else if (i == 2) {
                position = 2;
                iv = ivImage2;
            } else {
                break;
            }

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setImageSize(iv, width, width);
            Uri imgUri = Uri.parse(image.getImgUrl());
            String fileSize = imgUri.getQueryParameter("_fileSize");
            String imgUrl = image.getLitimg();
            // The full image is loaded when the _fileSize query parameter is at most 204,800 bytes
            // (200 KB); otherwise the smaller litimg is used. A non-numeric value makes parseLong
            // throw.
            if (!StringUtils.isBlank(fileSize) && Long.parseLong(fileSize) <= 200 * 1024) {
                imgUrl = image.getImgUrl();
            }
            ActivityUtils.loadImage(mContext, imgUrl, iv, R.drawable.bg_img_default);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is a separate final value in each pass, so each thumbnail opens the
                    // viewer at its own index.
                    previewImages(imgData, position);
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMoreMenu(reply, parent, holder);
                    return true;
                }
            });
            iv.setVisibility(View.VISIBLE);
        }
        rlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReplyClick(reply);
                }
            }
        });
        rlImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMoreMenu(reply, parent, holder);
                return true;
            }
        });
        // More than three images shows the "more" indicator instead of extra thumbnails.
        if (imgData.size() > 3) {
            ImageView moreView = (ImageView) rlImage.findViewById(R.id.ivMore);
            moreView.setVisibility(View.VISIBLE);
        }
        rlImage.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a popup with up to four actions: copy when the content is not blank, edit and delete
     * for the author or for holders of the matching reply permission, and report for anyone except
     * the author.
     */
    protected void showMoreMenu(final TopicReply reply, final TopicReply parent, final BaseViewHolder holder) {
        View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
        final View viewCover = holder.getView(R.id.viewCover);
        final View llSub = holder.getView(R.id.ll_sub);
        final LinearLayout llItems = (LinearLayout) contentView.findViewById(R.id.llItems);
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewCover.setVisibility(View.GONE);
            }
        });

        boolean hasContent = false;
        if (!StringUtils.isBlank(reply.getContent())) {
            hasContent = true;
            Button btn = (Button) contentView.findViewById(R.id.btn);
            btn.setText(R.string.topiclist_code_Copy);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (reply == null) return;
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(reply.getContent());
                }
            });
        }

        boolean canDelete = false;
        boolean canEdit = false;

        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }

        // The author is matched on either uid or puid against the current account; otherwise the
        // right comes from replyAuth, where a value of 1 grants it.
        if (StringUtils.equals("" + reply.getCreater_id(), AccountManager.getInstance().getCurrentAccount().getUid()) || StringUtils.equals("" + reply.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            canDelete = true;
        } else if (replyAuth != null && replyAuth.getDelete() == 1) {
            canDelete = true;
        }


        if (StringUtils.equals("" + reply.getCreater_id(), AccountManager.getInstance().getCurrentAccount().getUid()) || StringUtils.equals("" + reply.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            canEdit = true;
        } else if (replyAuth != null && replyAuth.getUpdate() == 1) {
            canEdit = true;
        }

        if (canEdit) {
            View itemView1 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView1.findViewById(R.id.btn1);
            View divle1 = itemView1.findViewById(R.id.show_divler);
            // The divider is hidden when no entry comes before this one, so the first visible
            // entry has none; the same rule repeats for delete and report.
            if (!hasContent) {
                divle1.setVisibility(View.GONE);
            }
            llItems.addView(itemView1);
            btn1.setText(R.string.topiclist_code_Edit);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();

                    if (listener != null) {
                        listener.onSubReplyClick(reply, parent);
                    }
                }
            });
        }

        if (canDelete) {
            View itemView2 = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn2 = (Button) itemView2.findViewById(R.id.btn1);
            View divle2 = itemView2.findViewById(R.id.show_divler);
            if (!hasContent && !canEdit) {
                divle2.setVisibility(View.GONE);
            }
            llItems.addView(itemView2);
            btn2.setText(R.string.common_delete);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    showDeleteDialog(reply);
                }
            });
        }

        View itemView3 = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btn3 = (Button) itemView3.findViewById(R.id.btn1);
        btn3.setText(mContext.getString(R.string.topic_Report));
        View divler3 = itemView3.findViewById(R.id.show_divler);
        if (!hasContent && !canEdit && !canDelete) {
            divler3.setVisibility(View.GONE);
        }
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                if (listener != null) {
                    listener.onReport(reply);
                }
            }
        });
        //不能举报自己
        if (!StringUtils.equals("" + reply.getCreater_id(), AccountManager.getInstance().getCurrentAccount().getUid()) && !StringUtils.equals("" + reply.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            llItems.addView(itemView3);
        }
        // Measured with unspecified specs only to learn the popup's height before it is shown.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        contentView.getMeasuredWidth();
        int itemHeight = contentView.getMeasuredHeight();

        Rect ignoreRect = new Rect();
        if (llSub != null) {
            llSub.getGlobalVisibleRect(ignoreRect);
            // Places the popup its own height above the row's top edge, but no higher than 30dp
            // from the top. With the row top at 200px and a 150px popup it sits at 50px; a row top
            // of 100px gives −50, which is raised to 30dp.
            int topY = -itemHeight + ignoreRect.top;
            int dp30 = DensityUtils.dp2px(mContext, 30);
            if (topY < dp30) {
                topY = dp30;
            }
            window.showAtLocation(llSub, Gravity.TOP, 0, topY);
            viewCover.setVisibility(View.VISIBLE);
            // Registered with DialogManager and handed to the listener so other code can track or
            // close it.
            DialogManager.getInstance().addDialog(window);
            if (listener != null) {
                listener.onPopupShown(window);
            }
        }

    }

    /**
     * Only the positive button reaches the listener; the deletion itself is left entirely to
     * onDeleteReply.
     */
    protected void showDeleteDialog(final TopicReply reply) {
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.setMessage(mContext.getString(R.string.note_delete_reply));
        dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onDeleteReply(reply);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sets a new preview config on every image object, which changes the reply's own items, then
     * gives a copy of the list to the viewer, opened at index current.
     */
    private void previewImages(List<TopicImage> images, int current) {
        for (TopicImage item : images) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            item.setConfig(config);
        }
        ArrayList<TopicImage> imageList = new ArrayList<TopicImage>(images);
        TopicImageViewerActivity.start(mContext, imageList, current, true);
    }

    /**
     * The view must already have layout params, since they are edited in place.
     */
    private void setImageSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    public void setKeyword(String keyword) {
        this.highlightKeyword = keyword;
    }

    public void setHighlightReplyId(int replyId) {
        this.highlightReplyId = replyId;
    }

    @Override
    public int layout() {
        return R.layout.item_topic_sub_reply;
    }

    @Override
    public int viewType() {
        return 450;
    }
}
