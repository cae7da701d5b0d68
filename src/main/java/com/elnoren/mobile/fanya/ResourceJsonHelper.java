/*
 * Turns lists of Resource into a JSON array string for display, and builds Resource lists from
 * cloud-disk files and notes. toJsonArray checks the type of each resource's contents and writes
 * title, logo and subtitle. It can also write a numeric resourceType taken from the constants
 * below, and it writes the whole Resource serialized as a nested string. getFirstImage supplies
 * the logo for topic and note contents. fromNotes stores each note as a ResNote JSON string under
 * cataid 100000021, which is one of the two cataids getFirstImage reads. All methods are static
 * and keep no state.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.SourceConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ResourceJsonHelper {
    /**
     * These are the resourceType codes that toJsonArray writes. TYPE_APP and TYPE_WEB both hold 1,
     * so an app entry and a web entry carry the same code.
     */
    public static final int TYPE_APP = 1;//应用
    public static final int TYPE_WEB = 1;//网页
    /**
     * TYPE_OTHER is 1000. The file kinds below add 1 to 11 to it, giving 1001 (TYPE_DOCUMENT)
     * through 1011 (TYPE_MISC), which keeps them apart from the content codes 1, 3, 4 and 5.
     */
    public static final int TYPE_OTHER = 1 + 999;//其他
    /**
     * These derive from TYPE_APP: topic is 3, note is 4 and web content is 5.
     */
    public static final int TYPE_TOPIC = TYPE_APP + 2;//话题
    public static final int TYPE_NOTE = TYPE_APP + 3;//笔记
    public static final int TYPE_WEB_CONTENT = TYPE_APP + 4;//资讯

    public static final int TYPE_DOCUMENT = TYPE_OTHER + 1;//文档
    public static final int TYPE_IMAGE = TYPE_OTHER + 2;
    public static final int TYPE_VIDEO = TYPE_OTHER + 3;
    public static final int TYPE_AUDIO = TYPE_OTHER + 4;
    public static final int TYPE_FOLDER = TYPE_OTHER + 5;
    public static final int TYPE_SHARED = TYPE_OTHER + 6;
    public static final int TYPE_ARCHIVE = TYPE_OTHER + 7;
    public static final int TYPE_PRESENTATION = TYPE_OTHER + 8;
    public static final int TYPE_SPREADSHEET = TYPE_OTHER + 9;
    public static final int TYPE_PDF = TYPE_OTHER + 10;
    public static final int TYPE_MISC = TYPE_OTHER + 11;

    /**
     * 转换成json格式
     *
     * @param list
     */
    public static String toJsonArray(List<Resource> list) {
        // Builds one JSON object per resource whose contents match a branch below and appends it.
        // Contents of any other type add nothing, so the array can be shorter than the list. Any
        // exception, including one from a null list, is printed, and the method returns null
        // rather than a partial array. An empty list gives "[]".
        try {
            JSONArray jsArray = new JSONArray();
            for (Resource res : list) {
                JSONObject jsObj = new JSONObject();
                Object obj = res.getContents();
                if (obj instanceof AppInfo) {
                    AppInfo app = (AppInfo) obj;
                    jsObj.put("title", app.getName());
                    jsObj.put("logo", app.getLogoUrl());
                    // Subtitle and resourceType are written only for these two cataIds: the author
                    // for 100000001 and the unit for 100000006. Any other app gets neither key.
                    if (StringUtils.isEqual(app.getCataId(), "100000001")) {
                        jsObj.put("subtitle", app.getAuthor());
                        jsObj.put("resourceType", TYPE_APP);
                    } else if (StringUtils.isEqual(app.getCataId(), "100000006")) {
                        jsObj.put("subtitle", app.getUnit());
                        jsObj.put("resourceType", TYPE_APP);
                    }

                    Gson gson = GsonProvider.getGson();
                    // resourceData holds the whole Resource, not just its contents, as a JSON
                    // string nested inside the object, so a reader must parse it a second time.
                    // The instanceof test is true for any non-null Gson, so serialization goes
                    // through NBSGsonInstrumentation.toJson.
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);

                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof RssChannelInfo) {
                    RssChannelInfo rss = (RssChannelInfo) obj;
                    jsObj.put("title", rss.getChannel());
                    jsObj.put("logo", rss.getImgUrl());
                    // Here the subtitle depends on the resource's own cataid, not on the contents.
                    // For 100000012 with 12 episodes the subtitle is "共12集". RSS entries get no
                    // resourceType.
                    if (StringUtils.isEqual(res.getCataid(), "100000011")) {
                        jsObj.put("subtitle", rss.getVideoOwner());
                    } else if (StringUtils.isEqual(res.getCataid(), "100000012")) {
                        jsObj.put("subtitle", "共" + rss.getEpisode() + "集");
                    }
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof FolderInfo) {
                    FolderInfo folderInfo = (FolderInfo) obj;
                } else if (obj instanceof ResVideo) {
                    ResVideo resVideo = (ResVideo) obj;
                    jsObj.put("title", resVideo.getTitle());
                    jsObj.put("logo", resVideo.getImgUrl());
                    jsObj.put("subtitle", "共" + resVideo.getCreator());
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof ResWeb) {
                    ResWeb resWeb = (ResWeb) obj;
                    jsObj.put("title", resWeb.getResTitle());
                    jsObj.put("logo", resWeb.getResLogo());
                    SourceConfig sourceConfig = resWeb.getSourceConfig();
                    // Without a SourceConfig, the web entry has only title, logo and resourceData.
                    // The 100000015 case below is also reached only when a SourceConfig exists.
                    if (sourceConfig != null) {
                        if (StringUtils.isEqual(resWeb.getSourceConfig().getCataid(), "100000001")) {
                            String subTitle = "";
                            // Author and magazine name are joined with a dot only when both are
                            // present. "A" and "M" give "A.M", "M" alone gives "M", and neither
                            // gives an empty subtitle.
                            if (!StringUtils.isEmpty(sourceConfig.getAuthor())) {
                                subTitle += sourceConfig.getAuthor();
                            }
                            if (!StringUtils.isEmpty(sourceConfig.getMagname())) {
                                if (!StringUtils.isEmpty(subTitle)) {
                                    subTitle += ".";
                                }
                                subTitle += sourceConfig.getMagname();
                            }
                            jsObj.put("subtitle", subTitle);
                            jsObj.put("resourceType", TYPE_WEB);
                        } else if (StringUtils.isEqual(resWeb.getSourceConfig().getCataid(), "100000006")) {
                            // Each part brings its own separator. Author "A", magname "M", year
                            // "Y", issue "3" and page "12" give "A.M,Y(3):12.". The colon is added
                            // only when something comes before the page, so a page alone gives
                            // "12.".
                            String subTitle = "";
                            if (!StringUtils.isEmpty(sourceConfig.getAuthor())) {
                                subTitle += sourceConfig.getAuthor() + ".";
                            }
                            if (!StringUtils.isEmpty(sourceConfig.getMagname())) {
                                subTitle += sourceConfig.getMagname() + ",";
                            }
                            if (!StringUtils.isEmpty(sourceConfig.getYear())) {
                                subTitle += sourceConfig.getYear();
                            }

                            if (!StringUtils.isEmpty(sourceConfig.getIssue())) {
                                subTitle += "(" + sourceConfig.getIssue() + ")";
                            }
                            if (!StringUtils.isEmpty(sourceConfig.getPage())) {
                                if (!StringUtils.isEmpty(subTitle)) {
                                    subTitle += ":";
                                }
                                subTitle += sourceConfig.getPage() + ".";
                            }
                            jsObj.put("subtitle", subTitle);
                            jsObj.put("resourceType", TYPE_WEB);
                        } else if (res != null && StringUtils.isEqual(res.getCataid(), "100000015")) {
                            jsObj.put("subtitle", resWeb.getResContent());
                            jsObj.put("resourceType", TYPE_WEB_CONTENT);
                        }
                    }
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof Region) {
                    Region region = (Region) obj;
                    jsObj.put("title", region.getName());
                    jsObj.put("logo", region.getAppLogo());
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof YunPan) {
                    YunPan file = (YunPan) obj;
                    // The checks run in this order and the first match wins. Text and Word files
                    // both map to TYPE_DOCUMENT (1001), and a file that matches none gets
                    // TYPE_OTHER (1000).
                    if (CloudDiskFileUtils.isImage(file)) {
                        jsObj.put("resourceType", TYPE_IMAGE);
                    } else if (CloudDiskFileUtils.isAudio(file)) {
                        jsObj.put("resourceType", TYPE_AUDIO);
                    } else if (CloudDiskFileUtils.isVideo(file)) {
                        jsObj.put("resourceType", TYPE_VIDEO);
                    } else if (CloudDiskFileUtils.isPpt(file)) {
                        jsObj.put("resourceType", TYPE_PRESENTATION);
                    } else if (CloudDiskFileUtils.isPdf(file)) {
                        jsObj.put("resourceType", TYPE_PDF);
                    } else if (CloudDiskFileUtils.isTxt(file)) {
                        jsObj.put("resourceType", TYPE_DOCUMENT);
                    } else if (CloudDiskFileUtils.isExcel(file)) {
                        jsObj.put("resourceType", TYPE_SPREADSHEET);
                    } else if (CloudDiskFileUtils.isWord(file)) {
                        jsObj.put("resourceType", TYPE_DOCUMENT);
                    } else {
                        jsObj.put("resourceType", TYPE_OTHER);
                    }
                    jsObj.put("title", file.getName());
                    String thumbnail = file.getThumbnail();
                    String logo = "";
                    // When there is no thumbnail, the logo key is still written, as an empty
                    // string.
                    if (!StringUtils.isEmpty(thumbnail)) {
                        logo = CloudDiskFileUtils.fillOriginPlaceholder(thumbnail, 100, 100, 50);
                    }
                    jsObj.put("logo", logo);
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof ResTopic) {
                    ResTopic resTopic = (ResTopic) obj;
                    jsObj.put("title", resTopic.getTitle());
                    // getFirstImage may return null. org.json's put removes the key for a null
                    // value, so such an entry has no logo key at all.
                    jsObj.put("logo", getFirstImage(res));
                    jsObj.put("resourceType", TYPE_TOPIC);
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof ResNote) {
                    ResNote resNote = (ResNote) obj;
                    jsObj.put("title", resNote.getTitle());
                    jsObj.put("logo", getFirstImage(res));
                    jsObj.put("resourceType", TYPE_NOTE);
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof NoteBook) {
                    // Notebooks get a title and subtitle but no logo and no resourceType.
                    NoteBook resNote = (NoteBook) obj;
                    jsObj.put("title", resNote.getName());
                    jsObj.put("subtitle", resNote.getIntroduce());
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof MicroCourse) {
                    MicroCourse resMicroCourse = (MicroCourse) obj;
                    jsObj.put("title", resMicroCourse.getTitle());
                    jsObj.put("logo", resMicroCourse.getCover());
                    jsObj.put("subtitle", resMicroCourse.getDescription());
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof ResNotice) {
                    ResNotice resNotice = (ResNotice) obj;
                    jsObj.put("title", resNotice.getTitle());
                    jsObj.put("logo", resNotice.getLogo());
                    jsObj.put("subtitle", resNotice.getCreaterName());
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                } else if (obj instanceof ExcellentCourse) {
                    ExcellentCourse resExcellentCourse = (ExcellentCourse) obj;
                    jsObj.put("title", resExcellentCourse.getName());
                    jsObj.put("logo", resExcellentCourse.getImageurl());
                    jsObj.put("subtitle", resExcellentCourse.getTeacherfactor());
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(res) : NBSGsonInstrumentation.toJson(gson, res);
                    jsObj.put("resourceData", resourceString);
                    jsArray.put(jsObj);
                }
            }
            return !(jsArray instanceof JSONArray) ? jsArray.toString() : NBSJSONArrayInstrumentation.toString(jsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从第一个图片input里面获取
     */
    public static String getFirstImage(Resource res) {
        // Only contents tagged 100000020 or 100000021 are read. The content is parsed as a JSON
        // object, and the first entry of its "imgs" array is returned as a string. Any other
        // cataid, blank content, malformed JSON, or a missing or empty "imgs" array yields null.
        if ("100000020".equals(res.getCataid()) || "100000021".equals(res.getCataid())) {
            if (StringUtils.isBlank(res.getContent())) {
                return null;
            }
            try {
                JSONArray jsonArray = NBSJSONObjectInstrumentation.init(res.getContent()).optJSONArray("imgs");
                if (jsonArray != null && jsonArray.length() > 0) {
                    return jsonArray.optString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<Resource> fromCloudDiskFiles(ArrayList<CloudDiskFile1> mAttachmentFiles) {
        // Null or empty input gives an empty list, never null. Each file becomes one resource, in
        // input order, converted with the signed-in user from AccountManager.
        List<Resource> result = new ArrayList<>();
        if (mAttachmentFiles != null && !mAttachmentFiles.isEmpty()) {
            for (CloudDiskFile1 file : mAttachmentFiles
            ) {
                result.add(CloudDiskFileUtils.toResource(file, AccountManager.getInstance().getCurrentUser()));
            }
        }
        return result;
    }

    public static List<Resource> fromNotes(Context ctx, ArrayList<Note> mAttachmentNotes) {
        // Returns one Resource per input entry, in input order, and never returns null.
        List<Resource> result = new ArrayList<>();
        if (mAttachmentNotes != null && !mAttachmentNotes.isEmpty()) {
            for (Note n : mAttachmentNotes
            ) {
                // A null note still adds an empty Resource, so the result has the same length as
                // the input and positions line up.
                Resource res = new Resource();
                if (n != null) {
                    ResNote noteRes = new ResNote();
                    noteRes.setCreaterId(AccountManager.getInstance().getCurrentUser().getPuid());
                    noteRes.setCreaterName(AccountManager.getInstance().getCurrentUser().getName());
                    noteRes.setCid(n.getCid());
                    List<NoteImage> ingList = n.getImgs();
                    List<String> imgs = new ArrayList<>();
                    if (ingList != null) {
                        for (NoteImage img : ingList) {
                            imgs.add(img.getLitimg());
                        }
                    }
                    // At most the first five image URLs are kept; for example, seven images keep
                    // indexes 0 to 4. subList is a view of imgs, which is not used again in this
                    // method.
                    if (imgs.size() > 5) {
                        noteRes.setImgs(imgs.subList(0, 5));//最多显示5张图
                    } else {
                        noteRes.setImgs(imgs);
                    }
                    String title = n.getNoteTitle(ctx);
                    // A note whose title is empty gets the fixed placeholder title instead.
                    if (StringUtils.isEmpty(title)) {
                        title = "未命名笔记";
                    }
                    noteRes.setTitle(title);
                    noteRes.setShareUrl(n.getShareUrl());
                    // The key is the note's cid. The content is the ResNote as a JSON string,
                    // filed under cataid 100000021 so that getFirstImage will read it.
                    res.setKey(n.getCid());
                    res.setCataid("100000021");
                    Gson gson = GsonProvider.getGson();
                    String resourceString = !(gson instanceof Gson) ? gson.toJson(noteRes) : NBSGsonInstrumentation.toJson(gson, noteRes);
                    res.setContent(resourceString);
                }
                result.add(res);
            }
        }
        return result;
    }

    public static List<String> getDocumentSuffixes() {
        // Builds a new mutable list on each call, so a caller can change it without affecting any
        // other caller. Suffixes are lowercase with no leading dot, and cover office documents,
        // video, audio and images.
        List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList("pptx", "ppt", "doc", "docx", "pdf", "xlsx", "xlt", "xlsm", "xls", "mov", "avi", "wmv", "mp4", "mkv", "vob", "flv",
                "rmvb", "vob", "m4v", "f4v", "mpg", "3gp", "amr", "mp3", "wma", "rm", "midi", "ape", "wav", "cd", "3gpp", "m4a", "png", "jpg", "jpeg", "bmp", "gif"));
        return list;
    }

    public static List<Resource> fromText(String resource) {
        return null;
    }

}
