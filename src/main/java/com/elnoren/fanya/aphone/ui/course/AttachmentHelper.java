/*
 * Lets a course screen attach content from many sources (album, camera, notes, personal resources,
 * cloud disk, shared web resources, videos, local or PC files and web links) and submit the picks
 * to the knowledge item given by courseId and knowledgeId. onAttachItemClick matches the tapped
 * label and launches a picker on the host fragment with a request code. The host must pass results
 * back through onActivityResult, which usually converts each selection through ForwardHelper into
 * a JSON array. sendResult wraps that array under selectInfo, and submitAttachment posts it, shows
 * a toast with the outcome and calls the optional DoneListener. Photos and album images go through
 * an upload list first, whose REQUEST_SEND result feeds back in; videos return through
 * JsonResultHandler and personal resources through a SelectedResources listener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.JsMediaSelector;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.widget.Toaster;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.StringHasher;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class AttachmentHelper {
    private static final String TAG = "a";
    /**
     * Request codes route each picker's result in onActivityResult, so they must stay distinct.
     * They also stay below 65536, because the support Fragment's startActivityForResult accepts
     * only codes in the lower 16 bits.
     */
    public static final int REQUEST_TAKE_PHOTO = 65057; // 拍摄图片
    private static final int REQUEST_ALBUM = 65058; // 相册
    public static final int REQUEST_SEND = 65074; // 发送附件
    public static final int REQUEST_NOTE = 65061; // 共享笔记
    private static final int REQUEST_CLOUD_DISK = 65063; // 共享云盘文件
    private static final int REQUEST_WEB_VIEWER = 65064; // 共享PC文件
    private static final int REQUEST_WEB_RESOURCE = 65065;
    private static final int REQUEST_VIDEO = 65073;
    private static final int REQUEST_FILE_MANAGER = 65076;
    private static final int REQUEST_LINKER = 65077;
    /**
     * Upper limit passed to the album as imgMaxSize.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    /**
     * Host that launches every picker and receives its results; its context and resources also
     * supply every label and toast.
     */
    private Fragment fragment;
    private ForwardHelper forwardHelper;
    /**
     * jsProtocolHelper opens the upload list for images and processes picked videos; resultHandler
     * is the callback that receives its video results.
     */
    private JsMediaSelector jsProtocolHelper;
    private JsonResultHandler resultHandler;
    /**
     * Set by launchCamera just before the camera starts and read when REQUEST_TAKE_PHOTO returns;
     * only photoFile is kept across recreation, since photoFileName is read nowhere but
     * launchCamera.
     */
    private String photoFileName;
    private File photoFile;
    /**
     * Sent with every submission to forwardData, so together they choose where attachments are
     * added.
     */
    private String courseId;
    private String knowledgeId;
    /**
     * Sent to the album as its preselection. It is cleared before a photo, an album result or an
     * upload result refills it, so after an upload the next album opens with nothing selected.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * May stay null, in which case notifyDone does nothing.
     */
    private DoneListener doneListener; // 用于将操作结果传递给调用者

    /**
     * The helper only produces results if the host forwards its onActivityResult calls here.
     */
    public AttachmentHelper(Fragment fragment, String courseId, String knowledgeId) {
        this.fragment = fragment;
        this.courseId = courseId;
        this.knowledgeId = knowledgeId;
        forwardHelper = ForwardHelper.getInstance();
        jsProtocolHelper = new JsMediaSelector();
        resultHandler = new JsonResultHandler();
    }

    public void onAttachItemClick(String item, View anchor) {
        // Dispatch compares against localized resource strings, so item must be the exact text
        // shown in the attach menu; a label that matches none of them does nothing.
        if (StringUtils.equals(item, fragment.getString(R.string.attach_picture))) {
            // 选取图片
            openAlbum();
        } else if (StringUtils.equals(item, fragment.getString(R.string.attach_take_pic))) {
            // 拍照
            requestCameraPermission();
        } else if (StringUtils.equals(item, fragment.getString(R.string.attach_note))) {
            // 笔记
            openNoteSelector();
        } else if (StringUtils.equals(item, fragment.getString(R.string.attach_my))) {
            // 我的
            openResourceSelector();
        } else if (StringUtils.equals(item, fragment.getString(com.gartetor.R.string.attach_yun_pan))) {
            // 云盘
            openCloudDisk();
        } else if (StringUtils.equals(item, fragment.getString(R.string.attach_resource))) {
            // 共享
            openWebResourcePicker();
        } else if (StringUtils.equals(item, fragment.getString(R.string.attach_video))) {
            //视频
            startVideoSelect(fragment, REQUEST_VIDEO);
        } else if (StringUtils.equals(item, fragment.getString(R.string.attach_file))) {
            // 文件
            showFileSourceMenu(anchor);
        } else if (StringUtils.equals(item, fragment.getString(R.string.attach_linker))) {
            // The link comes back under REQUEST_LINKER and is turned into a web resource by
            // handleLinkerResult.
            startNoteLinker();
        }
    }

    private void startNoteLinker() {
        Intent intent = new Intent(fragment.getContext(), NoteLinkerActivity.class);
        fragment.startActivityForResult(intent, REQUEST_LINKER);
    }

    /**
     * Choices are matched by label text, so the order from buildMenuLabels only sets display
     * order; cancelling the menu starts no picker.
     */
    private void showFileSourceMenu(View anchor) {
        BottomOptionsWindow window = new BottomOptionsWindow();
        window.open(fragment.getContext(), buildMenuLabels());
        window.show(anchor);
        window.setListener(new BottomOptionsWindow.OptionListener() {
            @Override
            public void onOptionSelected(String option) {
                // 文件来源：本地文件
                if (StringUtils.equals(option, fragment.getResources().getString(
                        com.gartetor.R.string.pupop_window_local_file))) {
                    openLocalFilePicker();
                } else if (StringUtils.equals(option, fragment.getResources().getString(
                        com.gartetor.R.string.pc_file))) {
                    openPcFilePicker();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * PC file is listed first, then local file.
     */
    private List<String> buildMenuLabels() {
        List<String> labels = new ArrayList<>();
        labels.add(fragment.getResources().getString(com.gartetor.R.string.pc_file));
        labels.add(fragment.getResources().getString(com.gartetor.R.string.pupop_window_local_file));
        return labels;
    }

    /**
     * Passes maxCount 50; the picks come back as a CloudDiskFile1 list under the data extra for
     * REQUEST_FILE_MANAGER.
     */
    private void openLocalFilePicker() {
        Intent intent = new Intent(fragment.getContext(), FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        intent.putExtra("maxCount", 50);
        fragment.startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * Static, taking the fragment and request code as arguments, so it needs no helper instance;
     * here the result returns under REQUEST_VIDEO with the path in video_uri.
     */
    public static void startVideoSelect(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VideoSelectActivity.class);
        intent.putExtra("Meizu", 3);
        intent.putExtra("compress", false);
        intent.putExtra("limitVideoSize", false);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The web page answers through the value extra, a JSON object whose info member holds the
     * chosen files, read under REQUEST_WEB_VIEWER.
     */
    private void openPcFilePicker() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.buildToolUrl(null, 50);
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(fragment.getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        fragment.startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * The album gets the current selectedImages as preselection and returns its selection under
     * mSelectBitmapList.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), AlbumActivity.class);
        intent.putExtra("mSelectBitmapList", selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", MAX_IMAGE_COUNT);
        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Passes an empty extension list with fixed arguments; the picks come back in a data bundle
     * under REQUEST_CLOUD_DISK.
     */
    private void openCloudDisk() {
        ArrayList<String> exts = new ArrayList<>();
        CloudFileListActivity.openForResult(fragment, 1, 50, 1, 0, exts, REQUEST_CLOUD_DISK);
    }

    /**
     * Uses startActivity rather than startActivityForResult, so picks arrive through
     * resourceCallback on the SelectedResources singleton, not through onActivityResult. The
     * listener is registered before the launch.
     */
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(fragment.getContext(), ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false, 100);
        SelectedResources.getInstance().setListener(resourceCallback);
        fragment.startActivity(intent);
    }

    /**
     * The picker page answers through the value extra, read under REQUEST_WEB_RESOURCE.
     */
    private void openWebResourcePicker() {
        Intent intent = new Intent(fragment.getContext(), WebAppViewerActivity.class);
        String resPickUrl = ApiUrls.getResourcePickerUrl();
        intent.putExtra("url", resPickUrl);
        intent.putExtra("useClientTool", 1);
        fragment.startActivityForResult(intent, REQUEST_WEB_RESOURCE);
    }

    /**
     * Hosts NoteListFragment in choice mode with limitCount 10; chosen notes return under
     * listSelectedNote.
     */
    private void openNoteSelector() {
        Intent intent = new Intent(fragment.getContext(), FragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_32);
        fragment.startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Submits the selected Resource list as JSON directly, without going through ForwardHelper; an
     * empty selection submits nothing.
     */
    private SelectedResources.SelectionListener resourceCallback = new SelectedResources.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Resource> selections) {
            if (CollectionUtils.isEmpty(selections)) {
                return;
            }
            Gson gson = GsonProvider.getGson();
            String json = NBSGsonInstrumentation.toJson(gson,selections);
            sendResult(json);
        }
    };

    /**
     * Anything but RESULT_OK is ignored, so cancelled pickers submit nothing. The photo and album
     * branches do not submit; they open the upload list and finish later under REQUEST_SEND. The
     * video branch finishes in resultHandler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, View anchor) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The camera result needs no intent data because EXTRA_OUTPUT made the camera write to
        // photoFile. photoFile is set in launchCamera before the camera starts, and a helper made
        // again for a recreated host gets it back through restoreState.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // 拍照
            selectedImages.clear();
            // The photo becomes the only item, replacing any earlier album selection.
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath(photoFile.getPath());
            selectedImages.add(imageItem);
            jsProtocolHelper.openUploadListForFragment(fragment, selectedImages, REQUEST_SEND);
        } else if (requestCode == REQUEST_ALBUM) {
            // 相册
            if (data == null) {
                return;
            }

            // Cleared and refilled from the returned list, so the album result replaces the
            // preselection instead of adding to it.
            selectedImages.clear();

            @SuppressWarnings("unchecked")
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("mSelectBitmapList");
            if (!CollectionUtils.isEmpty(images)) {
                selectedImages.addAll(images);
            }
            // An empty album result still opens the upload list, with no images.
            jsProtocolHelper.openUploadListForFragment(fragment, selectedImages, REQUEST_SEND);
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            // 云盘
            if (data == null) {
                return;
            }

            // A missing bundle submits nothing, but a bundle with no files still submits an empty
            // array, so selectInfo carries [].
            Bundle bundle = data.getBundleExtra("data");
            ArrayList<CloudDiskFile1> selectedList = new ArrayList<>();
            if (null != bundle) {
                ArrayList<CloudDiskFile1> fileList = bundle.getParcelableArrayList("selectedCloudList");
                if (!CollectionUtils.isEmpty(fileList)) {
                    selectedList.addAll(fileList);
                }
                List<Object> forwardList = new ArrayList<>();
                for (CloudDiskFile1 cloudFile : selectedList) {
                    // Null entries are skipped.
                    if (cloudFile != null) {
                        forwardList.add(forwardHelper.fromCloudDisk(cloudFile, AccountManager
                                .getInstance().getCurrentAccount()));
                    }
                }
                Gson gson = GsonProvider.getGson();
                String forwardsResult = NBSGsonInstrumentation.toJson(gson,forwardList);
                sendResult(forwardsResult);
            }
        } else if (requestCode == REQUEST_SEND) {
            // 来自选择上传文件箱
            if (data == null) {
                return;
            }

            // A missing data list or a failed conversion is caught and logged, and nothing is
            // submitted.
            try {
                selectedImages.clear();
                ArrayList<CloudDiskFile1> attachments = data.getParcelableArrayListExtra("data");
                List<Object> forwardList = new ArrayList<>();
                for (CloudDiskFile1 cloudFile : attachments) {
                    forwardList.add(ForwardHelper.getInstance().fromCloudDisk(cloudFile, AccountManager.getInstance().getCurrentAccount()));
                }

                // An upload result with no files submits nothing.
                if (!CollectionUtils.isEmpty(forwardList)) {
                    Gson gson = GsonProvider.getGson();
                    String forwardsResult = NBSGsonInstrumentation.toJson(gson,forwardList);
                    sendResult(forwardsResult);
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_NOTE) {
            // 笔记
            if (data == null) {
                return;
            }

            // Each note becomes a forward built with the host context; when no notes are returned,
            // nothing is submitted.
            ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
            List<Object> forwardList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(notes)) {
                for (Note note : notes) {
                    Object forward = ForwardHelper.getInstance().fromNote(note, fragment.getContext());
                    forwardList.add(forward);
                }
                Gson gson = GsonProvider.getGson();
                String result = NBSGsonInstrumentation.toJson(gson,forwardList);
                sendResult(result);
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            // 选择文件
            if (data == null) {
                return;
            }
            // Unlike the cloud disk branch, an empty pick shows a failure toast instead of
            // submitting.
            ArrayList<CloudDiskFile1> selectedList =data.getParcelableArrayListExtra("data");
            if (!CollectionUtils.isEmpty(selectedList)) {
                List<Object> forwardList = new ArrayList<>();
                for (CloudDiskFile1 cloudFile : selectedList) {
                    if (cloudFile != null) {
                        forwardList.add(forwardHelper.fromCloudDisk(cloudFile, AccountManager
                                .getInstance().getCurrentAccount()));
                    }
                }
                Gson gson = GsonProvider.getGson();
                String forwardsResult = NBSGsonInstrumentation.toJson(gson,forwardList);
                sendResult(forwardsResult);
            } else {
                ToastUtils2.showText(fragment.getContext(), "选择文件失败!");
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            // PC文件
            if (data == null) {
                return;
            }

            // info is read as a string and parsed as an array; each element is mapped onto
            // CloudDiskFile1 by Gson through its field names.
            String jsonString = data.getStringExtra("value");
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonString);
                List<Object> forwards = new ArrayList<>();
                JSONArray array = NBSJSONArrayInstrumentation.init(jsonObject.getString("info"));
                int length = array.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    Gson gsonPCDISK = GsonProvider.getGson();
                    String json = NBSJSONObjectInstrumentation.toString(obj);
                    CloudDiskFile1 pcFile1 = gsonPCDISK.fromJson(json,
                            CloudDiskFile1.class);
                    forwards.add(forwardHelper.fromCloudDisk(pcFile1, AccountManager.getInstance()
                            .getCurrentAccount()));
                }
                Gson gsonPC = GsonProvider.getGson();
                String forwardsResult = NBSGsonInstrumentation.toJson(gsonPC,forwards);
                // Builds the same selectInfo wrapper as sendResult but submits it directly, so
                // this path skips sendResult's log line.
                JSONObject finalResult = new JSONObject();
                finalResult.put("selectInfo", forwardsResult);
                submitAttachment(finalResult.toString());
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_WEB_RESOURCE) {
            // 共享资料
            if (data == null) {
                return;
            }

            String jsonString = data.getStringExtra("value");
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonString);
                List<Object> forwards = new ArrayList<>();
                JSONArray array = NBSJSONArrayInstrumentation.init(jsonObject.getString("info"));
                int length = array.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    // Fields are copied by hand from dataName, objectid, dataSize and dataType;
                    // any missing key throws and drops the whole batch.
                    CloudDiskFile1 cloudFile = new CloudDiskFile1();
                    cloudFile.setName(obj.getString("dataName"));
                    cloudFile.setIsfile(true);
                    cloudFile.setObjectId(obj.getString("objectid"));
                    cloudFile.setSize(obj.getString("dataSize"));
                    cloudFile.setSuffix(obj.getString("dataType"));
                    forwards.add(forwardHelper.fromCloudDisk(cloudFile, AccountManager
                            .getInstance().getCurrentAccount()));
                }
                Gson gson = GsonProvider.getGson();
                String finalResult = NBSGsonInstrumentation.toJson(gson,forwards);
                sendResult(finalResult);
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (requestCode == REQUEST_VIDEO) {
            // 视频
            if (data == null) {
                return;
            }

            // The path string is parsed into a Uri and handed to JsMediaSelector together with
            // resultHandler, which later submits the processed video's details.
            String videoPath = data.getStringExtra("video_uri");
            Uri uri = Uri.parse(videoPath);
            jsProtocolHelper.handleCourseVideo(fragment.getActivity(), uri, resultHandler, anchor);
        } else if (requestCode == REQUEST_LINKER) {
            if (data == null) {
                return;
            }
            handleLinkerResult(data);
        }
    }

    /**
     * Wraps a shared link as a Resource whose content is the ResWeb serialized to JSON.
     * Concatenating with an empty string turns a missing title, text or img extra into the text
     * null. The key hashes the URL with one trailing slash removed, so a/b/ and a/b both hash a/b
     * and get the same key.
     */
    private void handleLinkerResult(Intent data) {
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linkerUrl = data.getStringExtra("linker_url");
        ResWeb mResWeb = new ResWeb();
        mResWeb.setResTitle(title + "");
        mResWeb.setResContent(content + "");
        mResWeb.setResLogo(img + "");
        mResWeb.setResUrl(linkerUrl + "");
        mResWeb.setToolbarType(2);
        Resource mResource = new Resource();
        mResource.setCataid("100000015");
        int index = linkerUrl.lastIndexOf("/");
        if ((linkerUrl.length() - 1) == index) {
            mResource.setKey(StringHasher.hash(linkerUrl.substring(0, linkerUrl.length() - 1)));
        } else {
            mResource.setKey(StringHasher.hash(linkerUrl));
        }
        Gson gsonLinker = GsonProvider.getGson();
        mResource.setContent(NBSGsonInstrumentation.toJson(gsonLinker,mResWeb, ResWeb.class));
        List<Resource> resList = new ArrayList<Resource>();
        resList.add(mResource);
        Gson gson = GsonProvider.getGson();
        String finalResult = NBSGsonInstrumentation.toJson(gson,resList);
        sendResult(finalResult);
    }

    /**
     * The array is stored as a string, not as a nested array: [{...}] becomes
     * {"selectInfo":"[{...}]"} with the inner quotes escaped. The log runs once the request is
     * queued, before any answer arrives.
     */
    private void sendResult(String selectInfo) {
        JSONObject result = new JSONObject();
        try {
            result.put("selectInfo", selectInfo);
            submitAttachment(result.toString());
            Log.e(TAG, NBSJSONObjectInstrumentation.toString(result));
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Tells the caller that a submission has finished.
     */
    private void notifyDone() {
        if (doneListener != null) {
            doneListener.onDone();
        }
    }

    /**
     * Handles the video selector's result, a JSON object with datasize, objectid, type and name,
     * whose key names differ from those of the web resource branch. It turns the object into one
     * forward and submits it. An empty result is ignored, and any parse error is logged with
     * nothing sent.
     */
    @NBSInstrumented
    private class JsonResultHandler implements StringCallback {
        @Override
        public void onResult(String result) {
            if (!StringUtils.isEmpty(result)){
                try{
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                    List<Object> forwards = new ArrayList<>();
                    CloudDiskFile1 cloudDiskFile = new CloudDiskFile1();
                    cloudDiskFile.setSize(jsonObject.getString("datasize"));
                    cloudDiskFile.setObjectId(jsonObject.getString("objectid"));
                    cloudDiskFile.setIsfile(true);
                    cloudDiskFile.setSuffix(jsonObject.getString("type"));
                    cloudDiskFile.setName(jsonObject.getString("name"));
                    forwards.add(ForwardHelper.getInstance().fromCloudDisk(cloudDiskFile,
                            AccountManager.getInstance().getCurrentAccount()));
                    Gson gson = GsonProvider.getGson();
                    String forwardsResult = NBSGsonInstrumentation.toJson(gson,forwards);
                    AttachmentHelper.this.sendResult(forwardsResult);
                }catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Fired through notifyDone when a queued submission ends.
     */
    public interface DoneListener {
        void onDone();
    }

    // 接收选取结果的JSON字符串
    public interface StringCallback {
        void onResult(String result);
    }

    /**
     * Can be replaced at any time; the listener in place when a submission ends is the one called.
     */
    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    /** Call from the host's onSaveInstanceState, so a host recreated while the camera is open still has the photo. */
    public void saveState(Bundle outState) {
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getPath());
        }
    }

    /**
     * Does nothing for a null bundle or one without photoFile.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    /**
     * Storage and camera are requested together; RxPermissions emits true only if both are
     * granted, and only then does the camera start.
     */
    private void requestCameraPermission() {
        new RxPermissions(fragment)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    onCameraPermissionResult(granted);
                });
    }

    /**
     * A denial only shows a toast. The throws clause matches the subscriber lambda that calls this
     * method.
     */
    private void onCameraPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            launchCamera();
        } else {
            Toaster.showText(fragment.getContext(), com.gartetor.R.string.fz_permission_camera_write_external_storage);
        }
    }

    /**
     * Without mounted external storage it shows a toast and stops, leaving photoFile unchanged.
     * The file name is a timestamp down to milliseconds plus .jpg, so shots taken in different
     * milliseconds get different files. The parent directory is created when missing, and a
     * content URI for the file goes to the camera as EXTRA_OUTPUT.
     */
    private void launchCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showText(fragment.getContext(), com.gartetor.R.string.msg_no_sdcard);
            return;
        }
        String path = CropHelper.getImageDirectory();
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        photoFileName = timeStampFormat.format(new Date()) + ".jpg";
        photoFile = new File(path, photoFileName);
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        Uri photoUri = AppFileProvider.getUriForFile(fragment.getContext(), "com.elnoren.mobile.henangongyedaxue.appFileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Posts courseId, knowledgeId and the selectInfo JSON through forwardData, building the
     * service from the common base URL on every call. The response body must be JSON with a
     * boolean status: true shows a success toast and false a failure toast.
     */
    private void submitAttachment(String attachmentParam) {
        try {
            NetworkManager.getInstance().baseUrl(ServerUrls.commonUrl)
                    .create(CourseApi.class)
                    .forwardData(courseId, knowledgeId, attachmentParam).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        JSONObject jsObj = NBSJSONObjectInstrumentation.init(response.body());
                        if (jsObj.getBoolean("status")) {
                            ToastUtils2.showText(fragment.getContext(), "添加成功");
                        } else {
                            ToastUtils2.showText(fragment.getContext(), "添加失败");
                        }
                        // The listener runs whenever the request completes, whether status is true
                        // or false, on network failure and on a body that fails to parse.
                        notifyDone();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils2.showText(fragment.getContext(), "添加失败");
                        notifyDone();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    ToastUtils2.showText(fragment.getContext(), "添加失败");
                    notifyDone();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
