/*
 * A bookshelf tile that shows one bound Book with its cover, title, read-progress label and
 * download-progress overlay, and that swipes sideways between a front child and a back child.
 * Touches pass through a ViewDragHelper whose callback holds the front child between 0 and
 * -backWidth and keeps the back child against its right edge. On release the children settle open
 * or closed, and status changes are reported to an OnSwipeListener. Download callbacks set the
 * progress and completion fields and post message codes to a Handler, which updates the overlay
 * and cover drawable and persists completion. Clicks are routed by edit mode, book source and
 * completion state to the BookActionListener.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.callback.BookActionListener;
import com.elnoren.bookshelf.callback.BookViewOpenListener;
import com.elnoren.bookshelf.BookViewContract.BookViewStateView;
import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.view.CoverDrawable;
import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.core.ResourceUtil;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener2;
import com.elnoren.download.manager.DownloadController;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.http.flags.NetworkUtil;
import com.elnoren.util.BookFileLocator;
import com.elnoren.util.ViewUtils;
import com.gartetor.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 单本图书
 */
@NBSInstrumented
public class BookView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, BookViewStateView, DownloadListener2 {
    protected final String tag = BookView.class.getSimpleName();
    ImageView coverImage;
    ImageView addImage;
    TextView nameText;
    TextView progressText;
    TextView coverNameText;
    private LinearLayout bookViewLayout;
    private LinearLayout loadingInfoLayout;
    /**
     * Swipe state, recomputed from the front child's left edge by updateStatus; it starts as Close
     * before any layout.
     */
    private Status status = Status.Close;
    private Context context = null;
    private ViewDragHelper dragHelper;
    /**
     * Assigned in onFinishInflate from children 0 and 1; the front child slides left to uncover
     * the back child.
     */
    private View frontView, backView;
    private OnSwipeListener swipeListener;
    /**
     * Shared back-off counter for resumeDownload; it is changed on worker threads, so every access
     * synchronizes on this view.
     */
    private int retryCount = 0;
    /**
     * Measured width of the back child, captured in onSizeChanged; it is both the drag range and
     * the distance the front child travels to open, and it is 0 until the first size change.
     */
    private int backWidth;
    private int totalWidth;
    private int totalHeight;
    private CoverDrawable coverDrawable;
    private View splitLine;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ImageView getDeleter() {
        return deleterView;
    }

    public void setDeleter(ImageView deleter) {
        this.deleterView = deleter;
    }

    private ImageView deleterView;

    public enum Status {
        Close, Open, Swiping;
    }

    /**
     * Fired by updateStatus only when the computed status differs from the previous one.
     */
    public interface OnSwipeListener {
        void onClosed(BookView view);

        void onOpened(BookView view);

        void onSwipeStarted(BookView view);

        void onSwipeEnded(BookView view);
    }

