package com.elnoren.reader.pdz;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookAnnotation;
import com.elnoren.reader.pdz.bean.BookMark;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.Catalog2;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.cache.ScreenBrightness;
import com.elnoren.reader.pdz.loader.NoteSource;
import com.elnoren.reader.pdz.loader.PdfPageLoader;
import com.elnoren.reader.pdz.note.NoteColor;
import com.elnoren.reader.pdz.note.NoteConfig;
import com.elnoren.reader.pdz.note.shapes.NoteShape;
import com.elnoren.reader.pdz.note.widget.NotePanelView;
import com.elnoren.reader.pdz.viewmodel.BookCatalogViewModel;
import com.elnoren.reader.pdz.viewmodel.BookMarkViewModel;
import com.elnoren.reader.pdz.viewmodel.BookNoteViewModel;
import com.elnoren.reader.pdz.viewmodel.BookViewModel;
import com.elnoren.reader.pdz.widget.BookBottomToolbarLayout;
import com.elnoren.reader.pdz.widget.BookMenuView;
import com.elnoren.reader.pdz.widget.BookTopToolbarLayout;
import com.elnoren.reader.pdz.widget.GotoPageDialog;
import com.elnoren.reader.pdz.widget.LightPopupWindow;
import com.elnoren.reader.pdz.widget.PageRecyclerView;
import com.elnoren.router.reader.bean.CBook;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

/**
 * Reads a page-image book (PDZ, PDG, PDF) given as CReader.ARGS_CBOOK: once storage may be read
 * (StoragePermissionConsumer finishes the screen otherwise), the BookViewModel loads the book, with its
 * certificate and user-binding checks, and the pages are shown in a vertical list that asks the
 * view model for each page's bitmap. A page's ink notes come from the book's note file
 * (BookNoteViewModel); a note edited or removed on the page is saved there. The bottom toolbar's
 * go-to-page button asks for a text page (GotoPageDialog) and moves the list to it; its menu button
 * opens the side menu (BookMenuView) on the book's catalogue (BookCatalogViewModel), where an entry
 * tapped shows its page; its light button shows the brightness popup (LightPopupWindow), whose bar
 * lights the window. While the screen is shown, the device turned (AutoRotateListener, where the
 * system lets the screen rotate) turns the screen, and the menu takes the new orientation's width.
 * The note button shows the note tool panel (NotePanelView): the tool picked there is the one the
 * pages' note views draw with (the view model's NoteConfig), its close button ends drawing; a shape
 * drawn is added to the book's note file. The top toolbar's mark button (BookTopToolbarLayout) adds
 * the shown page to the book's bookmarks (BookMarkViewModel), or takes it off; the menu's notes and
 * bookmarks tabs list the book's noted pages and bookmarks: one tapped shows its page, one deleted
 * leaves the store.
 */
