/*
 * Opens the resource selector for the web page and forwards whatever the user picks as a
 * CLIENT_SELECT_RES event. handleProtocol builds the selector intent from the optional JSON
 * request and registers resourceListener on the shared SelectedResources instance. It then starts
 * the selector screen. The listener serializes each non-empty selection with Gson and triggers the
 * event. onDestroy clears the listener, so the shared instance no longer calls into this protocol
 * once the page is gone.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.SelectedResources.SelectionListener;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment.OPEN_MODE;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JS协议 -- 选择资源
 */
@JsProtocol(protocolName = "CLIENT_SELECT_RES")
public class SelectResourceProtocol extends BaseJsProtocol {

    /**
     * The listener copies the selection into a fresh list before serializing it. The Gson text is
     * then wrapped as the selectInfo string, e.g. {"selectInfo":"[{...}]"}. A null or empty
     * selection sends nothing.
     */
    private SelectionListener resourceListener = new SelectionListener() {

        @Override
        public void onSelectionChanged(List<Resource> resList) {
            if(resList!=null&&!resList.isEmpty()){
                List<Resource> selectedResList = new ArrayList<>();
                selectedResList.addAll(resList);
                try {
                    Gson gson = GsonProvider.getGson();
                    String jsonStr =gson.toJson(selectedResList);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("selectInfo",jsonStr);

                    trigger("CLIENT_SELECT_RES", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private int ignoreEmptyFolder = 0;

    public SelectResourceProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {

        try {

            Intent intent = null;
            // With no request data, the selector opens in plain local-select mode without any of
            // the filters below.
            if (StringUtils.isEmpty(data)) {
                intent = ResourceSelectorFragment.createIntent(activity, OPEN_MODE.LOCAL_SELECT.ordinal(), false);
            } else {
                List<String> cataidList = new ArrayList<>();
                List<String> suffixList = new ArrayList<>();
                JSONObject jsData = new JSONObject(data);
                int isSingle = jsData.optInt("enableSingleSelctedEvent", 0);
                JSONArray jsCataid = jsData.optJSONArray("cataidList");
                if (jsCataid != null) {
                    for (int i = 0; i < jsCataid.length(); ++i) {
                        JSONObject item = jsCataid.optJSONObject(i);
                        String id = item.optString("cataid");
                        // The loop skips this id and it is appended after the loop, so 100000017
                        // appears exactly once, always last. For example, the input [A, 100000017,
                        // B] gives [A, B, 100000017].
                        if (!StringUtils.equals(id, "100000017")) {
                            cataidList.add(id);
                        }
                    }
                }
                cataidList.add("100000017");
                JSONArray jsSuffix = jsData.optJSONArray("suffixList");
                if (jsSuffix != null) {
                    for (int i = 0; i < jsSuffix.length(); ++i) {
                        JSONObject item = jsSuffix.optJSONObject(i);
                        String id = item.optString("suffix");
                        suffixList.add(id);
                    }
                }
                // Any suffix filter also adds 100000019 if it is absent. For example, [A,
                // 100000017] with the suffix pdf becomes [A, 100000017, 100000019].
                if (suffixList.size()>0){
                    if (!cataidList.contains("100000019")){
                        cataidList.add("100000019");
                    }
                }
                ignoreEmptyFolder = jsData.optInt("ignoreEmptyFolder", 0);
                boolean filterFile =false;
                // Any non-zero ignoreEmptyFolder value, not only 1, turns filtering on.
                if (ignoreEmptyFolder!=0){
                    filterFile = true;
                }
                intent = ResourceSelectorFragment.createIntent(activity, OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false,cataidList , suffixList, isSingle,filterFile);
            }
            // The listener is set before the screen starts, so the first selection made there is
            // delivered to this protocol.
            SelectedResources.getInstance().setListener(resourceListener);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        resourceListener = null;
        SelectedResources.getInstance().setListener(null);
        super.onDestroy();
    }
}
