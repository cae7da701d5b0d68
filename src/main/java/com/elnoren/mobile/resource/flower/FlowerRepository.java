/*
 * Central entry point for three flower data loads, each reporting through a small callback
 * interface that tolerates a null callback. Petal standard values come from PetalStandardLoader,
 * which caches them in the local database. User flowers have three alternative paths: a
 * LoaderManager loader, a Retrofit call, or a ListRequestTask on a shared executor. Sub flowers
 * come from SubFlowerLoader. The two user-flower paths that take a LoaderManager destroy LOADER_ID
 * first, so starting either cancels a pending loader-based load. TYPE_ONE and TYPE_TWO serve both
 * as flower type ids and as load result codes.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.util.ErrorMessageUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.resource.FlowerDataList;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.petalstandard.PetalStandardDao;
import com.gartetor.loader.DataListLoader;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 花瓣统计仓库
 * 统一管理花瓣相关数据的加载（标准值、用户花瓣、子花瓣）。
 */
public class FlowerRepository {
    /**
     * A single loader id for user flowers, so each LoaderManager holds at most one loader-based
     * user flower load.
     */
    private static final int LOADER_ID = 0xff21;

    /**
     * Static, so every ListRequestTask started from loadUserFlowersTask on any instance runs on
     * this one executor.
     */
    private static Executor executor = ExecutorFactory.newExecutor(1, 1, 9999);
    /**
     * As load results, TYPE_ONE means the local standard values are current and TYPE_TWO means
     * fresh values were downloaded and saved. hasStandardValues uses the same two numbers as the
     * flower types that must both be stored.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    private static volatile FlowerRepository instance;

    // ==================== 单例管理 ====================

    public static FlowerRepository getInstance() {
        // The null check is repeated inside the lock, so threads racing here build only one
        // instance. The constructor is public, so other instances can exist anyway.
        if (instance == null) {
            synchronized (FlowerRepository.class) {
                if (instance == null) {
                    instance = new FlowerRepository();
                }
            }
        }
        return instance;
    }

    public FlowerRepository() {
    }

    // ==================== 标准值加载 ====================

    /**
     * 检查是否已有本地标准值
     */
    public boolean hasStandardValues(Context context) {
        // True only when the DAO reports stored rows for both types 1 and 2. PetalStandardLoader
        // uses this to decide whether a version check alone is enough.
        return PetalStandardDao.getInstance(context).hasFlowerTypes(TYPE_ONE, TYPE_TWO);
    }

