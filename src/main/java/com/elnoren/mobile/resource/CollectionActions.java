/*
 * Collects one or several resources into a folder the user picks, and removes or deletes a
 * collected resource after a confirmation dialog. The public methods open a chooser or dialog on
 * the calling thread. The network request and the local database writes then run on a new
 * background thread, and results come back through the Handler to the thread that built this
 * object. Callers get CollectCallback.onStart before the work and onFinished after it, unless the
 * context reports finishing. Successful writes also post list refreshes and a task-state
 * notification.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.ui.FolderSelector;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActions {

    /**
     * The mode sets the request shape and the parsing. Single mode sends no srcFolderId and parses
     * only a status. Multiple mode sends srcFolderId and parses a Resource out of the reply.
     */
    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTIPLE = 1;

    /**
     * Handler() with no looper binds to the thread that constructs this object, so that thread
     * needs a Looper. Every result and refresh runnable below is posted back to it.
     */
    private Handler handler = new Handler();

    /**
     * Wraps the resource in a one-element list so single and batch collection share chooseFolder.
     * Nothing is sent until a folder is picked.
     */
    public void collectResource(Context context, final Resource resource, final CollectCallback callback) {
        List<Resource> resources = new ArrayList<Resource>();
        resources.add(resource);
        chooseFolder(context, resources, MODE_SINGLE, callback);
    }

    public void collectResources(Context context, List<Resource> resources, final CollectCallback callback) {
        chooseFolder(context, resources, MODE_MULTIPLE, callback);
    }

    /**
     * Shows a ResourceSelector and goes on to saveToFolder with the picked folder's cfid. The
     * Resource handed to the listener is not used. If no folder is picked, neither callback method
     * runs.
     */
    private void chooseFolder(final Context context, final List<Resource> resources,
                              final int mode, final CollectCallback callback) {
        ResourceSelector selector = new ResourceSelector(context);
        selector.setSelectListener(new FolderSelector.ResourceSelectListener() {
            @Override
            public void onResourceSelected(long cfid, Resource resource) {
                saveToFolder(context, cfid, resources, mode, callback);
            }
        });
        selector.show();
    }

    private void saveToFolder(final Context context, final long cfid, final List<Resource> resources,
                              final int mode, final CollectCallback callback) {
        // DAO and parser calls on the worker use the application context. The original context is
        // used just for the finishing checks before onFinished.
        final Context appContext = context.getApplicationContext();

        // Guests are sent to login and get neither onStart nor onFinished.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        // The success text depends on the mode and the failure text is fixed. Which of the two is
        // passed is decided from result's status when onFinished runs.
        final String successMessage = mode == MODE_SINGLE ? "已收藏到我的-收藏" : "你已收藏了全部资源";
        // Shared between the worker and the posted runnables. Its status decides both the local
        // writes and the text given to onFinished.
        final Result result = new Result();

        if (callback != null) {
            callback.onStart();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // folders and resources already in the collection are skipped
                List<Resource> sources = new ArrayList<Resource>();
                for (Resource res : resources) {
                    if (StringUtils.isEqual(res.getCataid(), "100000017")) continue;
                    // The existence check is made against the local database by the current uid,
                    // cataid and key, so a resource already stored for this account is not sent
                    // again.
                    if (ResourceDao.getInstance(appContext).exists(AccountManager.getInstance().getAccount().getUid(),
                            res.getCataid(), res.getKey())) continue;
                    sources.add(res);
                }
                // When nothing is left to send, no request is made and onFinished gets result's
                // initial status.
                if (sources.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtils.isFinishing(context) && callback != null) {
                                callback.onFinished(result.getStatus(), result.getStatus() == 1 ? successMessage : "收藏失败");
                            }
                        }
                    });

                    return;
                }

                JSONArray jsonArray = new JSONArray();
                for (Resource res : sources) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("key", res.getKey());
                        jsonObject.put("cataid", res.getCataid());
                        jsonObject.put("content", res.getContent());
                        // source stays 0 when the content cannot be parsed or has no _source_
                        // field. The inner catch keeps the entry in the array in that case.
                        int source = 0;
                        try {
                            source = NBSJSONObjectInstrumentation.init(res.getContent()).optInt("_source_");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        jsonObject.put("source", source);
                        jsonArray.put(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    String apiUrl = ApiUrls.getCollectResourcesUrl();
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("puid", new StringBody(
                            AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
                    // In multiple mode the source folder sent is the cfid of the first remaining
                    // resource. The cfids of the other resources are not sent.
                    if (mode == MODE_MULTIPLE) {
                        entity.addPart("srcFolderId", new StringBody(
                                (sources.get(0).getCfid() + ""), Charset.forName("UTF-8")));
                    }
                    entity.addPart("cfid", new StringBody(cfid + "", Charset.forName("UTF-8")));
                    entity.addPart("data", new StringBody(
                            !(jsonArray instanceof JSONArray) ? jsonArray.toString() :
                                    NBSJSONArrayInstrumentation.toString(jsonArray),
                            Charset.forName("UTF-8")
                    ));
                    // Network and parse errors are written into result by processError, so
                    // execution still reaches the status check and the final callback.
                    try {
                        String retVal = NetworkUtils.post(apiUrl, entity);
                        result.setRawData(retVal);
                        if (mode == MODE_MULTIPLE) {
                            DataParser.parseObject(appContext, result, Resource.class);
                        } else {
                            DataParser.parseResultStatus(appContext, result);
                        }
                    } catch (Exception e) {
                        DataParser.processError(appContext, result, e, null);
                    }
                    // Local rows are written only after the server reports status 1.
                    if (result.getStatus() == 1) {
                        if (mode == MODE_MULTIPLE) {
                            // the server returns a new folder holding the collected resources
                            Resource newSingle = (Resource) result.getData();
                            newSingle.setOwner(AccountManager.getInstance().getAccount().getUid());
                            newSingle.setUnitId(AccountManager.getInstance().getAccount().getFid());
                            // Worked example: if getNextOrder returns 10, the new folder gets
                            // order 9. With 3 sources, i starts at 9 - 4 = 5, and the resources
                            // get orders 6, 7 and 8, all below the folder.
                            int order = ResourceDao.getInstance(appContext).getNextOrder() - 1;
                            newSingle.setOrder(order);
                            ResourceDao.getInstance(appContext).saveResource(newSingle);

                            // The children are stored under the cfid taken from the returned
                            // folder's info, not under the cfid the user picked.
                            FolderInfo info = ResourceUtils2.getFolderInfo(newSingle);
                            int i = order - (sources.size() + 1);
                            for (Resource res : sources) {
                                // Each resource is pointed at the new folder and the current
                                // account for the save. Its original cfid, owner, unit id and
                                // order are then put back, so the caller's objects keep their
                                // prior values.
                                long sourceCfid = res.getCfid();
                                String sourceOwner = res.getOwner();
                                String sourceUnitId = res.getUnitId();
                                int sourceOrder = res.getOrder();

                                res.setCfid(info.getCfid());
                                res.setOwner(AccountManager.getInstance().getAccount().getUid());
                                res.setUnitId(AccountManager.getInstance().getAccount().getFid());
                                res.setOrder(++i);
                                // Skips the save when a row for this owner, cataid and key already
                                // exists.
                                if (!ResourceDao.getInstance(appContext).exists(
                                        res.getOwner(), res.getCataid(), res.getKey())) {
                                    ResourceDao.getInstance(appContext).saveResource(res);
                                }
                                res.setCfid(sourceCfid);
                                res.setOwner(sourceOwner);
                                res.setUnitId(sourceUnitId);
                                res.setOrder(sourceOrder);
                            }
                        } else {
                            // Single mode saves the one resource into the picked folder at
                            // getNextOrder minus one. It uses the same temporary swap and restore
                            // of fields as the batch path.
                            int order = ResourceDao.getInstance(appContext).getNextOrder() - 1;
                            Resource res = resources.get(0);
                            long sourceCfid = res.getCfid();
                            String sourceOwner = res.getOwner();
                            String sourceUnitId = res.getUnitId();
                            int sourceOrder = res.getOrder();

                            res.setCfid(cfid);
                            res.setOwner(AccountManager.getInstance().getAccount().getUid());
                            res.setUnitId(AccountManager.getInstance().getAccount().getFid());
                            res.setOrder(order);
                            if (!ResourceDao.getInstance(appContext).exists(
                                    res.getOwner(), res.getCataid(), res.getKey())) {
                                ResourceDao.getInstance(appContext).saveResource(res);
                            }
                            res.setCfid(sourceCfid);
                            res.setOwner(sourceOwner);
                            res.setUnitId(sourceUnitId);
                            res.setOrder(sourceOrder);
                        }
                        // The refreshes are posted before the onFinished runnable below. Both go
                        // to the same handler, so they run first.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ResourceManager.getInstanceForAccount(appContext).refreshResources(appContext);
                                TaskStateNotifier.getInstance().notifyTaskStateChanged(1);
                                MyAndFriendsSubDataFragment.refreshResource(appContext);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted on every path after the request, including after an exception caught
                // above.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isFinishing(context) && callback != null) {
                            callback.onFinished(result.getStatus(), result.getStatus() == 1 ? successMessage : "收藏失败");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Guests are sent to login without a dialog. For everyone else, the dialog text depends on
     * deletable, and the positive button starts removeFromCollection with that same flag.
     */
    public void confirmRemove(final Context context, final Resource resource, final CollectCallback callback) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        // deletable needs cataid 100000001 and a puid parsed from the content that matches the
        // current account's puid. Otherwise the remove-collection URL is used instead of the
        // delete URL.
        boolean deletable = StringUtils.isEqual(resource.getCataid(), "100000001")
                && StringUtils.isEqual(ResourceUtils2.parsePuid(resource.getContent()), AccountManager.getInstance().getAccount().getPuid());

        ConfirmDialog dialog = new ConfirmDialog(context);
        if (deletable) {
            dialog.setMessage(context.getString(R.string.something_xuexitong_isdeleteclloction, "(>_<)"));
        } else {
            dialog.setMessage(context.getString(R.string.something_xuexitong_isremoveclloction, "(>_<)"));
        }
        dialog.setNegativeButton(context.getString(R.string.something_xuexitong_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(context.getString(R.string.something_xuexitong_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removeFromCollection(context, resource, deletable, callback);
                    }
                });
        dialog.show();
    }

    /**
     * Sends one GET chosen by deletable and, on status 1, deletes the local row and posts a
     * refresh. It then reports the status to the callback with an empty message.
     */
    private void removeFromCollection(Context context, final Resource resource,
                                      final boolean deletable, final CollectCallback callback) {
        final Context appContext = context.getApplicationContext();

        final Result result = new Result();

        if (callback != null) {
            callback.onStart();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delete URL takes the key and cataid. The remove URL also takes the current
                // uid.
                String apiUrl = deletable
                        ? ApiUrls.getDeleteResourceUrl(resource.getKey(), resource.getCataid())
                        : ApiUrls.getRemoveCollectionUrl(AccountManager.getInstance().getAccount().getUid(), resource.getKey(), resource.getCataid());
                try {
                    String retVal = NetworkUtils.get(apiUrl);
                    result.setRawData(retVal);
                    DataParser.parseResultStatus(appContext, result);
                    // On success the local row is removed by uid, cataid and key on the worker,
                    // before the UI refresh is posted.
                    if (result.getStatus() == 1) {
                        ResourceDao.getInstance(appContext).deleteResource(AccountManager.getInstance().getAccount().getUid(),
                                resource.getCataid(), resource.getKey());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TaskStateNotifier.getInstance().notifyTaskStateChanged(1);
                                MyAndFriendsSubDataFragment.refreshResource(appContext);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, failure and caught exceptions alike. If the exception came
                // before setRawData, result keeps its initial status.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isFinishing(context) && callback != null) {
                            callback.onFinished(result.getStatus(), "");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * onStart runs on the thread that started the save or removal, before the worker starts.
     * onFinished runs on the handler thread with the result status, and is skipped when the
     * context reports finishing.
     */
    public interface CollectCallback {
        void onStart();

        void onFinished(int resultCode, String msg);
    }

}
