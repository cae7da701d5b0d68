/*
 * Feeds a ListView with a mixed list of Parcelable items and turns each item into one of six row
 * widgets. getItemViewType picks the row kind from the item's class and, for DynamicDataInfo, from
 * its numeric type. getView then reuses or creates the matching widget and binds the item together
 * with adapter-wide settings: tag, title type, source flags, listeners and the more-data flag. The
 * caller sets these through the setters beforehand. Only setHasMoreData triggers a rebind; after
 * setItems or any other setter, the caller must call notifyDataSetChanged itself.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.widget.ShareDynamicChapterView;
import com.elnoren.mobile.note.widget.ShareDynamicItemTopView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendListView;
import com.elnoren.mobile.note.widget.ShareDynamicSubjectView;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class ShareDynamicListAdapter extends BaseAdapter {
    private List<Parcelable> items;
    private boolean fromNoteBook = false;
    private boolean fromHomeDynamic = true;
    private String tag = "";
    private String titleType = "";
    /**
     * Holds the type of the most recently bound recommendation list, and getView compares each new
     * list's type against it to decide whether to scroll back to the top. The only effect of the
     * starting value is that the first list whose type differs from it gets scrolled.
     */
    private int recommendListType = 200000001;
    private ContentItemListener contentItemListener;//内容监听
    private ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener;
    private ShareDynamicRecommendListView.OnLoadMoreDataListener loadMoreListener;
    /**
     * Passed to the recommendation list widget on every bind, and changed only through
     * setHasMoreData, which also refreshes the rows.
     */
    private boolean hasMoreData;
    private String uid = AccountManager.getInstance().getCurrentAccount().getUid();

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setTag(String data) {
        this.tag = data;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView requests no rows until setItems has
        // supplied data.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Parcelable getItemAt(int position) {
        // There is no null or bounds check, because the ListView only calls this for positions
        // below getCount, which is 0 while items is null.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch below handles one ViewType from getItemViewType. The ListView only hands
        // back a convertView of the same type, and the instanceof check also keeps a widget of
        // another class from being reused.
        int type = getItemViewType(position);
        if (type == ViewType.DYNAMIC_SUBJECT.ordinal()) {
            DynamicDataInfo item = (DynamicDataInfo) getItemAt(position);
            ShareDynamicSubjectView shareDynamicSubjectView = null;
            if (convertView != null && convertView instanceof ShareDynamicSubjectView) {
                shareDynamicSubjectView = (ShareDynamicSubjectView) convertView;
            } else {
                shareDynamicSubjectView = new ShareDynamicSubjectView(parent.getContext());
            }
            // Adapter-wide settings are reapplied on every bind, so a change made through the
            // setters also reaches recycled widgets.
            shareDynamicSubjectView.setTag(tag);
            shareDynamicSubjectView.setTitle_type(titleType);
            shareDynamicSubjectView.setDynamicRecommendInfo(item);
            return shareDynamicSubjectView;
        } else if (type == ViewType.DYNAMIC_CHAPTER.ordinal()) {
            DynamicDataInfo item = (DynamicDataInfo) getItemAt(position);
            ShareDynamicChapterView shareDynamicChapterView = null;
            if (convertView != null && convertView instanceof ShareDynamicChapterView) {
                shareDynamicChapterView = (ShareDynamicChapterView) convertView;
            } else {
                shareDynamicChapterView = new ShareDynamicChapterView(parent.getContext());
            }
            shareDynamicChapterView.setTag(tag);
            shareDynamicChapterView.setTitle_type(titleType);
            shareDynamicChapterView.setDynamicRecommendInfo(item);
            return shareDynamicChapterView;
        } else if (type == ViewType.DYNAMIC_NOTE.ordinal()) {
            DynamicDataInfo item = (DynamicDataInfo) getItemAt(position);
            ShareDynamicItemView shareDynamicItemView = null;
            if (convertView != null && convertView instanceof ShareDynamicItemView) {
                shareDynamicItemView = (ShareDynamicItemView) convertView;
            } else {
                shareDynamicItemView = new ShareDynamicItemView(parent.getContext());
            }
            // Notes and topics are bound identically to ShareDynamicItemView but have distinct
            // view type ids, so the ListView recycles them in separate pools. The listener is
            // reassigned on every bind, so a recycled view does not keep an old one, and
            // applyTheme runs after all data is set.
            shareDynamicItemView.setFromNoteBook(fromNoteBook);
            shareDynamicItemView.setFromHomeDynamic(fromHomeDynamic);
            shareDynamicItemView.setTag(tag);
            shareDynamicItemView.setTitle_type(titleType);
            shareDynamicItemView.setDynamicDataInfo(item);
            shareDynamicItemView.setContentItemListener(contentItemListener);
            shareDynamicItemView.applyTheme();
            return shareDynamicItemView;

        } else if (type == ViewType.DYNAMIC_TOPIC.ordinal()) {
            DynamicDataInfo item = (DynamicDataInfo) getItemAt(position);
            ShareDynamicItemView shareDynamicItemView = null;
            if (convertView != null && convertView instanceof ShareDynamicItemView) {
                shareDynamicItemView = (ShareDynamicItemView) convertView;
            } else {
                shareDynamicItemView = new ShareDynamicItemView(parent.getContext());
            }
            shareDynamicItemView.setFromNoteBook(fromNoteBook);
            shareDynamicItemView.setFromHomeDynamic(fromHomeDynamic);
            shareDynamicItemView.setTag(tag);
            shareDynamicItemView.setTitle_type(titleType);
            shareDynamicItemView.setDynamicDataInfo(item);
            shareDynamicItemView.setContentItemListener(contentItemListener);
            shareDynamicItemView.applyTheme();
            return shareDynamicItemView;


        } else if (type == ViewType.DYNAMIC_RECOMMEND_TOP.ordinal()) {
            DynamicRecommend item = (DynamicRecommend) getItemAt(position);
            ShareDynamicItemTopView shareDynamicItemTopView = null;
            if (convertView != null && convertView instanceof ShareDynamicItemTopView) {
                shareDynamicItemTopView = (ShareDynamicItemTopView) convertView;
            } else {
                shareDynamicItemTopView = new ShareDynamicItemTopView(parent.getContext());
            }

            // Only the item is bound here, because none of the adapter-wide settings apply to the
            // top recommendation widget.
            shareDynamicItemTopView.setDynamicRecommendInfo(item);
            return shareDynamicItemTopView;

        } else if (type == ViewType.DYNAMIC_RECOMMEND_LIST.ordinal()) {
            ShareDynamicRecommendListView dynamicRecommendListView = null;
            if (convertView != null && convertView instanceof ShareDynamicRecommendListView) {
                dynamicRecommendListView = (ShareDynamicRecommendListView) convertView;
            } else {
                dynamicRecommendListView = new ShareDynamicRecommendListView(parent.getContext());
            }
            DynamicRecommendList item = (DynamicRecommendList) getItemAt(position);
            dynamicRecommendListView.setDynamicRecommendInfo(item);
            // Scrolls only when the list type changes. For example, if the last bound list had
            // type 1 and this one has type 2, the field becomes 2 and the view scrolls up, while
            // later rebinds of type 2 keep the scroll position. The scroll happens after the new
            // data has been set.
            if (recommendListType != item.getType()) {
                recommendListType = item.getType();
                dynamicRecommendListView.scrollToTop();
            }
            dynamicRecommendListView.setJoinGroupListener(joinGroupListener);
            dynamicRecommendListView.setOnLoadMoreDataListener(loadMoreListener);
            dynamicRecommendListView.setHasMoreData(hasMoreData);
            return dynamicRecommendListView;

        }
        return convertView;
    }

    public ShareDynamicListAdapter(Context context) {
    }

    public void setContentItemListener(ContentItemListener contentItemListener){
        this.contentItemListener = contentItemListener;
    }

    public void setJoinGroupListener(ShareDynamicRecommendItemView.JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    public void setLoadMoreListener(ShareDynamicRecommendListView.OnLoadMoreDataListener listener) {
        this.loadMoreListener = listener;
    }

    public void setFromNoteBook(boolean enable){
        this.fromNoteBook = enable;
    }

    public void setFromHomeDynamic(boolean isFromHomeDynamic) {
        this.fromHomeDynamic = isFromHomeDynamic;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // Rebinds the visible rows so that the recommendation list widget receives the new flag
        // through getView.
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest ordinal getItemViewType can return, which is 0 to 5 here,
        // because BaseAdapter requires type ids from 0 up to this count minus one.
        return ViewType.values().length;//6
    }

    @Override
    public int getItemViewType(int position) {
        // The class is tested first, and for DynamicDataInfo the number maps 1 to topic, 2 to
        // note, 3 to subject and 4 to chapter. Any other number, such as 7, and any other class
        // fall through to DYNAMIC_NOTE. Its getView branch casts to DynamicDataInfo, so items must
        // be one of the three handled classes.
        Parcelable item = getItemAt(position);
        if (item instanceof DynamicRecommend) {
            return ViewType.DYNAMIC_RECOMMEND_TOP.ordinal() ;//0
        } else if (item instanceof DynamicRecommendList) {
            return ViewType.DYNAMIC_RECOMMEND_LIST.ordinal() ;//1
        } else if (item instanceof DynamicDataInfo) {
            DynamicDataInfo info = (DynamicDataInfo) item;
            int type = info.getType();
            if (type == 1) {
                return ViewType.DYNAMIC_TOPIC.ordinal() ;//3
            } else if (type == 2) {
                return ViewType.DYNAMIC_NOTE.ordinal() ;//2
            } else if (type == 3) {
                return ViewType.DYNAMIC_SUBJECT.ordinal();//4
            } else if(type == 4) {
                return ViewType.DYNAMIC_CHAPTER.ordinal();//5
            }
        }
        return ViewType.DYNAMIC_NOTE.ordinal() ;//2
    }

    private enum ViewType
    {
        /**
         * Ordinals serve as view type ids, so the declaration order fixes the values returned by
         * getItemViewType.
         */
        DYNAMIC_RECOMMEND_TOP, DYNAMIC_RECOMMEND_LIST, DYNAMIC_NOTE, DYNAMIC_TOPIC, DYNAMIC_SUBJECT,DYNAMIC_CHAPTER;
    }
}
