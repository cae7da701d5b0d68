/*
 * Routes a tapped attachment to the screen or action that shows it. The route depends on the
 * attachment's type. openAttachment is the entry point: each case calls one opener, which reads
 * one typed payload off the Attachment and turns it into an Intent, a WebViewerParams for a web
 * viewer, a launcher call or an EventBus post. Many openers return at once when their payload is
 * null. Some static state is shared across calls: an optional operation callback that takes over
 * live-course attachments, a playlist provider consulted when a voice clip is played, and the live
 * status of the last live chat course opened. openChatCourse stores that live status, and
 * openLiveCourse reads it right after. The playlist provider must be set through setVoiceListener
 * for a tapped clip to play inside its list; without it the clip plays alone.
 */
package com.elnoren.mobile.attachment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.AppContextHolder;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.AppManager;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.fanya.common.model.ForwardCourse;
import com.elnoren.fanya.common.model.ForwardSetting;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttCourseInfo;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.GroupDiscussParm;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.AttCourseCeyan;
import com.elnoren.mobile.chat.event.ChatCourseHolder;
import com.elnoren.mobile.chat.event.CourseHolder;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.JoinChatMiddleActivity;
import com.elnoren.mobile.chat.ui.ShowLocationMapActivity;
import com.elnoren.mobile.chat.util.PacketMessageFactory;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.fanya.CourseJoiner;
import com.elnoren.mobile.fanya.CourseLauncher;
import com.elnoren.mobile.fanya.ui.CourseCloneMiddleActivity;
import com.elnoren.mobile.group.AttBook;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.elnoren.mobile.group.AttCourseCloneInfo;
import com.elnoren.mobile.group.AttDataFolder;
import com.elnoren.mobile.group.AttGroup;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.AttTopicFolder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupInfoLoader;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.module.GroupAttachmentDispatcher;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.JoinGroupMiddleActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.LoginInfoLauncher;
import com.elnoren.mobile.meeting.AttMeeting;
import com.elnoren.mobile.meeting.MeetingLauncher;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.widget.ViewAttachmentNewVoice;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.AttStudyRoom;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ui.BuildSubjectFolderActivity;
import com.elnoren.mobile.resource.ui.ResourceListFragment;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.intelligentclassroom.ShowScreenLauncher;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.wifi.AttWifiCard;
import com.elnoren.mobile.wifi.location.WifiPunchUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.selnevio.core.forward.ForwardApi;
import com.elnoren.reminder.data.RemindUtils;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every opener method here is static, so callers reach them through the class name without
 * building an instance.
 */
public class AttachmentOpener {

    /**
     * When non-null, openLiveCourse hands the whole attachment to this callback and does nothing
     * else. Because it is static, the callback applies to every later live-course tap from any
     * screen until it is replaced.
     */
    protected static AttachmentView.OperationCallback attachmentCallback;
    private ResourceOpener resourceHelper = new ResourceOpener();
    /**
     * Supplies the list of voice attachments around the tapped one, so that playback can start at
     * the tapped clip within that list. It is written by setVoiceListener and read on every voice
     * tap that does not pause.
     */
    private static ViewAttachmentNewVoice.PlaylistProvider voiceListener;

    /**
     * Dispatches on getAttachmentType. A type with no case falls through and nothing happens. The
     * four subject-like types share one branch: a subject payload with category 0 goes to
     * openSubject, and any other category goes to openChapter. A null subject payload opens
     * nothing.
     */
    public static void openAttachment(Context context, Attachment attachment) {
        switch (attachment.getAttachmentType()) {
            case Attachment.TYPE_SUBJECT:
            case Attachment.TYPE_NEWSPAPER:
            case Attachment.TYPE_RSS:
            case Attachment.TYPE_PERIODICAL:
                if (attachment.getAtt_subject() != null) {
                    if (attachment.getAtt_subject().getCategory() == 0) {
                        openSubject(context, attachment);
                    } else {
                        openChapter(context, attachment);
                    }
                }
                break;
            case Attachment.TYPE_TOPIC:
                openTopic(context, attachment);
                break;
            case Attachment.TYPE_PERSONAL_INFO:
                openUser(context, attachment);
                break;
            case Attachment.TYPE_NOTICE:
                openNotice(context, attachment);
                break;
            case Attachment.TYPE_REMIND:
                openRemind(context, attachment);
                break;
            case Attachment.TYPE_COURSE_CEYAN:
                openCourseCeyan(context, attachment);
                break;
            case Attachment.TYPE_RESOURCE_FOLDER:
                openResource(context, attachment);
                break;
            case Attachment.TYPE_NOTE_FOLDER:
                openNoteBook(context, attachment);
                break;
            case Attachment.TYPE_MISSION:
                // Mission attachments are not opened here but handed, whole, to the group module's
                // singleton dispatcher.
                GroupAttachmentDispatcher.getInstance().dispatch(context, attachment);
                break;
            case Attachment.TYPE_COURSE_INFO:
                openLesson(context, attachment);
                break;
            case Attachment.TYPE_STUDY_ROOM:
                openBookRoom(context, attachment);
                break;
            case Attachment.TYPE_GROUP:
                openGroupJoin(context, attachment);
                break;
            case Attachment.TYPE_COURSE:
                openCourseStudent(context, attachment);
                break;
            case Attachment.TYPE_APP_DOWNLOAD:
                openAppDownload(context, attachment);
                break;
            case Attachment.TYPE_MAP_LOCATION:
                openMapLocation(context, attachment);
                break;
            case Attachment.TYPE_RED_PACKET:
                openRedPacket(context, attachment);
                break;
            case Attachment.TYPE_WEB:
                openWebPage(context, attachment);
                break;
            case Attachment.TYPE_CHAT_COURSE:
                openChatCourse(context, attachment);
                break;
            case Attachment.TYPE_BUILDSUBJECT_FOLDER:
                openSpecialResFile(context, attachment);
                break;
            case Attachment.TYPE_MEETING:
                // Only the meeting payload is passed on, and openMeeting returns when that payload
                // is null.
                openMeeting(context, attachment.getAtt_meeting());
                break;
            case Attachment.TYPE_CLOUD_FILE:
                openCloudFile(context, attachment);
                break;
            case Attachment.TYPE_COURSE_CLONE:
                openCourseClone(context, attachment);
                break;
            case Attachment.TYPE_BOOK:
                openBook(context, attachment);
                break;
            case Attachment.TYPE_CLOUD_FOLDER:
                openCloudFolder(context, attachment);
                break;
            case Attachment.TYPE_WIFI_CARD:
                openWifiClockIn(context, attachment);
                break;
            case Attachment.TYPE_CLASS_QRCODE_INFO:
                openClassQRCode(context, attachment);
                break;
            case Attachment.TYPE_SCHEDULE:
                openSchedule(context, attachment);
                break;
            case Attachment.TYPE_CHAT_MESSAGE:
                // Chat-message attachments go to the schedule helper's chat opener, which receives
                // the whole attachment rather than an unwrapped payload.
                openMobileOaSchedule(context, attachment);
                break;
            case Attachment.TYPE_NOTE:
                openNote(context, attachment);
                break;
            case Attachment.TYPE_CHAT_GROUP:
                openChatGroup(context, attachment);
                break;
            case Attachment.TYPE_MICRO_COURSE:
                openMicroCourse(context, attachment);
                break;
            case Attachment.TYPE_SHARE_TEACHER_SCREEN:
                openShareTeacherScreen(context, attachment);
                break;
            case Attachment.TYPE_TOPIC_FOLDER:
                openTopicFolder(context, attachment);
                break;
            case Attachment.TYPE_DATA_FOLDER:
                openDataFolder(context, attachment);
                break;
            case Attachment.TYPE_VIDEO:
                openVideo(context, attachment);
                break;
            case Attachment.TYPE_VOICE:
                openVoice(context, attachment);
                break;
            case Attachment.TYPE_MEETING_NOTE:
                openMeetingNote(context, attachment);
                break;
        }
    }

