/*
 * Shows a bottom attachment toolbar when a web page asks for one, sends each tool tap to a native
 * picker, and returns what was picked to the page. handleProtocol parses the JSON request into the
 * camera mode, an optional top-right menu config and a tool list kept in the tools field.
 * showOptionBar then builds a BottomToolPopup from that list, or from a default set when the list
 * is empty. A tool click either starts an activity under its own request code, registers a
 * listener on a singleton manager, or runs a web option. onActivityResult matches the request code
 * and hands the result to the JsMediaSelector, passing this protocol as the target. cameraMode and
 * selectedImages are shared between the launch step and the result step, so a result is read under
 * the mode set by the most recent click or request.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.fanya.ui.ChapterSelectionManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.BottomToolPopup;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.RightConfig;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.library.widget.Toaster;
import com.elnoren.util.StringHasher;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the raw parameter string in handleProtocol and answers the page through trigger calls
 * and the JsMediaSelector, which is given this instance as the target.
 */
@JsProtocol(protocolName = "CLIENT_SELECT_OPTION_BAR")
public class SelectOptionBarProtocol extends BaseJsProtocol {
    /**
     * Request codes tell onActivityResult which activity is returning. All the values in this
     * class are distinct, so each result reaches exactly one branch. The public ones can also be
     * used from outside this class.
     */
    public static final int REQUEST_CODE_NOTE = 65061;
    public static final int REQUEST_CODE_SPECIAL_CHAPTER = 65062;
    private static final int REQUEST_CODE_CAMERA = 65057;
    private static final int REQUEST_CODE_ALBUM = 65058;
    private static final int REQUEST_CODE_CLOUD_FILE = 65063;

    private static final int REQUEST_CODE_WEB_VIEWER = 65064;
    private static final int REQUEST_CODE_WEB_APP = 65065;
    /**
     * The pick and record video codes are passed to JsMediaSelector.startVideoSelectActivity, and
     * the results come back here under these codes.
     */
    private static int REQUEST_CODE_PICK_VIDEO = 65072;

    private static int REQUEST_CODE_RECORD_VIDEO = 65073;
    /**
     * Given to openUploadListForContext. The upload list's result returns under this code with an
     * "images" string, which is handed to sendCameraImageResult.
     */
    public static int REQUEST_CODE_IMAGES = 65074;
    private static final int REQUEST_CODE_LOCAL_FILE = 65076;
    private static final int REQUEST_CODE_RECORD_AUDIO = 65077;
    private static final int REQUEST_CODE_CHAT_GROUPS = 65078;
    private static final int REQUEST_CODE_NOTE_LINKER = 65079;
    private static final int REQUEST_CODE_EXTRA = 65080;


    /**
     * Compared with cameraMode when a camera tool is clicked and again when camera or album
     * results arrive.
     */
    private static int IMAGE_MODE_SINGLE = 3;
    private static int VIDEO_MODE = 7;//相机录制小视频

    private int cameraMode;//相机接口    3：选图后跳转上传列表页； 7：跳转小视频录制；其余直接压缩发送
    //相机图片选项
    private int singleImageLimit = 1;    // 单选图片上传数量
    /**
     * These two limits are used only to build the album's imgMaxSize extra.
     */
    private int multiImageLimit = 9;    // 多选图片上传数量
    /**
     * Set by capturePhoto before the camera starts, and read back when a non-video camera result
     * arrives, because the camera writes the picture to this file.
     */
    private File photoFile;
    private String photoFileName;
    /**
     * Holds the most recently built popup, so that later requests and the click handlers can
     * dismiss it.
     */
    private BottomToolPopup toolBarPopup;
    /**
     * Cleared on every handleProtocol call and at the start of each camera or album result, then
     * filled with the picked images. It is passed to the album as the current selection and to the
     * upload list or the compressor.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole only when a request carries a "tools" array. A later request without one
     * reuses the previous list. When the list is empty, showOptionBar falls back to defaultTools.
     */
    private List<BottomTool> tools = new ArrayList<>();
    /**
     * Read only in the audio-record branch of onActivityResult, where it decides which extra is
     * read and which sender method is called.
     */
    private int cloudResultMode = 0;//0:默认录音只返回音频路径，1：返回三方云盘格式
    /**
     * Installed as the SelectedResources singleton listener by openResourceSelector and
     * openSpecialChapterSelector. Each selection change forwards the whole current list to the
     * page.
     */
    private SelectedResources.SelectionListener resourceCallback = new SelectedResources.SelectionListener() {

        @Override
        public void onSelectionChanged(List<Resource> selectedSources) {
            attachmentSender.sendSelectedResources(selectedSources,SelectOptionBarProtocol.this);
        }
    };
    /**
     * Installed on the GroupBranchManager singleton right before the group list opens, so the
     * chosen groups are sent to the page.
     */
    private GroupBranchManager.GroupSelectListener groupCallback = new GroupBranchManager.GroupSelectListener() {

        @Override
        public void onGroupsSelected(List<Group> selectedGroups) {
            attachmentSender.sendSelectedGroups(selectedGroups, SelectOptionBarProtocol.this);
        }
    };
    /**
     * Turns picked items of every kind into the page callback, and always receives this protocol
     * as the target to answer through.
     */
    private JsMediaSelector attachmentSender;

