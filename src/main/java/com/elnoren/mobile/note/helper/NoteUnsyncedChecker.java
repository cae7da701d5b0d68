/*
 * Refreshes notes through NoteSyncManager. When the refresh reports between 1 and 20 pending
 * items, it starts a sync at once. A null result, zero, or a count above 20 does not trigger a
 * sync here.
 */
package com.elnoren.mobile.note.helper;

import android.content.Context;

import com.elnoren.mobile.note.NoteSyncManager;
import com.gartetor.task.TaskCallback;

public class NoteUnsyncedChecker {
    private static NoteUnsyncedChecker instance;

    public static NoteUnsyncedChecker getInstance() {
        if (instance == null) {
            instance = new NoteUnsyncedChecker();
        }
        return instance;
    }

    public void checkUnsyncedNotes(Context context) {
        NoteSyncManager.getInstance(context).refreshNotes(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object o) {
            }

            @Override
            public void onPostExecute(Object o) {
                if (o != null) {
                    // The result is unboxed as an Integer; 5 triggers syncNow, while 0 or 21 does
                    // not.
                    int count = (Integer) o;
                    if ((count > 0) && count <= 20
                            && count <= 20) { // 有待同步的数据且在20以内才自动同步
                        NoteSyncManager.getInstance(context).syncNow();
                    }
                }
            }
        });
    }
}
