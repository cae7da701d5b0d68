/*
 * Hosts a search box above one container that switches between a SearchResultFragment (history and
 * results) and a lazily created ResourceSearchFragment for suggestions. Typing drives
 * showSuggestions, and clearing the text brings the result fragment back. Searches and chosen
 * suggestions go into an in-memory history list mirrored in HistoryDatabase and tagged with
 * searchType, after which the result fragment is told to refresh. setupResultFragment fills
 * historyList, historyStore and resultFragment, so it must run before saveHistory.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.search.ui.SearchResultFragment;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener,
		ResourceSearchFragment.OnKeywordSelectedListener, SearchResultFragment.SearchKeywordListener {

	protected EditText keywordInput;
	private Button backButton;
	private Button leftButton;
	private ImageView clearButton;

	private View headerView;
	private View titleBar;
	private TextView titleText;
	private ResourceSearchFragment suggestionFragment;
	private SearchResultFragment resultFragment;

	private List<SearchRecord> historyList;
	private HistoryDatabase historyStore;
	/**
	 * Goes into the result fragment's arguments and onto every history record, and history is
	 * loaded filtered by it.
	 */
	private int searchType = 28;

	public static SearchFragment newInstance(Bundle bundle) {
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_search, null);
		Bundle bundle = getArguments();
		// Views are bound first because the argument handling below sets their visibility and
		// text.
		bindViews(layout);
		setupResultFragment();
		// showToolBar == 1 shows the title bar with a fixed title. showSearchView == 1 hides the
		// header, and any other value shows it.
		if (bundle != null) {
			String key = (String) bundle.get("key");
			int idval = bundle.getInt("showToolBar",0);
			int idval2 = bundle.getInt("showSearchView",0);
			if(idval == 1){
				titleBar.setVisibility(View.VISIBLE);
				titleText.setText("我的课程");
			}else{
				titleBar.setVisibility(View.GONE);
			}
			if(idval2 == 1){
				headerView.setVisibility(View.GONE);
			}else{
				headerView.setVisibility(View.VISIBLE);
			}
			// setText fires the TextWatcher, so a non-empty key opens the suggestion fragment at
			// once.
			keywordInput.setText(key);
			keywordInput.setSelection(keywordInput.length());
		}

		return layout;
	}

	/**
	 * The result fragment is built only once, together with the history loaded for searchType.
	 * Later calls just re-attach it. When this fragment has arguments, that same Bundle is handed
	 * on, so searchType is also written into this fragment's own arguments.
	 */
	private void setupResultFragment() {
		if (resultFragment == null) {
			historyList = new ArrayList<SearchRecord>();
			historyStore = HistoryDatabase.getInstance(getActivity());
			List<SearchRecord> historyRecords = historyStore.queryByType(searchType);
			if (historyRecords != null) {
				historyList.addAll(historyRecords);
			}
			resultFragment = new SearchResultFragment();
			Bundle argument = getArguments();
			if (argument == null) {
				argument = new Bundle();
			}
			argument.putInt("searchType", searchType);
			resultFragment.setArguments(argument);
			resultFragment.setOnSearchListener(this);
		}
		if (!resultFragment.isAdded()) {
			// It uses the same container as the suggestion fragment, so replace shows only one of
			// them at a time. commitAllowingStateLoss lets it run even after state has been saved.
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_search, resultFragment).commitAllowingStateLoss();
		}
	}

	private void bindViews(View layout) {
		headerView = layout.findViewById(R.id.headerView);
		
		titleBar = layout.findViewById(R.id.titleBar);
		titleBar.setVisibility(View.GONE);
		titleText = (TextView) titleBar.findViewById(R.id.tvTitle);
		
		backButton = (Button) layout.findViewById(R.id.btnBack);
		leftButton = (Button) layout.findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		clearButton = (ImageView) layout.findViewById(R.id.iv_clear);
		clearButton.setOnClickListener(this);

		keywordInput = (EditText) layout.findViewById(R.id.edit_keyword);
		keywordInput.setHint(R.string.knowledge_search);
		keywordInput.setOnEditorActionListener(this);
		// onTextChanged trims, so whitespace-only text counts as empty and returns to the results.
		// afterTextChanged does not trim, so the clear button still shows for spaces.
		keywordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword = s.toString().trim();
				showSuggestions(keyword);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				if (StringUtils.isEmpty(keyword)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				hideKeyboard(keywordInput);
				getActivity().onBackPressed();
				break;
			case R.id.btnLeft:
				hideKeyboard(keywordInput);
				getActivity().onBackPressed();
				break;	
			case R.id.iv_clear:
				keywordInput.setText("");
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, Done and Next IME actions and an Enter key-up are all treated as a submit. True
		// is returned in every case, so the event is always consumed. An empty keyword only hides
		// the keyboard.
		if (actionId == EditorInfo.IME_ACTION_SEARCH 
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| event != null && event.getAction() == KeyEvent.ACTION_UP
	            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			hideKeyboard(keywordInput);
			String keyword = keywordInput.getText().toString();
			if (!StringUtils.isEmpty(keyword)) {
				onSearch(keyword);
			}
		}
		return true;
	}

	/**
	 * Writing the keyword into the box fires the TextWatcher, which runs showSuggestions with the
	 * same keyword.
	 */
	@Override
	public void onSearch(String keyword) {
		saveHistory(keyword);
		keywordInput.setText(keyword);
		keywordInput.setSelection(keyword.length());
		hideKeyboard(keywordInput);
	}

	@Override
	public void onKeywordSelected(String keyword) {
		saveHistory(keyword);
	}

	/**
	 * 保存历史搜索记录
	 */
	public void saveHistory(String keyword) {
		// Matching is exact and case-sensitive. A known keyword has its count raised and its time
		// updated in place; otherwise a new record with count 1 is created. For example, searching
		// "java" twice leaves one record with count 2.
		int index = indexOfHistory(keyword, historyList);
		if (index > -1 && index < historyList.size()) {
			SearchRecord record = historyList.get(index);
			if (record != null) {
				record.setCount(record.getCount() + 1);
				record.setSearchTime(System.currentTimeMillis());
				historyStore.updateRecord(record);
			}
		} else {
			SearchRecord record = new SearchRecord();
			record.setCount(1);
			record.setSearchTime(System.currentTimeMillis());
			record.setKeyword(keyword);
			record.setType(searchType);

			// Only new keywords go to the front of the in-memory list; existing records keep their
			// position.
			historyList.add(0, record);
			historyStore.insertRecord(record);
		}
		// This relies on resultFragment already existing, which setupResultFragment guarantees
		// from onCreateView onward.
		resultFragment.refreshHistory();
	}


	/**
	 * Linear scan that returns the position of the first record whose keyword equals the argument,
	 * or -1 when there is none.
	 */
	private static int indexOfHistory(String keyword, List<SearchRecord> historyList) {
		int index = 0;
		for (SearchRecord record : historyList) {
			if (record.getKeyword().equals(keyword)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	private void hideKeyboard(View input) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * Back is consumed when the suggestion fragment handles it. Otherwise the keyboard is hidden
	 * and false tells the caller to go on with normal back handling.
	 */
	@Override
	public boolean onBackPressed() {
		if (suggestionFragment != null) {
			if (suggestionFragment.canGoBack()) {
				return true;
			}
		}
		hideKeyboard(keywordInput);
		return false;
	}

	@Override
	public boolean canGoBack() {
		return suggestionFragment != null && suggestionFragment.canGoBack();
	}

	/**
	 * The suggestion fragment is created once, sharing this fragment's arguments, and is attached
	 * only for a non-empty keyword. Every call pushes the keyword and re-filters. An empty keyword
	 * also calls setupResultFragment, whose replace swaps the results back into the shared
	 * container.
	 */
	protected void showSuggestions(String keyword) {
		if (suggestionFragment == null) {
			suggestionFragment = ResourceSearchFragment.newInstance(getArguments());
			suggestionFragment.setKeywordListener(this);
		}
		if (!StringUtils.isEmpty(keyword) && !suggestionFragment.isAdded()) {
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_search, suggestionFragment).commitAllowingStateLoss();
		}
		if (StringUtils.isEmpty(keyword)) {
			suggestionFragment.setKeyword(keyword);
			suggestionFragment.filterByKeyword();
			setupResultFragment();
		} else {
			suggestionFragment.setKeyword(keyword);
			suggestionFragment.filterByKeyword();
		}
	}
}