    /**
     * When false, tryCaptureView refuses every drag, so the tile cannot be swiped.
     */
    private boolean canSlide = true;
    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return canSlide;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return backWidth;
        }

        // Keeps both children within the open/closed range. Example with backWidth 120 and
        // totalWidth 400: the front child's left is held in -120..0 and the back child's left in
        // 280..400, so neither can overshoot.
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == frontView) {
                if (left < -backWidth) {
                    return -backWidth;
                } else if (left > 0) {
                    return 0;
                }
            } else if (child == backView) {
                if (left < totalWidth - backWidth) {
                    return totalWidth - backWidth;
                } else if (left > totalWidth) {
                    return totalWidth;
                }
            }
            return left;
        }

        // Chooses the settle target on release. With backWidth 120, a still release at left -70
        // opens because -70 is past the -60 midpoint; any leftward fling opens; a rightward fling,
        // or a still release short of the midpoint, closes.
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (xvel == 0 && frontView.getLeft() < -backWidth * 0.5f) {
                smoothOpen();
            } else if (xvel < 0) {
                smoothOpen();
            } else {
                smoothClose();
            }
        }

        // The helper moves only the dragged child, so the other child is shifted by the same dx
        // here to keep the back child flush against the front child's right edge.
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == frontView) {
                backView.layout(backView.getLeft() + dx, backView.getTop(), backView.getRight() + dx,
                        backView.getBottom());
            } else if (changedView == backView) {
                frontView.offsetLeftAndRight(dx);
            }
            updateStatus();
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
        }
    };

    /**
     * Reports only transitions: Close to Swiping calls onSwipeStarted, Open to Swiping calls
     * onSwipeEnded, and arriving at Open or Close calls onOpened or onClosed. A repeated call with
     * an unchanged status reports nothing.
     */
    protected void updateStatus() {
        Status lastStatus = status;
        status = computeStatus();
        if (lastStatus != status && swipeListener != null) {
            if (status == Status.Open) {
                swipeListener.onOpened(this);
            } else if (status == Status.Close) {
                swipeListener.onClosed(this);
            } else if (status == Status.Swiping) {
                if (lastStatus == Status.Close) {
                    swipeListener.onSwipeStarted(this);
                } else if (lastStatus == Status.Open) {
                    swipeListener.onSwipeEnded(this);
                }
            }
        }
    }

    /**
     * Any left edge other than exactly 0 or exactly -backWidth counts as Swiping, so the middle
     * frames of a settle animation report Swiping.
     */
    private Status computeStatus() {
        int left = frontView.getLeft();
        if (left == 0) {
            return Status.Close;
        } else if (left == -backWidth) {
            return Status.Open;
        }
        return Status.Swiping;
    }

    /**
     * Drives the animation started by smoothSlideViewTo: while the helper is still settling, each
     * frame schedules another invalidation so that this method runs again.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }

    public void smoothClose() {
        close(true);
    }

    /**
     * The smooth path animates the front child to left 0; the immediate path lays both children
     * out closed at once and updates the status.
     */
    public void close(boolean isSmooth) {
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(frontView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutViews(false);
        }
    }

    protected void smoothOpen() {
        open(true);
    }

    /**
     * The smooth path slides the front view to -backWidth. The immediate path calls
     * layoutViews(true), which lays the views out open.
     */
    public void open(boolean isSmooth) {
        final int openLeft = -backWidth;
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(frontView, openLeft, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutViews(true);
        }
    }

    /**
     * Every layout pass puts the children back in the closed position, so an open tile closes
     * whenever its parent lays it out again.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutViews(false);
    }

    /**
     * The front child is placed first and the back child is placed from the front rectangle.
     * Bringing the front child forward keeps it drawn over the back child, and updateStatus then
     * reports any resulting transition.
     */
    private void layoutViews(boolean isOpen) {
        final Rect frontRect = computeFrontRect(isOpen);
        frontView.layout(frontRect.left, frontRect.top, frontRect.right, frontRect.bottom);
        final Rect backRect = computeBackRect(frontRect);
        backView.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        bringChildToFront(frontView);
        updateStatus();
    }

    /**
     * The back rectangle starts at the front rectangle's right edge. Example with totalWidth 400
     * and backWidth 120: closed gives 400..520, just off the right side, and open gives 280..400.
     */
    private Rect computeBackRect(Rect frontRect) {
        final int left = frontRect.right;
        final int top = 0;
        final int right = left + backWidth;
        final int bottom = top + totalHeight;
        return new Rect(left, top, right, bottom);
    }

    private Rect computeFrontRect(boolean isOpen) {
        final int left = isOpen ? -backWidth : 0;
        final int top = 0;
        final int right = left + totalWidth;
        final int bottom = top + totalHeight;
        return new Rect(left, top, right, bottom);
    }

    public boolean isOpen() {
        return status == Status.Open;
    }

    /**
     * Caches the sizes used by the drag callback and the layout rectangles; measured widths are
     * only known after measuring, so they are read here and not in the constructor.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backWidth = backView.getMeasuredWidth();
        totalWidth = getMeasuredWidth();
        totalHeight = getMeasuredHeight();
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    private ImageView loadStateView;
    private int progress = 0;
    private long totalBytes;
    public final static int MSG_START_DOWNLOAD = 0;
    public final static int MSG_UPDATE_PROGRESS = 1;
    public final static int MSG_COMPLETE = 2;
    public final static int MSG_PAUSE = 3;
    public final static int MSG_RESUME = 4;
    public final static int MSG_REFRESH_STATE = 5;
    public final static int MSG_WAITING = 6;
    public final static int MSG_ERROR = 7;
    public final static int MSG_SHOW_PROGRESS = 8;
    private RoundProgressBar progressBar;
    private TextView loadSizeText;
    private int textVisibility;
    private boolean editMode = false;
    private ImageView editSelectedIcon;
    private BookActionListener eventAdapter;
    /**
     * Created along with the view, so it runs on that thread's looper. Download callbacks only set
     * fields and post codes here, and the view changes happen when the message is handled. Most
     * cases read the progress field at handling time, not a value carried in the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_DOWNLOAD:
                loadingInfoLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                getCoverDrawable().setDownloading(true);
                getCoverDrawable().setPaused(false);
                nameText.setVisibility(View.VISIBLE);
                break;
            case MSG_UPDATE_PROGRESS:
                // Once the book is marked complete, late progress, pause and resume messages are
                // ignored so they cannot bring the overlay back.
                if (book.completed == 1) {
                    return;
                }
                // Drops any further queued progress messages; they would show the same progress
                // field value anyway.
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                nameText.setVisibility(View.VISIBLE);
                loadSizeText.setVisibility(View.VISIBLE);
                loadStateView.setVisibility(View.INVISIBLE);
                loadSizeText.setText(String.format("%d%%", progress));
                // A negative progress still reaches the text, but it is never passed to the
                // progress bar.
                if (progress >= 0) {
                    progressBar.setProgress(progress);
                }
                break;
            case MSG_COMPLETE:
                // Completion is set on the bound book and persisted through the shelf DAO before
                // the overlay is hidden and the source helper is notified.
                book.completed = 1;
                SqliteShelfDao bookShelfDao = new SqliteShelfDao(context);
                bookShelfDao.updateCompletedFlag(book.ssid);
                // Restores the title visibility that bindBook recorded.
                nameText.setVisibility(textVisibility);
                getCoverDrawable().setDownloading(false);
                getCoverDrawable().setPaused(false);
                loadingInfoLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                BookSourceHelper.getInstance().onBookDownloaded(book.ssid);
                break;
            case MSG_PAUSE:
                if (book.completed == 1) {
                    return;
                }
                getCoverDrawable().setPaused(true);
                getCoverDrawable().setDownloading(false);
                loadSizeText.setVisibility(View.INVISIBLE);
                loadSizeText.setText(String.format("%d%%", progress));
                if (progress >= 0) {
                    progressBar.setProgress(progress);
                }
                loadStateView.setVisibility(View.VISIBLE);
                break;
            case MSG_RESUME:
                if (book.completed == 1) {
                    return;
                }
                getCoverDrawable().setPaused(false);
                getCoverDrawable().setDownloading(true);
                loadStateView.setVisibility(View.INVISIBLE);
                loadSizeText.setText(String.format("%d%%", progress));
                if (progress >= 0) {
                    progressBar.setProgress(progress);
                }
                loadSizeText.setVisibility(View.VISIBLE);
                break;
            case MSG_WAITING:
                loadSizeText.setText("等待下载");
                break;
            case MSG_ERROR:
                getCoverDrawable().setPaused(true);
                getCoverDrawable().setDownloading(false);
                loadSizeText.setVisibility(View.VISIBLE);
                loadSizeText.setText("下载出错");
                loadStateView.setVisibility(View.VISIBLE);
                // The message object is forwarded only when it is a Throwable; otherwise the error
                // handler receives null.
                Throwable e = (msg.obj != null && msg.obj instanceof Throwable)? (Throwable)msg.obj: null;
                BookSourceHelper.getInstance().handleDownloadError(context, book, e);
                break;
            case MSG_SHOW_PROGRESS:
                loadSizeText.setText(String.format("%d%%", progress));
                if (progress >= 0) {
                    progressBar.setProgress(progress);
                }
                break;
            default:
                break;
            }
        }
    };
    private Book book;
    int downX;
    int downY;
    private boolean adjustBookCover = false;
    private CoverBitmapCache coverCacheContainer;
    private BookViewOpenListener longClickListener;
    LayoutInflater inflater;
    private BookDao bookDao;

    /**
     * Unbinds the tile. Methods that read book, including the click, long-click and download
     * callbacks, must not run until a book is bound again.
     */
    public void clearBook() {
        this.book = null;
        this.progress = 0;
    }

    /**
     * In edit mode a click toggles selection. Otherwise it acts on the completion flag: 1 opens
     * the book, 2 resumes the download and 0 cancels it. Sources 12 and 13 first reload the full
     * record through bookDao, stop if none is found, and open through their own helper methods.
     * Placeholders ignore clicks in both modes.
     */
    public void handleClick(View v) {
        if (isInEditMode()) {
            if (isPlaceholder()) {
                return;
            }
            toggleSelected();
        } else {
            if (isPlaceholder()) {
                return;
            }
            if (book != null) {
                if (book.book_source == 12) {
                    if (book.completed == 1) {
                        Book actual = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
                        if (actual == null) {
                            return;
                        }
                        BookSourceHelper.getInstance().openFiveEleBook(context, actual);
                    } else if (book.completed == 2) {
                        eventAdapter.resumeDownload(book.ssid, BookView.this);
                    } else if (book.completed == 0) {
                        eventAdapter.onCancelDownload(book.ssid, BookView.this);
                    }
                } else if (book.book_source == 13) {
                    if (book.completed == 1) {
                        Book actual = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
                        if (actual == null) {
                            return;
                        }
                        BookSourceHelper.getInstance().openCxecsBook(context, actual);
                    } else if (book.completed == 2) {
                        eventAdapter.resumeDownload(book.ssid, BookView.this);
                    } else if (book.completed == 0) {
                        eventAdapter.onCancelDownload(book.ssid, BookView.this);
                    }
                } else {
                    if (book.completed == 1) {
                        eventAdapter.openBook(book.ssid, BookView.this);
                    } else if (book.completed == 2) {
                        eventAdapter.resumeDownload(book.ssid, BookView.this);
                    } else if (book.completed == 0) {
                        eventAdapter.onCancelDownload(book.ssid, BookView.this);
                    }
                }
            }
        }
    }

    /**
     * Wraps handleClick in the instrumentation enter and exit hooks; the click listener on
     * bookViewLayout does the same.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        handleClick(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Requires a bound book whose ssid is not null.
     */
    public boolean isPlaceholder() {
        return book.getSsid().equals(BookShelfFragment.PLACEHOLDER_SSID);
    }

    /**
     * Returns false for the placeholder or when already in edit mode, so the long press is not
     * consumed; otherwise it asks the adapter to enter edit mode.
     */
    @Override
    public boolean onLongClick(View v) {
        if (book.ssid.equals(BookShelfFragment.PLACEHOLDER_SSID)) return false;

        if (isInEditMode()) {
            return false;
        } else {
            eventAdapter.enterEditMode();
        }
        return true;
    }

    public void setEventAdapter(BookActionListener eventAdapter) {
        this.eventAdapter = eventAdapter;
    }

    /**
     * The cover drawable and drag helper exist from construction, while the child views are found
     * later in onFinishInflate.
     */
    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        coverDrawable = new CoverDrawable(this.context);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(Context context) {
        this(context, null);
    }

    /**
     * The drag helper decides whether a gesture becomes a drag and should be taken away from the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);

    }

    /**
     * Outside edit mode the cover mask shows while a finger is down. A release within 5 pixels of
     * the down point on both axes is consumed without reaching the drag helper. Every other event,
     * including ACTION_CANCEL falling through to default, goes to the helper. The method returns
     * true in all cases, so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!editMode) {
                getCoverDrawable().setMaskVisible(true);
            }
            downX = (int) event.getX();
            downY = (int) event.getY();
            break;
        case MotionEvent.ACTION_UP:
            if (!editMode) {
                getCoverDrawable().setMaskVisible(false);
            }
            // A tap that barely moved is consumed without passing it to the drag helper
            if (Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                downX = 0;
                downY = 0;
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (!editMode) {
                getCoverDrawable().setMaskVisible(false);
            }
        default:
            break;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Registers this tile with the adapter while it is attached; onDetachedFromWindow undoes this.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (eventAdapter != null) {
            this.eventAdapter.onAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventAdapter != null) {
            this.eventAdapter.onDetached(this);
        }
    }

    /**
     * The layout must put the back child at index 0 and the front child at index 1. Views are
     * looked up by resource names that ResourceUtil resolves at runtime.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.backView = getChildAt(0);
        this.frontView = getChildAt(1);
        bookViewLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this.context, "id", "bookViewLayout"));
        addImage = (ImageView) findViewById(ResourceUtil.getResId(this.context, "id", "booK_add"));
        coverImage = (ImageView) findViewById(ResourceUtil.getResId(this.context, "id", "book_cover"));
        nameText = (TextView) findViewById(ResourceUtil.getResId(this.context, "id", "book_name"));
        coverNameText = (TextView) findViewById(ResourceUtil.getResId(this.context, "id", "book_name_on_cover"));
        progressText = (TextView) findViewById(ResourceUtil.getResId(this.context, "id", "book_read_progress"));

        editSelectedIcon = (ImageView) findViewById(ResourceUtil.getResId(this.context, "id", "edit_selected"));
        deleterView = (ImageView) findViewById(ResourceUtil.getResId(this.context, "id", "deleter"));
        if (deleterView != null) {
            deleterView.setTag((BookView) getParent());
        }
        loadingInfoLayout = (LinearLayout) findViewById(ResourceUtil.getResId(this.context, "id", "loading_info_layout"));

        progressBar = (RoundProgressBar) findViewById(ResourceUtil.getResId(this.context, "id", "book_progressbar"));
        loadStateView = (ImageView) findViewById(ResourceUtil.getResId(this.context, "id", "load_state"));
        // When a progress bar exists, the tile starts with the pause icon visible and the ring
        // invisible until a download begins.
        if (progressBar != null) {
            loadStateView.setImageResource(ResourceUtil.getResId(this.context, "drawable", "ic_book_shlef_progress_pause"));
            loadStateView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        loadSizeText = (TextView) findViewById(ResourceUtil.getResId(this.context, "id", "load_size"));
        loadSizeText.setVisibility(View.INVISIBLE);

        splitLine = findViewById(ResourceUtil.getResId(this.context, "id", "split_line"));

        bookViewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                handleClick(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A long press on the inner layout goes to the open listener, not to this view's
        // onLongClick, and it is always consumed.
        bookViewLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onOpenBook(BookView.this);
                }
                return true;
            }
        });
    }

    public View getSplitLine() {
        return splitLine;
    }

    public View getCoverView() {
        return coverImage;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * The placeholder gets an empty cover drawable sized to match its parent (-1 is MATCH_PARENT),
     * the add image and hidden text. A real book takes its cover from the remote URL, else from a
     * local cover file, else from a bundled default cover with the title drawn over it.
     * textVisibility records the title visibility that MSG_COMPLETE later restores.
     */
    public void bindBook(Book book, Bitmap coverImage_hold_local, Bitmap coverImage_hold_add) {
        if (book.getSsid().equals(BookShelfFragment.PLACEHOLDER_SSID)) {
            textVisibility = View.GONE;
            coverImage.setBackgroundResource(android.R.color.transparent);
            setCoverSize(-1, -1);
            coverDrawable.setCover(null);
            coverImage.setImageDrawable(coverDrawable);
            addImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.INVISIBLE);
            coverNameText.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            return;
        }
        String bookName = book.getTitleWithoutExt();
        nameText.setText(bookName);
        String coverUrl = book.cover;
        if (!StringUtils.isEmpty(coverUrl)) {
            ActivityUtils.loadImage(this.context, coverUrl, coverImage);
            coverNameText.setVisibility(View.GONE);
        } else {
            File coverFile = ViewUtils.getCoverFile(book);
            if ((coverFile != null) && coverFile.exists()) {
                ActivityUtils.loadImage(this.context, Uri.fromFile(coverFile).toString(), coverImage);
            } else {
                String[] defaultCoverNames = this.context.getResources().getStringArray(R.array.default_book_covers);
                // The default cover is chosen by an index derived from the book object's hashCode,
                // taken modulo the array length.
                String coverName = defaultCoverNames[Math.abs(book.hashCode()) % defaultCoverNames.length];
                int coverID = ResourceUtil.getDrawableId(this.context, coverName);
                Bitmap coverBitmap = NBSBitmapFactoryInstrumentation.decodeResource(this.context.getResources(), coverID);
                coverImage.setImageBitmap(coverBitmap);
                coverNameText.setText(bookName);
                coverNameText.setVisibility(View.VISIBLE);
            }
        }
        progressText.setVisibility(View.VISIBLE);
        textVisibility = View.VISIBLE;
        addImage.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * Scales the cover to the grid item width and keeps the bitmap's aspect ratio; the bitmap
     * width must not be zero. Example: a 300 by 450 bitmap with a 150-pixel grid width gives a
     * height of 450 * 150 / 300 = 225.
     */
    private void resizeCoverToBitmap(Bitmap bg) {
        final int bgWidth = bg.getWidth();
        final int bgHeight = bg.getHeight();
        final int actualWidth = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_width);
        final int actualHeight = (bgHeight * actualWidth) / bgWidth;
        setCoverSize(actualWidth, actualHeight);
    }

    /**
     * The cover image's layout params are cast to RelativeLayout.LayoutParams, so its parent must
     * supply that type.
     */
    private void setCoverSize(int width, int height) {
        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        lp.height = height;
        lp.width = width;
        coverImage.requestLayout();
    }

    public void setCoverBackground(int resId) {
        coverImage.setBackgroundResource(resId);
    }

    /**
     * A negative progress means the value comes from the stored book: startPage over pageNum as a
     * percent, rounded half up, with anything under 1% shown as 1%. Example: start page 5 of 200
     * gives 2.5, shown as 3%; start page 1 of 300 gives 0.33, shown as 1%. A start page of 0 or
     * less, or a page count that is 0 or below the start page, shows the not-read string. A
     * non-negative progress is used as given: 0 shows not read, and 12.3 is rounded up to 13%.
     */
    public void updateReadProgress(Book book, float progress) {
        if (book.ssid.equals(BookShelfFragment.PLACEHOLDER_SSID)) return;
        if (progress < 0) {
            Book actualBook = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
            if (actualBook != null) {
                int startPage = actualBook.startPage;
                int pageNum = actualBook.pageNum;
                if (startPage > 0) {
                    if (pageNum > 0 && pageNum >= startPage) {
                        if (pageNum == startPage) {
                            progressText.setText("已读100%");
                        }
                        double readPercent = (startPage * 1.0 / pageNum) * 100;
                        if (readPercent < 1) {
                            progressText.setText("已读1%");
                        } else {
                            progressText.setText("已读" + new BigDecimal(readPercent).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
                        }
                    } else {
                        progressText.setText(ResourceUtil.getResId(this.context, "string", "not_read"));
                    }
                } else {
                    progressText.setText(ResourceUtil.getResId(this.context, "string", "not_read"));
                }
            }
        } else {
            if (progress == 0) {
                progressText.setText(ResourceUtil.getResId(this.context, "string", "not_read"));
            } else {
                progressText.setText("已读" + (int) Math.ceil(progress) + "%");
            }
        }
    }

    /**
     * 在阅读进度文字处显示来源信息
     *
     * @param subject_author
     *            来源信息
     */
    public void setSubjectAuthor(String subject_author) {
        progressText.setText(subject_author);
    }

    /**
     * @param tv_loadSize
     *            控制进度百分比显示
     */
    public void setTvLoadSize(int tv_loadSize) {
        loadSizeText.setVisibility(tv_loadSize);
    }

    /**
     * 控制中间的暂停键的显示
     *
     * @param iv_loading
     *            显示控制
     */
    public void setIvLoading(int iv_loading) {
        loadStateView.setVisibility(iv_loading);
    }

    public void setOnBookViewLongClickListener(BookViewOpenListener listener) {
        this.longClickListener = listener;
    }

    /**
     * 获取绑定的book信息
     *
     * @return 绑定的book图书
     */
    public Book getBook() {
        return book;
    }

    /**
     * Only the byte count is formatted; book and progress do not affect the label.
     */
    protected String formatLabel(Book book, int totalBytes, int progress) {
        return formatBytes(totalBytes);
    }

    /**
     * Waits on a new background thread, then broadcasts the book id to the resume receiver.
     */
    public void resumeDownload(final Book book) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Exponential back-off, reset once the delay exceeds 32 seconds
                    int sleepMillis;
                    synchronized (BookView.this) {
                        // Counter values 0 to 6 give delays of 500, 1000, 2000 and so on up to
                        // 32000 ms. At counter 7 the delay is 64000 ms; this sleep still happens,
                        // but the counter resets and is incremented to 1, so the next call waits
                        // 1000 ms.
                        sleepMillis = 500 * (1 << retryCount);

                        if (sleepMillis > 32000) {
                            retryCount = 0;
                        }

                        retryCount++;
                    }

                    // If the sleep is interrupted, the exception is printed and the broadcast is
                    // still sent.
                    Thread.currentThread().sleep(sleepMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
                intent.putExtra("bookId", book.getSsid());
                context.sendBroadcast(intent);
                synchronized (BookView.this) {
                    resumeCount++;
                }
            }
        }.start();
    }

    protected ViewGroup getProcessContainer() {
        return this;
    }

    private int resumeCount = 0;

    /**
     * Sets state 2, which clicks treat as resumable and refreshState shows as paused, and persists
     * it. setProgressColor(true) then posts MSG_PAUSE for the pause look. A book that is already
     * complete is left unchanged.
     */
    @Override
    public void onDownloadStarted(String bookSsid) {
        if (book.completed == 1) {
            return;
        }
        book.completed = 2;
        BookShelfDao bookShelfDao = new BookShelfDao(context);
        bookShelfDao.updateCompletedFlag(book.ssid, 2);
        setProgressColor(true);
    }

    /**
     * Changes the overlay directly on the calling thread instead of going through the handler, so
     * it must be called on the UI thread.
     */
    public void resetLoadingState() {
        getCoverDrawable().setDownloading(false);
        getCoverDrawable().setPaused(false);
        loadingInfoLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progress = 0;
    }

    @Override
    public void onDownloadPaused() {

    }

    @Override
    public void onDownloadCancelled() {

    }

    /**
     * State 0 is the downloading state, which a click cancels.
     */
    @Override
    public void onDownloadBegin(String bookSsid) {
        book.completed = 0;
        handler.sendEmptyMessage(MSG_START_DOWNLOAD);
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit reaches T, then formats it with
     * two decimals. Example: 1536 gives 1.50K; 5,000,000 becomes 4,882.81 after one division and
     * 4.77 after two, giving 4.77M. Values below 1024, negatives included, stay in B.
     */
    String formatBytes(int bytes) {
        String[] units = { "B", "K", "M", "G", "T" };
        float fBytes = bytes;
        int unitIndex = 0;
        while (unitIndex < units.length - 1) {
            if (fBytes < 1024) {
                break;
            }
            fBytes /= 1024.0f;
            unitIndex++;
        }
        return SIZE_FORMAT.format(fBytes) + units[unitIndex];
    }

    /**
     * Ignores callbacks for other books. The percent is completedSize * 100 / totalSize,
     * truncated, and is 0 when the total is 0. Example: 30 of 120 gives 25.
     */
    @Override
    public void onDownloadProgress(String bookSsid, long completedSize, long totalSize, long speed) {
        if (!bookSsid.equals(book.ssid)) {
            return;
        }

        totalBytes = totalSize;
        progress = totalBytes == 0 ? 0 : (int) ((completedSize * 100) / (float) totalSize);
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * true posts MSG_PAUSE and false posts MSG_RESUME.
     */
    public void setProgressColor(boolean setInProgress) {
        if (setInProgress) {
            handler.sendEmptyMessage(BookView.MSG_PAUSE);
        } else {
            handler.sendEmptyMessage(BookView.MSG_RESUME);
        }
    }

    /**
     * MSG_COMPLETE is posted first, then pending progress, pause and resume messages are removed
     * so none of them run after it, and the task is removed from the download controller.
     */
    @Override
    public void onDownloadComplete(String fileSsid) {
        String bookSsid = String.valueOf(book.ssid);
        if (!fileSsid.equals(bookSsid)) {
            return;
        }
        handler.sendEmptyMessage(MSG_COMPLETE);

        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_PAUSE);
        handler.removeMessages(MSG_RESUME);
        DownloadController.getInstance().removeTask(bookSsid);
    }

    /**
     * Errors for a finished book are ignored, and FileAlreadyExistException is treated as a
     * finished download. Any other error sets state 2, so a click resumes, and posts MSG_ERROR
     * carrying the exception.
     */
    @Override
    public void onDownloadError(String bookSsid, Throwable e) {
        if (!bookSsid.equals(book.ssid)) {
            return;
        }

        if (book.completed == 1) {
            return;
        }

        if (e instanceof FileAlreadyExistException) {
            onDownloadComplete(bookSsid);
            return;
        }

        book.completed = 2;
        handler.obtainMessage(MSG_ERROR, e).sendToTarget();
    }

    @Override
    public void onDownloadWaiting(String bookSsid) {
        handler.sendEmptyMessage(MSG_WAITING);
    }

    @Override
    public void sendBookInfo() {
        String bookFileInfo = BookFileLocator.getFileInfo(book);
        handler.obtainMessage(MSG_REFRESH_STATE, bookFileInfo).sendToTarget();
    }

    /**
     * Uses the same percent rule as onDownloadProgress but does not check the book id. On a mobile
     * network, with download mode 1 and the URL not allowed on mobile, it posts the pause look
     * instead of the progress. It always returns false.
     */
    @Override
    public boolean onDownloadProgressUpdate(String url, Context context, long jindu_current, long jindu_total) {
        totalBytes = jindu_total;
        progress = totalBytes == 0 ? 0 : (int) ((float) (jindu_current * 100L) / jindu_total);
        if (NetworkUtil.isMobileNetwork(this.context) && DownloadController.downloadMode == 1
                && !DownloadController.getInstance().isAllowedOnMobile(url)) {
            handler.sendEmptyMessage(MSG_PAUSE);
        } else {
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
        return false;
    }

    public void onProgressReset(int progress) {

    }

    /**
     * Entering edit mode on a real book shows the mask and the selection icon, and hides the pause
     * icon while the loading overlay is visible. Leaving edit mode, or any placeholder, hides them
     * and shows the pause icon. Leaving edit mode also clears the selection, which notifies the
     * adapter.
     */
    public void setInEditMode(boolean edit) {
        editMode = edit;
        if (edit && !isPlaceholder()) {
            getCoverDrawable().setMaskVisible(true);
            editSelectedIcon.setVisibility(View.VISIBLE);
            if (loadingInfoLayout.getVisibility() == View.VISIBLE) {
                loadStateView.setVisibility(View.INVISIBLE);
            }
        } else {
            getCoverDrawable().setMaskVisible(false);
            editSelectedIcon.setVisibility(View.GONE);
            loadStateView.setVisibility(View.VISIBLE);
        }
        // This reads the editMode field, set from the edit argument above, so a placeholder is
        // hidden only in edit mode.
        if (editMode && isPlaceholder()) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
        if (!edit) {
            setBookSelected(edit);
        }
    }

    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    /**
     * Selection is stored only as the selected state of the edit icon.
     */
    @Override
    public boolean isSelected() {
        return editSelectedIcon.isSelected();
    }

    /**
     * Requires the event adapter, which is told of every change, deselection included.
     */
    public void setBookSelected(boolean isSelected) {
        editSelectedIcon.setSelected(isSelected);
        eventAdapter.onBookSelectionChanged(book, isSelected);
    }

    public void toggleSelected() {
        boolean selected = !isSelected();
        setBookSelected(selected);
    }

    /**
     * Two fixed decimals with digit grouping, as used by formatBytes.
     */
    private final static DecimalFormat SIZE_FORMAT = new DecimalFormat("#,##0.00");

    public void setBookDao(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    /**
     * Splits the value by 1024 and by 1024 * 1024 and appends one truncated decimal digit.
     * Example: 1536 gives 1 remainder 512, and 512 * 10 / 1024 = 5, so 1.5k; 3,145,728 gives 3.0M;
     * 500 gives 500b.
     */
    public String formatSize(long kbSize) {
        StringBuilder result = new StringBuilder();
        long kLength = kbSize / 1024;
        if (kLength > 0) {
            long mLength = kbSize / (1024 * 1024);
            if (mLength > 0) {
                long mStore = kbSize % (1024 * 1024);
                result.append(mLength);
                result.append(".");
                result.append(mStore * 10 / (1024 * 1024));
                result.append("M");
            } else {
                long kStore = kbSize % 1024;
                result.append(kLength);
                result.append(".");
                result.append(kStore * 10 / 1024);
                result.append("k");
            }
        } else {
            result.append(kbSize).append("b");
        }
        return result.toString();
    }

    public boolean isAdjustBookCover() {
        return adjustBookCover;
    }

    public void setAdjustBookCover(boolean adjustBookCover) {
        this.adjustBookCover = adjustBookCover;
    }

    public void setCoverCacheContainer(CoverBitmapCache coverCacheContainer) {
        this.coverCacheContainer = coverCacheContainer;
    }

    public OnSwipeListener getOnSwipeListener() {
        return swipeListener;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    protected int getProcessLayoutId() {
        return ResourceUtil.getResId(context, "layout", "book_dl_process");
    }

    public CoverDrawable getCoverDrawable() {
        return coverDrawable;
    }

    public void setCoverDrawable(CoverDrawable coverDrawable) {
        this.coverDrawable = coverDrawable;
    }

    /**
     * Rebuilds the overlay from the stored completion state: 0 shows the progress, 2 shows the
     * pause look, and 1 posts completion, which again persists the flag and notifies the source
     * helper. Any other value changes nothing. Visibility is set right away, while the posted
     * messages run later.
     */
    public void refreshState() {
        if (book == null) return;
        if (book.getCompleted() == 0) {
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            loadingInfoLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (book.getCompleted() == 2) {
            handler.sendEmptyMessage(MSG_PAUSE);
            loadingInfoLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (book.getCompleted() == 1) {
            handler.sendEmptyMessage(MSG_COMPLETE);
            loadingInfoLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
