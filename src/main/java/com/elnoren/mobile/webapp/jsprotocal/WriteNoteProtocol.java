/*
 * Opens the note editor configured by options a web page sends. handleProtocol stores the options
 * in fields, decodes optional quoted attachments, and starts loadNoteBook, which fetches the
 * notebook for the note type and requested notebook id. The callback caches the notebook and calls
 * openEditor, which turns the stored fields into intent extras. When the editor returns, the page
 * learns through CLIENT_NOTE_CHECK_DRAFT whether a draft related to releateId exists.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.helper.DynamicNoteBookResolver;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_WRITE_NOTE_COMMON")
public class WriteNoteProtocol extends BaseJsProtocol {

    /**
     * The fields below carry the page's options from handleProtocol to openEditor and
     * onActivityResult. Most are 0/1 flags, where 0 is the optInt default for a missing key.
     */
    private String releateId;
    private int changeFile;
    private int saveDraft;
    private int showSaveDraftPrompt;
    private int readNoteDraft;
    private int needReturnData;
    private String other;
    private int type; //笔记型号
    private int showNoteDetail;
    private ArrayList<Attachment> attachments;
    JsonTask<NoteBook> noteTask;
    private boolean loading;

    private NoteBookDao noteBookManager;
    private NoteDao noteManager;

    public static final int REQUEST_CREATE_NOTE = 1005;

    public WriteNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteBookManager = NoteBookDao.getInstance(activity);
        noteManager = NoteDao.getInstance(activity);
    }

    @Override
    public void handleProtocol(String json) {
        if (com.gartetor.util.StringUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("type", 0);
            // A type of 0, sent or missing, stops the request before any other option is read, so
            // the fields keep their earlier values.
            if (type == 0) return;
            changeFile = jsonObject.optInt("changeFile", 0);
            // Read under the key "saveDarft"; any other spelling leaves the flag at 0.
            saveDraft = jsonObject.optInt("saveDarft", 0);
            showSaveDraftPrompt = jsonObject.optInt("showSaveDraftPmt", 0);
            readNoteDraft = jsonObject.optInt("readNoteDraft", 0);
            releateId = jsonObject.optString("releateId", "");
            showNoteDetail = jsonObject.optInt("showNoteDetail", 0);
            needReturnData = jsonObject.optInt("needReturnData", 0);
            final String quoteInfo = jsonObject.optString("quoteInfo", ""); //引用内容
            other = jsonObject.optString("other", ""); //其他内容
            final String cid = jsonObject.optString("tag", ""); //笔记本id

            // Reset first so attachments from an earlier request are not reused by this one.
            attachments = null;
            if (!com.gartetor.util.StringUtils.isBlank(quoteInfo)) {
                //解析引用内容
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                // quoteInfo has to be a JSON array of Attachment. If it is blank, there are no
                // attachments.
                attachments = GsonProvider.getGson().fromJson(quoteInfo, type);
            }
            loadNoteBook(cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows one load at a time, as in the read-note flow: calls that arrive while loading is set
     * are dropped. The URL combines the stored type with the notebook id taken from "tag".
     */
    private void loadNoteBook(String mBookId) {
        if (loading) {
            return;
        }
        String uploadUrl = ApiUrls.fixedNotebookUrl(type + "", mBookId);
        loading = true;
        noteTask = new JsonTask<>(activity, uploadUrl, NoteBook.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPostExecute(Object data) {
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                loading = false;
                if (data == null)
                    return;
                TData<NoteBook> tdata = (TData<NoteBook>) data;
                NoteBook newBook = null;
                // Any non-null data reaches openEditor, even with a result other than 1. In that
                // case newBook stays null, and openEditor falls back to a local notebook.
                if (tdata.getResult() == 1) {
                    newBook = tdata.getData();
                    if (newBook != null) {
                        noteBookManager.saveFromServer(newBook);
                    }
                }

                // open edit note
                openEditor(newBook);
            }
        });
        noteTask.execute(uploadUrl);
    }

    public void openEditor(NoteBook mNoteBook) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        if (attachments != null) {
            intent.putExtra("listAttachment",
                    attachments);
        }

        // A resolver id of "-1" gives a bare NoteBook with cid "-1". An empty id leaves the
        // notebook null, which is still sent.
        if (mNoteBook == null) {
            String noteBookCid = DynamicNoteBookResolver.getNoteBookId(activity,1);
            if (!TextUtils.isEmpty(noteBookCid)) {
                if ("-1".equals(noteBookCid)) {
                    mNoteBook = new NoteBook();
                    mNoteBook.setCid("-1");
                } else {
                    mNoteBook = NoteBookDao.getInstance(activity).getNoteBookByCid(noteBookCid);
                }
            }
        }
        intent.putExtra("noteBook", mNoteBook);
        // The flags map two ways: isPersonGroupDynamic, isReadNoteDraft and needReturnData are
        // true at 1, while canChangeFolder, isSaveDraft and isShowSaveDraftPmt are true at 0.
        // Example: {"type":2} alone gives the last three true and the first three false.
        intent.putExtra("isPersonGroupDynamic", showNoteDetail == 1);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", changeFile == 0);
        if (saveDraft == 0) {
            intent.putExtra("isSaveDraft", true);
        } else {
            intent.putExtra("isSaveDraft", false);
        }
        if (showSaveDraftPrompt == 0) {
            intent.putExtra("isShowSaveDraftPmt", true);
        } else {
            intent.putExtra("isShowSaveDraftPmt", false);
        }
        intent.putExtra("isReadNoteDraft", readNoteDraft == 1);
        intent.putExtra("needReturnData", needReturnData == 1);
        intent.putExtra("other", other);
        intent.putExtra("useNewEditor", true);
        getFragment().startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }

    /**
     * Replies for every result with this request code, whatever resultCode is. A blank releateId
     * gives has_draft 0 without a query; otherwise has_draft is 1 when at least one note with
     * status 5 relates to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //写笔记返回
        if (requestCode == REQUEST_CREATE_NOTE) {
            if (com.gartetor.util.StringUtils.isBlank(releateId)) {
                //有id，说明要关联，无id不需要处理
                trigger("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + 0 + "}");
                return;
            }
            boolean hasDraft = false;
            //检查草稿
            List<Note> notes = noteManager.getNotesByStatusAndRelation(5, releateId);
            if (notes != null && !notes.isEmpty()) {
                hasDraft = true;
            }
            trigger("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + (hasDraft ? 1 : 0) + "}");
        }
    }
}
