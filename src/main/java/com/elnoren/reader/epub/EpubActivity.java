package com.elnoren.reader.epub;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.router.reader.bean.CBook;

/**
 * Reads an EPUB, TXT or PDZX book given as CReader.ARGS_CBOOK: the EpubViewModel opens the
 * document (layout, fonts, catalogue, last position) and then pages it into the page view.
 */
public class EpubActivity extends AppCompatActivity implements EpubViewModel.PageCallback {

    private EpubViewModel viewModel;
    private BookPageView pageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = new BookPageView(this);
        setContentView(pageView);

        CBook book = getIntent().getParcelableExtra(CReader.ARGS_CBOOK);
        if (book == null) {
            finish();
            return;
        }
        viewModel = ViewModelProviders.of(this).get(EpubViewModel.class);
        viewModel.setCallback(this);
        viewModel.getReaderState().setBook(book);
        viewModel.getReaderState().setRenderer(pageSettings());
        viewModel.loadReadingData().observe(this, new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource2<Object[]> result) {
                if (result == null || result.isLoading()) {
                    return;
                }
                if (result.isError()) {
                    onOpenFailed(result.getMessage());
                } else {
                    viewModel.requestPages();
                }
            }
        });
    }

    /**
     * The page the engine lays the book out on: the page view's size (the screen's while the view
     * is not yet laid out), with the reader's page paddings and the default theme's colours.
     */
    private ReaderSettings pageSettings() {
        ReaderSettings settings = new ReaderSettings();
        int width = pageView.getWidth() > 0 ? pageView.getWidth() : DeviceUtil.getScreenWidth(this);
        int height = pageView.getHeight() > 0 ? pageView.getHeight() : DeviceUtil.getScreenHeight(this);
        settings.setPageRect(new Rect(0, 0, width, height));
        int top = getResources().getDimensionPixelSize(R.dimen.lib_reader_page_padding_top);
        int bottom = getResources().getDimensionPixelSize(R.dimen.lib_reader_page_padding_bottom);
        settings.setPaddingLeft(top);
        settings.setPaddingTop(top);
        settings.setPaddingRight(top);
        settings.setPaddingBottom(bottom);
        settings.setTextColor(ReaderSettings.getForegroundColor(this, settings.getTheme()));
        settings.setBackgroundColor(ReaderSettings.getBackgroundColor(this, settings.getTheme()));
        return settings;
    }

    private void onOpenFailed(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onContentEmpty() {
        onOpenFailed(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewModel != null) {
            viewModel.savePreference();
        }
    }
}