    /**
     * The sender is created here, so it exists before any click or result can reach it.
     */
    public SelectOptionBarProtocol(Activity activity, WebClient parent) {
        super(activity, parent);
        attachmentSender = new JsMediaSelector();
    }

    /**
     * <p> 1.设置底部是否有底部导航栏等</p>
     * <p> 2.{camera}为3或7时不走默认的图片处理流程</p>
     * <p> 3.{menuButton}设置右上角按钮</p>
     * <p> 4.{tools}设置底部所展示的用户使用的类型</p>
     */
    @Override
    public void handleProtocol(String params) {
        // A blank request is ignored entirely: the selection is not cleared and the popup stays as
        // it is.
        if (StringUtils.isBlank(params)) {
            return;
        }
        // Cleared before parsing, so images from an earlier request are not carried into this one.
        selectedImages.clear();
        try {
            JSONObject json = new JSONObject(params);
            // A missing "show" reads as 0 and so hides the bar. A missing "camera" reads as 0,
            // which takes the direct compress-and-send path.
            int show = json.optInt("show");
            cameraMode = json.optInt("camera", 0);

            // 右边菜单项
            RightConfig rc = null;
            // When "menuButton" is absent, optJSONObject returns null and the toString call
            // throws. That exception is caught here, so rc stays null and the tools are still
            // parsed.
            try {
                Gson gson = GsonProvider.getGson();
                rc = gson.fromJson(json.optJSONObject("menuButton").toString(), RightConfig.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 所有的工具
            JSONArray toolJsons = json.optJSONArray("tools");
            // If "tools" is absent, the previous list is kept rather than cleared.
            if (toolJsons != null) {
                Gson gson = GsonProvider.getGson();
                Type toolType = new TypeToken<List<BottomTool>>() {
                }.getType();
                // The TypeToken keeps the element type List<BottomTool> so that Gson builds
                // BottomTool objects rather than maps.
                List<BottomTool> selectedTools = gson.fromJson(toolJsons.toString(), toolType);
                tools.clear();
                tools.addAll(selectedTools);
            }

            // Only show == 1 displays the bar. For example, show 0 or 2 dismisses any open popup.
            if (show == 1) {
                // 显示底部typebar
                showOptionBar(show, rc);
            } else {
                if (toolBarPopup != null) {
                    toolBarPopup.dismiss();
                }
            }
        } catch (Exception e) {
            // Any parse failure, for example params that are not a JSON object, abandons the rest
            // of the request. The cleared selection and any cameraMode already read stay in
            // effect.
            e.printStackTrace();
        }

    }


    /**
     * Uses the page's tools when any are stored, and the defaults otherwise. If filtering leaves
     * nothing, for example when every page tool has an unknown name, it returns before dismissing,
     * so the previous popup stays on screen.
     */
    protected void showOptionBar(int show, RightConfig rc) {
        List<BottomTool> selectedTools = new ArrayList<>();
        if (tools.isEmpty()) {
            selectedTools = defaultTools();
        } else {
            selectedTools = buildSelectedTools();
        }

        if (selectedTools == null || selectedTools.isEmpty()) {
            return;
        }
        // A new popup is built on every show, after the previous one is dismissed. The field
        // always points at the latest one, and the click handlers dismiss that one.
        if (toolBarPopup != null) {
            toolBarPopup.dismiss();
        }
        // When called from handleProtocol, show is always 1 here, so the first argument is true.
        toolBarPopup = new BottomToolPopup(show == 1, rc, true);
        toolBarPopup.setToolClickListener(new BottomToolPopup.ToolClickListener() {
            @Override
            public void onToolClick(BottomTool toolData) {
                // Dispatches by comparing the tool name with ToolType enum names. A name that
                // matches no branch does nothing, but the popup is still dismissed below.
                if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_image.name())) {
                    // The clicked tool's camera value replaces cameraMode, so the result that
                    // comes back later is handled under that tool's mode. Default tools carry the
                    // page's camera value, copied in by createTool.
                    cameraMode = toolData.getInfo().getCamera();
                    openAlbum();
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_camera.name())) {
                    cameraMode = toolData.getInfo().getCamera();
                    if (cameraMode == VIDEO_MODE) {
                        // Video mode opens the recording camera through the sender instead of the
                        // system camera. Its result comes back under REQUEST_CODE_CAMERA as a
                        // JCameraResult.
                        attachmentSender.openCameraActivity(activity, 9, REQUEST_CODE_CAMERA);
                    } else {
                        // The system camera path asks for storage and camera permissions first.
                        // capturePhoto runs only when they are granted.
                        requestCameraPermission();
                    }
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_note.name())) {
                    openNotePicker();
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_subscribe.name())) {
                    openSpecialChapterSelector();
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_cloud.name())) {
                    openCloudFiles(toolData);
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_video.name())) {
                    JsMediaSelector.startVideoSelectActivity(activity, REQUEST_CODE_PICK_VIDEO, REQUEST_CODE_RECORD_VIDEO);
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_file.name())) {
                    showFileSourceMenu(toolData);
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_record.name())) {
                    openAudioRecorder(toolData);
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_group.name())) {
                    openGroupList(toolData);
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_organization_chat.name())) {
                    openChatGroups(toolData);
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_copy_link.name())) {
                    openNoteLinker();
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_chapter.name())) {
                    onChapterTool(toolData);
                } else if (StringUtils.equals(toolData.getName(), BottomTool.ToolType.cx_web.name())) {
                    // A cx_web tool whose title equals the attach_resource string opens the
                    // resource library. The default tool list builds its cx_web entry with exactly
                    // that title, and a page tool with the same title takes this path too.
                    if (StringUtils.equals(toolData.getInfo().getTitle(), activity.getString(R.string.attach_resource))) {
                        openResourceLibrary();
                    } else {
                        openWebTool(toolData);
                    }
                }

                // 判断是否在释放后//
                if (activity != null && !activity.isFinishing()) {
                    toolBarPopup.dismiss();
                }
            }

            @Override
            public void onRightClick(RightConfig rc) {
                // The right-hand button closes the bar and then runs the configured option through
                // the web client.
                toolBarPopup.dismiss();
                webClient.executeOption(rc.getOption());
            }
        });
        // With no contentView, the popup is built and wired up but never shown.
        if (contentView != null) {
            toolBarPopup.showPanel(activity, contentView, selectedTools);
        }

    }

    /**
     * 选择课程章节
     */
    private void onChapterTool(BottomTool toolData) {
        // The tool data is not used; every chapter tool opens the same picker.
        openChapterPicker();
    }

    /**
     * The listener is set on the singleton before launching, so the chapters chosen in the course
     * screen reach sendChapterSelection. The intent asks for flat mode with the tool bar enabled.
     */
    protected void openChapterPicker() {
        ChapterSelectionManager.getInstance().setListener(new ChapterSelectionManager.OnChaptersSelectedListener() {
            @Override
            public void onChaptersSelected(Course course, ArrayList<Knowledge> selectedChapters) {
                sendChapterSelection(course, selectedChapters);
            }
        });
        Intent intent = new Intent(getActivity(), ResCourseFragment.class);
        Bundle extras = new Bundle();
        extras.putInt("toolBar", 1);
        extras.putInt("mode", ResCourseFragment.MODE_FLAT);
        intent.putExtras(extras);
        ActivityLauncher.launchFragment(getActivity(), intent);
    }

    /**
     * Sends the course and the chosen chapters to the page. The value of "selectInfo" is the
     * string form of a JSON object, so the page gets the course id, imageurl and name plus a
     * chapterList array as nested JSON text rather than as an object.
     */
    private void sendChapterSelection(Course course, ArrayList<Knowledge> selectedChapters) {
        try {
            JSONObject root = new JSONObject();
            JSONObject selectChapter = new JSONObject();
            selectChapter.put("id", course.id);
            selectChapter.put("imageurl", course.imageurl);
            selectChapter.put("name", course.name);

            JSONArray chapterList = new JSONArray();
            // A null or empty chapter list still sends the course, with an empty chapterList.
            if (selectedChapters != null && !selectedChapters.isEmpty()) {
                for (Knowledge chapter : selectedChapters) {
                    JSONObject chapterJson = new JSONObject();
                    // Each chapter gets its own knowledge URL, built from the course id and
                    // chapter id with an empty first argument and fixed trailing flags.
                    String url = FanyaUrls.buildKnowledgeUrl("", course.id, chapter.id, 0, 1, "false");
                    chapterJson.put("id", chapter.id);
                    chapterJson.put("name", chapter.name);
                    chapterJson.put("label", chapter.label);
                    chapterJson.put("url", url);
                    chapterList.put(chapterJson);
                }
            }

            selectChapter.put("chapterList", chapterList);
            root.put("selectInfo", selectChapter.toString());
            trigger("CLIENT_LESSON_CHOOSECHPATER", root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the resource selector limited to the two listed source types. The listener is
     * registered before the activity starts, so selections reach resourceCallback rather than
     * onActivityResult.
     */
    public void openResourceSelector() {

        List<String> sourceTypes = new ArrayList<>();
        sourceTypes.add("100000001");
        sourceTypes.add("100000017");
        Intent intent = ResourceSelectorFragment.createIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false, sourceTypes, null, 0, false);
        SelectedResources.getInstance().setListener(resourceCallback);
        activity.startActivity(intent);
    }

    /**
     * Keeps the page's order and drops any entry whose name is not one of the listed types;
     * duplicates stay as separate entries. Recognised tools get the client's localized title and
     * icon, while their other info fields, such as camera and limits, are kept. cx_web tools pass
     * through unchanged with the page's own title.
     */
    private List<BottomTool> buildSelectedTools() {
        List<BottomTool> selectedTools = new ArrayList<>();

        for (BottomTool tool : tools) {
            if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_camera.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_take_pic), "photograph_icon"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_image.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_picture), "image_icon"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_cloud.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_yun_pan), "item_att_cloud_file"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_file.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_file), "item_att_file"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_record.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_voice), "item_voice"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_video.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_video), "item_chat_video"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_subscribe.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_my), "item_chat_my"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_note.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_note), "item_chat_note"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_group.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_grouplist), "item_wechat"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_organization_chat.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_chat_group), "item_chat_chat_group"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_copy_link.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_linker), "item_chat_linkers"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_chapter.name())) {
                selectedTools.add(configureTool(tool, tool.getName(), activity.getString(R.string.attach_select_chapter), "item_zj_tools"));
            } else if (StringUtils.equals(tool.getName(), BottomTool.ToolType.cx_web.name())) {
                selectedTools.add(tool);
            }
        }
        return selectedTools;
    }

    /**
     * 默认工具列表
     */
    protected List<BottomTool> defaultTools() {
        // Builds the fallback set in a fixed order of eight tools. Only the image and camera
        // entries carry a camera mode.
        List<BottomTool> result = new ArrayList<>();

        result.add(createTool(BottomTool.ToolType.cx_subscribe.name(), activity.getString(R.string.attach_my), "item_chat_my"));
        result.add(createTool(BottomTool.ToolType.cx_cloud.name(), activity.getString(R.string.attach_yun_pan), "item_att_cloud_file"));
        result.add(createTool(BottomTool.ToolType.cx_file.name(), activity.getString(R.string.attach_file), "item_att_file"));
        result.add(createTool(BottomTool.ToolType.cx_image.name(), activity.getString(R.string.attach_picture), "image_icon"));
        result.add(createTool(BottomTool.ToolType.cx_camera.name(), activity.getString(R.string.attach_take_pic), "photograph_icon"));
        result.add(createTool(BottomTool.ToolType.cx_video.name(), activity.getString(R.string.attach_video), "item_chat_video"));
        result.add(createTool(BottomTool.ToolType.cx_note.name(), activity.getString(R.string.attach_note), "item_chat_note"));
        result.add(createTool(BottomTool.ToolType.cx_web.name(), activity.getString(R.string.attach_resource), "item_att_reslib"));

        return result;
    }

    /**
     * The camera value is copied from cameraMode when the list is built, so a later change to
     * cameraMode does not alter tools that already exist.
     */
    private BottomTool createTool(String toolType, String tilte, String logo) {
        BottomTool tool = new BottomTool();
        tool.setName(toolType);
        ToolInfo info = new ToolInfo();
        info.setLogo(logo);
        info.setTitle(tilte);

        tool.setInfo(info);

        if (StringUtils.equals(toolType, BottomTool.ToolType.cx_image.name()) || StringUtils.equals(toolType, BottomTool.ToolType.cx_camera.name())) {
            info.setCamera(cameraMode);
        }
        return tool;
    }

    /**
     * Changes the given tool in place, so the entries stored in the tools field keep the client
     * titles afterwards. A null tool becomes an empty BottomTool with no name, which matches no
     * click branch. A missing info object is created.
     */
    private BottomTool configureTool(BottomTool tool, String toolType, String tilte, String logo) {
        if (tool == null) {
            return new BottomTool();
        }
        tool.setName(toolType);
        ToolInfo info = tool.getInfo();
        if (info == null) {
            info = new ToolInfo();
        }
        info.setLogo(logo);
        info.setTitle(tilte);

        tool.setInfo(info);
        return tool;
    }

    /**
     * The linker result is turned into a shared web resource by sendShareIntent.
     */
    private void openNoteLinker() {
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        startForResult(intent, REQUEST_CODE_NOTE_LINKER);
    }

    /**
     * The page's selection limit is passed only when the tool has info. Whatever limit the picker
     * enforces, onActivityResult still rejects more than 10 chats.
     */
    private void openChatGroups(BottomTool toolData) {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_15);
        intent.putExtra("choiceModel", true);
        if (toolData.getInfo() != null) {
            intent.putExtra("maxcount", toolData.getInfo().getMaxSelectLimitCount());
        }
        startForResult(intent, REQUEST_CODE_CHAT_GROUPS);
    }

    /**
     * The groups arrive through groupCallback, not through onActivityResult, so no request code is
     * used.
     */
    private void openGroupList(BottomTool toolData) {
        GroupBranchManager.getInstance().setListener(groupCallback);
        GroupBranchManager.open(activity, null, toolData.getInfo().getMaxSelectLimitCount());
    }

    /**
     * The tool's "from" value is forwarded when info exists. Passing 0 and 0 to
     * overridePendingTransition suppresses the transition animation.
     */
    private void openAudioRecorder(BottomTool toolData) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        if (toolData.getInfo() != null) {
            bundle.putInt("from", toolData.getInfo().getFrom());
        }
        intent.putExtras(bundle);

        fragment.startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The current selection is sent as "selectedBmp", and the album returns its final selection
     * under the same extra name.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", cameraMode == IMAGE_MODE_SINGLE ? multiImageLimit : singleImageLimit);// 可选图片的最大数量
        fragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * RxPermissions emits true only when both permissions are granted. If either is refused, a
     * toast explains that camera and storage are needed, and nothing else happens.
     */
    private void requestCameraPermission() {
        new RxPermissions((FragmentActivity) getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe((Consumer<Boolean>) granted -> {
                    if (granted) {
                        capturePhoto();
                    } else {
                        Toaster.showText(getActivity(),R.string.fz_permission_camera_write_external_storage);
                    }
                });
    }

    /**
     * Stops with a toast when external storage is not mounted. Otherwise it names the file with a
     * 17-digit timestamp down to milliseconds plus ".jpg", creates the directory if needed, and
     * asks the camera app to write to that file through a content URI.
     */
    private void capturePhoto() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(activity, R.string.msg_no_sdcard);
            return;
        }

        String filePath = CropHelper.getImageDirectory();
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        photoFileName = dateForamt.format(new Date()) + ".jpg";
        photoFile = new File(filePath, photoFileName);
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }

        Uri photoUri = AppFileProvider.getUriForFile(activity, "com.elnoren.mobile.henangongyedaxue.appFileProvider", photoFile);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        // With EXTRA_OUTPUT set, the picture is written to photoFile, so the result branch reads
        // the path from photoFile rather than from the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        getFragment().startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * Opens the note list in choice mode with a limit of 10 notes. The selected notes come back as
     * "listSelectedNote".
     */
    private void openNotePicker() {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_32);
        fragment.startActivityForResult(intent, REQUEST_CODE_NOTE);
    }

    /**
     * The activity starts only when createIntent returns an intent, but the listener is installed
     * either way. Selections are sent through resourceCallback.
     */
    private void openSpecialChapterSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(activity, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false, 20);
        if (intent != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_SPECIAL_CHAPTER);
        }
        SelectedResources.getInstance().setListener(resourceCallback);
    }

    /**
     * The choice is matched by comparing the tapped text with the same localized strings that fill
     * the menu. Any other text, or cancelling, does nothing.
     */
    private void showFileSourceMenu(BottomTool toolData) {
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.open(activity, fileSourceOptions());
        bottomOptionsWindow.show(contentView);
        bottomOptionsWindow.setListener(new BottomOptionsWindow.OptionListener() {
            @Override
            public void onOptionSelected(String text) {
                if (StringUtils.equals(text, activity.getResources().getString(R.string.pupop_window_local_file))) {
                    openLocalFileManager();
                } else if (StringUtils.equals(text, activity.getResources().getString(R.string.pc_file))) {
                    openWebViewer(toolData);
                }
            }


            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The order here is the order shown in the menu: computer file first, then local file.
     */
    private List<String> fileSourceOptions() {
        List<String> fileSources = new ArrayList<>();
        fileSources.add(activity.getResources().getString(R.string.pc_file));
        fileSources.add(activity.getResources().getString(R.string.pupop_window_local_file));
        return fileSources;
    }

    /**
     * Opens the file manager in mode 2 with "/Upload-Files" as the destination. Picked files come
     * back as a parcelable list under "data".
     */
    private void openLocalFileManager() {
        Intent intent = new Intent(activity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startForResult(intent, REQUEST_CODE_LOCAL_FILE);
    }


    private void openCloudFiles(BottomTool toolData) {
        // A max size of 0 is treated as unset and becomes 10. The change is written into the
        // tool's info, so it also applies to later clicks on the same tool.
        if (toolData.getInfo().getMaxSize() == 0) {
            toolData.getInfo().setMaxSize(10);
        }
        if (toolData.getInfo() == null) {
            ArrayList<String> list = new ArrayList<>();
            CloudFileListActivity.launch(fragment, 1, 1, 0, list, REQUEST_CODE_CLOUD_FILE);
        } else {
            CloudFileListActivity.launch(fragment, 1, toolData.getInfo().getMaxSize(),
                    toolData.getInfo().getFolderEnable(), toolData.getInfo().getTitleClick(), toolData.getInfo().getSupports(), REQUEST_CODE_CLOUD_FILE);
        }
    }

    /**
     * A selection limit of 0 becomes 10 and is stored in the tool's info. The limit goes into the
     * upload page URL, the page opens without the client tool bar, and its "value" result is
     * forwarded to the page.
     */
    private void openWebViewer(BottomTool toolData) {
        WebViewerParams attachParams = new WebViewerParams();
        if (toolData.getInfo().getMaxSelectLimitCount() == 0) {
            toolData.getInfo().setMaxSelectLimitCount(10);
        }
        String url = ApiUrls.uploadKeyType1Url(null, toolData.getInfo().getMaxSelectLimitCount());
        attachParams.setUrl(url);
        attachParams.setUseClientTool(0);
        attachParams.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", attachParams);
        fragment.startActivityForResult(intent, REQUEST_CODE_WEB_VIEWER);
    }

    /**
     * An option string takes priority and runs in the current web client. Otherwise a non-blank
     * URL opens in a viewer with the client tool bar, using the tool's title and toolbar type.
     * With neither set, or with no info at all, nothing happens.
     */
    private void openWebTool(BottomTool toolData) {
        if (toolData.getInfo() != null) {
            if (!StringUtils.isEmpty(toolData.getInfo().getOption())) {
                webClient.executeOption(toolData.getInfo().getOption());
            } else {
                if (!StringUtils.isBlank(toolData.getInfo().getUrl())) {
                    WebViewerParams attachParams = new WebViewerParams();
                    attachParams.setUrl(toolData.getInfo().getUrl());
                    attachParams.setUseClientTool(1);
                    attachParams.setTitle(toolData.getInfo().getTitle());
                    attachParams.setToolbarType(toolData.getInfo().getToolbarType());
                    Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", attachParams);
                    fragment.startActivityForResult(intent, REQUEST_CODE_WEB_APP);
                }
            }
        }
    }

    /**
     * 打开学习资料
     */
    private void openResourceLibrary() {
        // Passes the URL and the client-tool flag as separate extras instead of a WebViewerParams
        // object. The result shares REQUEST_CODE_WEB_APP with the web tools.
        String url = ApiUrls.resourceLibraryUrl();
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", 1);
        fragment.startActivityForResult(intent, REQUEST_CODE_WEB_APP);
    }

    /**
     * Wraps the linker's title, text, image and URL in a ResWeb, stores it as Gson JSON in a
     * single Resource, and sends it like any other selected resource.
     */
    private void sendShareIntent(Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("text");
        String imgUrl = intent.getStringExtra("img");
        String url = intent.getStringExtra("linker_url");
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle("" + title);
        resWeb.setResContent("" + content);
        resWeb.setResLogo("" + imgUrl);
        resWeb.setResUrl("" + url);
        resWeb.setToolbarType(2);

        Resource resource = new Resource();
        resource.setCataid("100000015");
        // One trailing slash is removed before hashing, so "a/b/" and "a/b" get the same key.
        resource.setKey(url.lastIndexOf("/") == url.length() - 1 ? StringHasher.hash(url.substring(0, url.length() - 1)) : StringHasher.hash(url));
        resource.setContent(GsonProvider.getGson().toJson(resWeb, ResWeb.class));

        List<Resource> selectedResources = new ArrayList<>();
        selectedResources.add(resource);
        attachmentSender.sendSelectedResources(selectedResources, this);
    }

    /**
     * Each branch checks its own request code, and nearly all of them act only on RESULT_OK, so
     * cancelled pickers send nothing to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The previous selection is dropped before the new capture is added.
                selectedImages.clear();

                if (cameraMode == VIDEO_MODE) {
                    JCameraResult jCameraResult = data.getParcelableExtra("data");
                    if (jCameraResult != null) {
                        // optMode 1 means the camera returned still images, and they go to the
                        // upload list. Any other mode is treated as a recorded video and sent
                        // through the video path.
                        if (jCameraResult.getOptMode() == 1) {
                            List<Uri> imageUris = jCameraResult.getImageUris();
                            if (imageUris == null || imageUris.isEmpty()) {
                                // Returns with selectedImages already cleared, so nothing is sent.
                                return;
                            }
                            for (Uri imageUri : imageUris) {
                                String imagePath = imageUri.getSchemeSpecificPart();
                                ImageItem imageBmp = new ImageItem();
                                imageBmp.setImagePath(imagePath);
                                selectedImages.add(imageBmp);
                            }
                            attachmentSender.openUploadListForContext(activity, selectedImages, REQUEST_CODE_IMAGES);
                        } else {
                            Uri videoUri = jCameraResult.getVideoUri();
                            // The recorded video goes through the limited video path with
                            // VIDEO_MODE and 0L.
                            attachmentSender.selectVideoWithLimit(activity, videoUri, VIDEO_MODE, 0L, this);
                        }
                    }
                } else {
                    ImageItem imageBmp = new ImageItem();
                    imageBmp.setImagePath(photoFile.getPath());
                    selectedImages.add(imageBmp);
                    // Mode 3 lets the user review the photo in the upload list, whose result
                    // returns under REQUEST_CODE_IMAGES. Any other mode compresses the photo and
                    // sends it straight away.
                    if (cameraMode == IMAGE_MODE_SINGLE) {
                        attachmentSender.openUploadListForContext(activity, selectedImages, REQUEST_CODE_IMAGES);
                    } else {
                        attachmentSender.compressAndSendImages(selectedImages, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImages.clear();
                // The album's returned list replaces the selection. If none is returned, an empty
                // list is still passed on.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (images != null && !images.isEmpty()) {
                    selectedImages.addAll(images);
                }
                if (cameraMode == IMAGE_MODE_SINGLE) {
                    attachmentSender.openUploadListForContext(activity, selectedImages, REQUEST_CODE_IMAGES);
                } else {
                    attachmentSender.compressAndSendImages(selectedImages, this);
                }
            }
        } else if (requestCode == REQUEST_CODE_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The notes are copied into a raw list, which is empty when none came back, and
                // are always passed on.
                ArrayList noteList = data.getParcelableArrayListExtra("listSelectedNote");
                List selectedNotes = new ArrayList<>();
                if (noteList != null && !noteList.isEmpty()) {
                    selectedNotes.addAll(noteList);
                }
                attachmentSender.sendSelectedNotes(activity, selectedNotes, this);
            }
        } else if (requestCode == REQUEST_CODE_CLOUD_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The cloud picker nests its list inside a "data" bundle. A missing bundle or list
                // still sends an empty selection.
                Bundle bundle = data.getBundleExtra("data");
                ArrayList<ThirdCloudData> selectedList = new ArrayList<>();
                if (bundle != null) {
                    ArrayList<ThirdCloudData> list = bundle.getParcelableArrayList("selectedCloudList");
                    if (list != null && !list.isEmpty()) {
                        selectedList.addAll(list);
                    }
                }
                attachmentSender.sendSelectedCloudFiles(selectedList, this);
            }
        } else if (requestCode == REQUEST_CODE_LOCAL_FILE) {//上传本地文件

            if (resultCode == Activity.RESULT_OK && data != null) {
                // Local files use the same sender method as cloud files. An empty or missing list
                // shows a toast instead of sending anything.
                ArrayList selectFiles = data.getParcelableArrayListExtra("data");
                if (selectFiles != null && !selectFiles.isEmpty()) {
                    attachmentSender.sendSelectedCloudFiles(selectFiles, this);
                } else {
                    ToastUtils2.showToast(getActivity(), "选择文件失败!");
                }
            }

        } else if (requestCode == REQUEST_CODE_WEB_VIEWER) {//电脑文件上传回调
            if (resultCode == Activity.RESULT_OK) {
                // The viewer's "value" string is forwarded unchanged as the page event.
                String result = data.getStringExtra("value");
                trigger("CLIENT_WEB_EXTRAINFO", result);
            }
        } else if (requestCode == REQUEST_CODE_WEB_APP) {//网页工具及学习资料回调
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("value");
                trigger("CLIENT_WEB_EXTRAINFO", result);
            }
        } else if (requestCode == REQUEST_CODE_PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                // 视频文件
                Uri videoUri = data.getData();
                attachmentSender.selectVideo(activity, videoUri, this);
            }
        } else if (requestCode == REQUEST_CODE_RECORD_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                String videUriString = data.getStringExtra("video_uri");
                Uri videoUri = Uri.parse(videUriString);
                attachmentSender.selectVideo(activity, videoUri, this);
            }
        } else if (requestCode == REQUEST_CODE_IMAGES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The upload list returns its paths as one string. The selection is cleared only
                // after it has been sent.
                String filePaths = data.getStringExtra("images");
                attachmentSender.sendCameraImageResult(filePaths, cameraMode, this);
                selectedImages.clear();
            }
        } else if (requestCode == REQUEST_CODE_RECORD_AUDIO) {//音频回调需要区分是否需要处理
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Mode 1 reads a ThirdCloudData under "resultData". Otherwise an Attachment is
                // read, serialized to JSON with Gson and sent as the recorded audio.
                if (cloudResultMode == 1) {
                    ThirdCloudData thirdCloudData = data.getExtras().getParcelable("resultData");
                    if (thirdCloudData != null) {
                        attachmentSender.sendAudioRecordData(thirdCloudData, this);
                    }
                } else {
                    Attachment attachment = data.getParcelableExtra("attachment");

                    if (attachment != null) {
                        String attachmentVal = GsonProvider.getGson().toJson(attachment);
                        attachmentSender.sendAudioRecordPath(attachmentVal, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CHAT_GROUPS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList selectedChats = data.getParcelableArrayListExtra("selectedItems");
                // A null list counts as 0 and passes this check. For example, 11 chats trigger the
                // toast and nothing is sent.
                int size = (selectedChats == null) ? 0 : selectedChats.size();
                if (size > 10) {
                    ToastUtils2.showToast(activity, "选择群聊数最多为10");
                    return;
                }
                attachmentSender.sendSelectedChats(selectedChats, this);
            }
        } else if (requestCode == REQUEST_CODE_NOTE_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only a successful linker result with data becomes a shared web resource.
                sendShareIntent(data);
            }
        }
    }

}
