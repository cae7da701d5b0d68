/*
 * Abstract provider whose init stores the context in a static shared by all subclasses before
 * calling initApp. getAppContext therefore works inside initApp, but returns null until some init
 * has run.
 */
package com.elnoren.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 基础App，app必须继承此类，其应用的生命周期与App保持一致。
 */
public abstract class BaseApp implements IProvider {
    protected static Context appContext;

    @Override
    public void init(Context context) {
        appContext = context;
        initApp();
    }

    /**
     * 获取app上下文
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 启动模块启动的入口
     */
    protected abstract void initApp();
}
