/*
 * Runs a keyword search screen with an input field over one container that holds a history
 * fragment, shown while the keyword is empty, and a result fragment from createSearchFragment,
 * shown otherwise. Edits and editor actions go through updateSearchResults, which swaps the
 * visible fragment and passes the keyword to the result fragment, while search passes terms to the
 * history fragment. In choice mode a right button refreshes the results and shows a selected-count
 * badge. Back is offered to the result fragment first; otherwise the activity finishes, returning
 * the fragment's arguments.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.util.BadgeUtils;
import com.gartetor.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

import java.util.List;

public class SearchActivity extends BaseActivity
		implements TextWatcher, TextView.OnEditorActionListener, SearchHistoryFragment.OnSearchTermSelectedListener,
		Labeled, SearchCallback {

	/**
	 * Intent extra key; a non-empty value is put in the input field, and the keyboard then starts
	 * hidden.
	 */
	public static final String keywordExtra = "keyword";
	/**
	 * 是否允许多选
	 */
	protected Boolean choiceMode = false;
	private static final int requestCode = 63897;

	protected View titleBar;
	private Button backButton;
	protected Button leftButton, rightButton;
	protected EditText keywordInput;
	protected ImageView clearButton;
	protected View toolbar;

	protected int searchType;
	protected String keyword;

	protected SearchHistoryFragment historyFragment;
	protected SearchFragment searchFragment;
	private HistoryDatabase searchManager;
	protected Fragment currentFragment;
	protected boolean autoSearch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			keyword = extras.getString(SearchActivity.keywordExtra);
			choiceMode = extras.getBoolean("choiceModel", false);// 选择模式
		}
		// An empty keyword opens the keyboard so the user can type; a supplied keyword keeps it
		// hidden.
		if (StringUtils.isEmpty(keyword)) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_searcher2);
		initViews();
		if (!StringUtils.isEmpty(keyword)) {
			// This setText runs afterTextChanged before initFragments, so updateSearchResults
			// stops at its null check; the result fragment is shown later by switchFragment inside
			// initFragments.
			keywordInput.setText(keyword);
			keywordInput.setSelection(keywordInput.length());
		}
		this.searchManager = HistoryDatabase.getInstance(this);

		initFragments();

		if (choiceMode) {// 设置选择模式
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commitSearch();
				}
			});
			initSelectedCount();
		}
		String searchHint = getSearchHint();
		if (!TextUtils.isEmpty(searchHint)) {
			keywordInput.setHint(searchHint);
		}
	}

	private void initViews() {
		toolbar = findViewById(R.id.toolbar);
		titleBar = findViewById(R.id.titleBar);
		titleBar.setVisibility(View.GONE);
		toolbar.setVisibility(View.VISIBLE);

		leftButton = (Button) findViewById(R.id.btn_left);
		backButton = (Button) findViewById(R.id.btnLeft);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		keywordInput = (EditText) findViewById(R.id.et_keyword);
		keywordInput.setOnEditorActionListener(this);
		keywordInput.addTextChangedListener(this);

		rightButton = (Button) findViewById(R.id.btn_right);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keywordInput.setText("");
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Accepts search, done and next actions, or the Enter key's release; true is returned in
		// every case, so the field consumes each action, including the Enter press.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			performSearch();
		}
		return true;
	}

	protected void performSearch() {
		ActivityUtils.hideSoftInput(this, keywordInput);
		// Trimmed, so input of only spaces just hides the keyboard and searches nothing.
		String keyword = keywordInput.getText().toString().trim();
		if (!StringUtils.isEmpty(keyword)) {
			search(keyword);
			updateSearchResults(keyword);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String keyword = s.toString();
		if (StringUtils.isBlank(keyword)) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
		// With autoSearch, every edit updates the results, and clearing the field switches back to
		// history; without it, only an empty field is handled here, and non-empty text waits for
		// performSearch.
		if (autoSearch) {
			updateSearchResults(s.toString());
		} else {
			if (StringUtils.isEmpty(keyword)) {
				updateSearchResults(keyword);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	protected void initFragments() {
		searchFragment = createSearchFragment();

		// The same Bundle, with searchType added, is given to both fragments as arguments.
		Bundle args = getIntent().getExtras();
		if (args == null) {
			args = new Bundle();
		}
		args.putInt("searchType", searchType);

		if (searchFragment != null) {
			searchFragment.setCallback(this);
			currentFragment = (Fragment) searchFragment;
			currentFragment.setArguments(args);
		}

		// Both fragments are added to the same container; switchFragment below hides whichever
		// does not match the keyword.
		getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();

		historyFragment = new SearchHistoryFragment();
		historyFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.container, historyFragment).commit();

		switchFragment(keyword);
	}

	/**
	 * 初始化选中个数
	 */
	private void initSelectedCount() {
		Intent it = getIntent();
		// Missing extra gives 0, so the badge starts at zero.
		int count = it.getIntExtra("selCount", 0);
		onTypeChanged(count);
	}

	/**
	 * 选中个数变化时，刷新显示
	 * 
	 * @param n
	 *            选中个数
	 */
	@Override
	public void onTypeChanged(int n) {
		if (!choiceMode) {
			return;
		}
		BadgeUtils.updateSelectedCount(this, rightButton, n);
	}

	/**
	 * Subclass hook; with the default null, onKeywordChanged and commitSearch do nothing and back
	 * finishes directly.
	 */
	protected SearchFragment createSearchFragment() {
		return null;
	}

	@Override
	public void onSearchCleared() {
		// Uses the untrimmed field text, unlike performSearch.
		String keyword = keywordInput.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			search(keyword);
		}
	}

	/**
	 * A chosen result opens another screen, so the keyboard is put away.
	 */
	@Override
	public void onResultClicked() {
		ActivityUtils.hideSoftInput(this, keywordInput);
	}

	@Override
	public String getLabel() {
		return keywordInput.getText().toString();
	}

	public void search(String keyword) {
		if (historyFragment != null) {
			historyFragment.performSearch(keyword);
		}
	}

	private static int indexOfKeyword(String keyword, List<SearchRecord> list) {
		int i = 0;
		for (SearchRecord record : list) {
			if (record.getKeyword().equals(keyword)) {
				return i;
			}
			i++;
		}

		return -1;
	}

	/**
	 * 刷新搜索结果列表 任何触发搜索结果的地方（点击历史记录、搜索、清空搜索） 都会调用此方法 清空搜索走一个空keyword的通道
	 */
	protected void updateSearchResults(String keyword) {
		// Re-adds the result fragment if it is no longer attached before switching to it.
		if (currentFragment == null) {
			return;
		}
		if (!currentFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
		}
		switchFragment(keyword);

		onKeywordChanged(keyword);
	}

	protected void switchFragment(String keyword) {
		// For "" history is shown and results hidden; for "abc" the reverse.
		Fragment show = StringUtils.isEmpty(keyword) ? historyFragment : currentFragment;
		Fragment hide = StringUtils.isEmpty(keyword) ? currentFragment : historyFragment;
		// Hide and show are committed as two separate transactions.
		getSupportFragmentManager().beginTransaction().hide(hide).commit();
		getSupportFragmentManager().beginTransaction().show(show).commit();
	}

	@Override
	public void onSearchTermSelected(String term) {
		// setText below fires afterTextChanged, which with autoSearch already updates the results.
		search(term);
		keywordInput.setText(term);
		keywordInput.setSelection(keywordInput.length());
		ActivityUtils.hideSoftInput(this, keywordInput);
		// Without autoSearch, setText alone does not show results, so the results are shown
		// explicitly.
		if (!autoSearch) {
			updateSearchResults(term);
		}
	}

	/**
	 * 关键词变化时调用，通知搜索页面
	 */
	protected void onKeywordChanged(String keyword) {
		// Only the result fragment receives keyword changes; history is reached through search.
		if (searchFragment != null) {
			searchFragment.search(keyword);
		}
	}

	protected void commitSearch() {
		// Tied to the choice-mode right button, this refreshes the result fragment rather than
		// starting a new search.
		if (searchFragment != null) {
			searchFragment.refresh();
		}
	}

	public void setAutoSearch(boolean auto) {
		// Read by afterTextChanged and onSearchTermSelected on each later call.
		this.autoSearch = auto;
	}

	@Override
	public void onBackPressed() {
		if (searchFragment != null) {
			// A false return means the fragment did not handle back itself, so the activity
			// finishes.
			if (!searchFragment.onBackPressed()) {
				finishWithResult();
			}
		} else {
			finishWithResult();
		}
	}

	public void finishWithResult() {
		// The result code is RESULT_CANCELED even when data is attached; without fragment
		// arguments, no result is set.
		if (currentFragment != null && currentFragment.getArguments() != null) {
			Intent data = new Intent();
			data.putExtras(currentFragment.getArguments());
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}

	@Override
	public void finish() {
		// Runs on every finishing path, so the keyboard never outlives the screen.
		ActivityUtils.hideSoftInput(this, keywordInput);
		super.finish();
	}

	public String getSearchHint() {
		// Subclasses return a hint; null or empty keeps the layout's own hint.
		return null;
	}
}
