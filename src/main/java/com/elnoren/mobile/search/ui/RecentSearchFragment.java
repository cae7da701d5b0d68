/*
 * Shows up to ten recent search keywords of one type as tappable chips in a wrapping layout, plus
 * a button that erases that type's history. The type comes from the fragment arguments set by
 * newInstance. Each rebuild creates a HistoryManager for that type, reloads the history newest
 * first and recreates the chips. Tapping a chip forwards the keyword to the hosting activity when
 * it implements KeywordClickListener. recordKeyword bumps or adds a keyword in storage and then
 * rebuilds the chips.
 */
package com.elnoren.mobile.search.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.BaseFragment2;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryManager;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RecentSearchFragment extends BaseFragment2 implements View.OnClickListener {

	private WordWrapView wordWrapView;
	/**
	 * The records currently shown as chips: at most the first ten of recentRecords.
	 */
	private List<SearchRecord> allRecords;
	/**
	 * The full history list for the type, as last returned by the manager.
	 */
	private List<SearchRecord> recentRecords;
	private ImageView deleteButton;
	/**
	 * Stays null when the host activity does not implement KeywordClickListener, and chip taps are
	 * then ignored.
	 */
	private KeywordClickListener listener;
	private HistoryManager historyManager;
	
	public static RecentSearchFragment newInstance(int type) {
		RecentSearchFragment fragment = new RecentSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain view_wordwrap and iv_delete, or the casts and the listener setup
		// fail.
		View view = inflater.inflate(R.layout.search_group, null);
		wordWrapView = (WordWrapView) view.findViewById(R.id.view_wordwrap);
		deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
		deleteButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof KeywordClickListener) {
			listener = (KeywordClickListener) activity;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because the rebuild needs the activity for the
		// HistoryManager and for building the chips.
		refreshKeywords();
	}
	
	private void refreshKeywords() {

		if(this.allRecords == null) {
			this.allRecords = new ArrayList<SearchRecord>();
		} else {
			allRecords.clear();
		}

		if(recentRecords == null) {
			recentRecords = new ArrayList<SearchRecord>();
		} else {
			recentRecords.clear();
		}

		// Getting the type requires the arguments bundle that newInstance sets.
		int type = getArguments().getInt("type");
		historyManager = new HistoryManager(getActivity(), type);

		loadRecentKeywords(allRecords);
		// Old chips are removed first, so a rebuild replaces the chips instead of adding
		// duplicates.
		wordWrapView.removeAllViews();
		for(int i = 0; i < allRecords.size(); i++) {
			View child = createKeywordView(allRecords.get(i).getKeyword());
			wordWrapView.addView(child);
		}
	}
	
	private View createKeywordView(String title) {
		// The chip height is 34dp converted to pixels for the device density, and the width wraps
		// the text.
		int height = DensityUtils.dp2px(getActivity(), 34.0F);
		TextView keywordView = new TextView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		keywordView.setLayoutParams(params);
		keywordView.setTextColor(getResources().getColor(R.color.normal_gray));
		keywordView.setTextSize(16);
		keywordView.setGravity(Gravity.CENTER);
		keywordView.setBackgroundResource(R.drawable.mark_bg);
		keywordView.setText(title);
		keywordView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				TextView txt = (TextView) v;
				selectKeyword(txt.getText().toString());
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		return keywordView;
	}
	
	private void loadRecentKeywords(List<SearchRecord> allKeywords) {

		// The history comes back newest first, so the first ten are the ten most recent keywords.
		// With 15 stored, subList(0, 10) shows indexes 0 through 9. A null result from a closed
		// database shows nothing.
		recentRecords = historyManager.getHistory();

		// show at most the ten most recent keywords
		if (recentRecords != null) {
			if (recentRecords.size() > 10) {
				allKeywords.addAll(recentRecords.subList(0, 10));
			} else {
				allKeywords.addAll(recentRecords);
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Clears the chips and both in-memory lists, then deletes every stored row of this
		// fragment's type.
		if (v.getId() == R.id.iv_delete) {
			wordWrapView.removeAllViews();
			if (recentRecords != null) {
				recentRecords.clear();
			}
			allRecords.clear();
			historyManager.clearAll();
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	public void selectKeyword(String keyword) {
		if (listener != null) {
			listener.onKeywordClick(keyword);
		}
	}

	/**
	 * Linear search for the first record whose keyword equals the given one; -1 when none matches.
	 */
	private static int indexOfKeyword(String keyword, List<SearchRecord> history) {

		int index = 0;
		for (SearchRecord p : history) {
			if (p.getKeyword().equals(keyword)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public void recordKeyword(String keyword) {
		int index = indexOfKeyword(keyword, recentRecords);
		// An existing keyword gets its count raised by one (for example 3 becomes 4) and its time
		// set to now. The update matches on the record's own keyword and type, which were read
		// from storage.
		if (index > -1 && index < recentRecords.size()) {
			SearchRecord p = recentRecords.get(index);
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
			// addRecord replaces this type with the HistoryManager's type, so the stored row
			// belongs to this fragment's type.
			p.setType(SearchRecord.TYPE_SECOND);
			historyManager.addRecord(p);
		}
		// The rebuild reloads from storage, so the new order and count are what the chips show.
		refreshKeywords();
	}

	private void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public interface KeywordClickListener {
		public void onKeywordClick(String keyword);
	}
}
