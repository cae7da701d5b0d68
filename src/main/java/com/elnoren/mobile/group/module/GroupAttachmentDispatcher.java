/*
 * Routes a tapped group attachment to the matching screen or action, chosen by the mission type.
 * Share links and chat groups open in web viewers, and notices open a notice detail screen. Live
 * courses go through a chain of decisions: whether a live session is already active in the app,
 * the course's live status and review fields, and whether the current account owns the stream. One
 * lazily created instance is shared, and dispatch is its only public entry. Each open method reads
 * its own part of the attachment and returns quietly when that part is missing.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.event.ChatCourseHolder;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@NBSInstrumented
public class GroupAttachmentDispatcher {

    public static final int TYPE_SHARE = 2;
    public static final int TYPE_NOTICE = 34;
    public static final int TYPE_LIVE = 17;
    public static final int TYPE_CHAT_GROUP = 37;

    /**
     * Shared instance, created by the first getInstance call and reused after that.
     */
    private static GroupAttachmentDispatcher instance;

    private GroupAttachmentDispatcher() {

    }

    /**
     * Checks for null before and inside the class lock, so only the callers that race at first
     * creation pay for synchronization.
     */
    public static GroupAttachmentDispatcher getInstance() {
        if (instance == null) {
            synchronized (GroupAttachmentDispatcher.class) {
                if (instance == null) {
                    instance = new GroupAttachmentDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when the context, the attachment or its mission is null. The live and
     * chat-group handlers get the whole attachment because they read att_chat_course and
     * att_chat_group rather than the mission.
     */
    public void dispatch(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_mission() == null || context == null) {
            return;
        }
        AttMission attMission = attachment.getAtt_mission();
        int type = attMission.getAtype();
        switch (type) {
            // Four type codes (2, 4, 14, 23) share the share-link path. Any code not listed here
            // falls to default and is ignored.
            case GroupAttachmentDispatcher.TYPE_SHARE:
            case 4:
            case 14:
            case 23:
                openShareUrl(attMission, context);
                break;
            case GroupAttachmentDispatcher.TYPE_NOTICE:
                openNotice(attMission, context);
                break;
            case GroupAttachmentDispatcher.TYPE_LIVE:
                openLiveCourse(attachment, context);
                break;
            case TYPE_CHAT_GROUP:
                openChatGroup(attachment, context);
                break;
            default:
                // 不支持的类型
                break;
        }
    }

    /**
     * Returns without opening anything when the attachment has no chat-group bean.
     */
    private void openChatGroup(Attachment attachment, Context context) {
        AttChatGroup bean = attachment.getAtt_chat_group();
        if (bean == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // Uses the first list picture as the logo, so a list of [a.png, b.png] gives a.png. A null
        // or empty list gives null.
        String logo = bean.getListPic() == null || bean.getListPic().isEmpty() ? null : bean.getListPic().get(0);
        String url = ApiUrls.getChatGroupUrl(bean.getGroupId(), bean.getGroupName(), logo);
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * A notice id of 0 counts as absent, so nothing opens.
     */
    private void openNotice(AttMission attMission, Context context) {
        int noticeId = attMission.getNoticeId();
        if (noticeId != 0) {
            Intent intent = new Intent(context, NoticeBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("noticeId", noticeId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Decides between toasts, confirm dialogs, switching the floating player, replay and live
     * play. It uses the app-wide live state and the course's LiveStatus and LiveParams.
     */
    private void openLiveCourse(Attachment attachment, Context context) {
        final AttChatCourse chatCourse = attachment.getAtt_chat_course();
        if (chatCourse == null) {
            return;
        }
        LiveStatus liveStatus = chatCourse.getLiveStatus();
        // A missing status becomes livestatus -1. That matches neither 1 nor 4 below, so the
        // course falls through to the plain play path.
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }
        HashMap description = chatCourse.getDescription();
        if (description == null) {
            return;
        }
        // The description is serialized once. The dialog listeners capture this string and pass it
        // to the launchers later.
        final String json = GsonProvider.getGson().toJson(description);
        if (json == null) {
            return;
        }
        // A live session is already running in the app, so this course cannot simply start a new
        // player.
        if (LiveStateManager.isLiveActive()) {
            if (liveStatus.getLivestatus() == 4) {
                LiveStateManager.showLiveStateToast(context);
            } else {
                final int liveType = LiveStateManager.getLiveType();
                // Only live type 1 can switch the floating player to another stream. Other types
                // just get the state toast.
                if (liveType == 1) {
                    LiveParams liveParams = chatCourse.getLiveParams();
                    if (liveParams == null) {
                        return;
                    }
                    // If the floating view already holds equal params, a dialog says this live is
                    // being watched. Otherwise the stream is switched, and a LiveException is only
                    // logged.
                    if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(context);
                        confirmDialog.setMessage("此直播正在观看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    } else {
                        try {
                            LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, chatCourse.getSubTitle());
                        } catch (LiveException e) {
                            Log.e("live_tag", Log.getStackTraceString(e));
                        }
                    }
                } else {
                    LiveStateManager.showLiveStateToast(context);
                }
            }
        } else {
            // No session is active and status is 4, so this is the replay branch.
            if (liveStatus.getLivestatus() == 4) {
                // When ifreview is 1, a dialog says replay is not supported and the method stops.
                if (liveStatus.getIfreview() == 1) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setMessage("此直播不支持回看").setPositiveButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                    return;
                }
                // When reviewCount is 1, the replay needs an m3u8 URL from the live params'
                // download URL. A missing params object, download URL or URL string leads to the
                // not-supported dialog.
                if (liveStatus.getReviewCount() == 1) {
                    String m3u8Url = null;
                    if (chatCourse.getLiveParams() != null && chatCourse.getLiveParams().getDownUrl() != null) {
                        m3u8Url = chatCourse.getLiveParams().getDownUrl().getM3u8Url();
                    }
                    if (StringUtils.isEmpty(m3u8Url)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(context);
                        confirmDialog.setMessage("此直播不支持回看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                        return;
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    // Replay starts only after the user confirms. Cancel just dismisses the
                    // dialog.
                    confirmDialog.setMessage(context.getString(R.string.live_reply)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // The JSON is parsed into a JSONObject and back, and any parse
                                // failure is caught below and printed. The result is then turned
                                // into LiveParams so isYunShi can pick the launcher.
                                JSONObject jsonObject = new JSONObject(json);
                                String replayStr = jsonObject.toString();
                                LiveParams liveParams = GsonProvider.getGson().fromJson(replayStr, LiveParams.class);
                                if (liveParams == null) {
                                    return;
                                }
                                // When isYunShi is 1, RkLauncher gets the parsed params. Otherwise
                                // LiveLauncher gets the raw JSON string.
                                if (liveParams.getIsYunShi() == 1) {
                                    RkLauncher.startLiveReplay(context, liveParams,
                                            chatCourse.getSubTitle());
                                } else {
                                    LiveLauncher.startLiveReplay(context, json, chatCourse.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();

                } else {
                    // For any other reviewCount, confirming opens a web review page built from the
                    // stream name. The page is marked with EXTRA_FROM CODE_15 and the course's
                    // toolbar type.
                    ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setMessage(context.getString(R.string.live_reply)).setPositiveButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LiveParams liveParams = chatCourse.getLiveParams();
                            if (liveParams != null) {
                                String url = ApiUrls.getLiveReviewUrl(liveParams.getStreamName());
                                WebViewerParams params = new WebViewerParams();
                                params.setUrl(url);
                                params.setToolbarType(chatCourse.getToolbarType());
                                Intent intent = new Intent(context, WebAppCommonViewer.class);
                                intent.putExtra("webViewerParams", params);
                                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_15);
                                context.startActivity(intent);
                            }
                        }
                    }).setNegativeButton(context.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            } else {
                // Status is anything but 4, including the -1 default, so the owner checks run
                // before play starts.
                LiveParams liveParams = chatCourse.getLiveParams();
                // The puid is turned into a string with "" + so it can be compared with the
                // account's puid. With modeType 1 and the same owner, a dialog says the user is
                // live on another device.
                if (liveParams != null && liveParams.getModeType() == 1 && StringUtils.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setMessage("你正在其他设备开启直播");
                    confirmDialog.setPositiveButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                    return;
                }
                // Status 1 and the same owner shows a dialog that the user is live now. Null live
                // params skip both owner checks.
                if (liveStatus.getLivestatus() == 1 && liveParams != null && StringUtils.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setMessage("正在直播");
                    confirmDialog.setPositiveButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                    return;
                }
                // Inside the chatting screen, the launch is handed off through a ChatCourseHolder
                // on the default EventBus. Elsewhere it launches directly, with the same isYunShi
                // split as replay.
                if (context instanceof ChattingActivity) {
                    EventBus.getDefault().post(new ChatCourseHolder(context, json, chatCourse, liveStatus.getLivestatus()));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String liveParamsStr = jsonObject.toString();
                        LiveParams params = GsonProvider.getGson().fromJson(liveParamsStr, LiveParams.class);
                        if (params == null) {
                            return;
                        }
                        if (params.getIsYunShi() == 1) {
                            RkLauncher.startLivePlay(context, params, chatCourse.getSubTitle());
                        } else {
                            LiveLauncher.startLivePlay(context, json, chatCourse.getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A blank share URL shows a toast and opens nothing. Otherwise the mission's title and URL go
     * to the common web viewer.
     */
    private void openShareUrl(AttMission attMission, Context context) {
        if (StringUtils.isBlank(attMission.getShareUrl())) {
            ToastUtils2.showToast(context, "活动链接不存在！");
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle(attMission.getTitle());
        params.setUrl(attMission.getShareUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
