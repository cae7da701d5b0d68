/*
 * Base support FragmentActivity on RoboGuice that combines BaseActivity's helpers with result
 * fan-out to fragments, a return-to-main-page result chain, back-press interception by fragments
 * and keyboard detection. onCreate fetches the shared AppForegroundTracker and sets keyHeight to a
 * quarter of the screen height. onStart restores brightness, reports to the tracker and registers
 * this activity as layout listener on the content root, whose size changes drive onKeyboardShow
 * and onKeyboardHiden. onActivityResult first hands results to fragments and then handles
 * RESULT_TO_MAIN_PAGE, and onBackPressed lets a BaseFragment2 take over the back press.
 */
package com.elnoren.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.core.util.AppForegroundTracker;
import com.elnoren.core.util.BrightnessHelper;
import com.elnoren.core.util.BrightnessSetter;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.ViewFinder;
import com.google.inject.Inject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

@Deprecated
public class BaseFragmentActivity extends RoboFragmentActivity implements View.OnLayoutChangeListener {

    /**
     * Filled in by RoboGuice injection during onCreate; create() needs it.
     */
    @Inject
    private LayoutInflater layoutInflater;
    private AppForegroundTracker appRunningInBackground = null;
    /**
     * 返回主界面
     */
    public static final int RESULT_TO_MAIN_PAGE = -3;
    /**
     * Screen height divided by 4, set in onCreate; for example, 1920 px gives 480 px.
     */
    protected int keyHeight = 0;

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return ViewFinder.find(this, id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(View parent, int id) {
        return ViewFinder.findChild(parent, id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T create(int viewId) {
        // Inflates with no parent, so layout_* attributes on the inflated root are dropped; the
        // caller must attach the view.
        return (T) layoutInflater.inflate(viewId, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appRunningInBackground = AppForegroundTracker.getInstance(getApplicationContext());
        appRunningInBackground.init();
        // A quarter of the screen is a larger cut-off than BaseFragment2's fifth. On a 1920 px
        // screen the limits are 480 and 384, so a 400 px resize counts only for the fragment.
        keyHeight = DensityUtil.getScreenHeight(this) / 4;
    }

    @Override
    protected void onStart() {
        super.onStart();
        float mBrightness = BrightnessHelper.getBrightness(this);
        if (mBrightness >= 0) {
            BrightnessSetter.setBrightness(this, mBrightness);
        }
        appRunningInBackground.onStart();
        // The root is the first child of the content frame, normally the layout passed to
        // setContentView; it is null before a layout is set, hence the check.
        View root = getRootView();
        if (root != null) {
            root.addOnLayoutChangeListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        appRunningInBackground.onStop();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to every fragment by hand so nested fragments that started activities
        // through the host still receive them. Results for requests a fragment started itself
        // carry a fragment index in the high bits and are already delivered by the framework.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // For example, code 5 gives 5 >> 16 = 0 and is forwarded, while 0x10005 gives 1 and is
        // skipped; a negative code shifts to a negative value and is skipped too.
        if (fragments != null && (requestCode >> 16) == 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    // Only the fragments listed by this activity's FragmentManager are called
                    // here, not their child fragments.
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }


        // -3 differs from RESULT_OK (-1) and RESULT_CANCELED (0). Every activity that is not the
        // main tab activity passes the code and data to its caller and finishes, so the stack
        // unwinds one activity per result until the main tab activity is reached.
        if (resultCode == RESULT_TO_MAIN_PAGE) {// 返回主界面
            // The main tab activity is recognised only by an exact class name: the app's package
            // name followed by ".main.ui.MainTabActivity".
            if (!(getPackageName() + ".main.ui.MainTabActivity").equals(getClass().getName())) {
                setResult(resultCode, data);
                finish();
            } else {
                // The "tag" extra selects the tab; null data or an empty tag leaves the current
                // tab unchanged.
                if (data != null) {
                    String tag = data.getStringExtra("tag");
                    if (!TextUtils.isEmpty(tag)) {
                        setCurTab(tag);
                    }
                }
            }
        }
    }

    /**
     * Does nothing in this class; a subclass has to override it for the tag from onActivityResult
     * to take effect.
     */
    public void setCurTab(String tag) {
    }

    @Override
    public void onBackPressed() {
        // Fragments are checked in list order and the first one that intercepts wins; null entries
        // and fragments that are not BaseFragment2 are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (null != fragment && fragment instanceof BaseFragment2) {
                    BaseFragment2 baseFragment = (BaseFragment2) fragment;
                    // Intercepting fragments are told about the back press, and the default back
                    // handling is then skipped.
                    if (baseFragment.shouldInterceptBackPress()) {
                        // 事件被拦截
                        baseFragment.onInterceptBackPress();
                        return;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden each time the activity pauses, before the analytics pause call.
        hideKeyboard();
        MobclickAgent.onPause(this);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Runs after the start is issued. A missing animType extra makes the lookup use 2, and a
        // null pair keeps the platform transition.
        TransitionAnimations.AnimationPair anim = TransitionAnimations
                .get(intent.getIntExtra("animType",
                        2));

        if (anim != null) {
            overridePendingTransition(anim.enterAnim, anim.exitAnim);
        }
    }

    /**
     * Needs an explicit component naming a fragment class. It is replaced by
     * FragmentContainerActivity in the same package, and the fragment class goes in the "fragment"
     * extra.
     */
    public void startFragment(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }

        intent.setClassName(cn.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", cn.getClassName());
        startActivity(intent);
    }

    /**
     * Same rewrite as startFragment, but the result returns to this activity's onActivityResult;
     * it is forwarded to fragments when the code is below 65536.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }

        intent.setClassName(cn.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", cn.getClassName());
        startActivityForResult(intent, requestCode);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Does nothing when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, unlike the SHOW_FORCED
        // used in BaseFragment2.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private View getRootView() {
        ViewGroup mContentParent = (ViewGroup) findViewById(android.R.id.content);
        return mContentParent.getChildAt(0);
    }

    public int getId(String id) {
        return ResourceUtil.getId(this, id);
    }

    public int getLayoutId(String id) {
        return ResourceUtil.getLayout(this, id);
    }

    public int getStringId(String id) {
        return ResourceUtil.getString(this, id);
    }

    public int getDrawableId(String id) {
        return ResourceUtil.getDrawable(this, id);
    }

    public int getAnimId(String id) {
        return ResourceUtil.getAnim(this, id);
    }

    public int getColorId(String id) {
        return ResourceUtil.getColor(this, id);
    }

    public int getDimenId(String id) {
        return ResourceUtil.getDimen(this, id);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero, so the first layout is ignored. With keyHeight 480, a
        // bottom moving from 1800 to 1200 calls onKeyboardShow and the reverse calls
        // onKeyboardHiden; unlike BaseFragment2, no shown state is kept.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {// 键盘弹出

            onKeyboardShow();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {// 键盘收起

            onKeyboardHiden();
        }
    }

    /**
     * Empty hooks for subclasses, called from onLayoutChange.
     */
    protected void onKeyboardHiden() {

    }

    protected void onKeyboardShow() {

    }
}
