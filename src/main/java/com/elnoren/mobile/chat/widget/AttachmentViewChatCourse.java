/*
 * Renders a shared course card with a logo, title, subtitle, a badge and an optional remove
 * button. bindData shows the card only for a chat-course attachment that has course data; it fills
 * each part, hides empty ones, and forwards clicks to the callback inherited from AttachmentView.
 * buildImageUrl rewrites the logo URL to request a 68dp-wide thumbnail that keeps the aspect ratio
 * given by rw and rh. openCourse builds a course page URL with class, user and role parameters,
 * enrols non-teachers, and opens the page in WebAppCommonViewer.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttCourseInfo;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.fanya.CourseJoiner;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 课程分享视图
 */
public class AttachmentViewChatCourse extends AttachmentView {
    private ImageView logoImage;
    private TextView titleText;
    private TextView subtitleText;
    private LayoutInflater inflater;
    private BadgeView badgeView;
    /**
     * Used to load images and read skin colours. openCourse also starts an activity from it,
     * casting it to Activity.
     */
    private Context context;
    /**
     * Set by bindData. enrollIfNeeded reads this field rather than the course passed to
     * openCourse.
     */
    private AttChatCourse course;
    private ImageView removeButton;
    private ViewGroup container;

    public AttachmentViewChatCourse(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewChatCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.attachment_view_chat_course, this, true);
        findViews();
    }

    private void findViews() {
        logoImage = (ImageView) findViewById(R.id.ivImage);
        titleText = (TextView) findViewById(R.id.tvTitle);
        subtitleText = (TextView) findViewById(R.id.tvContent);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);
    }

    @Override
    public void bindData() {
        if (attachment != null && attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE && attachment.getAtt_chat_course() != null) {
            setVisibility(VISIBLE);
            // The badge is created once and attached to this view; later binds only change its
            // visibility.
            if (badgeView == null) {
                badgeView = new BadgeView(getContext());
                badgeView.setTargetView(this);
            }
            course = attachment.getAtt_chat_course();
            // 设置图片
            String logoUrl = null;
            // An empty logo leaves logoUrl null, so the image is hidden; otherwise the URL is
            // resized first.
            if (!TextUtils.isEmpty(course.getLogo())) {
                logoUrl = buildImageUrl(course.getLogo());
            }
            if (StringUtils.isEmpty(logoUrl)) {
                logoImage.setVisibility(GONE);
            } else {
                ActivityUtils.loadImage(context, logoUrl, logoImage, R.drawable.ic_default_image);
                logoImage.setVisibility(VISIBLE);
            }
            // 设置副标题
            if (StringUtils.isEmpty(course.getSubTitle()))
                subtitleText.setVisibility(View.GONE);
            else {
                subtitleText.setText(course.getSubTitle());
                subtitleText.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(course.getTitle())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(course.getTitle());
                titleText.setVisibility(View.VISIBLE);
            }
            // The badge shows only for status 0 when the host is LargeCourseMessageActivity. The
            // click handler hides it again once a callback has handled the click.
            if (course.getStatus() == 0) {
                if (context instanceof LargeCourseMessageActivity) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }

            } else {
                badgeView.setVisibility(View.GONE);
            }
            final AttCourseInfo courseInfo = course.getCourseInfo();
            bindClickListener(course, courseInfo);

            // status is inherited from AttachmentView. A value of 1 shows the remove button, which
            // calls notifyRemove; any other value hides the button and drops its listener.
            if (status == 1) {
                removeButton.setVisibility(VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        notifyRemove();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                removeButton.setVisibility(GONE);
                removeButton.setOnClickListener(null);
            }
            setRightMargin(removeButton, container);
        } else {
            // 不显示任何内容
            setVisibility(GONE);
            setOnClickListener(null);
            setOnLongClickListener(null);
        }
    }

    public void applyTextColors() {
        titleText.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
        subtitleText.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * tWidth is 68dp in pixels. tHeight follows the rw and rh URL parameters using integer
     * arithmetic, and missing, zero or unparsable values give a square. For example, with tWidth
     * 204, rw 400 and rh 300, tHeight is 300 * 204 / 400 = 153, and an origin segment becomes
     * 204_153Q50. A URL containing star3 instead has the first token matching the pattern replaced
     * the same way. Any other URL is returned unchanged.
     */
    private String buildImageUrl(String url) {
        int tWidth = DensityUtils.dp2px(context, 68);
        int tHeight = tWidth;
        int rw = 0;
        int rh = 0;
        if (!StringUtils.isEmpty(url)) {
            try {
                String rws = NetworkUtils.getUrlParam(url, "rw");
                if (!StringUtils.isEmpty(rws)) {
                    rw = Integer.parseInt(rws);
                }
                String rhs = NetworkUtils.getUrlParam(url, "rh");
                if (!StringUtils.isEmpty(rhs)) {
                    rh = Integer.parseInt(rhs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rw == 0 || rh == 0) {
                tHeight = tWidth;
            } else {
                tHeight = Math.round(rh * tWidth / rw);
            }
            if (url.contains("origin")) {
                url = url.replace("origin", tWidth + "_" + tHeight + "Q50");
            } else if (url.contains("star3")) {
                Pattern p = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                Matcher m = p.matcher(url);
                url = m.replaceFirst(tWidth + "_" + tHeight + "Q50");
            }
        }
        return url;
    }

    /**
     * Clicks go only to callback; when no callback is set, a click does nothing.
     */
    private void bindClickListener(final AttChatCourse course, final AttCourseInfo courseInfo) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (callback != null) {
                    callback.onOperation(attachment);
                    badgeView.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Ignores rapid repeat clicks and empty URLs. The URL gets a ? or & so parameters can be
     * appended, then classId, tid, uid and ut are added. For example, page?classId=&k=1 with
     * classid 42 becomes page?classId=42&k=1&tid=U&uid=P&ut=s for a student, where U is uid and P
     * is puid.
     */
    private void openCourse(AttChatCourse course, boolean isTeacher) {
        if (CommonUtils.isFastClick()) return;
        String url = course.getUrl();
        if (!TextUtils.isEmpty(url)) {
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            url = url.contains("?") ? url + "&" : url + "?";

            if (course.getCourseInfo() != null) {
                String classid = course.getCourseInfo().classid;
                // A blank classid, or one equal to "0", adds nothing. An empty classId= slot is
                // filled in, and a missing one is appended.
                if (!StringUtils.isBlank(classid) && !"0".equals(classid)) {
                    if (url.contains("classId=&")) {
                        url = url.replace("classId=", "classId=" + classid);
                    } else if (!url.contains("classId=")) {
                        url = url + "classId=" + classid + "&";
                    }
                }
            }
            // Enrolment is requested before the page opens, and only for a non-teacher whose
            // course has no general data.
            enrollIfNeeded(isTeacher);
            url += "tid=" + uid + "&";
            // uid carries puid: it is appended when absent, filled in when present but empty, and
            // left alone when already set.
            if (!url.contains("uid=")) {
                url += "uid=" + puid;
            } else {
                if (url.contains("uid=&")) {
                    url = url.replace("uid=&", "uid=" + puid + "&");
                }
            }
            url += "&ut=" + (isTeacher ? "t" : "s");


            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setToolbarType(course.getToolbarType());
            Intent msg = new Intent(context, WebAppCommonViewer.class);
            msg.putExtra("webViewerParams", params);
            msg.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_COURSE);
            ((Activity) context).startActivityForResult(msg, 0xff30);
        }
    }

    private void enrollIfNeeded(boolean isTeacher) {
        if (course.getGeneral() == null && !isTeacher) {
            String courseId = course.getAid() + "";
            new CourseJoiner(context).joinCourse(courseId, AccountManager.getInstance().getCurrentAccount().getPuid());
        }
    }
}
