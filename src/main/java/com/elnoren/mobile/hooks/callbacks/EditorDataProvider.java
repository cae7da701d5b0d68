/*
 * Hook that supplies EditorData for a string parameter and opens the editor from a bundle;
 * openNotes calls open with the same arguments. DEFAULT returns null data and opens nothing, so
 * check getEditorData's result for null.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.editor.bean.EditorData;

/**
 * 编辑器数据提供者
 */
public interface EditorDataProvider {
    
    /**
     * 加载编辑器数据
     */
    EditorData getEditorData(String params);
    
    /**
     * 打开编辑器
     */
    void open(Context context, Bundle bundle);
    
    // Another name callers use for open.
    default void openNotes(Context context, Bundle bundle) {
        open(context, bundle);
    }

    /**
     * 空实现
     */
    EditorDataProvider DEFAULT = new NoOpEditorDataProvider();
    
    class NoOpEditorDataProvider implements EditorDataProvider {
        @Override
        public EditorData getEditorData(String params) {
            return null;
        }
        
        @Override
        public void open(Context context, Bundle bundle) {
            // no-op
        }
    }
}
