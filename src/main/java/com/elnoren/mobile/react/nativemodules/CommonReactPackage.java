/*
 * Registers CommonModule with React Native and keeps the created instance in a public field, so
 * native code can reach it. The field is null until React calls createNativeModules, and it is
 * replaced each time that runs. The package adds no view managers.
 */
package com.elnoren.mobile.react.nativemodules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RN桥接方法注册
 */
public class CommonReactPackage implements ReactPackage {

    public CommonModule commonModule;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Stored before being returned so native code can later call getKnowledgeNumberShow on the
        // same instance JavaScript uses.
        commonModule = new CommonModule(reactContext);
        modules.add(commonModule);
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // This package adds no JS modules.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
