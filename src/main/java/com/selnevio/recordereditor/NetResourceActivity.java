/*
 * Browses a cloud disk folder by folder in a RecyclerView and returns the ticked files. Every
 * fetch goes through load, which first obtains a token once and then asks for one page of the
 * current folder; request adds the session cookie and calls back only when the server reports
 * success. The folder state lives in currentFolderId and folderStack, which the folder rows and
 * the up button change before reloading, while the type buttons change resourceType. resourceList
 * is shared with the adapter, so load fills it in place and notifies the adapter; confirm reads
 * its ticked rows.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.adapter.NetResourceAdapter;
import com.selnevio.recordereditor.entity.NetResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks files of the user's cloud disk (NetResource reads the disk's file JSON): a folder's row opens it, the up
 * button steps back a folder, the type buttons keep only images, documents, videos, audio or other files (all
 * clears the filter), and confirm returns the ticked files as note items under "1101". The disk is asked for a
 * token first (api/token/uservalid), then for the folder's page (api/getDirAndFiles), as the app's cloud disk asks.
 */
public class NetResourceActivity extends Activity {
    /**
     * Base address of the disk's API; both endpoints used here are appended to it.
     */
    static final String CLOUD_URL = "https://pan.cloud.example/";
    /**
     * Sent as the size parameter, so each request asks for at most 100 entries of page pageIndex.
     */
    static final int PAGE_SIZE = 100;

    /** The ids of the opened folders, the root first. */
    final List<String> folderStack = new ArrayList<>();
    /**
     * The folder sent as fldid; the empty string stands for the top level, and up sets it back to
     * empty when folderStack runs out.
     */
    String currentFolderId = "";
    /**
     * Sent as page; every navigation and filter change sets it back to 1 before loading.
     */
    int pageIndex = 1;
    /** "" for all files, else image, doc, video, audio or other. */
    String resourceType = "";
    /**
     * The same list object the adapter draws, so it is changed in place and never replaced.
     */
    final List<NetResource> resourceList = new ArrayList<>();
    NetResourceAdapter adapter;
    /**
     * Null until the first uservalid answer arrives; after that every load reuses it.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(Buttons.of(this, getString(R.string.back), new BackClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.resource_up), new UpClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.resource_confirm), new ConfirmClickListener(this)));
        root.addView(bar);
        LinearLayout types = new LinearLayout(this);
        types.addView(Buttons.of(this, getString(R.string.resource_all), new AllTypesClickListener(this)));
        types.addView(Buttons.of(this, getString(R.string.resource_image), new ImageTypeClickListener(this)));
        types.addView(Buttons.of(this, getString(R.string.resource_doc), new DocTypeClickListener(this)));
        types.addView(Buttons.of(this, getString(R.string.resource_video), new VideoTypeClickListener(this)));
        types.addView(Buttons.of(this, getString(R.string.resource_audio), new AudioTypeClickListener(this)));
        types.addView(Buttons.of(this, getString(R.string.resource_other), new OtherTypeClickListener(this)));
        root.addView(types);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NetResourceAdapter(this, resourceList, new NetResourceAdapter.OnFolderClickListener() {
            @Override
            public void onFolderClick(int position) {
                // The clicked row's resid becomes the current folder and goes on the stack, so up
                // can return to the folder before it.
                currentFolderId = resourceList.get(position).getResId();
                folderStack.add(currentFolderId);
                pageIndex = 1;
                // Opening a folder keeps the active type filter, as loadResourcesByType passes
                // resourceType.
                loadResourcesByType(true);
            }
        });
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The first load has no token yet, so it makes two requests: the token, then the top-level
        // page.
        loadResources(true);
    }

    /** Loads the current folder's page, all types (a reset drops the rows shown). */
    void loadResources(boolean reset) {
        load(reset, "");
    }

    /** Loads the current folder's page, keeping folders and the files of resourceType. */
    void loadResourcesByType(boolean reset) {
        load(reset, resourceType);
    }

