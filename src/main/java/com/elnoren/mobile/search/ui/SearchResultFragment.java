/*
 * Shows the stored search keywords of one search type as a wrapping row of clickable tags, and
 * passes a tapped tag's keyword to a SearchKeywordListener. onAttach reads the type and the
 * history store, onCreateView binds the views, and onActivityCreated then fills the tags, so
 * refreshHistory needs both earlier steps done first. At most ten records are shown, and a hint
 * text appears when the store has none. The delete icon asks for confirmation and then removes
 * that type's records from both the screen and the store.
 */
package com.elnoren.mobile.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchResultFragment extends BaseFragment implements View.OnClickListener {

    private ImageView deleteButton;
    private WordWrapView wordWrapView;
    private TextView emptyView;
    private List<SearchRecord> historyList = new ArrayList<>();
    private HistoryDatabase historyManager;
    private SearchKeywordListener listener;
    private int searchType;

    private boolean visible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses can swap the layout through getLayoutId, but it must still hold the wrapping
        // view, hint text and delete icon ids; without the delete icon the lookup returns null and
        // setting its listener throws.
        View view = inflater.inflate(getLayoutId(), null);
        // 历史记录
        wordWrapView = (WordWrapView) view.findViewById(R.id.view_wordwrap);
        // 无搜索历史
        emptyView = (TextView) view.findViewById(R.id.tv_nosearch);
        //clear button
        deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        return view;
    }

    protected int getLayoutId() {
        return R.layout.search_group;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments bundle must be set before attaching, and a missing "searchType" key reads
        // as 0.
        searchType = getArguments().getInt("searchType");
        historyManager = HistoryDatabase.getInstance(getActivity());
        // Only a host activity that implements the interface becomes the listener here, and
        // setOnSearchListener can replace it afterwards.
        if (activity instanceof SearchKeywordListener) {
            listener = (SearchKeywordListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void loadData() {
        refreshHistory();
    }

    public void refreshHistory() {
        // Clears the list, the tags and the hint first, so repeated refreshes never stack old tags
        // or keep a stale hint.
        historyList.clear();
        wordWrapView.removeAllViews();
        emptyView.setText("");
        fillHistory(historyList);
        // A detached fragment builds no tags, and createTagView also returns null in that state,
        // which the loop skips.
        if (isAdded()) {
            for (int i = 0; i < historyList.size(); i++) {
                View tagView = createTagView(historyList.get(i).getKeyword());
                if (tagView != null) {
                    wordWrapView.addView(tagView);
                }
            }
        }
    }

    /**
     * 创建标签view
     */
    private View createTagView(String tagName) {
        // Returns null when the fragment has no activity, so callers must handle a missing tag.
        FragmentActivity context = null;
        try {
            context = isAdded() ? getActivity() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (context == null) {
            return null;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tag = new TextView(getActivity());
        tag.setLayoutParams(params);
        tag.setMaxLines(1);
        tag.setTextColor(getResources().getColor(R.color.normal_gray));
        tag.setTextSize(14);
        tag.setGravity(Gravity.CENTER);
        tag.setBackgroundResource(R.drawable.group_search_input_bg);
        tag.setText(tagName);
        // A tap reads the tag's own text back and hands it to doSearch.
        tag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                TextView tagName = (TextView) v;
                doSearch(tagName.getText().toString());
                NBSActionInstrumentation.onClickEventExit();

            }
        });
        return tag;
    }

    public void setOnSearchListener(SearchKeywordListener listener) {
        this.listener = listener;
    }

    private void fillHistory(List<SearchRecord> list) {
        // A null result leaves the list empty and shows no hint, because refreshHistory has
        // already blanked the hint text.
        List<SearchRecord> history = historyManager.queryByType(searchType);
        if (history != null) {
            if(history.size()==0){
                showEmptyHint();
            }
            // With 14 stored records, subList(0, 10) copies the first ten into the list and then
            // removes them from the queried list through the sublist view, and the final clear
            // empties the remaining four.
            if (history.size() <= 10) {
                list.addAll(history);
            } else {
                // 最多显示10个
                List<SearchRecord> hl = history.subList(0, 10);
                list.addAll(hl);
                hl.clear();
            }
            history.clear();
        }
    }

    public interface SearchKeywordListener {

        void onSearch(String keyword);

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId()==R.id.iv_delete) {
            showClearDialog();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showClearDialog() {
        // With no tags shown there is nothing to clear, so no dialog opens.
        if(!historyList.isEmpty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.comment_delete_all));
            confirmDialog.setNegativeButton(getString(R.string.comment_cancle), null);
            // Only the positive button clears anything; the negative button has no listener and
            // just closes the dialog.
            confirmDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearHistory();
                }
            });
            confirmDialog.show();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private void clearHistory(){
        // Empties the screen and the list, deletes this search type's records from the store, and
        // shows the hint, so the screen matches the empty store without a new query.
        wordWrapView.removeAllViews();
        historyList.clear();
        historyManager.deleteByType(searchType);
        showEmptyHint();
    }

    /**
     * 开始搜索
     */
    public void doSearch(String keyword) {
        // Without a listener from the host activity or from setOnSearchListener, the keyword is
        // dropped.
        if (listener != null) {
            listener.onSearch(keyword);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏软键盘
    }

    public void showEmptyHint(){
        emptyView.setText(getString(R.string.public_search_no_search_history));
    }
}
