/*
 * Edits or submits a mission in an HTML editor fragment and routes the result either to direct
 * multipart uploads or to a separate web editor activity. onAttach reads the launch arguments into
 * fields (from, mode, ids, forwarded attachments), and later steps depend on them, so it must run
 * before onActivityCreated and saveArticle. A from value of 1 takes the student path, which loads
 * any existing submission and then uploads. The values 0, 2 and 3 take the publishing path, which
 * loads active details or inserts forwarded attachments and then posts form data to the web
 * editor. Every network call runs through a loader keyed by an integer ID. CompleteListener parses
 * the raw JSON for that ID in the background, and ResultLoaderCallbacks.onLoadResult passes the
 * parsed Result to the matching UI handler.
 */
package com.elnoren.mobile.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.webkit.WebView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ForwardCourse;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.ui.KeyboardUtils;
import com.elnoren.libhtmleditor.bean.CloudInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatCmdManager;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.fanya.GroupActiveData;
import com.elnoren.mobile.fanya.MissionTask;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业编辑页面，分为新建、编辑、分享转发几种模式。
 * 发布作业时跳转网页编辑器提交，提交作业时直接上传。
 */
public class MissionEditFragment extends HtmlEditorFragment {

    /**
     * Loader IDs. Each request kind has its own ID because onCompleteInBackground picks the parser
     * and onLoadResult picks the UI handler by switching on it. The IDs must stay distinct, and a
     * new ID needs a case in both switches.
     */
    private static final int LOADER_CHAPTER = 0x8871;
    private static final int LOADER_STUDENT_SUBMIT = 0x8872;
    private static final int LOADER_TEACHER_MISSION = 0x8873;
    private static final int LOADER_GROUP_MISSION = 0x8874;
    private static final int LOADER_STUDENT_SAVE = 0x8875;
    private static final int LOADER_GROUP_SAVE = 0x8876;
    private static final int LOADER_EXTRA = 0x8900;

    /**
     * Request code for the WebAppViewerActivity started by launchWebEditor. onActivityResult
     * compares against it to decide whether to finish the host or re-enable submitting.
     */
    public static final int REQUEST_WEB_EDITOR = 0x8870;

    // 编辑模式取值
    public static final int MODE_NEW = 0;
    /**
     * MODE_EDIT loads the existing mission and posts to the edit URL. MODE_FORWARD takes its
     * attachments from ForwardParams. MODE_NEW and MODE_FORWARD take puid from the current account
     * in launchWebEditor.
     */
    public static final int MODE_EDIT = 1;
    public static final int MODE_CLONE = 2;
    public static final int MODE_FORWARD = 3;

    // 分组任务标记，1 表示分组任务
    private int groupActive;
    /**
     * Holds several values in turn. openMicroCourseSelector sets the URL-encoded editor config,
     * onActivityCreated replaces it with the "conf" argument, and openChapterSelector replaces it
     * again with the tools JSON text. Whichever value is current at save time is posted as
     * "config" or "configs".
     */
    private String config = "";
    /**
     * The "aid" argument. Group saves send it as activeId, and the web editor post data sends it
     * as aid. It stays empty for new or forwarded missions.
     */
    private String activeId = "";

    /**
     * Set from the loaded MissionTask in onMissionLoaded. submitActive and submitGroupData add it
     * as the editVersion part only when it is non-blank.
     */
    private String editVersion; //最新编辑版本号
    /**
     * Filled by onMissionLoaded or onMissionRefreshed. In MODE_EDIT, launchWebEditor reads
     * classId, courseId and puid from it, so the edit-mode detail load must have finished before
     * the user saves.
     */
    private MissionTask missionTask;
    private String pendingTitle;
    /**
     * Starts empty and is replaced only in MODE_FORWARD. openResourceLibrary reads index 0, so the
     * forwarded list must hold at least one entry.
     */
    private List<Attachment> attachments = new ArrayList<>();

    private ForwardParams forwardParams;    //转发参数

    /**
     * A value of 1 selects the student submission path. Values 0, 2 and 3 go to the web editor.
     * Within those, 0 picks the hint text and the activeLibraryOrNotBegin variants, 2 requests
     * active details with flag 1, and 3 keeps the argument classId in edit mode.
     */
    private int from;
    private String courseId;
    private String classId;
    /**
     * On the student path this is sent as "stuId" for a normal submission and as "groupId" for
     * group saves. It also selects which submission showForceDialog loads.
     */
    private String stuId;

    private int mode;   // 编辑模式
    /**
     * Read only when from is 0 and the mode is MODE_EDIT. A value of 1 posts
     * activeLibraryOrNotBegin=2, and any other value posts 0.
     */
    private int editType;

