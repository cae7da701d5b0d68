/*
 * Hook that opens resource pages from a bundle and returns data for a Resource. openResources and
 * openFavorites both call open with the same arguments, so an implementation cannot tell them
 * apart. DEFAULT opens nothing and returns null from getResourceData.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;

/**
 * 资源提供者
 */
public interface ResourceProvider {
    
    /**
     * 打开资源
     */
    void open(Context context, Bundle bundle);
    
    /**
     * 获取资源数据
     */
    Object getResourceData(Resource resource);
    
    // Other names callers use for open.
    default void openResources(Context context, Bundle bundle) {
        open(context, bundle);
    }

    default void openFavorites(Context context, Bundle bundle) {
        open(context, bundle);
    }

    /**
     * 空实现
     */
    ResourceProvider DEFAULT = new NoOpResourceProvider();
    
    class NoOpResourceProvider implements ResourceProvider {
        @Override
        public void open(Context context, Bundle bundle) {
            // no-op
        }
        
        @Override
        public Object getResourceData(Resource resource) {
            return null;
        }
    }
}
