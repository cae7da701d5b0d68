/*
 * Static helpers that open topic creation, note creation and the notebook selector, and that
 * replay a forward history entry to a group or a notebook. Group forwards resolve at once from the
 * history entry. Notebook forwards look the notebook up on a shared background executor and finish
 * on the main thread. Opening a topic records the group in forward history, and opening an
 * editable notebook saves an edit record.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.note.EditRecord;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.EditRecordDao;
import com.elnoren.mobile.note.data.ForwardHistoryService;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ToastUtil;

import java.util.concurrent.Executor;

public class NoteNavigator {
    /**
     * One executor shared by every notebook lookup started from this class.
     */
    private static Executor executor = ExecutorFactory.newExecutor();

    public static void startCreateTopic(Activity activity, Fragment fragment, Group group) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", CommonCodes.FROM_CREATE_ENTRY); // 新增话题
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        intent.putExtra("args", args);
        // Launches through the fragment when one is given, otherwise through the activity.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
        // After the screen is launched, the group is saved to forward history through both the
        // manager and the service.
        new ForwardHistoryManager().addGroup(activity, group);
        new ForwardHistoryService().forwardGroup(activity, group);
    }

    public static void startCreateNote(Activity activity, Fragment fragment, NoteBook noteBook) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_CREATE_ENTRY); // 新增笔记
        // Only notebooks with a non-zero operable value get the new editor flag.
        if (noteBook.getOperable() != 0) {
            intent.putExtra("useNewEditor", true);
        }
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
        // Notebooks with operable 0 get no edit record and no useNewEditor extra.
        if (noteBook.getOperable() == 0) {
            return;
        }
        recordEdit(activity, noteBook.getCid());
    }

    /**
     * Saves an edit record of type 1 for the given cid under the current account's puid; a current
     * account is expected, since its puid is read directly.
     */
    public static void recordEdit(Context context, String cid) {
        EditRecord editRecord = new EditRecord();
        editRecord.setType(1);
        editRecord.setCid(cid);
        editRecord.setCreaterPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        EditRecordDao.getInstance(context).save(editRecord);
    }

    public static void openNoteBookSelector(Activity activity, Fragment fragment) {
        // Opens the selector with the fixed cid "-3" as the current notebook.
        openNoteBookSelectorAt(activity, fragment, "-3");
    }

    public static void openNoteBookSelectorAt(Activity activity, Fragment fragment, String curNoteBookCid){
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);
        intent.putExtra("curNoteBookCid", curNoteBookCid);
        intent.putExtra("title", activity.getString(R.string.dynamic_my_note));
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_CREATE_ENTRY);// 选择到笔记本
        // Always started from the activity, so the result, with request code 0x378, reaches the
        // activity's onActivityResult.
        activity.startActivityForResult(intent, 0x378);
    }

    public interface ForwardCallback {
        void onGroupResult(Group group, boolean found);
        void onNoteBookResult(NoteBook noteBook, boolean found);
    }

    /**
     * Target type 1 replays a group and type 2 a notebook; any other type does nothing. The result
     * is true in every case, and the notebook branch finishes asynchronously after this returns.
     */
    public static boolean forwardHistory(Activity activity, ForwardHistory history, ForwardCallback callback, boolean ignoreOperation) {
        boolean nav = true;
        if (history.getTargetType() == 1) {
            dispatchGroupForward(activity, null, history, callback, ignoreOperation);
        } else if (history.getTargetType() == 2) {
            dispatchNoteBookForward(activity, null, history, callback, ignoreOperation);
        }
        return nav;
    }

    /**
     * Same as forwardHistory, but passes the fragment along so that launches go through it.
     */
    public static boolean forwardHistoryFromFragment(Activity activity, Fragment fragment, ForwardHistory history, ForwardCallback callback, boolean ignoreOperation) {
        boolean nav = true;
        if (history.getTargetType() == 1) {
            dispatchGroupForward(activity, fragment, history, callback, ignoreOperation);
        } else if (history.getTargetType() == 2) {
            dispatchNoteBookForward(activity, fragment, history, callback, ignoreOperation);
        }
        return nav;
    }

    public static void dispatchGroupForward(Activity activity, Fragment fragment, ForwardHistory history, ForwardCallback callback, boolean ignoreOperation) {
        // With neither host there is nothing to launch from, and the callback is not called.
        if (activity == null && fragment == null) {
            return;
        }
        if (activity == null) activity = fragment.getActivity();
        Group group = history.getGroup();
        // The topic screen opens only when ignoreOperation is true; a null group skips it and
        // reports found as false.
        if (group != null && ignoreOperation) {
            startCreateTopic(activity, fragment, group);
        }
        if (callback != null) {
            callback.onGroupResult(group, group != null);
        }
    }

    public static void dispatchNoteBookForward(Activity activity, Fragment fragment, ForwardHistory history, ForwardCallback callback, boolean ignoreOperation) {
        if (activity == null && fragment == null) {
            return;
        }
        final Activity host = activity == null ? fragment.getActivity(): activity;
        new AsyncTask<Void, Void, NoteBook>() {
            @Override
            protected NoteBook doInBackground(Void... params) {
                // The id "-1" is answered with a bare NoteBook carrying that cid, without reading
                // the database.
                if (TextUtils.equals("-1", history.getId())) {
                    NoteBook noteBook = new NoteBook();
                    noteBook.setCid("-1");
                    return noteBook;
                } else {
                    NoteBookDao noteBookDao = NoteBookDao.getInstance(host);
                    return noteBookDao.getNoteBookByCid(history.getId());
                }
            }

            @Override
            protected void onPostExecute(NoteBook noteBook) {
                // A missing notebook, or one whose edit status is 2, counts as gone. The user sees
                // a toast, the entry is removed from both history stores, and the callback gets
                // found false along with the notebook, which may be null.
                if (noteBook == null || noteBook.getEditStatus() == 2) {
                    ToastUtil.show(host, "笔记文件夹不存在");
                    new ForwardHistoryManager().deleteHistory(host, history);
                    new ForwardHistoryService().deleteHistory(host, history);
                    if (callback != null) {
                        callback.onNoteBookResult(noteBook, false);
                    }
                    return;
                }
                // Here the note screen opens only when ignoreOperation is false, the opposite of
                // the group branch.
                if (!ignoreOperation) {
                    startCreateNote(host, fragment, noteBook);
                }
                if (callback != null) {
                    callback.onNoteBookResult(noteBook, true);
                }
            }
        }.executeOnExecutor(executor);
    }
}
