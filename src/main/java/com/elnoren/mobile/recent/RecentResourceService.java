package com.elnoren.mobile.recent;

import android.app.Activity;
import android.content.Context;

import com.elnoren.core.AppContextHolder;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the user's recent-use records in step with the recent server (RecentRecordService): fetches
 * the server's records into the local store, and sends pins and removals made here.
 */
public class RecentResourceService {

    private static final RecentResourceService INSTANCE = new RecentResourceService();

    public static RecentResourceService getInstance() {
        return INSTANCE;
    }

    private RecentResourceService() {
    }

    private RecentRecordService api() {
        return NetworkManager.getInstance().build(RecentRecordService.baseUrl).create(RecentRecordService.class);
    }

    /**
     * Fetches the server's recent records ({@code result, channelList}) and adds them to the local
     * store of the current account.
     */
    public void fetchRecentResources(Activity activity) {
        final Context context = activity.getApplicationContext();
        api().getRecentRecords(RecentRecordManager.MAX_RECORD_COUNT).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    List<Resource> resources = new ArrayList<>();
                    if (ResourceParser.parse(response.body().string(), resources) != 1) {
                        return;
                    }
                    List<ResourceLog> logs = new ArrayList<>();
                    for (Resource resource : resources) {
                        ResourceLog log = RecentRecordManager.buildResourceLog(context, resource);
                        if (log != null) {
                            logs.add(log);
                        }
                    }
                    if (!logs.isEmpty()) {
                        RecentRecordManager.getInstance().addRecords(context, logs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /** Tells the server a record was removed here. */
    public void resetRecentResources(String cataid, String key) {
        api().deleteRecord(cataid, key).enqueue(IGNORED);
    }

    /** Removes a record from the local store of the current account and from the server. */
    public void remove(String cataid, String key) {
        Context context = AppContextHolder.getContext();
        if (context != null && !AccountManager.getInstance().isAccountIncomplete()) {
            ResourceLogDao.getInstance(context).deleteResource(
                    AccountManager.getInstance().getCurrentAccount().getUid(), cataid, key);
        }
        resetRecentResources(cataid, key);
    }

    /** Sends a record with its pin state (topsign 1 pinned, 0 not) and its content to the server. */
    public void uploadResourceWithType(String cataid, String key, int topsign, ResourceLog resourceLog) {
        String content = "";
        if (resourceLog != null && resourceLog.getResourceJson() != null) {
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(resourceLog.getResourceJson());
                content = json.optString("content");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        api().addRecord(cataid, key, topsign, content).enqueue(IGNORED);
    }

    private static final Callback<ResponseBody> IGNORED = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };
}
