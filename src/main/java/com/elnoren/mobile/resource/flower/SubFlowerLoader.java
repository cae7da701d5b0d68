/*
 * Background task that fetches count data for a set of resource keys and wraps it in a
 * FlowerDataList. By default the keys come from the resource list given through setResources,
 * filtered by cataid. After setUseAccount(true), they come from ResourceDao for the current
 * account instead. The cataId arrives as the first execute parameter. The keys are joined with
 * commas and posted as one ids parameter, ResourceParser turns the returned data into
 * SubFlowerData, and the result reaches the callback once.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.FlowerDataList;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Description:
 * 子花瓣加载器
 */

@NBSInstrumented
public class SubFlowerLoader extends MyAsyncTask<String, Void, Object> {

    private TaskCallback callback;
    private Context context;
    private List<Resource> resources;
    /**
     * False by default, so setResources must be called before execute unless setUseAccount(true)
     * is used.
     */
    private boolean useAccount;

    public SubFlowerLoader(Context context) {
        this.context = context;
        useAccount = false;
    }

    @Override
    protected Object doInBackground(String... params) {
        return loadSubFlowers(params);
    }

    @Override
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    protected Object loadSubFlowers(String... params) {
        // Returns null when no cataId was passed or no key was found, and FlowerRepository then
        // gives no callback.
        if (params == null || params.length <= 0) {
            return null;
        }
        String cataId = params[0];
        List<String> keys = null;
        if (useAccount) {
            keys = ResourceDao.getInstance(context).getKeys(AccountManager.getInstance().getCurrentAccount().getUid(), cataId);
        } else {
            keys = filterFlowerKeys(resources);
        }
        if (keys == null || keys.isEmpty()) {
            return null;
        }
        String idsValue = joinKeys(keys);

        String clone = ApiUrls.getRecDatasCnts(cataId);
        FlowerDataList result = new FlowerDataList();
        try {
            String out = NetworkUtils.requestPost(clone, buildIdsParams(idsValue));
            ArrayList<SubFlowerData> subFlowerDatas = new ArrayList<>();
            // An empty response leaves result and data unset on the returned object.
            if (!StringUtils.isEmpty(out)) {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(out);
                int resultValue = jsonObject.optInt("result");
                result.setResult(resultValue);
                // Only result 1 carries data. Other values keep the server's errorMsg for the
                // caller.
                if (resultValue == 1) {
                    String dataString = jsonObject.optString("data");
                    ResourceParser.parseSubFlowers(keys, dataString, subFlowerDatas);
                    result.setData(subFlowerDatas);
                } else {
                    result.setErrorMsg(jsonObject.optString("errorMsg"));
                }
            }
        } catch (Exception e) {
            // Any exception from the request or parsing becomes result 0 with a fixed message,
            // which FlowerRepository passes to onError.
            e.printStackTrace();
            result.setResult(0);
            result.setErrorMsg("获取数据出错");
        }
        // The key list is emptied only after parseSubFlowers has used it.
        if (keys != null && !keys.isEmpty()) {
            keys.clear();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }
        callback = null;
    }

    private String joinKeys(List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return null;
        }
        // Builds a comma-separated string with no trailing comma: keys a, b and c become "a,b,c".
        String idsValue = "";
        for (int i = 0; i < keys.size(); i++) {
            if (i == keys.size() - 1) {
                idsValue += keys.get(i);
            } else {
                idsValue += keys.get(i) + ",";
            }
        }
        return idsValue;
    }

    private List<NameValuePair> buildIdsParams(String idsValues) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("ids", idsValues));
        return pairs;
    }

    private List<String> filterFlowerKeys(List<Resource> resources) {
        List<String> keys = new ArrayList<>();
        // Only resources whose cataid equals this literal are requested; all others are skipped
        // without error.
        String knowStreamDB = "100000001";
        for (int i = 0; i < resources.size(); i++) {
            if (StringUtils.isEqual(resources.get(i).getCataid(), knowStreamDB)) {
                keys.add(resources.get(i).getKey());
            }
        }
        return keys;
    }

    public void setResources(List<Resource> resources) {
        // The list is kept by reference and read later, when the task runs in the background.
        this.resources = resources;
    }

    /**
     * 设置子花瓣加载器使用的数据源方式；true表示使用账号内本地资源记录，false表示使用外部传递的资源列表。
     */
    public void setUseAccount(boolean useAccount) {
        this.useAccount = useAccount;
    }

}
