/*
 * Lets a web page pick files from one of three sources: the cloud disk, PC files shown in a web
 * page, or local files. handleProtocol first reads the JSON options into fields, then shows a
 * bottom menu. The chosen entry launches a screen for result from the fragment. onActivityResult
 * routes by request code. Cloud and local picks are sent back to the page as a JSON "selectInfo"
 * string under this protocol's name. The web page's value is forwarded as a CLIENT_WEB_EXTRAINFO
 * event. The options are kept in fields, so they carry over between calls.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @describe 选择文件
 */
@JsProtocol(name = "CLIENT_SELECT_CLOUDRES")
@NBSInstrumented
public class SelectCloudResProtocol extends BaseJsProtocol {

    /**
     * The three request codes must stay distinct because onActivityResult tells the sources apart
     * only by them.
     */
    private static final int REQUEST_CODE_WEB_EXTRA = 0x4901;

    private static final int REQUEST_CODE_CLOUD_LIST = 0x4902;

    private View view;

    private static final int REQUEST_CODE_LOCAL_FILE = 0x4903;

    public SelectCloudResProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Defaults used until options are parsed. Once a JSON option string is given, a missing
     * titleClick becomes false, not this true.
     */
    private boolean folderEnable = false;
    private boolean titleClick = true;
    private int maxSize = 10;
    private List<String> supports = new ArrayList<>();

    @Override
    public void handleProtocol(String optionStr) {
        parseOptions(optionStr);
        showSourcePicker();
    }

    private void parseOptions(String optionStr) {
        // An empty option string returns before supports is cleared, so options from an earlier
        // call stay in force.
        if (StringUtils.isEmpty(optionStr)) {
            return;
        }
        try {
            supports.clear();
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(optionStr);
            if (jsonObject == null) {
                return;
            }
            folderEnable = jsonObject.optBoolean("folderEnable", false);
            // Each key falls back to its default when absent. maxSize falls back to 10.
            titleClick = jsonObject.optBoolean("titleClick", false);
            maxSize = jsonObject.optInt("maxSize",10);
            JSONArray jsonArray = jsonObject.optJSONArray("supports");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each supports entry is expected to be a string and is added in order.
                    String suppo = (String) jsonArray.get(i);
                    supports.add(suppo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSourcePicker() {
        BottomOptionsWindow mBottomOptionsWindow = new BottomOptionsWindow();
        mBottomOptionsWindow.open(activity, getSourceNames());
        mBottomOptionsWindow.show(contentView);
        mBottomOptionsWindow.setListener(new BottomOptionsWindow.OptionListener() {
            @Override
            public void onOptionSelected(String s) {
                // The choice is matched by its label text, so these resource strings must match
                // those built in getSourceNames. An unmatched label does nothing.
                if (StringUtils.isEqual(s, activity.getResources().getString(R.string.pupop_window_local_file))) {
                    openLocalFiles();
                } else if (StringUtils.isEqual(s, activity.getResources().getString(R.string.pc_file))) {
                    openPcFiles();
                } else if (StringUtils.isEqual(s, activity.getResources().getString(R.string.mine_header_clond))) {
                    openCloudFiles();
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Menu order is cloud disk, PC files, then local files.
     */
    private List<String> getSourceNames() {
        List<String> sourceNames = new ArrayList<>();
        String fileFrom4 = activity.getResources().getString(R.string.mine_header_clond);
        String fileFrom3 = activity.getResources().getString(R.string.pc_file);
        String fileFrom1 = activity.getString(R.string.pupop_window_local_file);
        sourceNames.add(fileFrom4);
        sourceNames.add(fileFrom3);
        sourceNames.add(fileFrom1);

        return sourceNames;
    }

    private void openLocalFiles() {
        Intent intent = new Intent(getActivity(), FileManagerActivity.class);
        intent.putExtra("destination", "");
        intent.putExtra("mode", 2);
        // Launched from the fragment rather than the activity. The result list comes back directly
        // as the "data" extra.
        getFragment().startActivityForResult(intent, REQUEST_CODE_LOCAL_FILE);
    }

    private void openPcFiles() {
        WebViewerParams webViewerParams = new WebViewerParams();
        // The PC file page URL is built with maxSize, so it uses the same selection limit as the
        // cloud list.
        webViewerParams.setUrl(ApiUrls.getPcFileUrl(null,maxSize));
        webViewerParams.setUseClientTool(0);
        webViewerParams.setToolbarType(0);
        Intent webIntent = new Intent(activity, WebAppViewerActivity.class);
        webIntent.putExtra("webViewerParams", webViewerParams);
        getFragment().startActivityForResult(webIntent, REQUEST_CODE_WEB_EXTRA);
    }

    private void openCloudFiles() {
        // Both flags are inverted: true maps to 0 and false to 1. Options
        // {"folderEnable":true,"titleClick":false} give foldableFlag 0 and enableClickFlag 1.
        int  foldableFlag = folderEnable ? 0 : 1;
        int  enableClickFlag = titleClick ? 0 : 1;
        CloudFileListActivity.startForSelect(getFragment(), 1, maxSize, foldableFlag, enableClickFlag, supports, REQUEST_CODE_CLOUD_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, or null data, is ignored for every source, so the page
        // gets no event on cancel.
        if (requestCode == REQUEST_CODE_CLOUD_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The cloud list sits inside a bundle extra "data" under "selectedCloudList",
                    // while the local list is the "data" extra itself.
                    Bundle bundle = data.getBundleExtra("data");
                    if(bundle!=null) {
                        ArrayList<CloudDiskFile1> cloudDiskFileList = bundle.getParcelableArrayList("selectedCloudList");
                        if (cloudDiskFileList != null) {
                            sendSelectedFiles(cloudDiskFileList);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_WEB_EXTRA) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String value = data.getStringExtra("value");
                    // The web page's "value" string is forwarded as is, under a different event
                    // name than file picks.
                    trigger("CLIENT_WEB_EXTRAINFO", value);
                }
            }
        } else if (requestCode == REQUEST_CODE_LOCAL_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<CloudDiskFile1> cloudDiskFileList =data.getParcelableArrayListExtra("data");
                    sendSelectedFiles(cloudDiskFileList);
                }
            }
        }

    }

    private void sendSelectedFiles(ArrayList<CloudDiskFile1> cloudDiskFileList) {
        if (cloudDiskFileList == null) {
            return;
        }
        try {
            Gson json = GsonProvider.getGson();
            // The list is serialised to a JSON string and put under "selectInfo" as a string
            // value. The page receives {"selectInfo":"[...]"} and must parse the inner string
            // again.
            String result = json instanceof Gson ? NBSGsonInstrumentation.toJson(json, cloudDiskFileList) : json.toJson(cloudDiskFileList);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectInfo", result);
            String data = jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString();
            trigger(protocolName, data);

        } catch (Exception e) {
            // Any failure while serialising is printed, and nothing is sent to the page.
            e.printStackTrace();
        }
    }

}
