/*
 * A swipeable row for a notice folder. initViews inflates the row into this layout and caches its
 * children. bind fills the row from a Folders object, sizes the hidden strip of pin, edit and
 * delete buttons, switches the edit-mode controls, and attaches click handlers. Those handlers
 * pass the stored folder to a FolderItemListener. A folder is pinned when getTop() is 1.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.util.HighlightUtil;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewNoticeFolderItem extends LinearLayout {

    /**
     * Set by bind and read by the click handlers when tapped, so a rebound row acts on its new
     * folder.
     */
    private Folders folders;

    public TextView stickView;
    public TextView editView;
    public TextView deleteView;
    public View itemContainer;
    public View frontView;
    public ImageView iconView;
    protected TextView nameView;
    public TextView countView;
    public TextView tagView;
    public TextView unreadView;
    public CheckBox checkBox;
    public ImageView nextIcon;
    public View checkArea;
    public ImageView sortIcon;
    private Context context;
    /**
     * While this is null, taps on the action buttons do nothing.
     */
    public FolderItemListener listener;

    public ViewNoticeFolderItem(Context context) {
        this(context, null);
    }

    public ViewNoticeFolderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout's children directly under this vertical
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(
                R.layout.item_noticefolder, this);

        itemContainer = findViewById(R.id.itemContainer);
        frontView = findViewById(R.id.viewFront);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        nameView = (TextView) findViewById(R.id.tvName);
        stickView = (TextView) findViewById(R.id.tvStick);
        editView = (TextView) findViewById(R.id.tvEdit);
        tagView = (TextView) findViewById(R.id.tvTag);
        countView = (TextView) findViewById(R.id.tv_num_count);
        nextIcon = (ImageView) findViewById(R.id.icon_next);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        checkArea = findViewById(R.id.vCheckArea);
        sortIcon = (ImageView) findViewById(R.id.iv_sort);
        unreadView = (TextView) findViewById(R.id.tv_unread_count);
    }

    public void applyTheme() {
        itemContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.background));
        frontView.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.selector_list_item));
        countView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        nameView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
    }

    public void bind(Folders folders, boolean isEditMode) {
        this.folders = folders;
        HighlightUtil.highlight(nameView, folders.getFolderName());
        nameView.setText(folders.getFolderName());
        // Concatenating with an empty string passes text rather than an int, which setText would
        // otherwise treat as a resource id.
        countView.setText("" + folders.getNoticeCount());
        tagView.setVisibility(folders.getTop() == 1 ? View.VISIBLE : View.GONE);
        stickView.setText(folders.getTop() == 1 ?
                context.getString(R.string.grouplist_Unpin) : context.getString(R.string.grouplist_Top));

        // Pinned rows get 34 dp of right padding while the pin tag is shown, and other rows get 2
        // dp.
        if (folders.getTop() == 1) {
            nameView.setPadding(0, 0, DensityUtils.dpToPx(getContext(), 34), 0);
        } else {
            nameView.setPadding(0, 0, DensityUtils.dpToPx(getContext(), 2), 0);
        }
        // A count of zero or less hides the badge.
        if (folders != null && folders.getNoReadCount() > 0) {
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText("" + folders.getNoReadCount());
        } else {
            unreadView.setVisibility(View.GONE);
        }
        updateLayout();
        // This sets a fixed selector on each bind, replacing the themed one from applyTheme.
        frontView.setBackgroundResource(R.drawable.selector_list_note_item);
        // Edit mode shows the checkbox and sort handle in place of the arrow and count.
        if (isEditMode) {
            checkBox.setVisibility(View.VISIBLE);
            sortIcon.setVisibility(View.VISIBLE);
            nextIcon.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            sortIcon.setVisibility(View.GONE);
            nextIcon.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
        }
        // Handlers are recreated on each bind.
        setClickListeners();
    }

    /**
     * Sizes the stick button and pushes itemContainer past the right edge by the strip's full
     * width. An unpinned folder needs 70+56+56 = 182 dp. A pinned one needs 70+56+86 = 212 dp.
     */
    private void updateLayout() {
        LayoutParams frontViewLp = (LayoutParams) itemContainer.getLayoutParams();
        int ivEditWidth = 70;
        int ivDeleteWidth = 56;
        int ivStickWidth = 0;
        int itemTotalWidth = 0;
        // Only 0 gives the narrow 56 dp stick button. Any other value gets 86 dp.
        if (folders.getTop() == 0) {
            ivStickWidth = 56;
            stickView.getLayoutParams().width = DensityUtils.dpToPx(context, 56);
            stickView.setVisibility(View.VISIBLE);
        } else {
            ivStickWidth = 86;
            stickView.getLayoutParams().width = DensityUtils.dpToPx(context, 86);
            stickView.setVisibility(View.VISIBLE);
        }
        editView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.VISIBLE);
        itemTotalWidth = ivEditWidth + ivDeleteWidth + ivStickWidth;
        // Push the action buttons past the right edge so they show only on swipe.
        int setRightMagin = DensityUtil.dpToPx(context, itemTotalWidth);
        // The margin is one pixel more than the strip width. At a density of 2, 182 dp gives a
        // right margin of -365 px.
        frontViewLp.rightMargin = -setRightMagin - 1;
        itemContainer.setLayoutParams(frontViewLp);
    }

    private void setClickListeners() {
        stickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (listener != null) {
                    // The pin or unpin choice is read from the folder when the tap happens, not
                    // when bind ran.
                    if (folders.getTop() == 0) {
                        listener.onPinFolder(folders);
                    } else {
                        listener.onUnpinFolder(folders);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (listener != null) {
                    listener.onEditFolder(folders);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onDeleteFolder(folders);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public Folders getFolders() {
        return folders;
    }

    public void setNoticeFolderItemListener(FolderItemListener itemListener) {
        listener = itemListener;
    }

    /**
     * Row callbacks. The handlers set in this class call the pin, unpin, edit and delete methods
     * with the bound folder.
     */
    public interface FolderItemListener {

        void onFolderSelected(Folders folder);

        void onPinFolder(Folders folder);

        void onUnpinFolder(Folders folder);

        void onEditFolder(Folders folder);

        void onDeleteFolder(Folders folder);
    }
}
