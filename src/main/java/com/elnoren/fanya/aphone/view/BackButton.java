/*
 * Text view that acts as a back button. It sets 3px drawable padding and 16sp text, and on click
 * calls onBackPressed on its hosting activity between the instrumentation enter and exit calls.
 */
package com.elnoren.fanya.aphone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BackButton extends TextView implements View.OnClickListener{

	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCompoundDrawablePadding(3);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setOnClickListener(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		((Activity) getContext()).onBackPressed();
		NBSActionInstrumentation.onClickEventExit();
	}
}