    private void load(final boolean reset, final String type) {
        // Without a token this branch only asks for one and returns; the callback stores it and
        // calls load again with the same arguments, which then takes the page branch.
        if (token == null) {
            request(new RequestParams(CLOUD_URL + "api/token/uservalid"), new Result() {
                @Override
                void onResult(JSONObject json) {
                    token = json.getString("_token");
                    load(reset, type);
                }
            });
            return;
        }
        RequestParams params = new RequestParams(CLOUD_URL + "api/getDirAndFiles");
        // puid is the signed-in user's id from the shared preferences, or the empty string if none
        // is stored.
        params.addQueryStringParameter("puid", getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE).getString("login_user_id", ""));
        params.addQueryStringParameter("fldid", currentFolderId);
        params.addQueryStringParameter("page", String.valueOf(pageIndex));
        params.addQueryStringParameter("size", String.valueOf(PAGE_SIZE));
        params.addQueryStringParameter("_token", token);
        request(params, new Result() {
            @Override
            void onResult(JSONObject json) {
                // Rows are cleared only when the answer arrives, so the old rows stay on screen
                // while the request runs and after a refused or failed one.
                if (reset) {
                    resourceList.clear();
                }
                JSONArray data = json.getJSONArray("data");
                // A missing data array adds nothing, but the adapter is still notified, so a reset
                // with no data leaves the list empty.
                for (int i = 0; data != null && i < data.size(); i++) {
                    JSONObject file = data.getJSONObject(i);
                    // getBooleanValue yields false when isfile is absent, so such an entry counts
                    // as a folder.
                    boolean folder = !file.getBooleanValue("isfile");
                    // Folders pass every filter so the user can still move into them; a file
                    // passes when no type is set or typeOf its name equals the filter, e.g. type
                    // doc keeps report.pdf and drops photo.jpg.
                    if (folder || type.isEmpty() || type.equals(typeOf(file.getString("name")))) {
                        // The whole entry is kept as JSON text, which confirm turns back into the
                        // returned item.
                        resourceList.add(new NetResource(-1, file.getString("name"), folder, file.getString("resid"),
                                file.getString("preview"), file.getString("thumbnail"), file.toJSONString()));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** The filter a file name's suffix falls under. */
    static String typeOf(String name) {
        // The suffix is the text after the last dot, lower-cased, e.g. "Scan.Final.PNG" gives
        // "png" and so image; a null name or one without a dot gives the empty suffix, which falls
        // through to other.
        String suffix = name == null || !name.contains(".") ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // The lists are checked in order and none shares a suffix, so each suffix maps to exactly
        // one type.
        if (Arrays.asList("jpg", "jpeg", "png", "bmp", "gif").contains(suffix)) {
            return "image";
        } else if (Arrays.asList("doc", "docx", "txt", "pdf", "xls", "xlsx", "ppt", "pptx").contains(suffix)) {
            return "doc";
        } else if (Arrays.asList("mp4", "rmvb", "avi", "mov").contains(suffix)) {
            return "video";
        } else if (Arrays.asList("mp3", "amr", "m4a").contains(suffix)) {
            return "audio";
        }
        return "other";
    }

    /** Sends the request with the signed-in user's session; a refusal (result false) shows the server's message. */
    private void request(RequestParams params, final Result result) {
        // The cookie is read from the WebView cookie store for this request's address, so a
        // session held there is sent with the request.
        String cookie = CookieManager.getInstance().getCookie(params.getUri());
        if (cookie != null) {
            params.addHeader("Cookie", cookie);
        }
        x.http().get(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object body) {
                // The body is parsed as a JSON object; the callback runs only when its result
                // field is true, and getBooleanValue gives false when the field is missing.
                JSONObject json = JSONObject.parseObject((String) body);
                if (json.getBooleanValue("result")) {
                    result.onResult(json);
                } else {
                    Toast.makeText(NetResourceActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null message into the text "null" instead of failing.
                Toast.makeText(NetResourceActivity.this, String.valueOf(ex.getMessage()), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Receives the parsed body only after request has checked its result flag.
     */
    private abstract static class Result {
        abstract void onResult(JSONObject json);
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        BackClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class UpClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        UpClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // At the top level the stack is empty, so nothing is removed and the top level is
            // loaded again.
            if (activity.folderStack.size() > 0) {
                activity.folderStack.remove(activity.folderStack.size() - 1);
            }
            if (activity.folderStack.size() > 0) {
                // The new current folder is the last id left on the stack, e.g. after opening A
                // then B, up pops B and reloads A.
                activity.currentFolderId = activity.folderStack.get(activity.folderStack.size() - 1);
            } else {
                activity.currentFolderId = "";
            }
            activity.pageIndex = 1;
            // Going up loads every type, so the rows are unfiltered though resourceType keeps its
            // value.
            activity.loadResources(true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ConfirmClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        ConfirmClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            List data = new ArrayList<>();
            int i = 0;
            // Only rows now in resourceList can be returned, in their list order; an empty pick
            // gives the JSON text [].
            while (i < activity.resourceList.size()) {
                if (activity.resourceList.get(i).isSelected()) {
                    data.add(NetResource.makeBean(activity.resourceList.get(i).getJsonStr()));
                }
                i++;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The items travel as one JSON array string under key 1101 of the result extras.
            bundle.putString("1101", JSON.toJSONString(data));
            intent.putExtras(bundle);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class AllTypesClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        AllTypesClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // resourceType is cleared so later folder openings also show every type.
            activity.pageIndex = 1;
            activity.resourceType = "";
            activity.loadResources(true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ImageTypeClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        ImageTypeClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.pageIndex = 1;
            // The type is passed into load as a final argument, so the answer is filtered by the
            // type active when the request was sent.
            activity.resourceType = "image";
            activity.loadResourcesByType(true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class DocTypeClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        DocTypeClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.pageIndex = 1;
            activity.resourceType = "doc";
            activity.loadResourcesByType(true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class VideoTypeClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        VideoTypeClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.pageIndex = 1;
            activity.resourceType = "video";
            activity.loadResourcesByType(true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class AudioTypeClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        AudioTypeClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.pageIndex = 1;
            activity.resourceType = "audio";
            activity.loadResourcesByType(true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class OtherTypeClickListener implements View.OnClickListener {
        final NetResourceActivity activity;

        OtherTypeClickListener(NetResourceActivity netResourceActivity) {
            activity = netResourceActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.pageIndex = 1;
            // other matches any file whose suffix is in none of typeOf's lists, including files
            // without a suffix.
            activity.resourceType = "other";
            activity.loadResourcesByType(true);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
