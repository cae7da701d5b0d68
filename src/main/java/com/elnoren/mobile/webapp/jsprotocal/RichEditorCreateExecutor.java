/*
 * Opens an editor chosen by the page's request and reacts to its result. A from value of 1 starts
 * MissionEditFragment to create content, and 2 starts it to edit an existing activity. A request
 * without from opens HtmlEditorFragment on a web editor page whose URL carries the encoded tool
 * config and params. Each launch uses its own request code, which onActivityResult uses to reload
 * the web view or finish the host activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.editor.HtmlEditorFragment;
import com.elnoren.mobile.editor.MissionEditFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接受H5富文本数据并进行编辑和创建
 */
@JsProtocol(protocolName = "CLIENT_RICHEIDTOR_CREATE")
public class RichEditorCreateExecutor extends BaseJsProtocol {

    private static final int REQUEST_EDITOR_CREATE = 0x8501;
    private static final int REQUEST_EDITOR_EDIT = 0x8502;
    /**
     * Derived from the string's hashCode shifted right by 17 bits; String.hashCode is defined by
     * the language, so the value is the same on every run.
     */
    private static final int REQUEST_WEBVIEW_EDITOR = "RichEidtorCreateJsProtocalExecutor".hashCode() >> 17;

    public RichEditorCreateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String request) {
        if (TextUtils.isEmpty(request)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(request);
            // Any from value other than 1 or 2 opens nothing.
            if (json.has("from")) {
                int from = json.optInt("from");
                if (from == 1) {//新建编辑器
                    String stuId = json.optString("stuId");
                    String activeId = json.optString("activeId");
                    int mode = json.optInt("mode");
                    int groupActive = json.optInt("groupActive");
                    Activity activity = getActivity();
                    Intent intent = new Intent(activity, MissionEditFragment.class);
                    Bundle bundle = new Bundle();
                    // Create passes from 1 with stuId and groupActive; the edit branch below
                    // passes from 0 with editType instead.
                    bundle.putInt("from", 1);
                    bundle.putString("stuId", stuId);
                    bundle.putInt("mode", mode);
                    bundle.putInt("groupActive", groupActive);
                    bundle.putString("aid", activeId);
                    intent.putExtras(bundle);
                    launchFragmentForResult(intent, REQUEST_EDITOR_CREATE);
                } else if (from == 2) { //编辑现有内容
                    String activeId = json.optString("activeId");
                    int mode = json.optInt("mode");
                    int editType = json.optInt("editType");
                    Activity activity = getActivity();
                    Intent intent = new Intent(activity, MissionEditFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putInt("editType", editType);
                    bundle.putString("aid", activeId);
                    bundle.putInt("from", 0);
                    intent.putExtras(bundle);

                    launchFragmentForResult(intent, REQUEST_EDITOR_EDIT);
                }
            } else {
                WebViewerParams params = new WebViewerParams();
                JSONObject conf = new JSONObject();
                // The editor config sets nojob and lists the tools offered, in this order.
                conf.put("nojob", true);
                JSONArray tools = new JSONArray();
                tools.put("image");
                tools.put("camera");
                tools.put("audio");
                tools.put("video");
                tools.put("cloud");
                tools.put("file");
                tools.put("mySpace");
                tools.put("work");
                tools.put("chapter");
                tools.put("note");
                tools.put("qa");
                conf.put("tools", tools);
                String tempConf = conf.toString();
                // conf and params are URL-encoded as UTF-8 before going into the query; an empty
                // params string is passed through as is.
                String configJson = "";
                if (!TextUtils.isEmpty(tempConf)) {
                    configJson = URLEncoder.encode(tempConf, "utf-8");
                }
                String paramsJson = json.optString("params", "");
                String encodedParams = paramsJson;
                if (!TextUtils.isEmpty(paramsJson)) {
                    encodedParams = URLEncoder.encode(paramsJson, "utf-8");
                }
                // The t parameter is the current time in milliseconds, so each launch loads a
                // different URL.
                String url = String.format("http://s99.editor.example/editor/editor-inner.html?conf=%s&params=%s&t=%s", configJson, encodedParams, System.currentTimeMillis() + "");
                params.setUrl(url);
                params.setTitle(json.optString("title"));
                if (TextUtils.isEmpty(params.getTitle())) {
                    params.setTitle("新建章节");
                }
                params.setUseClientTool(1);
                Intent intent = new Intent(activity, HtmlEditorFragment.class);
                intent.putExtra("webViewerParams", params);
                // The unencoded params and config are also passed as extras beside the URL.
                intent.putExtra("params", paramsJson);
                intent.putExtra("conf", tempConf);
                launchFragmentForResult(intent, REQUEST_WEBVIEW_EDITOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web view reloads after the web editor returns, whatever the result code. An edit
        // finishes the host activity only with RESULT_OK, and a create result triggers nothing
        // here.
        if (requestCode == REQUEST_WEBVIEW_EDITOR) {
            webClient.getWebView().reload();
        } else if (requestCode == REQUEST_EDITOR_EDIT && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }
}
