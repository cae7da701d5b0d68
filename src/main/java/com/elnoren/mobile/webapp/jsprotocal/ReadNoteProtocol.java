/*
 * Opens the note editor so the user can write a reading note about an attachment a web page passes
 * in. handleProtocol starts a network load of a fixed notebook. When that returns, the notebook is
 * cached through NoteBookDao, and openReadNote builds the editor intent, falling back to a locally
 * resolved notebook when the server gave none. The editor opens only when the attachment's subject
 * settings carry an "id" in their other-config JSON. That id is kept in noteId and, when the
 * editor returns, tells the page through CLIENT_NOTE_CHECK_DRAFT whether a related draft exists.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.helper.DynamicNoteBookResolver;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_WRITE_READNOTE")
public class ReadNoteProtocol extends BaseJsProtocol {

    /**
     * Request code for the editor; onActivityResult ignores results with any other code.
     */
    public static final int REQUEST_READ_NOTE = 1004;

    /**
     * Set by openReadNote from the subject settings and read in onActivityResult; it starts empty
     * and keeps the last value set.
     */
    private String noteId = "";
    JsonTask<NoteBook> noteTask;
    /**
     * Prevents overlapping loads: it is set before the task starts and cleared in onPostExecute,
     * so calls that arrive while a load is in flight are dropped together with their attachment
     * JSON.
     */
    private boolean loading;

    private NoteBookDao noteBookManager;
    private NoteDao noteManager;

    public ReadNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteBookManager = NoteBookDao.getInstance(activity);
        noteManager = NoteDao.getInstance(activity);
    }

    @Override
    public void handleProtocol(String json) {
        if (com.gartetor.util.StringUtils.isEmpty(json)) return;
        loadNoteBook(json);
    }

    private void loadNoteBook(String attachmentJson) {
        if (loading) {
            return;
        }
        // Requests the notebook for type "1" with no notebook id.
        String uploadUrl = ApiUrls.fixedNotebookUrl(1 + "", null);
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
                // When the activity has finished, the callback returns here before loading is
                // cleared.
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                loading = false;
                if (data == null)
                    return;
                TData<NoteBook> tdata = (TData<NoteBook>) data;
                NoteBook newBook = null;
                // A result other than 1 or missing data leaves newBook null, and the editor still
                // opens with a locally resolved notebook. Only a null data object stops the flow
                // earlier.
                if (tdata.getResult() == 1) {
                    newBook = tdata.getData();
                    if (newBook != null) {
                        noteBookManager.saveFromServer(newBook);
                    }
                }
                // open edit note
                openReadNote(attachmentJson, newBook);
            }
        });
        noteTask.execute(uploadUrl);
    }

    public void openReadNote(String attachmentJson, NoteBook noteBook) {
        // The attachment is decoded with type 3. JSON that does not decode gives null, and nothing
        // opens.
        Attachment attachment = ForwardHelper2.attachmentFromJson(attachmentJson, 3);
        if (attachment == null) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);

        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("listAttachment", attachments);
        NoteBook mNoteBook = noteBook;
        // Fallback notebook: a resolver id of "-1" becomes a bare NoteBook with cid "-1" instead
        // of a database lookup. An empty id leaves the notebook null, and that null is still put
        // in the intent.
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
        intent.putExtra("isPersonGroupDynamic", true);
        intent.putExtra("useNewEditor", true);

        // From here, a missing subject, settings, other config or "id" each return without
        // starting the editor. An attachment with no related id builds the intent but does not
        // open it.
        if (attachment.getAtt_subject() == null) return;
        SubjectSettings settings = attachment.getAtt_subject().getSettings();
        if (settings == null) return;

        String otherSettins = settings.getOtherConfig();
        if (com.gartetor.util.StringUtils.isBlank(otherSettins)) return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(otherSettins);
            if (jsonObject == null) return;
            noteId = jsonObject.optString("id", "");
            if (com.gartetor.util.StringUtils.isBlank(noteId)) return;
            intent.putExtra("releateId", noteId);
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_42);
            intent.putExtra("isSaveDraft", true);
            intent.putExtra("isShowSaveDraftPmt", false);
            intent.putExtra("isReadNoteDraft", true);
            getFragment().startActivityForResult(intent, REQUEST_READ_NOTE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replies for every result with this request code, whatever resultCode is. has_draft is 1 only
     * when noteId is non-blank and at least one note with status 5 relates to it. The query also
     * runs for a blank noteId, but its result is then ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //读笔记返回
        if (requestCode == REQUEST_READ_NOTE) {
            //有id，说明要关联，无id不需要处理
            boolean hasDraft = false;
            //检查草稿
            List<Note> notes = noteManager.getNotesByStatusAndRelation(5, noteId);
            if (!com.gartetor.util.StringUtils.isBlank(noteId)) {
                if (notes != null && !notes.isEmpty()) {
                    hasDraft = true;
                }
            }
            trigger("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + (hasDraft ? 1 : 0) + "}");
        }
    }

}
