/*
 * Builds the Attachment and SourceData payloads that the forward screen shares, and starts
 * ForwardActivity with them. Each attachmentFrom method maps one domain object (topic, note,
 * group, resource, cloud-disk file, live stream, notice and others) to an Attachment whose integer
 * attachment type picks which att_ field carries the data. getShareUrl later reads that field back
 * by the same number, so a builder and its getShareUrl case must agree on it. The launch methods
 * put sourceData, forwardMode and attachments into one Bundle. Many public methods only forward
 * unchanged to one implementation, and the last section wraps text and images as chat message
 * bodies.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.fanya.common.model.ForwardSetting;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.MeetingNote;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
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
import com.elnoren.mobile.group.SourceConfig;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.opencourse.Att_CourseInfo;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.AttStudyRoom;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//转发辅助类
@NBSInstrumented
public class ForwardHelper2 {

    /**
     * 转发 -- FragmentActivity || Activity
     */
    public static void startForward(Context activity, SourceData sourceData) {
        // Mode 0 with a null attachment list is the plain launch, and request code 0 tells
        // launchForwardActivity that no result is wanted.
        launchForwardActivity(activity, 0, sourceData, null, 0);
    }

    public static void startForwardFromFragment(Fragment fragment, SourceData sourceData) {
        // Launching through the Fragment rather than its Activity means a result, when one is
        // asked for, goes back to this fragment; here the code is 0, so none is asked for.
        launchForwardActivityFromFragment(fragment, 0, sourceData, null, 0);
    }

    public static void startForwardForResult(Context activity, SourceData sourceData, int requestCode) {
        // requestCode must be nonzero to get a result, because launchForwardActivity treats 0 as a
        // plain startActivity; the context must also be an Activity.
        launchForwardActivity(activity, 0, sourceData, null, requestCode);
    }

    public static void startForwardFromFragmentForResult(Fragment fragment, SourceData sourceData, int requestCode) {
        launchForwardActivityFromFragment(fragment, 0, sourceData, null, requestCode);
    }

    public static void startForwardWithMode(Context activity, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments) {
        // For callers that pass their own mode and a ready-made attachment list; no result is
        // requested.
        launchForwardActivity(activity, forwardMode, sourceData, attachments, 0);
    }

    public static void startForwardWithModeFromFragment(Fragment fragment, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments) {
        launchForwardActivityFromFragment(fragment, forwardMode, sourceData, attachments, 0);
    }

    /**
     * Packs the three extras into one Bundle under the keys sourceData, forwardMode and
     * attachments, and anything that reads this intent must use the same keys. A null attachments
     * list is stored as a null extra rather than skipped, and a null sourceData is stored the same
     * way.
     */
    public static void launchForwardActivity(Context activity, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        // The result branch needs a nonzero code and a Context that really is an Activity, since
        // only Activity has startActivityForResult; a nonzero code with an application Context
        // still launches, but through startActivity, so no result ever comes back.
        if (requestCode != 0 && Activity.class.isInstance(activity)) {
            ((Activity) activity).startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same packing as launchForwardActivity, but the intent is built from the fragment's context,
     * so the fragment must be attached when this runs. Any nonzero code takes the result branch
     * here, with no type check, because every Fragment can start for a result.
     */
    public static void launchForwardActivityFromFragment(Fragment fragment, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        if (requestCode != 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }

    // The forms callers use: forward(context, sourceData[, requestCode]) and forward(context, mode, sourceData,
    // attachments[, requestCode]), under the names they call them by.

    public static void forward(Context context, SourceData sourceData) {
        startForward(context, sourceData);
    }

    public static void forward(Context context, SourceData sourceData, int requestCode) {
        startForwardForResult(context, sourceData, requestCode);
    }

    public static void forward(Context context, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments) {
        startForwardWithMode(context, forwardMode, sourceData, attachments);
    }

    public static void forward(Context context, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        // The only forward overload that passes both a mode and a request code, going straight to
        // launchForwardActivity.
        launchForwardActivity(context, forwardMode, sourceData, attachments, requestCode);
    }

    /**
     * forwardSource, forwardSourceData, forwardToChat and openForward do the same plain launch as
     * forward(context, sourceData); only the names differ.
     */
    public static void forwardSource(Context context, SourceData sourceData) {
        startForward(context, sourceData);
    }

    public static void forwardSourceData(Context context, SourceData sourceData) {
        startForward(context, sourceData);
    }

    public static void forwardToChat(Context context, SourceData sourceData) {
        startForward(context, sourceData);
    }

    public static void openForward(Context context, SourceData sourceData) {
        startForward(context, sourceData);
    }

    /**
     * A result only comes back when requestCode is nonzero and context is an Activity, as in
     * launchForwardActivity.
     */
    public static void sendForward(Context context, SourceData sourceData, int requestCode) {
        startForwardForResult(context, sourceData, requestCode);
    }

    public static void forwardAttachments(Context context, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments) {
        startForwardWithMode(context, forwardMode, sourceData, attachments);
    }

    public static void forwardImage(Activity activity, String localPath, String imageUrl, int requestCode) {
        // Taking an Activity means the result branch of launchForwardActivity is reachable
        // whenever the code is nonzero.
        forwardPicture(activity, localPath, imageUrl, requestCode);
    }

    // Attachments and message bodies under the names callers use.

    public static Attachment buildAttachment(Topic topic) {
        // buildAttachment, createTopicAttachment and getTopicAttachment with a Topic all delegate
        // to attachmentFromTopic without extra work.
        return attachmentFromTopic(topic);
    }

    public static Attachment createTopicAttachment(Topic topic) {
        return attachmentFromTopic(topic);
    }

    public static Attachment getTopicAttachment(Topic topic) {
        return attachmentFromTopic(topic);
    }

    public static Attachment buildAttachment(String liveJson, String title) {
        // Returns null for an empty JSON string, as attachmentFromLiveJson does.
        return attachmentFromLiveJson(liveJson, title);
    }

    public static Attachment createAttachment(String liveJson, String title) {
        return attachmentFromLiveJson(liveJson, title);
    }

    public static Attachment buildLiveAttachment(LiveParams params, String monitorUrl) {
        return attachmentFromLiveParams(params, monitorUrl);
    }

    public static Attachment createLiveAttachment(LiveParams params, String monitorUrl) {
        return attachmentFromLiveParams(params, monitorUrl);
    }

    public static Attachment buildChatAttachment(Resource resource) {
        // A null account means that in attachmentFromResource the owner, author and uid fallbacks
        // are skipped for resources that lack those values.
        return attachmentFromResource(resource, null);
    }

    public static Attachment buildChatAttachment(Resource resource, Account account) {
        return attachmentFromResource(resource, account);
    }

    public static Attachment createResourceAttachment(Resource resource, Account account) {
        return attachmentFromResource(resource, account);
    }

    public static Attachment fromResource(Resource resource, Account account) {
        return attachmentFromResource(resource, account);
    }

    public static Attachment toAttachment(Resource resource, Account account) {
        return attachmentFromResource(resource, account);
    }

    public static Attachment buildNoteAttachment(Context context, NoteInfo noteInfo) {
        return attachmentFromNoteInfo(context, noteInfo);
    }

    public static Attachment createAttachment(Context context, NoteInfo noteInfo) {
        return attachmentFromNoteInfo(context, noteInfo);
    }

    public static Attachment toAttachment(Context context, NoteInfo noteInfo) {
        return attachmentFromNoteInfo(context, noteInfo);
    }

    public static Attachment createNoteAttachment(Context context, Note note, Account account) {
        // The account is read only when note is not already a NoteInfo, and must then be non-null.
        return attachmentFromNote(context, note, account);
    }

    public static Attachment fromNote(Context context, Note note, Account account) {
        return attachmentFromNote(context, note, account);
    }

    public static Attachment toAttachment(Context context, Note note, Account account) {
        return attachmentFromNote(context, note, account);
    }

    public static Attachment fromNoteBook(NoteBook noteBook) {
        return attachmentFromNoteBook(noteBook);
    }

    public static Attachment toAttachment(NoteBook noteBook) {
        return attachmentFromNoteBook(noteBook);
    }

    public static Attachment createGroupAttachment(Group group) {
        return attachmentFromGroup(group);
    }

    public static Attachment fromGroup(Group group) {
        return attachmentFromGroup(group);
    }

    public static Attachment toAttachment(Group group) {
        return attachmentFromGroup(group);
    }

    public static Attachment createConversationAttachment(ConversationInfo conversationInfo) {
        return attachmentFromConversation(conversationInfo);
    }

    public static Attachment fromConversation(ConversationInfo conversationInfo) {
        return attachmentFromConversation(conversationInfo);
    }

    public static Attachment toAttachment(ConversationInfo conversationInfo) {
        return attachmentFromConversation(conversationInfo);
    }

    public static Attachment createCloudFileAttachment(CloudDiskFile1 cloudDiskFile) {
        return attachmentFromCloudDiskFile(cloudDiskFile);
    }

    public static Attachment toAttachment(CloudDiskFile1 cloudDiskFile) {
        return attachmentFromCloudDiskFile(cloudDiskFile);
    }

    public static Attachment toAttachment(NoticeInfo noticeInfo) {
        return attachmentFromNotice(noticeInfo);
    }

    public static Attachment createAttachment(AttChatGroup group) {
        return attachmentFromChatGroup(group);
    }

    public static Attachment parseAttachment(String jsonObjectStr, int attachmentType) {
        // Returns null for any type other than 3, 4, 5, 6, 16 and 17, and for input that fails to
        // parse.
        return attachmentFromJson(jsonObjectStr, attachmentType);
    }

    public static String getCloudDiskShareUrl(AttCloudDiskFile file) {
        // The URL uses the resource id in place of the file id whenever the resource id is set.
        return getCloudDiskFileUrl(file);
    }

    public static String getLiveShareUrl(Attachment attachment) {
        return getLiveChatUrl(attachment);
    }

    /**
     * 根据一个Topic对象创建一个Attachment对象，该Attachment代表转发时携带的话题内容
     */
    public static Attachment attachmentFromTopic(Topic topic) {
        // Type 1 marks a topic attachment. For this type getShareUrl reads the share URL from
        // att_topic.
        Attachment topicAttachment = new Attachment();
        // The topic must have a non-null group: its id, bbsid and name are copied into a separate
        // AttGroup that is nested inside the AttTopic.
        topicAttachment.setAttachmentType(1);

        AttTopic attTopic = new AttTopic();
        attTopic.setShareUrl(topic.getShareUrl());//转发来源话题分享链接
        Group group = topic.getGroup();
        AttGroup attGroup = new AttGroup();
        attGroup.setId(group.getId());
        attGroup.setBbsId(group.getBbsid());
        attGroup.setName(group.getName());

        // The creator puid is always taken from the outer topic, even when a topic body supplies
        // the other creator fields below.
        attTopic.setCreatorPId(topic.getCreate_puid());

        // 设置GroupAvatars集合
        List<String> groupAvatars = new ArrayList<>();
        //优先获取1张图
        if (group.getLogo_img() != null) {
            String logoUrl = group.getLogo_img().getImgUrl();
            if (!StringUtils.isEmpty(logoUrl)) {
                groupAvatars.add(logoUrl);
            }
        }
        // The photo list is used only when the logo gave no usable URL, so the avatars hold either
        // the one logo or the whole photo list, never both; when both are missing, setAvatars is
        // not called and AttGroup keeps its own default.
        if (groupAvatars.isEmpty()) {
            //获取多张图
            List<String> imageList = group.getPhotoList();
            if (imageList != null && !imageList.isEmpty()) {
                groupAvatars.addAll(imageList);
            }
        }
        if (!groupAvatars.isEmpty()) {
            attGroup.setAvatars(groupAvatars);
        }

        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setCreatorName(group.getCreateRealName());
        attGroup.setCreateTime(group.getCreateTime());
        attTopic.setAtt_group(attGroup);


        // From here each identity field comes from the topic body when there is one, and from the
        // topic itself otherwise. Appending an empty string turns uuid and creator id into
        // strings, so a null value would become the text null.
        attTopic.setUuid((topic.getTopicBody() == null ? topic.getUuid() : topic.getTopicBody().getUuid()) + "");

        attTopic.setCreatorId((topic.getTopicBody() == null ? topic.getCreaterId() : topic.getTopicBody().getCreaterId()) + "");
        attTopic.setCreatorName(topic.getTopicBody() == null ? topic.getCreaterName() : topic.getTopicBody().getCreaterName());
        // Avatar and organization are set only when non-empty, so an empty value leaves AttTopic's
        // default in place.
        if (!StringUtils.isEmpty(topic.getTopicBody() == null ? topic.getPhoto() : topic.getTopicBody().getPhoto())) {
            attTopic.setCreatorAvatar(topic.getTopicBody() == null ? topic.getPhoto() : topic.getTopicBody().getPhoto());
        }
        if (!StringUtils.isEmpty(topic.getTopicBody() == null ? topic.getCreaterFacility() : topic.getTopicBody().getCreaterFacility())) {
            attTopic.setCreatorOrganization(topic.getTopicBody() == null ? topic.getCreaterFacility() : topic.getTopicBody().getCreaterFacility());
        }
        attTopic.setCreateTime(topic.getTopicBody() == null ? topic.getCreate_time() : topic.getTopicBody().getCreate_time());
        attTopic.setId(topic.getTopicBody() == null ? topic.getId() : topic.getTopicBody().getId());
        topic.getTopicBody();
        // The guard tests the outer topic's title while the copied value comes from the body when
        // there is one, so a topic whose own title is blank gets no title here even if its body
        // has one.
        if (!StringUtils.isBlank(topic.getTitle())) {
            String title = topic.getTopicBody() == null ? topic.getTitle() : topic.getTopicBody().getTitle();
            attTopic.setTitle(title != null ? title.trim() : title);
        }
        topic.getTopicBody();
        // Same pattern for the content: the guard reads the outer content, and with a body present
        // the copied text is the body's text_content.
        if (!StringUtils.isBlank(topic.getContent())) {
            String content = topic.getTopicBody() == null ? topic.getContent() : topic.getTopicBody().getText_content();
            attTopic.setContent(content != null ? content.trim() : content);
        }


        //标题如果过长，截取100个字
        if (attTopic.getTitle() != null) {
            // The cut counts chars, not code points: a 130-char title keeps its first 100, while
            // one of exactly 100 is kept whole.
            String title = attTopic.getTitle().trim();
            if (title.length() > 100) {
                attTopic.setTitle(title.substring(0, 100));
            }
        }
        //简介如果过长，也截取前100个字
        if (attTopic.getContent() != null) {
            // The summary gets the same 100-char limit as the title.
            String content = attTopic.getContent().trim();
            if (content.length() > 100) {
                attTopic.setContent(content.substring(0, 100));
            }
        }

        List<String> images = new ArrayList<String>();
        // Images come from the body's img_data when a body exists, otherwise from the topic's
        // content_imgs.
        List<TopicImage> imgs = topic.getTopicBody() == null ? topic.getContent_imgs() : topic.getTopicBody().getImg_data();
        if (null != imgs && !imgs.isEmpty()) {
            int index = 0;
            for (TopicImage img : imgs) {
                // index counts images already added, so indexes 0 to 8 are added and the loop
                // stops on the tenth: at most 9 URLs, e.g. 12 images give 9.
                if (index > 8) {
                    break;
                }
                images.add(img.getImgUrl());
                index++;
            }
        }

        // An empty list is never set, so a topic without images leaves the AttTopic image field at
        // its default.
        if (!images.isEmpty()) {
            attTopic.setImages(images);
        }

        topicAttachment.setAtt_topic(attTopic);
        return topicAttachment;
    }

    /**
     * 根据一个Group对象创建一个Attachment对象，该Attachment代表转发时携带的圈子群聊内容
     */
    public static Attachment attachmentFromGroup(Group group) {
        // Builds a type 7 attachment, and getShareUrl's case 7 returns the shareUrl copied here.
        // The logo list is the group's photo list whenever that list is non-null, even when it is
        // empty; only a null photo list falls back to a one-element list holding the logo image
        // URL, and that fallback needs getLogo_img() to be non-null.
        AttGroupInfo attGroup = new AttGroupInfo();
        attGroup.setGroupId(group.getId());
        attGroup.setGroupName(group.getName());
        attGroup.setBbsId(group.getBbsid());
        attGroup.setShareUrl(group.getShareUrl());
        if (group.getPhotoList() != null) {
            attGroup.setGroupLogo(group.getPhotoList());
        } else {
            List<String> logoList = new ArrayList<String>();
            logoList.add(group.getLogo_img().getImgUrl());
            attGroup.setGroupLogo(logoList);
        }
        attGroup.setCreateTime(group.getCreateTime());
        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setCreatorLogo(group.getLogo());
        attGroup.setCreatorName(group.getCreateRealName());
        attGroup.setInviteCode(group.getInviteCode());
        attGroup.setCtype(group.getCtype());
        attGroup.setIntroduce(group.getIntroduce());

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(7);
        attachment.setAtt_group(attGroup);
        return attachment;
    }

    public static Attachment attachmentFromNote(Context context, Note note, Account account) {
        // A NoteInfo passes straight through. Any other Note is converted with
        // NoteInfo.convertFromNote and stamped with the account's uid, name and picture as its
        // creator, so in that branch the account must be non-null and the creator shown is the
        // account rather than a field of the note.
        if (note instanceof NoteInfo) {
            return attachmentFromNoteInfo(context, (NoteInfo) note);
        } else {
            NoteInfo noteInfo = NoteInfo.convertFromNote(note);
            noteInfo.setCreaterId(account.getUid());
            noteInfo.setCreaterName(account.getName());
            noteInfo.setCreaterPic(account.getPic());
            return attachmentFromNoteInfo(context, noteInfo);
        }
    }

    /**
     * 根据一个NoteInfo对象创建一个Attachment对象，该Attachment代表转发时携带的笔记分享内容
     */
    public static Attachment attachmentFromNoteInfo(Context context, NoteInfo note) {
        // Produces a type 2 attachment, the type whose share URL getShareUrl reads from att_note.
        // The creation time given to the attachment is the note's update time.
        AttNote attNote = new AttNote();
        // A blank share URL is replaced by one formatted from the note's cid, and the value is
        // written back into the passed NoteInfo, so the caller's object changes as a side effect.
        if (StringUtils.isBlank(note.getShareUrl())) {
            note.setShareUrl(String.format("https://notes.example/share/note/%s/note_detail", note.getCid()));
        }
        attNote.setShareUrl(note.getShareUrl());
        attNote.setCreatorId(note.getCreaterId());
        attNote.setCreatorName(note.getCreaterName());
        attNote.setCreateTime(note.getUpdateTime());
        //创建者头像地址
        attNote.setCreatorAvatar(note.getCreaterPic());
        attNote.setCid(note.getCid());
        attNote.setIsRtf(note.getIsRtf());

        String title = note.getTitle();
        if (title != null) {
            title = title.trim();
        }
        // Titles over 50 chars are cut to 45 code points: offsetByCodePoints returns the char
        // index after 45 code points, so a 60-char plain title ends at index 45 and a surrogate
        // pair is never split. A title of 26 emoji is 52 chars but only 26 code points, so the
        // call throws, the exception is printed and the trimmed title is kept uncut.
        if (title != null && title.length() > 50) {
            try {
                int endIndex = title.offsetByCodePoints(0, 45);
                title = StringUtils.subString(title, 0, endIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attNote.setTitle(title);

        // ContentItems derives the plain text and the images from the note body; getTxtContentText
        // must be non-null, since trim is called on it.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note);
        String contentText = contentItems.getTxtContentText().trim();
        // Same 50-char test and 45-code-point cut as the title, with the same fallback to the
        // uncut text if the offset throws.
        if (contentText.length() > 50) {
            try {
                int endIndex = contentText.offsetByCodePoints(0, 45);
                contentText = StringUtils.subString(contentText, 0, endIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attNote.setContentTxt(contentText);

        ArrayList<String> imageUrls = new ArrayList<>();
        List<NoteImage> imgList = note.getImgs();
        // The note's own image list is preferred; the images found in the content are used only
        // when that list is null or empty.
        if (imgList == null || imgList.isEmpty()) {
            imgList = contentItems.getAllNoteImages();
        }
        if (imgList != null) {
            int index = 0;
            for (NoteImage noteImage : imgList) {
                // Images without a URL are skipped before the count check, so they use up none of
                // the 9 slots, e.g. 3 blank and 10 valid images give 9 URLs.
                if (StringUtils.isEmpty(noteImage.getImgUrl())) {
                    continue;
                }
                if (index > 8) {
                    break;
                }
                index++;
                imageUrls.add(noteImage.getImgUrl());
            }
            // The list is set whenever a source list existed, so a note whose images all lack URLs
            // gets an empty list, not the default.
            attNote.setImages(imageUrls);
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        attachment.setAtt_note(attNote);

        return attachment;
    }

    /**
     * 根据一个NoteBook对象创建一个Attachment对象，该Attachment代表转发时携带的笔记本内容
     */
    public static Attachment attachmentFromNoteBook(NoteBook noteBook) {
        // Stores the NoteBook itself as type 10, the same type the notebook branch of
        // attachmentFromResource uses.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);
        attachment.setAtt_notebook(noteBook);
        return attachment;
    }

    //年级通转发：课程、院系、专业
    public static Attachment attachmentFromJson(String jsonObjectStr, int attachmentType) {
        // Types 3 to 6 share one layout: a top-level cataid, a quoteInfo object describing how the
        // item is shown, and a content object. A missing quoteInfo or content makes the calls
        // below throw, and the catch turns that into a null result.
        if (attachmentType == 3 || attachmentType == 4 || attachmentType == 5 || attachmentType == 6) {
            //年级通：课程、院系、专业
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectStr);
                String unifiedCateID = jsonObject.optString("cataid");
                JSONObject quoteInfo = jsonObject.optJSONObject("quoteInfo");
                JSONObject content = jsonObject.optJSONObject("content");
                AttSubject sub = new AttSubject();
                sub.setUnifiedCateID(unifiedCateID);//设置统一素材id
                // transferType becomes the category that decides, below and in getShareUrl,
                // whether the subject link or the chapter link is used.
                sub.setCategory(quoteInfo.optInt("transferType"));//设置分类类型：课程、专业、院系；
                sub.setCategoryName(quoteInfo.optString("transferTypeTitle"));
                sub.setTransferKey(quoteInfo.optString("transferKey"));//设置转发路径
                sub.setAid(content.optString("aid"));//课程、专业的Aid
                JSONArray imgs = content.optJSONArray("imgs");//设置图片集合
                if (imgs != null) {
                    List<String> imgList = new ArrayList<String>();
                    for (int i = 0; i < imgs.length(); i++) {
                        imgList.add(imgs.getString(i));
                    }
                    sub.setImgs(imgList);
                }

                // Category 0 fills only the subject fields; category 1 fills the subject title and
                // link plus the chapter fields, with transferDescription becoming the chapter
                // title and transferContent its description. Any other category keeps only the
                // shared fields set above.
                if (sub.getCategory() == 0) {
                    //素材
                    sub.setSubjectLogo(quoteInfo.optString("transferLogo"));
                    sub.setSubjectTitle(quoteInfo.optString("transferTitle"));
                    sub.setSubjectDescription(quoteInfo.optString("transferDescription"));
                    sub.setSubjectLink(quoteInfo.optString("transferLink"));
                } else if (sub.getCategory() == 1) {
                    //章节
                    sub.setSubjectTitle(quoteInfo.optString("transferTitle"));
                    sub.setSubjectLink(quoteInfo.optString("transferLink"));

                    //章节字段
                    sub.setChapterLogo(quoteInfo.optString("transferLogo"));
                    sub.setChapterTitle(quoteInfo.optString("transferDescription"));
                    sub.setChapterDescription(quoteInfo.optString("transferContent"));
                    sub.setChapterLink(quoteInfo.optString("transferDescriptionLink"));
                    sub.setTabBarShowFlag(quoteInfo.optString("tabBarShowFlag"));
                }
                // The whole content object is also mapped onto SubjectSettings with Gson, so
                // content keys that match SubjectSettings fields land in the settings; getShareUrl
                // later reads its level for types 4 and 6.
                Gson gson = GsonProvider.getGson();
                String jsonStringFromeContent = content instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(content) : content.toString();
                SubjectSettings subjectSettings = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, jsonStringFromeContent, SubjectSettings.class) : gson.fromJson(jsonStringFromeContent, SubjectSettings.class);
                sub.setSettings(subjectSettings);

                Attachment attachment = new Attachment();
                // The caller's type is kept, so this one AttSubject shape serves all four types.
                attachment.setAttachmentType(attachmentType);
                attachment.setAtt_subject(sub);
                return attachment;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        } else if (attachmentType == 17) {//课程章节
            // content must be present: it is both mapped onto ForwardSetting and read for
            // chapterid, so a missing content object throws and the result is null.
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectStr);
                AttCourse attCourse = new AttCourse();
                JSONObject jo = jsonObject.optJSONObject("content");
                Gson gson = GsonProvider.getGson();
                String json = jo instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jo) : jo.toString();
                ForwardSetting forwardSetting = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, json, ForwardSetting.class) :
                        gson.fromJson(json, ForwardSetting.class);
                attCourse.setforwardCourse(forwardSetting);
                attCourse.setKnowledgeId(jo.optString("chapterid"));

                // quoteInfo supplies the chapter label, logo, link, text and course name;
                // getShareUrl's case 17 returns the link stored here as the knowledge URL.
                JSONObject quoteInfo = jsonObject.optJSONObject("quoteInfo");
                attCourse.setKnowledgeLabel(quoteInfo.optString("transferDescription"));
                attCourse.setKnowledgeLogo(quoteInfo.optString("transferLogo"));
                attCourse.setKnowledgeUrl(quoteInfo.optString("transferDescriptionLink"));
                attCourse.setKnowledgeContent(quoteInfo.optString("transferContent"));
                attCourse.setCourseName(quoteInfo.optString("transferTitle"));
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(17);
                attachment.setAtt_course(attCourse);
                return attachment;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        } else if (attachmentType == 16) {
            // Unlike the other branches, a missing content object or a Gson result of null returns
            // null without throwing.
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectStr);
                JSONObject regionJson = jsonObject.optJSONObject("content");
                if (regionJson != null) {
                    Gson gson = GsonProvider.getGson();
                    String json = regionJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(regionJson) : regionJson.toString();
                    Region region = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, json, Region.class) :
                            gson.fromJson(json, Region.class);
                    if (region != null) {
                        Attachment attachment = new Attachment();
                        attachment.setAttachmentType(attachmentType);
                        attachment.setAtt_region(region);
                        return attachment;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for type 16 when no region was built, and for every type not handled above.
        return null;
    }

    public static Attachment attachmentFromLiveJson(String jsonObjectStr,String title) {
        if(StringUtils.isEmpty(jsonObjectStr)) {
            return null;
        }
        // The same string is parsed twice, once into LiveParams for the title and once into a raw
        // HashMap kept as the description. Parsing into the raw HashMap class lets Gson pick the
        // value types, so numbers come back as Double and nested objects as maps.
        Gson gson = GsonProvider.getGson();
        LiveParams params = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, jsonObjectStr, LiveParams.class) :
                gson.fromJson(jsonObjectStr, LiveParams.class);

        AttChatCourse chatCourse = new AttChatCourse();
        Gson gson1 = GsonProvider.getGson();
        HashMap<String,Object> description = gson1 instanceof Gson ? NBSGsonInstrumentation.fromJson(gson1, jsonObjectStr, HashMap.class) :
                gson1.fromJson(jsonObjectStr, HashMap.class);
        chatCourse.setDescription(description);
        // Chat course type 4 marks a live stream, and getShareUrl builds a live URL only for that
        // type. Status -1 and toolbar type 2 are fixed values.
        chatCourse.setLogo("https://live.example/front/mobile/common/images/teachingPlan/live.png");
        chatCourse.setToolbarType(2);
        // The live title from the JSON becomes the main title and the caller's title the subtitle.
        chatCourse.setTitle(params.getLiveTitle());
        chatCourse.setSubTitle(title);
        chatCourse.setType(4);
        chatCourse.setStatus(-1);

        Attachment attachment = new Attachment();
        // Type 15 is the attachment type whose getShareUrl case builds a live URL when the chat
        // course type is 4.
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(chatCourse);
        return attachment;
    }

    /**
     * 根据一个Resource对象创建一个Attachment对象，该Attachment代表转发时携带的素材、课程、章节分享内容
     */
    public static Attachment attachmentFromResource(Resource resource, Account account) {
        // The cataid picks the branch and thereby the attachment type; an unknown cataid, or a
        // branch whose converted object has another class, falls through to the final return null.
        String cataid = resource.getCataid();
        if ("100000001".equals(cataid)//素材
                || "100000006".equals(cataid)
                ) {
            // For these two cataids ResourceUtils2.toResourceObject must return an AppInfo, or the
            // cast throws. Only logo, name, author, URL, client-tool flag and aid are carried
            // over.
            AppInfo appInfo = (AppInfo) ResourceUtils2.toResourceObject(resource);
            String logoUrl = appInfo.getLogoUrl();

            AttSubject attSubject = new AttSubject();
            attSubject.setCategory(0);
            attSubject.setSubjectLogo(logoUrl);
            attSubject.setSubjectTitle(appInfo.getName());
            attSubject.setSubjectDescription(appInfo.getAuthor());
            attSubject.setSubjectLink(appInfo.getUrl());

            SubjectSettings subjectSettings = new SubjectSettings();
            subjectSettings.setUseClientTool(appInfo.getUseClientTool());
            subjectSettings.setAid(appInfo.getAid());

            attSubject.setSettings(subjectSettings);

            Attachment attachment = new Attachment();

            //微应用
            if("100000001".equals(cataid)){
                // Category 0 is set for both cataids, so getShareUrl returns the subject link for
                // either.
                attachment.setAttachmentType(3);
            }else if("100000006".equals(cataid)){//章节
                attachment.setAttachmentType(6);
            }

            attachment.setAtt_subject(attSubject);
            return attachment;
        } else if ("100000017".equals(cataid)) {//文件夹
            Gson gson = GsonProvider.getGson();
            // The content must hold folder JSON that Gson maps to a non-null FolderInfo; its
            // folder type chooses between a subject folder library (type 1) and a plain folder,
            // and the raw content string is stored unchanged in both cases.
            String folderJson = resource.getContent();
            FolderInfo folderInfo = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, folderJson,FolderInfo.class) :
                    gson.fromJson(folderJson,FolderInfo.class);
            if(folderInfo.getFolderType() == 1) {
                //专业文件库
                AttBuildSubjectFolder attBuildSubjectFolder = new AttBuildSubjectFolder();
                attBuildSubjectFolder.setCreatorId(resource.getOwner());
                attBuildSubjectFolder.setContent(resource.getContent());
                Attachment attachment = new Attachment();
                // Type 37 is also what attachmentFromSpecialFolder produces, though that method
                // falls back to the account uid instead of leaving the creator unset.
                attachment.setAttachmentType(37);
                attachment.setAtt_createSpecialResFile(attBuildSubjectFolder);
                return attachment;

            } else {
                //普通文件夹
                AttResource attResource = new AttResource();
                attResource.setCreatorId(resource.getOwner());
                attResource.setContent(resource.getContent());
                // A resource without an owner is credited to the account's puid, when an account
                // is given.
                if (StringUtils.isEmpty(attResource.getCreatorId()) && account != null) {
                    attResource.setCreatorId(account.getPuid());
                }

                Attachment attachment = new Attachment();
                // Type 11 has no getShareUrl case, so such attachments have no share URL.
                attachment.setAttachmentType(11);
                attachment.setAtt_resource(attResource);
                return attachment;
            }
        }else if("100000018".equals(cataid)) {
            //旧地图
            Region region = (Region)ResourceUtils2.toResourceObject(resource);
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(16);
            attachment.setAtt_region(region);
            return attachment;

        }else if("100000019".equals(cataid)) {
            //云盘
            Object resObj = ResourceUtils2.toResourceObject(resource);
            // Only a YunPan result builds an attachment; any other object skips to the final null.
            if(resObj instanceof YunPan) {
                YunPan yunPan = (YunPan)resObj;
                AttCloudDiskFile cloudDiskFile = new AttCloudDiskFile();
                cloudDiskFile.setIcon(yunPan.getIcon());
                cloudDiskFile.setDownPath(yunPan.getDownPath());
                cloudDiskFile.setIsfile(yunPan.isfile());
                cloudDiskFile.setModtime(yunPan.getModtime());
                // The size string is parsed with Long.parseLong, so it must hold a decimal
                // integer; a blank or fractional size throws out of this method. The formatted
                // text is stored next to the raw size string.
                String sizeText = FileSizeFormatter.formatFileSize(Long.parseLong(yunPan.getSize()));
                cloudDiskFile.setFileSize(sizeText);
                cloudDiskFile.setSize(yunPan.getSize());
                cloudDiskFile.setSuffix(yunPan.getSuffix());
                cloudDiskFile.setName(yunPan.getName());
                cloudDiskFile.setFileId(yunPan.getId());
                cloudDiskFile.setAuthor(yunPan.getAuthor());
                // Author and uid fall back to the current account, when one is given, if the file
                // has none.
                if(StringUtils.isEmpty(cloudDiskFile.getAuthor()) && account != null) {
                    cloudDiskFile.setAuthor(account.getName());
                }
                cloudDiskFile.setUid(yunPan.getAuthorUID());
                if(StringUtils.isEmpty(cloudDiskFile.getUid()) && account != null) {
                    cloudDiskFile.setUid(account.getUid());
                }
                // The resid copied here is what getCloudDiskFileUrl prefers over the file id when
                // it builds the share URL.
                cloudDiskFile.setResid(yunPan.getResid());
                cloudDiskFile.setCrc(yunPan.getCrc());
                cloudDiskFile.setPuid(yunPan.getPuid());

                Attachment attachment = new Attachment();
                attachment.setAtt_clouddisk(cloudDiskFile);
                attachment.setAttachmentType(18);
                return attachment;
            }

        }else if("100000021".equals(cataid)) {
            //笔记
            Object resObj = ResourceUtils2.toResourceObject(resource);
            if(resObj instanceof ResNote) {
                ResNote resNote = (ResNote)resObj;
                AttNote attNote = new AttNote();
                // Unlike attachmentFromNoteInfo, this path neither cuts the title nor builds a
                // default share URL; the values are copied as the resource holds them.
                attNote.setShareUrl(resNote.getShareUrl());
                attNote.setCreatorId(resNote.getCreaterId());
                attNote.setCreatorName(resNote.getCreaterName());
                attNote.setCid(resNote.getCid());
                attNote.setTitle(resNote.getTitle());
                attNote.setIsRtf(resNote.getIsRtf());
                List<String> imgList = resNote.getImgs();
                if(imgList == null) {
                    imgList = new ArrayList<String>();
                }
                // Image lists are capped at 5 here, where the topic and note builders keep up to
                // 9; subList returns a view of the original list, so 8 images give a view of the
                // first 5.
                if(!imgList.isEmpty() && imgList.size() > 5) {
                    imgList = imgList.subList(0, 5);
                }
                attNote.setImages(imgList);

                Attachment attachment = new Attachment();
                attachment.setAttachmentType(2);
                attachment.setAtt_note(attNote);
                return attachment;
            }

        }else if("100000020".equals(cataid)) {
            //话题
            ResTopic resTopic = (ResTopic)ResourceUtils2.toResourceObject(resource);
            Attachment topicAttachment = new Attachment();
            topicAttachment.setAttachmentType(1);
            AttTopic attTopic = new AttTopic();
            attTopic.setShareUrl(resTopic.getShareUrl());
            // The temporary Group only carries the circle's id, bbsid and name into the AttGroup;
            // no other group field is filled on this path.
            Group group = new Group();
            group.setId(resTopic.getCircleId() );
            group.setBbsid(resTopic.getBbsid());
            group.setName(resTopic.getCircleName());

            AttGroup attGroup = new AttGroup();
            attGroup.setId(group.getId());
            attGroup.setBbsId(group.getBbsid());
            attGroup.setName(group.getName());
            attTopic.setAtt_group(attGroup);
            attTopic.setCreatorId(resTopic.getCreaterId());
            attTopic.setCreatorName(resTopic.getCreaterName());
            // An empty id becomes 0; any other id must be a numeric string within int range, since
            // Integer.parseInt throws otherwise, e.g. "42" gives 42.
            attTopic.setId(StringUtils.isEmpty(resTopic.getId()) ? 0L : Integer.parseInt(resTopic.getId()));
            attTopic.setTitle(resTopic.getTitle());
            List<String> imgList = resTopic.getImgs();
            if(imgList == null) {
                imgList = new ArrayList<String>();
            }
            // Same cap of 5 images as the note branch.
            if(!imgList.isEmpty() && imgList.size() > 5) {
                imgList = imgList.subList(0, 5);
            }
            attTopic.setImages(imgList);
            topicAttachment.setAtt_topic(attTopic);
            return topicAttachment;

        }else if("100000015".equals(resource.getCataid())) {
            //网页
            String jsonString = resource.getContent();
            // The content JSON supplies URL, title and logo, and the toolbar type falls back to 2
            // when the key is missing or not a number.
            if(StringUtils.isEmpty(jsonString)) {
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                AttWebPage webPage = new AttWebPage();
                webPage.setUrl(jsonObject.optString("resUrl"));
                webPage.setTitle(jsonObject.optString("resTitle"));
                webPage.setLogo(jsonObject.optString("resLogo"));
                webPage.setToolbarType(jsonObject.optInt("toolbarType", 2));
                // sourceConfig is read as a string; optString turns a nested object into its JSON
                // text, so either an embedded object or a JSON string can be mapped onto
                // SourceConfig.
                String sourceConfigJson = jsonObject.optString("sourceConfig");
                if (!StringUtils.isBlank(sourceConfigJson)) {
                    Gson gson = GsonProvider.getGson();
                    SourceConfig sourceConfig = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, sourceConfigJson, SourceConfig.class) :
                            gson.fromJson(sourceConfigJson, SourceConfig.class);
                    webPage.setSourceConfig(sourceConfig);
                }
                // Delegates so that web pages get type 25 in the same way as direct calls to
                // attachmentFromWebPage.
                return attachmentFromWebPage(webPage);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }else if("100000028".equals(resource.getCataid())) {//通知
            // The content is checked before conversion, so an empty notice returns null instead of
            // reaching the cast.
            if(StringUtils.isEmpty(resource.getContent())) {
                return null;
            }
            ResNotice resNotice = (ResNotice)ResourceUtils2.toResourceObject(resource);
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(8);
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.setId(resNotice.getId());
            noticeInfo.setTitle(resNotice.getTitle());
            noticeInfo.setLogo(resNotice.getLogo());
            noticeInfo.setIdCode(resNotice.getIdCode());
            noticeInfo.setCreaterName(resNotice.getCreaterName());
            // Creator id and puid are strings in the resource but ints in NoticeInfo; blank values
            // are skipped and leave the defaults, while non-numeric ones throw out of this method.
            if(!StringUtils.isBlank(resNotice.getCreaterId())) {
                noticeInfo.setCreaterId(Integer.parseInt(resNotice.getCreaterId()));
            }
            if(!StringUtils.isBlank(resNotice.getCreaterPuid())) {
                noticeInfo.setCreaterPuid(Integer.parseInt(resNotice.getCreaterPuid()));
            }
            noticeInfo.setInsertTime(resNotice.getInsertTime());
            noticeInfo.setSourceType(resNotice.getSourceType());
            attachment.setAtt_notice(noticeInfo);
            return attachment;

        } else if ("100000023".equals(resource.getCataid())) {
            // 笔记本
            if (StringUtils.isEmpty(resource.getContent())) {
                return null;
            }
            // Same type 10 as attachmentFromNoteBook, with the notebook taken from the converted
            // resource.
            NoteBook bookInfo = (NoteBook) ResourceUtils2.toResourceObject(resource);
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(10);
            attachment.setAtt_notebook(bookInfo);
            return attachment;
        } else if ("100000026".equals(resource.getCataid())) {
            // 微课
            if (StringUtils.isEmpty(resource.getContent())) {
                return null;
            }
            // Type 41 with the same six fields that microCourseFromResource copies.
            ResMicroCourse resource1 = (ResMicroCourse) ResourceUtils2.toResourceObject(resource);

            Attachment attachment = new Attachment();
            attachment.setAttachmentType(41);

            MicroCourse microcourse = new MicroCourse();
            microcourse.setCover(resource1.getCover());
            microcourse.setPuid(resource1.getPuid());
            microcourse.setInsertTime(resource1.getInsertTime());
            microcourse.setTitle(resource1.getTitle());
            microcourse.setUrl(resource1.getUrl());
            microcourse.setUuid(resource1.getUuid());

            attachment.setAtt_micro_course(microcourse);
            return attachment;

        } else if ("100000022".equals(resource.getCataid())) {
            // 直播
            if (StringUtils.isEmpty(resource.getContent())) {
                return null;
            }
            // The ResLive is split: live id, stream name, icon, user and URLs go into a
            // LiveParams, while logo, titles, toolbar type and type go into the AttChatCourse. The
            // LiveParams is not stored itself but serialized to JSON and parsed back into a
            // HashMap that becomes the description.
            ResLive resource1 = (ResLive) ResourceUtils2.toResourceObject(resource);
            LiveParams liveParams = new LiveParams();
            AttChatCourse attChatCourse = new AttChatCourse();
            liveParams.setLiveId(resource1.getLiveId());
            liveParams.setStreamName(resource1.getStreamName());
            liveParams.setIconUrl(resource1.getLogo());
            liveParams.setUserName(resource1.getUserName());
            liveParams.setPullUrl(resource1.getPullUrl());
            liveParams.setDownUrl(resource1.getDownUrl());
            attChatCourse.setLogo(resource1.getLogo());
            attChatCourse.setSubTitle(resource1.getSubTitle());
            attChatCourse.setTitle(resource1.getTitle());
            attChatCourse.setToolbarType(resource1.getToolbarType());
            // The type comes from the resource, so getShareUrl builds a live URL only when the
            // resource's type is 4.
            attChatCourse.setType(resource1.getType());

            Gson gson = GsonProvider.getGson();//LiveParams转Json
            String liveParamsJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, liveParams) : gson.toJson(liveParams);
            Gson gson1 = GsonProvider.getGson();//json转HashMap
            HashMap<String, Object> mapFromJson = gson1 instanceof Gson ? NBSGsonInstrumentation.fromJson(gson1, liveParamsJson, HashMap.class) :
                    gson1.fromJson(liveParamsJson, HashMap.class);

            attChatCourse.setDescription(mapFromJson);

            Attachment attachment = new Attachment();
            attachment.setAttachmentType(15);
            attachment.setAtt_chat_course(attChatCourse);

            return attachment;

        }
        return null;
    }


    public static Attachment attachmentFromNotice(NoticeInfo noticeInfo) {
        // Changes the caller's NoticeInfo in place: both attachment fields are cleared, so nested
        // attachments are not carried along, and the content is shortened before the object is
        // stored.
        noticeInfo.setList_attachment(null);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(8);
        noticeInfo.setAttachment(null);
        noticeInfo.setList_attachment(null);

        String content = noticeInfo.getContent();
        // Content over 30 chars is cut to its first 28: a 40-char text keeps 28, while a 30-char
        // text stays whole. Blank or null content is stored as it is.
        String showContent = !StringUtils.isBlank(content) && content.length() > 30 ? content.substring(0, 28) : content;
        noticeInfo.setContent(showContent);
        attachment.setAtt_notice(noticeInfo);
        return attachment;
    }

    /**
     * 根据一个CloudDiskFile对象创建一个Attachment对象，该Attachment代表转发时携带的云盘文件分享内容
     */
    public static Attachment attachmentFromCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        // A file becomes type 18 with a new AttCloudDiskFile; a folder becomes type 38 carrying
        // the original object, whose share info getShareUrl reads.
        AttCloudDiskFile attCloudDiskFile = new AttCloudDiskFile();
        Attachment attachment = new Attachment();
        if (cloudDiskFile.isIsfile()) {
            // If anything in this block throws, null is returned.
            try {
                String name = cloudDiskFile.getName();
                // A set suffix wins; otherwise the name after its last dot is used, so
                // report.final.pdf gives pdf, and a name with no dot gives the whole name, since
                // lastIndexOf returns -1 and the substring starts at 0.
                if (!StringUtils.isBlank(cloudDiskFile.getSuffix())) {
                    attCloudDiskFile.setSuffix(cloudDiskFile.getSuffix());
                } else if (!StringUtils.isBlank(name)) {
                    attCloudDiskFile.setSuffix(name.substring(name.lastIndexOf(".") + 1));
                }
                attCloudDiskFile.setModtime(cloudDiskFile.getUploadData());
                attCloudDiskFile.setName(cloudDiskFile.getName());
                attCloudDiskFile.setDownPath(cloudDiskFile.getDownUrl());

                // The size is parsed as a double before formatting, so a value such as 2048 gives
                // 2048.0; a non-numeric size throws and the method returns null.
                if (!StringUtils.isBlank(cloudDiskFile.getSize())) {
                    String sizeText = FileSizeFormatter.formatFileSize(Double.parseDouble(cloudDiskFile.getSize()));
                    attCloudDiskFile.setFileSize(sizeText);
                }
                attCloudDiskFile.setSize(cloudDiskFile.getSize());
                attCloudDiskFile.setIsfile(cloudDiskFile.isIsfile());
                attCloudDiskFile.setFileId(cloudDiskFile.getObjectId());

                Gson gson = GsonProvider.getGson();
                // The whole source object is also kept as JSON, next to the fields copied one by
                // one.
                String infoJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, cloudDiskFile) : gson.toJson(cloudDiskFile);
                attCloudDiskFile.setInfoJsonStr(infoJson);
                attCloudDiskFile.setPuid(cloudDiskFile.getPuid());
                attCloudDiskFile.setResid(cloudDiskFile.getResid());
                attCloudDiskFile.setPreview(cloudDiskFile.getPreview());
                String parentPath = cloudDiskFile.getParentPath();
                // With an objectId present, the parent path is replaced by a JSON object holding
                // just that id when the path is empty or lacks the text objectId, e.g. id abc and
                // an empty path give {"objectId":"abc"}. Without an objectId the path stays as it
                // was.
                if (!StringUtils.isEmpty(cloudDiskFile.getObjectId())) {
                    JSONObject obj = new JSONObject();
                    obj.put("objectId", cloudDiskFile.getObjectId());
                    if (StringUtils.isEmpty(parentPath)) {
                        parentPath = obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj): obj.toString();
                    } else {
                        if (!parentPath.contains("objectId")) {
                            parentPath = obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj): obj.toString();
                        }
                    }
                }
                attCloudDiskFile.setParentPath(parentPath);

                attachment.setAttachmentType(18);
                attachment.setAtt_clouddisk(attCloudDiskFile);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {

            //云盘文件夹
            attachment.setAtt_cloudFolder(cloudDiskFile);
            attachment.setAttachmentType(38);
        }

        return attachment;
    }

    /**
     * 根据一个AppDownLoadObj对象创建一个Attachment对象，该Attachment代表转发时携带的app下载分享内容
     */
    public static Attachment attachmentFromAppDownload(AppDownLoadObj appDownLoadObj) {
        // Type 24; getShareUrl returns the download URL of the object stored here.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(24);
        attachment.setAtt_appdownload(appDownLoadObj);
        return attachment;
    }

    /**
     * 从不同类型的Attachment中获取ShareUrl
     */
    public static String getShareUrl(Attachment attachment) {
        // Each case reads the field its builder filled for that type; a type with no case, or a
        // case that breaks out, ends at the final return null. Cases 1 and 2 need the topic or
        // note field to be set.
        if (attachment == null) {
            return null;
        }
        switch (attachment.getAttachmentType()) {
            case 1:
                return attachment.getAtt_topic().getShareUrl();
            case 2:
                return attachment.getAtt_note().getShareUrl();
            case 3:
                AttSubject attSubject = attachment.getAtt_subject();
                if (attSubject == null) {
                    return null;
                }
                // Category 0 means the subject link; every other category gets the chapter link.
                if (attSubject.getCategory() == 0) {
                    return attSubject.getSubjectLink();
                } else {
                    return attSubject.getChapterLink();
                }
            case 4:
            case 6:
                AttSubject attSubject2 = attachment.getAtt_subject();
                if (attSubject2 == null) {
                    return null;
                }
                if (attSubject2 != null) {
                    // Types 4 and 6 need non-null settings, and a level above 200 gives no share
                    // URL: level 201 returns null, level 200 returns the link.
                    if (attSubject2.getSettings().getLevel() > 200) {
                        return null;
                    }
                    if (attSubject2.getCategory() == 0) {
                        return attSubject2.getSubjectLink();
                    } else {
                        return attSubject2.getChapterLink();
                    }
                }
                break;
            case 16:
                Region region = attachment.getAtt_region();
                return region != null ? region.getAppUrl() : null;

            case 17:
                AttCourse att_course = attachment.getAtt_course();
                return att_course != null ? att_course.getKnowledgeUrl() : null;
            case 8:
                return attachment.getAtt_notice() != null ? attachment.getAtt_notice().getShareUrl() : null;

            case 24: {
                return attachment.getAtt_appdownload() != null ? attachment.getAtt_appdownload().getDownloadUrl() : null;
            }
            case 7:
                return attachment.getAtt_group() != null ? attachment.getAtt_group().getShareUrl() : null;

            case 15: {
                // Only a chat course of type 4 yields a URL; any other type breaks out and the
                // result is null.
                if (attachment.getAtt_chat_course() != null) {
                    //直播
                    if (attachment.getAtt_chat_course().getType() == 4) {
                        return getLiveChatUrl(attachment);
                    }
                }
                break;
            }

            case 25:
                return attachment.getAtt_web() != null ? attachment.getAtt_web().getUrl() : null;

            case 18: {
                // 云盘
                AttCloudDiskFile file = attachment.getAtt_clouddisk();
                return file != null ? getCloudDiskFileUrl(file) : null;
            }

            case 38: {
                // 云盘
                CloudDiskFile1 file = attachment.getAtt_cloudFolder();
                // The folder's share info must be non-null once the folder itself is present.
                return file != null ? file.getShareInfo().getWeburl() : null;
            }

            case 39: {
                // 图书
                AttBook book = attachment.getAtt_book();
                return book != null ? book.getBookUrl() : null;
            }

            case 41: {
                // 微课
                MicroCourse microCourse = attachment.getAtt_micro_course();
                return microCourse != null ? microCourse.getUrl() : null;
            }
            case 44: {
                AttClassQRCodeInfo attClassQRCodeInfo = attachment.getAtt_class_qrcode_info();
                return attClassQRCodeInfo != null ? attClassQRCodeInfo.getUrl() : null;
            }

            case 50: {
                MeetingNote meetingNote = attachment.getAtt_meeting_note();
                // 如果链接为空，就不给予分享
                if (meetingNote.getShareurl() != null) {
                    return meetingNote.getShareurl();
                } else {
                    return null;
                }
            }


        }

        return null;
    }

    /**
     * 云盘文件的url
     */
    public static String getCloudDiskFileUrl(AttCloudDiskFile file) {
        // The resource id, when set, replaces the file id. A non-blank name is URL-encoded as
        // UTF-8, so a b.pdf becomes a+b.pdf. Any exception, including one from a null file, is
        // printed and the result is null.
        try {
            String fileid = file.getFileId();
            String resId = file.getResid();
            if (!StringUtils.isEmpty(resId)) {
                fileid = resId;
            }
            String name = file.getName();
            if (!StringUtils.isBlank(name)) {
                // 文件名称需要encode处理一下
                name = URLEncoder.encode(name, "utf-8");
            }
            return ApiUrls.panFileUrl(fileid, name);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 直播课程的url
     */
    public static String getLiveChatUrl(Attachment attachment) {
        // Walks attachment, then chat course, then live params, and returns null at the first
        // missing one.
        if (attachment == null) {
            return null;
        }
        AttChatCourse attCourse = attachment.getAtt_chat_course();
        if (attCourse == null) {
            return null;
        }
        LiveParams liveParams = attCourse.getLiveParams();
        if (liveParams == null) {
            return null;
        }
        String id = liveParams.getLiveId();
        if (StringUtils.isBlank(id)) {
            // 没有直播id时按流名称生成地址
            return ApiUrls.mobileSharePageLiveUrl(liveParams.getStreamName(), liveParams.getVdoid());
        } else {
            // With a live id present, the URL depends on that id alone, and stream name and vdoid
            // are ignored.
            return ApiUrls.zhiboPathUrl(id);
        }
    }


    public static Attachment attachmentFromUser(UserForwordInfo userInfo) {
        // Type 20, storing the user info as given.
        Attachment attachment = new Attachment();
        attachment.setAtt_user(userInfo);
        attachment.setAttachmentType(20);
        return attachment;
    }

    public static Attachment attachmentFromCourseInfo(CourseInfoBean courseinfo) {
        // Only the lesson of the first entry in the course's attachment list is used, so that list
        // must be non-empty; seven lesson fields are copied.
        Attachment attachment = new Attachment();
        Att_CourseInfo att_courseInfo = new Att_CourseInfo();
        CourseInfoBean.AttachmentBean.AttLessonBean lesson =
                courseinfo.getAttachment().get(0).getAtt_lesson();

        att_courseInfo.setId(lesson.getId());
        att_courseInfo.setUid(lesson.getUid());
        att_courseInfo.setImageurl(lesson.getImageurl());
        att_courseInfo.setLoginname(lesson.getLoginname());
        att_courseInfo.setName(lesson.getName());
        att_courseInfo.setSurl(lesson.getSurl());
        att_courseInfo.setUname(lesson.getUname());

        attachment.setAtt_lesson(att_courseInfo);
        attachment.setAttachmentType(21);
        return attachment;
    }

    public static Attachment attachmentFromChatGroup(AttChatGroup group) {
        // Type 23, the same type attachmentFromConversation builds from a conversation.
        Attachment attachment = new Attachment();
        attachment.setAtt_chat_group(group);
        attachment.setAttachmentType(23);
        return attachment;
    }

    public static Attachment attachmentFromConversation(ConversationInfo conversationInfo) {
        Attachment attachment = new Attachment();
        // The picture list is copied into a new ArrayList, so later changes to the attachment's
        // list do not reach the conversation; getListPic must be non-null for the copy.
        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(conversationInfo.getId());
        attChatGroup.setGroupName(conversationInfo.getTitle());
        attChatGroup.setListPic(new ArrayList<>(conversationInfo.getListPic()));
        attachment.setAtt_chat_group(attChatGroup);
        attachment.setAttachmentType(23);
        return attachment;
    }

    public static Attachment attachmentFromStudyRoom(AttStudyRoom attstudyroom) {
        // Type 22, storing the study room as given.
        Attachment attachment = new Attachment();
        attachment.setAtt_bookroom(attstudyroom);
        attachment.setAttachmentType(22);
        return attachment;
    }

    public static Attachment attachmentFromLiveParams(LiveParams params, String monitorUrl) {
        // Unlike attachmentFromLiveJson, which parses into a raw HashMap, this parses with a
        // TypeToken for HashMap<String, Object>; Gson still gives numeric values as Double.
        AttChatCourse attChatCourse = new AttChatCourse();

        Gson gson = GsonProvider.getGson();//LiveParams转Json
        String liveParamsJson = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, params) : gson.toJson(params);

        Gson gson1 = GsonProvider.getGson();//json转HashMap
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();;
        HashMap<String, Object> mapFromJson = gson1 instanceof Gson ? NBSGsonInstrumentation.fromJson(gson1, liveParamsJson, type) :
                gson1.fromJson(liveParamsJson, type);

        attChatCourse.setDescription(mapFromJson);

        String title = params.getLiveTitle();
        // A blank live title falls back to a fixed label, so the chat course always has a title.
        if (StringUtils.isBlank(title)) {
            attChatCourse.setTitle("直播");
        } else {
            attChatCourse.setTitle(title);
        }
        // The monitor URL becomes the subtitle only when non-empty; otherwise the subtitle keeps
        // its default.
        if (!(StringUtils.isEmpty(monitorUrl))) {
            attChatCourse.setSubTitle(monitorUrl);
        }
        attChatCourse.setType(4);
        attChatCourse.setToolbarType(2);
        // Type 4 with logo from ApiUrls.liveImageUrl() marks this as a live stream, so getShareUrl
        // builds its URL from the LiveParams.
        attChatCourse.setLogo(ApiUrls.liveImageUrl());
        Attachment attachment = new Attachment();
        attachment.setAtt_chat_course(attChatCourse);
        attachment.setAttachmentType(15);
        return attachment;
    }

    public static Attachment attachmentFromWebPage(AttWebPage attWebPage) {
        // Type 25; getShareUrl returns the page's URL.
        Attachment attachment = new Attachment();
        attachment.setAtt_web(attWebPage);
        attachment.setAttachmentType(25);
        return attachment;
    }

    public static Attachment attachmentFromRemind(RemindBean remindBean) {
        // Type 27, copying the remind content and four id and time fields from the RemindBean.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(27);
        AttRemind attRemind = new AttRemind();
        attRemind.setHappenTime(remindBean.getHappenTime());
        attRemind.setRemindContent(remindBean.getRemindContent());
        attRemind.setRemindId(remindBean.getId());
        attRemind.setCreatTime(remindBean.getCreatTime());
        attRemind.setRemindTime(remindBean.getRemindTime());
        attachment.setAtt_remind(attRemind);
        return attachment;
    }

    //创建专业文件夹附件数据
    public static Attachment attachmentFromSpecialFolder(Account account, Resource resource) {
        // Same type 37 as the folder-type-1 branch of attachmentFromResource, but a resource
        // without an owner is credited to the account's uid, so the account must be non-null then.
        AttBuildSubjectFolder attBuildSubjectFolder = new AttBuildSubjectFolder();
        attBuildSubjectFolder.setContent(resource.getContent());
        attBuildSubjectFolder.setCreatorId(resource.getOwner());
        if (StringUtils.isEmpty(attBuildSubjectFolder.getCreatorId())) {
            attBuildSubjectFolder.setCreatorId(account.getUid());
        }

        Attachment attachment = new Attachment();
        attachment.setAtt_createSpecialResFile(attBuildSubjectFolder);
        attachment.setAttachmentType(37);
        return attachment;
    }

    //云盘文件夹
    public static Attachment attachmentFromCloudFolder(CloudDiskFile1 cloudDiskFile) {
        // Same type 38 and stored object as the folder branch of attachmentFromCloudDiskFile,
        // without the file check.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(38);
        attachment.setAtt_cloudFolder(cloudDiskFile);
        return attachment;
    }

    //课程快速复制的转发信息
    public static Attachment attachmentFromCourseClone(AttCourseCloneInfo attCourseCloneInfo) {
        // Type 40, the source type forwardCourseClone also uses.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(40);
        attachment.setAttCourseCloneInfo(attCourseCloneInfo);
        return attachment;
    }

    //课程二维码群
    public static Attachment attachmentFromQrCodeInfo(AttClassQRCodeInfo attTeacherQrCodeInfo) {
        // Type 44; getShareUrl returns the URL stored on the QR code info.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(44);
        attachment.setAtt_class_qrcode_info(attTeacherQrCodeInfo);
        return attachment;
    }

    //课程快速复制的转发
    public static void forwardCourseClone(Context context, Course course, CourseCloneJson cloneJson, int requestCode) {
        // The course must be non-null. Its id, name, logo, teacher and description go into the
        // clone info, which is put on a SourceData with source type 40 and launched with the
        // request code; as with every launch, code 0 means no result.
        SourceData sourceData = new SourceData();
        AttCourseCloneInfo attCourseCloneInfo = new AttCourseCloneInfo();
        attCourseCloneInfo.setCourseId(course.id);
        attCourseCloneInfo.setCourseName(course.name);
        attCourseCloneInfo.setCourseLogo(course.imageurl);
        attCourseCloneInfo.setCourseTeacher(course.teacherfactor);
        attCourseCloneInfo.setCourseDescription(course.description);
        attCourseCloneInfo.setCloneJson(cloneJson);
        sourceData.setAttCourseCloneInfo(attCourseCloneInfo);
        sourceData.setSourceType(40);
        ForwardHelper2.startForwardForResult(context, sourceData, requestCode);
    }

    public static void forwardCourseQrCode(Context context, Course course, CourseQrCode courseQrCode) {
        // Returns quietly when either input is null. The URL is built from the invite code, and
        // the info goes out with source type 44 and no result.
        if (course == null || courseQrCode == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(44);
        AttClassQRCodeInfo attClassQRCodeInfo = new AttClassQRCodeInfo();
        attClassQRCodeInfo.setClazzId(courseQrCode.getId());
        attClassQRCodeInfo.setInvitecode(courseQrCode.getInvitecode());
        attClassQRCodeInfo.setUrl(ApiUrls.buildParticipateClsUrl(courseQrCode.getInvitecode()));
        attClassQRCodeInfo.setCourseId(course.id);
        attClassQRCodeInfo.setCourseLogo(course.imageurl);
        attClassQRCodeInfo.setCourseName(course.name);
        attClassQRCodeInfo.setCourseTeacher(course.teacherfactor);
        attClassQRCodeInfo.setCourseDescription(course.description);
        sourceData.setAttClassQRCodeInfo(attClassQRCodeInfo);
        ForwardHelper2.startForward(context, sourceData);
    }

    /**
     * 转发大图的辅助方法
     *
     * @param activity        activity
     * @param localPath       // 本地图片
     * @param imageUrl        // 图片的url
     * @param sharedImageFLag // 转发的请求码
     */
    public static void forwardPicture(Activity activity, String localPath, String imageUrl, int sharedImageFLag) {

        // Wraps one picture, local path and URL stored as given, in a single-element list on a new
        // SourceData and launches with mode 2; the code passed decides whether a result comes
        // back.
        List<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        ForwardPictureInfo forwardPictureInfo = new ForwardPictureInfo();
        forwardPictureInfo.setLocalPath(localPath);
        forwardPictureInfo.setImgUrl(imageUrl);
        pictureInfoList.add(forwardPictureInfo);

        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureInfoList);
        launchForwardActivity(activity, 2, sourceData, null, sharedImageFLag);
    }

    /**
     * 微课资源的转发，传入对应的json格式数据
     *
     * @param microCourseJson 微课资源的json数据
     */
    public static Attachment attachmentFromMicroCourseJson(String microCourseJson) {
        // The type is set before the checks, but blank input or a blank content field returns null
        // instead of the half-built attachment.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(41);
        if (StringUtils.isBlank(microCourseJson)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(microCourseJson);
            // content is read as a string, and optString gives a nested object back as its JSON
            // text, so Gson can map it onto MicroCourse.
            String contentJsonStr = jsonObject.optString("content");
            if (StringUtils.isBlank(contentJsonStr)) {
                return null;
            }
            Gson gson = GsonProvider.getGson();
            MicroCourse microCourse = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, contentJsonStr, MicroCourse.class) : gson.fromJson(contentJsonStr, MicroCourse.class);
            attachment.setAtt_micro_course(microCourse);

        } catch (JSONException e) {
            // A JSON syntax error returns null.
            // Gson mapping errors are not JSONException and are not caught here.
            e.printStackTrace();
            return null;
        }
        return attachment;
    }

    /**
     * 从Resource提取微课资源的转发，传入对应的微课数据
     *
     * @param resource resource
     */
    public static Attachment attachmentFromMicroCourseResource(Resource resource) {
        // getContents must hold a ResMicroCourse or the cast throws; a null content yields an
        // attachment with an empty MicroCourse.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(41);
        ResMicroCourse resMicroCourse = (ResMicroCourse) resource.getContents();

        attachment.setAtt_micro_course(microCourseFromResource(resMicroCourse));
        return attachment;
    }

    /**
     * 微课实体转换
     *
     * @param resMicroCourse 从resource得到的资源模型
     * @return 转发模块 微课模型
     */
    private static MicroCourse microCourseFromResource(ResMicroCourse resMicroCourse) {
        // Copies the same six fields as the microcourse branch of attachmentFromResource; a null
        // input gives an empty MicroCourse rather than null.
        MicroCourse microCourse = new MicroCourse();
        if (resMicroCourse != null) {
            microCourse.setCover(resMicroCourse.getCover());
            microCourse.setInsertTime(resMicroCourse.getInsertTime());
            microCourse.setPuid(resMicroCourse.getPuid());
            microCourse.setTitle(resMicroCourse.getTitle());
            microCourse.setUrl(resMicroCourse.getUrl());
            microCourse.setUuid(resMicroCourse.getUuid());
        }
        return microCourse;
    }

    public static Attachment attachmentFromTopicFolder(TopicFolder topicFolder, Group group) {
        // Returns null if either input is null. Type 47 carries the folder's circle id, uuid and
        // name plus a group subset of bbsid, creator, id, create time and name.
        if (topicFolder == null || group == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(47);
        AttTopicFolder attTopicFolder = new AttTopicFolder();
        attTopicFolder.setCircleId(topicFolder.getCircleId());
        attTopicFolder.setFolder_uuid(topicFolder.getFolder_uuid());
        attTopicFolder.setName(topicFolder.getName());

        // 圈子群聊信息
        AttGroup attGroup = new AttGroup();
        attGroup.setBbsId(group.getBbsid());
        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setId(group.getId());

        attGroup.setCreateTime(group.getCreateTime());
        attGroup.setName(group.getName());
        attTopicFolder.setGroupInfo(attGroup);

        attachment.setAtt_topicfolder(attTopicFolder);
        return attachment;
    }

    // 从数据文件夹中提取数据
    public static Attachment attachmentFromDataFolder(Resource resource, Group group) {
        // Returns null if either input is null. Type 48 takes its folder fields from
        // ResourceUtils.getFolderInfo, and that result must be non-null; the group part adds dept
        // id, which the topic folder builder does not copy.
        if (resource == null || group == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(48);

        FolderInfo folderInfo = ResourceUtils.getFolderInfo(resource);

        // 构建attDataFolder
        AttDataFolder attDataFolder = new AttDataFolder();
        // The cfid value is narrowed with an int cast before it is stored.
        attDataFolder.setFolderId((int) folderInfo.getCfid());
        attDataFolder.setFolderName(folderInfo.getFolderName());
        attDataFolder.setFolderType(folderInfo.getFolderType());
        attDataFolder.setShareType(folderInfo.getShareType());
        attDataFolder.setParentFid(folderInfo.getPid());

        // 构建group信息
        AttGroup attGroup = new AttGroup();
        attGroup.setName(group.getName());
        attGroup.setBbsId(group.getBbsid());
        attGroup.setId(group.getId());
        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setCreateTime(group.getCreateTime());
        attGroup.setDeptId(group.getDeptId());

        attDataFolder.setGroupInfo(attGroup);

        attachment.setAtt_datafolder(attDataFolder);

        return attachment;
    }


    //-------------------------环信转发类转换------------------//
    public static ChatMessageBody textMessageBody(String textMsg) {
        // Pairs the TXT type tag with a text body so the type and the body agree when the message
        // is sent.
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody(textMsg);
        chatMessageBody.setMessageBody(textMessageBody);
        return chatMessageBody;
    }

    public static ChatMessageBody imageMessageBody(ImageItem imageItem) {
        // Returns null for a null item, a blank path, or a path that is not a regular file; isFile
        // is false for both directories and missing paths.
        if (imageItem == null || StringUtils.isBlank(imageItem.getImagePath())) {
            return null;
        }
        File file = new File(imageItem.getImagePath());
        if (!file.isFile()) {
            return null;
        }
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(EMMessage.Type.IMAGE);
        EMImageMessageBody messageBody = new EMImageMessageBody(file);
        // The send-original flag follows the item's upload-original setting, where the path-only
        // variant always sends the original.
        messageBody.setSendOriginalImage(imageItem.isUploadOriginal());
        chatMessageBody.setMessageBody(messageBody);
        return chatMessageBody;
    }

    public static ChatMessageBody imageMessageBodyFromPath(String localPath) {
        if (StringUtils.isBlank(localPath)) {
            return null;
        }
        File file = new File(localPath);
        if (!file.isFile()) {
            return null;
        }
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(EMMessage.Type.IMAGE);
        EMImageMessageBody messageBody = new EMImageMessageBody(file);
        messageBody.setSendOriginalImage(true);//默认发送原图
        chatMessageBody.setMessageBody(messageBody);
        return chatMessageBody;
    }

    /**
     * createTextBody and textBody delegate unchanged to textMessageBody.
     */
    public static ChatMessageBody createTextBody(String textMsg) {
        return textMessageBody(textMsg);
    }

    public static ChatMessageBody textBody(String textMsg) {
        return textMessageBody(textMsg);
    }

    /**
     * createImageBody, createImageItemBody and imageBody delegate unchanged to imageMessageBody,
     * with its null results.
     */
    public static ChatMessageBody createImageBody(ImageItem imageItem) {
        return imageMessageBody(imageItem);
    }

    public static ChatMessageBody createImageItemBody(ImageItem imageItem) {
        return imageMessageBody(imageItem);
    }

    public static ChatMessageBody imageBody(ImageItem imageItem) {
        return imageMessageBody(imageItem);
    }

    /**
     * createLocalImageBody, localPictureBody and pictureBody delegate unchanged to
     * imageMessageBodyFromPath.
     */
    public static ChatMessageBody createLocalImageBody(String localPath) {
        return imageMessageBodyFromPath(localPath);
    }

    public static ChatMessageBody localPictureBody(String localPath) {
        return imageMessageBodyFromPath(localPath);
    }

    public static ChatMessageBody pictureBody(String localPath) {
        return imageMessageBodyFromPath(localPath);
    }

    public static Attachment createEmptyAttachment() {
        return null;
    }

}
