/*
 * Hosts a rich-text editor page in a web view, with a native title field, a submit button and a
 * bottom toolbar fragment, to create or edit an article card for a course and knowledge point. A
 * toolbar tap arrives in onPageSelected, which opens a picker such as camera, album, notes, cloud
 * disk, files, chapters, topics, resource library, micro courses, voice recording or video upload.
 * Each result comes back through onActivityResult or a listener, is turned into JSON and is pushed
 * into the page through the EditorJsBridge2 instance. Saving asks the page for its attachments and
 * then its content through two chained script callbacks, and posts them with the title and ids
 * from a background task. The footer flags notifyOnToggle and suppressNotify are shared by the
 * voice-record callbacks, the submit button and back handling, which go through a confirmation
 * dialog while notifyOnToggle is set.
 */
package com.elnoren.mobile.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.libhtmleditor.JsResultCallback;
import com.elnoren.libhtmleditor.bean.AttDababase;
import com.elnoren.libhtmleditor.bean.CloudInfo;
import com.elnoren.libhtmleditor.bean.EditorDataInfo;
import com.elnoren.libhtmleditor.bean.EditorDataInfoList;
import com.elnoren.libhtmleditor.bean.MenuInfoList;
import com.elnoren.libhtmleditor.bean.ResoureKuInfo;
import com.elnoren.libhtmleditor.editor.BottomOperationFragment2;
import com.elnoren.libhtmleditor.editor.EditorJsBridge2;
import com.elnoren.libhtmleditor.event.ContextAndText;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.fanya.ui.ChapterPicker;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.NoteAttachmentBuilder;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.MicroCourseListFragment;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.FileSaver;
import com.elnoren.mobile.util.ImageUploader;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.record.ui.VoiceRecordFragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This fragment extends the web viewer fragment and also serves as the click listener for submit,
 * the footer's item listener (set in onActivityCreated) and the voice recorder's callback. The
 * expression listener methods are implemented with empty bodies.
 */
