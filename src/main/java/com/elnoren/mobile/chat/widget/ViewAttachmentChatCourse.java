/*
 * Renders a course card inside a chat message and sends taps on it to the right destination. The
 * constructors inflate the layout and cache its child views. bindAttachment then fills the logo,
 * title, subtitle, badge and details row from the attachment's AttChatCourse, and installs click
 * handlers when asked to. A tap branches on the course type: a group discussion opens a topic
 * list, type 5 posts a CourseHolder event, a URL opens a web viewer with account parameters
 * appended, and type 1 launches the teacher or student course screen. bindAttachment stores the
 * course in a field that reportCourseAccess reads, so binding must happen before any tap.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttCourseInfo;
import com.elnoren.mobile.chat.GroupDiscussParm;
import com.elnoren.mobile.chat.event.CourseHolder;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.fanya.CourseJoiner;
import com.elnoren.mobile.fanya.CourseLauncher;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 *  描述：嵌入聊天的课程
 */
public class ViewAttachmentChatCourse extends ViewAttachment {

    private Context context;
    private ViewGroup imageContainer;
    private ImageView imageView;
    private TextView titleView;
    private TextView contentView; // 副标题
    private LayoutInflater inflater;
    private AttChatCourse course;
    public View seeDetailsView;
    private BadgeView badgeView;
    private TextView tipView;
    private View mainContentView;
    private View rlContainer;
    /**
     * Set by onWindowVisibilityChanged and false until that callback first runs.
     */
    private boolean windowVisible = false;

