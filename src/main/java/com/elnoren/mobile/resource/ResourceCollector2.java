/*
 * Keeps a user's saved resources in step across three places: the server, the local
 * ResourceDao/CourseResourceDao store, and the in-memory tree held by ResourceManager. This covers
 * adding resources to a folder, collecting them, removing them and deleting them. The add,
 * collect, remove and delete paths each build a multipart body or a URL and run it on a
 * DataLoadThread, sometimes after a plain background Thread. They write local storage from the
 * completion listener, then post to the main looper to patch the tree, call
 * ResourceManager.notifyEnd and report through ActionCallback or ResultCallback. Resources are
 * matched everywhere by the pair cataid and key. saveResourceToFolder and removeResources update
 * locally and report success before the server request; the other paths wait for the server's
 * answer.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.AppConfig;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.AppVersion;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 收藏资源到目录，以及移除、删除资源 */
@NBSInstrumented
public class ResourceCollector2 {

    /**
     * Shared by every method here to move tree edits and callbacks onto the main looper, because
     * the tree and UI callbacks are touched after background work finishes.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ends with a separator, so deleteCache can append an object id directly to form a
     * per-resource cache directory path.
     */
    public static final String subscriptDir = AppConfig.rootDir + File.separator + "subscript" + File.separator;
    /**
     * Sits inside subscriptDir and ends with a separator; deleteCache appends "<objectId>.zip" to
     * it to locate a resource's archive.
     */
    public static final String tempDir = AppConfig.rootDir + File.separator + "subscript" + File.separator + "temp" + File.separator;

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private ResourceCollector2() {

    }

    /**
     * Callback for the collect, save, remove and delete paths that take a Resource or a list of
     * them.
     */
    public interface ActionCallback {

        /**
         * Called before background work begins, but only on paths that actually start work; early
         * returns on empty input skip it.
         */
        void onStart();

        /**
         * Receives status, message and data; status 1 means success, and data is the resource,
         * folder or list the path produced.
         */
        void onResult(Result result);

    }

    /**
     * Callback for the JSON-string paths, addToFolder and confirmRemove; each call echoes the
     * original resinfo so a caller can tell concurrent requests apart.
     */
    public interface ResultCallback {

        /**
         * Called on the main looper after the server answers, once any local store and tree
         * updates for a status 1 result are done.
         */
        void onResult(String resinfo, Result result);

        /**
         * Called on the caller's thread just before the request thread starts, carrying the
         * loading text to show.
         */
        void onMessage(String resinfo, String message);

    }


