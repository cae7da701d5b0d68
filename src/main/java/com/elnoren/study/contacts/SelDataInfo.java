package com.elnoren.study.contacts;

import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;

/**
 * The selected items of a SelPersonInfo in the order they were chosen, each wrapped in a
 * SelReceiverInfo; the receiver views show and reorder this list.
 */
public class SelDataInfo extends ArrayList<SelReceiverInfo> {

    /**
     * Adds the item at the end, wrapped unless it is a SelReceiverInfo already. An item that is
     * in the list already is not added again.
     */
    public void addItem(Parcelable obj) {
        if (obj == null) {
            return;
        }
        SelReceiverInfo info = obj instanceof SelReceiverInfo ? (SelReceiverInfo) obj : new SelReceiverInfo(obj);
        if (indexOf(info) < 0) {
            add(info);
        }
    }

    /**
     * Removes the first entry equal to the given item or wrapping it.
     */
    @Override
    public boolean remove(Object o) {
        if (o == null) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            SelReceiverInfo info = get(i);
            if (info.equals(o) || o.equals(info.getObj())) {
                super.remove(i);
                return true;
            }
        }
        return false;
    }
}