    /**
     * 加载花瓣标准值（本地缓存或网络）
     *
     * @param callback 加载结果回调
     */
    public synchronized void loadStandardValues(Context context, StandardValueCallback callback) {
        // The task keeps the application context, so it holds no Activity passed in by the caller.
        // The lock covers only building and starting the task; the network and database work runs
        // later in the background.
        Context appContext = context.getApplicationContext();
        PetalStandardLoader loader = new PetalStandardLoader(appContext);
        loader.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // A null result gives neither onResult nor onFailed, so callers get no reply in
                // that case.
                if (result == null) {
                    return;
                }
                PetalsStandardValue data = (PetalsStandardValue) result;
                int loadResult = data.getLoadResult();
                // PetalStandardLoader produces 1, 2 or 0. A 0 comes from an empty response, a
                // result flag other than 1, or bad JSON, and it reaches onFailed.
                if (loadResult == TYPE_ONE || loadResult == TYPE_TWO) {
                    if (callback != null) {
                        callback.onResult(loadResult);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
        loader.execute();
    }

    public interface StandardValueCallback {
        /**
         * @param flag 2:新数据 1:本地数据
         */
        void onResult(int flag);

        void onFailed();
    }

    // ==================== 用户花瓣加载 ====================

    /**
     * 加载用户花瓣列表（通过LoaderManager）
     *
     * @param loaderManager LoaderManager
     * @param uids          用户UID
     * @param callback      加载回调
     */
    public void loadUserFlowers(Context context, LoaderManager loaderManager, String tongId,
                                String uids, String puids, UserFlowerCallback callback) {
        // initLoader reuses an existing loader with the same id and ignores the new bundle.
        // Destroying the loader first forces a fresh one built from this request.
        loaderManager.destroyLoader(LOADER_ID);
        // An empty tongId returns without any callback, after the previous loader has already been
        // destroyed.
        if (StringUtils.isEmpty(tongId)) {
            return;
        }
        // Values are paired with names by position, so uids goes under "uids" and puids under
        // "puids".
        ArrayList<NameValuePair> nameValuePairs = ApiUrls.toNameValuePairs(
                new String[]{"uids", "puids"},
                (Object[]) new String[]{uids, puids});
        String url = ApiUrls.getUserTong(tongId);
        Bundle bundle = new Bundle();
        // The URL and parameters reach DataListLoader only through this bundle, which is handed
        // over in onCreateLoader.
        bundle.putSerializable("nameValuePairs", nameValuePairs);
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID, bundle, new UserFlowerLoaderCallbacks(context, loaderManager, callback));
    }

    public interface UserFlowerCallback {
        void onLoaded(List<UserFlower> data);

        void onError(String message);
    }

    /**
     * Retrofit 方式加载用户花瓣列表
     *
     * @param context  上下文
     * @param uids     用户UID
     * @param callback 加载回调
     */
    public void fetchUserFlowers(final Context context, String tongId, String uids, String puids, final UserFlowerCallback callback) {
        // The parser turns the raw body into TDataList<UserFlower>. The anonymous TypeToken
        // subclass keeps the generic argument that erasure would drop, so Gson builds UserFlower
        // elements.
        FlowerApi userFlowerApi = NetworkManager
                .getInstance()
                .setParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody response) throws IOException {
                        return toUserFlowers(response);
                    }

                    public TDataList<UserFlower> toUserFlowers(ResponseBody response) throws IOException {
                        String json = response.string();
                        TDataList<UserFlower> result = null;
                        result = (TDataList<UserFlower>) GsonProvider.fromJson(json, new TypeToken<TDataList<UserFlower>>() {
                        }.getType());
                        return result;
                    }
                })
                .setBaseUrl("http://learn.example/")
                .create(FlowerApi.class);
        // The last argument is fixed at 1 for every call. enqueue runs the request in the
        // background, and on Android Retrofit delivers onResponse and onFailure on the main
        // thread.
        userFlowerApi.getUserTong(tongId, uids, puids, 1).enqueue(new Callback<TDataList<UserFlower>>() {
            @Override
            public void onResponse(Call<TDataList<UserFlower>> call, Response<TDataList<UserFlower>> response) {
                if (response == null) {
                    return;
                }
                // body() can be null for a non-2xx HTTP response; that is passed on as an error.
                TDataList<UserFlower> result = response.body();
                if (result == null) {
                    if (callback != null) {
                        callback.onError(response.message());
                    }
                    return;
                }
                // A result flag of 1 means success. Any other value sends the server's errorMsg to
                // onError.
                if (result.getResult() == 1) {
                    if (callback != null) {
                        callback.onLoaded(result.getData().getList());
                    }
                } else {
                    String errorMsg = result.getErrorMsg();
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                }
            }

            @Override
            public void onFailure(Call<TDataList<UserFlower>> call, Throwable t) {
                // Transport failures are turned into a readable message, which is looked up with
                // the application context.
                String errorMessage = ErrorMessageUtil.getErrorMessage(context.getApplicationContext(), t);
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            }
        });
    }

    /**
     * 加载用户花瓣列表（通过 ListRequestTask）
     *
     * @param context       上下文
     * @param loaderManager LoaderManager
     * @param uids          用户UID
     * @param callback      加载回调
     */
    public void loadUserFlowersTask(final Context context, LoaderManager loaderManager, String tongId,
                                   String uids, String puids, final UserFlowerCallback callback) {
        // Also destroys the loader-based request, so this path cancels a pending loadUserFlowers.
        // It does not cancel an earlier task already on the executor.
        loaderManager.destroyLoader(LOADER_ID);
        if (StringUtils.isEmpty(tongId)) {
            return;
        }
        ArrayList<NameValuePair> params = ApiUrls.toNameValuePairs(
                new String[]{"uids", "puids"},
                (Object[]) new String[]{uids, puids});
        String url = ApiUrls.getUserTong(tongId);
        ListRequestTask<UserFlower> listRequestTask = new ListRequestTask<UserFlower>(context, url, params, UserFlower.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TDataList<UserFlower> tdata = (TDataList<UserFlower>) result;
                if (tdata.getResult() == 1) {
                    List<UserFlower> list = tdata.getData().getList();
                    if (callback != null) {
                        callback.onLoaded(list);
                    }
                } else {
                    String errorMsg = tdata.getErrorMsg();
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                }
            }
        });
        listRequestTask.executeOnExecutor(executor);
    }

    /**
     * A non-static inner class; each loadUserFlowers call creates its own instance that carries
     * that caller's context, manager and callback.
     */
    private class UserFlowerLoaderCallbacks implements android.support.v4.app.LoaderManager.LoaderCallbacks<TDataList<UserFlower>> {
        private Context context;
        private LoaderManager loaderManager;
        private UserFlowerCallback callback;

        public UserFlowerLoaderCallbacks(Context context, LoaderManager loaderManager, UserFlowerCallback callback) {
            this.context = context;
            this.loaderManager = loaderManager;
            this.callback = callback;
        }

        @Override
        public Loader<TDataList<UserFlower>> onCreateLoader(int id, Bundle args) {
            Loader<TDataList<UserFlower>> loader = null;
            // Only LOADER_ID gets a loader; any other id yields null.
            if (id == LOADER_ID) {
                loader = new DataListLoader<UserFlower>(context, args, UserFlower.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<UserFlower>> loader, TDataList<UserFlower> tdata) {
            deliverResult(loader, tdata);
        }

        @Override
        public void onLoaderReset(Loader<TDataList<UserFlower>> loader) {
        }

        public void deliverResult(Loader<TDataList<UserFlower>> loader, TDataList<UserFlower> tdata) {
            // Destroying the loader before delivering makes each load report once. Without it, the
            // LoaderManager could deliver the cached result again, for example when the host
            // restarts.
            loaderManager.destroyLoader(LOADER_ID);
            if (tdata.getResult() == 1) {
                List<UserFlower> list = tdata.getData().getList();
                if (callback != null) {
                    callback.onLoaded(list);
                }
            } else {
                String errorMsg = tdata.getErrorMsg();
                if (callback != null) {
                    callback.onError(errorMsg);
                }
            }
        }
    }

    // ==================== 子花瓣加载 ====================

    /**
     * 加载子花瓣列表
     *
     * @param context  上下文
     * @param cataId   资源分类ID
     * @param keys     资源列表
     * @param callback 加载回调
     */
    public void loadSubFlowers(Context context, String cataId, List<Resource> keys,
                               FlowerListCallback callback) {
        // Null or empty keys return without any callback.
        if (keys == null || keys.isEmpty()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SubFlowerLoader loader = new SubFlowerLoader(appContext);
        // The resources are handed to the loader as they are. The loader keeps only those whose
        // cataid equals its fixed value, and the cataId below selects the request URL.
        loader.setResources(keys);
        loader.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // SubFlowerLoader returns null when no key matched, so that case ends here with no
                // callback.
                if (result == null) {
                    return;
                }
                FlowerDataList data = (FlowerDataList) result;
                int r = data.getResult();
                // Only result 1 delivers data. Any other code, including 0 from a failed request,
                // goes to onError with the loader's message.
                if (r == TYPE_ONE) {
                    if (callback != null) {
                        callback.onLoaded(data.getData());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(data.getErrorMsg());
                    }
                }
            }
        });
        // cataId becomes params[0] in SubFlowerLoader.doInBackground.
        loader.execute(cataId);
    }

    public interface FlowerListCallback {
        void onLoaded(List<SubFlowerData> data);

        void onError(String message);
    }
}
