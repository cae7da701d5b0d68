/*
 * Draws each notice row as an ApprovalBaseItem, reusing the recycled row view when the list
 * supplies one, and wires every filled row to the inherited viewListener.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.ApprovalBaseItem;

import java.util.List;

public class ApprovalNoticeAdapter2 extends ShowNoticeAdapter {

    public ApprovalNoticeAdapter2(Context context, List<TopicReply> noticeItems, OperationAuth operationAuth) {
        super(context, noticeItems, operationAuth);
    }


    @Override
    protected View bindNoticeView(int position, View convertView) {
        // A recycled view must already be an ApprovalBaseItem, because the cast below is
        // unconditional.
        if (null == convertView) {
            convertView = new ApprovalBaseItem(context);
        }

        ApprovalBaseItem view = (ApprovalBaseItem) convertView;
        NoticeInfo noticeInfo = (NoticeInfo) getItem(position);
        // Every path returns the row, so a null item still yields a view, just without new data.
        if (null == noticeInfo) {
            return view;
        }

        view.setData(noticeInfo);
        view.setNoticeBodyListener(viewListener);

        return view;
    }
}
