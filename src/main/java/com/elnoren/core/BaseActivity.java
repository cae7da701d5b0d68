/*
 * Base activity on RoboGuice that adds typed view lookup, inflation, foreground tracking,
 * brightness restore, analytics session calls, transition animations and fragment launching.
 * onCreate fetches the shared AppForegroundTracker, and onStart and onStop then report to it, so
 * those callbacks rely on onCreate having run first, which the activity lifecycle ensures.
 * startFragment rewrites an intent so that FragmentContainerActivity hosts the named fragment.
 * startActivityForResult applies the animation chosen by the intent's animType extra.
 */
package com.elnoren.core;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.util.AppForegroundTracker;
import com.elnoren.core.util.BrightnessHelper;
import com.elnoren.core.util.BrightnessSetter;
import com.elnoren.core.util.ViewFinder;
import com.google.inject.Inject;
import com.umeng.analytics.MobclickAgent;

import roboguice.activity.RoboActivity;

@Deprecated
public class BaseActivity extends RoboActivity {

	/**
	 * Filled in by RoboGuice injection during onCreate; create() depends on it.
	 */
	@Inject
	private LayoutInflater layoutInflater;

	public BaseActivity() {
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		return ViewFinder.find(this, id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T view(View parent, int id) {
		return ViewFinder.findChild(parent, id);
	}

	/**
	 * Inflates with no parent, so layout_* attributes on the inflated root are ignored; the caller
	 * must attach the view and give it layout params.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T create(int viewId) {
		return (T) layoutInflater.inflate(viewId, null, false);
	}

	private AppForegroundTracker appRunningInBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appRunningInBackground = AppForegroundTracker.getInstance(getApplicationContext());
		appRunningInBackground.init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		appRunningInBackground.onStart();
		// A negative value leaves the window brightness as it is; zero or more is applied again on
		// every start.
		float mBrightness = BrightnessHelper.getBrightness(this);
		if (mBrightness >= 0) {
			BrightnessSetter.setBrightness(this, mBrightness);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		appRunningInBackground.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Runs after the start is issued. When the intent has no animType extra the lookup uses 2,
		// and a null pair keeps the platform transition.
		TransitionAnimations.AnimationPair anim = TransitionAnimations
				.get(intent.getIntExtra("animType",
						2));

		if (anim != null) {
			overridePendingTransition(anim.enterAnim, anim.exitAnim);
		}
	}

	/**
	 * Needs an explicit component naming a fragment class. The target is swapped for
	 * FragmentContainerActivity in the same package, and the fragment class name travels in the
	 * "fragment" extra.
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
	 * Each of these getters resolves a resource by its name string through ResourceUtil against
	 * this activity.
	 */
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
