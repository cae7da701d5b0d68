package com.elnoren.mobile.react;

import com.elnoren.mobile.react.nativemodules.CommonReactPackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * React Native screen that sets whether course chapters show their numbers. The page calls
 * CommonModule.setKnowledgeNumberShow, which closes this screen with the value in the "show" extra.
 */
public class CourseChapterNumberActivity extends ReactActivity {

    /** The JS component this screen runs. */
    public static final String COMPONENT_NAME = "CourseChapterNumber";

    private final CommonReactPackage commonPackage = new CommonReactPackage();

    @Override
    protected String getMainComponentName() {
        return COMPONENT_NAME;
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new MainReactPackage(), commonPackage);
    }
}
