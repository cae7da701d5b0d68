/*
 * Click listener that finishes the activity hosting the given IntroducedFunctionFragment, with the
 * click wrapped in the NBS instrumentation enter and exit calls.
 */
package com.elnoren.mobile.settings;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class IntroducedFunctionActivityFinishListener implements View.OnClickListener {

	final IntroducedFunctionActivity.IntroducedFunctionFragment fragment;

	IntroducedFunctionActivityFinishListener(IntroducedFunctionActivity.IntroducedFunctionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// The activity is looked up through the fragment at click time, so the fragment must still
		// be attached.
		this.fragment.getActivity().finish();
		NBSActionInstrumentation.onClickEventExit();
	}

}
