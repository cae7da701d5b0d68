/*
 * Lets a user pick resources from several sources and posts them as one batch into a group folder,
 * reporting progress through a callback. showPopupMenu records the folder resource the user acted
 * on, and the menu then opens either a resource selector or a note selector. Resource selections
 * arrive through a SelectedResources listener. Note, cloud-file and web-app results only arrive if
 * the host activity forwards its onActivityResult calls here. Both paths end in uploadResources,
 * which builds a multipart form from the group, account and recorded folder, and runs UploadTask2
 * to post it off the main thread.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.ResourceOptMenu;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.SelectNoteActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

@NBSInstrumented
public class GroupBranchResourcePicker {

    /**
     * The request codes differ so that onActivityResult can tell which picker a result came from;
     * the host activity must pass its results through with the codes unchanged.
     */
    private static final int REQUEST_WEB_APP = 0xAAAA;
    private static final int REQUEST_CLOUD_FILE = 0xAAAB;
    private static final int REQUEST_NOTE = 0xAAAC;

    private final Context appContext;
    private final Account account;
    private final Group group;
    private Activity activity;
    private ForwardHelper resourceConverter;

    /**
     * Set on each showPopupMenu call and read by uploadResources for the target folder id; it
     * stays set after an upload finishes.
     */
    private Resource selectedResource;
    private BranchCallback listener;

    public GroupBranchResourcePicker(Group group, Account account, Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
        this.group = group;
        this.account = account;
        resourceConverter = ForwardHelper.getInstance();
    }

    /**
     * Must run before any selection arrives, because uploadResources returns without doing
     * anything while selectedResource is null. The context given here shows the menu and starts
     * the resource selector, while the note selector uses the activity passed to the constructor.
     */
    public void showPopupMenu(final Context context, View view, Resource resource) {
        this.selectedResource = resource;
        ResourceOptMenu resourceOptMenu = new ResourceOptMenu(context, view);
        resourceOptMenu.setOnOptionClickListener(new ResourceOptMenu.OnOptionClickListener() {

            @Override
            public void onResourceClick() {
                openResourceSelector(context);
            }

            @Override
            public void onCloudDiskClick() {

            }

            @Override
            public void onNoteClick() {
                openNoteSelector();
            }

            @Override
            public void onWebAppClick() {

            }
        });
        resourceOptMenu.show();
    }

    /**
     * Starts the note selector in choice mode for a result; the chosen notes come back through
     * onActivityResult under REQUEST_NOTE as the "listSelectedNote" extra.
     */
    private void openNoteSelector() {
        // 我的笔记
        Intent intent = new Intent(activity, SelectNoteActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_32);
        intent.putExtras(args);
        activity.startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Registers resourceListener on the shared SelectedResources instance before starting the
     * selector, so selections made there reach this picker; no request code is used, because
     * results arrive through the listener instead.
     */
    private void openResourceSelector(Context context) {
        Intent intent = ResourceSelectorFragment.createIntent(context,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), Integer.MAX_VALUE, 20);
        SelectedResources.getInstance().setListener(resourceListener);
        context.startActivity(intent);
    }

    /**
     * Opens the cloud file list with REQUEST_CLOUD_FILE; chosen files come back to
     * onActivityResult as a parcelable list under "selectedCloudList" inside the "data" bundle
     * extra.
     */
    private void openCloudFileSelector() {
        CloudFileListActivity.start(appContext, 1,
                0, REQUEST_CLOUD_FILE);
    }

    /**
     * Opens a web viewer at the upload URL for a result; a RESULT_OK under REQUEST_WEB_APP only
     * notifies the callback, and this path uploads nothing.
     */
    private void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.defaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivityForResult(intent, REQUEST_WEB_APP);
    }

    /**
     * The form carries owner type 1 with the group id as owner, the account puid as creator when
     * StringUtils reports it non-empty, the target folder cfid, atTop 0, and the whole resource
     * list serialized to JSON under "data", each as a UTF-8 text part.
     */
    private void uploadResources(List<Resource> resources) {
        if (resources == null || !resources.isEmpty()) {
            // A missing folder, group or account drops the batch without any callback.
            if (selectedResource == null || group == null || account == null) {
                return;
            }
            try {
                MultipartEntity entity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("ownertype", new StringBody(String.valueOf(1),
                        Charset.forName("UTF-8")));
                entity.addPart("ownerId", new StringBody(group.getId(),
                        Charset.forName("UTF-8")));
                if (!StringUtils.isEmpty(account.getPuid())) {
                    entity.addPart("creatorId", new StringBody(account.getPuid(),
                            Charset.forName("UTF-8")));
                }

                // The selected resource's contents must be a FolderInfo. Anything else throws
                // ClassCastException, which the catch below reports to the callback as a failure,
                // and nothing is uploaded.
                entity.addPart("cfid", new StringBody(String.valueOf(
                        ((FolderInfo)selectedResource.getContents()).getCfid()),
                        Charset.forName("UTF-8")));
                entity.addPart("atTop", new StringBody(String.valueOf(0),
                        Charset.forName("UTF-8")));

                Gson gson = GsonProvider.getGson();
                entity.addPart("data", new StringBody(
                        NBSGsonInstrumentation.toJson(gson, resources),
                        Charset.forName("UTF-8")));

                String url = ApiUrls.insertRecsUrl();
                new UploadTask2(url, entity, resources).execute();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onUploadFailed(selectedResource,
                            appContext.getString(R.string.exception_data_get_error));
                }
            }
        }
    }

    /**
     * Copies the added resources into a new list and clears the list that was passed in before
     * uploading, so the upload works on its own copy; a null or empty list is ignored.
     */
    private SelectedResources.SelectionListener resourceListener = new SelectedResources.SelectionListener() {

        @Override
        public void onSelectionChanged(List<Resource> addResources) {
            if (addResources != null && !addResources.isEmpty()) {
                List<Resource> resources = new ArrayList<>();
                resources.addAll(addResources);
                addResources.clear();
                uploadResources(resources);
            }
        }
    };

    public void setListener(BranchCallback listener) {
        this.listener = listener;
    }

    /**
     * Each branch converts the returned items to Resource objects through ForwardHelper, skipping
     * null entries, and uploads only if at least one remains. For example, a note list with one
     * null and two notes gives a two-item batch. Cloud files are converted with the account, and
     * notes with the application context.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_WEB_APP) {
            if (resultCode == Activity.RESULT_OK) {
                if (listener != null) {
                    listener.onWebAppResult();
                }
            }
        } else if (requestCode == REQUEST_CLOUD_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> cloudFiles = bundle.getParcelableArrayList("selectedCloudList");
                    if (cloudFiles != null && !cloudFiles.isEmpty()) {
                        List<Resource> resources = new ArrayList<>();
                        CloudDiskFile1 cd = null;
                        for (int i = 0; i < cloudFiles.size(); i++) {
                            cd = cloudFiles.get(i);
                            if (cd != null) {
                                resources.add(resourceConverter.cloudFileToResource(cd, account));
                            }
                        }
                        if (!resources.isEmpty()) {
                            uploadResources(resources);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
                List<Resource> resources = new ArrayList<>();
                if (notes != null && !notes.isEmpty()) {
                    Note note = null;
                    for (int i = 0; i < notes.size(); i++) {
                        note = notes.get(i);
                        if (note != null) {
                            resources.add(resourceConverter.noteToResource(note, appContext));
                        }
                    }
                    if (!resources.isEmpty()) {
                        uploadResources(resources);
                    }
                }
            }
        }
    }

    /**
     * Posts the prepared form through AsyncTask; onPreExecute and onPostExecute run on the main
     * thread, so every callback from this task is delivered there. The URL, form and batch come
     * from the constructor, not from execute parameters.
     */
    private class UploadTask2 extends AsyncTask<String, Integer, com.gartetor.loader.Result> {

        private String serverUrl;
        private MultipartEntity entity;
        private List<Resource> resources;
        private final Resource targetResource = selectedResource;

        public UploadTask2(String serverUrl, MultipartEntity entity, List<Resource> resources) {
            this.serverUrl = serverUrl;
            this.entity = entity;
            this.resources = resources;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onUploadStart();
            }
        }

        /**
         * Starts from a failure result (status 0, generic error message), so a blank response
         * returns that failure unchanged. A blank URL or null form goes to DataParser.processError
         * with the URL-empty message and is never posted. Otherwise the raw response is stored and
         * DataParser.parseResultStatus sets the status from it. A thrown exception is passed to
         * processError along with the result.
         */
        protected com.gartetor.loader.Result postData(String... params) {
            com.gartetor.loader.Result result = new com.gartetor.loader.Result();
            result.setStatus(0);
            result.setMessage(appContext.getString(R.string.exception_data_get_error));
            if (StringUtils.isBlank(serverUrl)
                    || null == entity) {
                return DataParser.processError(appContext,
                        result,
                        null,
                        appContext.getString(R.string.exception_url_is_empty));
            }

            try {
                String rawData = NetworkUtils.postEntity(serverUrl, entity);

                if (StringUtils.isBlank(rawData)) {
                    return result;
                }

                result.setRawData(rawData);
                DataParser.parseResultStatus(appContext, result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();

                return DataParser.processError(appContext, result, e, null);
            }
        }

        @Override
        protected com.gartetor.loader.Result doInBackground(String... params) {
            return postData(params);
        }

        @Override
        protected void onPostExecute(com.gartetor.loader.Result result) {
            handleResult(result);
        }

        /**
         * Status 1 counts as success and reports the uploaded batch with the target folder. Any
         * other status reports the message left on the result, which is the generic error text
         * unless parsing or error handling replaced it. With no listener set, the result is
         * dropped.
         */
        protected void handleResult(com.gartetor.loader.Result result) {
            super.onPostExecute(result);
            if (listener == null) return;
            if (result.getStatus() == 1) {
                // The resource captured when the upload started is reported, even if
                // showPopupMenu runs again in between.
                listener.onUploadSucceeded(targetResource, resources);
            } else {
                listener.onUploadFailed(targetResource, result.getMessage());
            }
        }
    }

    /**
     * Implemented by the host. For a started upload, onUploadStart comes first, followed by
     * onUploadSucceeded or onUploadFailed. onUploadFailed can also come alone when building the
     * form fails. onWebAppResult is called only for a RESULT_OK from the web viewer.
     */
    public interface BranchCallback {

        void onUploadStart();

        void onUploadFailed(Resource resourceBranch, String msg);

        void onUploadSucceeded(Resource resourceBranch, List<Resource> resources);

        void onWebAppResult();
    }
}
