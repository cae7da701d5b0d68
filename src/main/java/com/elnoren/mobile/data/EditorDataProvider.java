package com.elnoren.mobile.data;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.hooks.CallbackRegistry;

/**
 * Looks up editor data through the provider registered in {@link CallbackRegistry}.
 */
public class EditorDataProvider {

    private static final EditorDataProvider INSTANCE = new EditorDataProvider();

    public static EditorDataProvider getInstance() {
        return INSTANCE;
    }

    /** The editor data with the id, or null when the registered provider has none. */
    public EditorData getEditorData(String editorId) {
        return CallbackRegistry.getEditorDataProvider().getEditorData(editorId);
    }
}
