/*
 * Shows a horizontal, scrollable row of recommendation items with a loading footer and watches for
 * the user reaching the end of the row. initView builds everything once: a shared dataList feeds
 * DynamicRecommendAdapter, LoadMoreAdapter wraps it to add the footer, and a scroll listener
 * checks for the last item. setDynamicRecommendInfo replaces the data, clears the loading flag and
 * uses columnCount to decide whether scroll listeners stay attached. LoadMoreAdapter's load-more
 * callback is forwarded to the OnLoadMoreDataListener set by the caller.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.ui.DynamicRecommendAdapter;
import com.elnoren.mobile.note.ui.LoadMoreAdapter;
import com.gartetor.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDynamicRecommendListView extends LinearLayout {

    int firstVisibleItem;
    int lastVisibleItem;
    int totalCount;
    private Context context;
    private View container;
    private ImageView backgroundImage;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The same list object is handed to the adapter, so clearing or filling it here changes what
     * the adapter shows once it is notified.
     */
    private List<DynamicRecommend> dataList;
    private DynamicRecommendAdapter adapter;
    /**
     * Once the scroll check sets this to true, no further end checks run until
     * setDynamicRecommendInfo clears it.
     */
    private boolean loading = false;//判断是否正在加载
    private int recommendType;
    private LoadMoreAdapter footerAdapter;
    private OnLoadMoreDataListener loadMoreListener;
    private ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener;
    /**
     * Number of items that fit across the screen; lists shorter than this are treated as unable to
     * scroll.
     */
    private int columnCount = 0;
    private boolean flagL;
    private int pageSize = 0;
    private boolean hasMoreData = true;
    private RecyclerView.OnScrollListener scrollListener;

    public interface OnLoadMoreDataListener {
        void onLoadMore();
    }

    public void setOnLoadMoreDataListener(OnLoadMoreDataListener listener) {
        loadMoreListener = listener;
    }

    public ShareDynamicRecommendListView(Context context) {
        super(context);
        initView(context);
    }

    public ShareDynamicRecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        loading = false;
        LayoutInflater.from(getContext()).inflate(
                R.layout.item_share_dynamic_recommendlist_view, this);
        container = findViewById(R.id.container);
        backgroundImage = (ImageView) findViewById(R.id.iv_img);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        dataList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(ShareDynamicRecommendListView.this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicRecommendAdapter(ShareDynamicRecommendListView.this.context);
        adapter.setRecommends(dataList);
        //横向排列列数
        columnCount = (DensityUtils.getScreenWidth(ShareDynamicRecommendListView.this.context) - 30) / 150;
        // The footer wrapper, not the inner adapter, is what the RecyclerView displays; the inner
        // adapter reaches the screen through it.
        footerAdapter = new LoadMoreAdapter(adapter);
        footerAdapter.setFooterLayout(R.layout.horizontal_listview_footer_common);
        footerAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a registered listener, the footer's request is dropped.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
        recyclerView.setAdapter(footerAdapter);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The end check runs only while no load is pending.
                if (!loading) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // Children on screen plus the first visible position reaching the item count
                    // means the last item is showing: with 4 visible, the first at position 6 and
                    // 10 items, 4 + 6 >= 10.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (footerAdapter != null) {
                            footerAdapter.setHasMore(true);
                            footerAdapter.notifyDataSetChanged();
                            // From here on the check is skipped until new data arrives through
                            // setDynamicRecommendInfo.
                            loading = true;
                        }
                    } else {
                        // Not at the end yet, so the footer's hasMore flag is turned off.
                        if (footerAdapter != null) {
                            footerAdapter.setHasMore(false);
                            footerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.JoinGroupListener listener) {
        joinGroupListener = listener;
        // adapter is created in initView, so the listener reaches it from any call made after
        // construction.
        if (adapter != null) {
            adapter.setJoinGroupListener(joinGroupListener);
        }
    }

    /**
     * Only the footer flag changes; unlike setDynamicRecommendInfo, no notifyDataSetChanged is
     * issued here.
     */
    public void setHasMoreData(boolean b) {
        if (footerAdapter != null) {
            footerAdapter.setHasMore(b);
        }

    }

    /**
     * Both data and data.getList() must be non-null, since each is dereferenced.
     */
    public void setDynamicRecommendInfo(DynamicRecommendList data) {
        this.recommendType = data.getType();
        dataList.clear();
        loading = false;
        List<DynamicRecommend> recommends = data.getList();
        if (!recommends.isEmpty()) {
            dataList.addAll(recommends);
        }
        // Type 200000001 picks the person background and 5 the group background; any other type
        // keeps whatever background was set before.
        if(this.recommendType == 200000001){
            backgroundImage.setBackgroundResource(R.drawable.dynamic_recommend_person);
        } else if(this.recommendType == 5){
            backgroundImage.setBackgroundResource(R.drawable.dynamic_recommend_group);
        }
        // A short list cannot scroll. The footer is hidden and every scroll listener is removed,
        // the end-of-list check included. A later call with more data adds the end-of-list
        // listener back.
        if (dataList.size() < columnCount) {
            if (footerAdapter != null) {
                footerAdapter.setHasMore(false);
            }
            if(recyclerView != null){
                recyclerView.clearOnScrollListeners();
            }
        } else if (recyclerView != null) {
            // Removing before adding keeps repeated calls from registering the listener twice.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
        adapter.notifyDataSetChanged();
        footerAdapter.notifyDataSetChanged();
    }

    /**
     * Jumps to the first item without animation.
     */
    public void scrollToTop(){
        if(recyclerView != null){
            recyclerView.scrollToPosition(0);
        }

    }
}
