/*
 * Synchronizes the user's notebook directories with the server on a background thread.
 * fetchNoteBooks pages through the server list of entries changed since a stored per-account time.
 * mergeNoteBooks matches each server entry to a local one by cid. pushLocalChange uploads local
 * entries whose edit status is nonzero. Every step ANDs its outcome into the shared success field,
 * and only a fully successful run saves the new last-update time, so a failed run fetches the same
 * window again. A static running flag makes doInBackground return "false" without syncing while it
 * is set, and finish clears it together with the listener.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录：笔记本同步
 */
public class NoteBookSyncTask2 extends AsyncTask<Void, String, String> {
    /**
     * Key prefix only: the account puid is appended on read and write, so each account keeps its
     * own timestamp.
     */
    private static final String lastUpdateKey = "notebook_last_update_time";
    /**
     * Static, so it is shared by every instance of the task: doInBackground sets it on the worker
     * thread and finish clears it on the main thread.
     */
    private static boolean running;
    /**
     * 拉取时使用的最后更新时间，同步成功后才保存到本地配置。
     */
    private long lastUpdateTime;
    private Context context;
    private TaskCallback listener;
    /**
     * Starts true and is only ever ANDed with step results, so after one failure it stays false
     * for the rest of the run and decides both the returned string and whether lastUpdateTime is
     * saved.
     */
    private boolean success = true;
    private NoteBookDao noteBookDao;

    public NoteBookSyncTask2(Context context) {
        this.context = context;
        noteBookDao = NoteBookDao.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // The result travels as a string, so listeners receive "false" here, the same value as a
        // failed sync.
        if (running) {
            return "false";
        }
        running = true;
        List<NoteBook> all = new ArrayList<>();
        // The merge still runs when fetching fails, using whatever pages were collected.
        // fetchNoteBooks can also clear success directly when the user logs out.
        success = fetchNoteBooks(all) && success;
        mergeNoteBooks(all);

        return Boolean.toString(success);
    }

    private boolean isLoggedIn() {
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // A "guest" uid counts as logged out. Each loop checks this before every network step, so
        // a logout during the sync stops further work and fails the run.
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }


    /**
     * 将拉取到的目录与本地已有的目录进行merge
     * 1. 本地cid一致且未编辑过的目录，服务器版本较新时覆盖之
     * 2. 服务器已删除的目录，在本地也删除
     * 3. 若本地已编辑过，则以本地为准，推送该目录给服务器
     */
    private void mergeNoteBooks(List<NoteBook> all) {
        List<NoteBook> localAll = noteBookDao.getAllNoteBooks();
        if (all != null) {
            for (NoteBook item : all) {
                if (!isLoggedIn()) {
                    success = false;
                    break;
                }

                boolean found = false;
                if (localAll != null) {
                    for (NoteBook local : localAll) {
                        if (TextUtils.equals(local.getCid(), item.getCid())) {
                            mergeNoteBook(item, local);
                            // The matched local entry is removed so that localAll ends up holding
                            // only entries the server did not return. The break right after the
                            // removal keeps the for-each loop from continuing over the modified
                            // list.
                            localAll.remove(local);
                            found = true;
                            break;
                        }
                    }
                }
                // 服务器上的目录在本地没找到，作为新目录保存
                if (!found) {
                    mergeNoteBook(item, null);
                }
            }
        }

        // 将本地其余数据（服务器上未找到）中已修改的进行上传
        for (NoteBook item : localAll) {
            // The remaining local entries are uploaded one by one, and a logout stops the loop and
            // fails the run.
            if (!isLoggedIn()) {
                success = false;
                break;
            }

            // A nonzero edit status means the entry was changed locally. In pushLocalChange,
            // status 2 is sent as a deletion.
            if (item.getEditStatus() != 0) {
                pushLocalChange(item);
            }
        }

        // 同步成功，才更新lastUpdateTime
        if (success) {
            // lastUpdateTime holds the server value only if the last page was parsed; otherwise it
            // is still the stored value, which is written back unchanged.
            PreferenceUtils.put(context, lastUpdateKey + AccountManager.getInstance().getCurrentAccount().getPuid(), lastUpdateTime);
        }
    }

