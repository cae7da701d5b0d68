/*
 * Base for an ActivityGroup hosting embedded activities. Back presses go to the current embedded
 * activity, brightness is restored on start, and a child's finish can be vetoed through
 * canFinishFromChild; the other helpers mirror BaseActivity's lookups.
 */
package com.elnoren.core;

import android.app.Activity;
import android.view.View;

import com.elnoren.core.util.BrightnessHelper;
import com.elnoren.core.util.BrightnessSetter;
import com.elnoren.core.util.ViewFinder;

import roboguice.activity.RoboActivityGroup;

public class BaseActivityGroup extends RoboActivityGroup {

    @Override
    public void onBackPressed() {

        Activity av = getLocalActivityManager().getCurrentActivity();

        // If no embedded activity is current, the press is dropped and the group stays open, since
        // super.onBackPressed is never called.
        if (av != null) {
            av.onBackPressed();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        float mBrightness = BrightnessHelper.getBrightness(this);
        if (mBrightness >= 0) {
            BrightnessSetter.setBrightness(this, mBrightness);
        }
    }

    /**
     * Called when an embedded child calls finish(); the platform default would finish this group
     * as well.
     */
    @Override
    public void finishFromChild(Activity child) {

        if (canFinishFromChild()) {
            super.finishFromChild(child);
        }

    }

    /**
     * Returns true by default; a subclass returns false to ignore child finishes and keep the
     * group open.
     */
    protected boolean canFinishFromChild() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return ViewFinder.find(this, id);
    }

    public int getId(String id) {
        return ResourceUtil.getId(this, id);
    }

    public int getStringId(String id) {
        return ResourceUtil.getString(this, id);
    }

    public int getLayoutId(String id) {
        return ResourceUtil.getLayout(this, id);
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
}
