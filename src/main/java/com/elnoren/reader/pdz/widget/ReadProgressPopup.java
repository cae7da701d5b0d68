/*
 * Bottom popup with a seek bar for moving through a book's pages and a button labelled current/end
 * page. updateProgress must be called with a Book before the user drags, since onProgressChanged
 * reads its start and end pages. The bar's range is endPage - startPage and its value is the
 * offset from startPage. Dragging reports each user move to the ProgressListener with force false,
 * and releasing reports the final position with force true; the button forwards to onGotoPage.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.Book;

/**
 * 阅读进度弹出层
 */
public class ReadProgressPopup extends BasePopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private Button gotoPageButton;

    private Book book;

    private ProgressListener progressListener;

    /**
     * onProgressSelected receives the raw bar value, the page offset from startPage, not a page
     * number.
     */
    public interface ProgressListener {
        void onGotoPage();

        void onProgressSelected(int progress, boolean force);
    }


    public ReadProgressPopup(Context context) {
        super(context);
    }

    @Override
    protected void setupWindow() {
        // Full width and content height, focusable and outside-touchable, on a transparent
        // background with a bottom slide animation style.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setAnimationStyle(R.style.lib_reader_pdz_popupwindow_bottom_anim);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lib_reader_pdz_popup_read_progress;
    }

    @Override
    protected void initContent(View contentView) {
        seekBar = contentView.findViewById(R.id.sb_setting_read_progress);
        gotoPageButton = contentView.findViewById(R.id.btn_goto_page);
    }

    @Override
    protected void bindEvents() {
        gotoPageButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
    }

    public void updateProgress(Book book) {
        this.book = book;

        // Example: startPage 1 and endPage 200 give a max of 199.
        seekBar.setMax(this.book.getEndPage() - this.book.getStartPage());

        int pageNo = this.book.getCurrentPage().getPageNo();
        int pageType = this.book.getCurrentPage().getPageType();
        // Page types below 6 pin the bar to 1 and above 6 to its end (endPage - startPage); only
        // type 6 keeps the real page number.
        if (pageType < 6) {
            pageNo = 1;
        } else if (pageType > 6) {
            pageNo = this.book.getEndPage() - this.book.getStartPage();
        }

        // For type 6, page 50 with startPage 1 sets progress 49; other types set the pinned value
        // directly.
        seekBar.setProgress(pageType == 6 ? pageNo - this.book.getStartPage() : pageNo);

        // For page types other than 6 the button shows the raw bar value here, while
        // onProgressChanged shows progress + startPage, so the two labels can differ for the same
        // position.
        gotoPageButton.setText(String.format("%d/%d", pageNo, this.book.getEndPage()));
    }

    public void showPopup() {
        // Nothing is shown when the context is not an AppCompatActivity; the decor view serves
        // only as the anchor for the bottom-aligned window.
        if (this.context instanceof AppCompatActivity) {
            super.showAtLocation(((AppCompatActivity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_goto_page) {
            if (progressListener != null) {
                progressListener.onGotoPage();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Converts the offset back to a page: progress 49 with startPage 1 shows 50/200.
            int pageNo = progress + book.getStartPage();
            gotoPageButton.setText(String.format("%d/%d", pageNo, book.getEndPage()));

            if (null != progressListener) {
                progressListener.onProgressSelected(seekBar.getProgress(), false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (null != progressListener) {
            progressListener.onProgressSelected(seekBar.getProgress(), true);
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

}
