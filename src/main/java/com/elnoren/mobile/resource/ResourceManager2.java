/*
 * Keeps one in-memory tree of the signed-in user's resources and runs its database and network
 * work on background threads, posting results back through a Handler. refreshFromLocal reads
 * stored rows, while fetchFromServer downloads the list and parseResponse replaces the stored rows
 * and reads them back. Both paths pass a flat list to buildTree, which hangs entries under a
 * synthetic root, store that root in cachedRoot, and then tell their listeners. Move, delete,
 * collect, rename and update requests post multipart forms and report through an OperationCallback
 * without touching cachedRoot. The separate notify methods fan changes out to
 * ResourceChangeListeners on the caller's thread.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;

import com.elnoren.core.StringResources;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.SubjectResourceDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.ExceptionUtil;
import com.gartetor.util.HttpUtil;
import com.gartetor.util.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ResourceManager2 {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static ResourceManager2 instance;
    /**
     * new Handler() binds to the Looper of the thread that creates the singleton, so every posted
     * cachedRoot write and listener or callback call runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Root of the latest tree built by a refresh or a successful fetch. It is null until then,
     * unless findResource fills it with an empty root first.
     */
    private Resource cachedRoot;
    /**
     * Only stored and handed back here; no method in this class reads it for its own work.
     */
    private ResourceProvider resourceProvider;

    /**
     * Hash sets, so registering the same listener twice keeps one entry and calls it once; the
     * order in which listeners are called is not defined.
     */
    private Set<RefreshListener> refreshListeners = new HashSet<>();
    private Set<LoadListener> loadListeners = new HashSet<>();
    private Set<ResourceChangeListener> changeListeners = new HashSet<>();

    /**
     * onRefreshStart runs on the caller's thread before the worker starts. onRefreshFinished runs
     * on the handler thread and receives the isRefresh flag given to refreshFromLocal, not a value
     * computed from the load.
     */
    public interface RefreshListener {
        void onRefreshStart();

        void onRefreshFinished(boolean isFromLocal);
    }

    /**
     * onLoadStart runs on the caller's thread. Success or error runs on the handler thread with
     * the message taken from the server's JSON or from the error handling.
     */
    public interface LoadListener {
        void onLoadStart();

        void onLoadSuccess(String message);

        void onLoadError(String message);
    }

    /**
     * Called only from the matching notify methods, synchronously and on whatever thread calls
     * them.
     */
    public interface ResourceChangeListener {
        void onResourceChanged(Resource target);

        void onResourcesMoved(Resource targetFolder, List<Resource> targetList);

        void onResourceMoved(Resource targetFolder, Resource target);

        void onResourcesDeleted(List<Resource> targetList);

        void onResourceRenamed(Resource target);

        void onRefreshed();
    }

    public interface ResourceProvider {
        Resource getRootResource();

        List<Resource> getResources();
    }

    private ResourceManager2() {

    }

    public static ResourceManager2 getInstance() {
        if (instance == null) {
            instance = new ResourceManager2();
        }
        return instance;
    }

    /**
     * Builds a synthetic root. The resource itself has cfid -2, and its content holds the JSON of
     * a FolderInfo with cfid -1. buildTree compares entry cfids with the folder info, so top-level
     * entries must carry cfid -1. For example, an entry with cfid -1 becomes a child of the root,
     * and one with cfid 5 goes under whichever folder's folder info has cfid 5.
     */
    public static Resource createRootResource() {
        Resource root = new Resource();
        // Folders are recognised elsewhere by this same cataid value, which is what lets buildTree
        // and findResourceIn descend into the root.
        root.setCataid("100000017");
        root.setCfid(-2);

        FolderInfo rootFolderInfo = new FolderInfo();
        rootFolderInfo.setCfid(-1);
        rootFolderInfo.setFolderName(StringResources.getString(R.string.note_root));

        Gson gson = GsonProvider.getGson();
        // Serialised with the shared Gson through an instrumentation wrapper; buildTree later
        // reads the cfid back through ResourceUtils.getFolderInfo(parent).
        root.setContent(NBSGsonInstrumentation.toJson(gson, rootFolderInfo));
        return root;
    }

    /**
     * Rebuilds the tree from the local store. It returns silently, with no listener calls, when
     * ctx is null or the account is a guest.
     */
    public void refreshFromLocal(Context ctx, final boolean isRefresh) {
        if (ctx == null) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        for (RefreshListener refreshListener : refreshListeners) {
            if (refreshListener != null) {
                refreshListener.onRefreshStart();
            }
        }
        // The application context outlives the caller, so the worker thread does not hold on to an
        // Activity.
        final Context appContext = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SubjectResourceDao subjectResourceDao = SubjectResourceDao.getInstance(appContext);
                // Only rows owned by the current account's uid are loaded.
                final List<Resource> all = subjectResourceDao.listByOwner(AccountManager.getInstance().getAccount().getUid());
                final Resource root = createRootResource();
                // buildTree removes placed entries from all; entries whose cfid matches no
                // reachable folder are left in the list and do not appear in the tree.
                buildTree(root, all);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the handler thread, so code on that thread sees either the
                        // whole old tree or the whole new one.
                        cachedRoot = root;
                        for (RefreshListener refreshListener : refreshListeners) {
                            if (refreshListener != null) {
                                if (refreshListener == null) {
                                    continue;
                                }
                                refreshListener.onRefreshFinished(isRefresh);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads the resource list and stores it locally. It returns silently on a null ctx or a
     * guest account; otherwise onLoadStart fires and the network work runs on a new thread.
     */
    public void fetchFromServer(Context ctx) {
        if (ctx == null) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = ctx.getApplicationContext();
        for (LoadListener loadListener : loadListeners) {
            if (loadListener != null) {
                loadListener.onLoadStart();
            }
        }
        // The URL is built from the account's puid on the caller's thread, before the worker
        // starts.
        final String url = ApiUrls.getResourceListUrl(AccountManager.getInstance().getAccount().getPuid());
        final Result result = new Result();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpUtil.httpGet(url);
                    if (StringUtil.isEmpty(response)) {
                        // An empty body is not parsed; DataParser.processError records a generic
                        // error message on result instead.
                        DataParser.processError(appContext, result, null, appContext.getString(R.string.exception_data_get_error));
                    } else {
                        result.setRawData(response);
                        parseResponse(appContext, AccountManager.getInstance().getAccount(), result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This catches failures from both the HTTP call and parseResponse, which reach
                    // the same error handling.
                    DataParser.processError(appContext, result, e, null);
                }

                Resource tmp = null;
                // Only status 1 builds a tree. On any other status newRoot stays null, so
                // cachedRoot keeps the previous tree while listeners get onLoadError.
                if (result.getStatus() == 1) {
                    final Resource root = createRootResource();
                    // parseResponse stores a List<Resource> as the data whenever it sets status 1,
                    // which makes this unchecked cast hold.
                    List<Resource> list = (List<Resource>) result.getData();
                    buildTree(root, list);
                    tmp = root;
                }
                final Resource newRoot = tmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newRoot != null) {
                            cachedRoot = newRoot;
                        }
                        for (LoadListener loadListener : loadListeners) {
                            if (loadListener != null) {
                                if (result.getStatus() == 1) {
                                    loadListener.onLoadSuccess(result.getMessage());
                                } else {
                                    loadListener.onLoadError(result.getMessage());
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads JSON with an int "result"; 1 means success, with entries in "channelList" and text in
     * "msg", and anything else means failure with text in "errorMsg". Each entry is parsed by
     * ResourceParser and stamped with the account uid as owner. Any exception, including a body
     * that is not JSON, sets status 0 with a message from ExceptionUtil.
     */
    private void parseResponse(Context ctx, Account account, Result result) {
        String json = result.getRawData();
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(json);
            int status = obj.optInt("result");
            if (status == 1) {
                List<Resource> resources = new ArrayList<>();
                JSONArray arrays = obj.optJSONArray("channelList");
                // A missing channelList counts as success with an empty list, so the local store
                // is replaced with nothing.
                if (arrays != null) {
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject tmp = arrays.optJSONObject(i);
                        Resource resource = ResourceParser.parse(tmp);
                        resource.setOwner(account.getUid());
                        resources.add(resource);
                    }
                }
                // With a context, the downloaded list replaces all rows for this owner. The data
                // then comes from re-reading the store, so it has the same shape refreshFromLocal
                // builds from. Without a context, the parsed objects are used directly.
                if (ctx != null) {
                    SubjectResourceDao subjectResourceDao = new SubjectResourceDao(ctx);
                    subjectResourceDao.replaceAllResources(account.getUid(), resources);

                    List<Resource> list = subjectResourceDao.listByOwner(account.getUid());
                    resources.clear();
                    resources.addAll(list);
                }
                result.setStatus(1);
                result.setMessage(obj.optString("msg"));
                result.setData(resources);
            } else {
                result.setStatus(0);
                result.setMessage(obj.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ExceptionUtil.getErrorMessage(ctx, e));
        }
    }

    // Moves the entries of list whose cfid matches the parent folder under it, then recurses into sub folders.
    public static void buildTree(Resource parent, List<Resource> list) {
        // Worked example, with F as a folder entry whose folder info has cfid 7: for list [F(cfid
        // -1), B(cfid 7), C(cfid 9)], the root pass takes F and leaves [B, C]. Recursing into F
        // takes B and leaves [C]. C matches no folder and stays in the caller's list, which this
        // method mutates.
        List<Resource> childList = new ArrayList<>();
        for (Resource resource : list) {
            // getFolderInfo is called for every entry checked, on the same parent each time.
            if (resource.getCfid() == ResourceUtils.getFolderInfo(parent).getCfid()) {
                resource.setParent(parent);
                childList.add(resource);
            }
        }
        parent.setSubResource(childList);
        // Removed before recursing, so each entry is attached to at most one folder and deeper
        // passes scan fewer entries. If two folders share a folder cfid, the one recursed first
        // takes all matching entries.
        list.removeAll(childList);
        for (Resource child : childList) {
            // Only children with the folder cataid are descended into; any other child is a leaf.
            if (StringUtil.isEqual(child.getCataid(), "100000017")) {
                buildTree(child, list);
            }
        }
    }

    /**
     * Follows the parent links set by buildTree upward, recursing once per level, and returns the
     * first resource with no parent.
     */
    public static Resource findRoot(Resource resource){
        if(resource.getParent() == null){
            return resource;
        }
        return findRoot(resource.getParent());
    }

    /**
     * If nothing is cached yet, an empty root is created and cached, so the search can only match
     * that root until a refresh or fetch replaces it.
     */
    public Resource findResource(String cataid, String key){
        if(cachedRoot==null){
            cachedRoot = createRootResource();
        }
        return findResourceIn(cachedRoot, cataid, key);
    }

    // Breadth-first search through the folder tree.
    public static Resource findResourceIn(Resource resource, String cataid, String key){
        // The starting resource is checked when it is dequeued. Children are checked as soon as
        // their parent is expanded, so a match returns without being enqueued. Only folder
        // children are enqueued, and null is returned when the queue runs out.
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(resource);
        while (queue.size()!=0){
            Resource element = queue.poll();
            if(StringUtil.isEqual(element.getCataid(), cataid) && StringUtil.isEqual(element.getKey(), key)){
                return element;
            } else {
                // A resource with no child list is skipped instead of failing the loop.
                if(element.getSubResource()==null){
                    continue;
                }
                for (Resource subResource : element.getSubResource()) {
                    if(StringUtil.isEqual(subResource.getCataid(), cataid) && StringUtil.isEqual(subResource.getKey(), key)){
                        return subResource;
                    } else {
                        if(StringUtil.isEqual(subResource.getCataid(), "100000017")){
                            queue.add(subResource);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Listeners are kept in a set, so removal uses the listener's equals and hashCode; refresh
     * listeners are called only from refreshFromLocal.
     */
    public void addRefreshListener(RefreshListener refreshListener) {
        refreshListeners.add(refreshListener);
    }

    /**
     * Load listeners are called only from fetchFromServer.
     */
    public void addLoadListener(LoadListener loadListener) {
        loadListeners.add(loadListener);
    }

    public void removeRefreshListener(RefreshListener refreshListener) {
        refreshListeners.remove(refreshListener);
    }

    public void removeLoadListener(LoadListener loadListener) {
        loadListeners.remove(loadListener);
    }

    public Resource getCachedRoot(){
        return cachedRoot;
    }

    public void addChangeListener(ResourceChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    public void removeChangeListener(ResourceChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    /**
     * onRequestStarted runs on the caller's thread before the worker starts, and onRequestFinished
     * runs on the handler thread. The target each operation passes differs: the resource, the
     * destination folder, or null for delete and collect.
     */
    public interface OperationCallback {
        void onRequestStarted(Resource target);

        void onRequestFinished(Resource target, Result result);
    }

    /**
     * Fetches one resource's details by its key. Apart from the guest check, ctx must not be null,
     * because getApplicationContext is called on it directly.
     */
    public void loadResourceDetail(final Context ctx, final Resource resource, final OperationCallback callback){
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = ctx.getApplicationContext();
        final String url = ApiUrls.getResourceDetailUrl(resource.getKey());
        if(callback!=null){
            callback.onRequestStarted(resource);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // LoaderHelper performs the request and returns a Result; it runs on the worker
                // thread so the caller's thread does not block.
                Result result = new LoaderHelper().load(appContext,url);
                // Status is parsed only when there is raw data; otherwise the callback gets the
                // Result exactly as LoaderHelper returned it.
                if (!StringUtil.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null){
                            callback.onRequestFinished(resource, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs synchronously on the calling thread and skips null entries in the set.
     */
    public void notifyResourceChanged(Resource target){
        for (ResourceChangeListener changeListener : changeListeners) {
            if (changeListener != null) {
                changeListener.onResourceChanged(target);
            }
        }
    }

    /**
     * Builds a comma-joined key list and posts it with the target folder's cfid and the account
     * puid. The callback receives targetFolder, not the moved list. If building the form throws,
     * the exception is only printed and no callback runs.
     */
    public void moveResourcesTo(final Context ctx, final Resource targetFolder, final List<Resource> targetList, final OperationCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = ctx.getApplicationContext();
        final String url = ApiUrls.getMoveResourcesUrl();
        try {
            StringBuilder sb = new StringBuilder();
            int length = targetList.size();
            for (int i = 0; i < length; i++) {
                Resource resource = targetList.get(i);
                // Only the last key goes in without a separator. For keys a, b and c this gives
                // "a,b,c", one key gives "a", and an empty list gives "".
                if (i == length - 1) {
                    sb.append(resource.getKey());
                } else {
                    sb.append(resource.getKey() + ",");
                }
            }
            String ids = sb.toString();
            MultipartEntity multipartEntity = new MultipartEntity();
            // The destination comes from the folder info stored in the folder's content, not from
            // the folder resource's own cfid.
            multipartEntity.addPart("cfid", new StringBody(ResourceUtils.getFolderInfo(targetFolder).getCfid() + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("ids", new StringBody(ids, Charset.forName("UTF-8")));
            multipartEntity.addPart("creatorId", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
            if(callback!=null){
                callback.onRequestStarted(targetFolder);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Result result = new LoaderHelper().load(appContext, url, multipartEntity);
                    if (!StringUtil.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.onRequestFinished(targetFolder, result);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyResourcesMoved(Resource targetFolder, List<Resource> targetList){
        for (ResourceChangeListener changeListener : changeListeners) {
            if (changeListener != null) {
                changeListener.onResourcesMoved(targetFolder, targetList);
            }
        }
    }

    public void notifyResourceMoved(Resource targetFolder, Resource target){
        for (ResourceChangeListener changeListener : changeListeners) {
            if (changeListener != null) {
                changeListener.onResourceMoved(targetFolder, target);
            }
        }
    }

    /**
     * Sends only the comma-joined keys, joined the same way as in moveResourcesTo. Both callback
     * calls pass null as the target because several resources are affected.
     */
    public void deleteResources(final Context ctx, final List<Resource> targetList, final OperationCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = ctx.getApplicationContext();
        final String url = ApiUrls.getDeleteResourcesUrl();
        try {
            StringBuilder sb = new StringBuilder();
            int length = targetList.size();
            for (int i = 0; i < length; i++) {
                Resource resource = targetList.get(i);
                if (i == length - 1) {
                    sb.append(resource.getKey());
                } else {
                    sb.append(resource.getKey() + ",");
                }
            }
            String ids = sb.toString();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("ids", new StringBody(ids, Charset.forName("UTF-8")));
            if(callback!=null){
                // Runs only after the form is built, so a failure while building it produces no
                // callback at all.
                callback.onRequestStarted(null);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Result result = new LoaderHelper().load(appContext, url, multipartEntity);
                    if (!StringUtil.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.onRequestFinished(null, result);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyResourcesDeleted(List<Resource> targetList){
        for (ResourceChangeListener changeListener : changeListeners) {
            if (changeListener != null) {
                changeListener.onResourcesDeleted(targetList);
            }
        }
    }

    /**
     * Builds the same ids-only form as deleteResources and posts it to the collect URL; both
     * callback calls get null as the target.
     */
    public void collectResources(final Context ctx, final List<Resource> targetList, final OperationCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = ctx.getApplicationContext();
        final String url = ApiUrls.getCollectResourcesUrl();
        try {
            StringBuilder sb = new StringBuilder();
            int length = targetList.size();
            for (int i = 0; i < length; i++) {
                Resource resource = targetList.get(i);
                if (i == length - 1) {
                    sb.append(resource.getKey());
                } else {
                    sb.append(resource.getKey() + ",");
                }
            }
            String ids = sb.toString();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("ids", new StringBody(ids, Charset.forName("UTF-8")));
            if(callback!=null){
                callback.onRequestStarted(null);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Result result = new LoaderHelper().load(appContext, url, multipartEntity);
                    if (!StringUtil.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.onRequestFinished(null, result);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells change listeners that a refresh happened. Neither refresh path calls it, so callers
     * invoke it themselves when needed.
     */
    public void notifyRefreshed(){
        for (ResourceChangeListener changeListener : changeListeners) {
            if (changeListener != null) {
                changeListener.onRefreshed();
            }
        }
    }

    /**
     * Posts creatorId, the parent's folder-info cfid and the target's key as "id". Both callback
     * calls receive target.
     */
    public void renameResource(final Context ctx, final Resource parent, final Resource target, final OperationCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = ctx.getApplicationContext();
        final String url = ApiUrls.getRenameResourceUrl();
        try {
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("creatorId", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
            multipartEntity.addPart("cfid", new StringBody(ResourceUtils.getFolderInfo(parent).getCfid() + "", Charset.forName("UTF-8")));
            // String concatenation turns the key into text for the form field.
            multipartEntity.addPart("id", new StringBody(target.getKey() + "", Charset.forName("UTF-8")));
            if(callback!=null){
                callback.onRequestStarted(target);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Result result = new LoaderHelper().load(appContext, url, multipartEntity);
                    if (!StringUtil.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.onRequestFinished(target, result);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyResourceRenamed(Resource resource){
        for (ResourceChangeListener changeListener : changeListeners) {
            if (changeListener != null) {
                changeListener.onResourceRenamed(resource);
            }
        }
    }

    /**
     * Builds the same three form fields as renameResource and posts them to the update URL,
     * reporting with target in both callback calls.
     */
    public void updateResource(final Context ctx, final Resource parent, final Resource target, final OperationCallback callback){
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final Context appContext = ctx.getApplicationContext();
        final String url = ApiUrls.getUpdateResourceUrl();
        try {
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("creatorId", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
            multipartEntity.addPart("cfid", new StringBody(ResourceUtils.getFolderInfo(parent).getCfid() + "", Charset.forName("UTF-8")));
            multipartEntity.addPart("id", new StringBody(target.getKey() + "", Charset.forName("UTF-8")));
            if(callback!=null){
                callback.onRequestStarted(target);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Result result = new LoaderHelper().load(appContext, url, multipartEntity);
                    if (!StringUtil.isEmpty(result.getRawData())) {
                        DataParser.parseResultStatus(appContext, result);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.onRequestFinished(target, result);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    /**
     * Replaces any earlier provider; clearResourceProvider sets it back to null.
     */
    public void setResourceProvider(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public void clearResourceProvider(){
        this.resourceProvider = null;
    }
}
