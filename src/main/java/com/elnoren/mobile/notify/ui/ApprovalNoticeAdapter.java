/*
 * Reuses NoticeAdapter's list and positions, but draws each notice row as an ApprovalBaseItem
 * instead of the parent's row view.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.ApprovalBaseItem;

import java.util.List;

public class ApprovalNoticeAdapter extends NoticeAdapter {
    public ApprovalNoticeAdapter(List<NoticeInfo> newest, Context context) {
        super(newest, context);
    }

    @Override
    protected View getNoticeView(int position, View convertView) {
        // A recycled view of some other class is replaced, because the cast below needs an
        // ApprovalBaseItem.
        if (convertView == null || !(convertView instanceof ApprovalBaseItem)) {
            convertView = new ApprovalBaseItem(context);
        }
        NoticeInfo mNoticeInfo = (NoticeInfo) getItem(position);
        ApprovalBaseItem mReplyItem = (ApprovalBaseItem) convertView;
        // When the item is null, the row is returned without setData, so a recycled row keeps
        // showing its previous notice.
        if (mNoticeInfo != null) {
            mReplyItem.setData(mNoticeInfo);
        }
        return convertView;
    }
}
