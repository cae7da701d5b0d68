/*
 * Reader module application class, registered with ARouter under the path /modulereader/init.
 */
package com.elnoren.reader;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.router.BaseApp;

@Route(path = "/modulereader/init")
public class ReaderApp extends BaseApp {
    public static boolean isDebug;

    @Override
    protected void initApp() {

    }
}
