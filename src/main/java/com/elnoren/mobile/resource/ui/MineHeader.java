/*
 * A header view that inflates a fixed layout into itself and fills six entries, each with an icon
 * and a label. Each entry sends its tap to one callback on a single OnHeaderItemClickListener. The
 * listener can be set at any time because it is read only when a click arrives. Taps made while it
 * is null are dropped. Colours come from NightModeHelper skin lookups, and updateColors can be
 * called again after a theme switch to repaint the background, labels and dividers. hideContent
 * and showContent switch the content_view container on and off.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class MineHeader extends RelativeLayout {

    /**
     * With attachToRoot set to true, inflate returns the root, so this field holds this view
     * itself. Every findViewById below searches this header's own children.
     */
    private View         headerView;
    /**
     * Stays null until setOnItemClickedListener is called. Each click handler checks it before
     * calling it.
     */
    private OnHeaderItemClickListener listener;

    public MineHeader(Context context) {
        // The shorter constructors pass defaults to the three-argument one. Inflation and setup
        // therefore run exactly once, whichever constructor is used.
        this(context, null);
    }

    public MineHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerView = LayoutInflater.from(context).inflate(R.layout.header_my_collection, this, true);
        // This must run after inflation, because every setup method and updateColors look up child
        // ids that exist only once the layout is attached.
        initViews(headerView);
    }

    private void initViews(View headerView) {
        setupItem(headerView);
        setupItem2(headerView);
        setupItem3(headerView);
        setupItem5(headerView);
        setupItem6(headerView);
        setupItem7(headerView);
        // Runs last so the skin in effect at construction is applied to the views that were just
        // set up.
        updateColors();
    }

    /**
     * Re-reads the current skin from NightModeHelper on every call. Backgrounds take a resource id
     * from getSkinResourceId and pass it to setBackgroundResource. Label text colours take a
     * resolved colour value from getSkinColor instead.
     */
    public void updateColors() {
        headerView.findViewById(R.id.content_view).setBackgroundResource(NightModeHelper.getSkinResourceId(getContext(), R.color.background));
        ((TextView)headerView.findViewById(R.id.tv_label)).setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView)headerView.findViewById(R.id.tv_label_2)).setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView)headerView.findViewById(R.id.tv_label_3)).setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView)headerView.findViewById(R.id.tv_label_5)).setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView)headerView.findViewById(R.id.tv_label_6)).setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));
        ((TextView)headerView.findViewById(R.id.tv_label_7)).setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.mineHeaderTextColor));
        // The divider views use the same resource-id lookup as the content background, all from
        // the divider colour entry.
        headerView.findViewById(R.id.view_d1).setBackgroundResource(NightModeHelper.getSkinResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d2).setBackgroundResource(NightModeHelper.getSkinResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d4).setBackgroundResource(NightModeHelper.getSkinResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d5).setBackgroundResource(NightModeHelper.getSkinResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d6).setBackgroundResource(NightModeHelper.getSkinResourceId(getContext(), R.color.mineHeaderDividerColor));
        headerView.findViewById(R.id.view_d8).setBackgroundResource(NightModeHelper.getSkinResourceId(getContext(), R.color.mineHeaderDividerColor));
    }

    public void hideContent() {
        // GONE also removes the container from layout, so the header takes no space until
        // showContent is called.
        headerView.findViewById(R.id.content_view).setVisibility(GONE);
    }

    public void showContent() {
        headerView.findViewById(R.id.content_view).setVisibility(VISIBLE);
    }

    /**
     * Binds the first entry: the bookshelf icon, a label from a string resource, and a tap that
     * calls onBookShelfClick.
     */
    private void setupItem(View root) {
        View item = root.findViewById(R.id.item);
        ImageView imageView = root.findViewById(R.id.iv_icon);
        imageView.setImageResource(R.drawable.ic_collection_book_shelf);
        TextView label = root.findViewById(R.id.tv_label);
        label.setText(getContext().getString(R.string.mine_title_collection));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the listener call so the instrumentation agent
                // can record the click. The same pattern repeats in every handler here.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The listener is looked up at click time, not captured at setup, so a listener
                // set after construction still receives taps.
                if (listener != null) {
                    listener.onBookShelfClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Same pattern as setupItem for the second entry, calling onCollectionClick.
     */
    private void setupItem2(View root) {
        View item = root.findViewById(R.id.item_2);
        ImageView imageView = root.findViewById(R.id.iv_icon_2);
        imageView.setImageResource(R.drawable.ic_collection);
        TextView label = root.findViewById(R.id.tv_label_2);
        label.setText(getContext().getString(R.string.mine_header_collection));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCollectionClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Third entry, calling onBookNoteClick.
     */
    private void setupItem3(View root) {
        View item = root.findViewById(R.id.item_3);
        ImageView imageView = root.findViewById(R.id.iv_icon_3);
        imageView.setImageResource(R.drawable.ic_collection_note);
        TextView label = root.findViewById(R.id.tv_label_3);
        label.setText(getContext().getString(R.string.mine_title_booknote));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onBookNoteClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem4(View root) {

    }

    /**
     * Download entry, calling onDownloadClick.
     */
    private void setupItem5(View root) {
        View item = root.findViewById(R.id.item_5);
        ImageView imageView = root.findViewById(R.id.iv_icon_5);
        imageView.setImageResource(R.drawable.ic_collection_download);
        TextView label = root.findViewById(R.id.tv_label_5);
        label.setText(getContext().getString(R.string.mine_header_download));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onDownloadClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Entry that calls onCreateClick when tapped.
     */
    private void setupItem6(View root) {
        View item = root.findViewById(R.id.item_6);
        ImageView imageView = root.findViewById(R.id.iv_icon_6);
        imageView.setImageResource(R.drawable.ic_collection_creation);
        TextView label = root.findViewById(R.id.tv_label_6);
        // This label is a fixed literal, while the other entries load their text from string
        // resources.
        label.setText("创作");
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCreateClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Cloud entry, calling onCloudClick.
     */
    private void setupItem7(View root) {
        View item = root.findViewById(R.id.item_7);
        ImageView imageView = root.findViewById(R.id.iv_icon_7);
        imageView.setImageResource(R.drawable.ic_collection_cloud);
        TextView label = root.findViewById(R.id.tv_label_7);
        label.setText(getContext().getString(R.string.mine_header_clond));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCloudClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void setupItem8(View root) {

    }

    /**
     * Replaces any earlier listener. Passing null makes every tap a no-op.
     */
    public void setOnItemClickedListener(OnHeaderItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Of these twelve callbacks, this class calls six: onBookShelfClick, onCollectionClick,
     * onBookNoteClick, onDownloadClick, onCreateClick and onCloudClick.
     */
    public interface OnHeaderItemClickListener {
        void onBookShelfClick();
        void onCollectionClick();
        void onBookNoteClick();
        void onHeaderOptionClick();
        void onHeaderMenuClick();
        void onDownloadClick();
        void onHeaderEntryClick();
        void onHeaderLinkClick();
        void onCreateClick();
        void onCloudClick();
        void onHeaderTileClick();
        void onHeaderActionClick();
    }

}
