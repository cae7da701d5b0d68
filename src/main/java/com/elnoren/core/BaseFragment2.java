/*
 * Base support fragment on RoboGuice that adds view lookup, fragment launching through
 * FragmentContainerActivity, keyboard control and detection, a back-press hook and touch blocking.
 * onAttach caches the host activity and a threshold of one fifth of the screen height.
 * onActivityCreated registers a layout listener on the root view, and onLayoutChange compares the
 * old and new bottom edges against that threshold to flip keyboardShown and call the show and hide
 * hooks. A BaseFragmentActivity host asks shouldInterceptBackPress on each back press and calls
 * onInterceptBackPress when it returns true.
 */
package com.elnoren.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.ViewFinder;

import java.lang.reflect.Field;

import roboguice.fragment.RoboFragment;

@Deprecated
public class BaseFragment2 extends RoboFragment implements View.OnLayoutChangeListener, View.OnTouchListener {

    /**
     * Set in onAttach; hideKeyboard and showKeyboard read it, so they need the fragment to be
     * attached.
     */
    protected FragmentActivity activity;
    /**
     * Screen height divided by 5; for example, 1920 px gives 384 px. It stays 0 until onAttach.
     */
    protected int keyboardThreshold = 0;
    private boolean keyboardShown = false;

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewInActivity(int id) {
        return ViewFinder.find(getActivity(), id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findChildView(View parent, int id) {
        return ViewFinder.findChild(parent, id);
    }

    /**
     * Searches the whole activity, not only this fragment's view, so a view with that id in
     * another fragment can be returned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return findViewInActivity(id);
    }

    /**
     * True when there is no host, the host is finishing, or the fragment is detached or not added;
     * check it before touching the activity from delayed work.
     */
    public boolean isActivityUnavailable() {
        return getActivity() == null || getActivity().isFinishing() || isDetached() || !isAdded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        this.keyboardThreshold = DensityUtil.getScreenHeight(activity) / 5;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            getView().addOnLayoutChangeListener(this);
        }
    }

    public void startFragment(Intent intent) {
        startFragmentForResult(intent, 0);
    }

    /**
     * Needs an explicit component naming a fragment class. Code 0 means a plain start with no
     * result. Any other code starts from the host activity, so the result reaches the host's
     * onActivityResult rather than this fragment's.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }

        intent.setClassName(cn.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", cn.getClassName());
        if (requestCode != 0) {
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            getActivity().startActivity(intent);
        }
    }

    /**
     * 从当前Fragment启动，而不是从所在的Activity启动
     */
    public void startFragmentForResultDirect(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }

        intent.setClassName(cn.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", cn.getClassName());
        // Unlike startFragmentForResult, the start goes through this fragment, so the result
        // returns to this fragment's onActivityResult; code 0 goes through the startActivity
        // override below.
        if (requestCode != 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every plain start from this fragment is sent as a request for a result with code 0
        // through the fragment's startActivityForResult.
        super.startActivityForResult(intent, 0);
    }

    public int getResourceId(String id) {
        return ResourceUtil.getId(getActivity(), id);
    }

    public int getStringId(String id) {
        return ResourceUtil.getString(getActivity(), id);
    }

    public int getLayoutId(String id) {
        return ResourceUtil.getLayout(getActivity(), id);
    }

    public int getDrawableId(String id) {
        return ResourceUtil.getDrawable(getActivity(), id);
    }

    public int getAnimId(String id) {
        return ResourceUtil.getAnim(getActivity(), id);
    }

    public int getColorId(String id) {
        return ResourceUtil.getColor(getActivity(), id);
    }

    public int getDimenId(String id) {
        return ResourceUtil.getDimen(getActivity(), id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Works with onTouch returning true, so touches that reach this fragment's root view stop
        // there instead of reaching views behind it.
        view.setOnTouchListener(this);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Does nothing when no view has focus, since the window token is taken from the focused
        // view.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    public void showKeyboard(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is closed explicitly, unlike the
        // SHOW_IMPLICIT used by BaseFragmentActivity.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero, which skips the first layout. With a 384 px threshold, a
        // bottom moving from 1800 to 1200 (a 600 px shrink) counts as shown, moving back counts as
        // hidden, and smaller changes leave the state alone.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {// 键盘弹出
            keyboardShown = true;
            onKeyboardShow();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {// 键盘收起
            keyboardShown = false;
            onKeyboardHiden();
        }
    }

    /**
     * Empty hooks for subclasses, called from onLayoutChange after keyboardShown has been updated.
     */
    protected void onKeyboardShow() {
    }

    protected void onKeyboardHiden() {
    }

    /**
     * 键盘是否显示
     */
    public boolean isKeyboardShown() {
        // Reflects only the last layout change that crossed the threshold, and stays false until
        // the first such change.
        return keyboardShown;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Clears the support library's private child FragmentManager so that a new one is created
        // if this fragment is attached again. If the field is not found, the error is printed and
        // detach carries on.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否需要拦截返回键
     */
    public boolean shouldInterceptBackPress() {
        // The default false lets BaseFragmentActivity go on to the next fragment and then to
        // normal back handling.
        return false;
    }

    /**
     * 返回键被按下
     */
    public void onInterceptBackPress() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch that reaches the root view this listener was set on in
        // onViewCreated.
        return true;
    }
}
