/*
 * A bookmark list with swipe-to-delete. Every row gets one delete item in its right-side swipe
 * menu. A row tap opens the bookmark and a menu tap deletes it, both through the menu listener.
 * The menu creator is built in the constructor, before onFinishInflate attaches it to the
 * SwipeRecyclerView. The empty view follows the list size in setMarks and after each delete. In
 * each bookmark, width holds the page type, file size holds the creation time in milliseconds, and
 * height holds the page number.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.PageUtils;
import com.elnoren.reader.pdz.bean.BookMark;
import com.elnoren.reader.pdz.cache.DisplayUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

@NBSInstrumented
public class BookMarkView extends RelativeLayout implements View.OnClickListener, BaseRecyclerAdapter.ItemClickListener, OnItemMenuClickListener {

    private MarkAdapter adapter;
    private SwipeMenuCreator swipeMenuCreator;
    private SwipeRecyclerView recyclerView;
    private LinearLayout emptyView;

    /**
     * Null until setListener is called; row taps are ignored while it is null.
     */
    private BookMenuView.MenuItemClickListener listener;

    public BookMarkView(Context context) {
        this(context, null);
    }

    public BookMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSwipeMenu();
    }

    private void initSwipeMenu() {
        // Every position gets the same menu, with only a right-side item; the left menu is left
        // empty.
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
                createDeleteMenu(swipeRightMenu);
            }
        };
    }

    /**
     * Builds a 50 dp square item with 14-size white text that reads "删除" (delete).
     */
    public void createDeleteMenu(SwipeMenu defaultMenu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
        deleteItem.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_color_pdz_item_delete_color));
        deleteItem.setWidth(DisplayUtils.dpToPx(getContext(), 50.0F));
        deleteItem.setHeight(DisplayUtils.dpToPx(getContext(), 50.0F));
        deleteItem.setTextSize(14);
        deleteItem.setTextColor(getContext().getResources().getColor(R.color.lib_reader_color_pdz_white));
        deleteItem.setText("删除");
        defaultMenu.addMenuItem(deleteItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindAdapter();
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.ll_book_mark_empty);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_book_mark);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.lib_reader_color_pdz_item_divider, 1, true));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(this);
        adapter = new MarkAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private void bindAdapter() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (listener != null) {
            listener.onBookmarkClick(adapter.getItems().get(position));
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        // The menu is closed before the listener deletes the bookmark. notifyItemRemoved then
        // needs the adapter's list to already lack that item, or the RecyclerView's count and the
        // data will disagree.
        menuBridge.closeMenu();
        listener.onBookmarkDelete(adapter.getItems().get(adapterPosition));
        adapter.notifyItemRemoved(adapterPosition);
        emptyView.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setMarks(List<BookMark> bookMarks) {
        // Visibility is decided from the incoming list before the adapter takes it.
        emptyView.setVisibility(bookMarks.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setItems(bookMarks);
    }

    public void setListener(BookMenuView.MenuItemClickListener listener) {
        this.listener = listener;
    }

    class MarkAdapter extends BaseRecyclerAdapter<BookMark> {

        private Context context;

        public MarkAdapter(Context context) {
            this.context = context;
        }

        @Override
        protected BaseViewHolder<BookMark> newHolder(@NonNull ViewGroup parent, int viewType) {
            return new MarkViewHolder(LayoutInflater.from(context).inflate(R.layout.lib_reader_pdz_item_book_mark, parent, false));
        }

        @Override
        protected void fillHolder(@NonNull BaseViewHolder<BookMark> holder, int position) {
            // The holder's setItemClickListener has an empty body, so the click listener passed
            // here has no effect on the row.
            holder.bindItem(getItems().get(position));
            holder.setItemClickListener(itemClickListener);
        }
    }

    @NBSInstrumented
    class MarkViewHolder extends BaseViewHolder<BookMark> {

        private TextView typeView, pageNumView, timeView;

        public MarkViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View itemView) {
            typeView = (TextView) itemView.findViewById(R.id.tv_mark_pageType);
            pageNumView = (TextView) itemView.findViewById(R.id.tv_mark_pageNum);
            timeView = (TextView) itemView.findViewById(R.id.tv_mark_time);
        }

        @Override
        protected void setupViews() {

        }

        @Override
        public void setItemClickListener(BaseRecyclerAdapter.ItemClickListener clickListener) {

        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public void bindItem(BookMark data) {
            String type = PageUtils.localizedPageName(data.getWidth());
            typeView.setText(type);
            // Both dates are formatted in local time as yyyy-MM-dd and compared as strings. A
            // bookmark from 23:50 yesterday shows yesterday's date, and one from today shows "今天"
            // (today).
            String date = DateFormat.format("yyyy-MM-dd", data.getFileSize()).toString();
            String current = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
            String time = current.equals(date) ? "今天" : date;
            timeView.setText(time);
            // Shows the page number in the "第%d页" (page N) pattern.
            pageNumView.setText(String.format("第%d页", data.getHeight()));
        }
    }
}