    private void pushLocalChange(NoteBook local) {
        String pcid = local.getPcid();
        if (TextUtils.isEmpty(pcid)) {
            // An empty parent cid is sent as "0".
            pcid = "0";
        }
        // 本地已删除且canSync为1的目录不上传，本次同步视为未完成
        if (local.getEditStatus() == 2
                && local.getCanSync() == 1) {
            // Such an entry is not uploaded and the run counts as failed, so the timestamp is not
            // advanced.
            success = false;
            return;
        }

        // An edit status of 2 becomes the upload's deletion flag.
        String url = ApiUrls.uploadNotebook(context, local.getCid(), local.getName(),
                pcid, local.getOpenedState(), local.getTop(), local.getSort(),
                local.getEditStatus() == 2,
                local.getFriendsGroupIds(), local.getCircleGroupIds(), local.getVersion(),
                local.getIntroduce(), local.getUsersGroupId(), local.getDeptIds(), null);
        String result = NetworkUtils.fetch(url);
        boolean error = true;
        if (!TextUtils.isEmpty(result)) {
            try {
                final JSONObject object = new JSONObject(result);
                // A missing result field defaults to 0, so only an explicit 1 counts as success.
                error = (object.optInt("result", 0) != 1);
                if (error) {
                    final String errorMsg = object.optString("errorMsg");
                } else {
                    final JSONObject data = object.optJSONObject("data");
                    // The action decides the local outcome. An empty action keeps the local data
                    // and adopts the server's version and updateTime. "update" replaces the entry
                    // with the server copy. "delete" removes it locally. Any other value changes
                    // nothing but still counts as success.
                    final String action = data.optString("action");
                    if (TextUtils.isEmpty(action)) {
                        // 没有action字段，保存服务器返回的版本和更新时间
                        final JSONObject noteBookObject = data.optJSONObject("notebook");
                        final int version = noteBookObject.optInt("version");
                        final long updateTime = noteBookObject.optLong("updateTime");
                        local.setVersion(version);
                        local.setUpdateTime(updateTime);
                        noteBookDao.saveFromServer(local);
                    } else if ("update".equals(action)) {
                        final String data1 = data.optString("notebook");
                        final NoteBook noteBook = GsonProvider.getGson().fromJson(data1, NoteBook.class);
                        // The server copy is saved only if it parsed and carries a cid.
                        if (noteBook != null && !TextUtils.isEmpty(noteBook.getCid())) {
                            noteBookDao.saveFromServer(noteBook);
                        }
                    } else if ("delete".equals(action)) {
                        noteBookDao.deleteNoteBook(local);
                    }
                }
            } catch (JSONException e) {
                error = true;
                e.printStackTrace();
            }
        }
        // An empty response leaves error at true, so it fails the run just like a server error.
        success = success && !error;
    }

    /**
     * 将服务器数据与本地进行更新
     * 包括if本地修改过则上传本地数据，else更新本地
     */
    private void mergeNoteBook(NoteBook server, NoteBook local) {
        if (server == null) {
            return;
        }
        // A server-side deletion wins even over local edits: the local copy is removed without
        // pushing anything.
        if (server.getDeleted() == 1) {
            if (local != null) {
                noteBookDao.deleteNoteBook(local);
            }
            return;
        }
        if (local == null) {
            // New notebooks from the server are saved directly, and a failed save fails the run.
            boolean success2 = noteBookDao.saveFromServer(server);
            success = success && success2;
        } else {
            // 本地已修改过，推送本地修改到服务器
            if (local.getEditStatus() != 0) {
                // A local edit takes precedence over any server version.
                pushLocalChange(local);
            } else if (server.getVersion() > local.getVersion()){
                // 本地未修改，服务器上有新版本，沿用本地cid后保存
                server.setCid(local.getCid());
                boolean success2 = noteBookDao.saveFromServer(server);
                success = success && success2;
            }
        }
    }

    private boolean fetchNoteBooks(List<NoteBook> data) {
        data.clear();
        // Defaults to 0 when nothing is stored for this account.
        lastUpdateTime = (long) PreferenceUtils.get(context, lastUpdateKey + AccountManager.getInstance().getCurrentAccount().getPuid(), 0L);
        int page = 0;
        // Starting at page 0 with pageCount 1 forces at least one request; each parsed page then
        // replaces pageCount with the server's count. For example, a pageCount of 3 requests pages
        // 1, 2 and 3, with 20 entries per page.
        int pageCount = 1;
        boolean success2 = true;
        while (page < pageCount) {
            if (!isLoggedIn()) {
                success = false;
                success2 = false;
                break;
            }
            // 使用上次最新更新时间获取笔记本列表
            String url = ApiUrls.getNotebookList(context, lastUpdateTime + "", ++page + "", "20");
            String result = NetworkUtils.fetch(url);
            // An empty response skips the page and moves on without retrying, so the data can be
            // partial. The return value marks the sync as incomplete in doInBackground.
            if (TextUtils.isEmpty(result)) {
                success2 = false;
                continue;
            }
            try {
                final JSONObject object = new JSONObject(result);
                // A failed page is skipped and the loop moves to the next page, using the
                // pageCount from earlier pages.
                if (object.optInt("result", 0) == 0) {
                    success2 = false;
                } else {
                    final String data1 = object.optString("data");
                    // Gson needs the full TNoteListData<NoteBook> type to fill the list elements,
                    // and a class literal cannot carry the type argument.
                    ParameterizedType type = parameterizedType(TNoteListData.class, NoteBook.class);
                    final TNoteListData<NoteBook> noteListData = GsonProvider.getGson().fromJson(data1, type);
                    if (noteListData != null) {
                        final List<NoteBook> list = noteListData.getList();
                        if (list != null) {
                            data.addAll(list);
                        }
                        pageCount = noteListData.getPageCount();
                        // If the server reports fewer pages than already fetched, page never
                        // equals pageCount, the loop ends and the stored time is kept.
                        if (page == pageCount) {
                            // 最后一页返回本次同步的最后更新时间，下次同步该时间之后的
                            lastUpdateTime = noteListData.getLastUpdateTime();
                        }
                    } else {
                        success2 = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success2 = false;
            }
        }
        return success2;
    }

    /**
     * Builds a ParameterizedType with a null owner, for generic classes that are not nested.
     */
    static ParameterizedType parameterizedType(final Class container, final Type... typeArguments) {
        return new ParameterizedType() {
            public Type getRawType() {
                return container;
            }

            public Type getOwnerType() {
                return null;
            }

            public Type[] getActualTypeArguments() {
                return typeArguments;
            }
        };
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Progress arriving after cancellation is dropped.
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        finish(result);
    }

    /**
     * Clearing the listener after the callback means the task keeps no reference to the caller
     * once it is done.
     */
    protected void finish(String result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        running = false;
        listener = null;
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }
}
