/*
 * Answers the web page's request for a folder's contents by sending a JSON list of names and links
 * back through the web client callback under this protocol's name. The payload's folderid picks
 * the source. An id with the "notebook_" prefix fetches that notebook's note list over the
 * network. A numeric id reads the current account's stored resources on a new worker thread. Both
 * paths wrap the list, as a string, in a "jsonResult" field. An empty list sends no callback.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.SourceConfig;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取文件夹
 * 
 */
@JsProtocol(protocolName = "CLIENT_WEBPAGE_INFOLDER")
public class FolderWebProtocol extends BaseJsProtocol {

    /**
     * This handler is bound to the main looper, so the worker thread in pushFolderResources can
     * run its callback on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * These field names are shared by every entry sent to the page. The description field is
     * filled only for web entries that have a source config.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_LINK = "link";
    private static final String KEY_DESCRIPTION = "description";

    public FolderWebProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String jsonStr) {
        if (StringUtils.isBlank(jsonStr)) {
            return;
        }

        String param = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // For a missing folderid, optString returns an empty string, which the blank check
            // below then drops. Trimming lets " 12 " parse as 12.
            param = jsonObj.optString("folderid");
            param = param.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (StringUtils.isBlank(param)) {
            return;
        }
        if (param.startsWith("notebook_")) {
            // Takes everything after the first underscore, which is the one that ends the prefix.
            // For example, "notebook_42" gives "42" and "notebook_a_b" gives "a_b".
            String nbid = param.substring(param.indexOf("_") + 1);
            loadNotebook(nbid);
        } else {
            // A value that is neither "notebook_" prefixed nor numeric is ignored.
            long folderId;
            try {
                // Negative values such as "-3" also parse and are looked up like any other id. A
                // value outside the long range throws and is dropped.
                folderId = Long.parseLong(param);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            pushFolderResources(folderId);
        }
    }

    /**
     * Builds the answer from two levels of stored resources. First it adds the folder's own
     * entries from the seven listed categories. Then it adds one nested group for each entry in
     * the folder category whose content is a FolderInfo. The database reads run on a new thread
     * instead of the calling one.
     */
    private void pushFolderResources(final long folderId) {
        // The application context is captured for the worker thread rather than the activity.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<Resource> resources = ResourceDao.getInstance(context).getByOwnerAndFolder(
                        AccountManager.getInstance().getCurrentAccount().getUid(), folderId);
                // Both filters keep the stored order. The plain entries are always added to the
                // result before any nested group.
                List<Resource> appResources = filterAppResources(resources);
                List<Resource> noteResources = filterNoteResources(resources);
                JSONArray result = new JSONArray();
                // Entries that resourceToJson cannot map come back as null and are left out.
                for (Resource resource : appResources) {
                    JSONObject jsonObj = resourceToJson(resource);
                    if (jsonObj != null) {
                        result.put(jsonObj);
                    }
                }
                for (Resource resource : noteResources) {
                    // Only contents that parse to a FolderInfo open a nested group; any other
                    // content is skipped.
                    Object obj = ResourceUtils2.parseContent(resource);
                    if (obj instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) obj;
                        // Looks one level down, using the sub-folder's cfid. Only the seven app
                        // categories are kept from this second list, so folders nested deeper are
                        // not followed.
                        List<Resource> secondResources = ResourceDao.getInstance(context).getByOwnerAndFolder(
                                AccountManager.getInstance().getCurrentAccount().getUid(), folderInfo.getCfid());
                        List<Resource> secondAppResources = filterAppResources(secondResources);
                        JSONArray folder = new JSONArray();
                        for (Resource res : secondAppResources) {
                            JSONObject json = resourceToJson(res);
                            if (json != null) {
                                folder.put(json);
                            }
                        }
                        JSONObject moduleJson = null;
                        try {
                            // A group is added only when it has at least one mapped entry, so an
                            // empty sub-folder adds nothing. For example, a sub-folder "Math" with
                            // two apps yields {"name":"Math","second-level":[{...},{...}]}.
                            if (folder.length() > 0) {
                                moduleJson = new JSONObject();
                                moduleJson.put(KEY_NAME, folderInfo.getFolderName());
                                moduleJson.put("second-level", folder);
                            }
                            if (moduleJson != null) {
                                result.put(moduleJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (result.length() > 0) {
                    try {
                        final JSONObject jsonObj = new JSONObject();
                        // The array is stored in its string form, so the page receives a JSON
                        // string that it must parse again, such as
                        // {"jsonResult":"[{\"name\":...}]"}.
                        jsonObj.put("jsonResult", result.toString());
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // The web client is checked when the posted runnable runs on the
                                // main thread, not when the runnable was queued.
                                if (webClient != null) {
                                    webClient.invokeCallback(protocolName, jsonObj.toString());
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Keeps only entries whose category id equals one of the seven listed values, in input order.
     * The list is iterated directly, so it must not be null.
     */
    private List<Resource> filterAppResources(List<Resource> list) {
        List<Resource> results = new ArrayList<Resource>();
        for (Resource r : list) {
            if ((StringUtils.isEqual(r.getCataid(), "100000001")
                    || StringUtils.isEqual(r.getCataid(), "100000005")
                    || StringUtils.isEqual(r.getCataid(), "100000006")
                    || StringUtils.isEqual(r.getCataid(), "100000008")
                    || StringUtils.isEqual(r.getCataid(), "100000015")
                    || StringUtils.isEqual(r.getCataid(), "100000020")
                    || StringUtils.isEqual(r.getCataid(), "100000021"))) {
                results.add(r);
            }
        }
        return results;
    }

    /**
     * Does the same scan for the single category that pushFolderResources checks for sub-folders.
     */
    private List<Resource> filterNoteResources(List<Resource> list) {
        List<Resource> results = new ArrayList<Resource>();
        for (Resource r : list) {
            if (StringUtils.isEqual(r.getCataid(), "100000017")) {
                results.add(r);
            }
        }
        return results;
    }

    /**
     * Maps one stored entry to a name and link object, based on the type its content parses to. It
     * returns null for any other type. If a put throws, the partly filled object is returned
     * instead.
     */
    private JSONObject resourceToJson(Resource resource) {
        JSONObject jsonObj = new JSONObject();
        try {
            // 通过 ResourceUtils2 转换资源
            Object obj = ResourceUtils2.parseContent(resource);
            if (obj instanceof AppInfo) {// 应用
                AppInfo app = (AppInfo) obj;
                jsonObj.put(KEY_NAME, app.getName());
                jsonObj.put(KEY_LINK, app.getUrl());
            } else if (obj instanceof RssChannelInfo) {// 订阅
                RssChannelInfo subcribe = (RssChannelInfo) obj;
                jsonObj.put(KEY_NAME, subcribe.getChannel());
                // Only these two category ids get a link built from the channel uuid. A channel
                // under any other id gets a name but no link.
                if (resource.getCataid().equals("100000005")) {// 新闻快递
                    jsonObj.put(KEY_LINK, String.format("http://learn.portal.example/webapp/scribe/index?skey=%s&stype=np",
                            subcribe.getUuid()));
                } else if (resource.getCataid().equals("100000008")) {// RSS
                    jsonObj.put(KEY_LINK,
                            String.format("http://learn.portal.example/webapp/scribe/index?skey=%s&stype=rss",
                                    subcribe.getUuid()));
                }
            } else if (obj instanceof ResWeb) {// 网页
                ResWeb web = (ResWeb) obj;
                jsonObj.put(KEY_NAME, web.getResTitle());
                jsonObj.put(KEY_LINK, web.getResUrl());
                if (web.getSourceConfig() != null) {
                    Gson gson = GsonProvider.getGson();
                    SourceConfig config = web.getSourceConfig();
                    // The source config is stored as a Gson JSON string, so the page reads
                    // description as text that it must parse again.
                    jsonObj.put(KEY_DESCRIPTION, gson.toJson(config));
                }
            } else if (obj instanceof ResTopic) {// 话题
                ResTopic topic = (ResTopic) obj;
                jsonObj.put(KEY_NAME, topic.getTitle());
                jsonObj.put(KEY_LINK, topic.getShareUrl());
            } else if (obj instanceof ResNote) {// 笔记
                ResNote note = (ResNote) obj;
                jsonObj.put(KEY_NAME, note.getTitle());
                jsonObj.put(KEY_LINK, note.getShareUrl());
            } else {
                jsonObj = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    private List<Resource> loadResources(long folderId) {
        return ResourceDao.getInstance(activity).getByOwnerAndFolder(
                AccountManager.getInstance().getCurrentAccount().getUid(), folderId);
    }

    private String buildResourcesJson(long folderId) {
        List<Resource> resources = loadResources(folderId);
        if (resources == null || resources.isEmpty()) {
            return "";
        }
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray resourceJsonArray = new JSONArray();
            for (Resource resource : resources) {
                // 筛选出应用
                if (!(StringUtils.isEqual(resource.getCataid(), "100000001")
                        || StringUtils.isEqual(resource.getCataid(), "100000005")
                        || StringUtils.isEqual(resource.getCataid(), "100000006")
                        || StringUtils.isEqual(resource.getCataid(), "100000008")
                        || StringUtils.isEqual(resource.getCataid(), "100000015")
                        || StringUtils.isEqual(resource.getCataid(), "100000020")
                        || StringUtils.isEqual(resource.getCataid(), "100000021"))) {
                    continue;
                }

                Object obj = ResourceUtils2.parseContent(resource);
                JSONObject resourceJson = new JSONObject();
                if (obj instanceof AppInfo) {// 应用
                    AppInfo app = (AppInfo) obj;
                    resourceJson.put(KEY_NAME, app.getName());
                    resourceJson.put(KEY_LINK, app.getUrl());
                } else if (obj instanceof RssChannelInfo) {// 订阅
                    RssChannelInfo subcribe = (RssChannelInfo) obj;
                    resourceJson.put(KEY_NAME, subcribe.getChannel());
                    if (resource.getCataid().equals("100000005")) {// 新闻快递
                        resourceJson.put(KEY_LINK,
                                String.format("http://learn.portal.example/webapp/scribe/index?skey=%s&stype=np",
                                        subcribe.getUuid()));
                    } else if (resource.getCataid().equals("100000008")) {// RSS
                        resourceJson.put(KEY_LINK,
                                String.format("http://learn.portal.example/webapp/scribe/index?skey=%s&stype=rss",
                                        subcribe.getUuid()));
                    }
                } else if (obj instanceof ResWeb) {// 网页
                    ResWeb web = (ResWeb) obj;
                    resourceJson.put(KEY_NAME, web.getResTitle());
                    resourceJson.put(KEY_LINK, web.getResUrl());
                    if (web.getSourceConfig() != null) {
                        Gson gson = GsonProvider.getGson();
                        SourceConfig config = web.getSourceConfig();
                        resourceJson.put(KEY_DESCRIPTION, gson.toJson(config));
                    }
                } else if (obj instanceof ResTopic) {// 话题
                    ResTopic topic = (ResTopic) obj;
                    resourceJson.put(KEY_NAME, topic.getTitle());
                    resourceJson.put(KEY_LINK, topic.getShareUrl());
                } else if (obj instanceof ResNote) {// 笔记
                    ResNote note = (ResNote) obj;
                    resourceJson.put(KEY_NAME, note.getTitle());
                    resourceJson.put(KEY_LINK, note.getShareUrl());
                }
                resourceJsonArray.put(resourceJson);
            }
            jsonObj.put("jsonResult", resourceJsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    private void loadNotebook(final String nbid) {
        // This is the network path: it fetches the note list from the address built for this
        // notebook id.
        String url = ApiUrls.getNoteListUrl(activity, nbid);
        ListRequestTask<NoteInfo> task = new ListRequestTask<NoteInfo>(activity, url, NoteInfo.class,
                new TaskCallbackAdapter() {

                    @Override
                    public void onPreExecute() {
                        // Shows the web client's loading state while the request runs.
                        webClient.showLoading();
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // Nothing is done once the web client is gone or the activity is closing.
                        if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        webClient.hideLoading();
                        TDataList<NoteInfo> noteInfoList = (TDataList<NoteInfo>) result;
                        // A result of 1 is treated as success. Any other value shows the returned
                        // error message as a toast, when there is one.
                        if (noteInfoList.getResult() == 1) {
                            List<NoteInfo> notes = noteInfoList.getData().getList();
                            String json = notesToJson(notes);
                            if (!StringUtils.isEmpty(json)) {
                                webClient.invokeCallback(protocolName, json);
                            }
                        } else {
                            String msg = noteInfoList.getErrorMsg();
                            if (!StringUtils.isEmpty(msg)) {
                                ToastUtils2.showText(activity, msg);
                            }
                        }
                    }

                });
        // Runs on the shared AsyncTask thread pool, so it can run in parallel with other tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns notes into the same {"jsonResult": "<array>"} shape as the folder path, taking the
     * name from the title and the link from the note url. For example, two notes give an array
     * string with two entries. A null or empty list gives "", and loadNotebook then sends nothing.
     */
    private String notesToJson(List<NoteInfo> notes) {
        if (notes == null || notes.isEmpty()) {
            return "";
        }
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray resourceJsonArray = new JSONArray();
            for (NoteInfo note : notes) {
                JSONObject noteJson = new JSONObject();
                noteJson.put(KEY_NAME, note.getTitle());
                noteJson.put(KEY_LINK, note.getUrl());
                resourceJsonArray.put(noteJson);
            }
            jsonObj.put("jsonResult", resourceJsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

}
