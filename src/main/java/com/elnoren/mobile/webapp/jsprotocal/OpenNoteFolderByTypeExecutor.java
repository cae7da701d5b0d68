/*
 * Opens a notebook picked by a numeric type. The JSON payload gives the type, a JsonTask fetches
 * that notebook from the server, and the callback saves it locally and opens ShareNoteListActivity
 * for it. The isLoading flag is shared by loadNoteBook and the task callback, so only one fetch
 * per executor runs at a time. For types 3 and 4 the returned notebook's cid is also kept in
 * preferences.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记收藏夹
 */
@JsProtocol(value = "CLIENT_OPEN_NOTE_FOLDER_BYTYPE")
@NBSInstrumented
public class OpenNoteFolderByTypeExecutor extends BaseJsProtocol {

    private NoteBookDao noteManager;
    /**
     * Set to true just before a fetch starts and cleared in onPostExecute; while it is true, new
     * requests are dropped. If the activity has finished, onPostExecute returns before clearing
     * it, and the flag stays true.
     */
    private boolean isLoading;
    JsonTask<NoteBook> noteTask;

    public OpenNoteFolderByTypeExecutor(Activity activity, WebClient client) {
        super(activity, client);
        noteManager = NoteBookDao.getInstance(activity);
    }

    @Override
    public void handleProtocol(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            // optInt gives 0 for a missing or non-numeric "type" key, and 0 means no fetch is
            // made.
            int fid = json.optInt("type");
            if (fid != 0) {
                loadNoteBook(fid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadNoteBook(final int type) {
        if (isLoading) {
            return;
        }
        // The type is passed as a string, e.g. type 3 becomes "3"; the second argument is null.
        final String url = ApiUrls.fixedNotebookUrl(type + "", null);
        isLoading = true;

        noteTask = new JsonTask<NoteBook>(activity, url, NoteBook.class, new TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                isLoading = false;
                // A null result ends the callback with no feedback, after isLoading has already
                // been cleared.
                if (result == null) {
                    return;
                }

                TData<NoteBook> data = (TData<NoteBook>) result;

                // Saving and navigation happen only when the result code is 1 and the notebook is
                // non-null; any other outcome leaves the screen unchanged.
                if (data.getResult() == 1) {
                    NoteBook nb = data.getData();
                    if (nb != null) {
                        noteManager.saveFromServer(nb);
                        // Type 3 stores the cid under MY_RESUME_CID and type 4 stores it under
                        // MY_WORKS_CID; other types store nothing.
                        if (type == 3) {
                            PreferenceUtils
                                    .put(activity, "MY_RESUME_CID", nb.getCid());
                        } else if (type == 4) {
                            PreferenceUtils
                                    .put(activity, "MY_WORKS_CID", nb.getCid());
                        }
                        openShareNoteList(nb);
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object param) {

            }
        });

        noteTask.execute(url);
    }


    private void openShareNoteList(NoteBook nb) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        // Sends the whole notebook object plus the CODE_32 origin marker, whereas
        // OpenNoteFolderExecutor sends only a cid and a name.
        intent.putExtra("noteBook", nb);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_32);
        activity.startActivity(intent);
    }

}
