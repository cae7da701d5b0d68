/*
 * Extends NoticeReplyAdapter by putting rows in front of its reply rows. First comes one row per
 * entry in notice.getReply(), then one sort bar row, then all of the parent's rows. Position
 * lookups are shifted by that prefix. The sort bar view is kept in secondItem so the setters can
 * update it later, and loadAllVisibility is stored so it is applied again on every bind.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;
import com.elnoren.mobile.notify.widget.NoticeBodySecondItem;
import com.elnoren.mobile.notify.widget.ViewNoticeBody;

import java.util.List;

public class ShowNoticeAdapter extends NoticeReplyAdapter {

    /**
     * TYPE_NOTICE marks the entries of notice.getReply(), which bindNoticeView casts to
     * NoticeInfo.
     */
    public enum ItemType {
        TYPE_NOTICE, TYPE_SORT_BAR, TYPE_REPLY,
    }

    protected TopicReplyOrder replyOrder;

    protected NoticeBodySecondItem secondItem;

    protected ViewNoticeBody.NoticeBodyListener viewListener;
    /**
     * This value is stored so a newly created or rebound sort bar gets the latest load-all
     * visibility, even if it was set before the bar existed.
     */
    protected int loadAllVisibility = View.GONE;

    public ShowNoticeAdapter(Context context, List<TopicReply> topicReplys,
                             OperationAuth auth) {
        super(context, topicReplys, auth);
        guardUserInfo = true;
    }

    @Override
    public void setNotice(NoticeInfo topicNotice) {
        super.setNotice(topicNotice);
        if (secondItem != null) {
            secondItem.setData(topicNotice);
        }
    }

    public void setReplyOrder(TopicReplyOrder replyOrder) {
        this.replyOrder = replyOrder;
    }

    @Override
    public int getCount() {
        // Example: a notice with 2 entries in getReply, plus 1 sort bar, plus 5 rows from the
        // parent gives 8.
        int count = notice.getReply() != null ? notice
                .getReply().size() : 0;
        // 多一个回复右双向箭头条
        count += 1;
        return count + super.getCount();
    }

    @Override
    public Object getItem(int position) {
        int replyCunt = notice.getReply() != null ? notice
                .getReply().size() : 0;
        // Example with replyCunt 2: positions 0 and 1 are getReply entries, position 2 is the sort
        // bar, and position 3 maps to the parent's item 0.
        if (position < replyCunt) {
            return notice.getReply().get(position);
        } else if (position == replyCunt) {
            // The sort bar has no data item, so an empty string stands for it.
            return "";
        } else {
            return super.getItem(position - replyCunt - 1);
        }
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        int replyCunt = notice.getReply() != null ? notice
                .getReply().size() : 0;
        if (position < replyCunt) {
            return ItemType.TYPE_NOTICE.ordinal();
        } else if (position == replyCunt) {
            return ItemType.TYPE_SORT_BAR.ordinal();
        } else {
            return ItemType.TYPE_REPLY.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (type == ItemType.TYPE_NOTICE.ordinal()) {
            convertView = bindNoticeView(position, convertView);
        } else if (type == ItemType.TYPE_SORT_BAR.ordinal()) {
            // 回复右双向箭头条
            if (convertView == null) {
                // A new bar is created only when no view is recycled; otherwise secondItem still
                // points to the bar created earlier.
                secondItem = new NoticeBodySecondItem(parent.getContext());
                convertView = secondItem;
            }
            // Every bind applies the notice, order, listener and load-all visibility again.
            // setReplyOrder must be called before the bar is first shown, because getOrders is
            // read here.
            secondItem.setData(notice);
            secondItem.setReplyOrder(replyOrder.getOrders());
            secondItem.setNoticeBodyListener(viewListener);
            secondItem.setLoadAllVisibility(loadAllVisibility);
            // With more than one parent row, the order control is enabled and shown. Otherwise it
            // is hidden, and the praise-user row is visible only when the praise count is above 0.
            if (super.getCount() > 1) {
                secondItem.setReplyOrderEnable(true);
                secondItem.setReplyOrderVisiable(View.VISIBLE);
            } else {
                secondItem.setReplyOrderVisiable(View.GONE);
                if (notice.getPraise_count() > 0) {
                    secondItem.setmRlPraiseUserVisibility(View.VISIBLE);
                } else {
                    secondItem.setmRlPraiseUserVisibility(View.GONE);
                }
            }
            // Approval source types 4000 to 4002 hide the whole sort bar view.
            if (notice.getSourceType() == 4000
                    || notice.getSourceType() == 4001
                    || notice.getSourceType() == 4002) {
                //审批页面隐藏排序栏
                secondItem.setVisibility(View.GONE);
            }
        } else if (type == ItemType.TYPE_REPLY.ordinal()) {
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }

    public ViewNoticeBody.NoticeBodyListener getViewListener() {
        return viewListener;
    }

    public void setListener(ViewNoticeBody.NoticeBodyListener l) {
        this.viewListener = l;
    }

    /**
     * The praise and reply-order setters only touch a bar that already exists and store nothing,
     * so calls made before the bar is created are lost.
     */
    public void setPraiseVisibility(int visibility) {
        if (secondItem != null) {
            secondItem.setPraisePanelVisiable(visibility);
        }
    }

    public void setReplyOrderVisibility(int visibility) {
        if (secondItem != null) {
            secondItem.setReplyOrderVisiable(visibility);
        }
    }

    public void setLoadAllVisibility(int visibility) {
        this.loadAllVisibility = visibility;
        if (secondItem != null) {
            secondItem.setLoadAllVisibility(visibility);
        }
    }

    /**
     * Relies on ListView recycling only same-type views, so convertView is either null or a
     * NoticeBaseItem, and an item that is not null is a NoticeInfo from getReply.
     */
    protected View bindNoticeView(int position, View convertView) {
        if (convertView == null) {
            convertView = new NoticeBaseItem(context);
        }
        NoticeBaseItem mReplyItem = (NoticeBaseItem) convertView;
        NoticeInfo mNoticeInfo = (NoticeInfo) getItem(position);
        if (mNoticeInfo != null) {
            mReplyItem.setData(mNoticeInfo);
        }
        return convertView;
    }


}
