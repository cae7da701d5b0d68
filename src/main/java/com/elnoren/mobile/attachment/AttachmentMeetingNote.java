/*
 * Shows a meeting-wall attachment as a card, built from the attachment's card info and its
 * meeting-note payload. The caller sets the attachment, and optionally the status and callback,
 * through the AttachmentView base, then calls bindData. bindData fills the logo, title, subtitle
 * and source line, wires the remove button and the card tap, and then sets the right margin. On
 * the source line, highlightKeyword tints every case-insensitive match of the card's source key,
 * using the positions that findKeywordIndices collects. Tapping the source line starts
 * LoginInfoActivity for the note's user id.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议墙附件 分为:会议墙笔记 和 会议墙评论
 ***/
public class AttachmentMeetingNote extends AttachmentView {

    private View container;
    private RoundedImageView logoView;      //logo
    private TextView titleView;              //名字
    /**
     * Shows the card info's content text and is hidden when that text is blank.
     */
    private TextView subtitleView;
    private TextView groupView;               //投稿至..
    private ImageView removeView;
    private ViewGroup contentContainer;

    public AttachmentMeetingNote(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentMeetingNote(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentMeetingNote(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout to this view, so the findViewById calls below search its
        // children.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_meeting_note, this, true);
        container = findViewById(R.id.meeting_note);
        logoView = findViewById(R.id.iv_logo);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        groupView = findViewById(R.id.tvGroup);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.llContentContainer);
    }

    @Override
    public void bindData() {
        // When the attachment or its card info is missing, resetView clears only the listeners;
        // the child views keep whatever text and images the previous bind gave them.
        if (attachment == null || attachment.getCardInfo() == null) {
            resetView();
            return;
        }
        CardInfo cardInfo = attachment.getCardInfo();
        final MeetingNote meetingNote = attachment.getAtt_meeting_note();
        if (StringUtils.isBlank(cardInfo.getLogo())) {
            // Note type 2 picks the note icon and every other type picks the comment icon. With a
            // blank logo URL that icon is set directly; otherwise it is the placeholder while the
            // URL loads.
            if (meetingNote.getNotetype() == 2) {
                logoView.setImageResource(R.drawable.ic_att_meeting_note);
            } else {
                logoView.setImageResource(R.drawable.ic_att_meeting_comment);
            }
        } else {
            if (meetingNote.getNotetype() == 2) {
                ActivityUtils.loadImage(getContext(), cardInfo.getLogo(), logoView, R.drawable.ic_att_meeting_note);
            } else {
                ActivityUtils.loadImage(getContext(), cardInfo.getLogo(), logoView, R.drawable.ic_att_meeting_comment);
            }
        }

        titleView.setText(meetingNote.getTitle());
        if (StringUtils.isBlank(cardInfo.getContent())) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(cardInfo.getContent());
        }
        if (StringUtils.isBlank(cardInfo.getSource())) {
            groupView.setVisibility(View.GONE);
        } else {
            groupView.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(cardInfo.getSource());
            // The spans are added to ss itself, so the returned object and ss are the same text
            // with the matches tinted.
            SpannableString spannableKeyword = highlightKeyword(cardInfo.getSource(), cardInfo.getSourcekey(), ss);
            groupView.setText(spannableKeyword);
            // The listener is replaced on each bind and captures this bind's meetingNote, so a
            // reused view opens the current note's user.
            groupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    openUserProfile(meetingNote);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // 是否可删除
        if (status == STATUS_EDITABLE) {
            // Only STATUS_EDITABLE shows the remove button, whose tap reaches every registered
            // RemoveListener through notifyRemove. Other statuses also drop the old tap listener,
            // so a hidden button in a reused view cannot fire it.
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }

        // Must run after the remove button's visibility is set, because setRightMargin reads that
        // visibility to choose a 26dp or 12dp margin.
        setRightMargin(removeView, contentContainer);

        // 设置卡片点击回调
        setupCardClick();
    }

    private void openUserProfile(MeetingNote meetingNote) {
        // Passes an empty string as the second argument and the note's user id as the third.
        LoginInfoActivity.start(getContext(), "", meetingNote.getUserid());
    }

    /**
     * Spans are added to ss in place and the same object is returned; each span covers the
     * key's length without spaces from the match start.
     */
    private SpannableString highlightKeyword(String content, String key, SpannableString ss) {
        // A null content becomes empty. An empty key returns ss unchanged, so the source is shown
        // without tint.
        if (content == null) content = "";
        if (StringUtils.isEmpty(key)) return ss;

        List<Integer> mutiIndex = new ArrayList();
        // Example: for source "Math Group" and key "ma th", the keyword "MATH" is found at 0 in
        // "MATH GROUP", so one span from 0 to 4 tints "Math".
        findKeywordIndices(content, key, 0, mutiIndex);
        // 对content 进行key的查找
        for (Integer start : mutiIndex) {
            // Each match gets a new ForegroundColorSpan in the fixed ARGB colour. The span is
            // exclusive at both ends, so text inserted next to it is not tinted.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, start + key.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /***
     * 连续匹配
     */
    private static List<Integer> findKeywordIndices(String content, String key, int textPosition,
                                                    List<Integer> mutiIndex) {
        String textSub = content;
        // Spaces are stripped from the key and both strings are uppercased. Matching therefore
        // ignores case and the key's spaces, but not spaces inside the content.
        String keyWord = key.replaceAll(" ", "").toUpperCase();
        String keyEx = keyWord;
        textSub = textSub.toUpperCase();

        // Each search starts at textPosition, and each recursion starts one past the last match,
        // so overlapping matches are kept: key "AA" in "AAA" yields 0 and 1.
        int index = textSub.indexOf(keyEx, textPosition);
        if (index >= 0) {
            mutiIndex.add(index);
        }
        //如果index不等于text的最后一个元素 则递归
        if (index >= 0 && index != content.length() - 1) {
            // Recursion depth grows by one for each match. The call passes the already-uppercased
            // text and key, so uppercasing them again changes nothing; a failed search ends the
            // recursion with the list filled so far.
            return findKeywordIndices(textSub, keyEx, index + 1, mutiIndex);
        }

        return mutiIndex;
    }

    /**
     * Replaces any earlier card listener. Taps go to callback, which is defaultCallback (opening
     * the held attachment) unless setOperationCallback replaced it; a null callback makes taps do
     * nothing.
     */
    private void setupCardClick() {
        //设置卡片点击回调
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (callback != null) {
                    callback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }
}
