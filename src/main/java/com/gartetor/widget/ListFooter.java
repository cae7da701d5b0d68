package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 加载更多 view
 */
public class ListFooter extends RelativeLayout {
    /**
     * loadMore only fires from STATE_IDLE. LOADING blocks repeat requests and END blocks all
     * requests until a hint method resets the status.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;
    private Context context;
    private int status;
    private View footerView;
    private ProgressBar progressBar;
    private TextView hintView;
    private boolean loadEnabled;
    private OnLoadMoreListener loadMoreListener;
    private static String TEXT_LOAD_MORE = "加载更多";
    private static String TEXT_LOADING = "正在努力加载";
    private static String TEXT_NO_MORE = "没有更多了";

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** The same listener under the name other screens use. */
    public interface LoadMoreListener extends OnLoadMoreListener {
    }

    public ListFooter(Context context) {
        super(context);
        init(context);
    }

    public ListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The hint texts are static, so each new footer overwrites them for every instance. They must
     * be set before bindViews, because bindViews shows the load-more hint at once.
     */
    private void init(Context cxt) {
        context = cxt;
        setHintTexts(TEXT_LOAD_MORE, TEXT_LOADING, getResources().getString(R.string.list_end));
        // With attachToRoot true, inflate returns this layout itself. hideFooter and showFooter
        // therefore toggle the whole footer, and the click listener bindViews sets is its own.
        footerView = LayoutInflater.from(context).inflate(R.layout.common_list_footer, this, true);
        setOnClickListener(null);
        bindViews(footerView);
    }
    private void setHintTexts(String  loadMore, String loading, String noMore){
        TEXT_LOAD_MORE = loadMore;
        TEXT_LOADING = loading;
        TEXT_NO_MORE = noMore;
    }
    private void bindViews(View footerView) {
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadMore();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        progressBar = (ProgressBar) footerView.findViewById(R.id.pb_loading);
        hintView = (TextView) footerView.findViewById(R.id.tv_hint);
        showLoadMoreHint();
    }

    /**
     * Disabling also sets STATE_END, so loadMore stays refused until showLoadMoreHint or
     * showIdleHint is called.
     */
    public void setLoadEnable(boolean isEnable) {
        loadEnabled = isEnable;
        if (isEnable) {
            showLoadMoreHint();
            showFooter();
        } else {
            showNoMoreHint();
            hideFooter();
        }
    }

    /**
     * The status is set to LOADING before the listener runs, so a second tap or call during the
     * load does nothing. The listener's owner must later call showIdleHint or showEndHint, or no
     * further load can start.
     */
    public void loadMore() {
        if (loadEnabled && status != STATE_LOADING && status != STATE_END) {
            status = STATE_LOADING;
            updateHint(TEXT_LOADING);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    /** Starts a load (see loadMore); list pages call it when their last row shows. */
    public void startLoad() {
        loadMore();
    }

    public void showLoadMoreHint() {
        showIdleHint(TEXT_LOAD_MORE);
    }

    public void showIdleHint(String hint) {
        status = STATE_IDLE;
        updateHint(hint);
    }

    public void showNoMoreHint() {
        showEndHint(TEXT_NO_MORE);
    }

    /** Same as showNoMoreHint: nothing more to load. */
    public void setNoMore() {
        showNoMoreHint();
    }

    /** Same as showLoadMoreHint: more can be loaded again. */
    public void setHasMore() {
        showLoadMoreHint();
    }

    /** Same as showLoadMoreHint. */
    public void showLoadMore() {
        showLoadMoreHint();
    }

    /** Same as showNoMoreHint: the list is loaded to its end. */
    public void showLoadComplete() {
        showNoMoreHint();
    }

    /** Same as showNoMoreHint. */
    public void showNoMore() {
        showNoMoreHint();
    }

    /** Same as showNoMoreHint: the last page is loaded. */
    public void showLoadFinish() {
        showNoMoreHint();
    }

    /** Same as loadMore: a tap on the footer row loads the next page. */
    public void performLoadMore() {
        loadMore();
    }

    /** Back to the idle state with the footer shown, as before the first page. */
    public void reset() {
        showFooter();
        showLoadMoreHint();
    }

    /** Shows the loading hint while a page is loading; loadMore stays refused meanwhile. */
    public void showLoading() {
        status = STATE_LOADING;
        updateHint(TEXT_LOADING);
    }

    public void showEndHint(String hint) {
        status = STATE_END;
        updateHint(hint);
    }

    /**
     * Callers set status first; the progress bar is shown only while the status is STATE_LOADING.
     */
    private void updateHint(String hint) {
        hintView.setText(hint);
        if (status == STATE_LOADING){
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** Shows the hint of the present status again. */
    public void updateState() {
        updateHint(status == STATE_LOADING ? TEXT_LOADING : status == STATE_END ? TEXT_NO_MORE : TEXT_LOAD_MORE);
    }

    public void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    public void showFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    public int getStatus() {
        return status;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }
}