    public ViewAttachmentChatCourse(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentChatCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params come from lp below and not from the
        // layout's root element.
        rootView = inflater.inflate(R.layout.view_attachment_chat_course, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        imageView = (ImageView) rootView.findViewById(R.id.ivImage);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        imageContainer = (ViewGroup) rootView.findViewById(R.id.llImage);
        seeDetailsView = rootView.findViewById(R.id.llSeeDetails);
        tipView = (TextView) rootView.findViewById(R.id.tvTip);
        mainContentView = rootView.findViewById(R.id.vMainContent);
        rlContainer = rootView.findViewById(R.id.rlcontainer);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as not visible.
        windowVisible = visibility == View.VISIBLE;
        Log.d("ViewChatCourse", titleView.getText().toString() + ":" + windowVisible);
    }

    public boolean isWindowVisible() {
        return windowVisible;
    }

    /**
     * Left empty, so calls to setFrom have no effect on this card.
     */
    @Override
    public void setFrom(int from) {

    }

    @Override
    public void bindAttachment(Attachment att, boolean bindClick) {
        // Anything that is not a chat-course attachment with a course payload hides the card and
        // removes the click and long-click listeners left from an earlier binding.
        if (att == null || att.getAttachmentType() != Attachment.TYPE_CHAT_COURSE || att.getAtt_chat_course() == null) {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        // The badge is created once and attached to this view; later bindings only switch its
        // visibility.
        if (badgeView == null) {
            badgeView = new BadgeView(getContext());
            badgeView.setTargetView(this);
        }

        course = att.getAtt_chat_course();

        String imgUrl = null;
        // Only a non-empty logo is resized; otherwise imgUrl stays null and the image container is
        // hidden below.
        if (!TextUtils.isEmpty(course.getLogo())) {
            imgUrl = resizeLogoUrl(course.getLogo());
        }

        if (StringUtils.isEmpty(imgUrl)) {
            imageContainer.setVisibility(View.GONE);
        } else {
            ActivityUtils.loadImage(context, imgUrl, imageView, R.drawable.ic_default_image);
            imageContainer.setVisibility(View.VISIBLE);
        }

        // 副标题
        if (StringUtils.isEmpty(course.getSubTitle())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(course.getSubTitle());
            contentView.setVisibility(View.VISIBLE);
        }

        // 标题
        if (StringUtils.isEmpty(course.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(course.getTitle());
            titleView.setVisibility(View.VISIBLE);

            // Type 1 titles may take two lines. Titles of other types stay on one line when an
            // image or subtitle shares the card, and wrap freely otherwise.
            if (course.getType() == 1) {
                titleView.setMaxLines(2);
            } else if (!StringUtils.isEmpty(imgUrl) || !StringUtils.isEmpty(course.getSubTitle())) {
                titleView.setSingleLine();
            } else {
                titleView.setSingleLine(false);
            }
        }

        // 角标只在大课消息页显示
        if (course.getStatus() == 0) {
            if (context instanceof LargeCourseMessageActivity) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }

        // 状态
        if (!StringUtils.isBlank(course.getCardStatusTip())) {
            tipView.setText(course.getCardStatusTip());
        }

        AttCourseInfo ci = course.getCourseInfo();
        // The details row is hidden when there is no URL and the card cannot open a type 1 course
        // (it is not type 1, or it lacks course info or a course id). This matches the URL and
        // type 1 branches of the click handler. When the row is shown, "查看详情" replaces any status
        // tip set above.
        if (StringUtils.isBlank(course.getUrl()) && (course.getType() != 1 || ci == null || StringUtils.isBlank(ci.getCourseid()))) {
            seeDetailsView.setVisibility(View.GONE);
        } else {
            seeDetailsView.setVisibility(View.VISIBLE);
            tipView.setText("查看详情");
        }

        // Listeners are installed only when bindClick is true.
        if (bindClick) setupClickListeners(course, ci);

    }

    /**
     * 皮肤配置
     */
    public void applyTheme() {
        // Resolves each background and text colour through NightModeHelper for the current skin.
        // Nothing here runs by itself, so callers must invoke it.
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));

        mainContentView.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.background));
        contentView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        seeDetailsView.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.titleBackground));
        tipView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));

    }

    /**
     * Rewrites the logo URL to ask for an image 68dp wide, with the height taken from the rw/rh
     * query ratio. If rw or rh is missing or can't be parsed, it stays 0 and the size stays
     * square.
     */
    private String resizeLogoUrl(String logo) {
        int size = DensityUtils.dp2px(context, 68.0F);
        int logoWidth = size;
        int logoHeight = size;
        if (!StringUtils.isEmpty(logo)) {
            int w = 0;
            int h = 0;
            try {
                String rw = NetworkUtils.getQueryParameter(logo, "rw");
                if (!StringUtils.isEmpty(rw)) w = Integer.parseInt(rw);
                String rh = NetworkUtils.getQueryParameter(logo, "rh");
                if (!StringUtils.isEmpty(rh)) h = Integer.parseInt(rh);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (w != 0 && h != 0) {
                // This is integer arithmetic, so the remainder is dropped before Math.round.
                // Example: 68dp at density 3 gives 204px; with rw=400 and rh=300 the height is
                // 204*300/400 = 153, and "origin" becomes "204_153Q50".
                logoHeight = Math.round(logoWidth * h / w);
            }

            if (logo.contains("origin")) {
                logo = logo.replace("origin", logoWidth + "_" + logoHeight + "Q50");
            } else if (logo.contains("star3")) {
                // Matches a size token such as "120_90" with optional trailing characters from the
                // classes shown; replaceFirst changes only the first match.
                Pattern p = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                Matcher m = p.matcher(logo);
                logo = m.replaceFirst(logoWidth + "_" + logoHeight + "Q50");
            }
        }
        return logo;
    }

    private void setupClickListeners(final AttChatCourse course, final AttCourseInfo ci) {
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The role comes from the static CourseChatActivity.currentCourse; when that is
                // null, the user is treated as a student.
                boolean isTeacher = false;
                if (CourseChatActivity.currentCourse != null) {
                    isTeacher = CourseChatActivity.currentCourse.isTeacher();
                }
                // Order matters: type 3 with a group and type 5 are checked before the URL, so
                // their URL is ignored. Type 1 is launched only when the card has no URL.
                if (course.getType() == 3 && course.getGroup() != null) {
                    GroupDiscussParm groupDiscussParm = course.getGroup();
                    reportCourseAccess(isTeacher);
                    // 跳转到话题列表页
                    GroupNavigator.openTopicList(getContext(), groupDiscussParm.getGroupId(), groupDiscussParm.getGroupbbsid(), null);
                } else if (course.getType() == 5) {
                    EventBus.getDefault().post(new CourseHolder(course));
                } else if (!StringUtils.isBlank(course.getUrl())) {
                    openCourseUrl(course,isTeacher);
                } else if (course.getType() == 1) {
                    if (ci != null && !StringUtils.isBlank(ci.getCourseid())) {

                        if (isTeacher) {
                            // The launcher receives the course info serialized to JSON.
                            CourseLauncher.launchTeacherCourse(getContext(), GsonProvider.getGson().toJson(ci));
                        } else {
                            CourseLauncher.launchStudentCourse(getContext(), GsonProvider.getGson().toJson(ci));
                        }
                    }
                }

                // The badge is hidden after every tap, even when no branch above opened anything.
                badgeView.setVisibility(View.GONE);

            }
        });

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callbacks != null) {
                    callbacks.onAttachmentLongClick();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Appends class, account and role parameters to the course URL before opening it. Example:
     * "/p", classid "12", uid "u", puid "p", student gives "/p?classId=12&tid=u&uid=p&ut=s". Fast
     * repeated taps are dropped.
     */
    private void openCourseUrl(AttChatCourse course,boolean isTeacher) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        String url = course.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        if (course.getCourseInfo() != null) {
            String classId = course.getCourseInfo().classid;
            // A blank classid or "0" is skipped. An empty "classId=&" placeholder is filled in,
            // and a classId that is already present is left unchanged.
            if (!StringUtils.isBlank(classId) && !"0".equals(classId)) {
                if (url.contains("classId=&")) {
                    url = url.replace("classId=", "classId=" + classId);
                } else if (!url.contains("classId=")) {
                    url += "classId=" + classId + "&";
                }
            }
        }

        reportCourseAccess(isTeacher);

        url += "tid=" + uid + "&";
        // A missing uid is appended from puid and an empty "uid=&" placeholder is filled in; an
        // existing value is kept.
        if (!url.contains("uid=")) {
            url += "uid=" + puid;
        } else if (url.contains("uid=&")) {
            url = url.replace("uid=&", "uid=" + puid + "&");
        }
        url += "&ut=" + (isTeacher?"t":"s");

        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(course.getToolbarType());

        // The context is cast to Activity to start this for a result, so the view must be hosted
        // by an Activity.
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_15);
        ((Activity) context).startActivityForResult(intent, 65328);
    }

    /**
     * 通知服务器访问记录
     */
    private void reportCourseAccess(boolean isTeacher) {
        // Reports access only for non-teachers on courses with no general data, using the aid of
        // the course stored by bindAttachment.
        if (course.getGeneral() == null && !isTeacher) {
            new CourseJoiner(context).reportCourseAccess(course.getAid() + "", AccountManager.getInstance().getCurrentAccount().getPuid());
        }
    }

    /**
     * Any later bindAttachment call sets this row's visibility again.
     */
    public void hideDetailsButton() {
        seeDetailsView.setVisibility(View.GONE);
    }
}
