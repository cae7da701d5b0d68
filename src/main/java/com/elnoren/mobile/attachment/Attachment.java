/*
 * Models one shared or forwarded item that can be any of several dozen kinds: an int type code
 * plus one nullable payload object per kind. Parsing reads the int under "attachmentType" and then
 * uses Gson to fill every payload whose JSON key holds an object. The type code decides which
 * payload getId, compareTo and getTypeLabel read. getTitle and getImageSrc instead take the first
 * payload that is set, in a fixed order. The static getTypeStr overloads work on raw JSON without
 * building an instance, and the Parcelable methods copy every field in one fixed order so
 * instances can pass between Android components.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.AppContextHolder;
import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.chat.bean.AttCourseCeyan;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.chat.bean.AttShareTeacherScreen;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.AttBook;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.elnoren.mobile.group.AttCourseCloneInfo;
import com.elnoren.mobile.group.AttDataFolder;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.AttTopicFolder;
import com.elnoren.mobile.group.ImageSrc;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.meeting.AttMeeting;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.opencourse.Att_CourseInfo;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.AttStudyRoom;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.elnoren.mobile.wifi.AttWifiCard;
import com.gartetor.AppConfig;
import com.gartetor.R;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件实体类
 */
@NBSInstrumented
public class Attachment implements  Parcelable {

    /**
     * Type codes held in attachmentType and matched against the number parsed from the JSON key
     * "attachmentType". The values are not in declaration order and have gaps. Any code not listed
     * in a switch below gets that switch's default branch.
     */
    public static final int TYPE_TOPIC = 1;//话题
    public static final int TYPE_NOTE = 2;//笔记
    public static final int TYPE_SUBJECT = 3;//专题
    public static final int TYPE_NEWSPAPER = 4;//报纸
    public static final int TYPE_RSS = 5;//网络阅读
    public static final int TYPE_PERIODICAL = 6;//期刊
    public static final int TYPE_GROUP = 7;//小组
    public static final int TYPE_NOTICE = 8;//通知
    public static final int TYPE_CHAT = 9; //聊天页
    public static final int TYPE_NOTE_FOLDER =10;//笔记文件夹
    public static final int TYPE_RESOURCE_FOLDER = 11;//资源文件夹
    public static final int TYPE_COURSE = 17;//课程
    public static final int TYPE_CLOUD_FILE = 18;//云盘文件
    public static final int TYPE_RED_PACKET = 19;//红包
    public static final int TYPE_CHAT_GROUP = 23;  //群聊天
    public static final int TYPE_COURSE_INFO = 21;//课程信息
    public static final int TYPE_REGION = 16;//域
    public static final int TYPE_APP_DOWNLOAD = 24; //软件下载
    public static final int TYPE_WEB = 25; //网页
    public static final int TYPE_PERSONAL_INFO = 20;//个人信息
    public static final int TYPE_VOICE = 26; //录音
    public static final int TYPE_REMIND = 27; //提醒
    /**
     * No switch in this class has a case for this code. It gets the label "附件" and an empty id,
     * and in compareTo the id comparison matches any other attachment of the same code.
     */
    public static final int TYPE_VIDEO_OLD = 28; //视频（旧）
    public static final int TYPE_VIDEO = 29; //视频
    public static final int TYPE_LINKER = 31; //链接
    public static final int TYPE_MAP_LOCATION = 33; //位置
    public static final int TYPE_COURSE_CLONE = 40; //课程克隆
    /**
     * getTypeStr labels this code "会议笔记", but getTypeLabel has no case for it and returns "附件".
     * compareTo compares the payloads' note ids.
     */
    public static final int TYPE_MEETING_NOTE = 50; //视频会议的笔记
    public static final int TYPE_MEETING = 36; //视频会议
    public static final int TYPE_BUILDSUBJECT_FOLDER = 37; //创作专题文件夹
    public static final int TYPE_CLOUD_FOLDER = 38; //云盘文件夹
    public static final int TYPE_MICRO_COURSE = 41; //速课
    public static final int TYPE_BOOK = 39; //图书
    public static final int TYPE_STUDY_ROOM = 22; //学习空间
    public static final int TYPE_CHAT_COURSE = 15; //聊天页，课程
    public static final int TYPE_COURSE_CEYAN = 34; //测验
    public static final int TYPE_MISSION = 30;//活动
    /**
     * setAtt_chat_message forces attachmentType to this value. Parsing an object that contains
     * "att_chat_message" therefore always ends with this code.
     */
    public static final int TYPE_CHAT_MESSAGE = 42; //聊天消息
    public static final int TYPE_WIFI_CARD = 43;   //wifi打卡
    public static final int TYPE_CLASS_QRCODE_INFO = 44;    //扫课程二维码（分享课程）
    public static final int TYPE_SCHEDULE = 45; //待办事项
    public static final int TYPE_SHARE_TEACHER_SCREEN = 46; //屏幕共享  [教师共享虚拟屏]
    public static final int TYPE_TOPIC_FOLDER = 47; //话题文件夹
    public static final int TYPE_DATA_FOLDER = 48; //小组资料文件夹
    /**
     * This code falls to the default branch of every switch here, so it behaves like
     * TYPE_VIDEO_OLD in labels, ids and compareTo.
     */
    public static final int TYPE_FORWARD_IMAGE = 49; //转发的图片

    /**
     * Parsing fills every payload whose key is present, so more than one field may be non-null at
     * once. Only attachmentType says which of them getId and compareTo treat as the real one.
     */
    private AttSubject att_subject;//来自专题话题
    private AttTopic att_topic;//来自话题
    private AttNote att_note ;//来自我的笔记
    private AttChatCourse att_chat_course; //来自网课聊天页
    private NoticeInfo att_notice;//来自通知公告
    private NoteBook att_notebook;//来自我的笔记
    private AttResource att_resource;//来自我的收藏
    private Region att_region;//来自小组话题
    private AttCourse att_course;//来自我的课程
    private AttCloudDiskFile att_clouddisk;//来自云盘
    private AttGroupInfo att_group;//来自小组分享
    private AttRedPacket att_red_packet;//来自红包分享
    private UserForwordInfo att_user;//来自名片信息
    private Att_CourseInfo att_lesson; //来自课程信息
    private AttChatGroup att_chat_group;  //来自群聊天页
    private AttStudyRoom att_bookroom; //来自学习空间
    private AppDownLoadObj att_appdownload; //来自应用下载
    private AttWebPage att_web;//来自网页
    private AttVoice att_voice;//来自录音
    private AttRemind att_remind;//来自提醒
    private AttVideo att_video;//来自视频
    private AttMission att_mission;//来自活动
    /**
     * Payload for TYPE_LINKER; getId returns its URL and compareLinker compares URLs with
     * TextUtils.equals.
     */
    private AttLinker att_linker;
    private AttMapLocation att_map_location;//来自位置
    private AttCourseCeyan att_course_ceyan;//来自测验
    private AttBuildSubjectFolder att_createSpecialResFile;//创作专题文件夹
    private AttMeeting att_meeting;//来自视频会议app
    private CloudDiskFile1 att_cloudFolder;//来自云盘文件夹
    private AttBook att_book;//图书
    private AttCourseCloneInfo att_course_clone;//课程克隆
    private MicroCourse att_micro_course;//速课
    private AttChatMessage att_chat_message;//聊天消息
    private AttWifiCard att_ClockIn;//wifi打卡
    private AttClassQRCodeInfo att_class_qrcode_info;  //扫课程二维码（分享课程）
    /**
     * Payload for TYPE_SCHEDULE, filled from "att_schedule". Its cid is turned into text by string
     * concatenation in both getId and compareScheduleInfo.
     */
    private ScheduleInfo att_schedule;
    /**
     * getTitle and getImageSrc read this payload, but getId has no TYPE_SHARE_TEACHER_SCREEN
     * branch, so its id is always "".
     */
    private AttShareTeacherScreen att_shareTeacherScreen;
    private AttTopicFolder att_topicfolder;//话题文件夹信息
    private AttDataFolder att_datafolder;//资料文件夹信息
    /**
     * Filled from "att_meeting_note". The parser sets cardInfo at the same moment, and only there.
     */
    private MeetingNote att_meeting_note;

    /**
     * Parsing uses optInt, which yields 0 when the key is missing or not a number. 0 matches no
     * TYPE_ constant, so it takes every default branch.
     */
    private int attachmentType;//类型
    /**
     * getAttachmentFromJson parses "cardInfo" for every object but stores it only when
     * "att_meeting_note" is also present. Otherwise it stays null unless setCardInfo is called.
     */
    private CardInfo cardInfo;
    /**
     * Per-instance id, read through getCid, which fills it lazily. The parcel methods copy the raw
     * field.
     */
    private String cid;