@SuppressWarnings("rawtypes,unchecked")
public class HtmlEditorFragment extends WebAppViewerFragment implements View.OnClickListener,
        ExpressionListener, VoiceRecordFragment.VoiceRecordCallback {

    /**
     * Obtained in onActivityCreated and used by loadEditorData and the loader callbacks, so it is
     * null before that point.
     */
    private LoaderManager loaderManager;

    /**
     * Created in onActivityCreated and placed in R.id.fl_footer. Its public fields notifyOnToggle,
     * suppressNotify and state are read and written directly from this class.
     */
    protected BottomOperationFragment2 footerFragment;

    /**
     * Request codes that onActivityResult matches on. They must stay distinct from 65331, 20565
     * and VideoUploadUtils.REQUEST_CODE_VIDEO_SELECT, which the same method also handles. They
     * must also stay at or below 65535, because support fragments reject larger request codes.
     */
    private final static int REQUEST_CAMERA = 62241;
    private final static int REQUEST_ALBUM = 62242;
    public final static int REQUEST_NOTE = 65317;
    public final static int REQUEST_CHAPTER = 65319;
    public final static int REQUEST_COURSE_WEB = 65320;
    public final static int REQUEST_TOPIC = 65321;
    public final static int REQUEST_RESOURCE_LIBRARY = 65328;
    private final static int REQUEST_CLOUD_DISK = 62244;
    private final static int REQUEST_CLOUD_FILE = 62245;
    private final static int REQUEST_UNUSED = 62246;
    private final static int REQUEST_FILE_MANAGER = 62247;
    private final static int REQUEST_MICRO_COURSE = 62248;

    /**
     * The same id is used to init and to destroy the editor-data loader. onCreateLoader builds a
     * loader only for this id.
     */
    protected static final int LOADER_EDITOR_DATA = 35;

    /**
     * Appended as the last menu row in showMenu. The popup recognises the cancel row by comparing
     * its menu text with this value, so a page-supplied item with the same text would also only
     * dismiss the popup.
     */
    private static final String CANCEL_LABEL = "取消";

    /**
     * Tag used to find and remove the voice-record child fragment in startVoiceRecord,
     * onRecordStart, onRecordCanceled and onAttachmentReady.
     */
    private static String VOICE_FRAGMENT_TAG = "voice";

    /**
     * Accepts a dotted identifier path such as "page.callbacks.done": each part starts with a
     * letter, underscore or dollar and continues with word characters or dollars. A value like
     * "alert(1)" fails because parentheses are not allowed. It is checked before a callback name
     * is concatenated into script.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    protected EditorJsBridge2 jsBridge;// js桥

    protected EditText titleEditText;// 标题

    protected Button submitButton; // 提交按钮

    public FrameLayout footerContainer;// 底部功能布局

    /**
     * Raw JSON from the "params" argument. parseParams reads the ids from it, and buildSaveParams
     * sends it back unchanged as the "params" field.
     */
    private String paramsJson = ""; // 从网页页面传过来的params参数

    /**
     * Stays "" if params are missing or parsing fails. A blank value or "0" means creation mode
     * and anything else means editing (see fetchEditorStatus). onDataLoaded compares it with card
     * ids to pick which content to load.
     */
    private String cardId = ""; // 文章ID，如果为0则为网页文章通道，否则为想编辑的文章

    /**
     * Used together with courseId to build the editor-data URL, and sent in every save.
     */
    private String knowledgeId = ""; // 课程知识点ID

    /**
     * Also used to build the QA selector URL in openQaSelector.
     */
    private String courseId = ""; // 课程ID

    /**
     * Localized labels of the enabled tools, built by parseToolNames from the "conf" argument and
     * handed to the footer as "list_tools".
     */
    protected List<String> toolNames = new ArrayList<String>();

    /**
     * Set by takeCameraPhoto and read when the camera result returns and in scanMediaFile.
     * imageFileName holds the same file's name.
     */
    private File cameraFile;// 相机拍照得到的文件

    private String imageFileName;

    private String confJson = "";

    /**
     * Registered on the SelectedResources singleton in openResourceSelector. Each selection change
     * is converted to attachments and inserted into the page.
     */
    private SelectedResources.SelectionListener resourceCallback = new SelectedResources.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Resource> selectedList) {
            insertResources(selectedList);
        }

    };

    private String resourceLibraryUrl = "https://mooc-api.example/ananas/ueditor/dialogs/insertziliao/ziliao/teachingResourceLibrary.html";

    private TextWatcher titleWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Replaced on each showMenu event. OptionsAdapter and the popup's item click both read it by
     * position, so it must not change while the popup is open.
     */
    private List<MenuInfoList> menuItems = new ArrayList<>();
    /**
     * Made visible by onRecordStop and hidden again by onAttachmentReady and onPlayStart.
     */
    private TextView uploadingText;
    /**
     * Last answer from the page's edit-state or create-state query. "false" lets back leave
     * without a prompt, and any other answer shows the abandon dialog. It starts as "false".
     */
    private String editorStatus = "false";
    /**
     * Returned by canGoBack. handleBackPress sets it to false just before finishing, so that the
     * nested onBackPressed call falls through instead of being handled again.
     */
    private boolean backEnabled = true;

    /**
     * Makes sure webViewerParams is non-null after the superclass setup, then looks up the footer
     * container.
     */
    @Override
    protected void initViews(View root) {
        super.initViews(root);
        if (webViewerParams == null) {
            webViewerParams = new WebViewerParams();
        }
        footerContainer = (FrameLayout) ViewFinder.findView(root, R.id.fl_footer);
    }

    /**
     * Order matters here. The footer is created and committed first. The bridge is then built on
     * the web client's view. parseParams fills the ids and toolNames. getFirstImageScript runs
     * after parseParams so that the list it hands to the footer is already filled.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        footerFragment = new BottomOperationFragment2();
        footerFragment.setArguments(getArguments());
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commitAllowingStateLoss avoids an exception if state was already saved. The transaction
        // runs later, so the footer is not attached yet when its listeners are set below.
        ft.replace(R.id.fl_footer, footerFragment).commitAllowingStateLoss();
        footerFragment.setItemListener(this);
        jsBridge = new EditorJsBridge2(webClient.getWebView());
        parseParams();
        getFirstImageScript();
        titleEditText.setFocusable(true);
        titleEditText.setFocusableInTouchMode(true);
        titleEditText.requestFocus();
        titleEditText.setHint(getString(R.string.course_chapter_add_chapter_title_hint));
        // The footer delivers one image path, which is wrapped in a single ImageItem and uploaded.
        // An empty path is ignored.
        footerFragment.setImageListener(new BottomOperationFragment2.OnImageChosenListener() {
            @Override
            public void onImageChosen(String path) {
                if (!StringUtils.isEmpty(path)) {
                    List<ImageItem> imageItems = new ArrayList<ImageItem>();
                    ImageItem item = new ImageItem();
                    item.setImagePath(path);
                    imageItems.add(item);
                    if (!imageItems.isEmpty()) {
                        uploadImages(imageItems);
                    }
                }
            }
        });
        // While notifyOnToggle is set, state 0 reopens the panel and state 2 asks for confirmation
        // through showLeaveConfirm(true). Otherwise state 0 first cancels any recording (removes
        // the voice fragment and releases the recorder) and then shows the panel, and state 2
        // hides it. Any other state is ignored.
        footerFragment.setToggleListener(new BottomOperationFragment2.OnPanelStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (footerFragment.notifyOnToggle) {
                    if (state == 0) {
                        footerFragment.showPanel();
                    } else if (state == 2) {
                        showLeaveConfirm(true);
                    }
                } else {
                    if (state == 0) {
                        onRecordCanceled();
                        footerFragment.showPanel();
                    } else if (state == 2) {
                        footerFragment.hidePanel();
                    }
                }
            }
        });
    }

    /**
     * Replaces the footer's arguments with a bundle holding only "list_tools", so keys copied
     * earlier from this fragment's arguments are no longer passed. The cast holds because both the
     * field initializer and parseToolNames create an ArrayList.
     */
    protected void getFirstImageScript() {
        if (footerFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list_tools", (ArrayList<String>) toolNames);
            footerFragment.setArguments(bundle);
        }
    }

    /**
     * 解析从网页中传来的参数
     */
    protected void parseParams() {
        // Requires non-null arguments. "params" and "conf" are read as strings.
        paramsJson = (String) getArguments().get("params");
        confJson = (String) getArguments().get("conf");
        // A missing key throws and skips every assignment after it. For example, params without
        // "knowledgeid" leave cardId set but knowledgeId and courseId as "". A failure in params
        // also means conf is never parsed, so toolNames stays empty.
        try {
            if (!StringUtils.isEmpty(paramsJson)) {
                JSONObject param = new JSONObject(paramsJson);
                cardId = param.getString("cardid");
                knowledgeId = param.getString("knowledgeid");
                courseId = param.getString("courseid");
            }
            if (!StringUtils.isEmpty(confJson)){
                JSONObject conf = new JSONObject(confJson);
                toolNames = parseToolNames(conf.getString("tools"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // && binds tighter than ||, so submit is disabled when either id is non-blank and not "0".
        // For example, cardId "0" with knowledgeId "12" disables it. onDataLoaded enables it again
        // once the existing data has arrived.
        if (!StringUtils.isBlank(cardId) && !cardId.equals("0") || !StringUtils.isBlank(knowledgeId) && !StringUtils.isEqual("0", knowledgeId)) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }

    }

    /**
     * Maps each known key to its label string in array order. Unknown keys are dropped and
     * repeated keys give repeated labels. For example, ["image","camera","x"] gives two labels. If
     * the text is not a JSON array, the list comes back empty. A bad element stops the loop,
     * keeping only the labels added before it.
     */
    public List<String> parseToolNames(String valueTitle) {
        List<String> valuelist = new ArrayList<String>();
        JSONArray array;
        try {
            array = new JSONArray(valueTitle);
            for (int i = 0; i < array.length(); i++) {
                String jbTitle = array.getString(i);
                if (jbTitle.equals("work")) {
                    valuelist.add(getResources().getString(R.string.attach_test));
                }
                if (jbTitle.equals("cloud")) {
                    valuelist.add(getResources().getString(R.string.attach_yun_pan));
                }
                if (jbTitle.equals("file")) {
                    valuelist.add(getResources().getString(R.string.attach_file));
                }
                if (jbTitle.equals("mySpace")) {
                    valuelist.add(getResources().getString(R.string.attach_my));
                }
                if (jbTitle.equals("note")) {
                    valuelist.add(getResources().getString(R.string.attach_note));
                }
                if (jbTitle.equals("image")) {
                    valuelist.add(getResources().getString(R.string.attach_picture));
                }
                if (jbTitle.equals("camera")) {
                    valuelist.add(getResources().getString(R.string.attach_take_pic));
                }
                if (jbTitle.equals("chapter")) {
                    valuelist.add(getResources().getString(R.string.attach_select_chapter));
                }
                if (jbTitle.equals("qa")) {
                    valuelist.add(getResources().getString(R.string.attach_qa));
                }
                if (jbTitle.equals("audio")) {
                    valuelist.add(getResources().getString(R.string.attach_voice));
                }
                if (jbTitle.equals("bbs")) {
                    valuelist.add(getResources().getString(R.string.attach_topic));
                }
                if (jbTitle.equals("video")) {
                    valuelist.add(getResources().getString(R.string.attach_video));
                }
                if (jbTitle.equals("resourceLibrary")) {  //老师资源库
                    valuelist.add(getResources().getString(R.string.attach_resoure_ku));
                }
                if (jbTitle.equals("microCourse")) {
                    //微课
                    valuelist.add(getResources().getString(R.string.attach_microcourse));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return valuelist;
    }

    /**
     * Looks up the submit button, title field and uploading label in the superclass's view. These
     * must exist before onActivityCreated touches titleEditText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        submitButton = (Button) ViewFinder.findView(view, R.id.btnSubmit);
        submitButton.setBackgroundColor(getResources().getColor(R.color.bg_tm_color));
        submitButton.setText(getString(R.string.course_teacher_new_class_ok));
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        titleEditText = (EditText) ViewFinder.findView(view, R.id.ed_editor_title);
        titleEditText.addTextChangedListener(titleWatcher);
        uploadingText = (TextView) ViewFinder.findView(view, R.id.tvUploading);
        return view;
    }

    /**
     * 处理工具栏的点击事件
     */
    @Override
    public void onPageSelected(int position) {
        // position carries the string resource id of the tapped tool label, not a list index. The
        // saved "UPLOADTASKSTATE" flag marks a pending video upload. While it is set, the video
        // tool reopens the upload progress and every other tool is blocked with a toast.
        boolean hasVideoUpload = (Boolean) PreferenceUtils.getValue(hostActivity, "UPLOADTASKSTATE", false);
        if (position == R.string.attach_video) {
            if (hasVideoUpload) {
                VideoUploadUtils.restoreUploadProgress(hostActivity, submitButton);
            } else {
                VideoUploadUtils.openVideoSelector(hostActivity);
            }
        } else {
            if (hasVideoUpload) {
                ToastUtils2.showToast(hostActivity, "视频上传中,请稍后...");
                return;
            } else {
                if (position == R.string.attach_take_pic) {
                    takeCameraPhoto();
                } else if (position == R.string.attach_picture) {
                    pickAlbumImages();
                } else if (position == R.string.attach_test) {
                    // The work tool needs no picker: the bridge inserts it straight into the page.
                    jsBridge.insertWork("work");
                } else if (position == R.string.attach_qa) {
                    openQaSelector();
                } else if (position == R.string.attach_my) {
                    openResourceSelector();
                } else if (position == R.string.attach_note) {
                    openNoteSelector();
                } else if (position == R.string.attach_yun_pan) {
                    openCloudDisk();
                } else if (position == R.string.attach_file) {
                    openFilePicker();
                } else if (position == R.string.attach_select_chapter) {
                    openChapterSelector();
                } else if (position == R.string.attach_voice) {
                    startVoiceRecord();
                } else if (position == R.string.attach_topic) {
                    openTopicSelector();
                } else if (position == R.string.attach_resoure_ku) {
                    openResourceLibrary();
                } else if (position == R.string.attach_microcourse) {
                    openMicroCourseSelector();
                }
            }

        }
    }

    /**
     * Passes empty "already selected" lists, so nothing is preselected. The chosen items come back
     * as "attachmentList" under REQUEST_MICRO_COURSE.
     */
    private void openMicroCourseSelector() {
        Intent intent = new Intent(hostActivity, MicroCourseListFragment.class);
        intent.putExtra("choiceModel", true);
        ArrayList mSelectedFixedItemList = new ArrayList();
        intent.putExtra("mSelectedFixedItemList", mSelectedFixedItemList);//已经选择的微课
        ArrayList selectedItems = new ArrayList();
        intent.putExtra("selectedItems", selectedItems);//已经选择的微课
        ActivityLauncher.startForResult(this, intent, REQUEST_MICRO_COURSE);
    }

    private void openChapterSelector() {
        showChapterPicker();
    }

    /**
     * Opens the resource library page in a web viewer with client tools on. Its "value" result is
     * parsed in the REQUEST_RESOURCE_LIBRARY branch of onActivityResult.
     */
    private void openResourceLibrary() {
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("url", resourceLibraryUrl);
        intent.putExtra("title", "");
        intent.putExtra("useClientTool", 1);
        startActivityForResult(intent, REQUEST_RESOURCE_LIBRARY);
    }

    /***
     * 空间编辑器底部功能区：点击话题的时候弹出话题列表
     */
    protected void openTopicSelector() {
        // Starts the topic list with an empty person selection and the editor marker. The chosen
        // topic returns as the "EDResult" parcel under REQUEST_TOPIC.
        SelPersonInfo spinfo = new SelPersonInfo();
        Intent intent = new Intent(hostActivity, TopicDiscussionActivity.class);
        intent.putExtra("selPersonInfo", spinfo);
        intent.putExtra(CommonCodes.EXTRA_FROM,
                CommonCodes.FROM_EDITOR);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Any existing voice fragment is removed before a fresh one is added, so only one carries the
     * tag. Both commits are queued in order. Clearing notifyOnToggle and suppressNotify first
     * sends later panel toggles down the no-confirmation path.
     */
    private void startVoiceRecord() {
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        VoiceRecordFragment voiceRecordFragment = new VoiceRecordFragment();
        voiceRecordFragment.setCallback(this);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_footer_panel, voiceRecordFragment, VOICE_FRAGMENT_TAG).commitAllowingStateLoss();
        footerFragment.notifyOnToggle = false;
        footerFragment.suppressNotify = false;
        footerFragment.showPanel();
    }

    /**
     * 选择问答
     */
    protected void openQaSelector() {
        // Builds the course app URL from courseId with the value 16. The picked items return as
        // "attachmentList" under REQUEST_COURSE_WEB.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getCourseAppUrl(hostActivity, 16, courseId));
        params.setUseClientTool(1);
        Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_COURSE_WEB);
    }

    /**
     * 选择章节
     */
    protected void showChapterPicker() {
        // The listener is set on the ChapterPicker singleton before the fragment starts. The
        // screen is not started for a result, so the selection comes back only through this
        // listener.
        ChapterPicker.getInstance().setListener(new ChapterPicker.ChapterSelectListener() {

            @Override
            public void onChapterSelected(Course course, ArrayList<Knowledge> list) {
                HtmlEditorFragment.this.onChapterSelected(course, list);
            }

        });
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", ResCourseFragment.MODE_FLAT);
        FragmentLauncher.startFragment(getContext(), ResCourseFragment.class, bundle);
    }

    /**
     * The course's chapterList is replaced only when a non-empty selection was made. chapterMap
     * and chapterRootList are reset to empty before the whole course is serialized with Gson and
     * sent to the page.
     */
    private void onChapterSelected(Course course,
                                   ArrayList<Knowledge> selectChapterList) {
        if (selectChapterList != null && selectChapterList.size() > 0) {
            course.chapterList = new ArrayList<Knowledge>();
            course.chapterList.addAll(selectChapterList);
        }
        course.chaptertype = 1;
        if (course != null) {

            course.chapterMap = new HashMap();
            course.chapterRootList = new ArrayList<Knowledge>();
            String courseJson = GsonProvider.getGson().toJson(course);
            jsBridge.insertChapters(courseJson);
        }
    }

    /**
     * 选择笔记
     */
    protected void openNoteSelector() {
        // Opens the note list in choice mode for REQUEST_NOTE. The result carries the selected
        // notebooks and notes as separate lists.
        Bundle noteArgs = new Bundle();
        noteArgs.putBoolean("choiceModel", true);
        noteArgs.putInt(CommonCodes.EXTRA_MODE,
                CommonCodes.MODE_EDITOR);
        FragmentLauncher.startFragmentForResult(this,
                NoteListFragment.class, noteArgs, REQUEST_NOTE);
    }

    /**
     * 选择频道
     */
    protected void openResourceSelector() {
        // Passes four fixed id strings and the value 20 to the selector. onActivityResult has no
        // REQUEST_CHAPTER branch, so the selection reaches the page through resourceCallback,
        // which is registered here on the singleton.
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000015");
        Intent intent = ResourceSelectorFragment.createIntent(getActivity(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), 20, list);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CHAPTER);
        }
        SelectedResources.getInstance().setListener(resourceCallback);
    }

    /**
     * Shows a bottom sheet with two sources. The choice is matched by comparing the displayed text
     * with the same string resources used to build the options. Cancel does nothing.
     */
    private void openFilePicker() {
        BottomOptionsWindow bw = new BottomOptionsWindow();
        bw.open(hostActivity, buildFileSourceOptions());
        bw.show(rootView);
        bw.setListener(new BottomOptionsWindow.OptionListener() {

            @Override
            public void onOptionSelected(String name) {
                if (StringUtils.isEqual(name, hostActivity.getResources()
                        .getString(R.string.pupop_window_local_file))) {
                    openLocalFileManager();
                } else if (StringUtils.isEqual(name, hostActivity.getResources()
                        .getString(R.string.pc_file))) {
                    openPcFileWeb();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private List<String> buildFileSourceOptions() {
        List<String> list = new ArrayList<>();
        list.add(hostActivity.getResources().getString(
                R.string.pc_file));
        list.add(hostActivity.getResources().getString(
                R.string.pupop_window_local_file));
        return list;
    }

    /**
     * The file manager returns its picks as a parcelable list under "data", handled in the
     * REQUEST_FILE_MANAGER branch.
     */
    private void openLocalFileManager() {
        Intent intent = new Intent(hostActivity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * The result comes back as a bundle "data" holding "selectedCloudList", handled in the
     * REQUEST_CLOUD_DISK branch.
     */
    private void openCloudDisk() {
        CloudFileListActivity.startForResult(this, 1, 0,
                REQUEST_CLOUD_DISK);
    }

    /**
     * The web page returns a "value" string that CloudDiskFileUtils parses in the
     * REQUEST_CLOUD_FILE branch.
     */
    private void openPcFileWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcFileUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CLOUD_FILE);
    }

    /**
     * Needs mounted external storage, otherwise it shows a toast and returns. The name is a
     * timestamp to the second, so two shots within the same second get the same path. Missing
     * parent directories are created, and a FileProvider Uri is handed to the camera app. The file
     * is kept in cameraFile for the result.
     */
    private void takeCameraPhoto() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToastRes(hostActivity, R.string.msg_no_sdcard);
            return;
        }
        // 跳转到系统照相机
        String rootPath = CropHelper.getImageDirectory();
        imageFileName = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date()) + ".jpg";
        cameraFile = new File(rootPath, imageFileName);
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        Uri uri = AppFileProvider.getUriForFile(getContext(), "com.elnoren.mobile.henangongyedaxue.appFileProvider", cameraFile);
        Intent takePictureintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureintent.putExtra("orientation", 0);
        takePictureintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePictureintent, REQUEST_CAMERA);
    }

    /**
     * Started through the host activity rather than this fragment, with an empty preselection and
     * at most 9 images. The picks come back as "selectedBmp".
     */
    private void pickAlbumImages() {
        Intent intent = new Intent();
        intent.setClass(hostActivity, AlbumActivity.class);
        intent.putExtra("selectedBmp", new ArrayList<ImageItem>());
        intent.putExtra("imgMaxSize", 9);
        getActivity().startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Each branch handles one request code. The camera and album branches only fill bmp, which is
     * uploaded at the end. The other branches convert their result to JSON and push it to the page
     * directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<ImageItem> bmp = new ArrayList<ImageItem>();
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && cameraFile != null) {
                ImageItem item = new ImageItem();
                item.setImagePath(cameraFile.getPath());
                bmp.add(item);
                // The picture is copied and announced to the media scanner on a background thread.
                scanMediaFile();
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                bmp = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
            }

        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> libraries = data.getParcelableArrayListExtra("listSelectedNoteBook");
                ArrayList<Note> notes = data.getParcelableArrayListExtra("listSelectedNote");
                insertNotes(libraries, notes);
            }
        } else if (requestCode == REQUEST_COURSE_WEB) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attList = data.getParcelableArrayListExtra("attachmentList");
                if (attList != null) {
                    String json = GsonProvider.getGson().toJson(attList);
                    jsBridge.insertQaAttachments(json);
                }
            }
        } else if (requestCode == REQUEST_TOPIC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                EditorDiscussionResult edResult = (EditorDiscussionResult) data
                        .getParcelableExtra("EDResult");
                if (edResult != null) {
                    String json = GsonProvider.getGson().toJson(edResult);
                    jsBridge.insertTopic(json);
                }
            }
        } else if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK) {
                Uri data2 = data.getData();
                uploadVideo(data2);
            }
        } else if (requestCode == VideoUploadUtils.REQUEST_CODE_VIDEO_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                uploadVideo(Uri.parse(data.getStringExtra("video_uri")));
            }
        } else if (requestCode == REQUEST_RESOURCE_LIBRARY) {
            // Expects {"info": ...}. Because getString returns an array's JSON text, the field may
            // be an array or a string containing one. Each object becomes an attachment of type
            // 32. A missing field in any entry throws before the insert, so none of the entries
            // are inserted.
            if (resultCode == Activity.RESULT_OK) {
                String params = data.getStringExtra("value");
                List<ResoureKuInfo> lstResoureKu = new ArrayList<>();
                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject json = new JSONObject(params);
                        JSONArray infos = new JSONArray(json.getString("info"));
                        for (int i = 0; i < infos.length(); i++) {
                            JSONObject info = infos.optJSONObject(i);
                            if (info != null) {
                                ResoureKuInfo resoureKuInfo = new ResoureKuInfo();
                                resoureKuInfo.setAttachmentType(32);
                                AttDababase attDababase = new AttDababase();
                                attDababase.setDataSize(info.getInt("dataSize"));
                                attDababase.setDataName(info.getString("dataName"));
                                attDababase.setDataType(info.getString("dataType"));
                                attDababase.setObjectid(info.getString("objectid"));
                                resoureKuInfo.setAtt_dababase(attDababase);
                                lstResoureKu.add(resoureKuInfo);
                            }
                        }
                        if (lstResoureKu.size() > 0) {
                            String jsonStr = GsonProvider.getGson().toJson(lstResoureKu);
                            jsBridge.insertResourceLibrary(jsonStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 20565) {
            if (data != null) {
                try {
                    String jsonParam = data.getStringExtra("Vaule");
                    if (!StringUtils.isEmpty(jsonParam)) {
                        JSONObject jsonObject = new JSONObject(jsonParam);
                        String callbackName = jsonObject.getString("callbackName");
                        if (JS_FUNCTION_NAME.matcher(callbackName).matches()) {
                            String jscript = callbackName + "(" + toScriptArgument(jsonObject.getString("args")) + ")";
                            jsBridge.evaluateScript(jscript);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> files = bundle.getParcelableArrayList("selectedCloudList");
                    if (files != null) {
                        List<CloudInfo> clouds = new ArrayList<CloudInfo>();
                        for (CloudDiskFile1 cloudDiskFile : files) {
                            CloudInfo cloudInfo = new CloudInfo();
                            cloudInfo.name = cloudDiskFile.getName();
                            cloudInfo.size = cloudDiskFile.getSize();
                            cloudInfo.objectid = cloudDiskFile.getObjectId();
                            clouds.add(cloudInfo);
                        }
                        String json = GsonProvider.getGson().toJson(clouds);
                        jsBridge.insertCloudFiles(json);
                    }
                }
            }
        } else if (requestCode == REQUEST_CLOUD_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String fileInfo = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> files = CloudDiskFileUtils.parseFileList(fileInfo,
                        AccountManager.getInstance().getAccount());
                if (files != null) {
                    List<CloudInfo> clouds = new ArrayList<CloudInfo>();
                    for (CloudDiskFile1 cloudDiskFile : files) {
                        CloudInfo cloudInfo = new CloudInfo();
                        cloudInfo.name = cloudDiskFile.getName();
                        cloudInfo.size = cloudDiskFile.getSize();
                        cloudInfo.objectid = cloudDiskFile.getObjectId();
                        clouds.add(cloudInfo);
                    }
                    String json = GsonProvider.getGson().toJson(clouds);
                    jsBridge.insertCloudFiles(json);
                }
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> fileList = data
                        .getParcelableArrayListExtra("data");
                if (fileList != null && !fileList.isEmpty()) {
                    List<CloudInfo> fileMores = new ArrayList<CloudInfo>();
                    for (CloudDiskFile1 cloudDiskFile : fileList) {
                        CloudInfo cloudInfo = new CloudInfo();
                        cloudInfo.name = cloudDiskFile.getName();
                        cloudInfo.size = cloudDiskFile.getSize();
                        cloudInfo.objectid = cloudDiskFile.getObjectId();
                        fileMores.add(cloudInfo);
                    }
                    String json = GsonProvider.getGson().toJson(fileMores);
                    jsBridge.insertCloudFiles(json);
                } else {
                    ToastUtils2.showToast(getActivity(), "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_MICRO_COURSE) {
            //微课
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attaList = data
                        .getParcelableArrayListExtra("attachmentList");
                if (attaList != null && !attaList.isEmpty()) {
                    String json = GsonProvider.getGson().toJson(attaList);
                    jsBridge.insertMicroCourses(json);
                }
            }
        }
        // bmp may be null when the album result has no "selectedBmp" extra, hence the check.
        if (bmp != null && !bmp.isEmpty()) {
            uploadImages(bmp);
        }
    }

    /**
     * Reads one JSON value from args. A string, including an unquoted word like hello, is
     * re-quoted into a script string literal "hello". Numbers, booleans, null, objects and arrays
     * are written as their JSON text, so "42" stays 42. Blank args give "", which produces a call
     * with no arguments. Text after the first value is not examined.
     */
    private static String toScriptArgument(String args) throws JSONException {
        if (args == null || args.trim().isEmpty()) {
            return "";
        }
        Object value = new JSONTokener(args).nextValue();
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }

    /**
     * VideoUploadUtils performs the upload, using the submit button for its progress. On success
     * the attachment JSON is inserted into the page. On error a non-empty message is shown. Both
     * paths hide the loading indicator.
     */
    private void uploadVideo(Uri videoUri) {
        VideoUploadUtils.uploadVideoUri(hostActivity, videoUri, new VideoUploadUtils.AttachmentCallback() {
            @Override
            public void onAttachment(Attachment attachment) {
                webClient.hideLoading();
                String json = GsonProvider.getGson().toJson(attachment);
                jsBridge.insertVideo(json);
            }

            @Override
            public void onError(String msg) {
                webClient.hideLoading();
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils2.showToast(hostActivity, msg);
                }
            }
        }, submitButton);
    }

    /**
     * Resources that convert to null are dropped. A null or empty list sends nothing, but if every
     * conversion fails, an empty JSON array is still sent.
     */
    private void insertResources(List<Resource> resourceList) {
        if (resourceList != null && !resourceList.isEmpty()) {
            List<Attachment> list = new ArrayList<>();
            for (Resource resource : resourceList) {
                Attachment att = ForwardHelper2.fromResource(resource, AccountManager.getInstance().getAccount());
                if (att != null) {
                    list.add(att);
                }
            }
            String json = GsonProvider.getGson().toJson(list);
            jsBridge.insertResources(json);
        }
    }

    /**
     * Runs when either list has items. Each notebook expands into its own attachments, which come
     * first, followed by one attachment per note.
     */
    private void insertNotes(ArrayList<NoteBook> libraries, ArrayList<Note> notes) {
        if ((libraries != null && !libraries.isEmpty()) || (notes != null && !notes.isEmpty())) {
            List<Attachment> list = new ArrayList<>();
            if (libraries != null) {
                for (NoteBook library : libraries) {
                    List<Attachment> noteAtt = NoteAttachmentBuilder.buildAttachments(hostActivity, library);
                    if (noteAtt != null && !noteAtt.isEmpty()) {
                        list.addAll(noteAtt);
                    }
                }
            }
            if (notes != null) {
                for (Note note : notes) {
                    Attachment attNote = ForwardHelper2.fromNote(hostActivity, note, AccountManager.getInstance().getAccount());
                    if (attNote != null) {
                        list.add(attNote);
                    }
                }
            }
            String json = GsonProvider.getGson().toJson(list);
            jsBridge.insertNotes(json);
        }
    }

    /**
     * Hides the footer panel first, even for an empty list. Uploaded URLs are inserted in the
     * order the uploader returns them. A failure only hides the loading indicator.
     */
    private void uploadImages(List<ImageItem> bmp) {
        footerFragment.hidePanel();
        if (bmp == null || bmp.isEmpty()) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (ImageItem item : bmp) {
            paths.add(item.getImagePath());
        }
        webClient.showLoading();
        ImageUploader.upload(hostActivity, paths, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onSuccess(List<String> uploadedUrl) {
                webClient.hideLoading();
                for (String url : uploadedUrl) {
                    insertImageUrl(url);
                }
            }

            @Override
            public void onFailure(String message) {
                webClient.hideLoading();
            }

        });
    }

    /**
     * Runs on a new thread because it copies the file. FileSaver saves a copy under the same name,
     * and the media scanner is then notified. Exceptions are only printed.
     */
    private void scanMediaFile() {
        new Thread() {
            @Override
            public void run() {
                if (cameraFile.exists()) {
                    try {
                        new FileSaver().saveImage(hostActivity, imageFileName,
                                cameraFile.getAbsolutePath());
                        hostActivity.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(cameraFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Hides the footer panel 100 ms after the keyboard appears, so the two do not stay open
     * together. Skipped if the screen is finishing.
     */
    @Override
    protected void onSoftInputShown() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                footerFragment.hidePanel();
            }
        }, 100);
    }

    /**
     * Releases the shared recorder before the superclass tears down the view.
     */
    @Override
    public void onDestroy() {
        RecordManager2.release();
        super.onDestroy();
    }

    /**
     * 把上传到服务器的图片url插入到正文中
     */
    private void insertImageUrl(String imgPath) { // 把图片的URL添加到HTML描述中
        jsBridge.insertImage(imgPath);
    }

    /**
     * EventBus handler. Events from another activity are ignored by comparing the context by
     * identity. The text is a JSON array of menu entries. For example,
     * [{"menu":"Copy","option":"copy"}] plus the appended cancel row gives a two-row popup.
     */
    @Subscribe
    public void showMenu(ContextAndText cat) {
        if (hostActivity != cat.getContext()) {
            return;
        }
        if (menuItems != null && menuItems.size() > 0) {
            menuItems.clear();
        }
        String obj = cat.getText();
        Type listType = new TypeToken<ArrayList<MenuInfoList>>() {
        }.getType();
        menuItems = GsonProvider.getGson().fromJson(obj, listType);
        //  添加取消
        MenuInfoList cancel = new MenuInfoList();
        cancel.menu = CANCEL_LABEL;
        cancel.option = "option";
        menuItems.add(cancel);
        showOptionsPopup();
    }

    /**
     * 保存编辑内容
     */
    private void requestTitleThenSave() {
        jsBridge.getAttachments(new JsResultCallback() {
            @Override
            public void onResult(String title) {
                updateScreenCast(title);
            }
        });
    }

    /**
     * A second script round trip. Saving starts only once both answers are in.
     */
    private void updateScreenCast(final String title) {
        jsBridge.getContent(new JsResultCallback() {
            @Override
            public void onResult(String content) {
                saveArticle(title, content);
            }
        });
    }

    /**
     * 提交编辑器内容到服务器
     *
     * @param content
     */
    protected void saveArticle(String title, String content) {
        // Shows loading and posts in the background. A response with status true toasts, sets
        // RESULT_OK and finishes. Otherwise the server's msg is shown, or a default failure text
        // if msg is blank. An empty response, which is what postSaveRequest returns on error,
        // fails JSON parsing and shows the failure toast.
        final List<NameValuePair> postParams = buildSaveParams(title, content);
        final String url = ApiUrls.getSaveCardUrl();
        webClient.showLoading();
        SaveArticleTask task = new SaveArticleTask(postParams);
        task.setTaskCallback(new TaskCallback() {

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                // Returns early when finishing, skipping hideLoading and setSubmitEnabled.
                if (isFinishing()) {
                    return;
                }
                webClient.hideLoading();
                if (result != null) {
                    // 解析返回值的格式
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result.toString());
                        int cardid = jsonObject.optInt("cardid", 0);
                        boolean status = jsonObject.optBoolean("status", false);
                        String msg = jsonObject.optString("msg");
                        if (StringUtils.isBlank(msg)) {
                            msg = "保存失败";
                        }
                        if (status) {
                            ToastUtils2.showToast(hostActivity, "保存成功");
                            getActivity().setResult(Activity.RESULT_OK);
                            finishIfAttached();
                        } else {
                            ToastUtils2.showToast(hostActivity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils2.showToast(hostActivity, "保存失败");
                    }

                } else {
                    ToastUtils2.showToast(hostActivity, "保存失败");
                }
                // Re-enables submit after every outcome, which undoes the disable done in onClick.
                setSubmitEnabled(true);
            }
        });
        task.execute(new String[]{url});
    }


    @Override
    public void onClick(View v) {
        // A pending video upload reopens its progress instead of saving. While notifyOnToggle is
        // set, the confirmation with canSaved false cancels the recording and then saves.
        // Otherwise submit is disabled until onPostExecute, which stops a second tap from starting
        // another save.
        if (v.getId() == R.id.btnSubmit) { // 网页保存
            boolean hasVideoUpload = (Boolean) PreferenceUtils.getValue(hostActivity, "UPLOADTASKSTATE", false);
            if (hasVideoUpload) {
                VideoUploadUtils.restoreUploadProgress(hostActivity, submitButton);
            } else {
                if (footerFragment.notifyOnToggle) {
                    showLeaveConfirm(false);
                } else {
                    setSubmitEnabled(false);
                    requestTitleThenSave();
                }
            }
        }
    }

    /**
     * 构造提交数据
     *
     * @param content 正文
     */
    private List<NameValuePair> buildSaveParams(String title, String content) {
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        String titleValue = titleEditText.getText().toString().trim();

        if (!StringUtils.isEmpty(title)) {
            postParams.add(new BasicNameValuePair("attachments", title));
        }
        postParams.add(new BasicNameValuePair("cardid", cardId));
        postParams.add(new BasicNameValuePair("courseid", courseId));
        postParams.add(new BasicNameValuePair("knowledgeid", knowledgeId));
        titleValue = StringUtils.isEmpty(titleValue) ? "未设置标题" : titleValue;
        postParams.add(new BasicNameValuePair("title", titleValue));
        postParams.add(new BasicNameValuePair("content", content));
        postParams.add(new BasicNameValuePair("params", paramsJson));
        return postParams;
    }

    //上传任务
    class SaveArticleTask extends MyAsyncTask {
        /**
         * Set in the constructor and read on the background thread by postSaveRequest.
         */
        List<NameValuePair> postParams;

        /**
         * The cast holds because saveArticle executes the task with a String array holding one
         * URL.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return postSaveRequest((String[]) params);
        }

        public SaveArticleTask(List<NameValuePair> postParams) {
            super();
            this.postParams = postParams;
        }

        /**
         * Uses only the first URL. A null or empty URL, or any exception from the post, yields "",
         * which onPostExecute reports as a failure.
         */
        protected String postSaveRequest(String... urls) {
            String result = "";
            String murl = urls[0];
            if (murl != null && !StringUtils.isEmpty(murl)) {
                try {
                    // 提交表单参数逻辑
                    result = NetworkUtils.post(murl, postParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Destroying first matters because initLoader reuses an existing loader with the same id.
     * Without it, a second call would get the old loader and its cached result instead of a fresh
     * request with the new bundle.
     */
    private void loadEditorData() {
        loaderManager.destroyLoader(LOADER_EDITOR_DATA);
        String action = ApiUrls.getEditorDataUrl(knowledgeId, courseId);
        Bundle bundle = new Bundle();
        bundle.putString("url", action);
        webClient.showLoading();
        loaderManager.initLoader(LOADER_EDITOR_DATA, bundle, new EditorDataLoaderCallbacks());
    }

    private class EditorDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<EditorDataInfoList>> {

        @Override
        public Loader<TData<EditorDataInfoList>> onCreateLoader(int id, Bundle args) {
            // Ids other than LOADER_EDITOR_DATA get no loader.
            if (id == LOADER_EDITOR_DATA) {
                return new DepDataLoader<>(hostActivity, args, EditorDataInfoList.class,
                        false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<EditorDataInfoList>> loader,
                                   TData<EditorDataInfoList> result) {
            onDataLoaded(loader, result);
        }

        /**
         * The loader is destroyed right away so a later load starts fresh. A null result shows a
         * generic toast, and an empty list shows the server's message or that default. Otherwise
         * the first entry's name fills the title, and a card whose id equals cardId supplies the
         * page content. For example, cardId "7" with card ids "5","7" loads the second. If several
         * match, the last one wins.
         */
        public void onDataLoaded(Loader<TData<EditorDataInfoList>> loader,
                                 TData<EditorDataInfoList> data) {
            loaderManager.destroyLoader(LOADER_EDITOR_DATA);
            String title = "加载失败";
            if (data != null) {
                if (data.getData() == null || data.getData().isEmpty()) {
                    webClient.hideLoading();
                    title = data.getErrorMsg();
                    if (StringUtils.isBlank(title)) {
                        title = "加载失败";
                    }
                    ToastUtils2.showToast(hostActivity, title);
                    return;
                }
                if (data.getData().get(0) != null && data.getData().get(0).getName() != null) {
                    titleEditText.setText(data.getData().get(0).getName());
                }
                List<EditorDataInfo.CardList> lstCard = data.getData().get(0).getCard().getData();
                if (lstCard != null && !lstCard.isEmpty()) {
                    for (EditorDataInfo.CardList entry : lstCard) {
                        if (StringUtils.isEqual(cardId, entry.getId())) { // 编辑
                            jsBridge.setContent(entry.getDescription());
                        }
                    }
                }
                // Submit is enabled only here, after the existing content has arrived.
                webClient.hideLoading();
                // 接口调用通后才能编辑
                setSubmitEnabled(true);
                jsBridge.setPlaceholder("请输入正文");
                titleEditText.setSelection(titleEditText.getText().length());
                titleEditText.setFocusable(true);
                titleEditText.setFocusableInTouchMode(true);
                titleEditText.requestFocus();
                // The keyboard is shown 800 ms later, after layout and the page content have
                // settled; it is posted on the title view so it runs on the main thread.
                titleEditText.postDelayed(new Runnable() {
                    public void run() {
                        ActivityUtils.showSoftInput(hostActivity, titleEditText);
                    }
                }, 800);

            } else {
                webClient.hideLoading();
                ToastUtils2.showToast(hostActivity, title);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<EditorDataInfoList>> loader) {
        }
    }

    /**
     * Reads menuItems directly, so rows reflect whatever the last showMenu event set. getView
     * reuses recycled rows through the tag holder. A null menu text is shown as "null" because of
     * the string concatenation.
     */
    class OptionsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        OptionsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pw_editor_options_items, null);
                viewHolder = new OptionViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (OptionViewHolder) convertView.getTag();
            }
            MenuInfoList item = (MenuInfoList) getItem(position);
            viewHolder.nameView.setText("" + item.menu);
            return convertView;
        }

        class OptionViewHolder {
            TextView nameView;

            public OptionViewHolder(View root) {
                nameView = (TextView) root.findViewById(R.id.tv_name);
            }
        }

    }

    /**
     * A focusable, full-screen popup. A tap on the background container dismisses it, and it is
     * registered with DialogManager. The cancel row only dismisses. Any other row sends its option
     * string through the bridge and then dismisses. The keyboard is hidden in both cases.
     */
    private void showOptionsPopup() {
        View menuPopup = LayoutInflater.from(hostActivity).inflate(R.layout.pw_editor_options, null);
        final PopupWindow popup = new PopupWindow(menuPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.popup_window);
        menuPopup.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(titleEditText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        DialogManager.getInstance().register(popup);
        ListView mOptionView = (ListView) menuPopup.findViewById(R.id.lv_menu);
        mOptionView.setAdapter(new OptionsAdapter(hostActivity));
        mOptionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String option = menuItems.get(position).option;
                if (CANCEL_LABEL.equals(menuItems.get(position).menu)) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();

                    }
                } else {
                    jsBridge.executeMenuOption(option);
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }
                ActivityUtils.hideSoftInput(hostActivity, v);
            }
        });
    }

    /**
     * Asks the page for its edit or create state, depending on cardId, and stores the answer
     * asynchronously. handleBackPress reads it 200 ms later, so a slower answer leaves the
     * previous value, which starts as "false".
     */
    private void fetchEditorStatus() {
        if (!StringUtils.isBlank(cardId) && !cardId.equals("0")) { // 编辑模式
            jsBridge.getEditState(new JsResultCallback() {
                @Override
                public void onResult(final String result) {
                    editorStatus = result;
                }
            });
        } else { // 创建模式
            jsBridge.getCreateState(new JsResultCallback() {
                @Override
                public void onResult(final String result) {
                    editorStatus = result;
                }
            });
        }
    }

    @Override
    public boolean canGoBack() {
        if (backEnabled) {
            return true;
        }
        return false;
    }

    /**
     * Returning true consumes the back press. Otherwise the keyboard is hidden and the host
     * handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (handleBackPress()) {
            return true;
        }
        ActivityUtils.hideSoftInput(getContext(), titleEditText);
        return false;
    }

    /**
     * When backEnabled is false it returns false at once, so the press falls through. Otherwise
     * every path sets it true and the press is consumed. With notifyOnToggle set, a confirmation
     * is shown. Without it, the page state is fetched and checked after 200 ms: "false" disables
     * back, replays onBackPressed and finishes, while any other answer asks before abandoning.
     */
    private boolean handleBackPress() {
        if (!backEnabled) {
            return backEnabled;
        }
        boolean hasVideoUpload = (Boolean) PreferenceUtils.getValue(hostActivity, "UPLOADTASKSTATE", false);
        // A pending upload reopens its progress, but the checks below still run.
        if (hasVideoUpload) {
            VideoUploadUtils.restoreUploadProgress(hostActivity, submitButton);
            backEnabled = true;
        }
        if (footerFragment.notifyOnToggle) {
            showLeaveConfirm(true);
            backEnabled = true;
        } else {
            fetchEditorStatus();
            backEnabled = true;
            ActivityUtils.hideSoftInput(getContext(), titleEditText);
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (editorStatus.equals("false")) {
                        backEnabled = false;
                        onBackPressed();
                        finishIfAttached();
                    } else {
                        new ConfirmDialog(hostActivity).setMessage(R.string.html_edit_abord)
                                .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                                .setPositiveButton(getString(R.string.common_abadon), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        backEnabled = false;
                                        getActivity().finish();
                                    }
                                }).show();
                    }
                }
            }, 200);
        }
        return backEnabled;
    }

    /**
     * Finishes the host activity unless isFinishing reports it is already ending, so a second
     * finish call is avoided.
     */
    private void finishIfAttached() {
        if (!isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_html_editor;
    }

    /**
     * When recording starts, the voice panel fragment is removed and the footer panel closes.
     * Clearing notifyOnToggle keeps later toggles off the confirmation path.
     */
    @Override
    public void onRecordStart() {
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        footerFragment.notifyOnToggle = false;
        footerFragment.hidePanel();
    }

    /**
     * Pausing is treated exactly like cancelling.
     */
    @Override
    public void onRecordPause() {
        onRecordCanceled();
    }

    /**
     * Removes the voice fragment, releases the recorder, clears notifyOnToggle and hides the
     * panel. It is also used by the footer toggle and by both confirmation outcomes.
     */
    public void onRecordCanceled() {
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        RecordManager2.release();
        footerFragment.notifyOnToggle = false;
        footerFragment.hidePanel();
    }

    @Override
    public void onRecordResume() {
        // Sets suppressNotify on the footer. onRecordCancel and startVoiceRecord clear it again.
        footerFragment.suppressNotify = true;
    }

    @Override
    public void onRecordStop() {
        uploadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordCancel() {
        // Setting notifyOnToggle makes later submit, back and state-2 panel toggles go through
        // showLeaveConfirm.
        footerFragment.notifyOnToggle = true;
        footerFragment.suppressNotify = false;

    }

    @Override
    public void onAttachmentReady(Attachment attachment) {
        // Inserts the voice attachment when one is present. The fragment cleanup, flag reset and
        // panel hide happen either way.
        if (attachment != null) {
            String json = GsonProvider.getGson().toJson(attachment);
            jsBridge.insertVoice(json);
        }
        Fragment voiceFragment = getChildFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        footerFragment.notifyOnToggle = false;
        uploadingText.setVisibility(View.GONE);
        footerFragment.hidePanel();
    }

    @Override
    public void onPlayStart() {
        // Clears notifyOnToggle and hides the uploading label when playback starts.
        footerFragment.notifyOnToggle = false;
        uploadingText.setVisibility(View.GONE);
    }

    @Override
    public void onPlayStop() {
        // Reopens the footer panel only when the footer reports state 0.
        int state = footerFragment.state;
        if (state == 0) {
            footerFragment.showPanel();
        }
    }

    @Override
    public void onPlayFinish() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onRecordingChanged(boolean recording) {

    }

    /**
     * 离开录音的确认框
     */
    public void showLeaveConfirm(final boolean canSaved) {
        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        dialog.setMessage(R.string.recode_not_finish_message);
        dialog.setNegativeButtonRes(R.string.cancel, null)
                .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (canSaved) {
                            onRecordCanceled();
                        } else {
                            onRecordCanceled();
                            requestTitleThenSave();
                        }
                    }
                });
        dialog.show();

    }

    /**
     * Changes only clickability and text color. A non-clickable button does not deliver onClick.
     * Skipped when the fragment is not added.
     */
    protected void setSubmitEnabled(boolean enabled) {
        if (isAdded()) {
            if (enabled) {
                submitButton.setClickable(true);
                submitButton.setTextColor(getResources().getColor(R.color.normal_blue));
            } else {
                submitButton.setClickable(false);
                submitButton.setTextColor(getResources().getColor(R.color.normal_gray));
            }
        }
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileItem smile) {

    }

    @Override
    public void onExpressionSelected(ExpressionInfo expression) {

    }


    @Override
    public boolean onSendText(CharSequence text) {
        return false;
    }

    @Override
    public void onDeleteClicked() {

    }

    /**
     * Uses the same condition as parseParams. With a non-"0" card or knowledge id, existing data
     * is loaded, which also sets the placeholder later. Otherwise only the placeholder is set and
     * submit stays enabled.
     */
    @Override
    public void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        //加载编辑器
        if (!StringUtils.isBlank(cardId) && !cardId.equals("0") || !StringUtils.isBlank(knowledgeId) && !StringUtils.isEqual("0", knowledgeId)) {
            loadEditorData();
        } else {
            jsBridge.setPlaceholder("请输入正文");
        }
    }

}
