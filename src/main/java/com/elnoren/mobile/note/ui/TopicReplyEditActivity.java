/*
 * Drives an abstract reply editor that either composes a new reply (top-level when parentReply is
 * null, otherwise a comment on parentReply) or edits editReply, which is the mode whenever
 * editReply is non-null. onCreate reads the "args" bundle, builds editor arguments (hint,
 * prefilled text, images, attachments or saved draft) and shows the editor fragment. Attachment
 * pickers are opened from onReplySubmit; their results come back through onActivityResult or the
 * resource and group listeners, are merged into the shared attachments list by addAttachments, and
 * are passed on to onReplyChanged. onReplyChanged builds a multipart body on a worker thread, then
 * starts LOADER_REPLY on the main thread against getSubmitUrl(). On success the activity finishes
 * with the reply as its result. Subclasses supply the submit URL, the red-packet hook and
 * applyAttachments.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChatActivity;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.common.options.BottomOptionsWindow;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.group.dao.ReplyDao;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.CropHelper;
import com.elnoren.mobile.group.ui.ReplyEditorActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.ui.VoiceRecordFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageCompressor;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * rawtypes covers the raw ArrayList cast on the edit-mode attachments; unchecked covers casts such
 * as the album's getSerializableExtra result to List<ImageItem>.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class TopicReplyEditActivity extends ReplyEditorActivity {
    // Each request code stays at or below 65535, the 16-bit limit the support FragmentActivity
    // puts on startActivityForResult, and each is distinct so onActivityResult can route on it.
    // The QA and sign-in web views both use REQUEST_WEB_ATTACHMENT because their results share one
    // format.
    protected static final int REQUEST_CAPTURE_IMAGE = 65508;
    protected static final int REQUEST_ALBUM = 65509;
    protected static final int REQUEST_NOTE = 65510;
    protected static final int REQUEST_RESOURCE = 65511;
    protected static final int REQUEST_WEB_ATTACHMENT = 65512;
    protected static final int REQUEST_RED_PACKET = 65513;
    protected static final int REQUEST_UNUSED = 65440;
    protected static final int REQUEST_RECORD = 65441;
    protected static final int REQUEST_GROUP_LIST = 65515;
    protected static final int REQUEST_CLOUD_DISK = 65516;
    protected static final int REQUEST_PC_FILE = 65517;
    protected static final int REQUEST_FILE_MANAGER = 65518;
    // Given to NoteLauncher.openChoiceNotes together with REQUEST_NOTE; its result carries a
    // single "note" extra rather than lists.
    public static final int REQUEST_NOTE_PICK = 65321;
    private static final int REQUEST_LOCATION = 65521;
    private static final int REQUEST_LINKER = 65522;
    // Loader ids live apart from request codes: LOADER_REPLY carries the submit, and
    // LOADER_LOAD_ATTACHMENTS is the only id onLoaderResult acts on.
    private static final int LOADER_REPLY = 65315;
    private static final int LOADER_LOAD_ATTACHMENTS = 60929;

    // Static, so one executor is shared by every instance and subclass of this activity.
    protected static Executor EXECUTOR = ExecutorFactory.newExecutor();
    // Null means a top-level reply: it sets "isFromMain" for the editor and adds photo, floor and
    // facility to the result reply.
    protected TopicReply parentReply;
    // Non-null switches the whole class into edit mode through shouldConfirmExit.
    protected TopicReply editReply;
    // Sent as a "flagInfo" part only when non-empty.
    protected String flagInfo;
    protected int resultImageWidth;
    // Passed to the editor as CommonCodes.EXTRA_FROM. This class never assigns it, so it stays 0
    // unless a subclass sets it.
    protected int sourceId;
    // A blank key turns off both saving and restoring drafts.
    protected String draftKey;
    // Cleared to null when a submit succeeds.
    protected UUID sessionUuid;

    private int inputType;
    private LoaderManager loaderManager;
    private ReplyDao replyDao;
    // Read from the arguments and passed through unchanged to both the editor and the album
    // picker.
    private int canChooseOriginalImg;
    // Created when the activity object is built, so it is bound to the main looper; worker-thread
    // code posts UI and loader work through it.
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before readArguments so it is set even if a subclass override uses it.
        loaderManager = getSupportLoaderManager();
        // The base readArguments always returns true. An override can return false to stop setup
        // before any view or DAO is touched.
        if (!readArguments(getIntent().getBundleExtra("args"))) {
            return;
        }
        // Kept as the anchor view for the local-file BottomOptionsWindow.
        contentView = findViewById(R.id.container);
        // Drafts are stored per account, keyed by the current uid.
        replyDao = ReplyDao.getInstance(this, AccountManager.getInstance().getAccount().getUid());
        // Runs last because fillDraftHistory needs replyDao.
        buildEditorArgs();
    }

    // Copies the launch arguments into fields. Subclasses override it to read more keys and can
    // veto startup by returning false.
    protected boolean readArguments(Bundle args) {
        inputType = args.getInt("inputType");
        parentReply = args.getParcelable("parentReply");
        editReply = args.getParcelable("editReply");
        resultImageWidth = args.getInt("resultImageWidth");
        flagInfo = args.getString("flagInfo");
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        return true;
    }

    // Turns the fields into the editor fragment's Bundle. Edit mode prefills from editReply;
    // new-reply mode uses a generic or "reply to <name>" hint and restores any saved draft. Both
    // modes cap images at 9.
    private void buildEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt(CommonCodes.EXTRA_FROM, sourceId);
        // Edit mode: the original text, attachments and server images are preloaded so the user
        // changes them instead of retyping.
        if (shouldConfirmExit()) {
            args.putString(
                    "hintText",
                    String.format(getString(R.string.topic_reply_note_edit),
                            editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList) editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putInt("imageMaxCount", 9);
                args.putBoolean("isFromMain", true);
            } else {
                args.putInt("imageMaxCount", 9);
            }
            // Existing images are marked fromServer, so addImageParts sends their URLs in
            // files_url instead of uploading files.
            List<TopicImage> images = editReply.getImg_data();
            if (images != null && !images.isEmpty()) {
                ArrayList<ImageItem> items = new ArrayList<ImageItem>();
                for (TopicImage imageData:images) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setFromServer(true);
                    imageItem.setImgUrl(imageData.getImgUrl());
                    items.add(imageItem);
                }
                args.putParcelableArrayList("historyImages", items);
            }
        } else {
            // Top-level reply: the hint comes from initLoadingViews, which subclasses can
            // override.
            if (parentReply == null) {//note 发布
                args.putString("hintText", initLoadingViews());
                args.putInt("imageMaxCount", 9);
                args.putBoolean("isFromMain", true);
            } else {//评论
                args.putString("hintText", getString(R.string.topiclist_code_Reply)+ parentReply.getCreater_name());
                args.putInt("imageMaxCount", 9);
            }

            // Drafts are restored only for new replies, never in edit mode.
            fillDraftHistory(args);
        }
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        showEditorFragment(args);
    }

    // Overridable hook that supplies the top-level hint text; the base returns the reply_note_hint
    // string.
    protected  String initLoadingViews(){
        return getString(R.string.reply_note_hint);
    }

    protected String getNoticeText(){
        return getString(R.string.something_xuexitong_notice);
    }

    // Loads the draft saved by onDraftChanged. Only "replyContent" and "images" are read back
    // here, even though atTo is saved too. "images" is a JSON string array. Each URL entry becomes
    // a fromServer item with that URL, each other entry becomes a local imagePath item, and empty
    // entries are dropped. For example, a URL plus a file path gives one server item and one local
    // item.
    private void fillDraftHistory(Bundle args) {
        if (StringUtils.isBlank(draftKey)) {
            return;
        }
        Map<String, String> draft = replyDao.getDraft(draftKey);
        if (draft != null) {
            args.putString("historyText", draft.get("replyContent"));

            String imagesStr = draft.get("images");
            if (!StringUtils.isEmpty(imagesStr)) {
                try {
                    ArrayList<ImageItem> images = new ArrayList<ImageItem>();
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> imgList = gson.fromJson(imagesStr, type);
                    if (imgList != null && !imgList.isEmpty()) {
                        for (String img:imgList) {
                            if (!StringUtils.isEmpty(img)) {
                                ImageItem imageItem = new ImageItem();
                                if (StringUtils.isUrl(img)) {
                                    imageItem.setFromServer(true);
                                    imageItem.setImgUrl(img);
                                } else {
                                    imageItem.setImagePath(img);
                                }
                                images.add(imageItem);
                            }
                        }
                        if (!images.isEmpty()) {
                            args.putParcelableArrayList("historyImages", images);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean shouldConfirmExit() {
        return editReply != null;
    }

    @Override
    protected void onReplyChanged(String contentHtml, String textContent, List<AtToInfo> atList, List<ImageItem> images, List<Attachment> attachments) {
        getContentView();
        // The previous submit loader is dropped first. initLoader on a live id would reuse the old
        // loader and its old entity instead of creating a new one.
        loaderManager.destroyLoader(LOADER_REPLY);

        // Image compression and file reads run on a new thread. Any exception stops the submit and
        // posts an error message back to the main thread.
        new Thread(new Runnable() {
            public void run() {
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                try {
                    addImageParts(entity, images);
                    // textContent is sent as the "atTo" part, not as body text.
                    addTextParts(entity, contentHtml, textContent);
                    addAttachmentPart(entity, attachments);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            showSendError("抱歉，回复发表失败~~(>_<)~~，请稍后再试");
                        }
                    });
                    return;
                }

                // The loader is started through the handler because LoaderManager must be used on
                // the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("url", getSubmitUrl());
                        loaderManager.initLoader(LOADER_REPLY, args, new ReplySubmitLoaderCallbacks(entity, contentHtml, atList, attachments));
                    }
                });
            }
        }).start();
    }

    // Adds images to the multipart body. Server images are joined as "url;" pieces, so two of them
    // give "u1;u2;". A local file over 204800 bytes (200 * 1024) is compressed unless the user
    // chose the original. A missing file reports length 0, so it skips compression and is then
    // dropped by the exists check.
    private void addImageParts(MultipartEntity entity, List<ImageItem> images) throws Exception {
        String urlStr = "";
        for (ImageItem image:images) {
            if (image.isFromServer()) {
                urlStr += image.getImgUrl() + ";";
            } else {
                String filePath;
                File file = new File(image.getImagePath());
                if (!image.isUploadOriginal() && file.length()> 200*1024) {
                    // 200K
                    filePath = ImageCompressor.compressImage(this, image.getImagePath());
                } else {
                    filePath = image.getImagePath();
                }
                if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    FileBody fileBody = new FileBody(new File(filePath));
                    entity.addPart("files", fileBody);
                }
            }
        }
        // With no server images the value becomes ";", so the files_url part is never empty.
        if (StringUtils.isEmpty(urlStr)) {
            urlStr = ";";
        }

        // files_url is sent only when editing, telling the server which existing images remain.
        // New replies send only uploaded files.
        if (shouldConfirmExit()) {
            entity.addPart("files_url", new StringBody(urlStr, Charset.forName("UTF-8")));
        }
    }

    // A null content becomes "" so the content part is always present. atTo and flagInfo are added
    // only when non-empty. All text parts use UTF-8.
    private void addTextParts(MultipartEntity entity, String content, String atTo) throws Exception {
        if (content == null) {
            content = "";
        }
        entity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
        if (!StringUtils.isEmpty(atTo)) {
            entity.addPart("atTo", new StringBody(atTo, Charset.forName("UTF-8")));
        }

        if (!StringUtils.isEmpty(flagInfo)) {
            entity.addPart("flagInfo", new StringBody(flagInfo, Charset.forName("UTF-8")));
        }
    }

    // Keeps the multipart body and the submitted values so the finish methods can build the result
    // reply without going back to the editor.
    private final class ReplySubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        MultipartEntity entity;
        String content;
        List<AtToInfo> atToList;
        List<Attachment> attachments;

        ReplySubmitLoaderCallbacks(MultipartEntity entity, String content, List<AtToInfo> atList, List<Attachment> attachments) {
            this.entity = entity;
            this.content = content;
            this.atToList = atList;
            this.attachments = attachments;
        }

        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY) {
                // The URL comes from the args Bundle (getSubmitUrl) and the response is parsed as
                // ReplyResult.
                return new DepDataLoader<ReplyResult>(TopicReplyEditActivity.this, args, entity, ReplyResult.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader, TData<ReplyResult> data) {
            hideLoading();
            // Destroyed as soon as the result arrives, so it is not delivered again and the next
            // submit starts a fresh loader.
            loaderManager.destroyLoader(LOADER_REPLY);
            // A result of 1 means the server accepted the reply. A missing body or a replyId of 0
            // is still treated as a failure.
            if (data.getResult() == 1) {
                sessionUuid = null;
                if (data.getData() == null || data.getData().getReplyId() == 0) {
                    showSendError("服务器未返回数据");
                    return;
                }
                showSendResult(data.getMsg());
                // The red-packet hook runs only when the reply carries exactly one attachment and
                // it is a red packet with its data present.
                if (attachments != null && attachments.size() == 1) {
                    Attachment attachment = attachments.get(0);
                    if (attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET && attachment.getAtt_red_packet() != null) {
                        AttRedPacket redPacket = attachment.getAtt_red_packet();
                        onRedPacketAttached(redPacket, data.getData());
                    }
                }
                applyAttachments(attachments);
                // New replies and edits finish with different result shapes.
                if (!shouldConfirmExit()) {
                    finishWithNewReply(data, content, atToList, attachments);
                } else {
                    finishWithEditedReply(data, content, attachments);
                }
            } else {
                // Falls back to a fixed failure message when the server sends no error text.
                String err = data.getErrorMsg();
                if (StringUtils.isEmpty(err)) {
                    err = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                showSendError(err);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {
        }
    }

    // Called before applyAttachments and before the activity finishes, with the server's
    // ReplyResult.
    protected abstract void onRedPacketAttached(AttRedPacket rp, ReplyResult result);

    // Receives the submitted attachment list after every successful submit, in both modes.
    protected abstract void applyAttachments(List<Attachment> attachments);

    // Read on the main thread just before the submit loader starts.
    protected abstract String getSubmitUrl();

    // Builds the reply locally from the server result plus the current account, without fetching
    // it again. uid and puid are parsed as int. Photo, floor and facility are added only for
    // top-level replies. The caller gets the reply under "reply", plus an "args" Bundle with
    // resultStatus 1 and the raw response JSON.
    private void finishWithNewReply(TData<ReplyResult> data, String content, List<AtToInfo> atList, List<Attachment> attachments) {
        replyDao.deleteDraft(draftKey);
        ReplyResult result = data.getData();
        TopicReply reply = new TopicReply();
        reply.setId(result.getReplyId());
        reply.setContent(content);
        reply.setCreate_time(System.currentTimeMillis());
        // Integer.parseInt throws if the account id is not numeric.
        reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
        reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
        reply.setCreater_name(AccountManager.getInstance().getAccount().getName());
        reply.setImg_data(result.getImg_data());
        reply.setAttachment(attachments);
        reply.setUuid(result.getReplyUuid());
        if (parentReply == null) {
            // Note回复
            reply.setPhoto(AccountManager.getInstance().getAccount().getPic());
            reply.setFloor(result.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getAccount().getSchoolname());
            reply.setAtTo(result.getAtTo());
        } else {
            // 评论
            reply.setAtTo(result.getAtTo());
        }
        Intent data2 = new Intent();
        data2.putExtra("reply", reply);
        Bundle bundle = new Bundle();
        bundle.putInt("resultStatus", 1);
        bundle.putString("resultJson", data.getJson());
        data2.putExtra("args", bundle);
        setResult(Activity.RESULT_OK, data2);
        finish();
    }

    // Applies the server's view of the edit to editReply and returns it. The red-packet hook has
    // already run in onLoadFinished, so it is not called again here.
    private void finishWithEditedReply(TData<ReplyResult> data, String content, List<Attachment> attachments) {
        replyDao.deleteDraft(draftKey);
        editReply.setContent(content);
        editReply.setImg_data(data.getData().getImg_data());
        editReply.setUpdateText(data.getData().getUpdateText());
        editReply.setAtTo(data.getData().getAtTo());
        editReply.setAttachment(attachments);
        editReply.setUuid(data.getData().getReplyUuid());

        // Unlike a new reply, the edit result carries only the updated editReply, with no "args"
        // bundle.
        Intent intent = new Intent();
        intent.putExtra("reply", editReply);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void showSendResult(String msg) {
        super.showSendResult(msg);
        if (!shouldConfirmExit()) {
            replyDao.deleteDraft(draftKey);
        }
    }

    @Override
    protected void onDraftChanged(String contentHtml, String atTo, List<ImageItem> images) {
        if (!shouldConfirmExit() && !StringUtils.isBlank(draftKey)) {
            if (StringUtils.isEmpty(contentHtml) && images.isEmpty()) {
                replyDao.deleteDraft(draftKey);
            } else {
                String imagesStr = "";
                if (images != null && !images.isEmpty()) {
                    List<String> imgList = new ArrayList<String>();
                    for (ImageItem img2 : images) {
                        if (img2.isFromServer()) {
                            imgList.add(img2.getImgUrl());
                        } else {
                            imgList.add(img2.getImagePath());
                        }
                    }
                    if (!imgList.isEmpty()) {
                        Gson gson = GsonProvider.getGson();
                        imagesStr = gson.toJson(imgList);
                    }
                }
                replyDao.saveDraft(draftKey, contentHtml, atTo, imagesStr);
            }
        }

    }

    // Exit handling. A new reply just closes. An edit whose text differs from the original asks
    // for confirmation. An unchanged edit asks only if isSameImages reports no match with
    // the original images.
    @Override
    public void onImagesChanged(String path, List<ImageItem> images) {
        if (!shouldConfirmExit()) {
            cancelAndExit();
            return;
        }
        if (!StringUtils.isEqual(path, editReply.getContent())) {
            showDiscardDialog();
            return;
        }
        if (!isSameImages(images, toImageItems(editReply.getImg_data()))) {
            showDiscardDialog();
            return;
        }
        cancelAndExit();
    }

    // Cancel just closes the dialog and stays in the editor. Confirm finishes with
    // RESULT_CANCELED, so the edit is not sent.
    private void showDiscardDialog() {
        ConfirmDialog cd = new ConfirmDialog(this);
        cd.setMessage("亲，您真的要放弃此次编辑吗？");
        cd.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cd.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        cd.show();
    }

    // A null or empty list adds nothing. Otherwise the whole list is sent as one JSON array in the
    // "attachment" part.
    private void addAttachmentPart(MultipartEntity entity,
                                   List<Attachment> attachments) throws UnsupportedEncodingException {
        if (attachments == null || attachments.size() == 0) {
            return;
        }
        Gson gson = GsonProvider.getGson();
        String json = gson.toJson(attachments);
        entity.addPart("attachment", new StringBody(json, Charset.forName("UTF-8")));
    }

    @Override
    protected void onReplySubmit(int action, String contentHtml, String textContent, List<AtToInfo> atList, List<ImageItem> images, List<Attachment> attachments) {
        storeSelection(contentHtml, textContent, atList, images, attachments);
        if (action == R.string.attach_note) {
            // At most 2 notes and 10 notebooks are taken from noteHelper and passed to the note
            // chooser as the current selection.
            int noteCount = 2;
            int notebookCount = 10;
            NoteLauncher.openChoiceNotes(this, REQUEST_NOTE_PICK, REQUEST_NOTE, noteHelper.getSelectedItems(Note.class, noteCount), noteHelper.getSelectedItems(NoteBook.class, notebookCount));
        } else if (action == R.string.attach_my) {
            openResourceSelector();
        } else if (action == R.string.attach_qa) {
            openQaWebView();
        } else if (action == R.string.attach_live) {
            openLive();
        } else if (action == R.string.attach_sign_in) {
            openSignInWebView();
        } else if (action == R.string.attach_red_packet) {
            openRedPacket();
        } else if (action == R.string.attach_grouplist) {
            openGroupList();
        } else if (action == R.string.attach_wechat) {
            openWechatChats();
        } else if (action == R.string.attach_local_file) {
            openLocalFilePicker();
        } else if (action == R.string.attach_remind) {
            // no action for reminders
        } else if (action == R.string.attach_voice) {
            startVoiceRecord();
        } else if (action == R.string.attach_examination) {
            // no action for examinations
        } else if (action == R.string.attach_yun_pan) {
            openCloudDisk();
        } else if (action == R.string.attach_linker) {
            openLinkerPicker();
        } else if (action == R.string.attach_location) {
            openLocationPicker();
        }
    }

    // The link details come back under REQUEST_LINKER as title, text, img and linker_url extras.
    private void openLinkerPicker() {
        Intent intent = new Intent(TopicReplyEditActivity.this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    // Location results come back as an "attachmentList" under REQUEST_LOCATION.
    private void openLocationPicker() {
        Intent intent = new Intent(TopicReplyEditActivity.this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    // Caches the editor state for later onReplyChanged calls. The images and attachments lists are
    // replaced only when the new list is non-empty, so an empty list keeps what was stored before.
    private void storeSelection(String contentHtml, String textContent, List<AtToInfo> atList, List<ImageItem> images, List<Attachment> attachments) {
        this.contentText = contentHtml;
        this.atToText = textContent;
        if (images != null && !images.isEmpty()) {
            this.images.clear();
            this.images.addAll(images);
        }
        if (attachments != null && !attachments.isEmpty()) {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
        if (atList != null && !atList.isEmpty()) {
            atList.clear();
            this.atToList = atList;
        }
    }

    // Overridable entry point; the base opens the recorder under REQUEST_RECORD.
    protected void startVoiceRecord() {
        openRecorder();
    }

    private void openRecorder() {
        Intent intent = new Intent(this, VoiceRecordFragment.class);
        launchIntentForResult(intent, REQUEST_RECORD);
    }

    // Empty hook; a subclass that supports live attachments overrides it.
    protected void openLive(){}

    // Passed to the album as imgMaxSize.
    private int maxImageCount = 9;//最多选取的图片数量
    // Increased by one per camera shot and reset to images.size() after an album pick.
    private int photoCount;
    private View contentView;

    // The running attachment list that addAttachments merges into and every result handler sends.
    private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    private List<AtToInfo> atToList;
    private String contentText;
    private String atToText;
    private ArrayList<ImageItem> images = new ArrayList<ImageItem>();

    // Needs mounted external storage; otherwise it shows a no-SD-card toast. The file is named
    // from the current time to the second (pattern "yyyyMMdd HHmmss.jpg"), so two shots in one
    // second share a name. The camera writes through a file-provider URI, and onActivityResult
    // reads the path back from photoFile.
    private void openCamera() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            String DCIM = CropHelper.getImageDirectory();
            photoFileName = new SimpleDateFormat("yyyyMMdd HHmmss")
                    .format(new Date()) + ".jpg";
            photoFile = new File(DCIM, photoFileName);
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            Uri imageCaptureUri =
                    AppFileProvider.getUriForFile(this, "com.elnoren.mobile.henangongyedaxue.appFileProvider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } else {
            ToastUtils2.showToast(this, R.string.msg_no_sdcard);
        }
    }

    // Set by openCamera and read when REQUEST_CAPTURE_IMAGE returns, because the camera writes to
    // the supplied URI rather than returning the image.
    private String photoFileName;
    private File photoFile;

    // Passes the current images as "selectedBmp". The result under the same key is appended to
    // images.
    private void openAlbum() {
        Intent intent1 = new Intent();
        intent1.setClass(this, AlbumActivity.class);
        intent1.putExtra("selectedBmp", images);
        intent1.putExtra("canChooseOriginalImg", canChooseOriginalImg);
        intent1.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent1, REQUEST_ALBUM);
    }

    // Opens the note list in choice mode; the selection returns under REQUEST_NOTE.
    private void openChoiceList() {
        Intent intent = new Intent(this, NoteListFragment.class);
        intent.putExtra("choiceModel", true);
        launchIntentForResult(intent, REQUEST_NOTE);
    }

    // The selection arrives through resourceCallback rather than onActivityResult. The listener is
    // registered even when no intent is built, and onDestroy clears it.
    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createSpecialChapterIntent(this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        SelectedResources.getInstance().setListener(resourceCallback);
    }

    // Options are matched by their display text, so the labels here must match those in
    // buildPickerOptions.
    private void openLocalFilePicker() {
        BottomOptionsWindow boWindow = new BottomOptionsWindow();
        List<String> opList = buildPickerOptions();
        boWindow.open(this, opList);
        boWindow.show(contentView);

        boWindow.setListener(new BottomOptionsWindow.OptionListener() {
            @Override
            public void onOptionSelected(String name) {
                if (StringUtils.isEqual(name, getResources().getString(R.string.pupop_window_local_file))) {
                    openFileManager();
                } else if (StringUtils.isEqual(name, getResources().getString(R.string.pc_file))) {
                    openPcFileWeb();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    // Order shown: PC file first, then local file.
    private List<String> buildPickerOptions() {
        List<String> opList = new ArrayList<>();
        String titlePcFile = getResources().getString(R.string.pc_file);
        opList.add(titlePcFile);
        String localItem = getResources().getString(R.string.pupop_window_local_file);
        opList.add(localItem);
        return opList;
    }

    // Files come back as a CloudDiskFile1 list under the "data" extra; an empty or missing list
    // shows a failure toast.
    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    // Files come back inside a "data" Bundle as "selectedCloudList".
    private void openCloudDisk() {
        CloudFileListActivity.startForResult(this, 0, 0, REQUEST_CLOUD_DISK);
    }

    // The web page returns a "value" string that CloudDiskFileUtils.parseFileList turns into files
    // for the current account.
    private void openPcFileWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.defaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_PC_FILE);
    }

    // Both this and the sign-in page return an "attachmentList" under the shared
    // REQUEST_WEB_ATTACHMENT code.
    private void openQaWebView() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddQuestionUrl(this, 6));
        params.setPostData(buildPostData());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACHMENT);
    }

    private void openSignInWebView() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceSignViewUrl(this, 5));
        params.setUseClientTool(1);
        params.setPostData(buildPostData());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_ATTACHMENT);
    }

    // The red packet comes back as one "attachment" extra under REQUEST_RED_PACKET.
    private void openRedPacket() {
        Intent intent = new Intent(this, ChatActivity.class);
        RedPaperParam rpParam = new RedPaperParam();
        rpParam.setStype("3");
        intent.putExtra("attachs", rpParam);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.SOURCE_RED_PACKET);
        launchIntentForResult(intent, REQUEST_RED_PACKET);
    }

    // The selected groups arrive through groupCallback; onDestroy releases the manager's listener.
    private void openGroupList() {
        GroupBranchManager.getInstance().setGroupSelectListener(groupCallback);
        GroupBranchManager.openGroupSelector(this);
    }

    // The chosen conversations come back as "selectedItems" under REQUEST_GROUP_LIST.
    private void openWechatChats() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.SOURCE_CHAT_GROUPS);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_GROUP_LIST);
    }

    // Builds a form-style body such as data={"general":0}; on a JSON error it returns "".
    protected String buildPostData() {
        try {
            JSONObject json = new JSONObject();
            json.put("general", 0);
            return "data=" + json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Only LOADER_LOAD_ATTACHMENTS is acted on; results for any other id are ignored.
    private void onLoaderResult(int type, Result result) {
        if (type == LOADER_LOAD_ATTACHMENTS) {
            handleAttachmentsResult(result);
        }
    }

    // A null result is ignored. Empty raw data shows the server message. Otherwise the "message"
    // array is parsed into attachments, merged, and the reply is sent again. JSON errors are only
    // logged.
    private void handleAttachmentsResult(Result result) {
        if (result != null) {
            String json = result.getRawData();
            if (StringUtils.isEmpty(json)) {
                ToastUtils2.showToast(this, result.getMessage());
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(json);
                Gson gson = GsonProvider.getGson();
                Type listType = new TypeToken<ArrayList<Attachment>>() {}.getType();
                ArrayList<Attachment> attList = gson.fromJson(jsonObject.optJSONArray("message").toString(), listType);
                addAttachments(attList);
                onReplyChanged(contentText, atToText, atToList, images, attachments);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Removes from the incoming list each item for which any existing attachment's compareTo
    // returns true, then appends the rest. Existing [A] plus incoming [A', B], where
    // A.compareTo(A') is true, appends only B. The caller's list is changed, and duplicates inside
    // the incoming list are not removed.
    public void addAttachments(List<Attachment> attList) {
        for (Iterator<Attachment> it = attList.iterator(); it.hasNext();) {
            Attachment att = it.next();
            for (Attachment existed:attachments) {
                if (existed.compareTo(att)) {
                    it.remove();
                    break;
                }
            }
        }
        attachments.addAll(attList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch ignores results other than RESULT_OK, and most also require non-null data.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The capture intent returns no data; the image is the file that openCamera chose.
                ImageItem item = new ImageItem();
                item.setImagePath(photoFile.getPath());
                images.add(item);
                photoCount = photoCount + 1;
                onReplyChanged(contentText, atToText, atToList, images, attachments);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (list != null) {
                    images.addAll(list);
                    photoCount = images.size();
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Note> listSelectedNote;
                ArrayList<NoteBook> listSelectedNoteBook;
                listSelectedNote = data.getParcelableArrayListExtra("listSelectedNote");
                listSelectedNoteBook = data.getParcelableArrayListExtra("listSelectedNoteBook");
                ArrayList<ConversationInfo> listSelectedShareTarget = new ArrayList<ConversationInfo>();
                ArrayList<Group> listSelectedGroups = new ArrayList<Group>();

                // onReplyChanged runs only when notes or notebooks were actually added.
                boolean changed = false;
                if (listSelectedNote != null && !listSelectedNote.isEmpty()) {
                    List<Attachment> attList = notesToAttachments(listSelectedNote);
                    addAttachments(attList);
                    changed = true;
                }
                if (listSelectedNoteBook != null && !listSelectedNoteBook.isEmpty()) {
                    List<Attachment> attList = notebooksToAttachments(listSelectedNoteBook);
                    addAttachments(attList);
                    changed = true;
                }

                if (changed) {
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                }
            }
        } else if (requestCode == REQUEST_NOTE_PICK) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                boolean changed = false;
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> listSelectedNote = new ArrayList<Note>();
                    listSelectedNote.add(note);
                    List<Attachment> attList = notesToAttachments(listSelectedNote);
                    addAttachments(attList);
                    changed = true;
                }
                if (changed) {
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                }
            }
        } else if (requestCode == REQUEST_WEB_ATTACHMENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    addAttachments(attachmentList);
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                }
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    List<Attachment> attachmentList = new ArrayList<Attachment>();
                    attachmentList.add(attachment);
                    addAttachments(attachmentList);
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                }
            }
        } else if (requestCode == REQUEST_GROUP_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> list = data.getParcelableArrayListExtra("selectedItems");
                if (list != null) {
                    List<Attachment> attachmentList = toAttachments(list);
                    addAttachments(attachmentList);
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_DISK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> list = bundle.getParcelableArrayList("selectedCloudList");
                    if (list != null) {
                        List<Attachment> attachmentList = CloudDiskFileUtils.toAttachments(list);
                        addAttachments(attachmentList);
                        onReplyChanged(contentText, atToText, atToList, images, attachments);
                    }
                }
            }
        } else if (requestCode == REQUEST_PC_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String jsonUrl = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> list = CloudDiskFileUtils.parseFileList(jsonUrl, AccountManager.getInstance().getAccount());
                if (list != null) {
                    List<Attachment> attachmentList = CloudDiskFileUtils.toAttachments(list);
                    addAttachments(attachmentList);
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                }
            }
        } else if (requestCode == REQUEST_UNUSED) {
            // nothing to handle for this request
        } else if (requestCode == REQUEST_RECORD) {
            // onReplyChanged runs even when no attachment came back; attachShareTarget then adds
            // nothing.
            if (data != null && resultCode == Activity.RESULT_OK) {
                Attachment attachment = data.getParcelableExtra("attachment");
                attachShareTarget(attachment);
                onReplyChanged(contentText, atToText, atToList, images, attachments);
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> list = data.getParcelableArrayListExtra("data");
                if (list != null && !list.isEmpty()) {
                    List<Attachment> attachmentList = CloudDiskFileUtils.toAttachments(list);
                    addAttachments(attachmentList);
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                } else {
                    ToastUtils2.showToast(this, "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    addAttachments(attachmentList);
                    onReplyChanged(contentText, atToText, atToList, images, attachments);
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                // Concatenating with "" makes each field a non-null string, so a missing extra is
                // stored as the text "null".
                String title = data.getStringExtra("title");
                String text = data.getStringExtra("text");
                String imgUrl = data.getStringExtra("img");
                String url = data.getStringExtra("linker_url");

                AttLinker linker = new AttLinker();
                linker.setTitle("" + title);
                linker.setTextContent("" + text);
                linker.setImgUrl("" + imgUrl);
                linker.setUrl("" + url);

                Attachment a = new Attachment();
                a.setAttachmentType(Attachment.TYPE_LINKER);
                a.setAtt_linker(linker);
                List<Attachment> attList = new ArrayList<>();
                attList.add(a);
                addAttachments(attList);
                onReplyChanged(contentText, atToText, atToList, images, attachments);
            }
        }
    }

    // Hands the attachment to noteHelper with a binder that wraps it in a one-item list. For a
    // non-null attachment it merges whatever noteHelper now holds and clears the helper, so the
    // next use starts empty.
    private void attachShareTarget(Attachment attachment) {
        noteHelper.addItem(attachment, new NoteAttachmentHelper.AttachmentBinder<Attachment>() {
            @Override
            public List<Attachment> toList(Attachment arg) {
                List<Attachment> attList = new ArrayList<>();
                attList.add(arg);
                return attList;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) {
            return;
        }
        addAttachments(noteHelper.getAttachments());
        noteHelper.clear();
    }

    // One forwarded attachment per conversation, in input order.
    private List<Attachment> toAttachments(ArrayList<ConversationInfo> list) {
        List<Attachment> attList = new ArrayList<Attachment>();
        for (ConversationInfo share:list) {
            Attachment a = ForwardHelper2.fromConversation(share);
            attList.add(a);
        }
        return attList;
    }

    private List<Attachment> groupsToAttachments(ArrayList<Group> list) {
        List<Attachment> attList = new ArrayList<Attachment>();
        for (Group group:list) {
            Attachment a = ForwardHelper2.fromGroup(group);
            attList.add(a);
        }
        return attList;
    }

    private List<Attachment> notesToAttachments(List<Note> list) {
        List<Attachment> attList = new ArrayList<Attachment>();
        for (Note note:list) {
            Attachment a = ForwardHelper2.fromNote(this, note, AccountManager.getInstance().getAccount());
            attList.add(a);
        }
        return attList;
    }

    private List<Attachment> notebooksToAttachments(List<NoteBook> list) {
        List<Attachment> attList = new ArrayList<Attachment>();
        for (NoteBook notebook:list) {
            Attachment a = ForwardHelper2.fromNoteBook(notebook);
            attList.add(a);
        }
        return attList;
    }

    // Resources for which ForwardHelper2.fromResource returns null are skipped, so the output can
    // be shorter than the input.
    private List<Attachment> resourcesToAttachments(List<Resource> list) {
        List<Attachment> attList = new ArrayList<Attachment>();
        for (Resource res:list) {
            Attachment a = ForwardHelper2.fromResource(res, AccountManager.getInstance().getAccount());
            if (a != null) {
                attList.add(a);
            }
        }
        return attList;
    }

    // Creates a DataLoader from the args Bundle. When it finishes, the loader is destroyed before
    // onLoaderResult dispatches by id, so the same id can be started again later.
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(TopicReplyEditActivity.this, args);
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            loaderManager.destroyLoader(loader.getId());
            onLoaderResult(loader.getId(), result);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            this.deliverResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    // Null or empty selections are ignored. Otherwise the resources are converted, merged and
    // sent.
    private SelectedResources.SelectionListener resourceCallback = new SelectedResources.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Resource> resources) {
            if (resources != null && !resources.isEmpty()) {
                List<Attachment> attachmentList = resourcesToAttachments(resources);
                addAttachments(attachmentList);
                onReplyChanged(contentText, atToText, atToList, images, attachments);
            }
        }
    };

    private GroupBranchManager.GroupSelectListener groupCallback = new GroupBranchManager.GroupSelectListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            // Copies the selection and then empties the caller's list, so the selector's list is
            // cleared after each delivery.
            ArrayList<Group> tempList = new ArrayList<Group>();
            tempList.addAll(groups);
            groups.clear();

            List<Attachment> attList = groupsToAttachments(tempList);
            addAttachments(attList);
            onReplyChanged(contentText, atToText, atToList, images, attachments);
        }
    };

    // Releases the group selector and the resource listener so groupCallback and resourceCallback
    // are not kept after this activity ends.
    @Override
    protected void onDestroy() {
        GroupBranchManager.getInstance().release();
        SelectedResources.getInstance().setListener(null);
        super.onDestroy();
    }
}