    /**
     * Lazily assigns a random UUID the first time cid counts as empty, and keeps it for later
     * calls. Parsed objects without a "cid" key get "" from optString, so their id appears only on
     * first call. An instance parcelled before this runs carries the empty value, and the copy
     * generates its own different UUID.
     */
    public String getCid() {
        if(StringUtils.isEmpty(cid)) {
            cid = UUID.randomUUID().toString();
        }
        return cid;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    /**
     * Passing null or an empty string makes the next getCid call mint a fresh UUID instead of
     * returning it.
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    public AttTopicFolder getAtt_topicfolder() {
        return att_topicfolder;
    }

    public void setAtt_topicfolder(AttTopicFolder att_topicfolder) {
        this.att_topicfolder = att_topicfolder;
    }

    public AttDataFolder getAtt_datafolder() {
        return att_datafolder;
    }

    public void setAtt_datafolder(AttDataFolder att_datafolder) {
        this.att_datafolder = att_datafolder;
    }

    public AttBook getAtt_book() {
        return att_book;
    }

    public void setAtt_book(AttBook att_book) {
        this.att_book = att_book;
    }

    public AttLinker getAtt_linker() {
        return att_linker;
    }

    public void setAtt_linker(AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public AttMeeting getAtt_meeting() {
        return att_meeting;
    }

    public void setAtt_meeting(AttMeeting att_meeting) {
        this.att_meeting = att_meeting;
    }

    public MicroCourse getAtt_micro_course() {
        return att_micro_course;
    }

    public void setAtt_micro_course(MicroCourse att_micro_course) {
        this.att_micro_course = att_micro_course;
    }

    public AttShareTeacherScreen getAtt_shareTeacherScreen() {
        return att_shareTeacherScreen;
    }

    public void setAtt_shareTeacherScreen(AttShareTeacherScreen att_shareTeacherScreen) {
        this.att_shareTeacherScreen = att_shareTeacherScreen;
    }

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    /**
     * The setter also rewrites attachmentType. Calling it after setAttachmentType overrides the
     * earlier value, as the parser does.
     */
    public void setAtt_chat_message(AttChatMessage att_chat_message) {
        this.att_chat_message = att_chat_message;
        // This assignment is the reason the parsed "attachmentType" is lost whenever a chat
        // message payload is present.
        attachmentType = TYPE_CHAT_MESSAGE;
    }

    public AttWifiCard getAtt_ClockIn() {
        return att_ClockIn;
    }

    public ScheduleInfo getAtt_schedule() {
        return att_schedule;
    }

    public void setAtt_schedule(ScheduleInfo att_schedule) {
        this.att_schedule = att_schedule;
    }

    /**
     * Holds the payload filled from "att_ClockIn", which TYPE_WIFI_CARD uses through its md5 key
     * in getId and compareWifiCard.
     */
    public void setAtt_ClockIn(AttWifiCard att_ClockIn) {
        this.att_ClockIn = att_ClockIn;
    }

    public MeetingNote getAtt_meeting_note() {
        return att_meeting_note;
    }

    public void setAtt_meeting_note(MeetingNote att_meeting_note) {
        this.att_meeting_note = att_meeting_note;
    }

    /**
     * Leaves every payload null, attachmentType 0 and cid null. Callers building by hand must set
     * the type and the matching payload for getId and compareTo to work.
     */
    public Attachment(){

    }

    /**
     * 解析获取全部附件
     */
    public static ArrayList<Attachment> getAttachmentsFromJson(String array) {
        // Start time for the debug log below, which reports how long the whole array took.
        long start = System.currentTimeMillis();
        // The list is created before parsing, so a string that is not a JSON array still yields an
        // empty list rather than null.
        ArrayList<Attachment> atts = new ArrayList<Attachment>();
        try {
            // Throws JSONException for text that is not a JSON array; the catch below turns that
            // into the empty list.
            JSONArray array1 = NBSJSONArrayInstrumentation.init(array);
            // getJSONObject throws when an element is not an object, which ends the loop. Earlier
            // items stay in the list and later ones are dropped. For example, [obj, 5, obj] gives
            // one attachment.
            for(int i=0; i<array1.length(); i++) {
                // Each element goes through the JSONObject overload, which logs its own timing per
                // item.
                Attachment att = getAttachmentFromJson(array1.getJSONObject(i));
                // The JSONObject overload creates its instance before any read and so does not
                // return null here. The check only matters if that changes.
                if(att != null) {
                    atts.add(att);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Elapsed milliseconds for the array, logged at debug level under the tag "Attachment".
        Log.d("Attachment", "解析全部附件时间：" + (System.currentTimeMillis() - start));
        return atts;
    }

    /**
     * Returns null only when the text is not a JSON object. After that the JSONObject overload
     * always returns an instance, even a partly filled one.
     */
    public static Attachment getAttachmentFromJson(String str) {
        try {
            return getAttachmentFromJson(NBSJSONObjectInstrumentation.init(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one instance from a JSON object: type and cid first, then one Gson conversion per
     * known payload key. Any exception stops the remaining keys but still returns the instance.
     */
    public static Attachment getAttachmentFromJson(JSONObject object) {
        long start = System.currentTimeMillis();
        Attachment att = null;
        try {
            // Created before any read, so a failure later on still returns this object with
            // whatever fields were set up to that point.
            att = new Attachment();
            // Read before the payloads on purpose: setAtt_chat_message further down may overwrite
            // it.
            att.setAttachmentType(object.optInt("attachmentType"));
            // Missing "cid" yields "", which makes getCid generate a UUID later.
            att.setCid(object.optString("cid"));
            // One Gson instance from GsonProvider converts every payload below.
            Gson gson = GsonProvider.getGson();
            JSONObject jasonObject3 = object.optJSONObject("att_subject");
            // Parsed here but attached only in the meeting-note block at the end, so it is
            // discarded when that key is absent.
            JSONObject jasonObject31 = object.optJSONObject("cardInfo");
            CardInfo cardInfo = null;
            if(jasonObject31 != null){
                // The variable is declared JSONObject and is non-null here, so the instanceof test
                // is true and the wrapper's toString serialises the object back to text for Gson
                // to read.
                cardInfo = NBSGsonInstrumentation.fromJson(gson, !(jasonObject31 instanceof JSONObject)?jasonObject31.toString(): NBSJSONObjectInstrumentation.toString(jasonObject31), CardInfo.class);
            }
            // Each payload block follows this pattern. optJSONObject returns null when the key is
            // missing or its value is not an object, such as a string or array, and that leaves
            // the field null.
            if(jasonObject3 != null) {
                att.setAtt_subject(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttSubject.class));
            }
            // One variable is reused for every key. Each block must reassign it before its null
            // check, or it would reuse the previous key's object.
            jasonObject3 = object.optJSONObject("att_topic");
            if(jasonObject3 != null) {
                att.setAtt_topic(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttTopic.class));
            }
            jasonObject3 = object.optJSONObject("att_note");
            if(jasonObject3 != null) {
                att.setAtt_note(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttNote.class));
            }
            jasonObject3 = object.optJSONObject("att_chat_course");
            if(jasonObject3 != null) {
                att.setAtt_chat_course(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttChatCourse.class));
            }
            jasonObject3 = object.optJSONObject("att_notice");
            if(jasonObject3 != null) {
                att.setAtt_notice(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), NoticeInfo.class));
            }
            jasonObject3 = object.optJSONObject("att_notebook");
            if(jasonObject3 != null) {
                att.setAtt_notebook(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), NoteBook.class));
            }
            jasonObject3 = object.optJSONObject("att_resource");
            if(jasonObject3 != null) {
                att.setAtt_resource(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttResource.class));
            }
            jasonObject3 = object.optJSONObject("att_region");
            if(jasonObject3 != null) {
                att.setAtt_region(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), Region.class));
            }
            jasonObject3 = object.optJSONObject("att_course");
            if(jasonObject3 != null) {
                att.setAtt_course(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttCourse.class));
            }
            jasonObject3 = object.optJSONObject("att_clouddisk");
            if(jasonObject3 != null) {
                att.setAtt_clouddisk(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttCloudDiskFile.class));
            }
            jasonObject3 = object.optJSONObject("att_group");
            if(jasonObject3 != null) {
                att.setAtt_group(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttGroupInfo.class));
            }
            jasonObject3 = object.optJSONObject("att_red_packet");
            if(jasonObject3 != null) {
                att.setAtt_red_packet(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttRedPacket.class));
            }
            jasonObject3 = object.optJSONObject("att_user");
            if(jasonObject3 != null) {
                att.setAtt_user(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), UserForwordInfo.class));
            }
            jasonObject3 = object.optJSONObject("att_lesson");
            if(jasonObject3 != null) {
                att.setAtt_lesson(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), Att_CourseInfo.class));
            }
            jasonObject3 = object.optJSONObject("att_chat_group");
            if(jasonObject3 != null) {
                att.setAtt_chat_group(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttChatGroup.class));
            }
            jasonObject3 = object.optJSONObject("att_bookroom");
            if(jasonObject3 != null) {
                att.setAtt_bookroom(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttStudyRoom.class));
            }
            jasonObject3 = object.optJSONObject("att_appdownload");
            if(jasonObject3 != null) {
                att.setAtt_appdownload(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AppDownLoadObj.class));
            }
            jasonObject3 = object.optJSONObject("att_web");
            if(jasonObject3 != null) {
                att.setAtt_web(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttWebPage.class));
            }
            jasonObject3 = object.optJSONObject("att_voice");
            if(jasonObject3 != null) {
                att.setAtt_voice(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttVoice.class));
            }
            // Same pattern as the blocks above; a value that is present but of the wrong type
            // leaves att_remind null.
            jasonObject3 =object.optJSONObject("att_remind");
            if(jasonObject3 != null) {
                att.setAtt_remind(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttRemind.class));
            }
            jasonObject3 = object.optJSONObject("att_video");
            if (jasonObject3 != null) {
                att.setAtt_video(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttVideo.class));
            }
            jasonObject3 = object.optJSONObject("att_mission");
            if (jasonObject3 != null) {
                att.setAtt_mission(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttMission.class));
            }
            jasonObject3 = object.optJSONObject("att_linker");
            if (jasonObject3 != null) {
                att.setAtt_linker(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttLinker.class));
            }
            jasonObject3 = object.optJSONObject("att_map_location");
            if (jasonObject3 != null) {
                att.setAtt_map_location(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttMapLocation.class));
            }
            jasonObject3 = object.optJSONObject("att_course_ceyan");
            if (jasonObject3 != null) {
                att.setAtt_course_ceyan(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttCourseCeyan.class));
            }
            jasonObject3 = object.optJSONObject("att_createSpecialResFile");
            if (jasonObject3 != null) {
                att.setAtt_createSpecialResFile(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttBuildSubjectFolder.class));
            }
            jasonObject3 = object.optJSONObject("att_meeting");
            if (jasonObject3 != null) {
                att.setAtt_meeting(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttMeeting.class));
            }

            // The key is "att_cloudFolder" with a capital F, matching the field name; the lookup
            // is case sensitive.
            jasonObject3 = object.optJSONObject("att_cloudFolder");
            if (jasonObject3 != null) {
                att.setAtt_cloudFolder(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), CloudDiskFile1.class));
            }
            jasonObject3 = object.optJSONObject("att_book");
            if (jasonObject3 != null) {
                att.setAtt_book(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), AttBook.class));
            }
            // The JSON key is "att_course_clone", but the setter has a different naming style;
            // both map to the field att_course_clone.
            jasonObject3 = object.optJSONObject("att_course_clone");
            if (jasonObject3 != null) {
                att.setAttCourseCloneInfo(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),AttCourseCloneInfo.class));
            }
            jasonObject3 = object.optJSONObject("att_micro_course");
            if (jasonObject3 != null) {
                att.setAtt_micro_course(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3), MicroCourse.class));
            }
            // Besides storing the message, this setter switches attachmentType to
            // TYPE_CHAT_MESSAGE, whatever the JSON said.
            jasonObject3 = object.optJSONObject("att_chat_message");
            if (jasonObject3 != null) {
                att.setAtt_chat_message(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),AttChatMessage.class));
            }
            // The key keeps its mixed case "att_ClockIn"; a lowercase key would not be found.
            jasonObject3 = object.optJSONObject("att_ClockIn");
            if (jasonObject3 != null) {
                att.setAtt_ClockIn(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),AttWifiCard.class));
            }
            jasonObject3 = object.optJSONObject("att_class_qrcode_info");
            if (jasonObject3 != null) {
                att.setAtt_class_qrcode_info(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),AttClassQRCodeInfo.class));
            }
            jasonObject3 = object.optJSONObject("att_schedule");
            if (jasonObject3 != null) {
                att.setAtt_schedule(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),ScheduleInfo.class));
            }
            jasonObject3 = object.optJSONObject("att_shareTeacherScreen");
            if (jasonObject3 != null) {
                att.setAtt_shareTeacherScreen(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),AttShareTeacherScreen.class));
            }
            jasonObject3 = object.optJSONObject("att_topicfolder");
            if (jasonObject3 != null) {
                att.setAtt_topicfolder(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),AttTopicFolder.class));
            }
            jasonObject3 = object.optJSONObject("att_datafolder");
            if (jasonObject3 != null) {
                att.setAtt_datafolder(NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),AttDataFolder.class));
            }
            // Last block, so cardInfo is attached only if all earlier conversions succeeded
            // without throwing.
            jasonObject3 = object.optJSONObject("att_meeting_note");
            if (jasonObject3 != null) {
                MeetingNote meetingNote = NBSGsonInstrumentation.fromJson(gson, !(jasonObject3 instanceof JSONObject)?jasonObject3.toString(): NBSJSONObjectInstrumentation.toString(jasonObject3),MeetingNote.class);
                // cardInfo from the start of the method is stored only here, alongside the meeting
                // note.
                att.setCardInfo(cardInfo);
                att.setAtt_meeting_note(meetingNote);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Per-object parse time at debug level. For arrays this logs once per element in addition
        // to the array total.
        Log.d("Attachment", "解析时间：" + (System.currentTimeMillis() - start));
        return att;
    }

    public AttClassQRCodeInfo getAtt_class_qrcode_info() {
        return att_class_qrcode_info;
    }

    public void setAtt_class_qrcode_info(AttClassQRCodeInfo att_class_qrcode_info) {
        this.att_class_qrcode_info = att_class_qrcode_info;
    }

    /**
     * Getter for the field filled from the JSON key "att_course_clone".
     */
    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return att_course_clone;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.att_course_clone = attCourseCloneInfo;
    }

    public AttCourseCeyan getAtt_course_ceyan() {
        return att_course_ceyan;
    }

    public void setAtt_course_ceyan(AttCourseCeyan att_course_ceyan) {
        this.att_course_ceyan = att_course_ceyan;
    }

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    /**
     * Only the code changes; payloads for other kinds are not cleared. getId and compareTo then
     * read the payload for the new code, which may be null.
     */
    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttChatGroup getAtt_chat_group() {
        return att_chat_group;
    }

    public void setAtt_chat_group(AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public NoteBook getAtt_notebook() {
        return att_notebook;
    }

    public void setAtt_notebook(NoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    public NoticeInfo getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(NoticeInfo att_notice) {
        this.att_notice = att_notice;
    }

    public AttResource getAtt_resource() {
        return att_resource;
    }

    public void setAtt_resource(AttResource att_resource) {
        this.att_resource = att_resource;
    }

    public Region getAtt_region() {
        return att_region;
    }

    public void setAtt_region(Region att_region) {
        this.att_region = att_region;
    }

    public AttCourse getAtt_course() {
        return att_course;
    }

    public void setAtt_course(AttCourse att_course) {
        this.att_course = att_course;
    }

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    public void setAtt_clouddisk(AttCloudDiskFile att_clouddisk) {
        this.att_clouddisk = att_clouddisk;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    public void setAtt_group(AttGroupInfo att_group) {
        this.att_group = att_group;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public void setAtt_red_packet(AttRedPacket att_red_packet) {
        this.att_red_packet = att_red_packet;
    }

    public UserForwordInfo getAtt_user() {
        return att_user;
    }

    public void setAtt_user(UserForwordInfo att_user) {
        this.att_user = att_user;
    }

    public Att_CourseInfo getAtt_lesson() {
        return att_lesson;
    }

    public void setAtt_lesson(Att_CourseInfo att_lesson) {
        this.att_lesson = att_lesson;
    }

    public AttStudyRoom getAtt_bookroom() {
        return att_bookroom;
    }

    public void setAtt_bookroom(AttStudyRoom att_bookroom) {
        this.att_bookroom = att_bookroom;
    }

    public AppDownLoadObj getAtt_appdownload() {
        return att_appdownload;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttRemind getAtt_remind() {
        return att_remind;
    }

    public void setAtt_remind(AttRemind att_remind) {
        this.att_remind = att_remind;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }
    public void setAtt_appdownload(AppDownLoadObj att_appdownload) {
        this.att_appdownload = att_appdownload;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public AttBuildSubjectFolder getAtt_createSpecialResFile() {
        return att_createSpecialResFile;
    }

    public void setAtt_createSpecialResFile(AttBuildSubjectFolder att_createSpecialResFile) {
        this.att_createSpecialResFile = att_createSpecialResFile;
    }

    public CloudDiskFile1 getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    public void setAtt_cloudFolder(CloudDiskFile1 att_cloudFolder) {
        this.att_cloudFolder = att_cloudFolder;
    }

    /**
     * 返回当前附件唯一标识
     * @param targetType 期望的附件类型，与当前类型不一致时返回空串
     */
    public String getId(int targetType){
        // A matching type can still yield "" when the payload for that type is null.
        if(targetType != attachmentType ){
           return "";
        }
        return getId();
    }

    /**
     * 统一获取云盘、笔记、课程知识id
     */
    public String getId() {
        // Each branch reads only the payload for the current type and returns "" when that payload
        // is null. Codes with no branch (RSS, chat, course, region, app download, web, old video,
        // chat message, screen share, resource folder, forwarded image, meeting note) fall through
        // to "".
        if(attachmentType == TYPE_TOPIC) {
            // String concatenation turns whatever the topic id getter returns into text.
            return att_topic != null ? "" + att_topic.getId() : "";
        } else if(attachmentType == TYPE_NOTE) {
            return att_note != null ? att_note.getCid() : "";
        } else if(attachmentType == TYPE_NOTE_FOLDER) {
            return att_notebook != null ? att_notebook.getCid() : "";
        } else if(attachmentType == TYPE_NOTICE) {
            return att_notice != null ? "" + att_notice.getId() : "";
        } else if(attachmentType == TYPE_CHAT_COURSE){
            if(att_chat_course != null){
                // 直播类型优先使用 liveId
                if(att_chat_course.getType() == 4){
                    HashMap<String, Object> description = att_chat_course.getDescription();
                    if(description != null){
                        Object object = description.get("liveId");
                        if(object != null){
                            String liveId = object.toString();
                            // Calls toString again on the same object, so the value checked equals
                            // the liveId returned.
                            if(!StringUtils.isBlank(object.toString())){
                                return liveId;
                            }
                        }
                    }
                }
            }
            // Reached for other chat course types and for type 4 without a usable liveId. A null
            // course gives "".
            return att_chat_course != null ? "" + att_chat_course.getId() : "";
        }
        else if(attachmentType == TYPE_CLOUD_FILE) {
            if(att_clouddisk != null){
                // resid wins when non-empty, otherwise fileId is returned, even if it is itself
                // empty or null.
                return !StringUtils.isEmpty(att_clouddisk.getResid()) ? att_clouddisk.getResid() : att_clouddisk.getFileId();
            }
            return "";
        } else if(attachmentType == TYPE_GROUP) {
            return att_group != null ? att_group.getGroupId() : "";
        } else if(attachmentType == TYPE_SUBJECT || attachmentType == TYPE_NEWSPAPER || attachmentType == TYPE_PERIODICAL) {
            return att_subject != null ? att_subject.getUnifiedCateID() : "";
        } else if(attachmentType == TYPE_PERSONAL_INFO) {
            return att_user != null ? att_user.getUid() : "";
        } else if(attachmentType == TYPE_COURSE_INFO) {
            return att_lesson != null ? "" + att_lesson.getId() : "";
        }
        else if(attachmentType == TYPE_RED_PACKET) {
            return att_red_packet != null ? att_red_packet.getId() : "";
        } else if(attachmentType == TYPE_CHAT_GROUP) {
            return att_chat_group != null ? att_chat_group.getGroupId() : "";
        } else if (attachmentType == TYPE_VOICE) {
            if (att_voice != null) {
                // Order is local path, then objectId2, then objectId. A voice with both a local
                // path and objectId2 is identified by the path. compareVoice checks these keys in
                // the opposite order.
                if(!StringUtils.isEmpty(att_voice.getLocal_Path())){
                    return att_voice.getLocal_Path();
                }
                if(!StringUtils.isEmpty(att_voice.getObjectId2())){
                    return att_voice.getObjectId2();
                }
                if(!StringUtils.isEmpty(att_voice.getObjectId())){
                    return att_voice.getObjectId();
                }
                return "";
            }
            return "";
        }
        else if(attachmentType == TYPE_REMIND){
            return att_remind != null ? "" + att_remind.getRemindId() : "";
        }
        else if (attachmentType == TYPE_VIDEO) {
            if (att_video != null) {
                // Order is file path, then objectId2, then objectId. compareVideo checks them the
                // other way round.
                if(!StringUtils.isEmpty(att_video.getFile_path())){
                    return att_video.getFile_path();
                }
                if(!StringUtils.isEmpty(att_video.getObjectId2())){
                    return att_video.getObjectId2();
                }
                if(!StringUtils.isEmpty(att_video.getObjectId())){
                    return att_video.getObjectId();
                }
            }
            return "";
        } else if (attachmentType == TYPE_MISSION) {
            // A mission is identified by its share URL, which compareMission also compares.
            return att_mission != null ? att_mission.getShareUrl() : "";
        } else if(attachmentType == TYPE_BUILDSUBJECT_FOLDER) {
            // The id is the whole content string; getTitle parses that same string as JSON to find
            // the folder name.
            return att_createSpecialResFile != null ? att_createSpecialResFile.getContent() : "";
        } else if (attachmentType == TYPE_STUDY_ROOM) {
            // Only pUid is used here; compareStudyRoom also falls back to uid.
            return att_bookroom != null ? att_bookroom.getpUid() : "";
        } else if (attachmentType == TYPE_LINKER) {
            return att_linker != null ? att_linker.getUrl() : "";
        } else if (attachmentType == TYPE_MAP_LOCATION) {
            return att_map_location != null ? att_map_location.getId() : "";
        } else if (attachmentType == TYPE_COURSE_CEYAN) {
            return att_course_ceyan != null ? att_course_ceyan.getWorkid() : "";
        } else if (attachmentType == TYPE_MEETING) {
            return att_meeting != null ? att_meeting.getMeetingID() : "";
        } else if(attachmentType == TYPE_CLOUD_FOLDER) {
            return att_cloudFolder != null ? att_cloudFolder.getResid() : "";
        } else if(attachmentType == TYPE_BOOK) {
            return att_book != null ? att_book.getBookSSId() : "";
        }else if(attachmentType == TYPE_COURSE_CLONE) {
            return att_course_clone != null ? att_course_clone.getCourseId() : "";
        }else if(attachmentType == TYPE_MICRO_COURSE) {
            return att_micro_course != null ? att_micro_course.getUuid() : "";
        }else if(attachmentType == TYPE_WIFI_CARD){
            return att_ClockIn != null ? att_ClockIn.getMd5key() : "";
        }else if(attachmentType == TYPE_CLASS_QRCODE_INFO){
            return att_class_qrcode_info != null ? att_class_qrcode_info.getClazzId() : "";
        }else if(attachmentType == TYPE_SCHEDULE){
            // The schedule cid goes through string concatenation, as in compareScheduleInfo.
            return att_schedule != null ? "" + att_schedule.getCid() : "";
        }else if(attachmentType == TYPE_TOPIC_FOLDER){
            return att_topicfolder != null ? att_topicfolder.getFolder_uuid() : "";
        }else if(attachmentType == TYPE_DATA_FOLDER){
            return att_datafolder != null ? "" + att_datafolder.getFolderId() : "";
        }

        // Shared fall-through for every type without a branch above.
        return "";
    }

    /**
     * Label built from the parsed payloads. getTypeStr builds labels from raw JSON instead, and
     * they differ for several codes: periodical, voice, personal info and red packet get other
     * text there, mission and screen share have no case there, and resource folder and meeting
     * note have no case here.
     */
    public String getTypeLabel() {
        String content = null;
        switch (attachmentType) {
            case Attachment.TYPE_TOPIC://话题
                content = "话题";
                break;
            case Attachment.TYPE_NOTE://笔记
                content = "笔记";
                break;
            case Attachment.TYPE_NOTE_FOLDER:   //笔记文件夹
                content = "笔记文件夹";
                break;
            case Attachment.TYPE_SUBJECT://专题
                content = "专题";
                break;
            case Attachment.TYPE_PERIODICAL://期刊
                content = "期刊";
                break;
            case Attachment.TYPE_NEWSPAPER://报纸
                content = "报纸";
                break;
            case Attachment.TYPE_GROUP://小组
                content = "小组";
                break;
            case Attachment.TYPE_RSS://网络阅读
                content = "网络阅读";
                break;
            case Attachment.TYPE_NOTICE://通知
                // Tag checks run before sourceType checks. A notice tagged "homework" with
                // sourceType 4000 is labelled "作业". A null notice, or one matching nothing, falls
                // through to "通知".
                if(att_notice != null){
                    if("topicDiscuss".equals(att_notice.getTag())){
                        content = "写话题";
                        break;
                    }else if("homework".equals(att_notice.getTag())){
                        content = "作业";
                        break;
                    }else if(att_notice.getSourceType() == 1000){
                        content = "站内信函";
                        break;
                    }else if(att_notice.getSourceType() == 4000 || att_notice.getSourceType() == 4001
                            || att_notice.getSourceType() == 4002){
                        content = "审批";
                        break;
                    }
                }
                // Reached both when att_notice is null and when no tag or sourceType rule matched,
                // since each match breaks out first.
                content = "通知";
                break;
            case Attachment.TYPE_CHAT://聊天页
                content = "聊天页";
                break;
            case Attachment.TYPE_CHAT_COURSE://网课聊天页
                // Type 4 gives "直播". Otherwise a non-empty atypeName wins, then a non-empty title,
                // then "课程". For example, type 2 with an empty atypeName and title "T" gives "T".
                if(att_chat_course != null){
                    if(att_chat_course.getType() == 4){
                        content =  "直播";
                        break;
                    }else{
                        String atypeName = att_chat_course.getAtypeName();
                        if(!StringUtils.isEmpty(atypeName)){
                            content = atypeName;
                            break;
                        }
                        String title = att_chat_course.getTitle();
                        if(!StringUtils.isEmpty(title)){
                            content = title;
                            break;
                        }
                    }
                }
                // Fallback when the payload is null or has neither atypeName nor title.
                content =  "课程";
                break;
            case Attachment.TYPE_COURSE://课程
                content =  "课程";
                break;
            case Attachment.TYPE_CLOUD_FILE://云盘文件
                content = "文件";
                break;
            case Attachment.TYPE_APP_DOWNLOAD://软件下载
                content = "软件下载";
                break;
            case Attachment.TYPE_RED_PACKET://红包
                content = "红包";
                break;
            case Attachment.TYPE_CHAT_GROUP:    //群聊天页
                content = "群聊";
                break;
            case Attachment.TYPE_COURSE_INFO://课程信息
                content = "课程信息";
                break;
            case Attachment.TYPE_REGION://域
                content = "域";
                break;
            case Attachment.TYPE_PERSONAL_INFO://个人信息
                content = "个人信息";
                break;
            case Attachment.TYPE_STUDY_ROOM://学习空间
                // Read from the string resource common_collection through AppContextHolder instead
                // of a literal, so its text follows the app's resources.
                content = AppContextHolder.getString(R.string.common_collection);
                break;
            case Attachment.TYPE_WEB://网页
                content = "网页";
                break;
            case Attachment.TYPE_VOICE://录音
                content = "录音";
                break;
            case Attachment.TYPE_REMIND://提醒
                content = "提醒";
                break;
            case Attachment.TYPE_VIDEO:
                content = "视频";
                break;
            case Attachment.TYPE_MISSION:
                content = "活动";
                break;
            case Attachment.TYPE_MAP_LOCATION:
                content = "位置";
                break;
            case Attachment.TYPE_COURSE_CEYAN:
                content = "测验";
                break;
            case Attachment.TYPE_BUILDSUBJECT_FOLDER:
                content = "创作专题文件夹";
                break;
            case Attachment.TYPE_MEETING:
                content = "视频会议";
                break;
            case Attachment.TYPE_CLOUD_FOLDER:
                content = "云盘文件夹";
                break;
            case Attachment.TYPE_BOOK:
                content = "图书";
                break;
            case Attachment.TYPE_COURSE_CLONE:
                content = "课程克隆";
                break;
            case Attachment.TYPE_MICRO_COURSE:
                content = "速课";
                break;
            case Attachment.TYPE_WIFI_CARD:
                content = "Wifi打卡";
                break;
            case Attachment.TYPE_CLASS_QRCODE_INFO:
                // Class QR code attachments share the plain course label, the same text as
                // TYPE_COURSE.
                content = "课程";
                break;
            case Attachment.TYPE_SCHEDULE:
                content = "待办事项";
                break;
            case Attachment.TYPE_SHARE_TEACHER_SCREEN:
                content = "屏幕共享";
                break;
            case Attachment.TYPE_TOPIC_FOLDER:
                content = "话题文件夹";
                break;
            case Attachment.TYPE_DATA_FOLDER:
                content = "小组资料文件夹";
                break;
            // Catches every code without a case, including 0 from a missing type, the resource
            // folder, meeting note, chat message, old video and forwarded image codes.
            default:
                content =  "附件";
                break;
        }
        return content;
    }

    /**
     * Labels an attachment straight from its JSON without Gson conversion. The object is only read
     * for the notice and chat course codes, so other codes accept any object. Any exception inside
     * yields "附件".
     */
    public static String getTypeStr(int attachmentType, JSONObject jsonObject) {
        String typeStr;
        try {
            switch (attachmentType) {
                case Attachment.TYPE_TOPIC://话题
                    typeStr = "话题";
                    break;
                case Attachment.TYPE_NOTE://笔记
                    typeStr = "笔记";
                    break;
                case Attachment.TYPE_NOTE_FOLDER:   //笔记文件夹
                    typeStr = "笔记文件夹";
                    break;
                case Attachment.TYPE_SUBJECT://专题
                    typeStr = "专题";
                    break;
                case Attachment.TYPE_PERIODICAL://期刊
                    // Periodicals get the forward label here, while getTypeLabel uses the
                    // periodical label.
                    typeStr = "转发";
                    break;
                case Attachment.TYPE_NEWSPAPER://报纸
                    typeStr = "报纸";
                    break;
                case Attachment.TYPE_GROUP://小组
                    typeStr = "小组";
                    break;
                case Attachment.TYPE_RSS://网络阅读
                    typeStr = "网络阅读";
                    break;
                case Attachment.TYPE_NOTICE://通知
                    // optString gives "" and optInt gives 0 for missing keys, so a notice without
                    // tag or sourceType ends at "通知". Tags are checked before sourceType.
                    JSONObject notice = jsonObject.optJSONObject("att_notice");
                    if(notice != null){
                        String tag = notice.optString("tag");
                        if("topicDiscuss".equals(tag)){
                            typeStr = "写话题";
                            break;
                        }else if("homework".equals(tag)){
                            typeStr = "作业";
                            break;
                        }
                        int sourceType = notice.optInt("sourceType");
                        if(sourceType == 1000){
                            typeStr = "站内信函";
                            break;
                        }else if(sourceType == 4000 || sourceType == 4001
                                || sourceType == 4002){
                            typeStr = "审批";
                            break;
                        }
                    }
                    typeStr = "通知";
                    break;
                case Attachment.TYPE_CHAT://聊天页
                    typeStr = "聊天页";
                    break;
                case Attachment.TYPE_RESOURCE_FOLDER://资源文件夹
                    typeStr = "收藏文件夹";
                    break;
                case Attachment.TYPE_CHAT_COURSE://网课聊天页
                    // A missing or non-object "att_chat_course" skips straight to "课程".
                    JSONObject chatCourse = jsonObject.optJSONObject("att_chat_course");
                    if(chatCourse != null){
                        // optInt gives 0 when "type" is missing, so only an explicit 4 gives the
                        // live label.
                        int type = chatCourse.optInt("type");
                        if(type == 4){
                            typeStr = "直播";
                            break;
                        }else{
                            // optString returns "" when absent, which counts as empty and moves on
                            // to the title.
                            String atypeName = chatCourse.optString("atypeName");
                            if(!StringUtils.isEmpty(atypeName)){
                                typeStr = atypeName;
                                break;
                            }
                            String title = chatCourse.optString("title");
                            if(!StringUtils.isEmpty(title)){
                                typeStr = title;
                                break;
                            }
                        }
                    }
                    typeStr = "课程";
                    break;
                case Attachment.TYPE_COURSE://课程
                    typeStr = "课程";
                    break;
                case Attachment.TYPE_CLOUD_FILE://云盘文件
                    typeStr = "文件";
                    break;
                case Attachment.TYPE_APP_DOWNLOAD://软件下载
                    typeStr = "软件下载";
                    break;
                case Attachment.TYPE_RED_PACKET://红包
                    // Chooses between two fixed labels using AppConfig.supportRedPacket, read at
                    // call time, so the same JSON can get different text under different
                    // configurations.
                    typeStr = AppConfig.supportRedPacket?"云帆红包":"你所属单位不支持红包";
                    break;
                case Attachment.TYPE_CHAT_GROUP:    //群聊天页
                    typeStr = "群聊";
                    break;
                case Attachment.TYPE_COURSE_INFO://课程信息
                    typeStr = "课程信息";
                    break;
                case Attachment.TYPE_REGION://域
                    typeStr = "域";
                    break;
                case Attachment.TYPE_PERSONAL_INFO://个人信息
                    // Personal info gets a business-card label here, unlike getTypeLabel.
                    typeStr = "个人名片";
                    break;
                case Attachment.TYPE_STUDY_ROOM://学习空间
                    typeStr = AppContextHolder.getString(R.string.common_collection);
                    break;
                case Attachment.TYPE_WEB://网页
                    typeStr = "网页";
                    break;
                case Attachment.TYPE_VOICE://录音
                    // Voice gets the audio label here, unlike getTypeLabel.
                    typeStr = "音频";
                    break;
                case Attachment.TYPE_REMIND://提醒
                    typeStr = "提醒";
                    break;
                case Attachment.TYPE_VIDEO:
                    typeStr = "视频";
                    break;
                case Attachment.TYPE_MAP_LOCATION:
                    typeStr = "位置";
                    break;
                case Attachment.TYPE_COURSE_CEYAN:
                    typeStr = "测验";
                    break;
                case Attachment.TYPE_BUILDSUBJECT_FOLDER:
                    typeStr = "创作专题文件夹";
                    break;
                case Attachment.TYPE_MEETING:
                    typeStr = "视频会议";
                    break;
                case Attachment.TYPE_CLOUD_FOLDER:
                    typeStr = "云盘文件夹";
                    break;
                case Attachment.TYPE_BOOK:
                    typeStr = "图书";
                    break;
                case Attachment.TYPE_COURSE_CLONE:
                    typeStr = "课程克隆";
                    break;
                case Attachment.TYPE_MICRO_COURSE:
                    typeStr = "速课";
                    break;
                case Attachment.TYPE_WIFI_CARD:
                    typeStr = "Wifi打卡";
                    break;
                case Attachment.TYPE_CLASS_QRCODE_INFO:
                    typeStr = "课程";
                    break;
                case Attachment.TYPE_SCHEDULE:
                    typeStr = "待办事项";
                    break;
                case Attachment.TYPE_TOPIC_FOLDER:
                    typeStr = "话题文件夹";
                    break;
                case Attachment.TYPE_DATA_FOLDER:
                    typeStr = "小组资料文件夹";
                    break;
                // Only this method labels meeting notes; getTypeLabel returns "附件" for them.
                case Attachment.TYPE_MEETING_NOTE:
                    typeStr = "会议笔记";
                    break;
                default:
                    typeStr = "附件";
                    break;
            }
        } catch (Exception e) {
            // For example, a null jsonObject with the notice code throws in optJSONObject and
            // lands here, giving "附件".
            e.printStackTrace();
            typeStr = "附件";
        }
        return typeStr;
    }

    /**
     * Text that is not a JSON object yields "转发", not the "附件" default used for unknown codes.
     */
    public static String getTypeStr(String str) {
        try {
            return getTypeStr(NBSJSONObjectInstrumentation.init(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "转发";
    }

    /**
     * jsonObject must be non-null: optInt is called here, before the two-argument method's try
     * block. A missing "attachmentType" gives 0 and therefore "附件".
     */
    public static String getTypeStr(JSONObject jsonObject) {
        return getTypeStr(jsonObject.optInt("attachmentType"),jsonObject);
    }

    /**
     * Equality test, not an ordering. The argument must be non-null. After the type check, each
     * case dereferences the matching payload on both sides, so both attachments must hold it.
     */
    public boolean compareTo(Attachment attachment){
        // Different type codes never match, even when the payload ids would be equal.
        if(getAttachmentType() != attachment.getAttachmentType()){
            return false;
        }
        switch (attachmentType){
            case Attachment.TYPE_NOTE://笔记
                return compareNote(attachment);
            case Attachment.TYPE_NOTE_FOLDER:
                return compareNoteBook(attachment);
            // Periodical, newspaper and subject share one comparison on the subject payload.
            case Attachment.TYPE_PERIODICAL://期刊
            case Attachment.TYPE_NEWSPAPER://报纸
            case Attachment.TYPE_SUBJECT://专题
                return compareSubject(attachment);
            case Attachment.TYPE_GROUP://小组
                return compareGroup(attachment);
            case Attachment.TYPE_CHAT_COURSE://课程
                return compareChatCourse(attachment);
            case Attachment.TYPE_CHAT_GROUP://群聊
                return compareChatGroup(attachment);
            case Attachment.TYPE_CLOUD_FILE://云盘文件
                return compareCloudFile(attachment);
            case Attachment.TYPE_RESOURCE_FOLDER://资源文件夹
                return compareResource(attachment);
            case Attachment.TYPE_PERSONAL_INFO://个人信息
                return compareUserInfo(attachment);
            case Attachment.TYPE_COURSE_INFO://课程信息
                return compareCourseInfo(attachment);
            case Attachment.TYPE_STUDY_ROOM://学习空间
                return compareStudyRoom(attachment);
            case Attachment.TYPE_VOICE://录音
                return compareVoice(attachment);
            case Attachment.TYPE_VIDEO://视频
                return compareVideo(attachment);
            case Attachment.TYPE_REMIND://提醒
                return compareRemind(attachment);
            case Attachment.TYPE_WEB://网页
                return compareWebResource(attachment);
            case Attachment.TYPE_MISSION://活动
                return compareMission(attachment);
            case Attachment.TYPE_LINKER://链接
                return compareLinker(attachment);
            case Attachment.TYPE_COURSE_CEYAN://测验
                return compareCourseCeyan(attachment);
            case Attachment.TYPE_BUILDSUBJECT_FOLDER://创作专题文件夹
                return compareBuildSubjectFolder(attachment);
            case Attachment.TYPE_MEETING://视频会议
                return compareMeeting(attachment);
            case Attachment.TYPE_CLOUD_FOLDER://云盘
                return compareCloudFolder(attachment);
            case Attachment.TYPE_BOOK://图书
                return compareBook(attachment);
            case Attachment.TYPE_COURSE_CLONE://课程克隆
                return compareCourseClone(attachment);
            case Attachment.TYPE_MICRO_COURSE://速课
                return compareMicroCourse(attachment);
            case Attachment.TYPE_WIFI_CARD://Wifi打卡
                return compareWifiCard(attachment);
            case Attachment.TYPE_CLASS_QRCODE_INFO://课程
                return compareClassQRCodeInfo(attachment);
            case Attachment.TYPE_SCHEDULE://待办事项
                return compareScheduleInfo(attachment);
            case Attachment.TYPE_TOPIC_FOLDER://话题文件夹
                return compareTopicFolder(attachment);
            case Attachment.TYPE_DATA_FOLDER://小组资料文件夹
                return compareGroupResourceFolder(attachment);
            case Attachment.TYPE_MEETING_NOTE://会议笔记
                return compareMeetingNote(attachment);
            // Used for topic, notice, chat, course, region, red packet, map location and unlisted
            // codes. Codes with no getId branch give "" on both sides, so, for example, any two
            // TYPE_RSS attachments match.
            default://比较id
                String id = getId();
                // getId can return null when a payload's own id getter returns null. A null id
                // never matches, even against another null.
                if(id == null){
                    return false;
                }
                return TextUtils.equals(id,attachment.getId());
        }
    }

    private boolean compareMeetingNote(Attachment attachment) {
        // Compares the meeting notes' note ids with StringUtils.isEqual; both payloads must be
        // set.
        return StringUtils.isEqual(getAtt_meeting_note().getNoteid(), attachment.getAtt_meeting_note().getNoteid());
    }

    private boolean compareWebResource(Attachment attachment) {
        // Web pages match by URL alone.
        return StringUtils.isEqual(getAtt_web().getUrl(), attachment.getAtt_web().getUrl());
    }

    private boolean compareGroupResourceFolder(Attachment attachment) {
        // Folder ids are compared with ==.
        return getAtt_datafolder().getFolderId() == attachment.getAtt_datafolder().getFolderId();
    }

    private boolean compareTopicFolder(Attachment attachment) {
        // This side's uuid must be non-empty, so two topic folders that both lack a uuid never
        // match.
        return !StringUtils.isEmpty(getAtt_topicfolder().getFolder_uuid()) &&
                TextUtils.equals(getAtt_topicfolder().getFolder_uuid(), attachment.getAtt_topicfolder().getFolder_uuid());
    }

    private boolean compareScheduleInfo(Attachment attachment) {
        // Concatenation turns a null cid into "null", so two schedules that both lack a cid
        // compare equal.
        return StringUtils.isEqual(getAtt_schedule().getCid()+"", attachment.getAtt_schedule().getCid()+"");
    }

    private boolean compareClassQRCodeInfo(Attachment attachment) {
        return StringUtils.isEqual(getAtt_class_qrcode_info().getClazzId(), attachment.getAtt_class_qrcode_info().getClazzId());
    }

    private boolean compareWifiCard(Attachment attachment) {
        return StringUtils.isEqual(getAtt_ClockIn().getMd5key(), attachment.getAtt_ClockIn().getMd5key());
    }

    private boolean compareMicroCourse(Attachment attachment) {
        return StringUtils.isEqual(getAtt_micro_course().getUuid(), attachment.getAtt_micro_course().getUuid());
    }

    /**
     * Returns false even when the argument is this same instance, so a course clone never counts
     * as a duplicate.
     */
    private boolean compareCourseClone(Attachment att) {
        //课程克隆始终视为不同
        return false;
    }

    private boolean compareBook(Attachment attachment) {
        return StringUtils.isEqual(getAtt_book().getBookSSId(), attachment.getAtt_book().getBookSSId());
    }

    private boolean compareCloudFolder(Attachment attachment) {
        // equals is called on this side's resid, so it must be non-null. A null resid on the other
        // side simply gives false.
        return getAtt_cloudFolder().getResid().equals(attachment.getAtt_cloudFolder().getResid())?true:false;
    }

    private boolean compareCourseCeyan(Attachment attachment) {
        // Same rule as compareCloudFolder: this side's workid must be non-null.
        return getAtt_course_ceyan().getWorkid().equals(attachment.getAtt_course_ceyan().getWorkid())?true:false;
    }

    private boolean compareLinker(Attachment att) {
        return TextUtils.equals(getAtt_linker().getUrl(), att.getAtt_linker().getUrl()) ? true : false;
    }

    private boolean compareRemind(Attachment att) {
        // Reminders match on creation time compared with ==, not on remindId, which getId uses.
        return getAtt_remind().getCreatTime() == att.getAtt_remind().getCreatTime() ? true : false;
    }

    private boolean compareMission(Attachment att) {
        return TextUtils.equals(getAtt_mission().getShareUrl(), att.getAtt_mission().getShareUrl());
    }

    private boolean compareCloudFile(Attachment attachment) {
        // First tries resid, requiring it non-blank on both sides, then falls back to fileId under
        // the same rule. For example, resids "a" and "b" with equal non-blank fileIds still match
        // through the fallback.
        if(!StringUtils.isBlank(getAtt_clouddisk().getResid())
                && !StringUtils.isBlank(attachment.getAtt_clouddisk().getResid())
                && StringUtils.isEqual(getAtt_clouddisk().getResid(), attachment.getAtt_clouddisk().getResid())){
            return true;
        }
        return !StringUtils.isBlank(getAtt_clouddisk().getFileId())
                && !StringUtils.isBlank(attachment.getAtt_clouddisk().getFileId())
                && StringUtils.isEqual(getAtt_clouddisk().getFileId(), attachment.getAtt_clouddisk().getFileId());
    }

    private boolean compareStudyRoom(Attachment att) {
        // Checks pUid, then uid. Only this side's value is blank-checked, and isEqual decides the
        // rest. pUid blank on both sides with uid "u" on both gives true.
        if(!StringUtils.isBlank(getAtt_bookroom().getpUid())
                && StringUtils.isEqual(getAtt_bookroom().getpUid(), att.getAtt_bookroom().getpUid())){
            return true;
        }
        return !StringUtils.isBlank(getAtt_bookroom().getUid())
                && StringUtils.isEqual(getAtt_bookroom().getUid(), att.getAtt_bookroom().getUid());
    }
    private boolean compareCourseInfo(Attachment attachment) {
        // Lesson ids are turned into text by concatenation before comparing, so a null id on both
        // sides reads "null" on both sides and matches.
        if(StringUtils.isEqual(getAtt_lesson().getId()+"", attachment.getAtt_lesson().getId()+"")){
            return true;
        }
        return false;
    }
    /**
     * Public, unlike the other helpers, so it can be called without compareTo's type check. Both
     * attachments must hold att_user.
     */
    public boolean compareUserInfo(Attachment attachment) {
        if(StringUtils.isEqual(getAtt_user().getUid(), attachment.getAtt_user().getUid())){
            return true;
        }
        return false;
    }

    private boolean compareChatCourse(Attachment attachment) {
        if(StringUtils.isEqual(getAtt_chat_course().getId(), attachment.getAtt_chat_course().getId())){
            return true;
        }
        return false;
    }

    private boolean compareResource(Attachment attachment) {
        if(StringUtils.isEqual(getAtt_resource().getContent(), attachment.getAtt_resource().getContent())){
            return true;
        }
        return false;
    }

    private boolean compareSubject(Attachment attachment) {
        // The link is chosen by the argument's category, not this one's. Category 0 compares
        // subject links; any other value compares chapter links.
        if(attachment.getAtt_subject().getCategory() == 0){
            if(StringUtils.isEqual(att_subject.getSubjectLink(), attachment.getAtt_subject().getSubjectLink())){
                return true;
            }
        }else{
            if(StringUtils.isEqual(att_subject.getChapterLink(),attachment.getAtt_subject().getChapterLink())){
                return true;
            }
        }
        return false;
    }

    private boolean compareNote(Attachment attachment) {
        // Reads the field directly, so this attachment's att_note must be non-null as well as the
        // argument's.
        if(StringUtils.isEqual(att_note.getCid(), attachment.getAtt_note().getCid())){
            return true;
        }
        return false;
    }

    private boolean compareNoteBook(Attachment attachment) {
        // Same rule as compareNote, for the notebook payload.
        if(StringUtils.isEqual(att_notebook.getCid(), attachment.getAtt_notebook().getCid())){
            return true;
        }
        return false;
    }

    private boolean compareGroup(Attachment attachment) {
        // Uses the field directly; both att_group payloads must be set.
        if(StringUtils.isEqual(att_group.getGroupId(), attachment.getAtt_group().getGroupId())){
            return true;
        }
        return false;
    }

    private boolean compareChatGroup(Attachment attachment) {
        // Both chat group payloads must be set; group ids are compared with StringUtils.isEqual.
        if(StringUtils.isEqual(getAtt_chat_group().getGroupId(), attachment.getAtt_chat_group().getGroupId())){
            return true;
        }
        return false;
    }

    private boolean compareVoice(Attachment att) {
        // Picks the first non-blank key on this side, in the order objectId2, objectId, local
        // path, and compares only that key. If this side has objectId2 "x" and the other only an
        // equal local path, the result is false.
        if(!StringUtils.isBlank(getAtt_voice().getObjectId2())){
            if(StringUtils.isEqual(getAtt_voice().getObjectId2(), att.getAtt_voice().getObjectId2())){
                return true;
            }
        } else if(!StringUtils.isBlank(getAtt_voice().getObjectId())){
            if(StringUtils.isEqual(getAtt_voice().getObjectId(), att.getAtt_voice().getObjectId())){
                return true;
            }
        } else if(!StringUtils.isBlank(getAtt_voice().getLocal_Path())){
            if(StringUtils.isEqual(getAtt_voice().getLocal_Path(), att.getAtt_voice().getLocal_Path())){
                return true;
            }
        }
        return false;
    }

    private boolean compareVideo(Attachment att) {
        // Same shape as compareVoice: objectId2, then objectId, then file path, taken from this
        // side only. The first two checks use TextUtils.isEmpty, the third StringUtils.isEmpty.
        if(!TextUtils.isEmpty(getAtt_video().getObjectId2())){
            if(StringUtils.isEqual(getAtt_video().getObjectId2(), att.getAtt_video().getObjectId2())){
                return true;
            }
        } else if(!TextUtils.isEmpty(getAtt_video().getObjectId())){
            if(StringUtils.isEqual(getAtt_video().getObjectId(), att.getAtt_video().getObjectId())){
                return true;
            }
        } else if(!StringUtils.isEmpty(getAtt_video().getFile_path())){
            if(StringUtils.isEqual(getAtt_video().getFile_path(), att.getAtt_video().getFile_path())){
                return true;
            }
        }
        return false;
    }

    private boolean compareBuildSubjectFolder(Attachment attachment) {
        // Compares the whole content strings, the same value getId returns for this type.
        return StringUtils.isEqual(getAtt_createSpecialResFile().getContent(), attachment.getAtt_createSpecialResFile().getContent());
    }

    private boolean compareMeeting(Attachment attachment) {
        // Meetings match by meeting id, the same key getId uses.
        if(StringUtils.isEqual(getAtt_meeting().getMeetingID(), attachment.getAtt_meeting().getMeetingID())){
            return true;
        }
        return false;
    }

    /**
     * 统一获取名称
     */
    public String getTitle(){
        // Stays null when no branch below sets it, which leads to the fallback label.
        String title = null;
        // Goes by which payload is set, not by attachmentType. The first non-null field in this
        // order wins, so an attachment holding both att_notice and att_topic takes the notice
        // title.
        if(att_notice != null) {
            title = att_notice.getTitle();
        } else if(att_topic != null) {
            title = att_topic.getTitle();
        } else if(att_subject != null) {
            // Category 0 uses the subject title and 1 the chapter title. Other categories leave
            // the title null.
            if(att_subject.getCategory() == 0) {
                title = att_subject.getSubjectTitle();
            } else if(att_subject.getCategory() == 1) {
                title = att_subject.getChapterTitle();
            }
        } else if(att_note != null) {
            title = att_note.getTitle();
        } else if(att_chat_course != null){
            title = att_chat_course.getTitle();
        } else if(att_notebook != null){
            title = att_notebook.getName();
        } else if(att_course != null){
            title = att_course.getCourseName();
        } else if(att_class_qrcode_info != null){
            title = att_class_qrcode_info.getCourseName();
        } else if(att_micro_course != null){
            title = att_micro_course.getTitle();
        } else if(att_clouddisk != null){
            title = att_clouddisk.getName();
        } else if(att_cloudFolder != null){
            title = att_cloudFolder.getName();
        } else if(att_resource != null){
            // A resource yields a title only for TYPE_RESOURCE_FOLDER: its content is parsed as
            // JSON and "folderName" read. A missing key gives "", and bad JSON leaves null; both
            // end at the fallback.
            if(attachmentType == TYPE_RESOURCE_FOLDER){
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(att_resource.getContent());
                    title = jsonObject.optString("folderName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }  else if(att_createSpecialResFile != null){
            // The folder's content string is parsed like the resource folder's. This branch
            // ignores attachmentType and runs whenever the payload is set.
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(att_createSpecialResFile.getContent());
                title = jsonObject.optString("folderName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(att_shareTeacherScreen != null){
            title = att_shareTeacherScreen.getTitle();
        } else if(att_topicfolder != null){
            title = att_topicfolder.getName();
        } else if(att_datafolder != null){
            title = att_datafolder.getFolderName();
        }

        // Empty or missing titles become "未命名" plus the type label. A note with an empty title
        // gives "未命名笔记". Payloads without a branch here, such as group or red packet, always take
        // this path.
        if(!StringUtils.isEmpty(title)){
            return title;
        }else{
            String typeLabel = getTypeLabel();
            if(!StringUtils.isEmpty(typeLabel)){
                return "未命名"+typeLabel;
            }
        }
       // Reached only when the label is empty too, returning the null or empty title unchanged.
       return  title;
    }

    /**
     * Picks an icon with the same field-presence order as getTitle, setting either a URL or a
     * drawable id. Topic folder and data folder payloads have no branch and get the default icon.
     * context is used only for the cloud disk default icon.
     */
    public  ImageSrc getImageSrc(Context context){
        ImageSrc imageSrc = new ImageSrc();
        if(att_notice != null) {
            // Notices use their logo URL as is, even if it is empty.
            imageSrc.setUrl(att_notice.getLogo());
        } else if(att_topic != null) {
            imageSrc.setResouceId(R.drawable.ic_resource_topic_40dp);
        } else if(att_subject != null) {
            // Same category rule as getTitle: 0 takes the subject logo and 1 the chapter logo.
            // Other categories set neither a URL nor a resource id.
            if(att_subject.getCategory() == 0) {
                imageSrc.setUrl(att_subject.getSubjectLogo());
            } else if(att_subject.getCategory() == 1) {
                imageSrc.setUrl( att_subject.getChapterLogo());
            }
        } else if(att_note != null) {
            imageSrc.setResouceId(R.drawable.ic_resource_note_40dp);
        } else if(att_chat_course != null){
            imageSrc.setUrl(att_chat_course.getLogo());
        } else if(att_notebook != null){
            // openedState 0 selects the private folder icon; every other value selects the shared
            // folder icon.
            if(att_notebook.getOpenedState()==0){
                imageSrc.setResouceId(R.drawable.ic_folder_private);
            }else {
                imageSrc.setResouceId(R.drawable.ic_cloud_share_folder);
            }
        } else if(att_course != null){
            imageSrc.setUrl(att_course.getKnowledgeLogo() );
        } else if(att_class_qrcode_info != null){
            imageSrc.setUrl(att_class_qrcode_info.getCourseLogo());
        } else if(att_micro_course != null){
            imageSrc.setUrl(att_micro_course.getCover());
        } else if(att_clouddisk != null){
            // Starts from the file's own icon URL. The helper from CallbackRegistry may swap it
            // for a thumbnail URL below.
            String icon = att_clouddisk.getIcon();
            // When the helper asks for a thumbnail, a blank icon becomes "", which routes to the
            // default icon below. Otherwise the helper builds the thumbnail URL from the icon and
            // the fixed size arguments.
            if (CallbackRegistry.getCloudDiskHelper().needsThumbnail(att_clouddisk)) {
                icon = StringUtils.isBlank(icon) ? "" :
                        CallbackRegistry.getCloudDiskHelper().getThumbnailUrl(icon, 100, 100, 50);
            }
            // An empty result falls back to the helper's default drawable for this file, which
            // needs the caller's context.
            if (!StringUtils.isEmpty(icon)) {
                imageSrc.setUrl(icon);
            } else {
                imageSrc.setResouceId(CallbackRegistry.getCloudDiskHelper().getDefaultIconResId(context,att_clouddisk));
            }
        } else if(att_cloudFolder != null){
            imageSrc.setResouceId(R.drawable.ic_folder_private);
        } else if(att_resource != null){
            if(attachmentType == TYPE_RESOURCE_FOLDER){
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(att_resource.getContent());
                    // shareType defaults to 2 when missing. 0 and 3 share the private icon and 2
                    // uses the 36dp variant. Any other value, bad JSON, or a resource that is not
                    // a folder sets neither a URL nor a resource id.
                    int shareType = jsonObject.optInt("shareType", 2);
                    if(shareType == 0){
                        imageSrc.setResouceId(R.drawable.ic_folder_private);
                    }else if(shareType == 2){
                        imageSrc.setResouceId(R.drawable.ic_folder_private_36dp);
                    }else if(shareType == 3){
                        imageSrc.setResouceId(R.drawable.ic_folder_private);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(attachmentType == TYPE_BUILDSUBJECT_FOLDER){
            imageSrc.setResouceId(R.drawable.ic_folder_private);
        }else if(att_shareTeacherScreen != null){
            imageSrc.setUrl(att_shareTeacherScreen.getLogo());
        }else{
            imageSrc.setResouceId(R.drawable.ic_resource_default);
        }
        return imageSrc;
    }

    @Override
    public int describeContents() {
        // No payload here carries file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Attachment(Parcel) exactly. Adding a field
        // means adding it at the same position in both, or later fields are read into the wrong
        // slots.
        dest.writeInt(this.attachmentType);
        // writeParcelable also accepts null, and readParcelable gives null back, so unset payloads
        // survive the round trip as null. Every payload type must implement Parcelable.
        dest.writeParcelable(this.cardInfo, flags);
        // Writes the raw field, not getCid, so a cid that was never generated stays empty in the
        // copy.
        dest.writeString(this.cid);
        dest.writeParcelable(this.att_subject, flags);
        dest.writeParcelable(this.att_topic, flags);
        dest.writeParcelable(this.att_note, flags);
        dest.writeParcelable(this.att_chat_course, flags);
        dest.writeParcelable(this.att_notice, flags);
        dest.writeParcelable(this.att_notebook, flags);
        dest.writeParcelable(this.att_resource, flags);
        dest.writeParcelable(this.att_region, flags);
        dest.writeParcelable(this.att_course, flags);
        dest.writeParcelable(this.att_clouddisk, flags);
        dest.writeParcelable(this.att_group, flags);
        dest.writeParcelable(this.att_red_packet, flags);
        dest.writeParcelable(this.att_user, flags);
        dest.writeParcelable(this.att_lesson, flags);
        dest.writeParcelable(this.att_chat_group, flags);
        dest.writeParcelable(this.att_bookroom, flags);
        dest.writeParcelable(this.att_appdownload, flags);
        dest.writeParcelable(this.att_web, flags);
        dest.writeParcelable(this.att_voice, flags);
        dest.writeParcelable(this.att_remind, flags);
        dest.writeParcelable(this.att_video, flags);
        dest.writeParcelable(this.att_mission, flags);
        dest.writeParcelable(this.att_linker, flags);
        dest.writeParcelable(this.att_map_location, flags);
        dest.writeParcelable(this.att_course_ceyan, flags);
        dest.writeParcelable(this.att_createSpecialResFile, flags);
        dest.writeParcelable(this.att_meeting, flags);
        dest.writeParcelable(this.att_cloudFolder, flags);
        dest.writeParcelable(this.att_book, flags);
        dest.writeParcelable(this.att_course_clone, flags);
        dest.writeParcelable(this.att_micro_course, flags);
        dest.writeParcelable(this.att_chat_message, flags);
        dest.writeParcelable(this.att_ClockIn, flags);
        dest.writeParcelable(this.att_class_qrcode_info, flags);
        dest.writeParcelable(this.att_schedule, flags);
        dest.writeParcelable(this.att_shareTeacherScreen, flags);
        dest.writeParcelable(this.att_topicfolder, flags);
        dest.writeParcelable(this.att_datafolder, flags);
        dest.writeParcelable(this.att_meeting_note, flags);
    }

    /**
     * Mirrors writeToParcel field for field. Each read passes that payload class's own loader so
     * the nested Parcelable can be found when unmarshalling.
     */
    protected Attachment(Parcel in) {
        // The type code comes first, as it was written first.
        this.attachmentType = in.readInt();
        this.cardInfo = in.readParcelable(CardInfo.class.getClassLoader());
        this.cid = in.readString();
        this.att_subject = in.readParcelable(AttSubject.class.getClassLoader());
        this.att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        this.att_note = in.readParcelable(AttNote.class.getClassLoader());
        this.att_chat_course = in.readParcelable(AttChatCourse.class.getClassLoader());
        this.att_notice = in.readParcelable(NoticeInfo.class.getClassLoader());
        this.att_notebook = in.readParcelable(NoteBook.class.getClassLoader());
        this.att_resource = in.readParcelable(AttResource.class.getClassLoader());
        this.att_region = in.readParcelable(Region.class.getClassLoader());
        this.att_course = in.readParcelable(AttCourse.class.getClassLoader());
        this.att_clouddisk = in.readParcelable(AttCloudDiskFile.class.getClassLoader());
        this.att_group = in.readParcelable(AttGroupInfo.class.getClassLoader());
        this.att_red_packet = in.readParcelable(AttRedPacket.class.getClassLoader());
        this.att_user = in.readParcelable(UserForwordInfo.class.getClassLoader());
        this.att_lesson = in.readParcelable(Att_CourseInfo.class.getClassLoader());
        this.att_chat_group = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.att_bookroom = in.readParcelable(AttStudyRoom.class.getClassLoader());
        this.att_appdownload = in.readParcelable(AppDownLoadObj.class.getClassLoader());
        this.att_web = in.readParcelable(AttWebPage.class.getClassLoader());
        this.att_voice = in.readParcelable(AttVoice.class.getClassLoader());
        this.att_remind = in.readParcelable(AttRemind.class.getClassLoader());
        this.att_video = in.readParcelable(AttVideo.class.getClassLoader());
        this.att_mission = in.readParcelable(AttMission.class.getClassLoader());
        this.att_linker = in.readParcelable(AttLinker.class.getClassLoader());
        this.att_map_location = in.readParcelable(AttMapLocation.class.getClassLoader());
        this.att_course_ceyan = in.readParcelable(AttCourseCeyan.class.getClassLoader());
        this.att_createSpecialResFile = in.readParcelable(AttBuildSubjectFolder.class.getClassLoader());
        this.att_meeting = in.readParcelable(AttMeeting.class.getClassLoader());
        this.att_cloudFolder = in.readParcelable(CloudDiskFile1.class.getClassLoader());
        this.att_book = in.readParcelable(AttBook.class.getClassLoader());
        this.att_course_clone = in.readParcelable(AttCourseCloneInfo.class.getClassLoader());
        this.att_micro_course = in.readParcelable(MicroCourse.class.getClassLoader());
        this.att_chat_message = in.readParcelable(AttChatMessage.class.getClassLoader());
        this.att_ClockIn = in.readParcelable(AttWifiCard.class.getClassLoader());
        this.att_class_qrcode_info = in.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        this.att_schedule = in.readParcelable(ScheduleInfo.class.getClassLoader());
        this.att_shareTeacherScreen = in.readParcelable(AttShareTeacherScreen.class.getClassLoader());
        this.att_topicfolder = in.readParcelable(AttTopicFolder.class.getClassLoader());
        this.att_datafolder = in.readParcelable(AttDataFolder.class.getClassLoader());
        this.att_meeting_note = in.readParcelable(MeetingNote.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel;
     * createFromParcel hands off to the protected constructor.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            // Used by the framework for typed arrays; the slots start out null.
            return new Attachment[size];
        }
    };
}
