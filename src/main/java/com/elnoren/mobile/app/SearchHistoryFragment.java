/*
 * Records and shows recent search keywords for one searchType stored in HistoryDatabase.
 * performSearch is the one path used: with a keyword it raises that keyword's count and time or
 * inserts a new record. It then always reloads up to ten records and rebuilds the wrapped row of
 * clickable text views. Tapping a keyword reports it through OnSearchTermSelectedListener. The
 * delete button asks for confirmation before removing every record of the type. onAttach must run
 * before any search because it sets searchType and the database.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taken from the arguments in onAttach; every query, insert and delete is limited to this
     * type.
     */
    private int searchType;
    private WordWrapView historyContainer;
    /**
     * In-memory copy of the records on screen, cleared and refilled on each performSearch.
     */
    private List<SearchRecord> history = new ArrayList<>();
    private HistoryDatabase searchManager;
    private TextView emptyView;
    private ImageView deleteButton;
    private OnSearchTermSelectedListener listener;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayoutRes(), null);
        // If the layout from getLayoutRes has no vRoot, rootView is null and updateEmptyState
        // toggles emptyView instead.
        rootView = layout.findViewById(R.id.vRoot);
        historyContainer = (WordWrapView) layout.findViewById(R.id.view_wordwrap);
        emptyView = (TextView) layout.findViewById(R.id.tv_nosearch);
        deleteButton = (ImageView) layout.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        return layout;
    }

    /**
     * Subclasses may return another layout, but it must still contain view_wordwrap, tv_nosearch
     * and iv_delete, because those views are cast or used without checks.
     */
    protected int getLayoutRes() {
        return R.layout.search_group;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws if there are no arguments; a missing "searchType" key reads as 0.
        searchType = getArguments().getInt("searchType");
        searchManager = HistoryDatabase.getInstance(getActivity());
        // The host activity becomes the listener only if it implements the interface; setListener
        // can replace it later.
        if (activity instanceof OnSearchTermSelectedListener)
            listener = (OnSearchTermSelectedListener) activity;
    }

    private boolean historyEnabled = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load passes no keyword, so nothing is recorded.
        loadHistory();
    }

    private void loadHistory() {
        performSearch(null);
    }

    public void refreshHistory() {
        performSearch(null);
    }

    /**
     * The keyword is recorded before the reload, so it appears in the list at once. Example:
     * "shoes" stored with count 3 becomes count 4 with the current time, and the list is then
     * rebuilt.
     */
    public void performSearch(String keyword) {
        // Clearing first is needed because loadRecentHistory appends to the list.
        history.clear();
        historyContainer.removeAllViews();
        // A null or empty keyword skips the database write entirely.
        if (!TextUtils.isEmpty(keyword)) {
            SearchRecord searchRecord = searchManager.findByKeyword(searchType, keyword);
            if (searchRecord != null) {
                searchRecord.setCount(searchRecord.getCount() + 1);
                searchRecord.setSearchTime(System.currentTimeMillis());
                searchManager.updateRecord(searchRecord);
            } else {
                SearchRecord record = new SearchRecord();
                record.setCount(1);
                record.setSearchTime(System.currentTimeMillis());
                record.setKeyword(keyword);
                record.setType(searchType);
                searchManager.insertRecord(record);
            }
        }
        loadRecentHistory(history);
        // Views are built only while the fragment is added. The list is filled regardless, so the
        // empty check and the clear dialog still see it.
        if (isAdded()){
            for (int i = 0; i < history.size(); i++) {
                View v = createHistoryItemView(history.get(i).getKeyword());
                if (v != null) {
                    historyContainer.addView(v);
                }
            }
        }
        updateEmptyState();
    }

    /**
     * Returns null when the fragment is not added or no activity is available; performSearch skips
     * null views.
     */
    private View createHistoryItemView(String item) {
        FragmentActivity context = null;
        if (isAdded()){
            try {
                context = getActivity();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (context == null){
            return null;
        }
        TextView v = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);
        v.setMaxLines(1);
        v.setTextColor(getResources().getColor(R.color.normal_gray));
        v.setTextSize(14);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundResource(R.drawable.group_search_input_bg);
        v.setText(item);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The term is read back from the clicked view's text.
                TextView textView = (TextView) v;
                String item = textView.getText().toString();
                notifyItemSelected(item);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return v;
    }

    public void setListener(OnSearchTermSelectedListener listener) {
        this.listener = listener;
    }

    public static interface OnSearchTermSelectedListener {
        public void onSearchTermSelected(String term);
    }

    //最多取最近搜索的10条历史记录显示
    private void loadRecentHistory(List<SearchRecord> appendList) {
        // Example: 15 results give indices 0 to 9 in the order queryByType returns them; 4 results
        // are all kept.
        List<SearchRecord> result = searchManager
                .queryByType(searchType);
        if (result != null) {
            if (result.size() > 10) {
                List<SearchRecord> subList = result.subList(0, 10);
                appendList.addAll(subList);
                // Clears the database's returned list after copying. addAll already copied the
                // records, so appendList keeps all of them.
                subList.clear();
            }
            else
                appendList.addAll(result);
            result.clear();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the delete button is handled; the instrumentation enter and exit calls surround the
        // handler.
        if (v.getId() == R.id.iv_delete) {
            confirmClearHistory();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void confirmClearHistory() {
        // Shows no dialog when no history is displayed.
        if (!history.isEmpty()){
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setMessage(getString(R.string.comment_delete_all));
            dialog.setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearAllHistory();
                }
            });
            dialog.show();
        }
    }

    public void setHistoryEnabled(boolean enabled) {
        this.historyEnabled = enabled;
    }

    /**
     * Clears the views, the in-memory list and every stored record of this searchType, then
     * updates the empty state.
     */
    private void clearAllHistory() {
        historyContainer.removeAllViews();
        history.clear();
        searchManager.deleteByType(searchType);
        updateEmptyState();
    }

    /**
     * Does nothing when no listener was attached or set.
     */
    public void notifyItemSelected(String term) {
        if (listener != null)
            listener.onSearchTermSelected(term);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Returns early until the views exist. When rootView exists, the whole block is hidden while
     * the list is empty; otherwise only the no-history message is shown.
     */
    private void updateEmptyState() {
        if (emptyView == null){
            return;
        }
        if (history == null || history.isEmpty()) {
            if (rootView != null){
                rootView.setVisibility(View.GONE);
            }else {
                emptyView.setText(getString(R.string.public_search_no_search_history));
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (rootView != null){
                rootView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
