/*
 * Stateless singleton that builds and shows a DeleteNoteDialog wired to a click listener, and
 * returns it so the caller can dismiss it later.
 */
package com.elnoren.reader;

import android.content.Context;
import android.view.View;

public class DeleteDialogManager {

    public static DeleteDialogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public DeleteNoteDialog showDeleteDialog(Context context, View.OnClickListener onClickListener) {
        DeleteNoteDialog.DeleteNoteDialogBuilder builder = new DeleteNoteDialog.DeleteNoteDialogBuilder(context, onClickListener);
        DeleteNoteDialog dialog = builder.build();
        dialog.show();
        return dialog;
    }

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded, and the instance created, on the first getInstance call.
         */
        static DeleteDialogManager INSTANCE = new DeleteDialogManager();
    }

}
