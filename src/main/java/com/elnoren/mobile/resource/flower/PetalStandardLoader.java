/*
 * Background task that makes sure the petal standard values in the local database are current. It
 * reports the outcome as a PetalsStandardValue with load result 1 (local rows kept), 2 (new rows
 * downloaded and saved) or 0 (download failed). Two preference entries decide the path:
 * petalVersion holds the server data version last saved, and flowerVersion must equal
 * FLOWER_VERSION. When both are set and rows of both flower types are stored, only the server's
 * version number is fetched. Otherwise, or when the server is newer, the full set is downloaded,
 * written to the database, and both versions are saved.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.util.GsonUtils;
import com.elnoren.mobile.resource.flower.petalstandard.PetalStandardDao;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 获取花瓣标准值
 */
@NBSInstrumented
public class PetalStandardLoader extends MyAsyncTask<String, Void, Object> {
    private SharedPreferences preferences;
    /**
     * Sent with both server calls and stored as flowerVersion. Changing it makes
     * isFlowerVersionCurrent fail, so the next run downloads the full set again.
     */
    private final int FLOWER_VERSION = 7;
    private Context context;
    private TaskCallback callback;

    public PetalStandardLoader(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("sf_petalstandardvalue", Context.MODE_PRIVATE);
    }

    @Override
    protected Object doInBackground(String... params) {
        return loadPetalStandardValues(params);
    }

    @Override
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    protected Object loadPetalStandardValues(String... params) {
        boolean hasStandardValues = FlowerRepository.getInstance().hasStandardValues(context);
        PetalsStandardValue data;
        // All three checks must pass to skip the full download: a saved petalVersion (-1 means
        // none), a matching flowerVersion, and stored rows of both flower types.
        if (getLocalVersion() != -1 && isFlowerVersionCurrent() && hasStandardValues) {
            String inter = NetworkUtils.requestGet(ApiUrls.getSuperFlowerConfigs(0, 1, FLOWER_VERSION), false);// 获取数据版本号
            // A failed version request yields -50. For example, a local version of 3 against a
            // server version of 5 refreshes. If the request fails instead, 3 < -50 is false, so
            // the local rows are kept.
            int version = parseVersion(inter);// 版本号
            if (isOutdated(version)) {
                data = refreshStandardValues();
            } else {
                data = new PetalsStandardValue();
                data.setLoadResult(FlowerRepository.TYPE_ONE);
            }
        } else {// 本地数据不完整
            data = refreshStandardValues();
        }
        return data;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }
        // Dropping the callback after one delivery stops it from firing twice and releases
        // whatever it references.
        callback = null;
    }

    private PetalsStandardValue refreshStandardValues() {
        String result = NetworkUtils.requestGet(ApiUrls.getSuperFlowerConfigs(0, 0, FLOWER_VERSION), false);// 根据版本号获取数据
        PetalsStandardValue data = parseStandardValues(result);
        // The database and preferences are written only after a successful parse, so on failure
        // the old rows and versions stay untouched. The versions are saved after the rows are
        // written.
        if (data.getLoadResult() == FlowerRepository.TYPE_TWO) {
            saveFlowerItems(data.getFlower());// 数据库缓存标准值集合
            saveVersion(data.getVersion());// 存储新的版本号
            saveFlowerVersion();
        }
        return data;
    }

    private int parseVersion(String version) {
        // -50 marks an empty body, a result flag other than 1, or malformed JSON. optInt gives 0
        // when the flag is absent, which also ends in -50.
        if (StringUtils.isEmpty(version)) {
            return -50;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(version);
            int result = json.optInt("result");
            if (result == 1) {
                JSONObject msgJson = json.optJSONObject("msg");
                return msgJson.optInt("version");
            } else {
                return -50;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -50;
    }

    private PetalsStandardValue parseStandardValues(String value) {
        PetalsStandardValue data = new PetalsStandardValue();
        if (StringUtils.isEmpty(value)) {
            data.setLoadResult(0);
            return data;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(value);
            int result = json.optInt("result");
            if (result == 1) {
                JSONObject msgJson = json.optJSONObject("msg");
                int version = msgJson.optInt("version");
                List<PetalStandardValueItem> petalStandardValueItemList = GsonUtils.parseList(msgJson.optString("flower"), PetalStandardValueItem.class);
                data.setFlower(petalStandardValueItemList);
                // TYPE_TWO marks freshly downloaded data, which refreshStandardValues then stores.
                data.setLoadResult(FlowerRepository.TYPE_TWO);
                data.setVersion(version);
            } else {
                data.setLoadResult(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            data.setLoadResult(0);
        }
        return data;
    }

    private int getLocalVersion() {
        return preferences.getInt("petalVersion", -1);
    }

    private boolean isFlowerVersionCurrent() {
        int flowerVersion = preferences.getInt("flowerVersion", 0);
        return flowerVersion == FLOWER_VERSION;
    }

    private boolean isOutdated(int version) {
        int localVersion = getLocalVersion();
        // The comparison is strict, so an equal server version keeps the local rows.
        return localVersion < version ? true : false;
    }

    private void saveVersion(int version) {
        // commit writes synchronously, and here it runs on the task's background thread.
        preferences.edit().putInt("petalVersion", version).commit();
    }

    private void saveFlowerVersion() {
        preferences.edit().putInt("flowerVersion", FLOWER_VERSION).commit();
    }

    private void saveFlowerItems(List<PetalStandardValueItem> petalStandardValueItemList) {
        PetalStandardDao petalStandardDao = PetalStandardDao.getInstance(context);
        // Both flower types are deleted before saving, so afterwards the table holds only the
        // downloaded list, even if that list lacks one of the types.
        petalStandardDao.deleteByFlowerType("2");
        petalStandardDao.deleteByFlowerType("1");
        for (int i = 0; i < petalStandardValueItemList.size(); i++) {
            petalStandardDao.save(petalStandardValueItemList.get(i));
        }
    }
}
