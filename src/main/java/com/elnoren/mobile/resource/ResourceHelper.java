/*
 * Converts between Resource records (a category id, a key, owner and unit, and a JSON content
 * string) and the app, channel, course, class, folder, group and other objects the rest of the app
 * uses. On the way in, toResourceObject and toAppInfoOrCollection branch on the category id and
 * hand the content to a per-type parser built on org.json or Gson. On the way out, the methods
 * named like appInfoToResource rebuild a Resource with a fixed category id and serialized content.
 * Most parsers catch JSON errors, print them and return a partly filled object rather than
 * throwing. Apart from the two read-only group filter tables, the class holds no state, but
 * toTeacherCourse calls the static UrlConfig as a side effect.
 */
package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppInfoParser;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ResourceHelper {
    /**
     * 群组转成资源内容时要剔除的字段
     */
    public static final String[] HIDDEN_GROUP_KEYS = {
            "folderId", "groupAuth", "isCheck", "ispublic", "lastTopic",
            "lastUpdateTime", "logo", "mem_count", "status_join", "top", "topic_Count",
            "nowTime", "notice", "check", "groupUnReadMsgCount", "joinState",
            "source", "fid"};
    /**
     * 群组转成资源内容时，值与此处相同的字段会被剔除
     */
    public static final Map<String, Object> DEFAULT_GROUP_VALUES = new HashMap<String, Object>() {
        {
            // To strip another field whenever it holds its default, add an entry here. groupToJson
            // compares with equals, so the boxed type must match what org.json parses: a plain 0
            // in the JSON is read back as an Integer and matches this entry, while a value read as
            // another number type would not.
            put("stype", 0);
        }
    };

    /**
     * Maps a resource to an AppInfo for browsable categories, or to an RssCollectionsInfo for the
     * news, category, video and audio channel ids. Any other category, including courses, folders
     * and groups, yields null. The browsable check runs first, so an id accepted by
     * ResourceCata.isBrowsableCataId wins over the literal comparisons. Once that check fails the
     * id must not be null, because equals is called on it.
     */
    public static Object toAppInfoOrCollection(Resource resource) {
        Object resObj = null;
        if(ResourceCata.isBrowsableCataId(resource.getCataid())){
            resObj = toAppInfo(resource);
        }else if (resource.getCataid().equals("100000005")) {
            resObj = toNewsCollection(resource);
        } else if (resource.getCataid().equals("100000008")) {
            resObj = toCataCollection(resource);
        } else if (resource.getCataid().equals("100000011")) {
            resObj = toVideoCollection(resource);
        } else if (resource.getCataid().equals("100000012")) {
            resObj = toAudioCollection(resource);
        }
        return resObj;
    }

    /**
     * Reads otherConfig.authorPuid from a JSON content string, e.g.
     * {"otherConfig":{"authorPuid":"42"}} gives "42". It returns null for empty content, for
     * unparsable content (after printing the error) or when otherConfig is absent. When
     * otherConfig exists but lacks the key, optString gives an empty string instead of null.
     */
    public static String getAuthorPuid(String content) {
        String authorPuid = null;
        try {
            if (!StringUtils.isEmpty(content)) {
                JSONObject json = NBSJSONObjectInstrumentation.init(content);
                JSONObject configJson = json.optJSONObject("otherConfig");

                if (configJson != null) {
                    authorPuid = configJson.optString("authorPuid");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorPuid;
    }


    /**
     * 将资源服务器中返回的资源内容转换成AppInfo
     */
    public static AppInfo toAppInfo(Resource resource) {
        AppInfo appInfo = new AppInfo();
        // Owner and unit come from the Resource itself, not from its content, so they are set
        // before parsing. If the content fails to parse, the returned AppInfo carries only these
        // two fields.
        appInfo.setOwner(resource.getOwner());
        appInfo.setUnitId(resource.getUnitId());
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            AppInfoParser.fillAppInfo(json, appInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成视频Collectoin
     */
    private static RssCollectionsInfo toVideoCollection(Resource resource) {
        // Starts from the base copy of category id, name, owner and unit, then overlays the video
        // keys. seriesId is stored in cateName, replacing the category name that newBaseCollection
        // copied, and author goes into the abstracts field.
        RssCollectionsInfo collectionsInfo = newBaseCollection(resource);
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            collectionsInfo.setSiteId(json.optString("dxid"));
            collectionsInfo.setSiteName(json.optString("videoName"));
            collectionsInfo.setCateName(json.optString("seriesId"));
            collectionsInfo.setCover(json.optString("cover"));
            collectionsInfo.setAbstracts(json.optString("author"));
            // Type 3 is the same code toVideoChannel sets and channelInfoToResource maps back to
            // category 100000011.
            collectionsInfo.setResourceType(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return collectionsInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成音频Collection
     */
    private static RssCollectionsInfo toAudioCollection(Resource resource) {
        RssCollectionsInfo collectionsInfo = newBaseCollection(resource);
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            collectionsInfo.setSiteId(json.optString("dxid"));
            collectionsInfo.setSiteName(json.optString("audioName"));
            // optInt gives 0 when itemCount is missing or not numeric, so an audio collection
            // without a count shows 0 episodes.
            collectionsInfo.setAudioEpisode(json.optInt("itemCount"));
            // Type 4 pairs with toAudioChannel and with audioChannelToResource, which writes
            // category 100000012.
            collectionsInfo.setResourceType(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return collectionsInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成分类频道Collection
     */
    private static RssCollectionsInfo toCataCollection(Resource resource) {
        RssCollectionsInfo collectionsInfo = newBaseCollection(resource);
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            // The content's own cataid and cataName overwrite the values copied from the Resource
            // by newBaseCollection. When those keys are missing, optString stores empty strings,
            // so the copied values are lost as well.
            collectionsInfo.setCateId(json.optString("cataid"));
            collectionsInfo.setCateName(json.optString("cataName"));
            collectionsInfo.setSiteId(json.optString("uuid"));
            collectionsInfo.setSiteName(json.optString("channel"));
            collectionsInfo.setLogoUrl(json.optString("imgUrl"));
            // Type 5 is what channelInfoToResource turns back into category 100000008.
            collectionsInfo.setResourceType(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return collectionsInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成新闻Collection
     */
    private static RssCollectionsInfo toNewsCollection(Resource resource) {
        RssCollectionsInfo collectionsInfo = newBaseCollection(resource);
        collectionsInfo.setCateId(resource.getCataid());
        collectionsInfo.setCateName(resource.getCataName());
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            collectionsInfo.setSiteId(json.optString("dxid"));
            collectionsInfo.setSiteName(json.optString("npName"));
            collectionsInfo.setCover(json.optString("cover"));
            collectionsInfo.setLogoUrl(json.optString("coverUrl"));
            // Type 2 is the news code; channelInfoToResource maps it back to category 100000005.
            collectionsInfo.setResourceType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return collectionsInfo;
    }

    /**
     * Copies the fields every collection converter shares from the Resource itself. Each caller
     * then overlays values from the content and may replace cateId or cateName.
     */
    private static RssCollectionsInfo newBaseCollection(Resource resource) {
        RssCollectionsInfo collectionsInfo = new RssCollectionsInfo();
        collectionsInfo.setCateId(resource.getCataid());
        collectionsInfo.setCateName(resource.getCataName());
        collectionsInfo.setOwner(resource.getOwner());
        collectionsInfo.setUnitId(resource.getUnitId());
        return collectionsInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成资源对象(多态)
     */
    public static Object toResourceObject(Resource resource) {
        // Branches on the category id in an if/else chain; the first matching branch wins and an
        // id matched by no branch returns null. The result is a plain Object, so callers must
        // check its runtime type. For example, 100000002 gives a Course for a teacher key and a
        // Clazz otherwise.
        Object resObj = null;
        if (ResourceCata.isBrowsableCataId(resource.getCataid())) {  //应用
            resObj = toAppInfo(resource);
        } else if (resource.getCataid().equals("100000002")) {   //课程
            // The role is decided by the key text alone: a key such as "course_tea_7", containing
            // "tea" anywhere, is parsed as a teacher course. Any other key is parsed as a student
            // class. getKey() must be non-null here.
            boolean isTea = resource.getKey().contains("tea");
            if (isTea) {  //教师的课程
                resObj = toTeacherCourse(resource);
            } else {  //学生的课程
                resObj = toStudentClazz(resource);
            }
        } else if (resource.getCataid().equals("100000005")) {  //新闻
            resObj = toNewsChannel(resource);
        } else if (resource.getCataid().equals("100000008")) {
            resObj = toCataChannel(resource);
        } else if (resource.getCataid().equals("100000011")) {  //视频
            resObj = toVideoChannel(resource);
        } else if (resource.getCataid().equals("100000012")) {  //音频
            resObj = toAudioChannel(resource);
        } else if (resource.getCataid().equals("100000017")) {  //文件夹
            // Plain folders (100000017) read cfid from the content, while folders of 100000014
            // take it from the Resource id through toFolderWithId.
            resObj = toFolder(resource);
        } else if (resource.getCataid().equals("100000014")) {  //文件夹(带节点ID)
            resObj = toFolderWithId(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000016")) {
            resObj = toVideo(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000015")) {
            resObj = toWebResource(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000013") || StringUtils.isEqual(resource.getCataid(), "100000024")) {  //群组
            resObj = toGroup(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000018")) {  //专题
            resObj = toRegion(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000019")) {  //云盘
            resObj = toYunPan(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000020")) {  //帖子
            resObj = toTopic(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000021")) {  //笔记
            resObj = toNote(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000013")) {  //群组
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            resObj = !(gson instanceof Gson) ? gson.fromJson(str, Group.class) : NBSGsonInstrumentation.fromJson(gson, str, Group.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000023")) {  //笔记簿
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            resObj = !(gson instanceof Gson) ? gson.fromJson(str, NoteBook.class) : NBSGsonInstrumentation.fromJson(gson, str, NoteBook.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000026")) {  //微课
            // Each Gson branch fetches the shared Gson from GsonProvider and maps the content
            // straight into the target class through the instrumentation wrapper. Nothing here
            // catches Gson errors, so malformed content propagates to the caller. Null content
            // gives a null result, as Gson returns null for a null string.
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            resObj = !(gson instanceof Gson) ? gson.fromJson(str, ResMicroCourse.class) : NBSGsonInstrumentation.fromJson(gson, str, ResMicroCourse.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000027")) {  //精品课
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            resObj = !(gson instanceof Gson) ? gson.fromJson(str, ExcellentCourse.class) : NBSGsonInstrumentation.fromJson(gson, str, ExcellentCourse.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000028")) {  //通知
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            resObj = !(gson instanceof Gson) ? gson.fromJson(str, ResNotice.class) : NBSGsonInstrumentation.fromJson(gson, str, ResNotice.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000027")) {   //精品课
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            resObj = !(gson instanceof Gson) ? gson.fromJson(str, ExcellentCourse.class) : NBSGsonInstrumentation.fromJson(gson, str, ExcellentCourse.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000022")) {  //直播
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            resObj = !(gson instanceof Gson) ? gson.fromJson(str, ResLive.class) : NBSGsonInstrumentation.fromJson(gson, str, ResLive.class);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000032")) {  //班级
            // Class records go through toClazz, which reads the class ids and name plus only the
            // first course entry.
            resObj = toClazz(resource);
        } else if (StringUtils.isEqual(resource.getCataid(), "100000033")) {  //课程任务
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            // Course tasks deserialize directly into ResCourseTask. Every id not matched by an
            // earlier branch leaves resObj at null.
            resObj = !(gson instanceof Gson) ? gson.fromJson(str, ResCourseTask.class) : NBSGsonInstrumentation.fromJson(gson, str, ResCourseTask.class);
        }

        return resObj;
    }


    /**
     * Builds a Clazz whose id, bbsid, chatid and name come from the top level, and whose course
     * comes from element 0 of course.data. A Course is created up front and attached even when
     * there is no course object, so callers then see a non-null but empty course. The course is
     * attached only if parsing reaches that assignment; any exception is printed and the partly
     * filled Clazz is returned.
     */
    public static Clazz toClazz(Resource resource) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            clazz.id = json.optString("id");
            clazz.bbsid = json.optString("bbsid");
            clazz.chatid = json.optString("chatid");
            clazz.name = json.optString("name");

            JSONObject course_Json = json.optJSONObject("course");
            if (course_Json != null) {
                JSONArray jsonarray = course_Json.optJSONArray("data");
                // Only the first entry of data supplies the course; later entries are ignored.
                if (jsonarray.length() > 0) {
                    JSONObject listObject = jsonarray.optJSONObject(0);
                    course.id = listObject.optString("id");
                    // isMirror defaults to 0 when absent, the same default that toTeacherCourse
                    // and toStudentClazz use.
                    course.isMirror = listObject.optInt("isMirror", 0);
                    course.imageurl = listObject.optString("imageurl");
                    course.name = listObject.optString("name");
                    course.teacherfactor = listObject.optString("teacherfactor");
                }
            }
            clazz.course = course;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clazz;
    }

    /**
     * Null content returns null. Any other string, empty included, is left to ResWeb.parse.
     */
    public static Object toWebResource(Resource resource) {
        return resource.getContent() != null ? ResWeb.parse(resource.getContent()) : null;
    }

    /**
     * 将资源服务器中返回的资源内容转换成视频对象
     */
    private static Object toVideo(Resource resource) {
        // Every read uses optString or optInt, so keys missing from the content become empty
        // strings or 0. Only unparsable content reaches the catch, which leaves the ResVideo with
        // no fields set.
        ResVideo resVideo = new ResVideo();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            resVideo.setSeriesid(json.optString("seriesid"));
            resVideo.setTitle(json.optString("title"));
            resVideo.setImgUrl(json.optString("imgUrl"));
            resVideo.setCreator(json.optString("creator"));
            resVideo.setCandownload(json.optInt("candownload"));
            resVideo.setVideoItemUrl(json.optString("videoItemUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resVideo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成教师课程对象
     */
    public static Course toTeacherCourse(Resource resource) {
        // Parses a teacher's course record into a Course and its list of classes. The id prefix is
        // stripped, the first person entry supplies the creator, and each class entry contributes
        // only id and chatid.
        Course course = new Course();
        ArrayList<Clazz> classList = new ArrayList<Clazz>();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            String courseid = json.optString("id");
            course.id = courseid;
            if (!StringUtils.isEmpty(courseid)) {
                // Keeps only what follows the first "_fy_" marker. For "abc_fy_12345", indexOf
                // returns 3, adding the marker length 4 gives 7, and the stored id becomes
                // "12345". Ids without the marker are kept as they are.
                int cindex = courseid.indexOf("_fy_");
                if (cindex > -1) {
                    cindex = cindex + 4;
                    course.id = courseid.substring(cindex);
                }
            }
            JSONObject charePersionObject = json.optJSONObject("person");
            if (charePersionObject != null) {
                JSONArray personDataArray = charePersionObject.optJSONArray("data");
                // Only the first person entry is used. A missing person object, data array or
                // first entry leaves createrid unset.
                JSONObject personDataObject = personDataArray != null ? personDataArray.optJSONObject(0) : null;
                if (personDataObject != null) {
                    course.createrid = personDataObject.optString("userid");
                }
            }
            course.isMirror = json.optInt("isMirror", 0);
            // Any course whose isMirror is not 1, including one where the flag is absent and
            // defaults to 0, calls the static UrlConfig.setAllUrls with null for all six
            // arguments. Parsing a course therefore changes configuration that other code reads.
            if (course.isMirror != 1){
                UrlConfig.setAllUrls(null, null, null, null, null, null);
            }
            course.imageurl = json.optString("imageurl");
            course.cpi = json.optString("cpi");
            course.name = json.optString("name");
            course.teacherfactor = json.optString("teacherfactor");
            course.roletype = json.optInt("roletype");
            course.bbsid = json.optString("bbsid");
            // appData defaults to 0 when absent, matching toStudentClazz.
            course.appData = json.optInt("appData", 0);

            JSONObject classObject = json.optJSONObject("clazz");
            if (classObject != null) {
                JSONArray classDataArray = classObject.optJSONArray("data");
                // Each entry in clazz.data yields a Clazz holding only id and chatid. An absent or
                // empty array leaves clazzList as the empty list created above, so clazzList is
                // non-null whenever parsing reaches that assignment.
                if (classDataArray != null && classDataArray.length() != 0) {
                    for (int i = 0; i < classDataArray.length(); i++) {
                        JSONObject classListObject = classDataArray.optJSONObject(i);
                        Clazz clazz = new Clazz();
                        clazz.id = classListObject.optString("id");
                        clazz.chatid = classListObject.optString("chatid");
                        classList.add(clazz);
                    }
                }
            }
            course.clazzList = classList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return course;
    }

    /**
     * 将资源服务器中返回的资源内容转换成班级对象
     */
    public static Clazz toStudentClazz(Resource resource) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            String id = json.optString("id");
            // isthirdaq is read here but forced to 0 below when the id carries "_fy_". For id
            // "x_fy_99", indexOf returns 1, adding 4 gives 5, the id becomes "99" and isthirdaq
            // becomes 0 whatever the content said.
            clazz.isthirdaq = json.optInt("isthirdaq");
            clazz.cpi = json.optString("cpi");
            clazz.information = json.optInt("information");
            clazz.discuss = json.optInt("discuss");
            clazz.knowledgeId = json.optString("knowledgeId");
            clazz.comeFrom = json.optInt("comeFrom");
            clazz.id = id;
            if (!StringUtils.isEmpty(id)) {
                int cindex = id.indexOf("_fy_");
                if (cindex > -1) {
                    cindex = cindex + 4;
                    clazz.id = id.substring(cindex);
                    clazz.isthirdaq = 0;
                }
            }

            clazz.bbsid = json.optString("bbsid");
            clazz.isretire = json.optInt("isretire");
            clazz.chatid = json.optString("chatid");
            // optBoolean gives false when isstart is missing or not a boolean.
            clazz.isstart = json.optBoolean("isstart");
            clazz.roletype = json.optInt("roletype");
            clazz.studentcount = json.optInt("studentcount");
            clazz.name = json.optString("name");

            JSONObject course_Json = json.optJSONObject("course");
            if (course_Json != null) {
                JSONArray jsonarray = course_Json.optJSONArray("data");
                // Course data comes only from the first element of course.data, and its id gets
                // the same "_fy_" stripping as the class id.
                if (jsonarray.length() > 0) {
                    JSONObject listObject = jsonarray.optJSONObject(0);
                    String courseid = listObject.optString("id");
                    course.id = courseid;
                    if (!StringUtils.isEmpty(courseid)) {
                        int cindex = courseid.indexOf("_fy_");
                        if (cindex > -1) {
                            cindex = cindex + 4;
                            course.id = courseid.substring(cindex);
                        }
                    }
                    course.isMirror = listObject.optInt("isMirror", 0);
                    course.imageurl = listObject.optString("imageurl");
                    course.name = listObject.optString("name");
                    course.teacherfactor = listObject.optString("teacherfactor");
                    course.defaultShowCatalog = listObject.optInt("defaultShowCatalog");
                    course.appData = listObject.optInt("appData", 0);//app 数据
                }
            }
            clazz.course = course;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clazz;
    }

    /**
     * 将资源服务器中返回的资源内容(带节点ID)转换成文件夹对象
     */
    public static FolderInfo toFolderWithId(Resource resource) {
        // Unlike toFolder, cfid comes from the Resource's own id rather than from the content, and
        // an empty id leaves cfid at the FolderInfo default. parseLong throws for a non-numeric
        // id. The catch-all prints that error, and the remaining fields are then left unset
        // because they are read after it.
        FolderInfo folderInfo = new FolderInfo();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            if (!StringUtils.isEmpty(resource.getId())) {
                folderInfo.setCfid(Long.parseLong(resource.getId()));
            }
            folderInfo.setPid(json.optLong("pid"));
            folderInfo.setFolderName(json.optString("folderName"));
            folderInfo.setLogopath(json.optString("logopath"));
            folderInfo.setUseClientTool(json.optInt("useClientTool"));
            folderInfo.setHasSubItem(json.optInt("hasSubItem"));
            folderInfo.setResurl(json.optString("resurl"));
            folderInfo.setUid(json.optString("uid"));
            folderInfo.setUnitId(resource.getUnitId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return folderInfo;
    }


    /**
     * 将资源服务器中返回的资源内容转换成文件夹对象
     */
    public static FolderInfo toFolder(Resource resource) {
        // Every field comes from the content, and only JSONException is caught. isOpen is set only
        // when the key exists, so an absent key keeps the FolderInfo default instead of becoming
        // an empty string.
        FolderInfo folderInfo = new FolderInfo();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            folderInfo.setCfid(json.optLong("cfid"));
            folderInfo.setFolderName(json.optString("folderName"));
            folderInfo.setSubsCount(json.optInt("subsCount"));
            folderInfo.setUid(json.optString("uid"));
            folderInfo.setCpi(json.optString("cpi"));

            if (json.has("isOpen")) {
                folderInfo.setIsOpen(json.optString("isOpen"));
            }
            folderInfo.setPid(json.optLong("pid"));
            folderInfo.setUnitId(resource.getUnitId());
            folderInfo.setShareType(json.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return folderInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成新闻频道
     */
    private static RssChannelInfo toNewsChannel(Resource resource) {
        // Channel counterpart of toNewsCollection. It reads the same keys into an RssChannelInfo,
        // and its type 2 lets channelInfoToResource turn it back into a news Resource.
        RssChannelInfo channelInfo = new RssChannelInfo();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            channelInfo.setUuid(json.optString("dxid"));
            channelInfo.setChannel(json.optString("npName"));
            channelInfo.setLogoUrl(json.optString("coverUrl"));
            channelInfo.setImgUrl(json.optString("cover"));
            channelInfo.setResourceType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成分类频道
     */
    private static RssChannelInfo toCataChannel(Resource resource) {
        RssChannelInfo channelInfo = new RssChannelInfo();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            channelInfo.setCataId(json.optString("cataid"));
            channelInfo.setCataName(json.optString("cataName"));
            channelInfo.setUuid(json.optString("uuid"));
            channelInfo.setChannel(json.optString("channel"));
            channelInfo.setLogoUrl(json.optString("imgUrl"));
            // sorder defaults to 0 when absent. Type 5 marks a category channel for
            // channelInfoToResource.
            channelInfo.setSorder(json.optInt("sorder"));
            channelInfo.setResourceType(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成视频频道
     */
    private static RssChannelInfo toVideoChannel(Resource resource) {
        RssChannelInfo channelInfo = new RssChannelInfo();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            channelInfo.setUuid(json.optString("dxid"));
            channelInfo.setChannel(json.optString("videoName"));
            // As in toVideoCollection, seriesId is stored in the category-name field and author
            // becomes the video owner. Type 3 marks a video channel.
            channelInfo.setCataName(json.optString("seriesId"));
            channelInfo.setImgUrl(json.optString("cover"));
            channelInfo.setVideoOwner(json.optString("author"));
            channelInfo.setResourceType(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelInfo;
    }

    /**
     * 将资源服务器中返回的资源内容转换成音频频道
     */
    private static RssChannelInfo toAudioChannel(Resource resource) {
        RssChannelInfo channelInfo = new RssChannelInfo();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            channelInfo.setUuid(json.optString("dxid"));
            channelInfo.setCataId(json.optString("cataid"));
            channelInfo.setChannel(json.optString("audioName"));
            // itemCount becomes the episode count, 0 when missing. Type 4 marks an audio channel.
            channelInfo.setEpisode(json.optInt("itemCount"));
            channelInfo.setResourceType(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channelInfo;
    }

    /**
     * 通过应用, 订阅号构造Resource
     */
    public static Resource toResource(Object obj, Account account) {
        // Wraps an AppInfo or an RssChannelInfo in a Resource stamped with the account's uid as
        // owner and fid as unit, replacing any owner and unit already set. Any other object type
        // returns null. A channel's resource type must be 2, 3, 4 or 5 so that
        // channelInfoToResource returns a Resource to stamp.
        Resource resource = null;
        if (obj instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) obj;
            resource = appInfoToResource(appInfo);
            resource.setOwner(account.getUid());
            resource.setUnitId(account.getFid());
        } else if (obj instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) obj;
            resource = channelInfoToResource(channelInfo);
            resource.setContent(channelInfo.getJsonStr());
            resource.setOwner(account.getUid());
            resource.setUnitId(account.getFid());
        }

        return resource;
    }

    /**
     * Uses the app's stored JSON as content when it is not blank. Otherwise it builds a minimal
     * object from nine AppInfo fields; if building it fails, the Resource has no content. The key
     * is the aid, and the category name is looked up in ResourceCata.cataNames by the app's
     * category id.
     */
    public static Resource appInfoToResource(AppInfo appInfo) {
        Resource resource = new Resource();
        resource.setCataid(appInfo.getCataId());
        resource.setCataName(ResourceCata.cataNames.get(appInfo.getCataId()));
        resource.setKey(appInfo.getAid());
        if (!StringUtils.isBlank(appInfo.getJsonStr())) {
            resource.setContent(appInfo.getJsonStr());
        } else {
            // org.json's put with a null value leaves the key out, so an app with a null name
            // produces content without an appname key.
            JSONObject json = new JSONObject();
            try {
                json.put("aid", appInfo.getAid());
                json.put("cataid", appInfo.getCataId());
                json.put("appid", appInfo.getAppId());
                json.put("appname", appInfo.getName());
                json.put("appurl", appInfo.getUrl());
                json.put("available", appInfo.getAvailable());
                json.put("needLogin", appInfo.getNeedLogin());
                json.put("loginId", appInfo.getLoginId());
                json.put("description", appInfo.getDescription());
                resource.setContent(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        resource.setOwner(appInfo.getOwner());
        resource.setUnitId(appInfo.getUnitId());
        return resource;
    }

    /**
     * Chooses the category from the type code the channel parsers set: 2 news, 5 category, 3
     * video, 4 audio. Any other code returns null.
     */
    public static Resource channelInfoToResource(RssChannelInfo channelInfo) {
        Resource resource = null;
        if (channelInfo.getResourceType() == 2) {
            resource = newsChannelToResource(channelInfo);
        } else if (channelInfo.getResourceType() == 5) {
            resource = cataChannelToResource(channelInfo);
        } else if (channelInfo.getResourceType() == 3) {
            resource = videoChannelToResource(channelInfo);
        } else if (channelInfo.getResourceType() == 4) {
            resource = audioChannelToResource(channelInfo);
        }
        return resource;
    }

    /**
     * Each of the four builders uses the channel uuid as the key and the channel's stored JSON as
     * content. They differ only in the category id and the name looked up for it.
     */
    private static Resource newsChannelToResource(RssChannelInfo channelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000005");
        resource.setCataName(ResourceCata.cataNames.get("100000005"));
        resource.setKey(channelInfo.getUuid());
        resource.setContent(channelInfo.getJsonStr());
        return resource;
    }

    private static Resource cataChannelToResource(RssChannelInfo channelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000008");
        resource.setCataName(ResourceCata.cataNames.get("100000008"));
        resource.setKey(channelInfo.getUuid());
        resource.setContent(channelInfo.getJsonStr());
        return resource;
    }

    private static Resource videoChannelToResource(RssChannelInfo channelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000011");
        resource.setCataName(ResourceCata.cataNames.get("100000011"));
        resource.setKey(channelInfo.getUuid());
        resource.setContent(channelInfo.getJsonStr());
        return resource;
    }

    private static Resource audioChannelToResource(RssChannelInfo channelInfo) {
        Resource resource = new Resource();
        resource.setCataid("100000012");
        resource.setCataName(ResourceCata.cataNames.get("100000012"));
        resource.setKey(channelInfo.getUuid());
        resource.setContent(channelInfo.getJsonStr());
        return resource;
    }

    /**
     * 将FolderInfo构造Resource
     */
    public static Resource folderInfoToResource(FolderInfo folderInfo) {
        // Writes only cfid, folderName, subsCount and uid into the content, so a folder read back
        // with toFolder has no pid, cpi, isOpen or shareType. The key is cfid in decimal, e.g.
        // cfid 42 gives key "42". The category name is a fixed literal rather than a cataNames
        // lookup.
        Resource resource = new Resource();
        resource.setCataid("100000017");
        resource.setCataName("文件夹");
        resource.setKey("" + folderInfo.getCfid());
        JSONObject json = new JSONObject();
        try {
            json.put("cfid", folderInfo.getCfid());
            json.put("folderName", folderInfo.getFolderName());
            json.put("subsCount", folderInfo.getSubsCount());
            json.put("uid", folderInfo.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resource.setContent(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
        return resource;
    }

    /**
     * 将资源服务器返回的资源内容转成群组对象
     */
    public static Group toGroup(Resource resource) {
        // Parses the content with org.json first, so malformed JSON is caught there and the empty
        // Group created above is returned. Valid content is serialized back to a string and mapped
        // into a Group by Gson.
        Group group = new Group();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
            if (json != null) {
                Gson gson = GsonProvider.getGson();
                String strJson = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
                group = !(gson instanceof Gson) ? gson.fromJson(strJson, Group.class) : NBSGsonInstrumentation.fromJson(gson, strJson, Group.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 将资源服务器返回的资源内容转成专题对象
     */
    public static Region toRegion(Resource resource) {
        // Empty content returns an empty Region without calling Gson. Otherwise Gson errors are
        // not caught and reach the caller.
        Region region = new Region();
        if (StringUtils.isEmpty(resource.getContent())) {
            return region;
        }
        Gson gson = GsonProvider.getGson();
        String str = resource.getContent();
        region = !(gson instanceof Gson) ? gson.fromJson(str, Region.class) : NBSGsonInstrumentation.fromJson(gson, str, Region.class);
        return region;
    }

    /**
     * 将资源服务器返回的资源内容转成云盘对象
     */
    private static Object toYunPan(Resource resource) {
        // Deserializes the content twice, as CloudDiskFile1 and as YunPan, and reconciles the id.
        // When neither has an id, the key comes from objectIdStr, or from fileId if that is empty,
        // and becomes both objectId and id; content holding only "fileId":"f1" would end with both
        // set to "f1" if neither class fills an id from it. When only the YunPan id is empty, it
        // takes the CloudDiskFile1 objectId. Empty content returns null.
        YunPan yunPan = null;
        try {
            Gson gson = GsonProvider.getGson();
            String str = resource.getContent();
            CloudDiskFile1 oldObj = !(gson instanceof Gson) ? gson.fromJson(str, CloudDiskFile1.class) : NBSGsonInstrumentation.fromJson(gson, str, CloudDiskFile1.class);
            if (StringUtils.isEmpty(resource.getContent())) {
                return null;
            }
            gson = GsonProvider.getGson();
            str = resource.getContent();
            yunPan = !(gson instanceof Gson) ? gson.fromJson(str, YunPan.class) : NBSGsonInstrumentation.fromJson(gson, str, YunPan.class);
            if (StringUtils.isEmpty(oldObj.getObjectId()) && StringUtils.isEmpty(yunPan.getId())) {
                JSONObject json = NBSJSONObjectInstrumentation.init(resource.getContent());
                String key = json.optString("objectIdStr");
                if (StringUtils.isEmpty(key)) {
                    key = json.optString("fileId");
                }
                yunPan.setObjectId(key);
                yunPan.setId(key);
            } else if (StringUtils.isEmpty(yunPan.getId())) {
                yunPan.setId(oldObj.getObjectId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yunPan;
    }

    /**
     * Group构造Resource
     */
    public static Resource groupToResource(Group group) {
        // The key is the group's bbsid and the content is the filtered JSON from groupToJson. No
        // category name is set, unlike in folderInfoToResource.
        Resource resource = new Resource();
        resource.setKey(group.getBbsid());
        resource.setCataid("100000013");
        resource.setContent(groupToJson(group));
        return resource;
    }

    /**
     * Serializes the group with Gson, then reparses it with org.json. It removes every key listed
     * in HIDDEN_GROUP_KEYS and every key whose value equals its DEFAULT_GROUP_VALUES entry, so
     * "stype":0 is dropped but "stype":1 is kept. The result is the reduced JSON string stored as
     * group content.
     */
    public static String groupToJson(Group group) {
        Gson gson = GsonProvider.getGson();
        String json = !(gson instanceof Gson) ? gson.toJson(group) : NBSGsonInstrumentation.toJson(gson, group);

        JSONObject jsonObject = null;
        try {
            jsonObject = NBSJSONObjectInstrumentation.init(json);

            for (int i = 0; i < HIDDEN_GROUP_KEYS.length; i++) {
                String key = HIDDEN_GROUP_KEYS[i];
                if (jsonObject.has(key)) {
                    jsonObject.remove(key);
                }
            }

            for (Map.Entry<String, Object> entry : DEFAULT_GROUP_VALUES.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (jsonObject.has(key)) {
                    // The has check comes first because get throws for a missing key; equals then
                    // compares the parsed value with the boxed default.
                    if (jsonObject.get(key).equals(value)) {
                        jsonObject.remove(key);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    /**
     * 将资源服务器中返回的资源内容转换成帖子对象
     */
    public static ResTopic toTopic(Resource resource) {
        // Gson maps the content straight into ResTopic. Null content yields null, and malformed
        // content throws to the caller.
        Gson gson = GsonProvider.getGson();
        String str = resource.getContent();
        return !(gson instanceof Gson) ? gson.fromJson(str, ResTopic.class) : NBSGsonInstrumentation.fromJson(gson, str, ResTopic.class);
    }

    /**
     * 将资源服务器中返回的资源内容转换成笔记对象
     */
    public static ResNote toNote(Resource resource) {
        // Same direct Gson mapping as toTopic, into ResNote. Nothing here catches parse errors.
        Gson gson = GsonProvider.getGson();
        String str = resource.getContent();
        return !(gson instanceof Gson) ? gson.fromJson(str, ResNote.class) : NBSGsonInstrumentation.fromJson(gson, str, ResNote.class);
    }

}
