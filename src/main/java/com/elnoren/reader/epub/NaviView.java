/*
 * A FrameLayout that switches among three panes, a CatalogView, a BookmarkView and a DashView,
 * with three tabs. initViews inflates the layout, sizes the status-bar placeholder, wires the tabs
 * and adds the panes to a ViewFlipper in a fixed order that both the click listener and
 * updateTabColors rely on. Tab colors and the background are read from the ReaderContext reached
 * through the NavigationCallback, so setNavigationViewCallback must run before any tab click or
 * settings change. The listener from getOnSettingsChangedListener repaints the background and the
 * tabs when it is called.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.reader.R;
import com.elnoren.reader.util.DeviceUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NaviView extends FrameLayout {

    private NavigationCallback callback;
    private ViewFlipper contentFlipper;

    private CatalogView catalogView;
    private BookmarkView bookmarkView;
    private DashView dashView;
    private View catalogTab;
    private View bookmarkTab;
    private View booknoteTab;
    private TextView catalogLabel;
    private TextView bookmarkLabel;
    private TextView booknoteLabel;
    private View placeHolderView;

    public NaviView(@NonNull Context context) {
        this(context, null);
    }

    public NaviView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the child views exist once construction returns.
     */
    public NaviView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        // Inflates into this view; each call adds another copy of the layout and three more panes,
        // so the flipper indices used below hold for the single call from the constructor.
        inflate(getContext(), R.layout.lib_reader_activity_epub_navigation, this);
        placeHolderView = findViewById(R.id.place_holder_view);
        // The placeholder takes the status bar's height only when
        // DeviceUtil.isMarshmallowOrLater() returns true; otherwise it keeps the height from the
        // layout.
        if (DeviceUtil.isMarshmallowOrLater()) {
            int heightPx = DeviceUtil.getStatusBarHeight(getContext());
            ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
            // A view without layout params gets new MATCH_PARENT ones; the height is set on the
            // next line in both cases.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
            }
            layoutParams.height = heightPx;
            placeHolderView.setLayoutParams(layoutParams);
        }

        catalogTab = findViewById(R.id.tab_catalog);
        catalogTab.setOnClickListener(tabClickListener);
        bookmarkTab = findViewById(R.id.tab_bookmark);
        bookmarkTab.setOnClickListener(tabClickListener);
        booknoteTab = findViewById(R.id.tab_booknote);
        booknoteTab.setOnClickListener(tabClickListener);
        catalogLabel = findViewById(R.id.tv_catalog);
        bookmarkLabel = findViewById(R.id.tv_bookmark);
        booknoteLabel = findViewById(R.id.tv_booknote);

        contentFlipper = (ViewFlipper) findViewById(R.id.navi_content);
        catalogView = new CatalogView(getContext());
        bookmarkView = new BookmarkView(getContext());
        dashView = new DashView(getContext());

        // The order of these adds fixes the flipper indices: catalog 0, bookmark 1, dash 2.
        contentFlipper.addView(catalogView);
        contentFlipper.addView(bookmarkView);
        contentFlipper.addView(dashView);
    }

    public CatalogView getCatalogView() {
        return catalogView;
    }

    public DashView getDashView() {
        return dashView;
    }

    public BookmarkView getBookmarkView() {
        return bookmarkView;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The instrumentation enter and exit calls bracket the handler, with the exit call on
            // the last line.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // Each tab maps to a flipper index; the booknote tab shows index 2, which is the
            // DashView. A click with any other id changes nothing.
            if (id == R.id.tab_catalog) {
                contentFlipper.setDisplayedChild(0);
                updateTabColors();
            } else if (id == R.id.tab_bookmark) {
                contentFlipper.setDisplayedChild(1);
                updateTabColors();
            } else if (id == R.id.tab_booknote) {
                contentFlipper.setDisplayedChild(2);
                updateTabColors();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Reads the flipper's current index and gives that tab's label the selected color and selected
     * drawable, and the other two labels the plain ones. Night colors are used when the renderer's
     * getPaddingLeft() returns 3. Example: index 1 with getPaddingLeft() returning 3 gives the
     * bookmark label the selected night color. An index outside 0 to 2 leaves the labels as they
     * are. A null callback throws NullPointerException here.
     */
    public void updateTabColors() {
        int currentDisplayChild = contentFlipper.getDisplayedChild();
        if (currentDisplayChild == 0) {
            if (callback.getReaderContext().getRenderer().getPaddingLeft() == 3) {
                catalogLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected_night));
                booknoteLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                bookmarkLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
            } else {
                catalogLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected));
                booknoteLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                bookmarkLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
            }
            // With only the fourth argument set, the drawable goes below the label's text and the
            // other three sides are cleared.
            catalogLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_selected);

            booknoteLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_normal);
            bookmarkLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_normal);
        } else if (currentDisplayChild == 1) {
            if (callback.getReaderContext().getRenderer().getPaddingLeft() == 3) {
                catalogLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                booknoteLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                bookmarkLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected_night));
            } else {
                catalogLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                booknoteLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                bookmarkLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected));
            }

            catalogLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_normal);
            booknoteLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_normal);
            bookmarkLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_selected);
        } else if (currentDisplayChild == 2) {
            if (callback.getReaderContext().getRenderer().getPaddingLeft() == 3) {
                catalogLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                bookmarkLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_night));
                booknoteLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected_night));
            } else {
                catalogLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                bookmarkLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab));
                booknoteLabel.setTextColor(getContext().getResources().getColor(R.color.lib_reader_navigation_tab_selected));
            }

            booknoteLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_selected);
            catalogLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_normal);
            bookmarkLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.lib_reader_navigation_tab_normal);
        }
    }

    public void setNavigationViewCallback(NavigationCallback callback) {
        this.callback = callback;
    }

    private ObjectCallback settingsChangedListener = new ObjectCallback() {
        @Override
        public void onObject(ReaderSettings settings) {
            // The color comes from the renderer's getPaddingRight(); the settings argument is not
            // read.
            setBackgroundColor(callback.getReaderContext().getRenderer().getPaddingRight());
            updateTabColors();
        }
    };

    /**
     * Returns the same instance each time, so a caller can register it and later unregister it.
     */
    public ObjectCallback getOnSettingsChangedListener() {
        return settingsChangedListener;
    }

    /**
     * Only getReaderContext is called in this class.
     */
    public interface NavigationCallback {
        ReaderContext getReaderContext();

        DrawerLayout getDrawerLayout();
    }
}
