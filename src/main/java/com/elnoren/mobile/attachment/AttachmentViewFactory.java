/*
 * Maps an Attachment's numeric type code to the AttachmentView subclass that renders it, using one
 * chain of if/else tests in a single static method. A few codes look deeper: type 30 checks the
 * nested mission's atype, type 15 checks the nested chat course's type, and type 19 checks the
 * AppConfig.supportRedPacket flag. Any code without a branch gets AttachmentViewUnsupportedType,
 * so every path assigns a new view and the method never returns null. The view is only constructed
 * here; no attachment data is bound to it.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.widget.AttachmentViewChatCourse;
import com.elnoren.mobile.chat.widget.AttachmentViewChatGroup;
import com.elnoren.mobile.chat.widget.AttachmentViewChatMessage;
import com.elnoren.mobile.chat.widget.AttachmentViewLive;
import com.elnoren.mobile.chat.widget.AttachmentViewMapLocation;
import com.elnoren.mobile.chat.widget.AttachmentViewRedPacket;
import com.elnoren.mobile.chat.widget.AttachmentViewShareTeacherScreen;
import com.elnoren.mobile.chat.widget.ViewAttachmentMicroCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentNewLinker;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.note.widget.ViewAttachmentNewVideo;
import com.elnoren.mobile.note.widget.ViewAttachmentNewVoice;
import com.gartetor.AppConfig;

public class AttachmentViewFactory {

    /**
     * Precondition: attachment must be non-null, since getAttachmentType is called on it at once
     * and a null throws NullPointerException. A new view is built on every call; nothing is cached
     * or reused.
     */
    public static AttachmentView createView(Context context, Attachment attachment) {
        AttachmentView v;
        int type = attachment.getAttachmentType();
        // Codes 3 through 6 all share one view class; each code in the chain is tested against a
        // distinct constant, so the order of the branches does not change which view is picked.
        if (type == 3
                || type == 4
                || type == 5
                || type == 6) {
            v = new AttachmentViewSubject(context);
        } else if (type == 18) {
            v = new AttachmentViewCloudFile(context);
        } else if (type == 7) {
            v = new AttachmentViewGroup(context);
        } else if (type == 22) {
            v = new AttachmentViewStudyRoom(context);
        } else if (type == 17) {
            v = new AttachmentViewCourse(context);
        } else if (type == 21) {
            v = new AttachmentViewCourseInfo(context);
        } else if (type == 24) {
            v = new AttachmentViewAppDownload(context);
            // 用户分享[名片]
        } else if (type == 20) {
            v = new AttachmentViewUserInfo(context);
        } else if (type == 1) {
            v = new AttachmentViewTopic(context);
        } else if (type == 2) {
            v = new AttachmentViewNote(context);
        } else if (type == 10
                || type == 11) {
            v = new AttachmentViewNoteBook(context);
        } else if (type == 30) {
            // Type 30 picks by the nested mission: atype 17 gives a live view, atype 37 a
            // chat-group view, and a null mission or any other atype falls back to
            // AttachmentViewMission. This atype 37 is the mission's own field and is separate from
            // top-level type 37 further down.
            AttMission mission = attachment.getAtt_mission();
            if (mission != null && mission.getAtype() == 17) {
                v = new AttachmentViewLive(context);
            } else if (mission != null && mission.getAtype() == 37) {
                v = new AttachmentViewChatGroup(context);
            } else {
                v = new AttachmentViewMission(context);
            }
        } else if (type == 23) {
            v = new AttachmentViewChatGroup(context);
        } else if (type == 33) {
            v = new AttachmentViewMapLocation(context);
        } else if (type == 15) {
            AttChatCourse courseInfo = attachment.getAtt_chat_course();
            // A null chat course, or one whose type is not 4, gets AttachmentViewChatCourse; only
            // type 4 leads to AttachmentViewLive.
            if (courseInfo != null && courseInfo.getType() == 4) {
                v = new AttachmentViewLive(context);
            } else {
                v = new AttachmentViewChatCourse(context);
            }
        } else if (type == 19) {
            // The flag is read at creation time, so a view already built keeps its class if the
            // flag changes later.
            if (AppConfig.supportRedPacket) {
                v = new AttachmentViewRedPacket(context);
            } else {
                v = new AttachmentViewUnsupportedRedPacket(context);
            }
        } else if (type == 8) {
            //公告
            v = new AttachmentViewNotice(context);
        } else if (type == 31) {
            v = new ViewAttachmentNewLinker(context);
        } else if (type == 26) {
            v = new ViewAttachmentNewVoice(context);
        } else if (type == 29 ||
                type == 28) {
            v = new ViewAttachmentNewVideo(context);
        } else if (type == 27) {
            v = new AttachmentViewRemind(context);
        } else if (type == 25) {
            v = new AttachmentViewWeb(context);
        } else if (type == 34) {
            v = new AttachmentViewExam(context);
        } else if (type == 37) {//题组
            v = new AttachmentViewBuildSubjectFolder(context);
        } else if (type == 36) {//会议
            v = new AttachmentViewMeeting(context);
        } else if (type == 38) {//云盘文件夹
            v = new AttachmentViewCloudFolder(context);
        } else if (type == 39) {//图书
            v = new AttachmentViewBook(context);
        } else if (type == 40) {//课程克隆
            v = new AttachmentViewCourseClone(context);
        } else if (type == 41) {//微课程
            v = new ViewAttachmentMicroCourse(context);
        } else if (type == 43) {//wifi打卡卡片
            v = new AttachmentViewWifiCard(context);
        } else if (type == 44) {//入班二维码
            v = new AttachmentViewClassQrcode(context);
        } else if (type == 45) {//日程卡片
            v = new AttachmentViewSchedule(context);
        } else if (type == 42) {//消息转发
            v = new AttachmentViewChatMessage(context);
        } else if (type == 46) {//共享老师屏幕
            v = new AttachmentViewShareTeacherScreen(context);
        }  else if (type == 47) {//话题文件夹
            v = new AttachmentViewTopicFolder(context);
        } else if (type == 48) {//资料文件夹
            v = new AttachmentViewDataFolder(context);
        } else if (type == 50) {//会议笔记
            v = new AttachmentMeetingNote(context);
        } else {
            // Fallback for any code with no branch above, including 0 and negative codes, so such
            // content still gets a placeholder view instead of failing.
            v = new AttachmentViewUnsupportedType(context);
        }
        return v;
    }

}
