/*
 * A side-drawer panel with a close button, a tab strip and a pager whose three pages show the
 * catalog, the note list and the bookmark list. The constructor inflates the three pages.
 * onFinishInflate then finds this view's own children and builds the pager adapter over those same
 * pages. After that, the public setters pass data on to the matching page, and one
 * MenuItemClickListener is handed to all three pages. The close button shuts the drawer that holds
 * this panel.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.BookAnnotation;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.bean.BookMark;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.Catalog2;
import com.elnoren.reader.util.DeviceUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookMenuView extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds the pager's pages in tab order: catalog, notes, bookmarks. The constructor fills it
     * before onFinishInflate hands this same list to the adapter, so the pages already exist when
     * the pager first asks for them.
     */
    private List<View> views = new ArrayList<>();
    private View placeHolderView;
    private ImageView closeButton;
    private NoScrollViewPager viewPager;
    private BookSlidingTabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    private BookCatalogView catalogView;
    private BookNoteView noteView;
    private BookMarkView markView;

    public BookMenuView(Context context) {
        this(context, null);
    }

    public BookMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Each page is inflated with no parent, so the root layout_* attributes of those layouts are
     * ignored and the pager supplies the layout params when the page is added. Each page is
     * created once and kept for the life of this panel.
     */
    private void initViews() {
        catalogView = (BookCatalogView) LayoutInflater.from(getContext()).inflate(
                R.layout.lib_reader_pdz_view_book_catalog_list, null);
        noteView = (BookNoteView) LayoutInflater.from(getContext()).inflate(
                R.layout.lib_reader_pdz_view_book_note_list, null);
        markView = (BookMarkView) LayoutInflater.from(getContext()).inflate(
                R.layout.lib_reader_pdz_view_book_mark_list, null);

        views.add(catalogView);
        views.add(noteView);
        views.add(markView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
        bindListeners();
    }

    /**
     * Runs from onFinishInflate, because the ids looked up here belong to this view's own XML
     * children, which do not exist while the constructor runs.
     */
    private void setupViews() {
        placeHolderView = findViewById(R.id.view_place_holder);
        // On Marshmallow or later, the placeholder's height is set to the status bar height, which
        // pushes the content below it down by that amount. On older devices the placeholder keeps
        // the height given in XML.
        if (DeviceUtil.isMarshmallowOrLater()) {
            int height = DeviceUtil.getStatusBarHeight(getContext());
            ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            }
            layoutParams.height = height;
            placeHolderView.setLayoutParams(layoutParams);
        }
        closeButton = (ImageView) findViewById(R.id.iv_menu_close);
        tabLayout = (BookSlidingTabLayout) findViewById(R.id.pdg_tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_menu);
        viewPager.setNoScroll(true);

        pagerAdapter = new TabPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The panel closes only when its direct parent is a DrawerLayout. Under any other parent,
        // the click does nothing.
        if (v.getId() == R.id.iv_menu_close) {
            ViewParent parent = getParent();
            if (parent instanceof DrawerLayout) {
                DrawerLayout dl = (DrawerLayout) parent;
                dl.closeDrawer(this, true);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * @param orientation 当前横竖屏状态
     */
    public void setOrientation(int orientation) {
        // The cast requires this view to already be a direct child of a DrawerLayout with its
        // layout params set. Otherwise this line or the next one throws.
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) getLayoutParams();
        // Any non-zero value uses the book's width as it is. Zero uses the pixel width minus half
        // the logical width; for example, a pixel width of 1080 and a logical width of 600 give
        // 1080 - 300 = 780.
        if (orientation != 0) {
            layoutParams.width = BookInfo.getInstance().getWidth();
        } else {
            layoutParams.width = BookInfo.getInstance().getWidthPx() - BookInfo.getInstance().getLogicalWidth() / 2;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * This method and the setters below it check that their page exists, then pass the call
     * straight to that page.
     */
    public void addCatalogItem(Catalog2 catalog) {
        if (catalogView != null) {
            catalogView.updateCatalog(catalog);
        }
    }

    public void setCatalogPosition(int groupPosition, int itemPosition) {
        if (catalogView != null) {
            catalogView.highlightCatalog(groupPosition, itemPosition);
        }
    }

    public void setNotes(List<BookNote> notes) {
        if (noteView != null) {
            noteView.setNotes(notes);
        }
    }

    public void removeNote(int pos) {
        if (noteView != null) {
            noteView.removeItem(pos);
        }
    }

    public void setBookmarks(List<BookMark> marks) {
        if (markView != null) {
            markView.setMarks(marks);
        }
    }

    private class TabPagerAdapter extends PagerAdapter {

        /**
         * Titles are looked up by position with no bounds check, so this array must be at least as
         * long as the page list. Both hold three entries.
         */
        private final String[] titles = new String[]{"目录", "标记", "书签"};
        private List<View> views;

        public TabPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of failing.
            return views == null ? 0 : views.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Every call for a position returns the same page instance, so a page keeps its list
            // state when it is detached and added again. destroyItem only detaches it.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page objects are the views themselves, so comparing identities is enough.
            return view == object;
        }
    }

    /**
     * 透传右侧菜单的各个选项的单击事件
     */
    public interface MenuItemClickListener {
        void onNoteClick(BookNote note);

        void onAnnotationClick(BookAnnotation annotation);

        void onBookmarkClick(BookMark mark);

        void onNoteDelete(BookNote note);

        void onBookmarkDelete(BookMark mark);
    }

    /**
     * The same listener object goes to all three pages, and a later call replaces it on each of
     * them.
     */
    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        catalogView.setListener(listener);
        noteView.setListener(listener);
        markView.setListener(listener);
    }
}
