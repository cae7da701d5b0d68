/*
 * Converts shareable items into Resource objects whose content is a JSON string, and builds the
 * multipart form body used to forward them. The items are notes, topics, subjects, web pages,
 * groups, live chat courses, cloud-disk files, folders and micro courses. createResource and
 * createMultipartEntity accept exactly one attachment from ForwardParams, while createResources
 * walks the whole list. Each dispatches on the attachment type to private converters that fill in
 * a catalog id, a key and serialized content. Forward mode 2 makes all three builders give up at
 * once, returning null or an empty list. The static forward and toAttachment calls hand off to
 * ForwardHelper2.
 */
package com.elnoren.mobile.forward;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResGroup;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCata;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.StringHasher;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ForwardHelper {
    /**
     * Holds the single shared helper; it stays null until getInstance first runs, and no other
     * state is kept between calls.
     */
    private static ForwardHelper instance = null;

    /**
     * These are the values written to the "type" form field for topics, notes, groups and
     * category-0 subjects. Every other kind sends a catalog id in that field instead.
     */
    private static final String TYPE_TOPIC = "1";
    private static final String TYPE_NOTE = "4";
    private static final String TYPE_GROUP = "5";
    private static final String TYPE_SUBJECT = "6";
    /**
     * These are the form field names used by createMultipartEntity. A field is only present when
     * the branch for that attachment type adds it.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_RELATION_ID = "relationId";
    private static final String KEY_PUID = "puid";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_CPUID = "cpuid";
    private static final String KEY_ATTACHMENT = "attachment";

    /**
     * The constructor is private, so the only way to get an instance is through getInstance.
     */
    private ForwardHelper(){
    }

    /**
     * Uses double-checked locking. The outer null check skips the lock once the helper exists. The
     * inner check stops two threads that both saw null from each creating their own instance.
     */
    public static ForwardHelper getInstance(){
        if(instance == null){
            synchronized (ForwardHelper.class){
                if(instance == null){
                    instance = new ForwardHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 判断选中的资源是否可用，目前总是返回 false
     */
    public boolean isValidResource(Resource res){
        if(res == null) return false;

        String cataId = res.getCataid();
        // Six catalog ids return false here at once. They include the ids this class gives to
        // topics, notes, cloud files, web pages and chat folders. Every other id falls through to
        // the final return.
        if("100000020".equals(cataId)
                || "100000001".equals(cataId)
                || "100000021".equals(cataId)
                || "100000019".equals(cataId)
                || "100000015".equals(cataId)
                || "100000017".equals(cataId)) return false;

        return false;
    }

    /**
     * Returns exactly what isValidResource returns for the same resource.
     */
    public boolean canForward(Resource res) {
        return isValidResource(res);
    }

    /**
     * A thin wrapper around noteToResource with the arguments in the other order.
     */
    public Resource fromNote(Note info, Context context) {
        return noteToResource(info, context);
    }

    /**
     * A thin wrapper around cloudFileToResource.
     */
    public Resource fromCloudDisk(CloudDiskFile1 cloudFile, Account account) {
        return cloudFileToResource(cloudFile, account);
    }

    /**
     * Builds the attachment in ForwardHelper2; nothing from this class is involved.
     */
    public static Attachment toAttachment(Context context, Note note, Account account) {
        return ForwardHelper2.attachmentFromNote(context, note, account);
    }

    /**
     * Starts the forward flow in ForwardHelper2 with the given source data.
     */
    public static void forward(Context context, SourceData sourceData) {
        ForwardHelper2.startForward(context, sourceData);
    }

    /**
     * Returns null for a null note. Otherwise the key is the note's cid and the catalog id matches
     * the one noteAttachmentToResource uses. The content is a ResNote holding only cid, title and
     * share URL; unlike the attachment path, it has no creator, images or summary.
     */
    public Resource noteToResource(Note info,Context context){
        if(info!=null){
            ResNote resNote = new ResNote();
            resNote.setCid(info.getCid());
            String title = info.getNoteTitle(context);
            // A note whose title resolves to empty gets the default untitled-note label, so the
            // forwarded card always shows some title.
            if (StringUtils.isEmpty(title)) {
                title = "未命名笔记";
            }
            resNote.setTitle(title);
            // When the note has no share URL, one is built from the fixed share template with the
            // cid inserted in the path.
            if (StringUtils.isBlank(info.getShareUrl())) {
                String shareUrl = String.format("https://group.example/share/note/%s/note_detail", info.getCid());
                resNote.setShareUrl(shareUrl);
            } else {
                resNote.setShareUrl(info.getShareUrl());
            }
            Resource res = new Resource();
            res.setKey(info.getCid());
            res.setCataid("100000021");
            Gson gson = GsonProvider.getGson();
            res.setContent(gson.toJson(resNote));
            return res;
        }
        return null;
    }

    /**
     * Returns null for a null file. A null account falls back to the account manager's current
     * account, and that account's uid becomes both owner and unit id.
     */
    public Resource cloudFileToResource(CloudDiskFile1 cloudFile,Account account){
        if(cloudFile == null) return null;
        if (account == null) {
            account = AccountManager.getInstance().getAccount();
        }
        Resource res = new Resource();
        res.setCataid("100000019");
        res.setCataName("云盘");
        // The YunPan built from the file supplies both the id and the key, so the two values are
        // always equal. Its JSON is the content.
        YunPan yunPan = CloudDiskFileUtils.toYunPan(cloudFile);
        Gson gson = GsonProvider.getGson();
        res.setContent(gson.toJson(yunPan));
        res.setId(yunPan.getId());
        res.setKey(yunPan.getId());
        res.setOwner(account.getUid());
        res.setUnitId(account.getUid());
        return res;
    }

    /**
     * 通用组装 资源
     */
    public Resource createResource(SourceData sourceData, ForwardParams params){
        List<Attachment> attachmentList = params.getAttachmentList();
        if(attachmentList == null || attachmentList.size() != 1
                || sourceData == null
                || params.getForwardMode() == 2){
            return null;
        }

        Attachment attachment = attachmentList.get(0);
        if(attachment == null) return null;

        Resource resource = null;
        int attachmentType = attachment.getAttachmentType();
        // Subject, newspaper, RSS and periodical attachments share one converter. A blank key
        // means the resource cannot be forwarded, so null is returned. For example, a subject
        // whose category is neither 0 nor 1 comes back with no key and is rejected here.
        if(attachmentType == Attachment.TYPE_SUBJECT || attachmentType == Attachment.TYPE_NEWSPAPER
                || attachmentType == Attachment.TYPE_RSS
                || attachmentType == Attachment.TYPE_PERIODICAL) {
            resource = subjectToResource(attachment);
            if (StringUtils.isBlank(resource.getKey())) {
                return null;
            }
        } else if (attachmentType == Attachment.TYPE_TOPIC) {
             resource = topicToResource(attachment);
        } else if(attachmentType == Attachment.TYPE_NOTE) {
            resource = noteAttachmentToResource(attachment);
        } else if(attachmentType == Attachment.TYPE_WEB) {
            resource = webToResource(sourceData,attachment);
        } else if (attachmentType == Attachment.TYPE_GROUP) {
            resource = groupToResource(attachment);
        } else if(attachmentType == Attachment.TYPE_CHAT_COURSE){
             resource = chatCourseToResource(attachment);
        } else if(attachmentType == Attachment.TYPE_CLOUD_FILE){  //转发
            CloudDiskFile1 cloudFile = sourceData.getCloudDiskFile();
            if(cloudFile != null) {
                resource = cloudFileToResource(cloudFile,sourceData.getUser());
            }
        } else if(attachmentType == Attachment.TYPE_RESOURCE_FOLDER){
            // For source type 9 the resource is rebuilt from the chat attachment stored in
            // sourceData. For any other source type, sourceData's prebuilt resource is returned as
            // it is, and may be null.
            if(sourceData.getSourceType() == 9){
                resource = chatAttachmentToResource(sourceData);
            }else{
                resource = sourceData.getResource();
            }
        } else if(attachmentType == Attachment.TYPE_MICRO_COURSE){
            resource = microCourseToResource(attachment);
        }

        // Any attachment type not matched above, such as the build-subject folder, falls through
        // and returns null.
        return resource;
    }


    /**
     * 通用组装 创建资源的转发
     */
    public List<Resource> createResources(SourceData sourceData, ForwardParams params){
        List<Attachment> attachmentList = params.getAttachmentList();
        List<Resource> resources = new ArrayList<>();
        if(attachmentList == null
                || sourceData == null
                || params.getForwardMode() == 2){
            return resources;
        }

        Resource tmpResource;
        for(Attachment attachment : attachmentList){
            if(attachment == null) continue;

            int attachmentType = attachment.getAttachmentType();
            if(attachmentType == Attachment.TYPE_SUBJECT || attachmentType == Attachment.TYPE_NEWSPAPER
                    || attachmentType == Attachment.TYPE_RSS
                    || attachmentType == Attachment.TYPE_PERIODICAL) {
                tmpResource = subjectToResource(attachment);
                // A subject with a blank key stops the whole loop and returns only what was
                // collected so far. For example, attachments [topic, blank-key subject, note] give
                // a list holding just the topic's resource.
                if (StringUtils.isBlank(tmpResource.getKey())) {  //缺少参数不能转发
                    return resources;
                }
                resources.add(tmpResource);
            } else if (attachmentType == Attachment.TYPE_TOPIC) {
                tmpResource = topicToResource(attachment);
                resources.add(tmpResource);
            } else if(attachmentType == Attachment.TYPE_NOTE) {
                tmpResource = noteAttachmentToResource(attachment);
                resources.add(tmpResource);
            } else if(attachmentType == Attachment.TYPE_WEB) {
                tmpResource = webToResource(sourceData,attachment);
                resources.add(tmpResource);
            } else if(attachmentType == Attachment.TYPE_CLOUD_FILE){  //转发
                // The file is rebuilt from this attachment instead of taken from sourceData, so
                // each cloud attachment in a multi-item forward yields its own file.
                CloudDiskFile1 cloudFile = CloudDiskFileUtils.fromAttachment(attachment);
                if(cloudFile != null) {
                    tmpResource = cloudFileToResource(cloudFile,sourceData.getUser());
                    resources.add(tmpResource);
                }
            } else if(attachmentType == Attachment.TYPE_MICRO_COURSE){
                tmpResource = microCourseToResource(attachment);
                resources.add(tmpResource);
            }
        }
        return resources;
    }

    /**
     * Returns null when the attachment carries no micro course. The catalog name is looked up from
     * ResourceCata for the same id that is set as the catalog id.
     */
    private Resource microCourseToResource(Attachment attachment){
        Resource res = null;
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if(microCourse == null) {
            return null;
        }
        res = new Resource();

        res.setCataid("100000026");
        res.setCataName(ResourceCata.cataNames.get("100000026"));
        res.setKey(microCourse.getUuid());
        Gson gson = GsonProvider.getGson();

        String content = !(gson instanceof Gson) ? gson.toJson(microCourse) :
            NBSGsonInstrumentation.toJson(
                gson, microCourse);


        res.setContent(content);

        return res;
    }

    /**
     * Mirrors createResource's dispatch but reads the chat attachment stored in sourceData. A
     * micro course is not handled here, so that type yields null.
     */
    private Resource chatAttachmentToResource(SourceData sourceData){
        Resource res = null;
        if(sourceData == null)  return null;

        Attachment attachment = sourceData.getChatAttachment();
        if(attachment == null) return null;

        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == Attachment.TYPE_SUBJECT || attachmentType == Attachment.TYPE_NEWSPAPER
                || attachmentType == Attachment.TYPE_RSS
                || attachmentType == Attachment.TYPE_PERIODICAL) {
            res = subjectToResource(attachment);
        } else if (attachmentType == Attachment.TYPE_TOPIC) {
            res = topicToResource(attachment);
        } else if(attachmentType == Attachment.TYPE_NOTE) {
            res = noteAttachmentToResource(attachment);
        } else if(attachmentType == Attachment.TYPE_WEB) {
            res = webToResource(sourceData,attachment);
        } else if (attachmentType == Attachment.TYPE_GROUP) {
            res = groupToResource(attachment);
        } else if(attachmentType == Attachment.TYPE_CHAT_COURSE){
            res = chatCourseToResource(attachment);
        } else if(attachmentType == Attachment.TYPE_CLOUD_FILE){  //转发
            CloudDiskFile1 cloudFile = sourceData.getCloudDiskFile();
            if(cloudFile != null) {
                res = cloudFileToResource(cloudFile,sourceData.getUser());
            }
        } else if(attachmentType == Attachment.TYPE_RESOURCE_FOLDER){
            AttResource att = attachment.getAtt_resource();
            if(att != null){
                res = new Resource();
                res.setContent(att.getContent());
                res.setCataid("100000017");
                // The key is read back through getContents cast to FolderInfo, so the attached
                // content must describe a folder or the cast throws. The numeric cfid becomes a
                // string by concatenation.
                res.setKey(((FolderInfo) res.getContents()).getCfid() + "");
            }
        }
        return res;
    }

    /**
     * Only chat courses of type 4 become resources; every other type returns null. The key is the
     * description map's "streamName" entry, cast to String, so a non-string value throws. The
     * content is the whole chat course serialized to JSON.
     */
    private Resource chatCourseToResource(Attachment attachment){
        Resource res = null;
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        if(chatCourse.getType() == 4) {
            res = new Resource();
            res.setKey((String)chatCourse.getDescription().get("streamName"));
            res.setCataid("100000022");
            Gson gson = GsonProvider.getGson();
            String content = !(gson instanceof Gson) ? gson.toJson(chatCourse) :
                NBSGsonInstrumentation.toJson(
                    gson, chatCourse);


            res.setContent(content);
        }
        return res;
    }

    /**
     * Returns null when the attachment has no group. The resource key is the group's bbsId, while
     * the group id only appears inside the ResGroup content. Keep this in mind, because
     * createMultipartEntity sends the group id as the relation id.
     */
    private Resource groupToResource(Attachment attachment){
        Resource res = null;
        AttGroupInfo attGroupInfo = attachment.getAtt_group();
        if (attGroupInfo != null) {
            ResGroup resGroup = new ResGroup();
            resGroup.setId(attGroupInfo.getGroupId());
            resGroup.setCreateRealName(attGroupInfo.getCreatorName());
            resGroup.setSinfo("");
            resGroup.setCreateTime(attGroupInfo.getCreateTime());
            resGroup.setBbsid(attGroupInfo.getBbsId());
            resGroup.setPhotoList(attGroupInfo.getGroupLogo());
            resGroup.setName(attGroupInfo.getGroupName());
            resGroup.setCreaterId(attGroupInfo.getCreatorId());
            resGroup.setSummary(attGroupInfo.getIntroduce());
            res = new Resource();
            res.setKey(attGroupInfo.getBbsId());
            res.setCataid("100000013");
            Gson gson = GsonProvider.getGson();
            String content = !(gson instanceof Gson) ? gson.toJson(resGroup) :
                NBSGsonInstrumentation.toJson(
                    gson, resGroup);


            res.setContent(content);
        }
        return res;
    }

    /**
     * Takes one of two paths. If sourceData carries resource-web JSON, that JSON is used directly;
     * otherwise a ResWeb is built from the attachment's web page.
     */
    private Resource webToResource(SourceData sourceData,Attachment attachment){
        Resource res = null;
        if ((sourceData != null)
                && (!StringUtils.isEmpty(sourceData.getResWebJson()))) {
            // The JSON's cataid must equal the web catalog id, or null is returned. A malformed
            // string throws before res is created and also yields null. A missing "content" object
            // leaves res as an empty Resource with no key.
            try {
                JSONObject resJsonObject = new JSONObject(sourceData.getResWebJson());
                String aCataId = resJsonObject.optString("cataid");
                boolean isWebCata = StringUtils.isEqual(aCataId, "100000015");
                if (!isWebCata)
                    return null;
                res = new Resource();
                JSONObject wJsonObject = resJsonObject.optJSONObject("content");

                if (wJsonObject != null) {
                    ResWeb resWeb = ResWeb.parse(wJsonObject.toString());
                    res.setCataid(aCataId);
                    res.setKey(resWeb.getResUid());
                    res.setContent(wJsonObject.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The toolbar type is fixed at 2 here, whereas createMultipartEntity copies the page's
            // own toolbar type.
            ResWeb resWeb = new ResWeb();
            AttWebPage att_web = attachment.getAtt_web();
            if ((att_web != null) && (!StringUtils.isEmpty(att_web.getUrl()))) {
                resWeb.setResTitle(att_web.getTitle());
                resWeb.setResUrl(att_web.getUrl());
                resWeb.setToolbarType(2);

            }

            res = new Resource();
            res.setCataid("100000015");
            String resUrl = resWeb.getResUrl();
            // A page with a missing or empty URL cannot be keyed, so null is returned even though
            // res was already created.
            if (StringUtils.isEmpty(resUrl)) {
                return null;
            }
            //去掉末尾的斜杠后再计算 key
            res.setKey(
                resUrl.lastIndexOf("/") == resUrl.length() - 1 ? StringHasher.hash(resUrl.substring(
                    0, resUrl.length() - 1)) : StringHasher.hash(resUrl));
            Gson gson = GsonProvider.getGson();
            String content = !(gson instanceof Gson) ? gson.toJson(resWeb) :
                NBSGsonInstrumentation.toJson(
                    gson, resWeb);


            res.setContent(content);
        }
        return res;
    }

    /**
     * Returns null unless the note attachment has a non-empty share URL. The key is the note cid.
     */
    private Resource noteAttachmentToResource(Attachment attachment){
        Resource res = null;
        AttNote attNote = attachment.getAtt_note();
        if (attNote != null) {
            if (!StringUtils.isEmpty(attNote.getShareUrl())) {
                ResNote resNote = new ResNote();
                resNote.setCreaterId(attNote.getCreatorId());
                resNote.setCreaterName(attNote.getCreatorName());
                resNote.setCid(attNote.getCid());
                List<String> imgs = attNote.getImages();
                // At most the first nine images are kept. subList returns a view backed by the
                // note's own list.
                if ((imgs != null) && (imgs.size() > 9)) {
                    resNote.setImgs(imgs.subList(0, 9));
                } else {
                    resNote.setImgs(attNote.getImages());
                }
                String content = attNote.getContentTxt();
                if (!StringUtils.isBlank(content)) {
                    // Content longer than 100 characters is cut to its first 99. For example, a
                    // 150-character text gives a 99-character summary, while text of exactly 100
                    // characters is kept whole.
                    if (content.length() > 100)
                        resNote.setSummary(content.substring(0, 99));
                    else
                        resNote.setSummary(content);
                }
                // The title is chosen in order: the note's own title, then its text cut to 80
                // characters by shortenTitle, then the default untitled-note label.
                String title = attNote.getTitle();
                if (StringUtils.isEmpty(title)) {
                    title = shortenTitle(attNote.getContentTxt()); //当title为空时，取内容
                }
                if (StringUtils.isEmpty(title)) {
                    title = "未命名笔记";
                }
                resNote.setTitle(title);
                resNote.setShareUrl(attNote.getShareUrl());
                res = new Resource();
                res.setKey(attNote.getCid());
                res.setCataid("100000021");
                Gson gson = GsonProvider.getGson();
                String content_p = !(gson instanceof Gson) ? gson.toJson(resNote) :
                    NBSGsonInstrumentation.toJson(
                        gson, resNote);


                res.setContent(content_p);
            }
        }
        return res;
    }

    /**
     * Returns null unless the topic has a non-empty share URL. In that case the topic's group is
     * dereferenced three times without a check, so it must be present.
     */
    private Resource topicToResource(Attachment attachment){
        Resource res = null;
        AttTopic attTopic = attachment.getAtt_topic();
        if (attTopic != null) {
            if (!StringUtils.isEmpty(attTopic.getShareUrl())) {
                ResTopic resTopic = new ResTopic();
                resTopic.setCircleId(attTopic.getAtt_group().getId());
                resTopic.setBbsid(attTopic.getAtt_group().getBbsId());
                resTopic.setCircleName(attTopic.getAtt_group().getName());

                // The numeric topic id is turned into a string for both the content id and the
                // resource key, so the two always match.
                resTopic.setId(String.valueOf(attTopic.getId()));
                List<String> imgs = attTopic.getImages();
                if ((imgs != null) && (imgs.size() > 9)) {
                    resTopic.setImgs(imgs.subList(0, 9));
                } else {
                    resTopic.setImgs(attTopic.getImages());
                }
                String content = attTopic.getContent();
                if (!StringUtils.isBlank(content)) {
                    // Summary rules match the note converter: text over 100 characters is cut to
                    // 99. The title falls back from the topic title to its text shortened to 80
                    // characters, then to the default untitled-topic label.
                    if (content.length() > 100)
                        resTopic.setSummary(content.substring(0, 99));
                    else
                        resTopic.setSummary(content);
                }
                String title = attTopic.getTitle();
                if (StringUtils.isEmpty(title)) {
                    title = shortenTitle(attTopic.getContent()); //当title为空时，取内容
                }
                if (StringUtils.isEmpty(title)) {
                    title = "未命名话题";
                }
                resTopic.setTitle(title);
                resTopic.setShareUrl(attTopic.getShareUrl());
                resTopic.setCreaterId(attTopic.getCreatorId());
                resTopic.setCreaterName(attTopic.getCreatorName());
                res = new Resource();
                res.setKey(String.valueOf(attTopic.getId()));
                res.setCataid("100000020");
                Gson gson = GsonProvider.getGson();
                String content_p = !(gson instanceof Gson) ? gson.toJson(resTopic) :
                    NBSGsonInstrumentation.toJson(
                        gson, resTopic);


                res.setContent(content_p);
            }
        }
        return res;
    }


    /**
     * The attachment must carry a subject, because it is dereferenced at once. Category 0 keys on
     * the aid, with the subject settings' JSON as content. A category other than 0 or 1 returns a
     * Resource with no cataid, key or content.
     */
    private Resource subjectToResource(Attachment attachment){
        Resource res;
        AttSubject attSubject = attachment.getAtt_subject();

        res = new Resource();
        if (attSubject.getCategory() == 0) {
            res.setCataid(attSubject.getUnifiedCateID());
            res.setKey(attSubject.getAid());
            Gson gson = GsonProvider.getGson();
            String subject = !(gson instanceof Gson) ? gson.toJson(attSubject.getSettings()) :
                NBSGsonInstrumentation.toJson(
                    gson, attSubject.getSettings());


            res.setContent(subject);
        } else if (attSubject.getCategory() == 1) {
            String[] transferKeys = null;
            // Category 1 becomes a web resource only when splitting the transfer key on "_" gives
            // at least two parts. For example, "abc_123" gives source "abc" and key "abc_123".
            // "abc_" splits to just ["abc"], because Java's split drops trailing empty strings, so
            // it falls back to the aid form below.
            if ((attSubject != null) && (!StringUtils.isEmpty(attSubject.getTransferKey()))) {
                transferKeys = attSubject.getTransferKey().split("_");
            }
            if ((transferKeys != null) && (transferKeys.length > 1)) {
                ResWeb resWeb = new ResWeb();
                resWeb.setResLogo(attSubject.getChapterLogo());
                resWeb.setResTitle(attSubject.getChapterTitle());
                resWeb.setResUrl(attSubject.getChapterLink());
                SubjectSettings settings = attSubject.getSettings();
                if (settings != null) {
                    resWeb.setSourceConfig(
                        attSubject.getSettings().getSourceConfig());
                }

                resWeb.set_source_(transferKeys[0]);
                resWeb.setResUid(attSubject.getTransferKey());
                resWeb.setToolbarType(2);
                resWeb.setSummary(attSubject.getChapterDescription());
                resWeb.setImgs(attSubject.getImgs());
                res.setKey(attSubject.getTransferKey());
                res.setCataid("100000015");
                Gson gson = GsonProvider.getGson();
                String content_p = !(gson instanceof Gson) ? gson.toJson(resWeb) :
                    NBSGsonInstrumentation.toJson(
                        gson, resWeb);


                res.setContent(content_p);
            } else {
                res.setCataid(attSubject.getUnifiedCateID());
                res.setKey(attSubject.getAid());
                 Gson gson = GsonProvider.getGson();
                String content = !(gson instanceof Gson) ? gson.toJson(attSubject.getSettings()) :
                     NBSGsonInstrumentation.toJson(
                         gson, attSubject.getSettings());


                res.setContent(content);
            }
        }
        return res;
    }

    /**
     * Returns null for null or empty input, the first 80 characters for longer text, and the text
     * unchanged otherwise. For example, a 120-character string becomes 80 characters and a
     * 30-character one is returned as it is.
     */
    public static String shortenTitle(String longTitle) {
        String result = longTitle;
        if (!StringUtils.isEmpty(longTitle)) {
            if (longTitle.length() > 80) {
                result = longTitle.substring(0, 80);
            }
        } else {
            result = null;
        }
        return result;
    }


    /**
     * 获取例如转发时需要的多个字段 一起组装在 MultipartEntity 上
     */
    public MultipartEntity createMultipartEntity(Account account, SourceData sourceData, ForwardParams params){
        List<Attachment> attachmentList = params.getAttachmentList();
        if(attachmentList == null || attachmentList.size() != 1
                || sourceData == null
                || params.getForwardMode() == 2){
            return null;
        }

        Attachment attachment = attachmentList.get(0);
        int attachmentType = attachment.getAttachmentType();
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            // Builds the same Resource as subjectToResource, so changes to either copy must be
            // made in both. In category 0, only plain subjects send the subject type code;
            // newspapers, RSS and periodicals send their unified catalog id as the type.
            if (attachmentType == Attachment.TYPE_SUBJECT || attachmentType == Attachment.TYPE_NEWSPAPER
                    || attachmentType == Attachment.TYPE_RSS
                    || attachmentType == Attachment.TYPE_PERIODICAL) {
                AttSubject attSubject = attachment.getAtt_subject();
                Resource res = new Resource();
                if (attSubject.getCategory() == 0) {
                    res.setCataid(attSubject.getUnifiedCateID());
                    res.setKey(attSubject.getAid());
                    Gson gson = GsonProvider.getGson();
                    String subject = !(gson instanceof Gson) ? gson.toJson(attSubject.getSettings()) :
                        NBSGsonInstrumentation.toJson(
                            gson, attSubject.getSettings());


                    res.setContent(subject);
                    if (attachmentType == Attachment.TYPE_SUBJECT) {
                        multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_SUBJECT, Charset.forName("UTF-8")));
                    } else {
                        multipartEntity.addPart(KEY_TYPE, new StringBody(attSubject.getUnifiedCateID(), Charset.forName("UTF-8")));
                    }

                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attSubject.getAid(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_TITLE, new StringBody(attSubject.getSubjectTitle(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CONTENT, new StringBody(attSubject.getSubjectDescription(), Charset.forName("UTF-8")));
                } else if (attSubject.getCategory() == 1) {
                    String[] transferKeys = null;
                    if ((attSubject != null) && (!StringUtils.isEmpty(attSubject.getTransferKey()))) {
                        transferKeys = attSubject.getTransferKey().split("_");
                    }
                    if ((transferKeys != null) && (transferKeys.length > 1)) {
                        ResWeb resWeb = new ResWeb();
                        resWeb.setResLogo(attSubject.getChapterLogo());
                        resWeb.setResTitle(attSubject.getChapterTitle());
                        resWeb.setResUrl(attSubject.getChapterLink());
                        SubjectSettings settings = attSubject.getSettings();
                        if (settings != null) {
                            resWeb.setSourceConfig(attSubject.getSettings().getSourceConfig());
                        }

                        resWeb.set_source_(transferKeys[0]);
                        resWeb.setResUid(attSubject.getTransferKey());
                        resWeb.setToolbarType(2);
                        resWeb.setSummary(attSubject.getChapterDescription());
                        resWeb.setImgs(attSubject.getImgs());
                        res.setKey(attSubject.getTransferKey());
                        res.setCataid("100000015");
                        Gson gson = GsonProvider.getGson();
                        String contentP = !(gson instanceof Gson) ? gson.toJson(resWeb) :
                            NBSGsonInstrumentation.toJson(
                                gson, resWeb);



                        res.setContent(contentP);
                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attSubject.getTransferKey(), Charset.forName("UTF-8")));
                    } else {
                        res.setCataid(attSubject.getUnifiedCateID());
                        res.setKey(attSubject.getAid());
                        Gson gson = GsonProvider.getGson();
                        String content = !(gson instanceof Gson) ? gson.toJson(attSubject.getSettings()) :
                            NBSGsonInstrumentation.toJson(
                                gson, attSubject.getSettings());


                        res.setContent(content);

                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attSubject.getAid(), Charset.forName("UTF-8")));
                    }
                    multipartEntity.addPart(KEY_TYPE, new StringBody(attSubject.getUnifiedCateID(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_TITLE, new StringBody(attSubject.getChapterTitle(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CONTENT, new StringBody(attSubject.getChapterDescription(), Charset.forName("UTF-8")));
                }

                // The author comes from the settings' otherConfig JSON. authorPuid goes into puid
                // and defaults to 0 through optInt, while an empty author name becomes "0".
                // Subjects with any category, even one other than 0 or 1, reach this point and
                // send puid, uname, cpuid and the attachment JSON.
                String config = attSubject.getSettings() != null ? attSubject.getSettings().getOtherConfig() : null;
                int bbsId = 0;
                String bbsName = null;
                if (!StringUtils.isEmpty(config)) {
                    JSONObject jsonObject = new JSONObject(config);
                    bbsId = jsonObject.optInt("authorPuid");
                    bbsName = jsonObject.optString("author");
                }
                if (StringUtils.isEmpty(bbsName)) {
                    bbsName = "0";
                }
                multipartEntity.addPart(KEY_PUID, new StringBody(bbsId + "", Charset.forName("UTF-8")));
                multipartEntity.addPart(KEY_UNAME, new StringBody(bbsName, Charset.forName("UTF-8")));
                multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));

                Gson gson = GsonProvider.getGson();
                String content_p = !(gson instanceof Gson) ? gson.toJson(res) :
                    NBSGsonInstrumentation.toJson(
                        gson, res);


                multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(content_p,Charset.forName("UTF-8")));
            } else if (attachmentType == Attachment.TYPE_TOPIC) {
                AttTopic attTopic = attachment.getAtt_topic();
                if (attTopic != null) {
                    multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_TOPIC, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attTopic.getId() + "", Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_PUID, new StringBody("", Charset.forName("UTF-8")));
                }
            } else if(attachmentType == Attachment.TYPE_NOTE) {
                AttNote attNote = attachment.getAtt_note();
                if (attNote != null) {
                    multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_NOTE, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attNote.getCid(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID,new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                }
            } else if(attachmentType == Attachment.TYPE_WEB) {
                Resource res = null;
                String author = "0";
                if ((sourceData != null)
                        && (!StringUtils.isEmpty(sourceData.getResWebJson()))) {
                    try {
                        JSONObject resJsonObject = new JSONObject(sourceData.getResWebJson());
                        String aCataId = resJsonObject.optString("cataid");
                        boolean isWebCata = StringUtils.isEqual(aCataId, "100000015");
                        // A resource JSON whose cataid is not the web catalog id makes the whole
                        // entity null, not just this part.
                        if (!isWebCata)
                            return null;
                        res = new Resource();
                        JSONObject wJsonObject = resJsonObject.optJSONObject("content");

                        if (wJsonObject != null) {
                            ResWeb resWeb = ResWeb.parse(wJsonObject.toString());
                            res.setCataid(aCataId);
                            res.setKey(resWeb.getResUid());
                            res.setContent(wJsonObject.toString());
                            if (resWeb.getSourceConfig() != null) {
                                author = resWeb.getSourceConfig().getAuthor();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ResWeb resWeb = new ResWeb();
                    AttWebPage att_web = attachment.getAtt_web();
                    if ((att_web != null) && (!StringUtils.isEmpty(att_web.getUrl()))) {
                        resWeb.setResTitle(att_web.getTitle());
                        resWeb.setResUrl(att_web.getUrl());
                        resWeb.setToolbarType(att_web.getToolbarType());
                    }
                    res = new Resource();
                    res.setCataid("100000015");
                    String resUrl = resWeb.getResUrl();
                    res.setKey(
                        resUrl.lastIndexOf("/") == resUrl.length() - 1 ? StringHasher.hash(resUrl.substring(
                            0, resUrl.length() - 1)) : StringHasher.hash(resUrl));
                    Gson gson = GsonProvider.getGson();
                    String content = !(gson instanceof Gson) ? gson.toJson(resWeb) :
                        NBSGsonInstrumentation.toJson(
                            gson, resWeb);


                    res.setContent(content);
                    // A title part is added only on the attachment path, and only when the page
                    // has a title.
                    if (!StringUtils.isEmpty(resWeb.getResTitle())) {
                        multipartEntity.addPart(KEY_TITLE, new StringBody(resWeb.getResTitle(),Charset.forName("UTF-8")));
                    }

                }

                // Parts are added only when a Resource was built. puid is always "0", and uname is
                // the author or "0" when empty.
                if (res != null) {
                    multipartEntity.addPart(KEY_TYPE, new StringBody("100000015",Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(res.getKey()));
                    String content = "0";

                    Gson gson = GsonProvider.getGson();
                    String content_p = !(gson instanceof Gson) ? gson.toJson(res) :
                        NBSGsonInstrumentation.toJson(
                            gson, res);


                    multipartEntity.addPart(KEY_ATTACHMENT,new StringBody(content_p,Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid()));
                    multipartEntity.addPart(KEY_PUID,new StringBody(content,Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_UNAME,new StringBody(StringUtils.isEmpty(author) ? content : author,Charset.forName("UTF-8")));
                }
            } else if (attachmentType == Attachment.TYPE_GROUP) {
                AttGroupInfo attGroupInfo = attachment.getAtt_group();
                if (attGroupInfo != null) {
                    multipartEntity.addPart(KEY_TYPE,new StringBody(TYPE_GROUP,Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID,new StringBody(attGroupInfo.getGroupId(),Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID,new StringBody(account.getPuid(),Charset.forName("UTF-8")));
                }
            } else if(attachmentType == Attachment.TYPE_CHAT_COURSE){
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if(chatCourse.getType() == 4) {
                    Resource res = new Resource();
                    String streamName = (String)chatCourse.getDescription().get("streamName");
                    res.setKey(streamName);
                    res.setCataid("100000022");
                    Gson gson = GsonProvider.getGson();
                    String attContent = !(gson instanceof Gson) ? gson.toJson(chatCourse) :
                        NBSGsonInstrumentation.toJson(
                            gson, chatCourse);


                    res.setContent(attContent);

                    multipartEntity.addPart(KEY_TYPE, new StringBody("100000022", Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(streamName, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_TITLE, new StringBody(chatCourse.getTitle(), Charset.forName("UTF-8")));

                    Gson gson2 = GsonProvider.getGson();
                    String content = !(gson2 instanceof Gson) ? gson2.toJson(res) :
                        NBSGsonInstrumentation.toJson(
                            gson2, res);


                    multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(content, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                }
            } else if(attachmentType == Attachment.TYPE_CLOUD_FILE){  //转发
                CloudDiskFile1 cloudFile ;
                cloudFile = sourceData.getCloudDiskFile();
                if(cloudFile != null) {
                    Resource resource = cloudFileToResource(cloudFile,sourceData.getUser());
                    String cata_id = resource.getCataid();
                    multipartEntity.addPart(KEY_TYPE, new StringBody(cata_id, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_TITLE, new StringBody(cloudFile.getName(), Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(cloudFile.getObjectId(), Charset.forName("UTF-8")));
                    Gson gson = GsonProvider.getGson();
                    String content = !(gson instanceof Gson) ? gson.toJson(resource) :
                        NBSGsonInstrumentation.toJson(
                            gson, resource);




                    multipartEntity.addPart(KEY_ATTACHMENT,
                            new StringBody(content, Charset.forName("UTF-8")));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid()));
                }
            } else if(attachmentType == Attachment.TYPE_RESOURCE_FOLDER){
                Resource tmpRes = sourceData.getResource();
                multipartEntity.addPart(KEY_TYPE,new StringBody(tmpRes.getCataid(),Charset.forName("UTF-8")));
                multipartEntity.addPart(KEY_RELATION_ID,new StringBody(tmpRes.getKey(),Charset.forName("UTF-8")));
                FolderInfo folderInfo = (FolderInfo) tmpRes.getContents();
                multipartEntity.addPart(KEY_TITLE, new StringBody(folderInfo.getFolderName(),Charset.forName("UTF-8")));
                Gson gson = GsonProvider.getGson();
                String content = !(gson instanceof Gson) ? gson.toJson(tmpRes) :
                    NBSGsonInstrumentation.toJson(
                        gson, tmpRes);


                multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(content,Charset.forName("UTF-8")));
                multipartEntity.addPart(KEY_CPUID,new StringBody(account.getPuid(),Charset.forName("UTF-8")));
            }else if(attachmentType == Attachment.TYPE_BUILDSUBJECT_FOLDER){
                Resource tmpRes = sourceData.getResource();
                multipartEntity.addPart(KEY_TYPE,new StringBody(tmpRes.getCataid(),Charset.forName("UTF-8")));
                multipartEntity.addPart(KEY_RELATION_ID,new StringBody(tmpRes.getKey(),Charset.forName("UTF-8")));

                FolderInfo folderInfo = (FolderInfo)tmpRes.getContents();
                multipartEntity.addPart(KEY_TITLE, new StringBody(folderInfo.getFolderName(),Charset.forName("UTF-8")));

                Gson gson = GsonProvider.getGson();
                String content = !(gson instanceof Gson) ? gson.toJson(tmpRes) :
                    NBSGsonInstrumentation.toJson(
                        gson, tmpRes);

                multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(content, Charset.forName("UTF-8")));
                multipartEntity.addPart(KEY_CPUID,new StringBody(account.getPuid(),Charset.forName("UTF-8")));
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        // An attachment type matched by no branch still returns a non-null entity with no parts.
        return multipartEntity;
    }
}