    /**
     * Serializes the meeting-note payload with the shared Gson, wraps the text in a JSONObject and
     * hands it to the forward API, which decides where to go. Any exception from serialization,
     * JSON parsing or the forward call is caught and only printed, so a failing note leaves the
     * user on the current screen.
     */
    private static void openMeetingNote(Context context, Attachment attachment) {
        try {
            MeetingNote note = attachment.getAtt_meeting_note();
            if (note != null) {
                Gson gson = GsonProvider.getGson();
                JSONObject jsonObject = new JSONObject(gson.toJson(note));
                ForwardApi.getInstance().forward(context, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a video attachment, asking first when playback may cost mobile data. The warning needs
     * all three of these at once: the device is on a mobile network, at least one of the two
     * object ids is not blank, and the file length is above 2 MB. For example, a 3,000,000-byte
     * clip with objectId set shows the dialog on mobile data, while the same clip on Wi-Fi, or a
     * 1,000,000-byte clip, starts at once.
     */
    private static void openVideo(Context context, Attachment attachment) {
        AttVideo videoAttachment = attachment.getAtt_video();
        if (videoAttachment == null) {
            return;
        }

        // A second tap within 1000 ms is dropped, so a double tap cannot open two players or two
        // dialogs.
        if (CommonUtils.isFastClick(1000)) {
            return;
        }

        // 1024 * 1024 * 2 is 2,097,152 bytes. The test is strictly greater, so a clip of exactly
        // that length plays without the warning.
        boolean isNeedWarning = NetworkUtils.isMobileNetwork(context) &&
                (!StringUtils.isBlank(videoAttachment.getObjectId()) || !StringUtils.isBlank(videoAttachment.getObjectId2()))
                        && videoAttachment.getFileLength() > 1024 * 1024 * 2;
        if (isNeedWarning) {
            showNoWifiDialog(context, attachment);
        } else {
            startVideoActivity(context, attachment);
        }
    }

    /**
     * Hands the whole attachment, not only its video payload, to the video activity under the
     * extra key videoAttachment.
     */
    private static void startVideoActivity(Context context, Attachment attachment) {
        Intent intent = new Intent(context, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        context.startActivity(intent);
    }

    /**
     * Cancel has a null listener and only closes the dialog. Continue starts the same video
     * activity that openVideo would have started directly. The parameters are final because the
     * anonymous listener captures them.
     */
    private static void showNoWifiDialog(final Context context, final Attachment attachment) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.comment_no_wifi_message_without_size);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startVideoActivity(context, attachment);
            }
        });
        dialog.show();
    }

