/*
 * Shows the reader's notes as a vertical swipe-menu list, with an empty-state placeholder. The
 * constructor builds the delete-menu factory, and onFinishInflate installs it, the adapter and the
 * click routing. Tapping a row reports the note through onNoteClick. Tapping the swipe delete
 * button closes the menu and reports the note through onNoteDelete. The list's contents change
 * only through setNotes and removeItem.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.PageUtils;
import com.elnoren.reader.pdz.bean.BookNote;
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

public class BookNoteView extends RelativeLayout implements BaseRecyclerAdapter.ItemClickListener, OnItemMenuClickListener {

    private SwipeRecyclerView recyclerView;
    private NoteAdapter adapter;
    private LinearLayout emptyView;
    private SwipeMenuCreator swipeMenuCreator;
    /**
     * While this is null, both row taps and delete taps are ignored.
     */
    private BookMenuView.MenuItemClickListener listener;

    public BookNoteView(Context context) {
        this(context, null);
    }

    public BookNoteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookNoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMenuCreator();
    }

    /**
     * Built in the constructor so that it already exists when onFinishInflate passes it to the
     * recycler view.
     */
    private void initMenuCreator() {
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu rightMenu, SwipeMenu rightMenu1, int adapterPosition) {
                createDeleteMenu(rightMenu1);
            }
        };
    }

    /**
     * Builds a 50dp by 50dp delete button, converted to pixels for the screen density, with its
     * background and text colors taken from resources.
     */
    public void createDeleteMenu(SwipeMenu rightMenu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
        deleteItem.setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_color_pdz_item_delete_color));
        deleteItem.setWidth(DisplayUtils.dpToPx(getContext(), 50.0F));
        deleteItem.setHeight(DisplayUtils.dpToPx(getContext(), 50.0F));
        deleteItem.setTextSize(14);
        deleteItem.setTextColor(getContext().getResources().getColor(R.color.lib_reader_color_pdz_white));
        deleteItem.setText("删除");
        rightMenu.addMenuItem(deleteItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
        bindAdapter();
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.ll_book_note_empty);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_book_note);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                R.color.lib_reader_color_pdz_item_divider,
                LinearLayoutManager.VERTICAL, true));

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // Taps on the swipe menu come back to this view through the SwipeMenuBridge overload of
        // onItemClick.
        recyclerView.setOnItemMenuClickListener(this);

        adapter = new NoteAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private void bindAdapter() {
        // Row taps from the adapter come back through the View overload of onItemClick.
        adapter.setOnItemClickListener(this);
    }

    public void setListener(BookMenuView.MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(View view, int adapterPosition) {
        if (listener != null) {
            // The position indexes the adapter's current items, so it has to match the list last
            // given to setNotes.
            BookNote note = adapter.getItems().get(adapterPosition);
            listener.onNoteClick(note);
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge closeable, int adapterPosition) {
        if (listener != null) {
            // The menu closes before the listener runs, and only when a listener is set, so
            // without one the menu stays open. No item is removed here.
            closeable.closeMenu();
            listener.onNoteDelete(adapter.getItems().get(adapterPosition));
        }
    }

    /**
     * 设置标记数据
     */
    public void setNotes(List<BookNote> notes) {
        // notes must not be null, because its size decides the placeholder. An empty list shows
        // the placeholder, and the recycler view keeps its own visibility either way.
        adapter.setItems(notes);
        emptyView.setVisibility(notes.isEmpty() ? VISIBLE : GONE);
    }

    public void removeItem(int pos) {
        // This only tells the adapter about a removal. The item at pos must already be gone from
        // the adapter's items; otherwise the rows shown no longer match the data, and the
        // emptiness check below sees the old size.
        adapter.notifyItemRemoved(pos);
        emptyView.setVisibility(adapter.getItems().isEmpty() ? VISIBLE : GONE);
    }

    @NBSInstrumented
    class NoteViewHolder extends BaseViewHolder<BookNote> {

        private TextView pageNumView;
        private TextView pageTypeView;

        public NoteViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            pageTypeView = (TextView) view.findViewById(R.id.tv_note_pageType);
            pageNumView = (TextView) view.findViewById(R.id.tv_note_pageNum);
        }

        @Override
        public void bindItem(BookNote note) {
            // The page type is shown through PageUtils' localized name, and the number is
            // formatted into the page label; for example, page 12 becomes 第12页.
            String type = PageUtils.localizedPageName(note.getPageType());
            pageTypeView.setText(type);
            pageNumView.setText(String.format("第%d页", note.getPageNo()));
        }

        @Override
        protected void setupViews() {

        }

        @Override
        public void setItemClickListener(BaseRecyclerAdapter.ItemClickListener listener) {

        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    class NoteAdapter extends BaseRecyclerAdapter<BookNote> {

        private Context context;

        public NoteAdapter(Context context) {
            this.context = context;
        }

        @Override
        protected BaseViewHolder<BookNote> newHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated against the parent so they get correct layout params, but they are
            // not attached, since RecyclerView adds them itself.
            return new NoteViewHolder(
                    LayoutInflater.from(context).inflate(
                            R.layout.lib_reader_pdz_item_book_note,
                            parent, false));
        }

        @Override
        protected void fillHolder(@NonNull BaseViewHolder<BookNote> holder, int position) {
            // Each bind also passes the adapter's item click listener on to the holder.
            holder.bindItem(getItems().get(position));
            holder.setItemClickListener(itemClickListener);
        }
    }

}
