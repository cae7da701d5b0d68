/*
 * Shows a notice's details (title, recipients, copy recipients, read counts, sender, time,
 * content, images and attachments) from a NoticeInfo. initViews, run by both constructors, finds
 * the child views and must come before setData. setData fills the views, and sourceType and status
 * choose which rows appear. showImages sizes each thumbnail and records full-size URLs in order,
 * so a tap can open the viewer at the right index. Subclasses share the protected content, image
 * and attachment views and the contentChanged flag.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.elnoren.mobile.util.ResourceManager;
import com.elnoren.mobile.util.RichTextUtil;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeBaseItem extends RelativeLayout {
    protected Context context;
    protected NoticeInfo noticeInfo;
    /**
     * Set to true only by the rich-text callback in setData and never cleared here.
     */
    protected boolean contentChanged = false;

    private EditText titleEdit;
    private View senderLayout;
    private View senderNameLayout;
    private TextView senderName;
    private TextView sendTime;
    private View readLayout;
    private TextView senderText;
    private View sendNameLayout;
    private TextView sendText;
    private TextView readerNames;
    protected LinearLayout imageContainer;
    private View readerCountLayout;
    private TextView readerCount;
    protected EditText contentEdit;
    protected AttachmentViewLayout attachmentLayout;
    /**
     * Rebuilt on each showImages. Tap handlers read this field when tapped, so they always see the
     * latest list.
     */
    private ArrayList<String> imageUrls;
    private LayoutInflater inflater;
    private View sendNameCsLayout;
    private TextView nameText;
    private TextView readerNamesCs;
    /**
     * Screen width minus 24dp; on a 1080 px screen at density 3 this gives 1080 - 72 = 1008.
     */
    protected int imageMaxWidth;


    public NoticeBaseItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public NoticeBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    protected void initViews() {
        View baseView = LayoutInflater.from(getContext()).inflate(R.layout.create_notify_base_item, this);
        titleEdit           = (EditText) baseView.findViewById(R.id.tvTitle);
        senderLayout        = baseView.findViewById(R.id.vg_sender);
        senderNameLayout    = baseView.findViewById(R.id.vg_sender_name);
        senderName          = (TextView) baseView.findViewById(R.id.tv_sender_name);
        sendTime            = (TextView) baseView.findViewById(R.id.tv_sender_time);
        readLayout          = baseView.findViewById(R.id.ll_read);
        senderText          = (TextView) baseView.findViewById(R.id.tv_sender);
        sendNameLayout      = baseView.findViewById(R.id.vg_send_name);
        sendText            = (TextView) baseView.findViewById(R.id.tv_send);
        readerNames         = (TextView) baseView.findViewById(R.id.tv_reader_names);
        imageContainer      = (LinearLayout) baseView.findViewById(R.id.llImage);
        readerCountLayout   = baseView.findViewById(R.id.vg_reader_count);
        readerCount         = (TextView) baseView.findViewById(R.id.tv_reader_count);
        contentEdit         = (EditText) baseView.findViewById(R.id.tvContent);
        attachmentLayout    = (AttachmentViewLayout) baseView.findViewById(R.id.view_attachments);
        readerNamesCs       = (TextView) baseView.findViewById(R.id.tv_reader_names_cs);
        sendNameCsLayout    = baseView.findViewById(R.id.vg_send_name_cs);
        nameText            = (TextView) baseView.findViewById(R.id.tv_name);
        inflater            = LayoutInflater.from(context);
        imageMaxWidth       = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 24.0F);
    }

    /**
     * A null info is stored and the method returns, leaving whatever the views showed before.
     */
    public void setData(NoticeInfo info) {
        noticeInfo = info;
        if (info == null) {
            return;
        }
        // With no title, a default is picked by source type: 1000, then 4000 to 4002, then all
        // others.
        if (StringUtils.isEmpty(noticeInfo.getTitle())) {
            if(noticeInfo.getSourceType()==1000){
                titleEdit.setText(this.getResources().getString(R.string.pcenter_letter));
            }else if (noticeInfo.getSourceType()==4000  ||
                      noticeInfo.getSourceType()==4001 || noticeInfo.getSourceType()==4002  ) {
                titleEdit.setText(getResources().getString(R.string.pcenter_notice_shenpi));
            }else {
                titleEdit.setText(getResources().getString(R.string.message_notice));
            }
            
        } else {
            titleEdit.setText(noticeInfo.getTitle());
        }

        // Both rows start visible on each call; only the source-type branches below hide them.
        readerCountLayout.setVisibility(View.VISIBLE);
        sendNameLayout.setVisibility(VISIBLE);
        // With exactly one receiver, the grey colour applies only to type 2. With any other count
        // it is always grey, and otherwise the previous colour stays.
        if (noticeInfo != null && noticeInfo.getReceiverArray() != null && noticeInfo.getReceiverArray().size() == 1) {
            NoticePersonnelInfo _receiverInfo = noticeInfo.getReceiverArray().get(0);
            String _circleid = _receiverInfo.getCircleId();
            int _type = _receiverInfo.getType();
            if (_circleid != null && !StringUtils.isBlank("" + _type)) {
                if (_type == 2) {
                    readerNames.setTextColor(0xff666666);
                    readerNames.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

            }
        } else {
            readerNames.setTextColor(0xff666666);
        }
        // Prefers toNameStr when the receiver list exists, and falls back to getNames.
        if (noticeInfo != null && noticeInfo.getReceiverArray() != null && info.getToNameStr() != null) {
            readerNames.setText(noticeInfo.getToNameStr());
        } else {
            readerNames.setText(noticeInfo.getNames());
        }
        if (noticeInfo != null && noticeInfo.getTocc() != null && noticeInfo.getTocc().size() == 1) {
            NoticePersonnelInfo _receiverInfo = noticeInfo.getTocc().get(0);
            String _circleid = _receiverInfo.getCircleId();
            int _type = _receiverInfo.getType();
            if (_circleid != null && !StringUtils.isBlank("" + _type)) {
                if (_type == 2) {
                    readerNamesCs.setTextColor(0xff666666);
                    readerNamesCs.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        } else {
            readerNamesCs.setTextColor(0xff666666);
        }

        // The copy row appears only when the copy list exists and its name text is not blank.
        if (noticeInfo != null && noticeInfo.getTocc() != null && !StringUtils.isBlank(info.getToccName())) {
            readerNamesCs.setText(noticeInfo.getToccName());
            sendNameCsLayout.setVisibility(VISIBLE);
        } else {
            sendNameCsLayout.setVisibility(GONE);
        }

        // Caps the shown count: 100001 shows as "100000+", while 100000 still shows as "100000".
        if (noticeInfo.getCount_read() > 100000) {
            senderText.setText("100000+");
        } else {
            senderText.setText("" + noticeInfo.getCount_read());
        }

        // The creator's puid is looked up in ContactManager, with the creator's name passed as the
        // fallback.
        String name = ContactManager.getInstance(context).
                getPuidRemarkOrDefault("" + info.getCreaterPuid(), info.getCreaterName());
        // Source types 10000 and 20000 show the read layout instead of the sender, send-name and
        // reader-count rows. The time size set to 14 is not reset in the other branch.
        if (info.getSourceType() == 10000 || info.getSourceType()== 20000) {
            senderName.setVisibility(GONE);
            sendNameLayout.setVisibility(GONE);
            readerCountLayout.setVisibility(GONE);
            readLayout.setVisibility(VISIBLE);
            sendTime.setTextSize(14);
        } else {
            senderName.setVisibility(VISIBLE);
            sendNameLayout.setVisibility(VISIBLE);
            // This text is written again by the status check below.
            readerCount.setText(noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all());
            readLayout.setVisibility(GONE);
        }

        senderName.setText(name);
        senderName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        sendTime.setText(TimeFormatUtil.formatTime(info.getInsertTime()));


        if (StringUtils.isEmpty(info.getContent())) {
            contentEdit.setVisibility(View.GONE);
        } else {
            // The regex matches both CRLF and a lone CR, turning each into LF. The result is
            // written back into info so the model holds the same text.
            String content = info.getContent().replaceAll("\r\n?", "\n");
            info.setContent(content);
            SpannableString ss = new SpannableString(content);
            // The purse link is added to the spannable before RichTextUtil receives it.
            if (info.getSourceType() == 3007) {
                applyPurseLink(content, ss);
            }
            RichTextUtil.setRichText(getContext(), contentEdit, ss, new RichTextUtil.RichTextCallback() {
                @Override
                public void onTextChanged(String text) {
                    contentChanged = true;
                }
            });
            contentEdit.setVisibility(View.VISIBLE);
        }

        // Status 0 shows "read/all" and makes the row clickable; any other status shows only the
        // read count. This replaces the text set earlier.
        if (noticeInfo.getStatus()==0) {
            readerCount.setText(noticeInfo.getCount_read() + "/" + noticeInfo.getCount_all());
            readerCountLayout.setClickable(true);
        } else {
            readerCount.setText("" + noticeInfo.getCount_read());
            readerCountLayout.setClickable(false);
        }

        showImages(info.getImgs());
        loadAttachments();

        // Runs last, so for types 4000 to 4002 the reader count is hidden even after the status
        // check.
        if (info.getSourceType() == 1000) {
            nameText.setText(R.string.message_original_letter);
        } else if(info.getSourceType()==4000 || info.getSourceType()==4001 || info.getSourceType()==4002){
            nameText.setText("审批申请");
            readerCountLayout.setVisibility(GONE);
        }
    }

    /**
     * The puid goes into the "puid" extra as a String, not an int.
     */
    protected void openUserInfo(int puid) {
        Intent intent = new Intent(getContext(), LoginInfoActivity.class);
        intent.putExtra("puid", "" + puid);
        getContext().startActivity(intent);
    }

    /**
     * With a null list it returns early, and the layout keeps any attachments it already had.
     */
    private void loadAttachments() {
        ArrayList<Attachment> listAttachments = noticeInfo.getList_attachment();
        if (listAttachments == null) {
            return;
        }
        NoteAttachmentHelper.bindItemLongClick(attachmentLayout);
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setAttachmentList(listAttachments);
    }

    /**
     * Links only the first occurrence of the purse text. updateDrawState sets only the colour and
     * does not call super, so the link has no underline.
     */
    private void applyPurseLink(String content, SpannableString ss) {
        // Makes the "my purse" text in the content open the purse page
        String purseText = context.getString(R.string.setting_myPurse);
        int start = content.indexOf(purseText);
        if (start != -1) {
            ss.setSpan(
                    new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            String url = ApiUrls.myPurseUrl();
                            ResourceManager.openUrl(getContext(), url);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(0xff0099ff);
                        }
                    }, start, start + purseText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Example with imageMaxWidth 1008: a 600x400 thumbnail (600 > 336) becomes 1008x672, while
     * 300x200 stays the same. Heights over the GPU texture limit are capped, with the width scaled
     * to match. A height of zero becomes 1. A litHeight of 0 leaves the layout as is and passes
     * 0x0 to the loader.
     */
    private void showImages(List<TopicImage> list) {
        imageUrls = new ArrayList<>();
        imageContainer.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TopicImage imageInfo = list.get(i);
                View imageView = inflater.inflate(R.layout.topic_image, null);
                imageContainer.addView(imageView);
                ImageView ivImage = (ImageView) imageView.findViewById(R.id.ivImage);
                int width = 0;
                int height = 0;
                if (imageInfo.getLitHeight() > 0) {//比例正常，使用原图比例
                    ViewGroup.LayoutParams params = ivImage.getLayoutParams();
                    if (imageInfo.getLitWidth() > imageMaxWidth / 3) {
                        params.width = imageMaxWidth;
                        params.height = imageMaxWidth * imageInfo.getLitHeight() / imageInfo.getLitWidth();
                    } else {
                        params.width = imageInfo.getLitWidth();
                        params.height = imageInfo.getLitHeight();
                    }
                    if (params.height > ImageCompressUtil.getMaxTextureSize()) {
                        params.height = ImageCompressUtil.getMaxTextureSize();
                        params.width = params.height * imageInfo.getLitWidth() / imageInfo.getLitHeight();
                    }
                    if (params.height == 0) {
                        params.height = 1;
                    }
                    width = params.width;
                    height = params.height;
                    ivImage.setLayoutParams(params);
                }
                // Added once per image in loop order, so index i in the viewer matches this
                // thumbnail. The viewer gets the full URL, while the thumbnail loads litimg.
                imageUrls.add(imageInfo.getImgUrl());
                loadImage(i, ivImage, imageInfo.getLitimg(), width, height);
            }
        }
        if (list != null && !list.isEmpty()) {
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(GONE);
        }
    }

    private void loadImage(final int index, ImageView ivImage, String url,
                           int width, int height) {
        ActivityUtils.loadImage(getContext(), url, ivImage,
                R.drawable.ic_default_image, 0, width, height);
        ivImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(index, imageUrls);
            }
        });
    }

    private void openImageViewer(int index, ArrayList<String> imageUrls) {
        // Returns without launching when isFastClick(2000) is true.
        if (CommonUtils.isFastClick(2000)) {
            return;
        }
        TopicImageViewerActivity.launch(context, imageUrls, index, true);
    }

}