public class PdgActivity extends AppCompatActivity implements PageActionListener,
        BookBottomToolbarLayout.OnBottomBarClickListener, GotoPageDialog.OnPageSelectListener,
        BookMenuView.MenuItemClickListener, AutoRotateListener.RotateCallback,
        NotePanelView.OnNotePanelClickListener, BookTopToolbarLayout.TopbarClickListener {

    private CBook cBook;
    private BookViewModel viewModel;
    private BookNoteViewModel noteModel;
    private BookMarkViewModel markModel;
    private PageRecyclerView pageList;
    private BookPageAdapter adapter;
    private DrawerLayout drawer;
    private BookMenuView menu;
    private LightPopupWindow light;
    private AutoRotateListener rotation;
    private NotePanelView notePanel;
    private BookTopToolbarLayout topBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageList = new PageRecyclerView(this);
        pageList.setLayoutManager(new LinearLayoutManager(this));
        pageList.setItemAnimator(null); // a page changed is rebound in place, not recycled (which drops its bitmap)
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        topBar = (BookTopToolbarLayout) getLayoutInflater().inflate(R.layout.lib_reader_pdz_view_book_top_toolbar, content, false);
        topBar.setOnPdgTopbarClickListener(this);
        content.addView(topBar, 0);
        notePanel = (NotePanelView) getLayoutInflater().inflate(R.layout.lib_reader_pdz_view_note_panel, content, false);
        notePanel.setOnNotePanelClickListener(this);
        content.addView(notePanel);
        BookBottomToolbarLayout bottomBar = (BookBottomToolbarLayout) getLayoutInflater()
                .inflate(R.layout.lib_reader_pdz_view_book_bottom_toolbar, content, false);
        bottomBar.setOnPdgBottombarClickListener(this);
        content.addView(bottomBar);
        drawer = new DrawerLayout(this);
        drawer.addView(content);
        menu = (BookMenuView) getLayoutInflater().inflate(R.layout.lib_reader_pdz_view_book_menu, drawer, false);
        menu.setOnMenuItemClickListener(this);
        drawer.addView(menu, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT, GravityCompat.END));
        setContentView(drawer);
        rotation = new AutoRotateListener(this);
        rotation.setCallback(this);

        cBook = getIntent().getParcelableExtra(CReader.ARGS_CBOOK);
        if (cBook == null || cBook.getPath() == null) {
            finish();
            return;
        }
        viewModel = ViewModelProviders.of(this).get(BookViewModel.class);
        noteModel = ViewModelProviders.of(this).get(BookNoteViewModel.class);
        markModel = ViewModelProviders.of(this).get(BookMarkViewModel.class);
        pageList.setConfig(viewModel.getNoteManager());
        viewModel.getNoteManager().colorValue = new NoteColor().getColor(); // NoteColor's default colour
        topBar.setTitle(cBook.getTitle());
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new StoragePermissionConsumer(this));
    }

    /** Storage may be read: load the book. */
    void onCheckPassed() {
        Book book = viewModel.getBook();
        book.ssId = cBook.getSsid();
        book.title = cBook.getTitle();
        book.bookPath = cBook.getPath();
        book.bookType = bookTypeOf(cBook);
        viewModel.loadBook(new File(cBook.getPath()).getParentFile());
        viewModel.observeBookLoad().observe(this, new Observer<Result2<Book>>() {
            @Override
            public void onChanged(@Nullable Result2<Book> result) {
                onBookLoaded(result);
            }
        });
    }

    private void onBookLoaded(Result2<Book> result) {
        if (result == null || result.isError()) {
            Toast.makeText(this, result != null && result.getMessage() != null ? result.getMessage() : "", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!result.isBitmap()) {
            // The book waits on the user (log in or bind it first): nothing is shown.
            finish();
            return;
        }
        viewModel.loadCurrentBook();
        viewModel.setCurrentPage(viewModel.getBook().getCurrentPosition());
        for (Result2<BookPageInfo> page : viewModel.getPages()) {
            page.getData().noteConfig = viewModel.getNoteManager();
        }
        adapter = new BookPageAdapter(this, viewModel.getPages());
        adapter.setListener(this);
        pageList.setAdapter(adapter);
        NoteSource pages = viewModel.getReader();
        MuPDFCore core = pages instanceof PdfPageLoader ? ((PdfPageLoader) pages).getMuPdfCore() : null;
        ViewModelProviders.of(this).get(BookCatalogViewModel.class).loadCatalog(viewModel.getBook(), core)
                .observe(this, new Observer<Result2>() {
                    @Override
                    public void onChanged(@Nullable Result2 catalog) {
                        if (catalog != null && catalog.getData() instanceof Catalog2) {
                            menu.addCatalogItem((Catalog2) catalog.getData());
                        }
                    }
                });
        noteModel.loadNotes(viewModel.getBook()).observe(this, new Observer<Result2>() {
            @Override
            public void onChanged(@Nullable Result2 notes) {
                menu.setNotes(noteModel.getNotes());
            }
        });
        markModel.loadMarks(viewModel.getBook()).observe(this, new Observer<List<BookMark>>() {
            @Override
            public void onChanged(@Nullable List<BookMark> marks) {
                menu.setBookmarks(marks);
                refreshMarking();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        rotation.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        rotation.disable();
    }

    @Override
    public void onRequestedOrientation(int orientation) {
        menu.setOrientation(orientation);
    }

    /** The index of the book's extension in com.elnoren.document.Book's extension table. */
    private static int bookTypeOf(CBook book) {
        String ext = book.getFormat() != null && book.getFormat().isPdf() ? ".pdf"
                : book.getFormat() != null && book.getFormat().isPdg() ? ".pdg" : ".pdz";
        String[] exts = com.elnoren.document.Book.exts;
        for (int i = 0; i < exts.length; i++) {
            if (exts[i].equals(ext)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onPageNeedBitmap(Result2<BookPageInfo> pageInfo, final int position) {
        if (pageInfo == null || pageInfo.getData() == null) {
            return;
        }
        android.arch.lifecycle.LiveData<Result2<BookPageInfo>> page = viewModel.loadPageBitmap(pageInfo.getData(), position);
        if (page != null) {
            page.observe(this, new Observer<Result2<BookPageInfo>>() {
                @Override
                public void onChanged(@Nullable Result2<BookPageInfo> loaded) {
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onPageRecycled(Result2<BookPageInfo> pageInfo, int position) {
        viewModel.recyclePage(position);
    }

    @Override
    public void onPageScrolled() {
    }

    @Override
    public void onPageScaleChanged(int position, float scale) {
        viewModel.refreshPageBitmap(position, scale);
    }

    @Override
    public void onPageTapped(MotionEvent e, int position) {
        viewModel.setCurrentPage(position);
        refreshMarking();
        CReader.get().sendFlipPageEvent(cBook, position, viewModel.getPages().size());
    }

    @Override
    public Rect getViewRect() {
        return new Rect(0, 0, pageList.getWidth(), pageList.getHeight());
    }

    @Override
    public Rect getContentRect() {
        return getViewRect();
    }

    /** The side menu on the catalogue, the entry of the page shown marked. */
    @Override
    public void onMenuClick() {
        BookPageInfo shown = viewModel.getBook().getCurrentPage();
        if (shown != null) {
            menu.setCatalogPosition(shown.getPageType(), shown.getPageNo());
        }
        drawer.openDrawer(GravityCompat.END);
    }

    @Override
    public void onNoteClick() {
        notePanel.showPanel();
    }

    /** A tool (NoteTool kind) the pages draw with from now; the close button (-1) ends drawing. */
    @Override
    public void onNotePanelItemClick(int type) {
        NoteConfig config = viewModel.getNoteManager();
        config.setEnabled(type != -1);
        if (type == -1) {
            notePanel.hidePanel();
        } else {
            config.toolType = type;
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /** The mark button: the shown page becomes a bookmark, or stops being one. */
    @Override
    public void onRightClick() {
        if (viewModel.getBook().getCurrentPage() == null) {
            return;
        }
        BookMark mark = markOfShownPage();
        int index = markModel.indexOfMark(mark);
        if (index >= 0) {
            markModel.removeMark(index);
        } else {
            markModel.addMark(mark);
        }
        topBar.setMarking(index < 0);
        menu.setBookmarks(markModel.getMarks());
    }

    /** The top toolbar's mark button shows whether the shown page is a bookmark. */
    private void refreshMarking() {
        topBar.setMarking(markModel.indexOfMark(markOfShownPage()) >= 0);
    }

    /** The shown page as BookmarkLoader stores it and BookMarkView shows it: type in width, number in height. */
    private BookMark markOfShownPage() {
        BookPageInfo shown = viewModel.getBook().getCurrentPage();
        BookMark mark = new BookMark();
        mark.filePath = mark.title = viewModel.getBook().ssId;
        mark.width = shown != null ? shown.getPageType() : 0;
        mark.height = shown != null ? shown.getPageNo() : 0;
        return mark;
    }

    /** The brightness popup, from the system's brightness; a level the user drags to lights the window. */
    @Override
    public void onLightClick() {
        if (light == null) {
            light = new LightPopupWindow(this);
            ScreenBrightness system = ScreenBrightness.fromContext(this);
            if (system != null) {
                light.setLightProgress(system.getBrightness());
            }
            light.setOnLightChangeListener(new LightPopupWindow.OnLightChangeListener() {
                @Override
                public void onLightChanged(int progress) {
                    ScreenBrightness.setWindowBrightnessPercent(PdgActivity.this, progress / 255f);
                }
            });
        }
        light.showAtBottom();
    }

    @Override
    public void onGotoPageClick() {
        if (adapter == null) {
            return;
        }
        GotoPageDialog dialog = new GotoPageDialog(this);
        dialog.setOnPageSelectListener(this);
        dialog.showForBook(viewModel.getBook());
    }

    /** A page number of the dialog counts among the text pages (type 6), from the book's start page. */
    @Override
    public void onPageSelected(int pageNo) {
        showPage(6, pageNo);
    }

    /** A catalogue entry: the page of its type (alpha) and number (lineWidth). */
    @Override
    public void onAnnotationClick(BookAnnotation annotation) {
        showPage(annotation.getAlpha(), annotation.getLineWidth());
        drawer.closeDrawer(GravityCompat.END);
    }

    private void showPage(int type, int pageNo) {
        int index = viewModel.indexOfPageByTypeAndNo(type, pageNo);
        if (index >= 0) {
            viewModel.setCurrentPage(index);
            ((LinearLayoutManager) pageList.getLayoutManager()).scrollToPositionWithOffset(index, 0);
            refreshMarking();
        }
    }

    /** A noted page of the menu's notes tab: its page. */
    @Override
    public void onNoteClick(BookNote note) {
        showPage(note.getPageType(), note.getPageNo());
        drawer.closeDrawer(GravityCompat.END);
    }

    @Override
    public void onBookmarkClick(BookMark mark) {
        showPage(mark.width, mark.height);
        drawer.closeDrawer(GravityCompat.END);
    }

    /** A noted page deleted from the notes tab: its notes leave the note file and the page. */
    @Override
    public void onNoteDelete(final BookNote note) {
        noteModel.deleteNote(viewModel.getBook(), note).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer index) {
                int page = viewModel.indexOfPageByTypeAndNo(note.getPageType(), note.getPageNo());
                if (index != null && index >= 0 && page >= 0) {
                    menu.removeNote(index);
                    viewModel.getPages().get(page).getData().clearPageNote();
                    adapter.notifyItemChanged(page, BookPageAdapter.ACTION_DELETE_NOTES);
                }
            }
        });
    }

    @Override
    public void onBookmarkDelete(BookMark mark) {
        markModel.removeMark(markModel.indexOfMark(mark));
        refreshMarking();
    }

    @Override
    public void onPageNeedNotes(Result2<BookPageInfo> pageInfo, final int position) {
        noteModel.loadPageNotes(pageInfo, viewModel.getBook()).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loaded) {
                if (Boolean.TRUE.equals(loaded)) {
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /** A shape just drawn (or a note icon just placed) on the shown page: added to the book's note file. */
    @Override
    public void onNoteSelected(NoteShape note) {
        BookPageInfo shown = viewModel.getBook().getCurrentPage();
        if (shown != null && (shown.noteList == null || !shown.noteList.contains(note))) {
            noteModel.addNote(viewModel.getBook(), note).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean added) {
                    menu.setNotes(noteModel.getNotes());
                }
            });
        }
    }

    @Override
    public void onNoteRemoved(NoteShape note) {
        noteModel.removeNote(viewModel.getBook(), note).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean pageEmptied) {
                menu.setNotes(noteModel.getNotes());
            }
        });
    }

    @Override
    public void onNoteChanged(NoteShape note) {
        noteModel.updateNote(viewModel.getBook(), note);
    }

    /**
     * Adapts an RxJava Consumer to the activity: a true check result continues into the activity,
     * false closes it.
     */
    static class StoragePermissionConsumer implements Consumer {

        final PdgActivity activity;

        StoragePermissionConsumer(PdgActivity activity) {
            this.activity = activity;
        }

        public void handleCheckResult(Boolean accept) throws Exception {
            if (accept) {
                activity.onCheckPassed();
            } else {
                activity.finish();
            }
        }

        @Override
        public void accept(Object o) throws Exception {
            // The emitted value must be a Boolean; any other type fails the cast, and a null fails
            // when unboxed.
            handleCheckResult((Boolean) o);
        }
    }
}
