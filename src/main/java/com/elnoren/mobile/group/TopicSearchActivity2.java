/*
 * Shows a search screen with a submit button, building on TopicSearchBaseActivity, which runs
 * initLayout, initViews and initListeners to inflate the layout and look up and wire the views.
 * This subclass swaps in its own layout, wires the submit button to its click handler and handles
 * the submit and back clicks itself. On back it hands the launching intent back with a cancelled
 * result.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchHistoryFragment;
import com.elnoren.mobile.common.Labeled;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TopicSearchActivity2 extends TopicSearchBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, SearchHistoryFragment.OnSearchTermSelectedListener, Labeled {
	
	
	protected Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initLayout() {		
		setContentView(R.layout.activity_search2);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		submitButton = (Button) findViewById(R.id.btnSubmit);
	}
	
	
	@Override
	protected void initListeners() {
		super.initListeners();
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The instrumentation enter and exit calls bracket the whole handler, so the exit call
		// runs after whichever branch was taken.
		NBSActionInstrumentation.onClickEventEnter(v, this);
		int id = v.getId();
		if (id == R.id.btnSubmit) {
			submit();

		} else if (id == R.id.btnBack) {
			// The keyboard is hidden before leaving so it does not stay open over the previous
			// screen.
			hideSoftKeyboard(editSearch);
			onBackPressed();

		} else {
			// Click ids not handled here fall through to the base activity's handler.
			super.onClick(v);

		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	public void submit(){
	  
	}

	public Button getSubmitButton() {
		return submitButton;
	}
	
	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(Activity.RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}
	
   
}
