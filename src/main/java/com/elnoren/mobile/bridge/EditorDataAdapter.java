/*
 * Serves editor data by task id from the shared editor data store, which is built from the
 * application context rather than any caller's context; open does nothing.
 */
package com.elnoren.mobile.bridge;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.core.AppContextHolder;
import com.elnoren.libhtmleditor.store.EditorDataStore;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.hooks.callbacks.EditorDataProvider;

public class EditorDataAdapter implements EditorDataProvider {


    @Override
    public EditorData getEditorData(String taskId) {
        return EditorDataStore.getInstance(AppContextHolder.getContext()).getEditorData(taskId);
    }

    @Override
    public void open(Context context, Bundle bundle) {

    }
}
