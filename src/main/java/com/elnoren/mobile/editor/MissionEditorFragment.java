/*
 * Edits a group mission, which is a title field plus an HTML body in an inherited web editor. The
 * mission either starts blank or is filled from the server. Two loaders share one LoaderManager
 * and one callbacks class: the mission loader fetches existing data by key, and the submit loader
 * sends key, title and content as a multipart form. The editor page and the fetched mission can
 * arrive in either order, so the pageLoaded and missionLoaded flags gate applyMissionIfReady and
 * the form is filled only once both are in. Submit stays disabled until the page or mission is
 * ready or the title is edited, and a successful save finishes the activity.
 */
package com.elnoren.mobile.editor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.webkit.WebView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.MissionTask;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MissionEditorFragment extends HtmlEditorFragment {

    /**
     * Distinct loader IDs. dispatchResult routes each finished load by this ID, and
     * onCompleteInBackground parses status only for LOADER_SUBMIT.
     */
    private static final int LOADER_MISSION = 0x8801;
    private static final int LOADER_SUBMIT = 0x8802;

    /**
     * Mission key read from the fragment arguments, with an empty string as default. It is used
     * both in the fetch URL and as a part of the save form.
     */
    private String key;
    /**
     * 1 means fetch an existing mission and 0 means start blank. Any other value skips the fetch
     * and never sets missionLoaded, so only a title edit enables Submit.
     */
    private int needLoad;
    private LoaderManager loaderManager;
    /**
     * Parsed mission; it stays null when the server reports result 1 but sends an empty data
     * field.
     */
    private MissionTask mission;

    /**
     * Set by onPageLoaded and handleMissionResult respectively; applyMissionIfReady fills the form
     * only when both are true.
     */
    private boolean pageLoaded = false;
    private boolean missionLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() must be non-null here, or this call throws.
        getArguments().putParcelable("webViewerParams", buildWebViewerParams());
        loaderManager = getLoaderManager();
    }

    private WebViewerParams buildWebViewerParams() {
        WebViewerParams params = new WebViewerParams();
        try {
            // URL-encoded so the braces, colon and comma travel as one query value.
            String conf = "{nojob:true,nomenu:true}";
            conf = URLEncoder.encode(conf, "UTF-8");

            JSONObject obj = new JSONObject();

            // Serialises the empty JSON object to text, which is then placed unencoded as the
            // params query value.
            String params0 = !(obj instanceof JSONObject) ? obj.toString() : NBSJSONObjectInstrumentation.toString(obj);
            // Appending the current time in milliseconds as t makes each built URL distinct.
            String url = String.format("http://s99.editor.example/editor/editor-inner.html?conf=%s&params=%s&t=%s", conf, params0, System.currentTimeMillis() + "");
            params.setUrl(url);
            params.setTitle(getContext().getString(R.string.group_mission));
            params.setUseClientTool(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        key = args.getString("key", "");
        // getInt returns 0 when needLoad is absent, so a missing flag means a blank new mission.
        needLoad = args.getInt("needLoad");

        titleEditText.setHint(getContext().getString(R.string.group_mission_introduce));
        titleEditText.addTextChangedListener(titleWatcher2);
        // Caps input at 200 characters; titleWatcher2 shows a toast once the trimmed title reaches
        // that cap.
        titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        // Submit starts disabled. It is enabled by onPageLoaded, by applyMissionIfReady, or by the
        // first title edit.
        setSubmitEnabled(false);

        if (needLoad == 1) {
            // The fetch runs alongside the page load that onPageLoaded later reports.
            loadMission();
        }
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        super.onPageLoaded(webView, url);
        pageLoaded = true;
        // A new mission has nothing to wait for, so the placeholder and Submit are set as soon as
        // the page is ready.
        if (needLoad == 0) {
            jsBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
            setSubmitEnabled(true);
        } else {
            // Fills the form now only if the fetch already finished; otherwise handleMissionResult
            // does it when the data arrives.
            applyMissionIfReady();
        }
    }

    @Override
    protected void getFirstImageScript() {
        // setupTools runs first so toolNames is assigned before the inherited method executes.
        setupTools();
        super.getFirstImageScript();
    }

    /**
     * Builds the tool list as a JSON object and passes the tools array's JSON text to
     * parseToolNames.
     */
    private void setupTools() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("nojob", true);

            JSONArray tools = new JSONArray();
            tools.put("image");
            tools.put("camera");
            tools.put("audio");
            tools.put("video");
            tools.put("cloud");
            tools.put("file");
            tools.put("mySpace");
            tools.put("note");
            tools.put("chapter");
            tools.put("microCourse");
            obj.put("tools", tools);

            // 初始话
            toolNames = parseToolNames(obj.optString("tools"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void saveArticle(String title, String content) {
        // The title argument is ignored. The save uses the trimmed text of titleEditText, and null
        // content is sent as an empty string.
        content = (content == null ? "" : content);
        buildSaveParams(titleEditText.getText().toString().trim(), content);
    }

    private TextWatcher titleWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change enables Submit, including the setText call in applyMissionIfReady.
            setSubmitEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String desc = s.toString().trim();
            // The filter stops input at 200 characters, so this fires when the trimmed length is
            // exactly 200. For example, typing or pasting up to the 200th non-space character
            // triggers it; a 200-character title ending in spaces trims below 200 and does not.
            if (!StringUtils.isEmpty(desc) && desc.length() >= 200) {
                ToastUtils2.showShortToast(getActivity(), "标题字数不能超过200字");
            }
        }
    };

    private void loadMission() {
        // Destroying first matters, because initLoader with an ID that is still alive reuses that
        // loader and ignores the new bundle.
        loaderManager.destroyLoader(LOADER_MISSION);

        String url = ApiUrls.renwuTitleUrl(key);

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        // The no-argument callbacks leave the entity null, so DataLoader receives no form body for
        // the fetch.
        loaderManager.initLoader(LOADER_MISSION, bundle, new MissionLoaderCallbacks());

        loadingDialog.showLoading();
    }

    private void buildSaveParams(String title, String content) {
        // Cleared for the same reason as in loadMission, so that the new entity and URL take
        // effect.
        loaderManager.destroyLoader(LOADER_SUBMIT);

        try {
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("key", new StringBody(key, Charset.forName("UTF-8")));
            multipartEntity.addPart("title", new StringBody(title, Charset.forName("UTF-8")));
            multipartEntity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));

            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.setRenwuTitleUrl());
            // The callbacks carry the form entity into the DataLoader that onCreateLoader builds.
            loaderManager.initLoader(LOADER_SUBMIT, bundle, new MissionLoaderCallbacks(multipartEntity));

            loadingDialog.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMissionResult(Result result) {
        String json = result.getRawData();
        // For an empty response the dialog is hidden, but missionLoaded stays false. The form is
        // therefore never filled, and Submit stays off unless the title is edited.
        if (StringUtils.isEmpty(json)) {
            loadingDialog.hideLoading();
            return;
        }
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(json);
            int resultCode = obj.optInt("result");
            // result 1 means success. An empty data field still counts as loaded, leaving mission
            // null so that only Submit gets enabled.
            if (resultCode == 1) {
                String data = obj.optString("data");
                if (!StringUtils.isEmpty(data)) {
                    Gson gS = GsonProvider.getGson();
                    // Deserialises data into MissionTask with the shared Gson from GsonProvider.
                    mission = !(gS instanceof Gson) ? gS.fromJson(data, MissionTask.class) : NBSGsonInstrumentation.fromJson(gS, data, MissionTask.class);
                }
                missionLoaded = true;
                applyMissionIfReady();
            } else {
                // Shows the server's errorMsg, with a fixed fallback message when it is absent.
                String errorMsg = obj.optString("errorMsg");
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "获取任务出错";
                }
                ToastUtils2.showToast(getContext(), errorMsg);
                loadingDialog.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showToast(getContext(), "获取任务出错");
            loadingDialog.hideLoading();
        }
    }

    private void applyMissionIfReady() {
        // Called from both onPageLoaded and handleMissionResult; only the later of the two passes
        // this check.
        if (missionLoaded && pageLoaded) {
            if (mission != null) {
                if (!StringUtils.isEmpty(mission.getTitle())) {
                    titleEditText.setText(mission.getTitle());
                    // Moves the cursor to the end of the loaded title.
                    titleEditText.setSelection(titleEditText.getText().length());
                    titleEditText.setFocusable(true);
                }
                if (!StringUtils.isEmpty(mission.getContent())) {
                    jsBridge.setContent(mission.getContent());
                }
            }
            // Also reached when mission is null, so an empty mission still enables Submit.
            setSubmitEnabled(true);
            loadingDialog.hideLoading();
        }
        //确保title是正确的
        jsBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
    }

    private void handleSubmitResult(Result result) {
        loadingDialog.hideLoading();
        // status comes from the background DataParser.parseResultStatus call, which onCreateLoader
        // installs only for LOADER_SUBMIT. A value of 1 closes the activity.
        if (result.getStatus() == 1) {
            getActivity().finish();
        } else {
            String errorMsg = result.getMessage();
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = "保存任务出错";
            }
            ToastUtils2.showToast(getContext(), errorMsg);
        }
    }

    /**
     * One class serves both loaders; the constructor used decides whether DataLoader gets a
     * multipart body.
     */
    private class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private MultipartEntity multipartEntity;

        public MissionLoaderCallbacks() {

        }

        public MissionLoaderCallbacks(MultipartEntity entity) {
            this.multipartEntity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args, multipartEntity);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    // Only the submit result is parsed here in the background; the mission result
                    // is parsed from raw JSON in handleMissionResult.
                    if (id == LOADER_SUBMIT) {
                        DataParser.parseResultStatus(context, result);
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            dispatchResult(loader, result);
        }

        public void dispatchResult(@NonNull Loader<Result> loader, Result result) {
            // The finished loader is destroyed before the result is handled, so the next
            // loadMission or save creates a fresh loader under the same ID.
            loaderManager.destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_MISSION:
                    handleMissionResult(result);
                    break;
                case LOADER_SUBMIT:
                    handleSubmitResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }
    }
}
