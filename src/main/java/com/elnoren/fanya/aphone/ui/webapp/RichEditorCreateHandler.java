/*
 * Handles CLIENT_RICHEIDTOR_CREATE by opening MissionEditFragment for a result in one of three
 * setups chosen by the payload's from key. from 1 and from 2 copy ids and modes from the page into
 * a Bundle. A payload without from builds a tool configuration and an editor URL. Each setup uses
 * its own request code, which onActivityResult matches to either reload the web view or finish the
 * activity.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.editor.MissionEditFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * from = 1 或 from = 2 时打开任务编辑页，
 * 没有 from 时打开富文本编辑器新建章节
 */
@NBSInstrumented
public class RichEditorCreateHandler extends BaseJsBridge {
    /**
     * An arithmetic right shift of a 32-bit hash by 17 leaves a value between -16384 and 16383. It
     * must stay distinct from the other two codes for onActivityResult to tell the three apart.
     */
    private static final int REQUEST_CODE_CREATE_EDITOR = "RichEidtorCreateJsProtocalExecutor".hashCode() >> 17;
    private static final int REQUEST_CODE_STUDENT_EDITOR = 34049;
    private static final int REQUEST_CODE_EDIT_TYPE_EDITOR = 34050;

    public RichEditorCreateHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_RICHEIDTOR_CREATE";
    }

    @Override
    public void onMessage(String data) {
        if (TextUtils.isEmpty(data)) return;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            // Only from 1 and from 2 launch anything; any other value, such as 3, returns without
            // opening a page.
            if (json.has("from")) {
                int from = json.optInt("from");
                if (1 == from) {
                    String stuId = json.optString("stuId");
                    String activeId = json.optString("activeId");
                    int mode = json.optInt("mode");
                    int groupActive = json.optInt("groupActive");
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 1);
                    bundle.putString("stuId", stuId);
                    bundle.putInt("mode", mode);
                    bundle.putInt("groupActive", groupActive);
                    bundle.putString("aid", activeId);
                    FragmentLauncher.startFragmentForResult(fragment, MissionEditFragment.class, bundle, REQUEST_CODE_STUDENT_EDITOR);

                } else if (2 == from) {
                    String activeId = json.optString("activeId");
                    int mode = json.optInt("mode");
                    int editType = json.optInt("editType");
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putInt("editType", editType);
                    bundle.putString("aid", activeId);
                    // This setup sends from as 0, not 2, together with editType.
                    bundle.putInt("from", 0);
                    FragmentLauncher.startFragmentForResult(fragment, MissionEditFragment.class, bundle, REQUEST_CODE_EDIT_TYPE_EDITOR);
                }
            } else {
                WebViewerParams params = new WebViewerParams();
                // The tool list is fixed at thirteen entries, serialised as an object with a tools
                // array and then URL-encoded for the conf query parameter.
                JSONArray array = new JSONArray();
                JSONObject newJson = new JSONObject();
                array.put("image");
                array.put("camera");
                array.put("audio");
                array.put("video");
                array.put("cloud");
                array.put("file");
                array.put("mySpace");
                array.put("work");
                array.put("qa");
                array.put("note");
                array.put("bbs");
                array.put("chapter");
                array.put("microCourse");
                newJson.put("tools", array);
                String confJson = newJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(newJson) : newJson.toString();
                String encodeConf = confJson;
                if (!TextUtils.isEmpty(confJson)) {
                    encodeConf = URLEncoder.encode(confJson, "utf-8");
                } else {
                    confJson = "";
                }
                // A missing params key gives an empty string and an empty params query value.
                String paramsStr = json.optString("params", "");
                String encodeParams = "";
                if (!TextUtils.isEmpty(paramsStr)) {
                    encodeParams = URLEncoder.encode(paramsStr, "utf-8");
                }
                // The t parameter is the current time in milliseconds, so each open produces a
                // different URL.
                params.setUrl(String.format("http://editor.example/web/editor-inner.html?conf=%s&params=%s&t=%s", encodeConf, encodeParams, System.currentTimeMillis() + ""));
                params.setTitle(json.optString("title"));

                // The page's title is used when non-empty; otherwise the default new-chapter title
                // is set.
                if (TextUtils.isEmpty(params.getTitle())) {
                    params.setTitle("新建章节");
                }
                params.setUseClientTool(1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("webViewerParams", params);
                // The bundle carries params and conf unencoded, next to the encoded copies inside
                // the URL.
                bundle.putString("params", paramsStr);
                bundle.putString("conf", confJson);
                FragmentLauncher.startFragmentForResult(fragment, MissionEditFragment.class, bundle, REQUEST_CODE_CREATE_EDITOR);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the create editor reloads the page, a cancel included; the other two
        // codes finish the host activity only on RESULT_OK.
        if (requestCode == REQUEST_CODE_CREATE_EDITOR) {
            webView.reload();
        } else if (requestCode == REQUEST_CODE_STUDENT_EDITOR
                || requestCode == REQUEST_CODE_EDIT_TYPE_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }

        }
    }
}