    /**
     * Bound to the looper of the thread that constructs the fragment. postAttachment uses it to
     * schedule delayed insertions into the editor.
     */
    private Handler handler = new Handler();

    /**
     * Only assigned at its declaration, so saveArticle always passes false. The forced retry in
     * onActiveResult passes true directly to submitActive instead.
     */
    private boolean forceSave = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            from = (int) args.get("from");
            courseId = (String) args.get("courseId");
            classId = (String) args.get("classId");
            mode = (int) args.get("mode");
            // 学生提交任务
            if (from == 1) {
                stuId = (String) args.get("stuId");
                activeId = (String) args.get("aid");
                groupActive = args.getInt("groupActive");
            } else {
                // On the publishing path, only edit mode needs aid and editType. Forward mode
                // swaps the default empty attachment list for the forwarded one.
                if (mode == MODE_EDIT) {
                    activeId = (String) args.get("aid");
                    editType = args.getInt("editType");
                } else if (mode == MODE_FORWARD) {
                    forwardParams = (ForwardParams) args.get("forwardParams");
                    attachments = forwardParams.getAttachmentList();
                }
            }
            // 打开编辑器注入参数
            WebViewerParams webViewParams = openMicroCourseSelector();
            args.putParcelable("webViewerParams", webViewParams);
        }
    }

    /**
     * Builds the editor-page parameters. It creates a params JSON such as
     * {"courseid":"42","classid":0,"knowledgeid":0}, URL-encodes it and the config string as
     * UTF-8, and adds the current time as t so each URL differs. It then chooses the title by
     * from. If an exception occurs, the partly filled params are still returned.
     */
    private WebViewerParams openMicroCourseSelector() {
        WebViewerParams webViewerParams = new WebViewerParams();

        try {
            // Assigned before encoding and re-assigned encoded at the encode step, so the field
            // ends up holding the URL-encoded form.
            config = "{nojob:true,nomenu:true}";

            JSONObject obj = new JSONObject();
            obj.put("courseid", courseId);
            obj.put("classid", 0);
            obj.put("knowledgeid", 0);

            String uploadHeader = !(obj instanceof JSONObject) ? obj.toString() : NBSJSONObjectInstrumentation.toString(obj);

            config = URLEncoder.encode(config, "UTF-8");
            uploadHeader = URLEncoder.encode(uploadHeader, "UTF-8");
            String url = String.format("http://editor.example/editor-inner.html?conf=%s&params=%s&t=%s", config, uploadHeader, System.currentTimeMillis() + "");
            webViewerParams.setUrl(url);
            // The publishing values 0, 2 and 3 get the group_mission title. Every other from
            // value, including the student value 1, gets submit_group_mission.
            if (this.from == 0 || this.from == 2 || this.from == 3) {
                webViewerParams.setTitle(getContext().getString(R.string.group_mission));
            }else {
                webViewerParams.setTitle(getContext().getString(R.string.submit_group_mission));
            }

            webViewerParams.setUseClientTool(1);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return webViewerParams;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            config = (String) args.get("conf");
        }
        if (from == 0 || from == 2 || from == 3) {
            // 分享转发、布置作业，直接进行跳转编辑器提交操作。
            submitButton.setText("下一步");
            if (mode == MODE_EDIT) {
                updateScreenCast(activeId);
            } else if (mode == MODE_FORWARD) {
                openResourceLibrary();
            }

        } else {
            submitButton.setText("提交");
            if (mode == MODE_EDIT) {
                showForceDialog(stuId);
            }
        }
        // The title field is set up after super. The LengthFilter of 200 matches the 200-character
        // warning in titleWatcher3, so the warning fires just as the filter stops further input.
        super.onActivityCreated(savedInstanceState);

        if (from == 0) {
            titleEditText.setHint(getContext().getString(R.string.group_mission_introduce));
        } else {
            titleEditText.setHint("请输入标题");
        }
        titleEditText.addTextChangedListener(titleWatcher3);
        titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
    }

    @Override
    protected void getFirstImageScript() {
        openChapterSelector();
        super.getFirstImageScript();
    }

    /**
     * Builds the editor tool configuration. Both branches list the same ten tools, and only the
     * non-student branch adds "nojob":true. For a student the result is
     * {"tools":["image",...,"microCourse"]}. config receives this unencoded JSON text. Any
     * exception is printed, and toolNames keeps its previous value.
     */
    private void openChapterSelector() {
        try {
            JSONObject obj = new JSONObject();
            if (from == 1) {
                JSONArray arr = new JSONArray();
                arr.put("image");
                arr.put("camera");
                arr.put("audio");
                arr.put("video");
                arr.put("cloud");
                arr.put("file");
                arr.put("mySpace");
                arr.put("note");
                arr.put("chapter");
                arr.put("microCourse");
                obj.put("tools", arr);
                config = !(obj instanceof JSONObject) ? obj.toString() : NBSJSONObjectInstrumentation.toString(obj);
            } else {
                obj.put("nojob", true);

                JSONArray arr = new JSONArray();
                arr.put("image");
                arr.put("camera");
                arr.put("audio");
                arr.put("video");
                arr.put("cloud");
                arr.put("file");
                arr.put("mySpace");
                arr.put("note");
                arr.put("chapter");
                arr.put("microCourse");
                obj.put("tools", arr);
                config = !(obj instanceof JSONObject) ? obj.toString() : NBSJSONObjectInstrumentation.toString(obj);
            }

            // optString returns the array's JSON text, and parseToolNames turns that into the
            // toolbar names.
            toolNames = parseToolNames(obj.optString("tools"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转发模式下，按第一个附件的类型把附件插入编辑器
     */
    private void openResourceLibrary() {
        // The first attachment's type decides how the whole list is converted, so an empty list
        // fails here. Six types send the full list as JSON, course builds a single chapter from
        // the first attachment, and cloud files are mapped to CloudInfo entries. Any other type
        // inserts nothing.
        int attachmentType = attachments.get(0).getAttachmentType();
        switch (attachmentType) {
            case Attachment.TYPE_NOTE:
            case Attachment.TYPE_SUBJECT:
            case Attachment.TYPE_NEWSPAPER:
            case Attachment.TYPE_PERIODICAL:
            case Attachment.TYPE_VOICE:
            case Attachment.TYPE_VIDEO:
                String attListStr = GsonProvider.getGson().toJson(attachments);
                postAttachment(attachmentType, attListStr);
                break;
            case Attachment.TYPE_COURSE:
                String attList = buildCourseJson();
                postAttachment(attachmentType, attList);
                break;
            case Attachment.TYPE_CLOUD_FILE:
                String fileList = openFilePicker();
                postAttachment(attachmentType, fileList);
                break;
            default:
                break;
        }
    }

    /**
     * Only the first attachment and the first course data entry are used. The knowledge label
     * fills both label and name, and a single card carries the card id. When att_course is null,
     * the JSON of an empty Course is returned.
     */
    private String buildCourseJson() {
        AttCourse att_course = attachments.get(0).getAtt_course();
        Course course = new Course();
        if (att_course != null) {
            course.imageurl = att_course.getforwardCourse().getCourse().getData().get(0).getImageurl();
            course.id = att_course.getforwardCourse().getCourse().getData().get(0).getId();
            course.name = att_course.getforwardCourse().getCourse().getData().get(0).getName();
            course.teacherfactor = att_course.getforwardCourse().getCourse().getData().get(0).getTeacherfactor();
            Knowledge knowledge = new Knowledge();
            knowledge.label = att_course.getKnowledgeLabel();
            knowledge.id = att_course.getKnowledgeId();
            knowledge.name = att_course.getKnowledgeLabel();
            List<Card> list = new ArrayList<>();
            Card card = new Card();
            card.id = att_course.getCardId();
            list.add(card);
            knowledge.cardList = new ArrayList<>();
            knowledge.cardList.addAll(list);
            course.chapterList.add(knowledge);
        }
        return GsonProvider.getGson().toJson(course);
    }

    /**
     * Attachments without a cloud-disk file are skipped, so an input with none of them produces
     * "[]".
     */
    private String openFilePicker() {
        List<CloudInfo> cloudInfoList = new ArrayList<>();
        for (Attachment attachment : attachments) {
            AttCloudDiskFile attCloudDiskFile = attachment.getAtt_clouddisk();
            if (attCloudDiskFile != null) {
                CloudInfo cloudInfo = new CloudInfo();
                cloudInfo.name = attCloudDiskFile.getName();
                cloudInfo.size = attCloudDiskFile.getSize();
                cloudInfo.objectid = attCloudDiskFile.getFileId();
                cloudInfoList.add(cloudInfo);
            }
        }
        return GsonProvider.getGson().toJson(cloudInfoList);
    }

    /**
     * Each supported type schedules one jsBridge insert call 3000 ms later on the handler. When
     * the runnable fires after the activity is destroyed, it returns without touching jsBridge.
     * TYPE_COURSE maps to insertChapters, and subject, periodical and newspaper share
     * insertResources. Other types schedule nothing.
     */
    private void postAttachment(final int attachmentType, final String attListStr) {
        switch (attachmentType) {
            case Attachment.TYPE_NOTE:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        jsBridge.insertNotes(attListStr);
                    }
                }, 3000);
                break;
            case Attachment.TYPE_CLOUD_FILE:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        jsBridge.insertCloudFiles(attListStr);
                    }
                }, 3000);
                break;
            case Attachment.TYPE_SUBJECT:
            case Attachment.TYPE_PERIODICAL:
            case Attachment.TYPE_NEWSPAPER:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        jsBridge.insertResources(attListStr);
                    }
                }, 3000);
                break;
            case Attachment.TYPE_COURSE:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        jsBridge.insertChapters(attListStr);
                    }
                }, 3000);
                break;
            case Attachment.TYPE_VOICE:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        jsBridge.insertVoice(attListStr);
                    }
                }, 3000);
                break;
            case Attachment.TYPE_VIDEO:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        jsBridge.insertVideo(attListStr);
                    }
                }, 3000);
                break;
        }
    }

    @Override
    protected void saveArticle(String titlePost, String contentHtml) {
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        try {
            String con = "";
            if (!StringUtils.isEmpty(contentHtml)) {
                con = URLEncoder.encode(contentHtml, "utf-8");
            }
            String title = titleEditText.getText().toString().trim();

            // 分享转发任务、发布任务，跳转编辑器，提交信息
            if (from == 0 || from == 2 || from == 3) {
                launchWebEditor(con, titlePost);
            } else {
                String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                // 分组任务和普通任务逻辑不同
                if (groupActive == 1) {
                     submitActive(contentHtml, titlePost, forceSave);
                } else {
                    submitStudentData(contentHtml, titlePost, puid);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a multipart save for LOADER_GROUP_SAVE. The title, editVersion, content and activeId
     * parts are omitted when blank, and groupId is always sent. The result is parsed by
     * parseSaveResult and shown by onSubmitResult.
     */
    private void submitGroupData(String content, String codes) {
        String postTitle = titleEditText.getText().toString().trim();
        try {

            // initLoader with an ID that already exists would reuse the old loader instead of
            // sending this request, so the loader is destroyed first. Each submit method follows
            // this pattern.
            getLoaderManager().destroyLoader(LOADER_GROUP_SAVE);
            Bundle args = new Bundle();
            String apiUrl = FanyaUrls.getGroupSubmitUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("groupId", new StringBody(stuId, Charset.forName("UTF-8")));
            if (!StringUtils.isBlank(postTitle)) {
                entity.addPart("title", new StringBody(postTitle, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(editVersion)) {
                entity.addPart("editVersion", new StringBody(editVersion, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(content)) {
                entity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(activeId)) {
                entity.addPart("activeId", new StringBody(activeId, Charset.forName("UTF-8")));
            }
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_GROUP_SAVE, args, new ResultLoaderCallbacks(entity, content, codes));

            loadingDialog.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 分组任务提交
     *
     * @param content
     * @param codes
     * @param forceSave 是否强制保存
     */
    private void submitActive(String content, String codes, boolean forceSave) {
        String postTitle = titleEditText.getText().toString().trim();
        try {
            getLoaderManager().destroyLoader(LOADER_STUDENT_SAVE);
            Bundle args = new Bundle();
            String apiUrl = FanyaUrls.getActiveSaveUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("groupId", new StringBody(stuId, Charset.forName("UTF-8")));
            if (!StringUtils.isBlank(postTitle)) {
                entity.addPart("title", new StringBody(postTitle, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(editVersion)) {
                entity.addPart("editVersion", new StringBody(editVersion, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(content)) {
                entity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(activeId)) {
                entity.addPart("activeId", new StringBody(activeId, Charset.forName("UTF-8")));
            }
            if (forceSave) {
                entity.addPart("forceSave", new StringBody("1", Charset.forName("UTF-8")));
            }
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_STUDENT_SAVE, args, new ResultLoaderCallbacks(entity, content, codes));

            loadingDialog.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通作业提交
     *
     * @param content
     * @param codes
     * @param puid
     */
    private void submitStudentData(String content, String codes, String puid) {
        String postTitle = titleEditText.getText().toString().trim();
        try {
            getLoaderManager().destroyLoader(LOADER_STUDENT_SUBMIT);
            Bundle args = new Bundle();
            String apiUrl = FanyaUrls.getStudentSubmitUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("stuId", new StringBody(stuId, Charset.forName("UTF-8")));
            if (!StringUtils.isBlank(postTitle)) {
                entity.addPart("title", new StringBody(postTitle, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(content)) {
                entity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
            }
            if (!StringUtils.isBlank(config)) {
                entity.addPart("config", new StringBody(config, Charset.forName("UTF-8")));
            }
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_STUDENT_SUBMIT, args, new ResultLoaderCallbacks(entity));

            loadingDialog.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转网页编辑器，以表单参数提交作业信息
     *
     * @param titlePost   已编码的内容
     * @param contentHtml codes
     */
    private void launchWebEditor(String titlePost, String contentHtml) {
        try {
            String puid = "";
            if (mode == MODE_NEW || mode == MODE_FORWARD) {
                puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            } else if (mode == MODE_EDIT) {
                if (from != 3) {
                    classId = missionTask.getClassId();
                }
                courseId = missionTask.getCourseId();
                puid = missionTask.getPuid();
            }
            String title = titleEditText.getText().toString().trim();
            title = URLEncoder.encode(title, "utf-8");
            String uploadHeader = "";
            // For from 0, edit mode adds activeLibraryOrNotBegin (2 when editType is 1, otherwise
            // 0), and new mode leaves it out.
            if (from == 0) {
                if (mode == MODE_EDIT) {
                    if (editType == 1) {

                        uploadHeader = String.format("courseId=%s&puid=%s&classId=%s&title=%s&content=%s&configs=%s&codes=%s&aid=%s&activeLibraryOrNotBegin=%s",
                                courseId, puid, classId, title, titlePost, config, contentHtml, activeId, 2);
                    } else {
                        uploadHeader = String.format("courseId=%s&puid=%s&classId=%s&title=%s&content=%s&configs=%s&codes=%s&aid=%s&activeLibraryOrNotBegin=%s",
                                courseId, puid, classId, title, titlePost, config, contentHtml, activeId, 0);
                    }
                } else {
                    uploadHeader = String.format("courseId=%s&puid=%s&classId=%s&title=%s&content=%s&configs=%s&codes=%s&aid=%s",
                            courseId, puid, classId, title, titlePost, config, contentHtml, activeId);
                }
            } else if (from == 2 || from == 3) {
                uploadHeader = String.format("courseId=%s&puid=%s&classId=%s&title=%s&content=%s&configs=%s&codes=%s&aid=%s&isclone=%s&activeLibraryOrNotBegin=%s",
                        courseId, puid, classId, title, titlePost, config, contentHtml, activeId, 1, 1);
            }

            WebViewerParams params = new WebViewerParams();
            // The edit URL is used only for MODE_EDIT. New, clone and forward modes all post to
            // the new-mission URL.
            params.setUrl(MODE_EDIT == mode ? FanyaUrls.getEditMissionUrl() : FanyaUrls.getNewMissionUrl());
            params.setUseClientTool(1);
            params.setToolbarType(2);
            params.setPostData(uploadHeader);

            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);

            startActivityForResult(intent, REQUEST_WEB_EDITOR);
        } catch (
                UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the student's existing submission for editing. Group tasks use LOADER_GROUP_MISSION,
     * which is parsed from the result/msg/data envelope. Other tasks use LOADER_TEACHER_MISSION,
     * which deserializes the whole body. Both end in onMissionLoaded.
     */
    private void showForceDialog(String stuId) {
        Bundle args = new Bundle();
        if (groupActive == 1) {
            getLoaderManager().destroyLoader(LOADER_GROUP_MISSION);
            String apiUrl = FanyaUrls.getGroupMissionUrl(stuId);
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_GROUP_MISSION, args, new ResultLoaderCallbacks(null));
        } else {
            getLoaderManager().destroyLoader(LOADER_TEACHER_MISSION);
            String apiUrl = FanyaUrls.getStudentMissionUrl(stuId);
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_TEACHER_MISSION, args, new ResultLoaderCallbacks(null));
        }
        loadingDialog.showLoading();
    }

    /**
     * Loads the active details under LOADER_CHAPTER, passing 1 when from is 2 and 0 otherwise.
     * parseMissionDetailResult and onMissionRefreshed then fill the editor.
     */
    private void updateScreenCast(String aid) {
        getLoaderManager().destroyLoader(LOADER_CHAPTER);
        Bundle args = new Bundle();
        String apiUrl = from == 2 ? FanyaUrls.getActiveDetailUrl(aid, 1) : FanyaUrls.getActiveDetailUrl(aid, 0);
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_CHAPTER, args, new ResultLoaderCallbacks(null));
        loadingDialog.showLoading();
    }

    /**
     * 已提交作业内容加载完成，回填标题和内容
     *
     * @param result
     */
    private void onMissionLoaded(Result result) {
        // On success, the title is set at once, the keyboard is requested after 800 ms and the
        // editor content after 3000 ms. The loading dialog is hidden inside the delayed content
        // runnable. On failure it shows the server message, or "加载失败" when that message is empty.
        if (result.getStatus() == 1) {
            missionTask = (MissionTask) result.getData();
            // Saved so that later group saves can send it as editVersion.
            editVersion = missionTask.getCurrentVersion();
            String title =
                    (missionTask != null && !StringUtils.isEmpty(missionTask.getTitle()))
                            ? missionTask.getTitle() : "";
            String content =
                    (missionTask != null && !StringUtils.isEmpty(missionTask.getContent()))
                            ? missionTask.getContent() : "";
            titleEditText.setText(title);
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isActivityDestroyed(getContext())) {
                        return;
                    }
                    jsBridge.setContent(content);
                    jsBridge.setPlaceholder(getResources().getString(R.string.mission_introduce));
                    loadingDialog.hideLoading();
                }
            }, 3000);
            titleEditText.setSelection(titleEditText.getText().length());
            titleEditText.setFocusable(true);
            titleEditText.setFocusableInTouchMode(true);
            titleEditText.requestFocus();
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(hostActivity, titleEditText);
                }
            }, 800);

        } else {
            String msg = result.getMessage();
            if (StringUtils.isEmpty(msg)) {
                msg = "加载失败";
            }
            ToastUtils2.showToast(hostActivity, msg);
        }
    }

    /**
     * 分组任务提交结果，已提交过时弹窗确认是否强制保存
     *
     * @param result
     */
    private void onActiveResult(Result result, final String title, final String content) {
        // The submit button and loading dialog are reset before the result is examined, and a null
        // result stops there. A data status of 2 asks for confirmation, and OK resubmits with
        // forceSave=true using the stored title and content. Otherwise chat messages are sent and
        // the host finishes with RESULT_OK. The state notification fires in both status-1 cases.
        setSubmitEnabled(true);
        loadingDialog.hideLoading();
        if (result != null) {
            if (result.getStatus() == 1) {
                TaskStateNotifier.getInstance().notifyStateChanged(1);
                final GroupActiveData data = (GroupActiveData) result.getData();
                // 状态 2 需要确认后强制保存
                if (data != null && data.getStatus() == 2) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.setMessage(data.getMessage());
                    confirmDialog.setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    confirmDialog.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitActive(title, content, true);
                                }
                            });
                    confirmDialog.show();
                } else {
                    saveChatData(result);
                    ToastUtils2.showToast(getContext(), data.getMessage());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else {
                ToastUtils2.showToast(getContext(), result.getMessage());
            }
        }
    }

    /**
     * On success, the toast shows the data message, or "提交成功" when data is null. The change is
     * then broadcast and the host finishes with RESULT_OK.
     */
    private void onSubmitResult(Result result) {
        setSubmitEnabled(true);
        loadingDialog.hideLoading();
        if (result != null) {
            if (result.getStatus() == 1) {
                final GroupActiveData data = (GroupActiveData) result.getData();
                String s = data == null ? "提交成功" : data.getMessage();
                ToastUtils2.showToast(hostActivity, s);

                TaskStateNotifier.getInstance().notifyStateChanged(1);

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                ToastUtils2.showToast(hostActivity, result.getMessage());
            }
        }
    }

    /**
     * 普通作业提交结果
     *
     * @param result
     */
    private void onSubmitFinished(Result result) {
        // Submitting is re-enabled only on failure, because success finishes the activity. On
        // success, chat data from the response is processed before the toast.
        loadingDialog.hideLoading();
        if (result.getStatus() == 1) {
            saveChatFromResult(result);
            ToastUtils2.showToast(hostActivity, result.getMessage());

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtils2.showToast(hostActivity, result.getMessage());
            setSubmitEnabled(true);
        }
    }

    /**
     * 编辑模式下加载作业信息，回填标题和内容
     *
     * @param result
     */
    private void onMissionRefreshed(Result result) {
        // Same fill sequence as onMissionLoaded but for the active details: editVersion is not
        // set, and the delayed runnable checks isFinishing. The runnable reads the missionTask
        // field when it fires, not when it is posted.
        if (result.getStatus() == 1) {
            missionTask = (MissionTask) result.getData();

            titleEditText.setText(missionTask.getTitle());
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    jsBridge.setContent(missionTask.getContent());
                    jsBridge.setPlaceholder(getContext().getResources().getString(R.string.mission_introduce));
                    loadingDialog.hideLoading();
                }
            }, 3000);
            titleEditText.setSelection(titleEditText.getText().length());
            titleEditText.setFocusable(true);
            titleEditText.setFocusableInTouchMode(true);
            titleEditText.requestFocus();
            titleEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(hostActivity, titleEditText);
                }
            }, 800);

        } else {
            String msg = result.getMessage();
            if (StringUtils.isEmpty(msg)) {
                msg = "加载失败";
            }
            ToastUtils2.showToast(hostActivity, msg);
        }
    }


    /**
     * Runs in the background for LOADER_STUDENT_SUBMIT. It reads "status" and "messages", and any
     * status other than 1 becomes 0. An empty body or malformed JSON leaves the Result as the
     * loader produced it.
     */
    private void parseStatusResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(rawData);
            int status = obj.optInt("status");
            String message = obj.optString("messages");
            if (status == 1) {
                result.setStatus(1);
                result.setMessage(message);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the result/msg/data envelope and maps only the "data" object to a MissionTask. A
     * failure status stores just the message.
     */
    private void parseMissionResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(rawData);
            int status = obj.optInt("result");
            String message = obj.optString("msg");
            JSONObject data = obj.optJSONObject("data");
            if (status == 1) {
                Gson gson = GsonProvider.getGson();
                String dataContent = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
                MissionTask missionTask = gson.fromJson(dataContent, MissionTask.class);
                result.setStatus(1);
                result.setMessage(message);
                result.setData(missionTask);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the status/messages envelope, but Gson maps the whole body (not a nested object) onto
     * MissionTask.
     */
    private void parseMissionStatusResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(rawData);
            int status = obj.optInt("status");
            String message = obj.optString("messages");
            if (status == 1) {
                Gson gson = GsonProvider.getGson();
                MissionTask missionTask = gson.fromJson(rawData, MissionTask.class);
                result.setStatus(1);
                result.setMessage(message);
                result.setData(missionTask);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as parseMissionStatusResult, applied to LOADER_CHAPTER detail responses.
     */
    private void parseMissionDetailResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(rawData);
            int status = obj.optInt("status");
            String message = obj.optString("messages");
            if (status == 1) {
                Gson gson = GsonProvider.getGson();
                MissionTask missionTask = gson.fromJson(rawData, MissionTask.class);
                result.setStatus(1);
                result.setMessage(message);
                result.setData(missionTask);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both group save loaders. On success, a missing "data" object becomes a null string,
     * Gson returns null, and a default GroupActiveData with the message "保存成功" takes its place. On
     * failure the message comes from "errorMsg", not "msg".
     */
    private void parseSaveResult(Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(rawData);
            int status = obj.optInt("result");
            String message = obj.optString("msg");
            JSONObject data = obj.optJSONObject("data");
            if (status == 1) {
                Gson gson = GsonProvider.getGson();
                String dataContent = data == null ? null : NBSJSONObjectInstrumentation.toString(data);
                GroupActiveData groupActiveData = gson.fromJson(dataContent, GroupActiveData.class);
                if (groupActiveData == null) {
                    groupActiveData = new GroupActiveData();
                    groupActiveData.setMessage("保存成功");
                }
                result.setStatus(1);
                result.setMessage(message);
                result.setData(groupActiveData);
            } else {
                String errorMessage = obj.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads data.chatData from the save response: the "message" array as attachments,
     * "openChatView" (true when absent) and "courseChatInfo". An open-chat command is sent once
     * for each attachment whose chat-course type is 5. When openChatView is false, the attachments
     * are sent to the chat id, which may be empty. Every exception is printed and ignored.
     */
    private void saveChatData(Result result) {
        try {
            if (!StringUtils.isBlank(result.getRawData())) {
                JSONObject resultData = NBSJSONObjectInstrumentation.init(result.getRawData());
                JSONObject data = resultData.optJSONObject("data");
                JSONObject chat = data.optJSONObject("chatData");
                List<Attachment> attachmentList = new ArrayList<>();
                Type founderListType = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                attachmentList = GsonProvider.getGson().fromJson(chat.optJSONArray("message").toString(), founderListType);
                boolean openChatView = chat.optBoolean("openChatView", true);
                ChatCourseInfo chatCourseInfo = null;
                JSONObject courseChatInfo = chat.optJSONObject("courseChatInfo");
                if (courseChatInfo != null) {
                    chatCourseInfo = GsonProvider.getGson().fromJson(courseChatInfo.toString(), ChatCourseInfo.class);
                }
                String courseid = "";
                if (chatCourseInfo != null && !StringUtils.isEmpty(chatCourseInfo.getChatid())) {
                    courseid = chatCourseInfo.getChatid();
                    for (Attachment attachment : attachmentList) {
                        if (attachment.getAtt_chat_course() != null && attachment.getAtt_chat_course().getType() == 5) {
                            ChatCmdManager.getInstance(getActivity()).sendOpenChatCmd(courseid, true, chatCourseInfo);
                        }
                    }
                }
                if (!openChatView) {
                    new ChatMessageSender(hostActivity).sendAttachments(courseid, true, attachmentList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as saveChatData, but reads the message, openChatView and courseChatInfo fields
     * directly under "data", matching the normal submission response.
     */
    private void saveChatFromResult(Result result) {
        try {
            if (!StringUtils.isBlank(result.getRawData())) {
                JSONObject resultData = NBSJSONObjectInstrumentation.init(result.getRawData());
                JSONObject data = resultData.optJSONObject("data");
                List<Attachment> attachmentList = new ArrayList<>();
                Type founderListType = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                attachmentList = GsonProvider.getGson().fromJson(data.optJSONArray("message").toString(), founderListType);
                boolean openChatView = data.optBoolean("openChatView", true);
                ChatCourseInfo chatCourseInfo = null;
                JSONObject courseChatInfo = data.optJSONObject("courseChatInfo");
                if (courseChatInfo != null) {
                    chatCourseInfo = GsonProvider.getGson().fromJson(courseChatInfo.toString(), ChatCourseInfo.class);
                }
                String chatid = "";
                if (chatCourseInfo != null && !StringUtils.isEmpty(chatCourseInfo.getChatid())) {
                    chatid = chatCourseInfo.getChatid();
                    for (Attachment attachment : attachmentList) {
                        if (attachment.getAtt_chat_course() != null && attachment.getAtt_chat_course().getType() == 5) {
                            ChatCmdManager.getInstance(getActivity()).sendOpenChatCmd(chatid, true, chatCourseInfo);
                        }
                    }
                }
                if (!openChatView) {
                    new ChatMessageSender(hostActivity).sendAttachments(chatid, true, attachmentList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WEB_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                setSubmitEnabled(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Every edit re-enables the submit button. The tip appears once the trimmed title reaches 200
     * characters. For example, the 200th typed character triggers it, since the length filter
     * rejects the 201st.
     */
    private TextWatcher titleWatcher3 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            setSubmitEnabled(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            // 处理标题字数
            if (!StringUtils.isEmpty(text) && text.length() >= 200) {
                ToastUtils2.showTip(getActivity(), "标题字数不能超过200字");
            }
        }
    };

    /* =====================================
     *          内部类定义 start
     * =====================================*/
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private MultipartEntity entity;
        private String title;
        private String content;

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadResult(loader, (Result) data);
        }

        public ResultLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public ResultLoaderCallbacks(MultipartEntity entity, String title, String content) {
            this.entity = entity;
            this.title = title;
            this.content = content;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Attaches a CompleteListener, whose background parsing fills the Result status,
            // message and data before onLoadResult reads them.
            DataLoader loader = new DataLoader(getActivity(), args, entity);
            loader.setOnCompleteListener(new CompleteListener());
            return loader;
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            // The loader is destroyed before the result is handled, so a later initLoader with the
            // same ID sends a new request instead of redelivering this result.
            getLoaderManager().destroyLoader(loader.getId());
            // IDs without a case, such as LOADER_EXTRA, are dropped silently.
            switch (loader.getId()) {
                case LOADER_CHAPTER:
                    onMissionRefreshed(result);
                    break;
                case LOADER_STUDENT_SUBMIT:
                    onSubmitFinished(result);
                    break;
                case LOADER_GROUP_MISSION:
                case LOADER_TEACHER_MISSION:
                    onMissionLoaded(result);
                    break;
                case LOADER_STUDENT_SAVE:
                    onActiveResult(result, title, content);
                    break;
                case LOADER_GROUP_SAVE:
                    onSubmitResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Chooses the parser by loader ID because the endpoints use two envelopes: status/messages for
     * the student submit, teacher mission and detail loads, and result/msg/data for the group
     * mission and save loads. Unknown IDs leave the Result untouched.
     */
    private class CompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_TEACHER_MISSION:
                    parseMissionStatusResult(result);
                    break;
                case LOADER_GROUP_MISSION:
                    parseMissionResult(result);
                    break;
                case LOADER_CHAPTER:
                    parseMissionDetailResult(result);
                    break;
                case LOADER_STUDENT_SUBMIT:
                    parseStatusResult(result);
                    break;
                case LOADER_GROUP_SAVE:
                case LOADER_STUDENT_SAVE:
                    parseSaveResult(result);
                    break;
                default:
                    break;
            }
        }
    }
    /* =====================================
     *          内部类定义 end
     * =====================================*/

    @Override
    public void onPageLoaded(WebView webView, String url) {
        // The placeholder is reset after the base handling each time a page finishes loading.
        super.onPageLoaded(webView, url);
        jsBridge.setPlaceholder(getResources().getString(R.string.mission_introduce));
    }
}
