/*
 * A vertical panel that lists the current user's page marks, each row swipeable to reveal a delete
 * button, with a message view shown in place of the list when it is empty. The host passes a
 * DashCallback that owns storage: swipe deletes, row taps and bookmark toggles from the adapter
 * are all forwarded to it. A row leaves the list only after the callback reports a positive count.
 * setPageMarkList refills the same pageMarks list that the adapter was built on. Redraws from the
 * settings and page-number listeners are posted for later while the list is computing its layout.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.reader.util.ToastUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DashView extends LinearLayout{

    public interface DashCallback {
        ReaderContext getReaderState();
        void addBookmark(Bookmark bookmark);
        void addPageMark(PageMark pageMark);
        void clearBookmark(Bookmark bookmark);
        int deletePageMark(PageMark pageMark);
        int removeBookmark(Bookmark bookmark);
    }

    /**
     * Set through setOnDashViewCallBack and needed before rows bind; only the swipe-delete path
     * checks it for null.
     */
    private DashCallback dashCallback;
    private SwipeRecyclerView swipeRecyclerView;
    private PageMarkAdapter adapter;
    private TextView messageView;
    /**
     * Backing list handed to the adapter once in initViews. It is changed in place and never
     * reassigned, so the adapter keeps seeing the current entries.
     */
    private List<PageMark> pageMarks = new ArrayList<>();

    private OnItemMenuClickListener itemMenuListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (dashCallback == null) {
                return;
            }

            PageMark pageMark = adapter.getPageMark(position);
            // 关闭菜单
            menuBridge.closeMenu();
            int result = dashCallback.deletePageMark(pageMark);
            // Only a positive count from the callback counts as a delete; on zero or less the row
            // stays and no toast is shown.
            if (result > 0) {
                pageMarks.remove(position);
                adapter.notifyDataSetChanged();
                updateVisibility();
                ToastUtil.show(getContext(), getContext().getString(R.string.lib_reader_delete_success));
            }
        }
    };

    /**
     * Every row gets the same single delete item on its right side; the left menu is left empty.
     */
    private SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> onMenuCreate(leftMenu, rightMenu, viewType);
    private ObjectCallback settingsListener = new ObjectCallback() {
        @Override
        public void onObject(ReaderSettings settings) {
            // Theme or text changes only redraw the existing rows. The redraw is posted while the
            // list is computing its layout, because notifying during that pass is not allowed.
            if (swipeRecyclerView.isComputingLayout()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Adapter hooks for row actions. Each one turns the row's BookMarks into a native Bookmark by
     * copying file id, content id and offset, then hands it to the host.
     */
    private PageMarkAdapter.PageMarkListener bookmarkCallback = new PageMarkAdapter.PageMarkListener() {

        @Override
        public ReaderContext getReaderContext() {
            return dashCallback.getReaderState();
        }

        // Works as a toggle. It first tries to remove a bookmark at this file, content and offset,
        // and adds one only if nothing was removed (result 0 or less). The returned count tells
        // the caller which case happened: for example 1 means it was removed and 0 means it was
        // just added.
        @Override
        public int countMarks(BookMarks bookmark) {
            Bookmark mark = new Bookmark();
            mark.fileId = bookmark.getFileId();
            mark.contentId = bookmark.getContentId();
            mark.offset = bookmark.getOffset();

            // 先删除该书签
            int result = dashCallback.removeBookmark(mark);
            if (result <= 0) {
                dashCallback.addBookmark(mark);
            }

            return result;
        }

        @Override
        public Catalog findCatalog(BookMarks bookmark) {
            // The native Bookmark type is rebuilt here because findBookmark on the reader state
            // takes that type, not the row's BookMarks.
            Bookmark mark = new Bookmark();
            mark.fileId = bookmark.getFileId();
            mark.contentId = bookmark.getContentId();
            mark.offset = bookmark.getOffset();
            // Finds the catalog only when the bookmark exists in the reader state; otherwise it
            // returns null.
            ReaderContext state = dashCallback.getReaderState();
            if (state != null) {
                Bookmark existed = state.findBookmark(mark);
                if (existed != null) {
                    return state.findCatalogByBookmark(existed);
                }
            }
            return null;
        }

        @Override
        public void onMarkNoteClick(BookMarks bookmark) {
            // 清除书签
            Bookmark mark = new Bookmark();
            mark.fileId = bookmark.getFileId();
            mark.contentId = bookmark.getContentId();
            mark.offset = bookmark.getOffset();
            dashCallback.clearBookmark(mark);
        }

        @Override
        public void onMarkClick(PageMark pageMark) {
            dashCallback.addPageMark(pageMark);
        }
    };

    /**
     * Handed out for page-number work on a bookmark. Only the start event redraws the rows; the
     * end event does nothing.
     */
    private BookmarkListener calcPageNumberCallback = new BookmarkListener() {
        @Override
        public void onBookmarkStart(Bookmark bookmark) {
            if (swipeRecyclerView.isComputingLayout()) {
                post(() -> notifyAdapterChanged());
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        private void notifyAdapterChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onBookmarkEnd(Bookmark bookmark) {

        }
    };

    public DashView(@NonNull Context context) {
        this(context, null);
    }

    public DashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The adapter is built on pageMarks before any list is set. The final updateVisibility call
     * shows the empty message until setPageMarkList supplies entries.
     */
    protected void initViews() {
        inflate(getContext(), R.layout.lib_reader_epub_dash_list, this);
        swipeRecyclerView = findViewById(R.id.recyclerView);
        messageView = findViewById(R.id.tv_message);
        adapter = new PageMarkAdapter(pageMarks);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRecyclerView.setOnItemMenuClickListener(itemMenuListener);
        swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        swipeRecyclerView.setAdapter(adapter);
        adapter.setListener(bookmarkCallback);
        updateVisibility();
    }

    private void onMenuCreate(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
        createDeleteMenu(rightMenu);
    }

    /**
     * The width is 70 dp converted to pixels for the device, and the height fills the row.
     */
    public void createDeleteMenu(SwipeMenu menu) {
        SwipeMenuItem menuItem = new SwipeMenuItem(getContext())
                .setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_delete_color))
                .setWidth(DeviceUtil.dpToPx(getContext(),70))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTextSize(18)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTextColor(Color.WHITE)
                .setText(getContext().getString(R.string.lib_reader_delete));
        menu.addMenuItem(menuItem);
    }

    public ObjectCallback getOnSettingsChangedListener() {
        return settingsListener;
    }

    /**
     * Keeps only marks whose owner id equals the signed-in user's, ignoring case; a null or empty
     * list clears the panel. Each mark needs a non-null owner id, or the comparison throws.
     */
    public void setPageMarkList(List<PageMark> list) {
        pageMarks.clear();
        if (!CollectionUtils.isEmpty(list)) {
            for(PageMark pageMark : list){
                if(pageMark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())){
                    pageMarks.add(pageMark);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateVisibility();
    }

    /**
     * Exactly one of the list and the message view is visible, chosen by whether pageMarks has any
     * entries.
     */
    public void updateVisibility() {
        if (!CollectionUtils.isEmpty(pageMarks)) {
            swipeRecyclerView.setVisibility(VISIBLE);
            messageView.setVisibility(GONE);
        } else {
            swipeRecyclerView.setVisibility(GONE);
            messageView.setVisibility(VISIBLE);
        }
    }

    public void setOnDashViewCallBack(DashCallback callback) {
        this.dashCallback = callback;
    }

    /**
     * Given to whatever computes page numbers, so rows redraw when that work starts.
     */
    public BookmarkListener getCalcPageNumberCallback() {
        return calcPageNumberCallback;
    }
}
