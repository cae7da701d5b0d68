/*
 * Hosts a search screen: a keyword field, a search/cancel button, a clear button and a
 * SearchResultFragment that shows results and history. onCreate sets the layout, finds views and
 * binds listeners in that order, which lets subclasses swap the layout and add views. It then
 * reads the search type and option flags from the intent and, when history is shown, loads that
 * type's history. Typing, the IME action, the search button, history taps and
 * ConversationSelectedEvent posts all lead to recordKeyword and onSearch. onSearch is an empty
 * hook that subclasses fill in. The activity is registered on the EventBus from onCreate until
 * onDestroy.
 */
package com.elnoren.mobile.search.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.event.ConversationSelectedEvent;
import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.gartetor.R;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, Labeled, SearchResultFragment.SearchKeywordListener, RecentSearchFragment.KeywordClickListener {
	
	protected EditText keywordInput;
	protected Button searchButton;
	private ImageView clearButton;
	protected Button backButton;
	private View bottomBar;
	
	/**
	 * True while the field holds text, which makes the search button search rather than close the
	 * screen.
	 */
	private boolean hasInput = false;
	/**
	 * In-memory copy of this type's history, newest first, which recordKeyword updates together
	 * with the database.
	 */
	protected List<SearchRecord> history;
	/**
	 * Read from the intent; when false, keywords are never recorded.
	 */
	protected boolean showHistory = true;
	/**
	 * When false the button stays visible, but every text change also runs a search.
	 */
	protected boolean showSearchButton = true;
	private boolean pendingSubmit = false;
	
	protected SearchResultFragment searchFragment;
	private HistoryDatabase historyManager;
	/**
	 * A nonzero value set before onCreate keeps that value; otherwise it comes from the searchType
	 * extra, which defaults to 0.
	 */
	protected int searchType;
	/**
	 * The last keyword searched, which getLabel also returns.
	 */
	protected String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViews looks up its ids; subclasses override
		// setContentLayout to supply a layout with the same ids.
		setContentLayout();
		
		findViews();
		bindListeners();
		
		if (searchType == 0) {
			searchType = getIntent().getIntExtra("searchType", searchType);
		}
		
		showHistory = getIntent().getBooleanExtra("isShowSearchHistory", true);
		showSearchButton = getIntent().getBooleanExtra("isShowSearchButton", true);// 是否显示搜索按钮
		
		// When history is off, history and historyManager stay null, and recordKeyword records
		// nothing.
		if (showHistory) {
			history = new ArrayList<SearchRecord>();
			historyManager = HistoryDatabase.getInstance(this);
			history = historyManager.queryByType(searchType);
		}
		
		// The fragment is created after searchType is known, because showFragment passes
		// searchType to it in the arguments.
		showFragment();
		
		EventBus.getDefault().register(this);
	}
	
	protected void setContentLayout() {
		setContentView(R.layout.activity_search);
	}
	
	protected void findViews() {
		keywordInput = (EditText) findViewById(R.id.edit_keyword);
		searchButton = (Button) findViewById(R.id.btn_search);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		backButton = (Button) findViewById(R.id.btnBack);
		bottomBar = findViewById(R.id.fl_main_bottom);
		// The bottom bar is hidden on every search screen, including subclasses, because findViews
		// is shared.
		bottomBar.setVisibility(View.GONE);
		
		keywordInput.setHint(getSearchHint());
	}
	
	public String getSearchHint() {
		return getString(R.string.comment_serarch);
	}
	
	protected void bindListeners() {
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		keywordInput.setOnEditorActionListener(this);
		backButton.setOnClickListener(this);
		keywordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

				// Both branches update the button from the current text. Only the automatic mode
				// also searches, and an empty text there redisplays the fragment instead.
				if (!showSearchButton) { // 自动搜索
					
					updateSearchButton(s.toString());
					performSearch(s.toString());
					
				} else { // 手动搜索
					
					updateSearchButton(s.toString());
				}
			}
		});
		keywordInput.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The first call creates the fragment with the intent's extras plus searchType and puts it in
	 * fragment_search. Later calls, once it is added, hide every other fragment in the manager so
	 * only the search fragment stays visible.
	 */
	protected void showFragment() {

		if (searchFragment == null) {
			searchFragment = new SearchResultFragment();
			Bundle bundle  = getIntent().getExtras();
			if(bundle == null){
				bundle = new Bundle();
			}
			// The intent's own extras bundle is reused, so searchType is written into it as well.
			bundle.putInt("searchType", searchType);
			searchFragment.setArguments(bundle);
		}
		
		if (!searchFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
									   .replace(R.id.fragment_search, searchFragment)
									   .commitAllowingStateLoss();
		} else {
			// Hide every other fragment so only the search fragment stays visible
			FragmentManager fmgr = getSupportFragmentManager();
			List<Fragment> existFragments = fmgr.getFragments();
			if(null != existFragments){
				// The loop works on a copy of the fragment list, so issuing hide transactions
				// cannot change the list while it is read.
				List<Fragment> fragments = new ArrayList<Fragment>(existFragments);
				for (int i = fragments.size() - 1; i >= 0; i--) {
					Fragment childFragment = fragments.get(i);
					if(childFragment != searchFragment){
						fmgr.beginTransaction().hide(childFragment).commitAllowingStateLoss();
					}
				}
			}
		}
	}

	/**
	 * Non-empty text shows the search label and the clear icon and sets hasInput. Empty text shows
	 * the cancel label, hides the clear icon and clears hasInput, so the button then closes the
	 * screen.
	 */
	private void updateSearchButton(String s) {
		if (!TextUtils.isEmpty(s)) {
			searchButton.setText(getString(R.string.comment_serarch));
			clearButton.setVisibility(View.VISIBLE);
			if (!hasInput) {
				hasInput = true;
			}
		} else {
			searchButton.setText("取消");
			hasInput = false;
			clearButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		int id = v.getId();
		if (id == R.id.btn_search) {
			if (hasInput) { //搜索结果列表界面，点击搜索按钮判断
				// The text is trimmed here, so input of only spaces (for example "   ") shows the
				// toast instead of searching.
				String keyword = keywordInput.getText().toString().trim();
				if (!keyword.equals("")) {
					onKeywordClick(keyword);
				} else {
					ToastUtils2.showToast(this, R.string.message_topic_search);
				}
			} else {
				hideKeyboard(keywordInput);
				finish();
			}
		} else if (id == R.id.iv_clear) {
			// Emptying the field fires afterTextChanged, which already resets the button.
			// clearInput then pops one back-stack entry if there is one, and the keyboard is
			// reopened on the field.
			keywordInput.setText("");
			clearInput();
			showKeyboard(keywordInput);
		} else if (id == R.id.edit_keyword) {
			// clicking the input field itself needs no handling
		} else if (id == R.id.btnBack) {
			hideKeyboard(keywordInput);
			finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	@Subscribe
	public void onSaveKeyWordEvent(ConversationSelectedEvent event) {
		// Only events whose context is this activity are handled, so other open search screens
		// ignore the event. The trimmed field text is then recorded.
		if (event.context != null && event.context.equals(SearchActivity.this)) {
			String keyword = keywordInput.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword)) {
				recordKeyword(keyword);
			}
		}
	}
	
	private void clearInput() {
		updateSearchButton(keywordInput.getText().toString());
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, Done and Next actions and the release of the Enter key all submit. The method
		// always returns true, so the IME never handles the action itself.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			
			hideKeyboard(keywordInput);
			
			// Unlike the search button path, this text is not trimmed, so it is recorded and
			// searched exactly as typed.
			String keyword = keywordInput.getText().toString();
			if (keyword != null && !keyword.equals("")) {
				// One submit counts once in the history (saveIfEnabled records it when history is on).
				saveIfEnabled(keyword);
				performSearch(keyword);
			}
		}
		return true;
	}

	@Override
	public void onKeywordClick(String keyword) {
		if (showHistory) {
			recordKeyword(keyword);
			keywordInput.setText(keyword);
			keywordInput.setSelection(keyword.length());
			hideKeyboard(keywordInput);
			searchButton.setText("取消");
		}
		hasInput = false;
		this.keyword = keyword;
		onSearch(keyword);
	}
	
	public void saveIfEnabled(String keyword) {
		if(showHistory) {
			recordKeyword(keyword);
		}
	}

	/**
	 * Empty text redisplays the search fragment; anything else becomes the current keyword and
	 * runs onSearch.
	 */
	private void performSearch(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			showFragment();
		} else {
			this.keyword = keyword;
			onSearch(keyword);
		}
	}

	public void recordKeyword(String keyword) {
		// Nothing is recorded while history is off or its query returned null.
		if (history == null) {
			return;
		}
		int index = indexOfKeyword(keyword, history);
		// A known keyword gets its count raised by one (for example 2 becomes 3) and its time set
		// to now. A new keyword goes to the front of the list, matching the newest-first order,
		// and is inserted with this screen's type.
		if (index > -1 && index < history.size()) {
			SearchRecord p = history.get(index);
			if (p != null) {
				p.setCount(p.getCount() + 1);
				p.setSearchTime(System.currentTimeMillis());
				historyManager.updateRecord(p);
			}
		} else {
			SearchRecord p = new SearchRecord();
			p.setCount(1);
			p.setSearchTime(System.currentTimeMillis());
			p.setKeyword(keyword);
			p.setType(searchType);
			history.add(0, p);
			historyManager.insertRecord(p);
		}
		// The fragment is told to reload so it shows the changed history.
		searchFragment.refreshHistory();
	}
	
	/**
	 * Linear search for the first record whose keyword equals the given one; -1 for a null list or
	 * when nothing matches.
	 */
	private static int indexOfKeyword(String keyword, List<SearchRecord> history) {
		if (history == null) {
			return -1;
		}
		int index = 0;
		for (SearchRecord p : history) {
			if (p.getKeyword().equals(keyword)) {
				return index;
			}
			index++;
		}
		return -1;
	}
	
	protected void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
	}
	
	protected void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	protected void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Empty here; subclasses run the actual search. Typing, IME submits, button clicks and history
	 * taps all end in this call.
	 */
	public void onSearch(String keyword) {
		
	}
	
	@Override
	public void onBackPressed() {
		hideKeyboard(keywordInput);
		finish();
	}
	
	@Override
	public void finish() {
		hideKeyboard(keywordInput);
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}

	@Override
	public String getLabel() {
		return keyword;
	}
}
