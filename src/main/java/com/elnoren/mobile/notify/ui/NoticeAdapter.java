/*
 * Shows NoticeInfo entries as NoticeBaseItem rows, reusing a recycled row by casting convertView
 * and filling it through setData. getView delegates to the protected getNoticeView so that a
 * subclass can supply its own row.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;

import java.util.List;

/**
 * 
 * 通知列表adapter
 * 
 */
public class NoticeAdapter extends BaseAdapter {
    protected List<NoticeInfo> noticeList;
    protected Context context;

    public NoticeAdapter(List<NoticeInfo> noticeList, Context context) {
        this.noticeList = noticeList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return noticeList == null ? 0 : noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList == null ? null : noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNoticeView(position, convertView);
    }

    protected View getNoticeView(int position, View convertView) {
        NoticeBaseItem item = null;
        // A recycled convertView is assumed to be a NoticeBaseItem, so this adapter's rows must
        // not be mixed with other view types.
        if (convertView == null) {
            item = new NoticeBaseItem(context);
        } else {
            item = (NoticeBaseItem) convertView;
        }
        NoticeInfo noticeInfo = (NoticeInfo) getItem(position);
        
        // A null entry leaves a recycled row showing whatever it was last bound to.
        if (noticeInfo != null) {
        item.setData(noticeInfo);
        }
        return item;
    }
}
