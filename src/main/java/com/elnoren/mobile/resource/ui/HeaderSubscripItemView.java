/*
 * A header with three tappable entries: recently viewed, download and cloud. Each entry gets an
 * icon and a label and forwards its taps to an ItemClickListener. The constructor inflates the
 * layout into this view and then runs the three init methods, which look up the rlItem, ivItem and
 * tvItem views with suffixes 1 to 3 by id. The listener field is read only when a tap happens, so
 * it can be set after construction; while it is null, taps do nothing. showContent and hideContent
 * toggle the llContentView block.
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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class HeaderSubscripItemView extends RelativeLayout {
    private View rootView;
    /**
     * Can be set through this public field or through setOnItemClickListener; null means taps are
     * ignored.
     */
    public ItemClickListener listener;

    public HeaderSubscripItemView(Context context) {
        this(context, null);
    }

    public HeaderSubscripItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderSubscripItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, the layout becomes a child of this view and inflate returns this
        // view. rootView is therefore this view, and later findViewById calls search its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.header_item_subscript_view, this, true);
        initItems();
    }

    private void initItems() {
        initRecentItem();
        initDownloadItem();
        initCloudItem();
    }

    private void initRecentItem() {
        View itemRecent = rootView.findViewById(R.id.rlItem1);
        ImageView ivItemRecent = rootView.findViewById(R.id.ivItem1);
        ivItemRecent.setImageResource(R.drawable.ic_recent_used);
        TextView tvItemRecent = rootView.findViewById(R.id.tvItem1);
        tvItemRecent.setText(getContext().getString(R.string.bookCollections_RecentlyViewed));
        // Each entry is wired the same way: the click handler forwards to one listener method
        // chosen by the entry.
        itemRecent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the handler body. The listener
                // call sits between them so the tap is recorded around it.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onRecentClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void initDownloadItem() {
        // Despite the variable names, these are the second entry's views (suffix 2), bound to the
        // download icon and label.
        View itemRecent = rootView.findViewById(R.id.rlItem2);
        ImageView ivItemRecent = rootView.findViewById(R.id.ivItem2);
        ivItemRecent.setImageResource(R.drawable.ic_folder_download);
        TextView tvItemRecent = rootView.findViewById(R.id.tvItem2);
        tvItemRecent.setText(getContext().getString(R.string.mine_header_download));
        itemRecent.setOnClickListener(new OnClickListener() {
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

    private void initCloudItem() {
        // These are the third entry's views (suffix 3), given the cloud icon and label.
        View itemRecent = rootView.findViewById(R.id.rlItem3);
        ImageView ivItemRecent = rootView.findViewById(R.id.ivItem3);
        ivItemRecent.setImageResource(R.drawable.ic_folder_yunpan);
        TextView tvItemRecent = rootView.findViewById(R.id.tvItem3);
        tvItemRecent.setText(getContext().getString(R.string.mine_header_clond));
        itemRecent.setOnClickListener(new OnClickListener() {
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

    public void hideContent() {
        // The view is looked up again on each call. GONE removes the block from layout, while the
        // three entries around it stay.
        rootView.findViewById(R.id.llContentView).setVisibility(View.GONE);
    }
    public void showContent() {
        rootView.findViewById(R.id.llContentView).setVisibility(View.VISIBLE);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /** The shelf header's entries as the shelf page takes them. */
    public interface ItemListener {
        void onCommonUseClick();

        void onBookmarkClick();

        void onDownloadClick();

        void onCloudClick();
    }

    /**
     * The entries call these methods on the UI thread, from their click handlers.
     */
    public interface ItemClickListener {
        void onRecentClick();
        void onViewClick();
        void onDownloadClick();
        void onCloudClick();
    }
}
