/*
 * A search screen on a different layout that adds a submit button, with the same search flow as
 * its parent. findViews and bindListeners extend the parent's versions, so the submit button is
 * found and bound during the parent's onCreate. onSubmit is an empty hook for subclasses. Leaving
 * through back or the back button sets RESULT_CANCELED with the launching intent.
 */
package com.elnoren.mobile.search.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 二级搜索页面
 */
@NBSInstrumented
public class SecondarySearchActivity extends SearchActivity implements View.OnClickListener, TextView.OnEditorActionListener, SearchResultFragment.SearchKeywordListener {
	
	protected Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentLayout() {
		// This layout must still hold every id the parent looks up, plus btnSubmit.
		setContentView(R.layout.activity_search2);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		submitButton = (Button) findViewById(R.id.btnSubmit);
	}
	
	@Override
	protected void bindListeners() {
		super.bindListeners();
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		int id = v.getId();
		if (id == R.id.btnSubmit) {
			onSubmit();
		} else if (id == R.id.btnBack) {
			hideKeyboard(keywordInput);
			onBackPressed();
		} else {
			super.onClick(v);
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	public void onSubmit() {
		
	}
	
	public Button getSubmitButton() {
		return submitButton;
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult(Activity.RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}
}