    /**
     * Adds the resource described by the resinfo JSON to folder on the server; on status 1 it
     * stores the returned Resource locally and puts it at the head of the folder's children in the
     * in-memory tree.
     */
    public static void addToFolder(final Context context, final String resinfo, final Resource folder, final ResultCallback callback) {
        String loadingMsg = null;
        int source;
        try {
            try {
                // resinfo is JSON; its optional loadingMsg and content._source_ fields feed the
                // progress text and the "source" part of the request.
                JSONObject resInfoJson = NBSJSONObjectInstrumentation.init(resinfo);
                loadingMsg = resInfoJson.optString("loadingMsg");
                // If "content" is missing, optJSONObject returns null and this line throws; the
                // catch below then sends source 0.
                source = resInfoJson.optJSONObject("content").optInt("_source_", 0);
            } catch (Exception e) {
                e.printStackTrace();
                source = 0;
            }

            // This fallback only applies when parsing throws before loadingMsg is assigned; a
            // parsed JSON without loadingMsg gives optString's empty string instead.
            if (loadingMsg == null) loadingMsg = "正在添加";

            MultipartEntity multipartEntity = new MultipartEntity();
            // Every part is UTF-8 encoded so non-ASCII text in resinfo survives the multipart
            // body.
            multipartEntity.addPart("uid", new StringBody(AccountManager.getInstance().getCurrentAccount().getUid(), Charset.forName("UTF-8")));
            // folder.getContents() must be a FolderInfo; any other contents throws
            // ClassCastException, which the outer catch swallows, so neither callback method is
            // called.
            multipartEntity.addPart("cfid", new StringBody("" + ((FolderInfo) folder.getContents()).getCfid(), Charset.forName("UTF-8")));
            multipartEntity.addPart("source", new StringBody("" +  source, Charset.forName("UTF-8")));
            multipartEntity.addPart("resinfo", new StringBody(resinfo, Charset.forName("UTF-8")));
            multipartEntity.addPart("version", new StringBody(AppVersion.versionName, Charset.forName("UTF-8")));

            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.getAddResInfoUrl());
            // The endpoint URL travels to DataLoadThread in the bundle under "apiUrl"; the
            // multipart entity is the request body.
            DataLoadThread loadThread = new DataLoadThread(context, 0, bundle, multipartEntity);
            loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(final Context context, boolean success, int startload, final Result result) {
                    // parseMsgObject fills result with status, message and a Resource; without it
                    // the result keeps whatever status DataLoadThread set.
                    if (success) {
                        DataParser.parseMsgObject(context, result, Resource.class);
                    }

                    // The local store is written here, before the main-looper post, so it already
                    // holds the resource when the tree is updated and the callback fires.
                    if (result.getStatus() == 1) {
                        Resource resource = (Resource) result.getData();
                        resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                        resource.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
                        // getNextOrder is read right before saving, giving the new row the next
                        // order value from the store.
                        resource.setOrder(ResourceDao.getInstance(context).getNextOrder());
                        ResourceDao.getInstance(context).saveResource(resource);
                    }

                    // The tree and the callback are touched only from the main looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getStatus() == 1) {
                                // The target folder is found again by its cataid and key rather
                                // than by using the passed object, so the node actually in the
                                // current account's tree gets the change.
                                Resource target = ResourceManager.getInstanceForAccount(context).findInRoot(folder.getCataid(), folder.getKey());
                                if (target != null) {
                                    if (target.getSubResource() == null) {
                                        target.setSubResource(new ArrayList<Resource>());
                                    }
                                    Resource added = (Resource) result.getData();
                                    added.setParent(target);
                                    // Removes every existing child with the same cataid and key,
                                    // so re-adding a resource moves it to the front instead of
                                    // duplicating it.
                                    Iterator<Resource> it = target.getSubResource().iterator();
                                    while (it.hasNext()) {
                                        Resource r = it.next();
                                        if (StringUtils.isEqual(r.getCataid(), added.getCataid())
                                                && StringUtils.isEqual(r.getKey(), added.getKey())) {
                                            it.remove();
                                        }
                                    }

                                    // Index 0 puts the newest addition first in the folder's list.
                                    target.getSubResource().add(0, added);
                                    ResourceManager.getInstanceForAccount(context).notifyEnd();
                                    // notifyChanged runs only when the folder was found in the
                                    // tree; a status 1 result for an unknown folder still reaches
                                    // the callback but triggers no change notice.
                                    TaskStateNotifier.getInstance().notifyChanged(1);
                                }
                            }

                            // Reached for both success and failure, so the caller always hears
                            // back once the request completes.
                            if (callback != null) callback.onResult(resinfo, result);
                        }
                    });

                }
            });

            // The loading message goes out before start so the UI can show progress before the
            // request can finish.
            if (callback != null) callback.onMessage(resinfo, loadingMsg);
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads cataid, key, content and loadingMsg from resinfo and picks a confirmation text and a
     * delete-versus-cancel mode. After the user confirms, it runs deleteResource; a JSONException
     * while parsing ends it without any dialog or callback.
     */
    public static void confirmRemove(final Activity activity, final String resinfo, final ResultCallback callback){

        try {
            JSONObject resInfoJson = NBSJSONObjectInstrumentation.init(resinfo);
            final String cataid = resInfoJson.optString("cataid");
            final String key = resInfoJson.optString("key");
            String content = resInfoJson.optString("content");
            // When loadingMsg is absent, "正在取消" is used.
            final String loadingMsg = resInfoJson.optString("loadingMsg", "正在取消");

            boolean isDelete = false;
            String confirmMsg = null;

            // For cataid 100000002 the key decides the mode: a key containing "tea" means a delete
            // request, any other key means a cancel request.
            if(StringUtils.isEqual(cataid, "100000002")){
                // contains is case-sensitive, so a key with "TEA" would take the cancel branch.
                if(!key.contains("tea")){
                    confirmMsg = "真的要退课吗(>_<)";
                }else{
                    confirmMsg = "真的要删除课程吗(>_<)";
                    isDelete = true;
                }
            }else if(StringUtils.isEqual(cataid, "100000001")){
                // For cataid 100000001 the mode depends on ownership: if the puid embedded in
                // content equals the current account's puid the resource is deleted, otherwise
                // only removed from this user's list.
                String contentPuid = ResourceUtils2.getPuidFromContent(content);
                if(StringUtils.isEqual(contentPuid, AccountManager.getInstance().getCurrentAccount().getPuid())){
                    confirmMsg = activity.getString(R.string.something_xuexitong_isdeleteclloction,"(>_<)");
                    isDelete = true;
                }else{
                    confirmMsg = activity.getString(R.string.something_xuexitong_isremoveclloction,"(>﹏<)");
                    isDelete = false;
                }
            }else{
                // Every other cataid takes the cancel (remove) path with the remove confirmation
                // text.
                confirmMsg = activity.getString(R.string.something_xuexitong_isremoveclloction,"(>﹏<)");
                isDelete = false;
            }


            // The dialog holds the only path to deleteResource; dismissing with the negative
            // button sends no request and calls no callback.
            final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setTitleText("提示");
            confirmDialog.setMessageText(confirmMsg);
            confirmDialog.setNegativeButton(
                    activity.getString(R.string.something_xuexitong_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int i) {
                            confirmDialog.dismiss();
                        }
                    });

            // Copied into a final local so the anonymous click listener can capture it.
            final boolean isDeleteFinal = isDelete;
            confirmDialog
                    .setPositiveButton(activity.getString(R.string.something_xuexitong_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i) {
                                    confirmDialog.dismiss();
                                    // The dialog is dismissed first, then the request is sent with
                                    // the values parsed above.
                                    deleteResource(activity, resinfo, cataid, key, loadingMsg, isDeleteFinal, callback);
                                }
                            });
            confirmDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a delete request when isDelete is set, otherwise a cancel request for the current
     * user's uid. It then reads the raw JSON reply, deletes the matching local row and cache,
     * unhooks the node from the in-memory tree and reports through callback.
     */
    private static void deleteResource(Context context, final String resinfo, final String cataid, final String key, String loadingMsg, boolean isDelete, final ResultCallback callback) {
        String url;
        // The two endpoints differ in arguments: delete takes only key and cataid, cancel also
        // takes the current account's uid.
        if(isDelete){
            url = ApiUrls.getDeleteResourceUrl(key, cataid);
        }else{
            url = ApiUrls.getCancelResourceUrl(AccountManager.getInstance().getCurrentAccount().getUid(), key, cataid);
        }

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        // No multipart entity is passed here; all parameters are carried by the URL.
        DataLoadThread loadThread = new DataLoadThread(context, 0, bundle);
        loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(final Context context, boolean success, int startload, final Result result) {
                if (success) {
                    try {
                        // The reply is parsed by hand rather than through DataParser: result 1
                        // with a non-empty data array marks success and yields the removed item's
                        // cataid and key.
                        JSONObject memberObj = NBSJSONObjectInstrumentation.init(result.getRawData());
                        if (memberObj.optInt("result") == 1) {
                            JSONArray dataArray = memberObj.optJSONArray("data");
                            // If result is 1 but data is missing or empty, status and data are
                            // left as DataLoadThread set them and only the message is replaced.
                            if(dataArray != null && dataArray.length() > 0){
                                JSONObject resourceObj = dataArray.optJSONObject(0);
                                Resource resource = new Resource();
                                resource.setCataid(resourceObj.optString("cataid"));
                                resource.setKey(resourceObj.optString("key"));

                                result.setData(resource);
                                result.setStatus(1);
                            }
                            result.setMessage(memberObj.optString("msg"));
                        } else {
                            result.setMessage(memberObj.optString("errorMsg"));
                            result.setStatus(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A parse exception above is only printed, so this check sees whatever status the
                // result already had.
                if (result.getStatus() == 1) {
                    Resource resource = (Resource) result.getData();
                    // Rows with cataid 100000002 live in CourseResourceDao; every other cataid is
                    // removed from ResourceDao and also has deleteCache applied, which only acts
                    // on cataid 100000001.
                    if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
                        CourseResourceDao.getInstance(context).deleteOne(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey());
                    } else {
                        ResourceDao.getInstance(context).deleteResource(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey());
                        deleteCache(resource.getCataid(), resource.getKey());
                    }
                }

                // Tree edits and the callback happen on the main looper after the local store is
                // updated.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatus() == 1) {
                            Resource removed = (Resource) result.getData();
                            Resource target = ResourceManager.getInstanceForAccount(context).findInRoot(removed.getCataid(), removed.getKey());
                            // Only a node that has a parent can be detached; a match with no
                            // parent or no match leaves the tree unchanged and skips notifyEnd.
                            if (target != null && target.getParent() != null) {
                                target.getParent().getSubResource().remove(target);
                                ResourceManager.getInstanceForAccount(context).notifyEnd();
                            }
                            // Fires on any status 1 result, whether or not the tree held the node.
                            TaskStateNotifier.getInstance().notifyChanged(1);
                        }

                        // Always called, success or failure, with the original resinfo.
                        if (callback != null) callback.onResult(resinfo, result);
                    }
                });
            }
        });
        // Sent before the thread starts so the loading text shows first.
        if (callback != null) callback.onMessage(resinfo, loadingMsg);
        loadThread.start();
    }


    /**
     * Wraps a single resource in a list and uses mode 1, which selects the single-item request
     * parsing and the "已收藏到我的-收藏" message.
     */
    public static void collectResource(Context context, Resource folder, Resource resource, ActionCallback callback) {
        List<Resource> resources = new ArrayList<>();
        resources.add(resource);
        collectInternal(context, 1, folder, resources, callback);
    }

    /**
     * Mode 0 sends the whole list and expects the server to return a new Resource whose contents
     * is a FolderInfo holding the items.
     */
    public static void collectResources(Context context, Resource folder, List<Resource> resources, ActionCallback callback) {
        collectInternal(context, 0, folder, resources, callback);
    }

    /**
     * Drops entries with cataid 100000017, then on a background thread drops those already stored
     * locally for the current uid. It posts the remainder to addResourcesToFolder on the main
     * looper.
     */
    private static void collectInternal(Context context, final int mode, final Resource folder, final List<Resource> resources, final ActionCallback callback) {
        // The application context is kept so the background thread does not hold the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        final String successMsg = mode == 1 ? "已收藏到我的-收藏" : "你已收藏了全部资源";
        final List<Resource> filtered = new ArrayList<>();
        // Filtering builds a new list, so the caller's list is not modified here.
        for (Resource r : resources) {
            if (!StringUtils.isEqual(r.getCataid(), "100000017")) {
                filtered.add(r);
            }
        }

        // When every entry was filtered out, success is reported at once on the caller's thread
        // with an empty list, and onStart is never called.
        if (filtered.isEmpty()) {
            if (callback != null) {
                Result result = new Result();
                result.setData(filtered);
                result.setStatus(1);
                result.setMessage(successMsg);
                callback.onResult(result);
            }
            return;
        }

        final Result result = new Result();

        // onStart precedes the thread start, so it is always called before any later onResult on
        // this path.
        if (callback != null) callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // filterExisting receives the filtered list; the loop below removes each entry
                // that matches a returned one by cataid and key.
                List<Resource> existing = ResourceDao.getInstance(appContext).filterExisting(AccountManager.getInstance().getCurrentAccount().getUid(), filtered);
                Iterator<Resource> it = filtered.iterator();
                while (it.hasNext()) {
                    Resource r1 = it.next();
                    for (Resource r2 : existing) {
                        if (StringUtils.isEqual(r1.getCataid(), r2.getCataid())
                                && StringUtils.isEqual(r1.getKey(), r2.getKey())) {
                            it.remove();
                            break;
                        }
                    }
                }

                // An empty list after this step still goes through addResourcesToFolder, which
                // then reports success without a request.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The current account is read on the main looper and passed down, so later
                        // local writes use the same uid, fid and puid.
                        addResourcesToFolder(appContext, AccountManager.getInstance().getCurrentAccount(), mode, folder, resources, filtered, callback, successMsg, "收藏失败");
                    }
                });
            }
        }).start();
    }

    /**
     * Sends validResources to the collect endpoint with the current puid and target folder cfid.
     * In mode 1 it stores the single item locally and in the tree; in mode 0 it stores the
     * server-returned container plus one child row per item.
     */
    private static void addResourcesToFolder(final Context context,
                                             final Account account, final int mode, final Resource folder, final List<Resource> resources, final List<Resource> validResources, final ActionCallback callback, String successMsg, String failMsg) {

        // Nothing left to send counts as success with the given message and an empty data list.
        if (validResources.isEmpty()) {
            if (callback != null) {
                Result result = new Result();
                result.setData(validResources);
                result.setStatus(1);
                result.setMessage(successMsg);
                callback.onResult(result);
            }
            return;
        }

        final Result result = new Result();
        // Set when building the request fails; the request is then skipped and the error result
        // goes straight to the callback.
        boolean hasError = false;
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            JSONArray data = new JSONArray();
            for (Resource resource : validResources) {
                JSONObject res = new JSONObject();
                res.put("key", resource.getKey());
                res.put("cataid", resource.getCataid());
                res.put("content", resource.getContent());

                int source = 0;
                // source defaults to 0 when content is empty; non-empty content must be a JSON
                // object, or the parse throws and the whole request is abandoned.
                if(!StringUtils.isEmpty(resource.getContent())){
                    JSONObject resContentObj = NBSJSONObjectInstrumentation.init(resource.getContent());
                    source = resContentObj.optInt("_source_");
                }
                res.put("source", source);
                data.put(res);
            }

            multipartEntity.addPart("puid", new StringBody(account.getPuid(), Charset.forName("UTF-8")));
            // Mode 0 also tells the server the source folder, taken from the first item's cfid on
            // the assumption that all items share it.
            if (mode == 0) {
                String srcFolderId = "" + validResources.get(0).getCfid();
                multipartEntity.addPart("srcFolderId", new StringBody(srcFolderId, Charset.forName("UTF-8")));
            }
            // folder must hold a FolderInfo in its contents; otherwise the cast throws and is
            // handled as a build error.
            multipartEntity.addPart("cfid", new StringBody("" + ((FolderInfo) folder.getContents()).getCfid(), Charset.forName("UTF-8")));
            // data is declared a JSONArray, so it is serialized with
            // NBSJSONArrayInstrumentation.toString.
            multipartEntity.addPart("data", new StringBody(!(data instanceof JSONArray) ? data.toString() : NBSJSONArrayInstrumentation.toString(data), Charset.forName("UTF-8")));
        } catch (Exception e) {
            hasError = true;
            e.printStackTrace();
            // processError fills result with the error details that the else branch at the end
            // hands to the callback.
            DataParser.processError(context, result, e, null);
        }

        if (!hasError) {
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.getCollectResourcesUrl());
            DataLoadThread loadThread = new DataLoadThread(context, 0, bundle, multipartEntity);
            loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(final Context context, boolean success, int startload, final Result response) {
                    if (success) {
                        // Mode 1 only needs a status from the reply; mode 0 needs the returned
                        // Resource object as well.
                        if (mode == 1) {
                            DataParser.parseResultStatus(context, response);
                        } else {
                            DataParser.parseObject(context, response, Resource.class);
                        }
                    }

                    // Mode 1 builds a local copy from validResources.get(0) instead of using
                    // server data, since parseResultStatus yields no object.
                    if (mode == 1) {
                        Resource resource = validResources.get(0);
                        final Resource actual = new Resource();
                        actual.setCataid(resource.getCataid());
                        actual.setKey(resource.getKey());
                        actual.setContent(resource.getContent());

                        // The local row gets the target folder's cfid and the next order only when
                        // the server accepted the item.
                        if (response.getStatus() == 1) {
                            actual.setCfid(((FolderInfo) folder.getContents()).getCfid());
                            actual.setOwner(account.getUid());
                            actual.setUnitId(account.getFid());
                            actual.setOrder(ResourceDao.getInstance(context).getNextOrder());
                            ResourceDao.getInstance(context).saveResource(actual);
                        }

                        // The tree update mirrors addToFolder: same-key children are dropped and
                        // the new item goes to index 0.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.getStatus() == 1) {
                                    Resource target = ResourceManager.getInstanceForAccount(context).findInRoot(folder.getCataid(), folder.getKey());
                                    if (target != null) {
                                        if (target.getSubResource() == null) {
                                            target.setSubResource(new ArrayList<Resource>());
                                        }

                                        // Removes every earlier child with the same cataid and key
                                        // so the item is not listed twice in the folder.
                                        Iterator<Resource> it = target.getSubResource().iterator();
                                        while (it.hasNext()) {
                                            Resource r = it.next();
                                            if (StringUtils.isEqual(r.getCataid(), actual.getCataid())
                                                    && StringUtils.isEqual(r.getKey(), actual.getKey())) {
                                                it.remove();
                                            }
                                        }

                                        target.getSubResource().add(0, actual);
                                        actual.setParent(target);
                                        ResourceManager.getInstanceForAccount(context).notifyEnd();
                                    }
                                    // The response data is replaced by the local copy only on
                                    // success; a failed response keeps what the parser put there.
                                    response.setData(actual);
                                }
                                if (callback != null) callback.onResult(response);
                            }
                        });
                    } else {
                        // Stays null on failure; the main-looper runnable only dereferences it
                        // when status is 1.
                        final Resource actual;
                        final List<Resource> subResources = new ArrayList<>();

                        if (response.getStatus() == 1) {
                            actual = (Resource) response.getData();
                            actual.setOwner(account.getUid());
                            actual.setUnitId(account.getFid());
                            // The container takes this order, and its children get the orders just
                            // below it, computed from the same value.
                            int order = ResourceDao.getInstance(context).getNextOrder();
                            actual.setOrder(order);
                            ResourceDao.getInstance(context).saveResource(actual);

                            // Children are numbered upward ending one below the container.
                            // Example: order 20 with 3 items gives offset 16, then ++offset yields
                            // 17, 18, 19.
                            int offset = order - (validResources.size() + 1);
                            for (Resource resource : validResources) {
                                Resource r = new Resource();
                                r.setOwner(account.getUid());
                                r.setUnitId(account.getFid());
                                // Each child row points at the new container's cfid, read from the
                                // FolderInfo in the returned Resource's contents.
                                r.setCfid(((FolderInfo) actual.getContents()).getCfid());
                                r.setCataid(resource.getCataid());
                                r.setKey(resource.getKey());
                                r.setContent(resource.getContent());
                                r.setOrder(++offset);
                                r.setParent(actual);
                                subResources.add(r);
                            }

                            // All child rows are inserted in one call after the loop, once every
                            // order and parent is set.
                            ResourceDao.getInstance(context).insertAll(subResources);
                        } else {
                            actual = null;
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Children are attached in memory on the main looper, then the
                                // container is placed first in the target folder as in mode 1.
                                if (response.getStatus() == 1) {
                                    actual.setSubResource(subResources);
                                    Resource target = ResourceManager.getInstanceForAccount(context).findInRoot(folder.getCataid(), folder.getKey());
                                    if (target != null) {

                                        if (target.getSubResource() == null) {
                                            target.setSubResource(new ArrayList<Resource>());
                                        }

                                        Iterator<Resource> it = target.getSubResource().iterator();
                                        while (it.hasNext()) {
                                            Resource r = it.next();
                                            if (StringUtils.isEqual(r.getCataid(), actual.getCataid())
                                                    && StringUtils.isEqual(r.getKey(), actual.getKey())) {
                                                it.remove();
                                            }
                                        }

                                        target.getSubResource().add(0, actual);
                                        actual.setParent(target);
                                        ResourceManager.getInstanceForAccount(context).notifyEnd();
                                    }
                                    response.setData(actual);
                                }
                                if (callback != null) callback.onResult(response);
                            }
                        });
                    }
                }
            });
            loadThread.start();
        } else {
            // The build error result is reported on the main looper, since this method runs from a
            // posted runnable.
            if (callback != null) callback.onResult(result);
        }
    }

    /**
     * Saves source into folder locally first, shows it in the tree and reports success, then sends
     * it to the server. On server success it overwrites the local row with the server's copy when
     * that row exists.
     */
    public static void saveResourceToFolder(final Context context, final Resource folder, final Resource source, final ActionCallback callback) {
        // With no network this returns with no callback at all, not even onStart.
        if (ActivityUtils.isNetworkUnavailable(context)) {
            return;
        }

        final Context appContext = context.getApplicationContext();

        if (callback != null) {
            callback.onStart();
        }

        // One failure result is shared by both catch blocks; its message is set before it is
        // reported.
        final Result failure = new Result();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new Resource is built from source rather than saving source itself, so the
                    // caller's object keeps its own parent, order and cfid.
                    final Resource resource = new Resource();
                    resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                    resource.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
                    resource.setCataid(source.getCataid());
                    resource.setKey(source.getKey());
                    resource.setContent(source.getContent());
                    resource.setCfid(((FolderInfo) folder.getContents()).getCfid());
                    resource.setOrder(ResourceDao.getInstance(appContext).getNextOrder());
                    // The row is stored with _flag 1; the in-memory copy is switched to 0 on the
                    // main looper before it enters the tree.
                    resource.set_flag(1);
                    ResourceDao.getInstance(appContext).saveResource(resource);

                    // Everything after the local save, including building and starting the server
                    // request, runs on the main looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Records whether success was already reported so the catch below does
                            // not send a second, failing result to the same callback.
                            boolean reported = false;
                            try {
                                // Only the in-memory object changes here; the stored row keeps the
                                // flag it was saved with.
                                resource.set_flag(0);
                                Resource target = ResourceManager.getInstanceForAccount(appContext).findInRoot(folder.getCataid(), folder.getKey());
                                if (target != null) {
                                    if (target.getSubResource() == null) {
                                        target.setSubResource(new ArrayList<Resource>());
                                    }
                                    Iterator<Resource> it = target.getSubResource().iterator();
                                    while (it.hasNext()) {
                                        Resource r = it.next();
                                        if (StringUtils.isEqual(r.getCataid(), resource.getCataid())
                                                && StringUtils.isEqual(r.getKey(), resource.getKey())) {
                                            it.remove();
                                        }
                                    }

                                    target.getSubResource().add(0, resource);
                                    resource.setParent(target);
                                    ResourceManager.getInstanceForAccount(appContext).notifyEnd();
                                }

                                // Success is reported before the server request is built or sent,
                                // so a later server failure is not passed to the caller.
                                if (callback != null) {
                                    Result result = new Result();
                                    result.setData(resource);
                                    result.setStatus(1);
                                    result.setMessage("已收藏到我的-收藏");
                                    callback.onResult(result);
                                    reported = true;
                                }

                                // The body uses source's fields and the folder's cfid, matching
                                // the local row saved above.
                                MultipartEntity multipartEntity = new MultipartEntity();
                                multipartEntity.addPart("uid", new StringBody(AccountManager.getInstance().getCurrentAccount().getUid(), Charset.forName("UTF-8")));
                                multipartEntity.addPart("cataid", new StringBody(source.getCataid(), Charset.forName("UTF-8")));
                                multipartEntity.addPart("key", new StringBody(source.getKey(), Charset.forName("UTF-8")));
                                multipartEntity.addPart("cfid", new StringBody("" + ((FolderInfo) folder.getContents()).getCfid(), Charset.forName("UTF-8")));
                                multipartEntity.addPart("content", new StringBody(source.getContent(), Charset.forName("UTF-8")));

                                int sourceType = 0;
                                if (!StringUtils.isEmpty(source.getContent())) {
                                    JSONObject resContentObj = NBSJSONObjectInstrumentation.init(source.getContent());
                                    sourceType = resContentObj.optInt("_source_");
                                }
                                multipartEntity.addPart("source", new StringBody("" + sourceType, Charset.forName("UTF-8")));
                                multipartEntity.addPart("version", new StringBody(AppVersion.versionName, Charset.forName("UTF-8")));

                                Bundle bundle = new Bundle();
                                bundle.putString("apiUrl", ApiUrls.getCollectResourceUrl());

                                DataLoadThread loadThread = new DataLoadThread(appContext, 0, bundle, multipartEntity);
                                loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                                    @Override
                                    public void onCompleteInBackground(final Context context, boolean success, int startload, final Result response) {
                                        if (success) {
                                            DataParser.parseMsgObject(context, response, Resource.class);
                                        }

                                        // Status 1 replaces the local row with the server's
                                        // Resource; failures are not rolled back locally.
                                        if (response.getStatus() == 1) {
                                            // 本地已存在时用服务端返回的数据覆盖
                                            Resource r = (Resource) response.getData();
                                            // The overwrite happens only if a row for this uid,
                                            // cataid and key still exists, so an item removed in
                                            // the meantime is not re-created.
                                            if (ResourceDao.getInstance(context).exists(AccountManager.getInstance().getCurrentAccount().getUid(), r.getCataid(), r.getKey())) {
                                                r.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                                                r.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
                                                r.setOrder(ResourceDao.getInstance(context).getNextOrder());
                                                ResourceDao.getInstance(context).saveResource(r);
                                            }
                                        }
                                    }
                                });

                                loadThread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                failure.setMessage(ActivityUtils.getErrorMessage(appContext, e));
                                // An exception after success was reported is only printed and
                                // recorded in failure, not sent.
                                if (callback != null && !reported) {
                                    callback.onResult(failure);
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    // This catch runs on the background thread, so here onResult is called off the
                    // main looper, unlike the other paths.
                    e.printStackTrace();
                    failure.setMessage(ActivityUtils.getErrorMessage(appContext, e));
                    if (callback != null) {
                        callback.onResult(failure);
                    }
                }
            }
        }).start();
    }


    /**
     * A single item goes through the same list path as removeResources.
     */
    public static void removeResource(Context context, Resource resource, ActionCallback callback) {
        List<Resource> resources = new ArrayList<>();
        resources.add(resource);
        removeResources(context, resources, callback);
    }

    /**
     * Removes resources locally, then from the in-memory tree, reports success, and only then
     * sends the removal to the server. Cache files are deleted for items the server returns that
     * belong to the current user.
     */
    public static void removeResources(Context context, final List<Resource> resources, final ActionCallback callback) {
        final Context appContext = context.getApplicationContext();

        if (callback != null) {
            callback.onStart();
        }

        // Shared by both catch blocks below; its message is set before it is sent.
        final Result failure = new Result();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The local store is changed first, on this background thread, before any tree
                    // or server work.
                    ResourceDao.getInstance(appContext).reinsertAll(resources);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The tree is searched only when the root has at least one child;
                                // the notifyEnd and success callback below still run when it has
                                // none.
                                Resource root = ResourceManager.getInstanceForAccount(appContext).getRootResource();
                                if (root.getSubResource() != null && !root.getSubResource().isEmpty()) {
                                    for (Resource resource : resources) {
                                        // Breadth-first search starting at the root for each
                                        // resource; only children with cataid 100000017 are
                                        // queued, so matches are found at the root level or under
                                        // such entries.
                                        Queue<Resource> queue = new ArrayDeque<Resource>();
                                        queue.add(root);
                                        while (queue.size() != 0) {
                                            Resource r = queue.poll();
                                            List<Resource> srs = r.getSubResource();
                                            boolean flag = false;
                                            if (srs != null) {
                                                Iterator<Resource> it = srs.iterator();
                                                while (it.hasNext()) {
                                                    Resource tr = it.next();
                                                    if (StringUtils.isEqual(tr.getCataid(), resource.getCataid())
                                                            && StringUtils.isEqual(tr.getKey(), resource.getKey())) {
                                                        // Only the first match is removed; the search for
                                                        // this resource then stops, so duplicates deeper in
                                                        // the tree are left in place.
                                                        it.remove();
                                                        flag = true;
                                                        break;
                                                    } else if (StringUtils.isEqual(tr.getCataid(), "100000017")) {
                                                        queue.add(tr);
                                                    }
                                                }
                                            }

                                            // Ends the queue loop once this resource is found;
                                            // without a match the loop ends when the queue is
                                            // empty.
                                            if (flag) {
                                                break;
                                            }
                                        }
                                    }
                                }

                                // notifyEnd is called once after all removals, whether or not
                                // anything was found.
                                ResourceManager.getInstanceForAccount(appContext).notifyEnd();

                                // Success is reported before the server request, so a server
                                // rejection is not passed to the caller.
                                if (callback != null) {
                                    Result result = new Result();
                                    result.setStatus(1);
                                    result.setData(resources);
                                    result.setMessage("操作成功");
                                    callback.onResult(result);
                                }


                                // The body lists every resource as a cataid/key pair under "data",
                                // along with uid and version.
                                MultipartEntity multipartEntity = new MultipartEntity();
                                multipartEntity.addPart("uid", new StringBody(AccountManager.getInstance().getCurrentAccount().getUid(), Charset.forName("UTF-8")));
                                multipartEntity.addPart("version", new StringBody(AppVersion.versionName, Charset.forName("UTF-8")));

                                JSONArray data = new JSONArray();
                                for (Resource resource : resources) {
                                    JSONObject keyValue = new JSONObject();
                                    keyValue.put("cataid", resource.getCataid());
                                    keyValue.put("key", resource.getKey());
                                    data.put(keyValue);
                                }
                                multipartEntity.addPart("data", new StringBody(!(data instanceof JSONArray) ? data.toString() : NBSJSONArrayInstrumentation.toString(data), Charset.forName("UTF-8")));

                                Bundle bundle = new Bundle();
                                bundle.putString("apiUrl", ApiUrls.getRemoveResourcesUrl());
                                DataLoadThread loadThread = new DataLoadThread(appContext, 0, bundle, multipartEntity);
                                loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                                    @Override
                                    public void onCompleteInBackground(final Context context, boolean success, int startload, final Result result) {
                                        if (success) {
                                            DataParser.parseArray(context, result, Resource.class);
                                        }
                                        if (result.getStatus() == 1) {
                                            // parseArray yields the resources the server reports
                                            // as handled; only these, not the input list, drive
                                            // cache deletion.
                                            List<Resource> remoteResources = (List<Resource>) result.getData();
                                            for (Resource r : remoteResources) {
                                                // Cache files are deleted only for cataid 100000001
                                                // items whose content puid equals the current
                                                // account's puid.
                                                if (StringUtils.isEqual(r.getCataid(), "100000001") && StringUtils.isEqual(ResourceUtils2.getPuidFromContent(r.getContent()), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                                    deleteCache(r.getCataid(), r.getKey());
                                                }
                                            }
                                        }
                                    }
                                });
                                loadThread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                failure.setMessage(ActivityUtils.getErrorMessage(appContext, e));
                                // An exception after the success callback, for example while
                                // building the request, also sends this failure, so a caller can
                                // get both results.
                                if (callback != null) {
                                    callback.onResult(failure);
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    // This catch runs on the background thread, so onResult is called off the main
                    // looper here.
                    e.printStackTrace();
                    failure.setMessage(ActivityUtils.getErrorMessage(appContext, e));
                    if (callback != null) {
                        callback.onResult(failure);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends a delete request for resources, then on server success updates the local store,
     * removes cache files and unhooks the items from the in-memory tree. Unlike removeResources,
     * nothing changes locally until the server answers.
     */
    public static void deleteResources(Context context, final List<Resource> resources, final ActionCallback callback) {
        // The copy is taken up front so the completion listener works on the list as it was at
        // call time, even if the caller changes theirs later.
        final List<Resource> copy = new ArrayList<>();
        copy.addAll(resources);
        try {
            JSONArray data = new JSONArray();
            for (Resource resource : resources) {
                JSONObject keyValue = new JSONObject();
                keyValue.put("cataid", resource.getCataid());
                keyValue.put("key", resource.getKey());
                data.put(keyValue);
            }

            // An empty input returns here, with no onStart and no onResult.
            if (data.length() == 0) {
                return;
            }

            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("data", new StringBody(!(data instanceof JSONArray) ? data.toString() : NBSJSONArrayInstrumentation.toString(data), Charset.forName("UTF-8")));

            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.getDeleteResourcesUrl(AccountManager.getInstance().getCurrentAccount().getUid()));

            // onStart is sent only after the request body is built; an exception before this point
            // is printed and no callback is called.
            if (callback != null) callback.onStart();
            DataLoadThread loadThread = new DataLoadThread(context, 0, bundle, multipartEntity);
            loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(final Context context, boolean success, int startload, final Result result) {
                    if (success) {
                        DataParser.parseResultStatus(context, result);
                    }

                    // Local and file changes happen only when parseResultStatus reports status 1.
                    if (result.getStatus() == 1) {
                        // The same reinsertAll call that removeResources uses for its local step
                        // is applied to the copied list.
                        ResourceDao.getInstance(context).reinsertAll(copy);

                        for(Resource resource : copy){
                            if (StringUtils.isEqual(resource.getCataid(), "100000001")
                                    && StringUtils.isEqual(ResourceUtils2.getPuidFromContent(resource.getContent()), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                deleteCache(resource.getCataid(), resource.getKey());
                            }
                        }

                    }

                    // On this path the callback is called before the tree is patched, the reverse
                    // of the other paths.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Called for both success and failure.
                            if (callback != null) {
                                callback.onResult(result);
                            }

                            // The tree search is the same breadth-first removal as in
                            // removeResources: one match per resource, descending only into cataid
                            // 100000017 entries.
                            if (result.getStatus() == 1) {
                                Resource root = ResourceManager.getInstanceForAccount(context).getRootResource();
                                if (root.getSubResource() != null && !root.getSubResource().isEmpty()) {
                                    for (Resource r : copy) {
                                        Queue<Resource> queue = new ArrayDeque<Resource>();
                                        queue.add(root);
                                        while (queue.size() != 0) {
                                            Resource parent = queue.poll();
                                            List<Resource> srs = parent.getSubResource();
                                            boolean flag = false;
                                            if (srs != null) {
                                                Iterator<Resource> it = srs.iterator();
                                                while (it.hasNext()) {
                                                    Resource tr = it.next();
                                                    if (StringUtils.isEqual(tr.getCataid(), r.getCataid())
                                                            && StringUtils.isEqual(tr.getKey(), r.getKey())) {
                                                        it.remove();
                                                        flag = true;
                                                        break;
                                                    } else if (StringUtils.isEqual(tr.getCataid(), "100000017")) {
                                                        queue.add(tr);
                                                    }
                                                }
                                            }

                                            if (flag) {
                                                break;
                                            }
                                        }
                                    }
                                }

                                ResourceManager.getInstanceForAccount(context).notifyEnd();
                            }
                        }
                    });
                }
            });

            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除资源对应的本地缓存目录和压缩包
    public static void deleteCache(String cataid, String key) {
        // Only cataid 100000001 has cache files here; any other cataid, or a null key, does
        // nothing. Example: key "abc_123" gives objectId "123", so the directory subscriptDir +
        // "123" and the file tempDir + "123.zip" are removed if present.
        if (StringUtils.isEqual(cataid, "100000001") && key != null) {
            String objectId = stripPrefix(key);
            String zipPath = ResourceCollector2.tempDir + objectId + ".zip";
            File zipFile = new File(zipPath);
            File cacheDir = new File(ResourceCollector2.subscriptDir + objectId);
            if (cacheDir.exists()) {
                // Directory removal goes through VideoUploadUtils.deleteFile, since File.delete
                // alone only removes empty directories.
                VideoUploadUtils.deleteFile(cacheDir);
            }
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
    }

    // 去掉 key 中第一个下划线及其之前的部分
    private static String stripPrefix(String key) {
        String str;
        // Splits at the first underscore: "a_b_c" becomes "b_c", and a key with no underscore is
        // returned unchanged.
        int index1 = key.indexOf("_");
        if (index1 == -1 || key == null) {
            str = key;
        } else {
            str = key.substring(index1 + 1);
        }
        return str;
    }
}
