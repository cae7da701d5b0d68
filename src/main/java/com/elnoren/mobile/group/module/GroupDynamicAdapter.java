/*
 * Binds a list of DynamicDataInfo items to GroupDynamicItemView rows for an AdapterView. The
 * notebook flag, the item data and the content listener are pushed into each row every time it is
 * bound. setDataList only stores the list reference, so visible rows change when the host calls
 * notifyDataSetChanged.
 */
package com.elnoren.mobile.group.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.widget.GroupDynamicItemView;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class GroupDynamicAdapter extends BaseAdapter {

    private List<DynamicDataInfo> dataList;
    private ContentItemListener contentItemListener;
    private boolean fromNoteBook = false;
    private String uid;

    public GroupDynamicAdapter(Context context) {
        // The uid is read once, from the account current at construction.
        uid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public void setDataList(List<DynamicDataInfo> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return getDataInfo(i);
    }


    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    public DynamicDataInfo getDataInfo(int position) {
        // No null or bounds check here. It relies on getCount returning 0 for a null list, so the
        // widget never asks for a row then.
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GroupDynamicItemView itemView;
        if (convertView == null) {
            itemView = new GroupDynamicItemView(viewGroup.getContext());
        } else {
            // The cast holds because this adapter only ever creates GroupDynamicItemView rows.
            itemView = (GroupDynamicItemView) convertView;
        }
        // Every setter runs on each bind, so a recycled row never keeps the state of the item it
        // showed before.
        itemView.setFromNoteBook(fromNoteBook);
        itemView.setDynamicDataInfo(getDataInfo(position));
        if (position == 0) {
            itemView.gapView.setVisibility(View.GONE);
        } else {
            itemView.gapView.setVisibility(View.GONE);
        }
        itemView.setContentItemListener(contentItemListener);
        return itemView;
    }

    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

}
