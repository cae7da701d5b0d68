/*
 * Supplies the footer row that the adapter library's LoadMoreView shows below a list, using one
 * layout that holds a load-more text, a loading block and a no-more text. On each bind, convert
 * reads the status kept by the base class and makes exactly one of the three children visible. The
 * two texts are held in fields and only show up the next time convert runs.
 */
package com.elnoren.mobile.note.widget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.elnoren.mobile.R;

public class LoadMoreFooter2 extends LoadMoreView {
    private String loadMoreText;
    private String noMoreText;

    @Override
    public int getLayoutId() {
        return R.layout.topic_reply_list_footer;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.rlLoading;
    }

    @Override
    protected int getLoadFailViewId() {
        return 0;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tvNoMore;
    }

    public void setLoadMoreEnabled(boolean enabled) {
    }

    @Override
    public void convert(BaseViewHolder helper) {
        // All three children are hidden first, so a recycled footer never shows two states at
        // once.
        TextView loadMoreView = helper.getView(R.id.tvLoadMore);
        loadMoreView.setVisibility(View.GONE);

        RelativeLayout loadingView = helper.getView(R.id.rlLoading);
        loadingView.setVisibility(View.GONE);

        TextView noMoreView = helper.getView(R.id.tvNoMore);
        noMoreView.setVisibility(View.GONE);

        int status = getLoadMoreStatus();
        if (status == STATUS_LOADING) {
            loadingView.setVisibility(View.VISIBLE);
        } else if (status == STATUS_END) {
            noMoreView.setVisibility(View.VISIBLE);
            noMoreView.setText(noMoreText);
        } else {
            // Every status other than loading and end lands here, the failure status included, so
            // a failed load shows the load-more text.
            loadMoreView.setVisibility(View.VISIBLE);
            loadMoreView.setText(loadMoreText);
        }
    }

    public void showLoading() {
        // This only changes the stored status, and the footer shows it when the adapter binds it
        // again.
        setLoadMoreStatus(STATUS_LOADING);
    }

    public void showLoadMore() {
        setLoadMoreStatus(STATUS_DEFAULT);
    }

    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }
}
