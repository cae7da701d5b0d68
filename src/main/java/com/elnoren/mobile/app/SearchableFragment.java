package com.elnoren.mobile.app;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;

import android.content.Context;

/**
 * Fragment that can also serve as the result list of a search host: the host sets a callback
 * (hasCallback) and passes keywords through search.
 */
public class SearchableFragment extends BaseFragment implements SearchFragment {

    protected SearchCallback callback;
    protected boolean hasCallback = false;
    protected String keyword;

    @Override
    public void setCallback(SearchCallback callback) {
        this.callback = callback;
        this.hasCallback = callback != null;
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void refresh() {
    }

    /**
     * A search result was opened: the keyboard of the search box is put away.
     */
    protected void onSearchResultClick() {
        if (getActivity() == null) {
            return;
        }
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows the selected count: to the search host when there is one, otherwise on the button,
     * which is greyed out and not clickable at 0.
     */
    protected void updateTitleCount(Button button, int count) {
        if (callback != null) {
            callback.onTypeChanged(count);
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
}
