/*
 * Shows the menu that pops up over a long-pressed passage in the EPUB reader, with copy, draw or
 * delete underline, write note and share buttons. The host places it with setArrowUp and then
 * setArrowLocation, and feeds it the pressed note through initData and the page view through
 * setBookView. The shared DrawLineController supplies the selected text, deletes underlines and
 * reloads the page. Sharing fills an off-screen layout with the text, user name, date, cover and
 * book name, draws it into a bitmap and writes that to external storage as a JPEG, while
 * changeTheme picks a menu background from the reader's background colour.
 */
package com.elnoren.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.document.BookNote;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderCallback;
import com.elnoren.reader.view.BookView;
import com.elnoren.util.AccountUtils;
import com.elnoren.util.BookFileLocator;
import com.elnoren.util.EpubParser;
import com.gartetor.R;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

@NBSInstrumented
public class EpubContentLongPressPopupWindow extends PopupWindow {
    private static final String TAG = EpubContentLongPressPopupWindow.class.getSimpleName();
    private Context mContext;
    private ReaderCallback actionListener;
    private TextView copyTv, drawLineTv, shareTv, writeNoteTv,
            shareAuthorTv, shareBookAuthorTv, shareTimeTv, shareContentTv,
            shareBookNameTv;
    private ImageView arrowDownIv;
    private ImageView arrowUpIv;
    private View shareView;
    /**
     * 分享 图文混排布局
     */
    private ScrollView shareRootLayout;
    private ImageView shareBookCoverIv, shareQrCodeIv;
    private LinearLayout bgLayout;
    private DrawLineController drawLineController;
    private BookReaderInfo mBookReaderInfo;
    private BookView mBookView;
    /**
     * Chosen by setArrowUp and read by setArrowLocation, so setArrowUp must run first for the
     * right arrow to be placed.
     */
    private boolean up;
    /**
     * The note under the press, set by initData; getText returns its text in Normal mode, and the
     * delete action needs it to be non-null.
     */
    private BookNote mBookNote;
    /**
     * Set by initData; when true, the draw-line button deletes the existing underline instead of
     * refreshing the selection.
     */
    private boolean isDeleteLine;
    /**
     * Decoded once in initView and used only for its width, so each arrow can be centred on the
     * touch point.
     */
    private Bitmap arrowBitmap;
    private int screenWidth;
    /**
     * Reset and set by getBitmapByView; it is true only when the last share image was written and
     * closed without an IOException, and sendShare reads it right after.
     */
    private boolean shareImageSaved;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == copyTv) {
                String content = getText();
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
                ToastUtils2.showShortToast(mContext, "复制成功");
            } else if (v == drawLineTv) {
                // The popup is dismissed before either branch runs, so it is no longer shown while
                // the page is redrawn.
                dismiss();
                if (isDeleteLine && mBookNote != null) {
                    // A positive count means rows were removed; only then is the current page
                    // reloaded, on a new thread so the UI thread is not blocked. A count of zero
                    // changes nothing on screen.
                    int result = drawLineController.deleteLineByBookNote(mBookNote);
                    if (result > 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                drawLineController.reLoadCurrentPage();
                            }
                        }.start();
                        Log.e(TAG, "删除划线结果: " + String.valueOf(result));
                    }
                } else {
                    // With no existing underline, the book view is told to refresh its current
                    // selection.
                    mBookView.refreshSelection();
                }
            } else if (v == writeNoteTv) {
                ToastUtils2.showShortToast(mContext, "写笔记");
            } else if (v == shareTv) {
                sendShare(getText());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public EpubContentLongPressPopupWindow(Context context, int layoutId) {
        super(context);
        mContext = context;
        // The context must implement ReaderCallback, or this cast throws ClassCastException; the
        // reader info is read from it once, here.
        actionListener = (ReaderCallback) mContext;
        mBookReaderInfo = actionListener.getBookReaderInfo();
        // mBookView is still null at this point, so setBookView calls initDrawLineController again
        // to pass the view on.
        initDrawLineController(mContext);
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bookNoteMenuView = mLayoutInflater.inflate(layoutId, null);
        setContentView(bookNoteMenuView);
        initView(bookNoteMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // -2 is WRAP_CONTENT, so the popup's height follows the inflated menu while its width
        // spans the parent.
        setHeight(-2);
    }

    private void initDrawLineController(Context context) {
        // The controller is built only once; later calls only hand it the current book view and
        // reader info again.
        if (drawLineController == null) {
            drawLineController = new DrawLineController(context);
        }
        drawLineController.setBookView(mBookView);
        drawLineController.setBookReaderInfo(mBookReaderInfo);
    }

    private void initView(View popWindowView) {
        shareTv = (TextView) popWindowView.findViewById(R.id.shareTv);
        drawLineTv = (TextView) popWindowView.findViewById(R.id.drawLineTv);
        copyTv = (TextView) popWindowView.findViewById(R.id.copyTv);
        writeNoteTv = (TextView) popWindowView.findViewById(R.id.writeNoteTv);
        bgLayout = (LinearLayout) popWindowView.findViewById(R.id.read_progress_bg_layout);
        arrowDownIv = (ImageView) popWindowView.findViewById(R.id.arrowDownIv);
        arrowUpIv = (ImageView) popWindowView.findViewById(R.id.arrowUpIv);
        arrowBitmap = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.popup_window_arrow_up);
        screenWidth = DensityUtil.getScreenWidth(mContext);
        // The share layout is inflated but never attached to a window; sendShare measures and lays
        // it out by hand before drawing it.
        initShareViewLayout();
        shareTv.setOnClickListener(onClickListener);
        drawLineTv.setOnClickListener(onClickListener);
        copyTv.setOnClickListener(onClickListener);
        writeNoteTv.setOnClickListener(onClickListener);
    }

    public void setArrowUp(boolean up) {
        this.up = up;
        arrowUpIv.setVisibility(up ? View.VISIBLE : View.GONE);
        arrowDownIv.setVisibility(up ? View.GONE : View.VISIBLE);
    }

    /**
     * locations[0] is the touch x. The menu is centred on it and then clamped to the screen: with
     * a measured width of 400 and a screen width of 1080, x = 500 gives leftMargin 300; x = 900
     * gives 700, and since 700 + 400 >= 1080 it becomes 1080 - 400 - marginLeft; x = 150 gives 150
     * - 200 <= 0, so the reader's left margin is used.
     */
    public void setArrowLocation(int[] locations) {
        if (up) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowUpIv.getLayoutParams();
            // The arrow's left edge sits half its width left of x, so its middle lies on the touch
            // point whatever the menu's clamping does.
            layoutParams.leftMargin = locations[0] - arrowBitmap.getWidth() / 2;
            arrowUpIv.setLayoutParams(layoutParams);

            ViewGroup.MarginLayoutParams bgLayoutParams = (ViewGroup.MarginLayoutParams) bgLayout.getLayoutParams();
            if (locations[0] - getPopWindowWidth() / 2 > 0) {
                bgLayoutParams.leftMargin = locations[0] - getPopWindowWidth() / 2;
                if (bgLayoutParams.leftMargin + getPopWindowWidth() >= screenWidth) {
                    bgLayoutParams.leftMargin = screenWidth - getPopWindowWidth() - EpubParser.getInstance(mContext)
                            .getMarginLeft();
                }
            } else {
                bgLayoutParams.leftMargin = EpubParser.getInstance(mContext).getMarginLeft();
            }
            bgLayout.setLayoutParams(bgLayoutParams);
        } else {
            // Same placement as the upward branch, applied to the downward arrow.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowDownIv.getLayoutParams();
            layoutParams.leftMargin = locations[0] - arrowBitmap.getWidth() / 2;
            arrowDownIv.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams bgLayoutParams = (ViewGroup.MarginLayoutParams) bgLayout.getLayoutParams();
            if (locations[0] - getPopWindowWidth() / 2 > 0) {
                bgLayoutParams.leftMargin = locations[0] - getPopWindowWidth() / 2;
                if (bgLayoutParams.leftMargin + getPopWindowWidth() >= screenWidth) {
                    bgLayoutParams.leftMargin = screenWidth - getPopWindowWidth() - EpubParser.getInstance(mContext)
                            .getMarginLeft();
                }
            } else {
                bgLayoutParams.leftMargin = EpubParser.getInstance(mContext).getMarginLeft();
            }
            bgLayout.setLayoutParams(bgLayoutParams);
        }
    }

    public void initData(BookNote bookNote, boolean isExitDraw) {
        isDeleteLine = isExitDraw;
        mBookNote = bookNote;
        if (isDeleteLine) {
            drawLineTv.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.epub_delete_line_white), null, null);
            drawLineTv.setText("删除划线");
        } else {
            drawLineTv.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.epub_draw_line_white), null, null);
            drawLineTv.setText("划线");
        }
    }

    public void setBookView(BookView mBookView) {
        this.mBookView = mBookView;
        initDrawLineController(mContext);
    }

    private void setWhiteTheme() {
        mContext.getResources().getColor(R.color.color_999999);
        mContext.getResources().getColorStateList(R.color.font_set_white_selector);
    }

    private void setDarkTheme() {
        mContext.getResources().getColor(R.color.normal_black);
        mContext.getResources().getColorStateList(R.color.font_set_selector);
    }

    /**
     * The reader's background colour is compared with four resource colours, and the matching one
     * picks the menu background drawable; any other colour leaves the current background as it is.
     */
    public void changeTheme() {
        int bgColor = mBookReaderInfo.readerSettings.getBackgroundColor();
        if (mContext.getResources().getColor(R.color.color_f5f6f8) == bgColor) {
            bgLayout.setBackgroundResource(R.drawable.epub_white);
            setDarkTheme();
        } else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == bgColor) {
            bgLayout.setBackgroundResource(R.drawable.epub_dark);
            setWhiteTheme();
        } else if (mContext.getResources().getColor(R.color.color_faf3e3) == bgColor) {
            bgLayout.setBackgroundResource(R.drawable.epub_yellow);
            setDarkTheme();
        } else if (mContext.getResources().getColor(R.color.color_add0b2) == bgColor) {
            bgLayout.setBackgroundResource(R.drawable.epub_green);
            setDarkTheme();
        }
    }

    /**
     * A fixed 75 dp converted to pixels for this screen's density, not a measured value.
     */
    public int getPopWindowHeight() {
        return DensityUtil.dip2px(mContext, 75.0F);
    }

    /**
     * The menu is measured with no size limits on each call, so this gives its natural content
     * width even before it has been laid out.
     */
    public int getPopWindowWidth() {
        bgLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return bgLayout.getMeasuredWidth();
    }

    /**
     * Returns the laid-out width of the menu background rather than the popup's own width, so it
     * is 0 until a layout pass has happened.
     */
    public int getWidth() {
        return bgLayout.getWidth();
    }

    public void setReadListener(ReaderCallback actionListener) {
        this.actionListener = actionListener;
    }

    private String getText() {
        // In Normal mode with a pressed note, the stored note text is used; otherwise the text
        // comes from the lines currently selected on the page.
        if (drawLineController.getMode() == BookView.Mode.Normal.ordinal() && mBookNote != null) {
            return mBookNote.getNote();
        }
        return drawLineController.getSelectTextLines();
    }

    /**
     * 初始化 分享的布局
     */
    private void initShareViewLayout() {
        shareView = LayoutInflater.from(mContext).inflate(R.layout.epub_share_layout, null);
        shareContentTv = (TextView) shareView.findViewById(R.id.shareContentTv);
        shareRootLayout = (ScrollView) shareView.findViewById(R.id.shareRoot);
        // Turns on the drawing cache at high quality so buildDrawingCache in sendShare can render
        // the layout.
        shareRootLayout.setDrawingCacheEnabled(true);
        shareQrCodeIv = (ImageView) shareView.findViewById(R.id.shareBookQrCodeIv);
        shareRootLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        shareAuthorTv = (TextView) shareView.findViewById(R.id.shareAuthor);
        shareBookAuthorTv = (TextView) shareView.findViewById(R.id.shareBookAuthor);
        shareTimeTv = (TextView) shareView.findViewById(R.id.shareTime);
        shareBookNameTv = (TextView) shareView.findViewById(R.id.shareBookName);
        shareBookCoverIv = (ImageView) shareView.findViewById(R.id.shareBookCover);
    }

    private void sendShare(String content) {
        shareContentTv.setText(content);
        shareAuthorTv.setText(AccountUtils.getUserName());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        shareTimeTv.setText(simpleDateFormat.format(new Date()));
        File bookCover = BookFileLocator.getCoverFile(mBookReaderInfo.bookId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the cover at half size on each side, so an 800x1200 cover becomes 400x600 and
        // uses a quarter of the memory.
        options.inSampleSize = 2;
        // The cover's path comes from the book id; the decoded bitmap is shown in the share
        // layout.
        Bitmap oldBitmap = NBSBitmapFactoryInstrumentation.decodeFile(bookCover.getAbsolutePath(), options);
        shareBookCoverIv.setImageBitmap(oldBitmap);

        String bookName = mBookReaderInfo.bookInfo.getFilePath();
        if (!StringUtils.isEmpty(bookName)) {
            // Keeps the file name between the last '/' and the last '.'. For example,
            // "/a/b/book.epub" becomes "book". A file name without a '.' is kept whole.
            int nameStart = bookName.lastIndexOf("/") + 1;
            int nameEnd = bookName.lastIndexOf(".");
            bookName = bookName.substring(nameStart, nameEnd > nameStart ? nameEnd : bookName.length());
        }
        shareBookNameTv.setText(bookName);
        // The detached layout gets the exact screen width and an unlimited height, then is laid
        // out at its measured height, so the whole text appears in the image however long it is.
        shareRootLayout.measure(View.MeasureSpec.makeMeasureSpec(DensityUtil.getScreenWidth(mContext), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        shareRootLayout.layout(0, 0, DensityUtil.getScreenWidth(mContext), shareRootLayout.getMeasuredHeight());
        shareRootLayout.buildDrawingCache(true);
        Bitmap bitmap = getBitmapByView(shareRootLayout);
        // The bitmap is only needed while getBitmapByView writes it to disk, so it is recycled
        // straight away.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Success is reported only when the image file was written; on failure nothing is shown.
        if (shareImageSaved) {
            ToastUtils2.showShortToast(mContext, "转发成功");
        }
    }

    /**
     * The view is drawn onto a new ARGB_8888 canvas the size of its last layout, and the result is
     * written to scrollView.jpg in an epub_share_folder directory under external storage. Each
     * call overwrites that same file. The bitmap is returned to the caller, which owns it and must
     * recycle it.
     */
    public Bitmap getBitmapByView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            Log.d(TAG, "实际高度:" + h);
        }

        bitmap = Bitmap.createBitmap(scrollView.getWidth(), scrollView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);

        String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/epub_share_folder";
        File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "/epub_share_folder");
        if (!dirFile.exists()) {
            // Creates every missing parent directory, so the file can be created below.
            dirFile.mkdirs();
        }

        BufferedOutputStream bos = null;
        // Cleared before writing, so a failed attempt never leaves the flag from an earlier share.
        shareImageSaved = false;
        try {
            File file = new File(fileDir + "/scrollView.jpg");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(outStream);
            // JPEG at quality 100 carries no transparency, so any transparent pixels in the layout
            // become black in the saved image.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            shareImageSaved = true;
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            // Closes the stream even when an exception happened before the close call inside the
            // try.
            IOUtils.closeQuietly(bos);
        }
        return bitmap;
    }

}
