/*
 * Hook that supplies WindowManager.LayoutParams. DEFAULT returns null, so callers must check
 * before applying the params to a window.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.view.WindowManager;

/**
 * 布局参数提供者接口
 */
public interface LayoutParamsProvider {
    
    /**
     * 创建布局参数
     */
    WindowManager.LayoutParams getLayoutParams();
    
    LayoutParamsProvider DEFAULT = new NullLayoutParamsProvider();
    
    class NullLayoutParamsProvider implements LayoutParamsProvider {
        @Override
        public WindowManager.LayoutParams getLayoutParams() {
            return null;
        }
    }
}
