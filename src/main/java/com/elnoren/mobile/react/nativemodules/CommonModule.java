/*
 * Bridges React Native JavaScript and native Android code under the name "CommonModule".
 * JavaScript calls setKnowledgeNumberShow to store a flag and, when the current screen is a
 * CourseChapterNumberActivity, to close it with that flag as the result. Native code reads the
 * stored flag through getKnowledgeNumberShow. getConstants hands JavaScript one fixed string
 * constant.
 */
package com.elnoren.mobile.react.nativemodules;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.mobile.react.CourseChapterNumberActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class CommonModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "CommonModule";
    private ReactApplicationContext mContext;
    private boolean knowledgeNumberShow = false;

    public CommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * 设置RN的显示值
     */
    @ReactMethod
    public void setKnowledgeNumberShow(Boolean isShow) {
        // Parameter is a boxed Boolean, so a null from JavaScript throws here on unboxing.
        knowledgeNumberShow = isShow;
        Intent intent = new Intent();
        intent.putExtra("show", knowledgeNumberShow);
        // Only this activity is finished; its caller receives RESULT_CANCELED with the "show"
        // extra. Other screens only keep the stored flag.
        if (getCurrentActivity() instanceof CourseChapterNumberActivity) {
            getCurrentActivity().setResult(Activity.RESULT_CANCELED, intent);
            getCurrentActivity().finish();
        }
    }

    /**
     * 获取RN的返回值
     */
    public boolean getKnowledgeNumberShow() {
        // Not marked @ReactMethod, so JavaScript cannot call this; native code uses it.
        return knowledgeNumberShow;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // JavaScript reads this value as CommonModule.Constant.
        constants.put("Constant", "我是常量，传递给RN");
        return constants;
    }

    /**
     * 返回在 JavaScript 中将使用的 native 模块的名称，在 JS 中调用的时候必须和这儿一样。
     */
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
