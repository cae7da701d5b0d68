/*
 * Bridges a web page and the native note editor. onMessage parses a JSON message into the flag
 * fields and the quoted attachment, then fetchNoteBook requests the notebook for the note type and
 * tag. The request's callback calls openNoteEditor, which reads those same fields to build the
 * extras for CreateNoteActivity. When that activity returns under REQUEST_CODE_NOTE,
 * onActivityResult looks up drafts for releateId and reports to the page through
 * CLIENT_NOTE_CHECK_DRAFT. The loading flag keeps a second fetch from starting while one is
 * running.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.helper.DynamicNoteBookResolver;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoteEditorBridge extends BaseJsBridge {
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so only the note editor's
     * result triggers the draft check.
     */
    public static final int REQUEST_CODE_NOTE = 1005;

    /**
     * Flags from the latest accepted message, where 0 means missing because optInt defaults to 0.
     * They are kept as fields because openNoteEditor runs later, from the fetch callback, and
     * reads them then.
     */
    private int noteType;
    private int changeFile;
    private int saveDraft;
    private int showSaveDraftPrompt;
    private int readNoteDraft;
    private String releateId;
    private int showNoteDetail;
    private String other;
    private int needReturnData;

    /**
     * Parsed from the message's quoteInfo JSON, or null when that is blank.
     */
    private Attachment quoteAttachment;

    private NoteBookDao noteBookManager;
    private NoteDao noteListManager;

    JsonTask<NoteBook> noteTask;
    /**
     * Set in fetchNoteBook and cleared in the fetch callback. While it is true, fetchNoteBook
     * ignores new calls.
     */
    private boolean loading;

    public NoteEditorBridge(CardContentFragment fragment, WebView webView) {
        super(fragment, webView);

        handlerName = "CLIENT_WRITE_NOTE_COMMON";
        noteBookManager = NoteBookDao.getInstance(activity);
        noteListManager = NoteDao.getInstance(activity);
    }

    @Override
    public void onMessage(String data) {
        // Rapid repeat messages and empty payloads are dropped before parsing.
        if (CommonUtils.isFastClick() || StringUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            noteType = json.optInt("type", 0);
            // A missing type, or type 0, stops here. Nothing is fetched, and the other fields keep
            // the values from the previous message.
            if (noteType == 0) {
                return;
            }
            changeFile = json.optInt("changeFile", 0);
            saveDraft = json.optInt("saveDarft", 0);
            showSaveDraftPrompt = json.optInt("showSaveDraftPmt", 0);
            readNoteDraft = json.optInt("readNoteDraft", 0);
            releateId = json.optString("releateId", "");
            showNoteDetail = json.optInt("showNoteDetail", 0);
            needReturnData = json.optInt("needReturnData", 0);

            String quoteInfo = json.optString("quoteInfo", "");
            other = json.optString("other", "");

            String tag = json.optString("tag", "");

            // Reset before parsing so a message without quoteInfo does not reuse the previous
            // message's attachment.
            quoteAttachment = null;
            if (!StringUtils.isBlank(quoteInfo)) {
                // Gson's fromJson throws IOException on malformed input, which the catch below
                // logs.
                quoteAttachment = GsonProvider.getGson().getAdapter(Attachment.class).fromJson(quoteInfo);
            }

            // The fetch is asynchronous, and the editor opens only from its onPostExecute.
            fetchNoteBook(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the editor intent from the stored flags. A null noteBook, as after a failed fetch,
     * falls back to the default notebook id from DynamicNoteBookResolver (argument 1). An id of
     * "-1" yields a placeholder NoteBook with cid "-1" instead of a database lookup. If the
     * resolver returns an empty id, a null noteBook is put in the intent.
     */
    public void openNoteEditor(NoteBook noteBook) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        if (quoteAttachment != null) {
            // The quote is sent as a one-element list under "listAttachment".
            ArrayList<Attachment> selectedAtt = new ArrayList<>();
            selectedAtt.add(quoteAttachment);
            intent.putExtra("listAttachment", selectedAtt);

        }
        if (noteBook == null) {
            String defaultNoteBooKCid = DynamicNoteBookResolver.getNoteBookId(activity, 1);
            if (!TextUtils.isEmpty(defaultNoteBooKCid)) {
                if ("-1".equals(defaultNoteBooKCid)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(activity).getNoteBookByCid(defaultNoteBooKCid);
                }
            }
        }

        intent.putExtra("noteBook", noteBook);
        intent.putExtra("isPersonGroupDynamic", showNoteDetail == 1);
        intent.putExtra("releateId", releateId);
        // These three flags turn their feature on when 0. For example, saveDraft=1 gives
        // isSaveDraft=false. readNoteDraft, needReturnData and showNoteDetail instead turn on at
        // 1.
        intent.putExtra("canChangeFolder", changeFile == 0);
        intent.putExtra("isSaveDraft", saveDraft == 0);
        intent.putExtra("isShowSaveDraftPmt", showSaveDraftPrompt == 0);
        intent.putExtra("isReadNoteDraft", readNoteDraft == 1);
        intent.putExtra("needReturnData", needReturnData == 1);

        intent.putExtra("useNewEditor", true);
        intent.putExtra("other", other);
        activity.startActivityForResult(intent, REQUEST_CODE_NOTE);
    }

    /**
     * A call made while a fetch is in flight is dropped, so its tag is never requested. The URL is
     * built from noteType as a string plus the tag.
     */
    private void fetchNoteBook(String tag) {
        if (loading) {
            return;
        }
        String url = ApiUrls.fixedNotebookUrl("" + noteType, tag);

        loading = true;
        noteTask = new JsonTask<>(activity, url, NoteBook.class, new TaskCallback() {

            @Override
            public void onUpdateProgress(Object progress) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                // Nothing is done once the activity has been destroyed.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                loading = false;
                // A null result clears loading but opens no editor.
                if (result == null) {
                    return;
                }

                TData<NoteBook> data = (TData<NoteBook>) result;
                NoteBook noteBook = null;
                // A result code of 1 means success, and the notebook is saved locally before the
                // editor opens. Any other code passes null, so openNoteEditor uses its
                // default-notebook fallback.
                if (data.getResult() == 1) {
                    noteBook = data.getData();
                    if (noteBook != null) {
                        noteBookManager.saveFromServer(noteBook);
                    }
                }
                openNoteEditor(noteBook);
            }
        });
        noteTask.execute(url);
    }

    /**
     * Runs for every result code under REQUEST_CODE_NOTE, including cancel. The page receives
     * has_draft as 0 or 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_NOTE) {
            //check have draft
            if (StringUtils.isBlank(releateId)) {
                // With no releateId there is nothing to look up, so the page is told there is no
                // draft.
                triggerJs("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + 0 + "}");
                return;
            }
            // For example, two notes with status 5 for this releateId give {"has_draft":1}, while
            // none gives 0.
            List<?> drafts = noteListManager.getNotesByStatusAndRelation(5, releateId);
            int hasDraft = drafts != null && !drafts.isEmpty() ? 1 : 0;
            triggerJs("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + hasDraft + "}");
        }
    }

}
