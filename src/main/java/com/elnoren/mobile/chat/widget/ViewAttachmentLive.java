/*
 * Shows a chat attachment of course or mission type as a live-session card and handles taps on it.
 * bindAttachment fills the title, subtitle, anchor and tip from the AttChatCourse, then paints the
 * card through setCardStatus using the attachment's LiveStatus. When that status is absent, the
 * card registers with the shared LiveStatusManager, whose onStatusChanged callbacks repaint it;
 * onWindowVisibilityChanged adds or drops that registration as the window shows or hides. The
 * click handler reads the liveStatus field as last painted. Depending on it, a tap switches the
 * floating player, offers a replay, opens a web replay page, posts an event or launches the live.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttCourseInfo;
import com.elnoren.mobile.chat.event.ChatCourseHolder;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusListener;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The card registers itself through liveSessionManager.watch. It must call removeListener(this)
 * before it is rebound to a course that carries its own status, or updates for the old course
 * would repaint it.
 */
public class ViewAttachmentLive extends ViewAttachment implements LiveStatusListener {
    private final static String TAG = ViewAttachmentLive.class.getSimpleName();
    /**
     * Kept for starting activities and for the instanceof checks in bindAttachment; the dialogs
     * mostly use getContext() instead.
     */
    private Context context;
    private LayoutInflater layoutInflater;

    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private ViewGroup imageContainer;
    public View seeDetailsView;
    private TextView timeView;
    private TextView anchorView;
    private TextView tipView;
    private View mainContentView;
    private View rlContainer;

    private BadgeView badgeView;
    /**
     * Set by setCardStatus, which replaces null with a status of -1, so after a successful bind
     * this is never null. The click handler reads it at tap time.
     */
    private LiveStatus liveStatus;
    /**
     * When false and from is not FROM_LIVE, setCardStatus clears the background and hides the
     * details row instead of styling the card by status.
     */
    private boolean cardVisible = true;

    private AttChatCourse attChatCourse;
    /**
     * Process-wide instance from getInstance; the card adds and removes itself as a listener on
     * it.
     */
    private LiveStatusManager liveSessionManager;
    /**
     * Set on each bind: true when the attachment arrived without a LiveStatus. While it is true,
     * the card subscribes to live-status updates whenever its window is visible.
     */
    private boolean awaitingLiveStatus = false;
    private RelativeLayout bottomBackground;

