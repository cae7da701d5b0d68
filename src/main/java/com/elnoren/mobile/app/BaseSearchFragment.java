package com.elnoren.mobile.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.gartetor.widget.SwipeListView;

/**
 * Base of the fragments that list search results, either on their own screen or inside a search
 * host that sets a SearchCallback (hasCallback) and passes the keyword through search. Without an
 * own view a subclass gets a list with loading and no-data views.
 */
public class BaseSearchFragment extends BaseFragment implements SearchFragment {

    protected FragmentActivity activity;

    protected SearchCallback searchCallback;
    protected boolean hasCallback = false;
    /**
     * True while hosted by a search screen, the same as hasCallback.
     */
    protected boolean searchMode = false;
    protected String keyword;

    protected SwipeListView listView;
    protected View loadingView;
    protected NoDataTipView noDataTipView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_search, container, false);
        listView = (SwipeListView) view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.viewLoading);
        noDataTipView = (NoDataTipView) view.findViewById(R.id.vg_no_list_tip);
        return view;
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.searchCallback = callback;
        this.hasCallback = callback != null;
        this.searchMode = hasCallback;
    }

    /**
     * Keeps the keyword and reports it to onKeywordChanged; subclasses that override this call
     * super first and then run their own search.
     */
    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        onKeywordChanged(keyword);
    }

    public void onKeywordChanged(String keyword) {
    }

    /**
     * Runs the search again for the current keyword, if there is one.
     */
    public void doSearch() {
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    /**
     * Asks the search host to clear its search box, after a result was taken.
     */
    protected void clearSearch() {
        if (searchCallback != null) {
            searchCallback.onSearchCleared();
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * Shows how many items are selected. Inside a search host the count goes to the host;
     * otherwise it goes on the button, which is greyed out and not clickable at 0, for example
     * "Done(3)" for three.
     */
    protected void setButtonState(Button button, int count) {
        if (searchCallback != null) {
            searchCallback.onTypeChanged(count);
            return;
        }
        if (button == null) {
            return;
        }
        String done = getString(R.string.base_search_done);
        if (count > 0) {
            button.setText(done + "(" + count + ")");
            button.setTextColor(Color.parseColor("#0099ff"));
            button.setClickable(true);
        } else {
            button.setText(done);
            button.setTextColor(Color.parseColor("#999999"));
            button.setClickable(false);
        }
    }

    protected void showSelectedCount(Button button, int count) {
        setButtonState(button, count);
    }
}
