/*
 * A RelativeLayout that inflates a folder-list layout and fills its LinearLayout with one row per
 * TopicFolder. Each row shows the name, an unread marker, and edit and delete actions gated by
 * GroupAuth flags. The whole block collapses to height 0 when there is nothing to show, and wraps
 * its content once rows are built. Row taps go to the TopicFolderListener, which must be set
 * before any row is tapped.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TopicFolderListView extends RelativeLayout {
    private LayoutInflater inflater;
    private Context context;
    private TopicFolderListener listener;
    /**
     * The last row built by showFolders. It stays null until a non-empty list is shown with a
     * non-null auth, so setItemCanSlide throws before that.
     */
    private TopicFolderListItem currentItem;

    private View rootView;
    private LinearLayout listContainer;

    private static ArrayList<TopicFolderListItem> itemPool = new ArrayList<TopicFolderListItem>();

    public TopicFolderListView(Context context) {
        this(context, null);
    }

    public TopicFolderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicFolderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.layout_topic_folderlist, null);
        // The root starts with height 0, so the view takes no space until showFolders builds rows.
        RelativeLayout.LayoutParams rootP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        addView(rootView, rootP);
        listContainer = (LinearLayout) rootView.findViewById(R.id.llTopicList);
        initListeners();
    }

    public void showFolders(List<TopicFolder> inContentList, GroupAuth auth) {
        // Rows are cleared first, so each call replaces the list rather than appending to it.
        listContainer.removeAllViews();
        if (inContentList == null || inContentList.isEmpty()) {
            RelativeLayout.LayoutParams rootP = (RelativeLayout.LayoutParams) rootView
                    .getLayoutParams();
            rootP.height = 0;
            rootView.setLayoutParams(rootP);
            return;
        }
        // without permissions the layout is left as it was
        if (auth == null) {
            // The rows were already removed above, so here the container stays empty at whatever
            // height it had before.
            return;
        }

        for (int i = 0; i < inContentList.size(); i++) {
            final TopicFolder folder = inContentList.get(i);
            currentItem = (TopicFolderListItem) inflater.inflate(R.layout.item_topiclist_folder, null);
            // The currentItem field is reassigned on every pass, so by click time it would point
            // at the last row. This final copy keeps each listener tied to its own row.
            final TopicFolderListItem item = currentItem;
            View lineView = currentItem.findViewById(R.id.line);
            // The divider is hidden only on the first row, so no line sits above the list. With
            // three folders, rows two and three show it.
            if (i == 0) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            TextView nameText = (TextView) currentItem.findViewById(R.id.tv_name);
            final TextView deleteText = (TextView) currentItem.findViewById(R.id.tv_topicfolder_delete);
            final TextView updataText = (TextView) currentItem.findViewById(R.id.tv_topicfolder_updata);
            // The actions and the red tag start hidden and are shown only by the checks below,
            // whatever the inflated layout's defaults are.
            deleteText.setVisibility(View.GONE);
            updataText.setVisibility(View.GONE);
            ImageView redTag = (ImageView) currentItem.findViewById(R.id.ivRedTag);
            redTag.setVisibility(View.GONE);
            // Only a positive unread count shows the marker; zero or a negative value leaves it
            // hidden.
            if (folder.getUnReadCount() > 0) {
                redTag.setVisibility(View.VISIBLE);
            }
            View mainView = currentItem.findViewById(R.id.mainview);
            nameText.setText(folder.getName());
            // Any flag other than 1 counts as no permission. With modify 1 and delete 0, only edit
            // is shown, but the row can still slide.
            if (auth.getModifyTopicFolder() == 1 || auth.getDelTopicFolder() == 1) {
                if (auth.getModifyTopicFolder() == 1) {
                    updataText.setVisibility(View.VISIBLE);
                }
                if (auth.getDelTopicFolder() == 1) {
                    deleteText.setVisibility(View.VISIBLE);
                }
                currentItem.setCanSlide(true);
            } else {
                currentItem.setCanSlide(false);
            }
            mainView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // item is captured for this row when it is built, so the clicked row is
                    // passed. listener must
                    // be set before any click, or this throws.
                    listener.onFolderClick(folder, item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            deleteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Like the row tap, this needs a non-null listener when clicked.
                    listener.onFolderDelete(folder, item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            updataText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    listener.onFolderEdit(folder, item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            listContainer.addView(currentItem);
        }
        // This undoes the 0 height set at construction or by an earlier empty call.
        RelativeLayout.LayoutParams rootP = (RelativeLayout.LayoutParams) rootView
                .getLayoutParams();
        rootP.height = LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(rootP);
    }


    /**
     * Each callback receives both the folder data and the row view it was tapped on.
     */
    public interface TopicFolderListener {
        void onFolderClick(TopicFolder folder, TopicFolderListItem item);

        void onFolderDelete(TopicFolder folder, TopicFolderListItem item);

        void onFolderEdit(TopicFolder folder, TopicFolderListItem item);
    }

    private void initListeners() {

    }


    public void setOnTopicFolderListener(TopicFolderListener listener) {
        this.listener = listener;
    }

    /**
     * Only the most recently built row is affected, not every row in the list.
     */
    public void setItemCanSlide(boolean isCanSlide) {
        currentItem.setCanSlide(isCanSlide);
    }
}