    /**
     * Returns the shared audio player's state only when the clip the player holds is the same clip
     * as the one given; otherwise it returns 0. A null attachment, no current attachment in the
     * player, or a current attachment without a voice payload all give 0.
     */
    private static int getVoicePlayState(Attachment attachment) {
        if (attachment != null) {
            AttVoice attVoice = attachment.getAtt_voice();
            AttachmentAudioPlayer player = AttachmentAudioPlayer.getInstance();
            Attachment attPlaying = player.getCurrentAttachment();
            if (attPlaying != null) {
                AttVoice attPlayingVoice = attPlaying.getAtt_voice();
                if (attPlayingVoice != null) {
                    // A clip whose two object ids are both blank is treated as local, so it
                    // matches the playing clip only by local path.
                    if (StringUtils.isBlank(attVoice.getObjectId2())
                            && StringUtils.isBlank(attVoice.getObjectId())
                            && StringUtils.isEqual(attVoice.getLocal_Path(), attPlayingVoice.getLocal_Path())) {
                        return player.getPlayState();
                    } else if (StringUtils.isEqual(attVoice.getObjectId2(), attPlayingVoice.getObjectId2())
                            && StringUtils.isEqual(attVoice.getObjectId(), attPlayingVoice.getObjectId())) {
                        return player.getPlayState();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Replaces the static provider. Setting null makes later voice taps play a one-item playlist.
     * The provider is held statically, so it stays in use after the screen that set it, until the
     * next call replaces it.
     */
    public static void setVoiceListener(ViewAttachmentNewVoice.PlaylistProvider listener) {
        voiceListener = listener;
    }

    /**
     * Finds the tapped clip in the provider's playlist and starts the shared player at that index.
     * The list is scanned once and the first match wins. The key comes from the tapped clip, in
     * priority order: objectId2 if not empty, else objectId, else the local path. A clip with none
     * of these never matches. For example, in a list [A, B, C] where B has the tapped clip's
     * objectId2, playback starts at index 1 and can continue to C.
     */
    private static void addVoiceToPlayList(Context context, Attachment attachment) {
        List<Attachment> plist = null;
        int index = -1;
        if (voiceListener != null) {
            plist = voiceListener.getPlaylist();
            if (plist != null && !plist.isEmpty()) {
                AttVoice voice = attachment.getAtt_voice();
                for (int i = 0; i < plist.size(); i++) {
                    AttVoice item = plist.get(i).getAtt_voice();
                    if (!StringUtils.isEmpty(voice.getObjectId2())) {
                        if (StringUtils.isEqual(voice.getObjectId2(), item.getObjectId2())) {
                            index = i;
                            break;
                        }
                    } else if (!StringUtils.isEmpty(voice.getObjectId())) {
                        if (StringUtils.isEqual(voice.getObjectId(), item.getObjectId())) {
                            index = i;
                            break;
                        }
                    } else if (!StringUtils.isEmpty(voice.getLocal_Path())) {
                        if (StringUtils.isEqual(voice.getLocal_Path(), item.getLocal_Path())) {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }

        // A missing provider, a null or empty list, or no match all fall back to a new list that
        // holds only the tapped attachment, played from index 0.
        if (plist == null || index < 0) {
            plist = new ArrayList<>();
            plist.add(attachment);
            index = 0;
        }
        // The player is started on the top activity from AppManager rather than on the passed
        // context.
        AttachmentAudioPlayer.getInstance().play(AppManager.getInstance().getTopActivity(), plist, index);
    }

    /**
     * Acts as a play/pause toggle for one clip. Any other state, including 0 for a different clip
     * or an idle player, starts playback through the playlist lookup, which also replaces what was
     * playing.
     */
    private static void openVoice(Context context, Attachment attachment) {
        int playState = getVoicePlayState(attachment);
        // 1: the same voice is playing right now
        if (playState == 1) {
            AttachmentAudioPlayer.getInstance().pausePlayback();
        } else {
            addVoiceToPlayList(context, attachment);
        }
    }

    /**
     * Turns a shared data-folder payload into a Resource and a Group, then opens that group's
     * resource view. The folder id is copied into cfid, key and id. The folder fields are stored
     * twice: as a JSON content string and as a FolderInfo object. Only id, bbsid and name are
     * taken from the folder's group info.
     */
    private static void openDataFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_datafolder() == null) return;
        try {
            AttDataFolder attDataFolder = attachment.getAtt_datafolder();
            Resource resource = new Resource();
            // The same fixed catalog id is set by openBuildSubjectFolder, so both folder paths
            // produce resources of one catalog.
            resource.setCataid("100000017");
            resource.setCfid(attDataFolder.getFolderId());
            resource.setKey(String.valueOf(attDataFolder.getFolderId()));
            resource.setId(String.valueOf(attDataFolder.getFolderId()));

            // The content JSON carries cfid, folderName, pid and shareType. It mirrors the
            // FolderInfo set below, except that folderType appears only in the FolderInfo.
            JSONObject content = new JSONObject();
            content.put("cfid", attDataFolder.getFolderId());
            content.put("folderName", attDataFolder.getFolderName());
            content.put("pid", attDataFolder.getParentFid());
            content.put("shareType", attDataFolder.getShareType());
            AttGroup aGroup = attDataFolder.getGroupInfo();
            resource.setContent(content.toString());

            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setCfid(attDataFolder.getFolderId());
            folderInfo.setFolderName(attDataFolder.getFolderName());
            folderInfo.setFolderType(attDataFolder.getFolderType());
            folderInfo.setShareType(attDataFolder.getShareType());
            folderInfo.setPid(attDataFolder.getParentFid());
            resource.setContents(folderInfo);

            Group group = new Group();
            group.setId(aGroup.getId());
            group.setBbsid(aGroup.getBbsId());
            group.setName(aGroup.getName());

            GroupNavigator.openGroupResource(context, group, resource, 1, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the uuid, circle id and name from the payload into a TopicFolder, then opens the list
     * of topics in that folder. The Group that goes with it carries only the id and bbsid from the
     * payload's group info. The from extra is set to 10 for the receiving activity.
     */
    private static void openTopicFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_topicfolder() == null) return;
        AttTopicFolder attTopicFolder = attachment.getAtt_topicfolder();
        TopicFolder topicFolder = new TopicFolder();
        topicFolder.setFolder_uuid(attTopicFolder.getFolder_uuid());
        topicFolder.setCircleId(attTopicFolder.getCircleId());
        topicFolder.setName(attTopicFolder.getName());

        Intent intent = new Intent(context, TopicListInFolderActivity.class);
        Bundle bundle = new Bundle();
        Group group = new Group();
        AttGroup aGroup = attTopicFolder.getGroupInfo();
        group.setId(aGroup.getId());
        group.setBbsid(aGroup.getBbsId());

        bundle.putParcelable("group", group);
        bundle.putInt("from", 10);
        bundle.putParcelable("folder", topicFolder);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens schedule detail only when the attachment carries a schedule payload; otherwise it does
     * nothing.
     */
    private static void openSchedule(Context context, Attachment attachment) {
        ScheduleInfo json = attachment.getAtt_schedule();
        if (json != null) {
            ScheduleHelper.startDetail(context, json);
        }
    }

    private static void openMobileOaSchedule(Context context, Attachment attachment){
        ScheduleHelper.openChatFromAttachment(context,attachment);
    }


    /**
     * Shows the class QR code page in the common web viewer, titled with the course name. The
     * close-button-on-forward-page flag is set to 1, as for the book and web-page attachments.
     */
    private static void openClassQRCode(Context context, Attachment attachment) {
        AttClassQRCodeInfo attClassQRCodeInfo = attachment.getAtt_class_qrcode_info();
        if (attClassQRCodeInfo == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(attClassQRCodeInfo.getUrl());
        params.setTitle(attClassQRCodeInfo.getCourseName());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Opens a single note in the note viewer. The note is identified by its notebook cid and its
     * own cid, the notebook name is passed alongside, and CODE_21 is set as the EXTRA_FROM origin.
     */
    private static void openNote(Context context, Attachment attachment) {
        AttNote atNote = attachment.getAtt_note();
        if (atNote == null) {
            return;
        }

        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_21);
        intent.putExtra("notebookCid", atNote.getNoteBookCid());
        intent.putExtra("notebookName", atNote.getNoteBookName());
        intent.putExtra("noteId", atNote.getCid());
        context.startActivity(intent);
    }

    /**
     * Live status of the most recently opened live chat course. openChatCourse writes it, through
     * setLiveStatus, just before calling openLiveCourse, which reads it. A later tap overwrites
     * it.
     */
    private static LiveStatus currentLiveStatus;

    /**
     * Picks one way to open a chat course by checking conditions in this order. Type 3 with a
     * group joins the course if needed and opens the group's topic list. Type 5 posts a
     * CourseHolder event. Type 4 records the live status and opens the live course. Any other
     * attachment with a non-blank url opens that url. Last, type 1 with a course id launches the
     * teacher or student course view. For example, a type 1 attachment that also has a url goes to
     * openCourseUrl, because the url test comes first.
     */
    private static void openChatCourse(Context context, Attachment attachment) {
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        if (chatCourse == null) {
            return;
        }

        // The teacher flag comes from CourseChatActivity's static current course and stays false
        // when there is none, such as when the tap comes from another screen.
        boolean isTeacher = false;
        if (CourseChatActivity.currentCourse != null) {
            isTeacher = CourseChatActivity.currentCourse.isTeacher();
        }
        AttCourseInfo course = chatCourse.getCourseInfo();
        if (chatCourse.getType() == 3 && chatCourse.getGroup() != null) {
            GroupDiscussParm ge = chatCourse.getGroup();
            joinCourseIfNeeded(context, chatCourse, isTeacher);
            GroupNavigator.openTopicList(context, ge.getGroupId(), ge.getGroupbbsid(), null);
        } else if (chatCourse.getType() == 5) {
            EventBus.getDefault().post(new CourseHolder(chatCourse));
        } else if (chatCourse.getType() == 4) {
            // The raw status from the attachment is stored first. A null status also sets
            // liveStatusMissing.
            currentLiveStatus = chatCourse.getLiveStatus();
            if (currentLiveStatus == null) {
                liveStatusMissing = true;
            }
            // setLiveStatus turns a null status into one with livestatus -1, so the null guard at
            // the start of openLiveCourse does not stop this path.
            setLiveStatus(currentLiveStatus);
            openLiveCourse(context, attachment);

        } else if (!StringUtils.isBlank(chatCourse.getUrl())) {
            openCourseUrl(context, chatCourse, isTeacher);
        } else if (chatCourse.getType() == 1 && course != null && !StringUtils.isBlank(course.getCourseid())) {
            if (isTeacher) {
                // The course info is serialized back to JSON because the launchers take a JSON
                // string.
                CourseLauncher.launchTeacherCourse(context, GsonProvider.getGson().toJson(course));
            } else {
                CourseLauncher.launchStudentCourse(context, GsonProvider.getGson().toJson(course));
            }
        }
    }

    /**
     * Set to true when a type 4 chat course arrives without a live status. This class never sets
     * it back to false.
     */
    private static boolean liveStatusMissing;

    /**
     * Decides between watching, replaying or refusing a live course. The decision uses three
     * inputs: the stored live status, the app-wide live state and the attachment's live params.
     * Three main paths follow: a live is already active, nothing is active and this live has
     * ended, or nothing is active and this live has any other status, in which case it is started
     * unless the current account is the one broadcasting.
     */
    private static void openLiveCourse(Context context, Attachment attachment) {
        if (currentLiveStatus == null) {
            return;
        }
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        if (attachmentCallback != null) {
            attachmentCallback.onOperation(attachment);
        } else {
            // The course's description map is serialized to JSON. That JSON is later parsed into
            // the LiveParams used to launch or replay, so with no description there is nothing to
            // launch and the method returns.
            HashMap<String, Object> result = chatCourse.getDescription();
            String json = null;
            if (result != null) {
                json = GsonProvider.getGson().toJson(result);
            }
            if (json == null) {
                return;
            }
            // With a live already active, this branch never opens a new screen. It shows a state
            // toast, reports that the same stream is already playing, or switches the floating
            // player to the new stream.
            if (LiveStateManager.isLiveActive()) {
                //当前有直播
                if (currentLiveStatus.getLivestatus() == 4) {
                    //当前直播已经结束
                    LiveStateManager.showLiveStateToast(context);
                } else {
                    // Only an active live of type 1 can be swapped in the floating view. Every
                    // other active type just gets the toast.
                    if (LiveStateManager.getLiveType() != 1) {
                        LiveStateManager.showLiveStateToast(context);

                    } else {
                        LiveParams newbean = chatCourse.getLiveParams();
                        if (newbean == null) {
                            return;
                        }
                        // LiveParams.equals decides whether the tapped live is the one the
                        // floating player already shows. If it is, only an OK notice is shown, and
                        // the stream is not restarted.
                        if (newbean.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(context);
                            confirmDialog.setMessage("此直播正在观看").setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            confirmDialog.show();
                        } else {
                            try {
                                // A LiveException from switching streams is only logged under the
                                // live_tag tag, so the user sees no message.
                                LivePlayerManager.getInstance().getFloatView().start(newbean, chatCourse.getSubTitle());
                            } catch (LiveException e) {
                                Log.e("live_tag", e.getMessage());
                            }
                        }
                    }
                }
            } else {
                // Here nothing is active and the tapped live has ended. What happens next depends
                // on ifreview and reviewCount.
                if (currentLiveStatus.getLivestatus() == 4) {
                    // An ifreview value of 1 leads only to a notice that replay is not supported,
                    // so replay is offered only for other values.
                    if (currentLiveStatus.getIfreview() == 1) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(context);
                        confirmDialog.setMessage("此直播不支持回看").setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    } else {
                        // When reviewCount is not 1, replay opens a web page built from the stream
                        // name. When reviewCount is exactly 1, replay needs an m3u8 address and
                        // goes through the live launchers.
                        if (currentLiveStatus.getReviewCount() != 1) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(context);
                            confirmDialog.setMessage(AppContextHolder.getString(R.string.live_reply)).setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The live params are read again when the user confirms. If
                                    // they are null at that point, confirming does nothing.
                                    LiveParams liveParams = chatCourse.getLiveParams();
                                    if (liveParams != null) {
                                        String reviewUrl = ApiUrls.liveReviewUrl(liveParams.getStreamName());
                                        WebViewerParams params = new WebViewerParams();
                                        params.setUrl(reviewUrl);
                                        params.setToolbarType(chatCourse.getToolbarType());
                                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                                        intent.putExtra("webViewerParams", params);
                                        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_15);
                                        context.startActivity(intent);
                                    }

                                }
                            }).setNegativeButton(AppContextHolder.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            confirmDialog.show();
                        } else {
                            // The m3u8 address is only checked for presence. The replay itself is
                            // started from the description JSON, not from this url.
                            String url = null;
                            if (chatCourse.getLiveParams() != null) {
                                if (chatCourse.getLiveParams().getDownUrl() != null) {
                                    url = chatCourse.getLiveParams().getDownUrl().getM3u8Url();
                                }
                            }
                            if (StringUtils.isEmpty(url)) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                                confirmDialog.setMessage("此直播不支持回看").setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                confirmDialog.show();
                            } else {
                                // The JSON string is copied to a final local, because json is
                                // assigned twice above and so cannot be captured by the anonymous
                                // listener.
                                String finalJson = json;
                                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                                confirmDialog.setMessage(AppContextHolder.getString(R.string.live_reply)).setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            JSONObject jsonObject = new JSONObject(finalJson);
                                            // The JSON goes through JSONObject before Gson parses
                                            // it into LiveParams. When isYunShi is 1, RkLauncher
                                            // replays from the parsed params; any other value
                                            // makes LiveLauncher replay from the raw JSON. Any
                                            // failure is printed and ignored.
                                            LiveParams newbean = GsonProvider.getGson().fromJson(jsonObject.toString(), LiveParams.class);
                                            if (newbean != null) {
                                                if (newbean.getIsYunShi() == 1) {
                                                    RkLauncher.startReplay(context, newbean, chatCourse.getSubTitle());
                                                } else {
                                                    LiveLauncher.startReplay(context, finalJson, chatCourse.getSubTitle());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton(AppContextHolder.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });
                                confirmDialog.show();
                            }
                        }
                    }
                } else {

                    // Here nothing is active and the live has not ended. Before launching, the
                    // live is refused when its puid equals the current account's puid. The first
                    // check applies to mode type 1 at any status, the second to status 1 at any
                    // mode type. For example, a live with puid 42, mode type 0 and status 1 is
                    // refused for account puid 42 by the second check only.
                    LiveParams liveParams = chatCourse.getLiveParams();
                    if (liveParams != null) {
                        if (liveParams.getModeType() == 1) {
                            // The live's puid is turned into a string so it can be compared as
                            // text with the account's puid.
                            if (StringUtils.isEqual(liveParams.getPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                                confirmDialog.setMessage("你正在其他设备开启直播");
                                confirmDialog.setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                confirmDialog.show();
                                return;
                            }
                        }
                    }
                    if (currentLiveStatus.getLivestatus() == 1 && liveParams != null) {
                        if (StringUtils.isEqual(liveParams.getPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid())) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(context);
                            confirmDialog.setMessage("你正在其他设备开启直播");
                            confirmDialog.setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            confirmDialog.show();
                            return;
                        }
                    }

                    // Inside a chat screen, the launch is not done here: a ChatCourseHolder event
                    // carries the JSON, the chat course and the status to whichever subscriber
                    // handles it. Elsewhere the live is launched directly.
                    if (context instanceof ChattingActivity) {
                        EventBus.getDefault().post(new ChatCourseHolder(context, json, chatCourse, currentLiveStatus.getLivestatus()));
                    } else {
                        // Show Live Now
                        try {
                            // Uses the same launcher choice as the replay path, but starts the
                            // live instead of a replay. Parse or launch failures are printed and
                            // ignored.
                            JSONObject jsonObject = new JSONObject(json);
                            LiveParams newbean = GsonProvider.getGson().fromJson(jsonObject.toString(), LiveParams.class);
                            if (newbean != null) {
                                if (newbean.getIsYunShi() == 1) {
                                    RkLauncher.startLive(context, newbean, chatCourse.getSubTitle());
                                } else {
                                    LiveLauncher.startLive(context, json, chatCourse.getSubTitle());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }

            }
        }
    }

    /**
     * Stores the given status as the current one. A null status is replaced by a new LiveStatus
     * with livestatus -1, so code that reads the stored status afterwards never finds null.
     */
    private static void setLiveStatus(LiveStatus attLiveStatus) {
        if (attLiveStatus == null) {
            attLiveStatus = new LiveStatus();
            attLiveStatus.setLivestatus(-1);
        }

        currentLiveStatus = attLiveStatus;
        int type = attLiveStatus.getLivestatus();

    }

    private static void openShareTeacherScreen(Context context, Attachment attachment) {
        ShowScreenLauncher.startTeacherScreen(context, attachment.getAtt_shareTeacherScreen().getData());
    }

    /**
     * Builds the course page url by appending query parameters, then opens it in the common web
     * viewer for a result. The steps run in order: skip fast repeat taps, add ? or & so that more
     * parameters can follow, fill in or add classId, join the course if needed, append tid (the
     * account uid), set uid (the account puid), then append ut. For example, url x?a=1 with class
     * id 7, account uid 5 and puid 9, opened by a student, becomes
     * x?a=1&classId=7&tid=5&uid=9&ut=s.
     */
    private static void openCourseUrl(Context context, AttChatCourse chatCourse, boolean isTeacher) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        String url = chatCourse.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String tid = AccountManager.getInstance().getCurrentAccount().getUid();
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }

        if (chatCourse.getCourseInfo() != null) {
            String classid = chatCourse.getCourseInfo().classid;
            // A blank class id or a class id of 0 leaves the url's classId untouched.
            if (!StringUtils.isBlank(classid) && !"0".equals(classid)) {
                // An empty classId placeholder followed by & is filled in place. A url that
                // already has a classId with a value keeps it, and the class id is appended only
                // when no classId exists at all.
                if (url.contains("classId=&")) {
                    url = url.replace("classId=", "classId=" + classid);
                } else if (!url.contains("classId=")) {
                    url += "classId=" + classid + "&";
                }
            }
        }

        joinCourseIfNeeded(context, chatCourse, isTeacher);
        url += "tid=" + tid + "&";
        // An existing uid with a value is kept. Only an empty uid= directly followed by & is
        // filled with the puid.
        if (!url.contains("uid=")) {
            url += "uid=" + uid;
        } else {
            if (url.contains("uid=&")) {
                url = url.replace("uid=&", "uid=" + uid + "&");
            }
        }
        // ut is t for a teacher and s for anyone else, using the same flag that decided whether
        // the course is joined.
        url += "&ut=" + (isTeacher ? "t" : "s");
        // The cast to Activity when starting for a result requires the context to be an Activity,
        // unlike most other openers here.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(chatCourse.getToolbarType());
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_15);
        ((Activity) context).startActivityForResult(intent, 65328);
    }

    /**
     * Joins the course only when the chat course has no general info and the viewer is not a
     * teacher. The join uses the current account's puid and the chat course's aid turned into
     * text.
     */
    private static void joinCourseIfNeeded(Context context, AttChatCourse chatCourse, boolean isTeacher) {
        if (chatCourse.getGeneral() == null && !isTeacher) {
            CourseJoiner joiner = new CourseJoiner(context);
            joiner.joinCourse(chatCourse.getAid() + "",
                    AccountManager.getInstance().getCurrentAccount().getPuid());
        }
    }

    /**
     * Starts the Wi-Fi punch screen with the clock-in payload, and does nothing when there is no
     * payload.
     */
    private static void openWifiClockIn(Context context, Attachment attachment) {
        AttWifiCard attWifiCard = attachment.getAtt_ClockIn();
        if (attWifiCard != null) {
            WifiPunchUtil.startPunchMainActivity(context, attWifiCard);
        }
    }

    /**
     * Builds a minimal Course from the clone info: the course id, name, logo as imageurl and
     * teacher as teacherfactor. This course and the clone JSON are passed as parcelables to the
     * clone middle activity.
     */
    private static void openCourseClone(Context context, Attachment attachment) {
        AttCourseCloneInfo attCourseCloneInfo = attachment.getAttCourseCloneInfo();
        Course course = new Course();
        course.id = attCourseCloneInfo.getCourseId();
        course.name = attCourseCloneInfo.getCourseName();
        course.imageurl = attCourseCloneInfo.getCourseLogo();
        course.teacherfactor = attCourseCloneInfo.getCourseTeacher();
        CourseCloneJson courseCloneJson = attCourseCloneInfo.getCloneJson();
        Intent intent = new Intent(context, CourseCloneMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("cloneData", courseCloneJson);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Shows the book url in the common web viewer, titled with the book title, with the
     * close-button flag set to 1.
     */
    private static void openBook(Context context, Attachment attachment) {
        AttBook attBook = attachment.getAtt_book();
        if (attBook == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(attBook.getBookUrl());
        params.setTitle(attBook.getBookTitle());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Opens a cloud folder only when it carries share info, and then in CloudFragment.SHARE_MODE.
     * The numeric arguments and the empty list are passed to CloudFileListActivity.start as they
     * stand.
     */
    private static void openCloudFolder(Context context, Attachment attachment) {
        if (attachment.getAtt_cloudFolder() != null) {
            CloudDiskFile1 attCloudFolder = attachment.getAtt_cloudFolder();
            if (attCloudFolder.getShareInfo() != null) {
                CloudFileListActivity.start(context, attCloudFolder, 0, 10, 0, 0, new ArrayList(), CloudFragment.SHARE_MODE, -1);
            }
        }
    }

    /**
     * Loads group info for the ceyan url first, and shows the loader's dialog while the request
     * runs. On success the returned enc is appended as examEnc and that link is opened; on failure
     * the plain url is opened. So the page opens with either outcome, and an empty url opens
     * nothing. For example, url u?id=1 with enc k opens u?id=1&examEnc=k.
     */
    public static void openCourseCeyan(final Context context, Attachment attachment) {
        final AttCourseCeyan courseCeyan = attachment.getAtt_course_ceyan();
        final String url = courseCeyan.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final GroupInfoLoader loader = GroupInfoLoader.getInstance();
        loader.loadGroupInfo(context, url, new GroupInfoLoader.LoadCallback() {
            @Override
            public void onStart() {
                loader.showDialog(context);
            }

            @Override
            public void onSuccess(String enc) {
                // The dialog is dismissed only after the viewer has been started, both here and in
                // onFailure.
                String link = url + "&examEnc=" + enc;
                openCeyanUrl(context, link, courseCeyan);
                loader.dismissDialog();
            }

            @Override
            public void onFailure(String errorMsg) {
                openCeyanUrl(context, url, courseCeyan);
                loader.dismissDialog();
            }
        });
    }

    /**
     * Opens the given link in the common web viewer with the ceyan payload's toolbar type. Both
     * outcomes of the group-info load use it.
     */
    private static void openCeyanUrl(Context context, String url, AttCourseCeyan courseCeyan) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(courseCeyan.getToolbarType());
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Passes the reminder's creation time, happen time and content to RemindUtils, which opens the
     * reminder detail.
     */
    public static void openRemind(Context context, Attachment attachment) {
        AttRemind remind = attachment.getAtt_remind();
        RemindUtils.openDetail(context, remind.getCreatTime(), remind.getHappenTime(), remind.getRemindContent());
    }

    /**
     * Opens the notice body, passing both the notice id and the whole notice. The tag selects the
     * origin code: topicDiscuss gives CODE_25, homework gives CODE_24, and any other tag sets no
     * EXTRA_FROM. EXTRA_FROM2 is CODE_21 in every case.
     */
    public static void openNotice(Context context, Attachment attachment) {
        NoticeInfo info = attachment.getAtt_notice();
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        intent.putExtra("noticeId", info.getId());
        intent.putExtra("notice", info);
        if ("topicDiscuss".equals(info.getTag())) {
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_25);
        } else if ("homework".equals(info.getTag())) {
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_24);
            // For homework opened from a course chat, the class id is read from
            // CourseChatActivity's static current course, not from the cast activity instance.
            if (context instanceof CourseChatActivity) {
                CourseChatActivity ccat = (CourseChatActivity) context;
                intent.putExtra("clazzId", CourseChatActivity.currentCourse.classid);
            }
        }
        intent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_21);
        context.startActivity(intent);
    }

    /**
     * Opens a user profile, which needs at least one of uid and puid. With both empty, a toast
     * saying the user ID does not exist is shown instead.
     */
    public static void openUser(Context context, Attachment attachment) {
        if (attachment.getAtt_user() == null) {
            return;
        }
        UserForwordInfo info = attachment.getAtt_user();
        if (StringUtils.isEmpty(info.getUid()) && StringUtils.isEmpty(info.getPuid())) {
            ToastUtils2.showToast(context, "用户ID不存在");
        } else {
            LoginInfoLauncher.start(context, info.getUid(), info.getPuid());
        }
    }

    /**
     * Builds the topic body intent from the topic and its group. The last argument, 2, is passed
     * to createIntent as it stands.
     */
    public static void openTopic(Context context, Attachment attachment) {
        AttTopic attTopic = attachment.getAtt_topic();
        if (attTopic != null) {
            Intent intent = TopicBodyFragment.createIntent(context, attTopic.getAtt_group(), attTopic, 2);
            context.startActivity(intent);
        }
    }

    /**
     * Public wrapper that opens a subject through openSubjectLink; openChapter is the matching
     * wrapper for chapters.
     */
    public static void openSubject(Context context, Attachment attachment) {
        openSubjectLink(context, attachment);
    }

    public static void openChapter(Context context, Attachment attachment) {
        openChapterLink(context, attachment);
    }

    /**
     * Requires settings to be present. A subject that is not a newspaper and has both an aid and
     * an app url is opened through ResourceOpener as a Resource. Everything else, including every
     * newspaper, opens the subject link in the common web viewer. For example, a newspaper whose
     * settings have both aid and appurl still opens as a web page.
     */
    private static void openSubjectLink(Context context, Attachment attachment) {

        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject != null && attSubject.getSettings() != null) {
            if (attachment.getAttachmentType() != Attachment.TYPE_NEWSPAPER
                    && !StringUtils.isEmpty(attSubject.getSettings().getAid()) && !StringUtils.isEmpty(attSubject.getSettings().getAppurl())) {

                Resource resource = buildSubjectResource(attachment);
                ResourceOpener opener = new ResourceOpener();
                opener.openResource(context, null, resource);

            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(attSubject.getSubjectLink());
                params.setTitle(attSubject.getSubjectTitle());
                int useClientTool = attSubject.getSettings().getUseClientTool();
                // A useClientTool value of 0 is sent as 2; any other value is passed through
                // unchanged.
                params.setUseClientTool(useClientTool == 0 ? 2 : useClientTool);
                params.setShowCloseBtnOnForwardPage(1);
                Intent intent = new Intent(context, WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Uses the same web-viewer route as the subject fallback, but with the chapter link and title.
     * Here useClientTool is passed unchanged, so 0 stays 0.
     */
    private static void openChapterLink(Context context, Attachment attachment) {
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject != null && attSubject.getSettings() != null) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(attSubject.getChapterLink());
            params.setTitle(attSubject.getChapterTitle());
            params.setUseClientTool(attSubject.getSettings().getUseClientTool());
            params.setShowCloseBtnOnForwardPage(1);
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a Resource for the four subject-like types. Any other type, a null subject or an
     * exception returns null. The type selects a fixed catalog id and catalog name, the key is the
     * settings' aid, and the content is the settings serialized by Gson.
     */
    private static Resource buildSubjectResource(Attachment attachment) {
        if (attachment.getAttachmentType() == Attachment.TYPE_PERIODICAL
                || attachment.getAttachmentType() == Attachment.TYPE_SUBJECT
                || attachment.getAttachmentType() == Attachment.TYPE_RSS
                || attachment.getAttachmentType() == Attachment.TYPE_NEWSPAPER
                ) {
            AttSubject attSubject = attachment.getAtt_subject();
            if (attSubject != null) {
                try {
                    Resource resource = new Resource();
                    if (attachment.getAttachmentType() == Attachment.TYPE_PERIODICAL) {
                        resource.setCataid("100000006");
                        resource.setCataName("期刊");
                    } else if (attachment.getAttachmentType() == Attachment.TYPE_NEWSPAPER) {
                        resource.setCataid("100000005");
                        resource.setCataName("报纸");
                    } else if (attachment.getAttachmentType() == Attachment.TYPE_RSS) {
                        resource.setCataid("100000008");
                        resource.setCataName("网络阅读");
                    } else {
                        resource.setCataid("100000001");
                        resource.setCataName("专题");
                    }
                    // Settings are read without a null check here; openSubjectLink, the only
                    // caller shown, has already checked them.
                    resource.setKey(attSubject.getSettings().getAid());
                    JSONObject bigObj = new JSONObject(GsonProvider.getGson().toJson(attSubject.getSettings()));
                    String otherConfig = attSubject.getSettings().getOtherConfig();
                    // otherConfig is held as a string. It is parsed and nested as an object, so
                    // the content stays one JSON document. When it is empty the key is removed,
                    // and when it is not valid JSON the exception is caught and null is returned.
                    if (StringUtils.isEmpty(otherConfig)) {
                        bigObj.remove("otherConfig");
                    } else {
                        JSONObject obj = new JSONObject(otherConfig);
                        bigObj.put("otherConfig", obj);
                    }
                    resource.setContent(bigObj.toString());
                    return resource;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static void openCloudFile(Context context, Attachment attachment) {
        startCloudDetails(context, attachment);
    }

    /**
     * Converts the attachment with CloudDiskFileUtils.fromAttachment and passes the result as the
     * cloudFile parcelable to the cloud detail screen.
     */
    private static void startCloudDetails(Context context, Attachment attachment) {
        Intent intent = new Intent(context, CloudDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cloudFile", CloudDiskFileUtils.fromAttachment(attachment));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens a shared study room. A match on either uid or puid counts as the sharer. The sharer's
     * own resource screen gets isShowBackBtn inside an args bundle. Anyone else gets
     * ResourceListFragment in the container activity, with the sharer's name, puid and uid in a
     * data bundle.
     */
    private static void openBookRoom(Context context, Attachment attachment) {
        AttStudyRoom attStudyRoom = attachment.getAtt_bookroom();
        if (attStudyRoom == null) {
            return;
        }
        Account loginAccount = AccountManager.getInstance().getCurrentAccount();
        //当前用户是否是分享者，若是则进入显示资源库页面，否则显示其他人的资源库
        if (StringUtils.isEqual(loginAccount.getUid(), attStudyRoom.getUid()) || StringUtils.isEqual
                (loginAccount.getPuid(), attStudyRoom.getpUid())) {
            Intent intent = new Intent(context, ResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", bundle);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ContainerFragmentActivity.class);
            intent.putExtra("class", ResourceListFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putString("name", attStudyRoom.getUserName());
            bundle.putString("puid", attStudyRoom.getpUid());
            bundle.putString("uid", attStudyRoom.getUid());
            intent.putExtra("data", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a group's share page in the web app viewer with client tool 1. It uses the share url
     * when there is one, and otherwise a check-circle url built from the invite code and a
     * circleId parameter string. For example, group id 12 without a share url gives the parameter
     * {circleId:12}.
     */
    private static void openGroupShare(Context context, Attachment attachment) {
        AttGroupInfo attGroup = attachment.getAtt_group();
        if (attGroup == null) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        String url;
        if (!StringUtils.isEmpty(attGroup.getShareUrl())) {
            url = attGroup.getShareUrl();
        } else {
            String circleParam = "{circleId:" + attGroup.getGroupId() + "}";
            url = ApiUrls.checkCircleUrl(attGroup.getInviteCode(), circleParam);
        }

        params.setUrl(url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Hands the whole group info, as a parcelable, to the join-group middle activity.
     */
    private static void openGroupJoin(Context context, Attachment attachment) {
        AttGroupInfo group = attachment.getAtt_group();
        if (group == null) {
            return;
        }
        Intent intent = new Intent(context, JoinGroupMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("attGroupInfo", group);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Converts the forwarded course setting into a Clazz and opens the student course view with
     * the knowledge id and origin. An Activity context starts it for a result with request code
     * 17671, so the caller's onActivityResult can react. Any other context simply starts it.
     */
    private static void openCourseStudent(Context context, Attachment attachment) {
        AttCourse attCourse = attachment.getAtt_course();
        if (attCourse == null) {
            return;
        }
        Intent intent = new Intent(context, StudentCourseActivity.class);
        Clazz clazz = toClazz(attCourse.getforwardCourse());
        // The cast to Parcelable selects the Parcelable overload of putExtra.
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
        intent.putExtra("from", attCourse.getComeFrom());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 17671);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Public method with the same steps as openCourseStudent, so code outside this class can open
     * a course attachment directly.
     */
    public static void openCourse(Context context, Attachment attachment) {
        AttCourse attCourse = attachment.getAtt_course();
        if (attCourse == null) {
            return;
        }
        Intent intent = new Intent(context, StudentCourseActivity.class);
        Clazz clazz = toClazz(attCourse.getforwardCourse());
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
        intent.putExtra("from", attCourse.getComeFrom());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 17671);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Takes the first entry of the setting's course data list, so that list must hold at least one
     * course. The remaining clazz fields are copied one to one from the setting.
     */
    private static Clazz toClazz(ForwardSetting setting) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        ForwardCourse fc = setting.getCourse().getData().get(0);
        course.id = fc.getId();
        course.imageurl = fc.getImageurl();
        course.name = fc.getName();
        course.teacherfactor = fc.getTeacherfactor();
        clazz.course = course;
        clazz.id = setting.getId();
        clazz.bbsid = setting.getBbsid();
        clazz.chatid = setting.getChatid();
        clazz.isretire = setting.getIsretire();
        clazz.isstart = setting.isstart();
        clazz.isthirdaq = setting.getIsthirdaq();
        clazz.state = setting.getState();
        return clazz;
    }

    /**
     * Requires both the lesson payload and a non-empty surl. The url opens in the web app viewer
     * with the fixed title 加入课程 and client tool 1.
     */
    private static void openLesson(Context context, Attachment attachment) {
        if (attachment.getAtt_lesson() == null) {
            return;
        }
        String url = attachment.getAtt_lesson().getSurl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle("加入课程");
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Opens the app's download url in the web app viewer with client tool 1.
     */
    private static void openAppDownload(Context context, Attachment attachment) {
        AppDownLoadObj appObj = attachment.getAtt_appdownload();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(appObj.getDownloadUrl());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Passes the location payload unchanged to the map screen, with no null check.
     */
    private static void openMapLocation(Context context, Attachment attachment) {
        Intent intent = new Intent(context, ShowLocationMapActivity.class);
        intent.putExtra("mapLocation", attachment.getAtt_map_location());
        context.startActivity(intent);
    }

    /**
     * Only the red packet id is passed on; PacketMessageFactory does the opening from that id.
     */
    private static void openRedPacket(Context context, Attachment packet) {
        AttRedPacket redPacket = packet.getAtt_red_packet();
        if (redPacket == null) {
            return;
        }

        PacketMessageFactory.openRedPacket(context, redPacket.getId());
    }

    /**
     * 启动一个仅包含片段的Intent，它相当于一个普通的Activity。
     * 该方法需要Intent中包含一个Component，且它的类必须是Fragment的子类
     *
     * @param context 上下文对象
     * @param intent  可传参数的Intent对象
     */
    public static void startFragmentIntent(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // Without a component there is no class name to record, so the call fails at once
            // instead of starting the wrong screen.
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        // The intent is pointed at FragmentContainerActivity in the component's own package, and
        // the original class name travels in the fragment extra. All other extras already on the
        // intent stay with it.
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        context.startActivity(intent);
    }

    /**
     * Opens a web page attachment in the common web viewer with its own title and toolbar type,
     * and the close-button flag set to 1.
     */
    private static void openWebPage(Context context, Attachment attachment) {
        AttWebPage attWebPage = attachment.getAtt_web();
        if (attWebPage == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(attWebPage.getUrl());
        params.setTitle(attWebPage.getTitle());
        params.setToolbarType(attWebPage.getToolbarType());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Unwraps the build-subject folder payload; openBuildSubjectFolder ignores a null one.
     */
    private static void openSpecialResFile(Context context, Attachment attachment) {
        AttBuildSubjectFolder folder = attachment.getAtt_createSpecialResFile();
        openBuildSubjectFolder(context, folder);
    }

    /**
     * Builds a folder Resource from the payload's content and creator id, with cfid -1 and the
     * same catalog id as the data-folder path. It then starts the build-subject folder screen with
     * that Resource.
     */
    private static void openBuildSubjectFolder(Context context, AttBuildSubjectFolder folder) {
        if (folder != null) {
            Resource resource = new Resource();
            resource.setCataid("100000017");
            resource.setContent(folder.getContent());
            resource.setOwner(folder.getCreatorId());
            resource.setCfid(-1L);
            BuildSubjectFolderActivity.start(context, resource);
        }
    }

    /**
     * Only the meeting id is forwarded to MeetingLauncher.
     */
    private static void openMeeting(Context context, AttMeeting meeting) {
        if (meeting == null) {
            return;
        }

        MeetingLauncher.open(context, meeting.getMeetingID());
    }

    /**
     * Parses the resource's content JSON as FolderInfo. Folder type 1 is rebuilt as a
     * build-subject folder and opened that way; any other type goes through the resource
     * selector's intent, which can be null and then opens nothing. Content that parses to null
     * also opens nothing.
     */
    public static void openResource(Context context, Attachment attachment) {
        AttResource resource = attachment.getAtt_resource();
        Gson gson = GsonProvider.getGson();
        FolderInfo info = gson.fromJson(resource.getContent(), FolderInfo.class);
        if (info != null) {
            if (info.getFolderType() == 1) {
                AttBuildSubjectFolder folder = new AttBuildSubjectFolder();
                folder.setCreatorId(resource.getCreatorId());
                folder.setContent(resource.getContent());
                openBuildSubjectFolder(context, folder);
            } else {
                Intent intent = ResourceSelectorFragment.createAttResourceIntent(context, resource);
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Lists the shared notes of a notebook, identified by its cid and name.
     */
    public static void openNoteBook(Context context, Attachment attachment) {
        NoteBook noteBook = attachment.getAtt_notebook();
        if (noteBook != null) {
            Intent intent = new Intent(context, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBook.getCid());
            intent.putExtra("noteBookName", noteBook.getName());
            context.startActivity(intent);
        }
    }


    /**
     * Sends the chat group's id, name and picture list to the join-chat middle screen.
     */
    private static void openChatGroup(Context context, Attachment attachment) {
        AttChatGroup attachChatGroup = attachment.getAtt_chat_group();
        if (attachChatGroup == null) {
            return;
        }

        Intent intent = new Intent(context, JoinChatMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chatGroupId", attachChatGroup.getGroupId());
        bundle.putString("chatGroupName", attachChatGroup.getGroupName());
        bundle.putStringArrayList("picList", attachChatGroup.getListPic());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the micro course's url, titled with its title, in the web app viewer.
     */
    private static void openMicroCourse(Context context, Attachment attachment) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null) {
            return;
        }

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(microCourse.getUrl());
        params.setTitle(microCourse.getTitle());
        params.setUseClientTool(1);
        params.setUseClientTool(2);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

}
