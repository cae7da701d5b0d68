/*
 * Builds and drives the reader's bottom control bar. A row of tab buttons picks one of three
 * panels in a flipper, and every control forwards the user's action to a host BottomBarCallback.
 * The host also pushes state back in: setPageRange and setPagePosition move the page seek bar, and
 * the listener from getOnSettingsChangedListener applies saved settings and the colour theme. Most
 * refresh paths read the theme, pages and book through the callback's session, so
 * setBottomBarCallback must run before the first click, page update or settings push. A theme
 * value of 3 selects the night icons and drawables, and any other value selects the day ones.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.db.EpubDataManager;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.widget.TextZoomLevelView;
import com.elnoren.reader.util.FontUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BottomBar extends FrameLayout {
    /**
     * Host that receives every action. It is null until setBottomBarCallback runs, and the click,
     * seek and refresh paths all call it, so it must be set before the bar is used.
     */
    private BottomBarCallback callback;
    /**
     * Spacer view whose height the host sets through setPlaceHolderViewHeight.
     */
    private View placeHolderView;
    /**
     * Child 0 is shown by the paging tab, child 1 by the page-style tab and child 2 by the
     * text-level tab; updatePanelIcons uses the same numbers to pick the highlighted tab.
     */
    private ViewFlipper panelFlipper;
    private AppCompatImageButton navigationButton;
    private AppCompatImageButton pagingButton;
    private AppCompatTextView chapterText;
    private AppCompatImageButton prevPageButton;
    private AppCompatImageButton nextPageButton;
    private AppCompatSeekBar pagingSeekBar;
    private AppCompatTextView pagingPercentText;
    private AppCompatImageButton pageStyleButton;
    private AppCompatImageView brightnessLowIcon;
    private AppCompatImageView brightnessHighIcon;
    private AppCompatSeekBar brightnessSeekBar;
    private AppCompatImageButton styleButton;
    private AppCompatImageButton style1Button;
    private AppCompatImageButton style2Button;
    private AppCompatImageButton style3Button;
    private AppCompatImageButton textLevelButton;
    private AppCompatImageView textLevelDownIcon;
    private AppCompatImageView textLevelUpIcon;
    private TextZoomLevelView textZoomLevelView;
    private SwitchCompat flipModeSwitch;
    private AppCompatTextView fontSetText;
    private AppCompatTextView fontSetNameText;
    private AppCompatTextView flipModeText;

    /**
     * Dispatches every button, the font row and the flip-mode switch by view id, then refreshes
     * the paging style once for whichever control was hit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The instrumentation enter and exit calls bracket the whole handler, so any early
            // return added inside it would skip the exit call.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.ib_navigation) {
                callback.toggleNavigation();
            } else if (id == R.id.ib_paging) {
                // Each tab switches the flipper first and then re-highlights from
                // getDisplayedChild, so the highlighted icon always follows the child actually
                // shown.
                panelFlipper.setDisplayedChild(0);
                updatePanelIcons(panelFlipper.getDisplayedChild());
            } else if (id == R.id.ib_page_style) {
                panelFlipper.setDisplayedChild(1);
                updatePanelIcons(panelFlipper.getDisplayedChild());
            } else if (id == R.id.ib_text_level) {
                panelFlipper.setDisplayedChild(2);
                updatePanelIcons(panelFlipper.getDisplayedChild());
            } else if (id == R.id.ib_style) {
                // The buttons ib_style through ib_style3 map to page styles 0, 1, 2 and 3, the
                // same numbers the settings listener reads back as themes.
                callback.setPageStyle(0);
            } else if (id == R.id.ib_style1) {
                callback.setPageStyle(1);
            } else if (id == R.id.ib_style2) {
                callback.setPageStyle(2);
            } else if (id == R.id.ib_style3) {
                callback.setPageStyle(3);
            } else if (id == R.id.ib_prev_page) {
                callback.prevPage();
            } else if (id == R.id.ib_next_page) {
                callback.nextPage();
            } else if (id == R.id.fontSetNameTv) {
                // Passes the renderer's current font name as the id, so the host can mark the font
                // already in use.
                callback.selectFont(getCurrentFontSelectObjectId());
            } else if (id == R.id.sc_flip_mode) {
                // A click on a switch arrives after it has toggled, so isChecked is the new state:
                // checked sends the SIMULATION ordinal and unchecked sends the SLIDE ordinal.
                callback.setFlipMode((flipModeSwitch.isChecked() ? PageMode.SIMULATION : PageMode.SLIDE).ordinal());
            }
            // Runs for every id, including ones not matched above. It recomputes the arrow icons
            // and enabled state from the current seek position and re-colours the percent text for
            // the renderer's theme.
            refreshPagingStyle();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Converts the zoom view's level index to a font size through FontUtil before it reaches the
     * host, so setTextZoom receives a size and not an index.
     */
    private TextZoomLevelView.OnTextZoomLevelChangeListener textZoomListener = new TextZoomLevelView.OnTextZoomLevelChangeListener() {
        @Override
        public void onTextZoomLevelChanged(int level) {
            callback.setTextZoom(FontUtil.getFontSize(level));
        }
    };

    /**
     * Handles both seek bars. The paging bar previews while dragging and jumps on release; the
     * brightness bar applies while dragging and saves on release.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // For the paging bar, the text is rewritten on every progress change, including ones
            // made by setProgress and setMax, so the label never lags behind the bar.
            if (seekBar.equals(pagingSeekBar)) {
                // Dragging only updates the arrows and label; the actual page change waits for
                // onStopTrackingTouch, so a drag through many pages triggers a single gotoPage.
                if (fromUser) {
                    refreshPagingStyle();
                }
                updatePagingText();
            } else if (seekBar.equals(brightnessSeekBar)) {
                // The fromUser check keeps programmatic changes, such as the settings listener's
                // setProgress, from sending the brightness back to the host.
                if (fromUser) {
                    callback.setBrightness(brightnessSeekBar.getProgress());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.equals(pagingSeekBar)) {
                // The progress is a zero-based page position, in the same scale as setPageRange's
                // position argument.
                callback.gotoPage(seekBar.getProgress());
            } else if (seekBar.equals(brightnessSeekBar)) {
                // The brightness is saved once, at the end of the drag, while setBrightness has
                // already applied each intermediate value.
                callback.saveBrightness();
            }
        }
    };

    public BottomBar(@NonNull Context context) {
        this(context, null);
    }

    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the bar layout into this FrameLayout and binds each control to the shared
     * listeners. The constructor calls it, so it runs before any callback exists, and it must not
     * trigger any path that calls the callback.
     */
    public void initViews() {
        inflate(getContext(), R.layout.lib_reader_activity_epub_bottom_bar, this);

        panelFlipper = (ViewFlipper) findViewById(R.id.vf_bottom_panel);

        navigationButton = (AppCompatImageButton) findViewById(R.id.ib_navigation);
        navigationButton.setOnClickListener(clickListener);
        pagingButton = (AppCompatImageButton) findViewById(R.id.ib_paging);
        pagingButton.setOnClickListener(clickListener);

        chapterText = (AppCompatTextView) findViewById(R.id.tv_chapter);

        prevPageButton = (AppCompatImageButton) findViewById(R.id.ib_prev_page);
        prevPageButton.setOnClickListener(clickListener);
        nextPageButton = (AppCompatImageButton) findViewById(R.id.ib_next_page);
        nextPageButton.setOnClickListener(clickListener);
        pagingSeekBar = (AppCompatSeekBar) findViewById(R.id.sb_paging);
        pagingSeekBar.setOnSeekBarChangeListener(seekBarListener);
        pagingPercentText = (AppCompatTextView) findViewById(R.id.tv_paging_percent);

        pageStyleButton = (AppCompatImageButton) findViewById(R.id.ib_page_style);
        pageStyleButton.setOnClickListener(clickListener);

        brightnessLowIcon = (AppCompatImageView) findViewById(R.id.iv_brightness_low);
        brightnessHighIcon = (AppCompatImageView) findViewById(R.id.iv_brightness_high);
        brightnessSeekBar = (AppCompatSeekBar) findViewById(R.id.sb_brightness);
        // The brightness listener is attached only after initBrightness has set the starting
        // progress, so that first setProgress never reaches the listener.
        initBrightness();
        brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);

        styleButton = (AppCompatImageButton) findViewById(R.id.ib_style);
        styleButton.setOnClickListener(clickListener);
        style1Button = (AppCompatImageButton) findViewById(R.id.ib_style1);
        style1Button.setOnClickListener(clickListener);
        style2Button = (AppCompatImageButton) findViewById(R.id.ib_style2);
        style2Button.setOnClickListener(clickListener);
        style3Button = (AppCompatImageButton) findViewById(R.id.ib_style3);
        style3Button.setOnClickListener(clickListener);

        textLevelButton = (AppCompatImageButton) findViewById(R.id.ib_text_level);
        textLevelButton.setOnClickListener(clickListener);
        textLevelDownIcon = (AppCompatImageView) findViewById(R.id.iv_text_level_down);
        textLevelUpIcon = (AppCompatImageView) findViewById(R.id.iv_text_level_up);
        textZoomLevelView = (TextZoomLevelView) findViewById(R.id.textZoomLevelView);
        // The starting level is the index of the default font size, and the zoom listener is
        // attached only after this value is set.
        textZoomLevelView.setTextZoomLevel(FontUtil.indexOfFontSize(FontUtil.getDefaultFontSize()));
        textZoomLevelView.setOnTextZoomLevelChangeListener(textZoomListener);

        flipModeSwitch = findViewById(R.id.sc_flip_mode);
        placeHolderView = findViewById(R.id.place_holder_view);
        flipModeText = findViewById(R.id.flipModeTv);
        fontSetText = findViewById(R.id.fontSetTv);
        fontSetNameText = findViewById(R.id.fontSetNameTv);
        fontSetNameText.setOnClickListener(clickListener);
        // The switch uses the click listener rather than a checked-change listener, so
        // setSimulationMode's setChecked never sends setFlipMode back to the host.
        flipModeSwitch.setOnClickListener(clickListener);
    }

    /**
     * 设置页码seekbar样式接口
     *
     * @param resId 样式id
     */
    private void setPageSeekBarStyle(int resId) {
        // The bounds are read from the outgoing drawable and copied onto the new one, so the new
        // track keeps the old drawable's position and size at once.
        Rect bounds = pagingSeekBar.getProgressDrawable().getBounds();
        pagingSeekBar.setProgressDrawable(getContext().getResources().getDrawable(resId));
        pagingSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * 设置亮度seekbar样式接口
     *
     * @param resId 样式id
     */
    private void setLightSeekBarStyle(int resId) {
        Rect bounds = brightnessSeekBar.getProgressDrawable().getBounds();
        brightnessSeekBar.setProgressDrawable(getContext().getResources().getDrawable(resId));
        brightnessSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Seeds the brightness bar from the system screen brightness, scaled to the bar's 0 to 100
     * range.
     */
    private void initBrightness() {
        // Fallback value, kept when reading the system setting throws.
        int brightness = 60;

        try {
            brightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The system value runs from 0 to 255. For example, 128 gives 128 / 255 * 100 = 50.19,
            // which truncates to 50.
            brightness = (int) (brightness / 255.0F * 100.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The maximum is set before the progress so that values up to 100 are not clamped to the
        // bar's previous maximum.
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(brightness);
    }

    /**
     * Sets the spacer's height in pixels.
     */
    public void setPlaceHolderViewHeight(int height) {
        ViewGroup.LayoutParams params = placeHolderView.getLayoutParams();

        // Existing layout params are changed in place and otherwise created with full width.
        // Either way, setLayoutParams below must still run, because changing the params alone does
        // not request a new layout.
        if (params != null) {
            params.height = height;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }

        placeHolderView.setLayoutParams(params);
    }

    /**
     * An empty range sets the maximum to 0 and disables the paging controls, so the label falls
     * back to the loading-progress text.
     */
    public void resetPaging() {
        setPageRange(0, 0);
        updatePagingText();
    }

    /**
     * Passes -1, which highlights the navigation tab instead of a panel tab; the flipper itself is
     * left unchanged.
     */
    public void selectNavigation() {
        updatePanelIcons(-1);
    }

    /**
     * 刷新panel的Ui风格
     */
    public void refreshCurrentPanel() {
        updatePanelIcons(panelFlipper.getDisplayedChild());
    }

    /**
     * First resets all four tab icons and both seek-bar drawables to the theme's normal set, then
     * overlays the selected icon for displayedChild: -1 for navigation, 0 for paging, 1 for page
     * style and 2 for text level. Any other value leaves no tab highlighted.
     */
    private void updatePanelIcons(int displayedChild) {
        ReaderContext readerContext = callback.getReaderSession();
        int theme = readerContext.getRenderer().getTheme();

        // Also re-themes the zoom view's thumb, so every panel refresh keeps the thumb in step
        // with the renderer's theme.
        setTextZoomLevelTheme(theme);

        if (theme == 3) {
            navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_navigation_night);
            pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging_night);
            pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style_night);
            textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_night);

            setPageSeekBarStyle(R.drawable.lib_reader_seekbar_style_night);
            setLightSeekBarStyle(R.drawable.lib_reader_seekbar_style_night);
        } else {
            navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_navigation);
            pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging);
            pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style);
            textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level);

            setPageSeekBarStyle(R.drawable.lib_reader_seekbar_style);
            setLightSeekBarStyle(R.drawable.lib_reader_seekbar_style);
        }

        // The selected icons have no night variant, so the highlighted tab looks the same in every
        // theme.
        switch (displayedChild) {
            case -1:
                navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_barnavigation_selected);
                break;
            case 0:
                pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging_selected);
                break;
            case 1:
                pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style_selected);
                break;
            case 2:
                textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_selected);
                break;
        }
    }

    /**
     * Themes 0 to 3 each get a thumb colour and bitmap; any other value leaves the current thumb
     * unchanged. A new bitmap is decoded on every call.
     */
    private void setTextZoomLevelTheme(int theme) {
        switch (theme) {
            case 0:
                //白色
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_white_color));
                textZoomLevelView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.mipmap.lib_reader_white_thumb));
                break;

            case 1:
                //黄色
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_yellow_color));
                textZoomLevelView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.mipmap.lib_reader_yellow_thumb));
                break;

            case 2:
                //绿色
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_green_color));
                textZoomLevelView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.mipmap.lib_reader_green_thumb));
                break;

            case 3:
                //夜间
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                textZoomLevelView.setThumbBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.mipmap.lib_reader_black_thumb));
                break;
        }

    }

    /**
     * Opens the paging panel and highlights its tab, the same steps a tap on the paging tab
     * performs.
     */
    public void showPagingPanel() {
        if (panelFlipper != null) {
            panelFlipper.setDisplayedChild(0);
            updatePanelIcons(panelFlipper.getDisplayedChild());
        }
    }

    public void setBottomBarCallback(BottomBarCallback callback) {
        this.callback = callback;
    }

    /**
     * The position is clamped to the top of the range. It is applied only when the range is
     * non-empty and the position is not negative, so negative input and calls during pagination
     * are ignored. The text is written anew even at the same position, whose page may be new.
     */
    public void setPagePosition(int position) {
        if (position > pagingSeekBar.getMax()) {
            position = pagingSeekBar.getMax();
        }

        if (pagingSeekBar.getMax() > 0 && position >= 0) {
            pagingSeekBar.setProgress(position);
            updatePagingText();
        }
    }

    /**
     * Takes the total as a page count and turns it into the last zero-based position for the bar's
     * maximum. For example, total 10 gives max 9, and position 12 is clamped to 9. A total of 0 or
     * less gives max 0 and disables the seek bar.
     */
    public void setPageRange(int position, int total) {
        if (total <= 0) {
            pagingSeekBar.setEnabled(false);
            prevPageButton.setEnabled(false);
            nextPageButton.setEnabled(false);
            // refreshPagingStyle then re-derives the arrows' enabled state and icons from the
            // current progress and maximum, so the setEnabled calls above may be replaced for the
            // arrows.
            refreshPagingStyle();
        } else {
            pagingSeekBar.setEnabled(true);
            prevPageButton.setEnabled(true);
            nextPageButton.setEnabled(true);
            refreshPagingStyle();
        }

        // Only positive totals are decremented, so a zero or negative total is passed to setMax as
        // it is.
        if (total > 0) {
            total--;
        }

        // Lowering the maximum below the current progress makes the bar clamp the progress, which
        // fires onProgressChanged and rewrites the label before the position is applied.
        pagingSeekBar.setMax(total);

        if (position > total) {
            position = total;
        }

        // If the position differs from the current progress, this fires onProgressChanged, which
        // runs updatePagingText and so reads pages through the callback.
        pagingSeekBar.setProgress(position);
    }

    /**
     * Reflects a PageMode ordinal on the switch: only SIMULATION shows it as checked.
     */
    public void setSimulationMode(int mode) {
        flipModeSwitch.setChecked(mode == PageMode.SIMULATION.ordinal());
    }

    /**
     * Writes the page label and chapter title from the seek bar's state.
     */
    public void updatePagingText() {
        int max = pagingSeekBar.getMax();
        String pagingText;
        String chaText;
        // A maximum of 0 is treated as a range that is not ready yet, so the page and catalog
        // lookups run only when max is above 0.
        if (max > 0) {
            // Shows the page 1-based. For example, progress 4 with max 9 gives "5/10".
            pagingText = String.format("%d/%d", pagingSeekBar.getProgress() + 1, pagingSeekBar.getMax() + 1);

            EpubPage currentPage = callback.getEpubPage(pagingSeekBar.getProgress());
            // The chapter is the catalog entry that the session finds for the page at the current
            // seek position.
            Catalog catalog = callback.getReaderSession().findCatalogByPage(currentPage);

            chaText = null;
            if (catalog != null) {
                chaText = catalog.title;
            }

            // Falls back to the book title when no catalog entry is found or the entry has a null
            // title.
            if (chaText == null) {
                //无章节默认用title替代
                chaText = callback.getReaderSession().getBook().getTitle();
            }
            chapterText.setText(chaText);

        } else {
            // Shows the loading progress with no decimals, followed by a percent sign. For
            // example, 42.6 is shown as 43.
            pagingText = String.format("分页中%.0f%s", callback.getLoadingProgress(), "%");
            // The chapter title is cleared while the range is not ready.
            chapterText.setText(null);
        }

        pagingPercentText.setText(pagingText);
        refreshPagingStyle();
    }

    /**
     * Colours the percent text for the renderer's theme and recomputes both arrows. It is called
     * from the click, seek, range and label paths.
     */
    private void refreshPagingStyle() {
        ReaderContext readerContext = callback.getReaderSession();
        int theme = readerContext.getRenderer().getTheme();

        if (theme == 3) {
            pagingPercentText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_paging_night));
        } else {
            pagingPercentText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_paging));
        }

        updatePrevButton();
        updateNextButton();
    }

    /**
     * Returns the renderer's font name, which serves as the font's id for selectFont.
     */
    private String getCurrentFontSelectObjectId() {
        ReaderContext readerContext = callback.getReaderSession();
        return readerContext.getRenderer().getFontName();
    }

    /**
     * Looks up the stored font record by the renderer's font name and returns its display name.
     * When no record is found, it returns the default-font string.
     */
    private String getCurrentFontSelectName() {
        ReaderContext readerContext = callback.getReaderSession();
        String fontName = readerContext.getRenderer().getFontName();
        BookFont font = EpubDataManager.getInstance(getContext()).getBookFont(fontName);
        if (font != null) {
            return font.getName();
        }
        return getContext().getResources().getString(R.string.lib_reader_default_font);
    }

    /**
     * Shows the current font's display name on the font row.
     */
    public void refreshFontName() {
        fontSetNameText.setText(getCurrentFontSelectName());
    }

    /**
     * The previous arrow is disabled at position 0 or below and enabled anywhere else, with the
     * theme choosing the icon.
     */
    private void updatePrevButton() {
        ReaderContext readerContext = callback.getReaderSession();
        int theme = readerContext.getRenderer().getTheme();

        if (pagingSeekBar.getProgress() <= 0) {
            if (theme == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_disable_night);
                prevPageButton.setEnabled(false);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_disable);
                prevPageButton.setEnabled(false);
            }
        } else {
            if (theme == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_night);
                prevPageButton.setEnabled(true);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page);
                prevPageButton.setEnabled(true);
            }
        }
    }

    /**
     * The next arrow is disabled once the progress reaches the maximum. For example, with max 9 it
     * is disabled at progress 9, and with max 0 both arrows end up disabled.
     */
    private void updateNextButton() {
        ReaderContext readerContext = callback.getReaderSession();
        int theme = readerContext.getRenderer().getTheme();
        if (pagingSeekBar.getProgress() >= pagingSeekBar.getMax()) {
            if (theme == 3) {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_disable_night);
                nextPageButton.setEnabled(false);
            } else {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_disable);
                nextPageButton.setEnabled(false);
            }
        } else {
            if (theme == 3) {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_night);
                nextPageButton.setEnabled(true);
            } else {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page);
                nextPageButton.setEnabled(true);
            }
        }
    }

    /**
     * Applies a ReaderSettings object: the zoom level, the brightness, the text colours, the
     * marked style swatch, the bar background and the icons.
     */
    private ObjectCallback settingsListener = new ObjectCallback() {
        @Override
        public void onObject(ReaderSettings object) {
            // This is the reverse of the zoom listener's mapping: the settings font size is turned
            // back into a level index.
            textZoomLevelView.setTextZoomLevel(FontUtil.indexOfFontSize(object.getFontSize()));
            // setProgress counts as a change that did not come from the user, so the seek listener
            // does not send this brightness back through setBrightness.
            brightnessSeekBar.setProgress(object.getBrightness());

            // This sets the percent-text colour from the renderer's theme, and the theme branch
            // below then overrides it with the colour for the settings' theme.
            refreshPagingStyle();

            int theme = object.getTheme();

            Context context = getContext();
            // All four swatches are reset to their plain colours first, so only the swatch for the
            // current theme is shown as marked.
            styleButton.setImageResource(R.color.lib_reader_page_background);
            style1Button.setImageResource(R.color.lib_reader_page_background_1);
            style2Button.setImageResource(R.color.lib_reader_page_background_2);
            style3Button.setImageResource(R.color.lib_reader_page_background_night);

            // Themes 1, 2 and 3 each have their own marked swatch and background; any other value
            // uses the first swatch and the default background.
            if (theme == 1) {
                chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                style1Button.setImageResource(R.drawable.lib_reader_reading_style_selected_1);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_1);
            } else if (theme == 2) {
                chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                style2Button.setImageResource(R.drawable.lib_reader_reading_style_selected_2);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_2);
            } else if (theme == 3) {
                chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                fontSetText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                flipModeText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                fontSetNameText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                pagingPercentText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                style3Button.setImageResource(R.drawable.lib_reader_reading_style_selected_night);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_night);
            } else {
                chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                flipModeText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                styleButton.setImageResource(R.drawable.lib_reader_reading_style_selected);
                setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg);
            }

            if (theme == 3) {
                // These arrow icons are the enabled versions for every theme. The arrow state is
                // recomputed after this block, so disabled arrows get their disabled icons again.
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_night);
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_night);
                brightnessLowIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_low_night);
                brightnessHighIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_high_night);
                fontSetNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.lib_reader_arrow_right_night), null);
                textLevelDownIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_down_night);
                textLevelUpIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_up_night);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page);
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page);
                brightnessLowIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_low);
                brightnessHighIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_high);
                fontSetNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.lib_reader_arrow_right), null);
                textLevelDownIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_down);
                textLevelUpIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_up);
            }

            // The arrows are recomputed after the icon block above, so disabled arrows get back
            // their disabled icons.
            updatePrevButton();
            updateNextButton();

            // The tab icons and seek drawables are refreshed last, from the renderer's theme
            // rather than from object.getTheme().
            updatePanelIcons(panelFlipper.getDisplayedChild());
        }
    };

    /**
     * Returns the one listener instance held by this bar, which the host registers to receive
     * settings changes.
     */
    public ObjectCallback getOnSettingsChangedListener() {
        return settingsListener;
    }

    /**
     * Host side of the bar. getReaderSession must return a session with a renderer whenever any
     * refresh runs, because every theme lookup reads getRenderer().getTheme() from it.
     */
    public interface BottomBarCallback {
        ReaderContext getReaderSession();

        void toggleNavigation();

        /**
         * Receives 0 to 3, one value for each style button.
         */
        void setPageStyle(int style);

        void prevPage();

        /**
         * Receives a zero-based page position, taken from the paging seek bar.
         */
        void gotoPage(int position);

        void nextPage();

        /**
         * Receives a font size that FontUtil has mapped from the zoom level.
         */
        void setTextZoom(int level);

        /**
         * Receives a value from 0 to 100, which is the brightness bar's range.
         */
        void setBrightness(int brightness);

        void saveBrightness();

        void selectFont(String fontName);

        /**
         * Called with the current zero-based seek position whenever the range is ready.
         */
        EpubPage getEpubPage(int position);

        /**
         * Shown with no decimals followed by a percent sign while the range is empty.
         */
        float getLoadingProgress();

        /**
         * Receives the ordinal of SIMULATION or SLIDE.
         */
        void setFlipMode(int animationIndex);
    }
}