    /**
     * Both constructors run initView, so the layout is inflated once per instance.
     */
    public ViewAttachmentLive(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns the inner rlcontainer view, not the card itself.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    private void initView(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // With a null parent, the layout root's own layout_ attributes are dropped, so the
        // LayoutParams given to addView below set its width and height.
        rootView = layoutInflater.inflate(R.layout.view_attachment_live, null);
        // Sets a minimum height of 70 dp, converted to pixels for the device density, so the card
        // keeps its height when the subtitle row is gone.
        rootView.setMinimumHeight(DensityUtils.dpToPx(this.context, 70.0f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);

        bindViews(rootView);

        // Fetched once here; every watch and removeListener call in this class goes through this
        // instance.
        liveSessionManager = LiveStatusManager.getInstance(context);
    }

    /**
     * Each cast has to match the view type in view_attachment_live, or construction fails with a
     * ClassCastException.
     */
    private void bindViews(View rootView) {
        imageView = (ImageView) rootView.findViewById(R.id.ivImage);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        imageContainer = (ViewGroup) rootView.findViewById(R.id.llImage);
        seeDetailsView = rootView.findViewById(R.id.llSeeDetails);
        tipView = (TextView) rootView.findViewById(R.id.tvTip);
        mainContentView = rootView.findViewById(R.id.vMainContent);
        timeView = (TextView) rootView.findViewById(R.id.tvTime);
        anchorView = (TextView) rootView.findViewById(R.id.tvAnchor);
        rlContainer = rootView.findViewById(R.id.rlcontainer);
        bottomBackground = (RelativeLayout) rootView.findViewById(R.id.rlBottomBackgroud);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Cards bound with a status never subscribe, so visibility changes do nothing for them.
        if (!awaitingLiveStatus)
            return;
        boolean visible = visibility == View.VISIBLE;
        Log.d(TAG, titleView.getText().toString() + ":" + visible);
        if (visible) {
            if (attChatCourse != null) {
                LiveParams liveParams = attChatCourse.getLiveParams();
                if (liveParams != null) {
                    // Subscribes again whenever the window becomes visible. Without live params
                    // there is nothing to watch, so the card keeps its fallback look.
                    liveSessionManager.watch(liveParams, this);
                }
            }
        } else {
            // Stops callbacks while the window is hidden; the next VISIBLE change subscribes
            // again.
            liveSessionManager.removeListener(this);
        }
    }

    @Override
    public void bindAttachment(Attachment attachment, boolean clickEnabled) {
        // Rejects a null attachment, any type other than course or mission, and a missing course.
        // Clearing the listeners stops a reused view from acting on taps meant for an earlier
        // binding.
        if (attachment == null || (attachment.getAttachmentType() != Attachment.TYPE_CHAT_COURSE && attachment.getAttachmentType() != Attachment.TYPE_MISSION)
                || attachment.getAtt_chat_course() == null) {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // The badge is created once and attached to this view; later binds only change its
        // visibility.
        if (badgeView == null) {
            badgeView = new BadgeView(getContext());
            badgeView.setTargetView(this);
        }
        attChatCourse = attachment.getAtt_chat_course();
        //content
        if (StringUtils.isEmpty(attChatCourse.getSubTitle())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(attChatCourse.getSubTitle());
            contentView.setVisibility(View.VISIBLE);
        }

        //title
        if (StringUtils.isEmpty(attChatCourse.getTitle())) {
            // Only the text changes in this branch; visibility and single-line mode stay as the
            // layout or an earlier bind left them.
            titleView.setText("直播");
        } else {
            titleView.setText(attChatCourse.getTitle());
            titleView.setVisibility(View.VISIBLE);
            titleView.setSingleLine();
        }

        // The badge shows only when the course status is 0 and the card sits in a
        // LargeCourseMessageActivity. Every other combination hides it.
        if (attChatCourse.getStatus() == 0) {
            if (context instanceof LargeCourseMessageActivity) {
                badgeView.setVisibility(View.VISIBLE);
            } else
                badgeView.setVisibility(View.GONE);
        }else{
            badgeView.setVisibility(View.GONE);
        }

        // A blank tip leaves tipView as it was. setCardStatus below overwrites the tip whenever it
        // paints by status, so the text set here only survives while the card is hidden and from
        // is not FROM_LIVE.
        if (StringUtils.isBlank(attChatCourse.getCardStatusTip())) {

        } else {
            tipView.setText(attChatCourse.getCardStatusTip());
        }
        AttCourseInfo courseInfo = attChatCourse.getCourseInfo();
        // The time row is hidden on every successful bind.
        timeView.setVisibility(View.GONE);

        liveStatus = attChatCourse.getLiveStatus();
        // A missing status means the card must wait for updates from liveSessionManager.
        awaitingLiveStatus = liveStatus == null;
        if (!awaitingLiveStatus) {
            // A card that now has its own status drops any subscription left from an earlier bind.
            // Otherwise updates for the previous course would repaint it.
            liveSessionManager.removeListener(this);
        }
        // With a null status this paints the -1 fallback style until the first update arrives
        // through onStatusChanged.
        setCardStatus(liveStatus);
        LiveParams liveParams = attChatCourse.getLiveParams();
        if (liveParams != null) {
            if (awaitingLiveStatus) {
                // Subscribes only when no status came with the attachment. Without live params
                // there is no subscription here or in onWindowVisibilityChanged.
                liveSessionManager.watch(liveParams, this);
            }
            String anchorName = liveParams.getUserName();
            // A name that StringUtils.isEmpty reports as empty becomes "", so the label ends right
            // after its prefix. Without live params the anchor text keeps its previous value.
            if (StringUtils.isEmpty(anchorName)) {
                anchorName = "";
            }
            anchorView.setText("主播:" + anchorName);
        }

        // With clicks disabled, listeners set by an earlier bind of this view are removed.
        if (clickEnabled) {
            // Listeners are rebuilt on each bind so that they capture this bind's course.
            setupClickListeners(attChatCourse, courseInfo);
        } else {
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    /**
     * Resolves the border drawable and two text colours through NightModeHelper. Any later
     * setCardStatus call that paints by status replaces the title and content colours set here.
     */
    public void applyCardTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.resolveDrawable(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.resolveColor(context, R.color.CommentTextColor));
        contentView.setTextColor(NightModeHelper.resolveColor(context, R.color.CommentTextColor2));
    }

    /**
     * Paints the card from a status value. A null status becomes -1, which matches none of 0, 1, 3
     * or 4 and so takes the final else branch with the details tip. Painting by status happens
     * only when from is FROM_LIVE or cardVisible is true; otherwise the background goes
     * transparent and the details row is hidden.
     */
    public void setCardStatus(LiveStatus liveStatus) {
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }
        // Stored before painting, so the click handler and a later setCardVisible repaint see it
        // even while the card is hidden.
        this.liveStatus = liveStatus;
        int status = liveStatus.getLivestatus();
        // from is inherited from ViewAttachment and set through setFrom.
        if (from == CommonCodes.FROM_LIVE || cardVisible) {
            if (status == 1) {
                rootView.setBackgroundResource(R.drawable.bg_live_streaming);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                tipView.setText("正在直播");
                imageView.setImageResource(R.drawable.icon_live_steaming);
                // ARGB colours: 0xffffffff is opaque white, 0xff333333 dark grey, 0xff999999 light
                // grey and 0xff000000 black.
                titleView.setTextColor(0xffffffff);
                contentView.setTextColor(0xffffffff);
                bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);

            } else if (status == 3) {
                rootView.setBackgroundResource(R.drawable.bg_live_end);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
                tipView.setText("直播中断");
                imageView.setImageResource(R.drawable.icon_live_end);
                titleView.setTextColor(0xff333333);
                contentView.setTextColor(0xff999999);

            } else if (status == 4) {
                //直播结束
                rootView.setBackgroundResource(R.drawable.bg_live_end);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);

                // Status 4 has two looks. With ifreview 0 it uses the end icon, black text and a
                // replay tip. With any other value it switches to the not-started drawables, grey
                // text and an ended tip.
                if (liveStatus.getIfreview() == 0) {
                    tipView.setText("直播回看");
                    rootView.setBackgroundResource(R.drawable.bg_live_end);
                    imageView.setImageResource(R.drawable.icon_live_end);
                    titleView.setTextColor(0xff000000);
                    contentView.setTextColor(0xff000000);
                } else {
                    rootView.setBackgroundResource(R.drawable.bg_live_not_start);
                    imageView.setImageResource(R.drawable.icon_live_not_start);
                    titleView.setTextColor(0xff999999);
                    contentView.setTextColor(0xff999999);
                    tipView.setText("直播结束");
                }
            } else if (status == 0) {
                //直播未开始
                rootView.setBackgroundResource(R.drawable.bg_live_not_start);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                tipView.setText("直播未开始");
                imageView.setImageResource(R.drawable.icon_live_not_start);
                bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
                titleView.setTextColor(0xff999999);
                contentView.setTextColor(0xff999999);
            } else {
                rootView.setBackgroundResource(R.drawable.bg_live_not_start);
                seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
                bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
                tipView.setText("查看详情");
                imageView.setImageResource(R.drawable.icon_live_not_start);
                titleView.setTextColor(0xff333333);
                contentView.setTextColor(0xff999999);
            }
        } else {
            // Only the background and the details row change here; the icon, text colours and tip
            // keep whatever an earlier paint set.
            rootView.setBackgroundColor(0x00000000);
            // setCardVisible(true) sets seeDetailsView back to VISIBLE.
            seeDetailsView.setVisibility(GONE);
        }
    }

    @Override
    public boolean setCardVisible(boolean visible) {
        // Repaints with the last known status. Before any bind there is no course, so nothing is
        // repainted.
        cardVisible = visible;
        if (visible) {
            // Hiding does not hide the row here. The repaint below hides it through setCardStatus,
            // unless from is FROM_LIVE.
            seeDetailsView.setVisibility(VISIBLE);
        }
        if (attChatCourse != null) {
            setCardStatus(liveStatus);
        }
        // Always reports true.
        return true;
    }

    /**
     * Installs the tap and long-press handlers for one bound course. The course is captured at
     * bind time, while liveStatus is read from the field when the tap happens. Any path that does
     * not return early ends by hiding the badge.
     */
    private void setupClickListeners(AttChatCourse course, AttCourseInfo courseInfo) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only possible before the first paint.
                if (liveStatus == null) {
                    return;
                }
                // The course description map is serialised to JSON and drives the launch paths.
                // With no description, the tap only hides the badge at the end.
                HashMap<String, String> desc = course.getDescription();
                String liveJson = null;
                if (desc != null) {
                    Gson gson = GsonProvider.getGson();
                    liveJson = gson.toJson(desc);
                    if (liveJson != null) {
                        // While a live session is already running, status 4 or a role other than 1
                        // shows the in-live tip. Role 1 instead switches the floating player to
                        // this course.
                        if (LiveStateManager.isInLive()) {
                            if (liveStatus.getLivestatus() == 4) {
                                LiveStateManager.showInLiveTip(context);
                                return;
                            } else if (LiveStateManager.getLiveRole() != 1) {
                                LiveStateManager.showInLiveTip(context);
                                return;
                            } else {
                                LiveParams liveParams = course.getLiveParams();
                                if (liveParams == null) {
                                    return;
                                }
                                // The floating player switches only when this course's params
                                // differ from the ones it is playing; equal params show an
                                // already-watching dialog instead.
                                if (!liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                    try {
                                        LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, course.getSubTitle());
                                    } catch (LiveException e) {
                                        // A failed switch is only logged, and the badge is still
                                        // hidden afterwards.
                                        Log.e("live_tag", Log.getStackTraceString(e));
                                    }
                                } else {
                                    Context mContext = getContext();
                                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                    confirmDialog.setMessage("此直播正在观看")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    confirmDialog.show();
                                    return;
                                }
                            }
                        } else if (liveStatus.getLivestatus() == 4) {
                            if (liveStatus.getIfreview() == 1) {
                                Context mContext = getContext();
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                confirmDialog.setMessage("此直播不支持回看")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                confirmDialog.show();
                                return;
                            }
                            // A review count of 1 replays from the m3u8 URL of the live params'
                            // download URL. A missing or empty URL shows the no-replay dialog
                            // instead.
                            if (liveStatus.getReviewCount() == 1) {
                                String url = null;
                                if (course.getLiveParams() != null && course.getLiveParams().getDownUrl() != null) {
                                    url = course.getLiveParams().getDownUrl().getM3u8Url();
                                }
                                if (StringUtils.isEmpty(url)) {
                                    Context mContext = context;
                                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                    confirmDialog.setMessage("此直播不支持回看")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    confirmDialog.show();
                                    return;
                                } else {
                                    Context mContext = getContext();
                                    // liveJson is reassigned above, so it is not effectively
                                    // final. The anonymous listener needs this final copy.
                                    String finalLiveJson = liveJson;
                                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                    confirmDialog.setMessage(context.getString(R.string.live_reply))
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                    try {
                                                        // The JSON is parsed into a JSONObject and back to
                                                        // text before Gson reads it. Malformed JSON or any
                                                        // launcher failure is caught and printed, so nothing
                                                        // opens.
                                                        JSONObject object = new JSONObject(finalLiveJson);
                                                        Gson gson = GsonProvider.getGson();
                                                        LiveParams params = gson.fromJson(object.toString(), LiveParams.class);
                                                        if (params == null) {
                                                            return;
                                                        }
                                                        // An isYunShi value of 1 sends the parsed params to
                                                        // RkLauncher; any other value passes the raw JSON to
                                                        // LiveLauncher.
                                                        if (params.getIsYunShi() == 1) {
                                                            RkLauncher.openReplay(ViewAttachmentLive.this.context, params, course.getSubTitle());
                                                        } else {
                                                            LiveLauncher.openReplay(context, finalLiveJson, course.getSubTitle());
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    confirmDialog.show();
                                    return;
                                }

                            } else {
                                // For any other review count, confirming opens the replay page
                                // built by ApiUrls.getLiveReplayUrl from the stream name in
                                // WebAppCommonViewer, marked FROM_LIVE. Without live params the
                                // confirm does nothing.
                                Context mContext = getContext();
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                confirmDialog.setMessage(context.getString(R.string.live_reply))
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                String streamname;
                                                LiveParams params = course.getLiveParams();
                                                if (params != null) {
                                                    streamname = ApiUrls.getLiveReplayUrl(params.getStreamName());
                                                    WebViewerParams webViewerParams = new WebViewerParams();
                                                    webViewerParams.setUrl(streamname);
                                                    webViewerParams.setToolbarType(course.getToolbarType());
                                                    Intent intent = new Intent(ViewAttachmentLive.this.context, WebAppCommonViewer.class);
                                                    intent.putExtra("webViewerParams", webViewerParams);
                                                    intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_LIVE);
                                                    ViewAttachmentLive.this.context.startActivity(intent);
                                                }
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                confirmDialog.show();
                                return;
                            }
                        } else {
                            // Not in a live session and status not 4. When the live's puid, turned
                            // into a string by "" +, equals the signed-in account's puid, modeType
                            // 1 or status 1 shows a dialog and stops here.
                            LiveParams liveParams = course.getLiveParams();
                            if (liveParams != null && liveParams.getModeType() == 1 && StringUtils.isEqual("" + liveParams.getPuid(),
                                    AccountManager.getInstance().getAccount().getPuid())) {
                                Context mContext = getContext();
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                confirmDialog.setMessage("你正在其他设备开启直播");
                                confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                confirmDialog.show();
                                return;
                            } else if (liveStatus.getLivestatus() == 1 && liveParams != null && StringUtils.isEqual("" + liveParams.getPuid(),
                                    AccountManager.getInstance().getAccount().getPuid())) {
                                Context mContext = getContext();
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                                confirmDialog.setMessage("你正在其他设备开启直播");
                                confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                confirmDialog.show();
                                return;
                            } else if (getContext() instanceof ChattingActivity) {
                                EventBus.getDefault().post(new ChatCourseHolder(getContext(),
                                        liveJson,
                                        course,
                                        liveStatus.getLivestatus()));
                            } else {
                                try {
                                    JSONObject object = new JSONObject(liveJson);
                                    // Reuses the gson obtained at the top of the handler.
                                    LiveParams params = gson.fromJson(object.toString(), LiveParams.class);
                                    if (params != null) {
                                        if (params.getIsYunShi() == 1) {
                                            RkLauncher.openLive(ViewAttachmentLive.this.context, params, course.getSubTitle());
                                        } else {
                                            LiveLauncher.openLive(context, liveJson, course.getSubTitle());
                                        }
                                    } else {
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Reached after a float switch, the event post or a launch, and when the
                // description is missing.
                badgeView.setVisibility(View.GONE);
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Delegates to the inherited longClickListener when one is set. Returning true
                // consumes the press, so no click follows it.
                if (longClickListener != null)
                    longClickListener.onLongClick();
                return true;
            }
        });
    }

    @Override
    public void setFrom(int from) {
        // Only stores the value; setCardStatus reads it on its next paint.
        super.setFrom(from);
        if (from == CommonCodes.FROM_LIVE) {

        }
    }

    /**
     * The main content gets a fixed extra 10 dp on each side, while the details row gets only the
     * given padding. For example, at density 2 with leftPadding 20 px, the main content's left
     * padding is 20 + 20 = 40 px and the row's is 20 px.
     */
    public void setContentPadding(int leftPadding, int rightPadding) {
        int padding = DensityUtils.dpToPx(getContext(), 10.0f);
        mainContentView.setPadding(leftPadding + padding, 0, padding + rightPadding, 0);
        seeDetailsView.setPadding(leftPadding, 0, rightPadding, 0);
    }

    /**
     * Called by liveSessionManager for watched params; each update repaints the card with no other
     * checks.
     */
    @Override
    public void onStatusChanged(LiveStatus liveStatus) {
        setCardStatus(liveStatus);
    }
}
