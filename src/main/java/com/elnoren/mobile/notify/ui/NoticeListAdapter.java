/*
 * Shows a mixed list of folders and notices taken from one Parcelable list. Each row's view type
 * comes from the runtime class of its item. In choice mode, the folders and notices lists hold the
 * current selections, and a row counts as checked when an entry with the same id is in the
 * matching list. The choiceModel, from and listener values are handed to every row on each bind.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.ViewNoticeFolderItem;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    public enum ItemType {
        TYPE_FOLDER,
        TYPE_NOTICE
    }

    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes show up
     * after the next notifyDataSetChanged.
     */
    private List<Parcelable> items;
    /**
     * This holds the selected folders; rows are compared with it by id, not by object identity.
     */
    private List<Folders> folders;
    private List<NoticeInfo> notices;
    private boolean selectable = false;
    private boolean highlighted = false;
    private boolean choiceModel = false;
    private int from;
    private Context context;
    private ViewNoticeItem.NoticeItemListener deleteItemListener;
    private ViewNoticeFolderItem.FolderItemListener folderItemListener;

    public NoticeListAdapter(Context context, List<Parcelable> items) {
        folders = new ArrayList<>();
        notices = new ArrayList<>();
        this.items = new ArrayList<>();
        this.context = context;
        this.items = items;
    }

    public List<Folders> getFolders() {
        return folders;
    }

    public void setFolders(List<Folders> folders) {
        this.folders = folders;
    }

    public List<NoticeInfo> getNotices() {
        return notices;
    }

    public void setNotices(List<NoticeInfo> notices) {
        this.notices = notices;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Object o = getItem(position);
        int type = getItemViewType(position);
        // ListView only hands back a convertView of the same view type, so a recycled folder view
        // can be cast without an instanceof check.
        if (type == ItemType.TYPE_FOLDER.ordinal()) {
            if (view == null) {
                view = new ViewNoticeFolderItem(context);
            }
            ViewNoticeFolderItem folderItem = (ViewNoticeFolderItem) view;
            Folders folder = (Folders) o;
            bindFolder(folderItem, folder);
        } else if (type == ItemType.TYPE_NOTICE.ordinal()) {
            if (view == null || !(view instanceof ViewNoticeItem)) {
                view = new ViewNoticeItem(context);
            }
            ViewNoticeItem viewNoticeItem = (ViewNoticeItem) view;
            NoticeInfo noticeInfo = (NoticeInfo) o;
            bindNotice(viewNoticeItem, noticeInfo);
        }
        return view;
    }

    private void bindFolder(ViewNoticeFolderItem folderItem, Folders folder) {
        // The folder checkbox appears only in choice mode and only when from is not
        // CommonCodes.CODE_32; otherwise it is GONE.
        if (choiceModel && from != CommonCodes.CODE_32) {
            folderItem.checkBox.setVisibility(View.VISIBLE);
            folderItem.checkBox.setChecked(isFolderChecked(folder));
        } else {
            folderItem.checkBox.setVisibility(View.GONE);
        }
        // The bind runs after the checkbox state is set, and it also receives choiceModel.
        folderItem.bind(folder, choiceModel);
        folderItem.setNoticeFolderItemListener(folderItemListener);
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o instanceof NoticeInfo) {
            return ItemType.TYPE_NOTICE.ordinal();
        }
        if (o instanceof Folders) {
            return ItemType.TYPE_FOLDER.ordinal();
        }
        // A return of -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are never
        // recycled, and getView binds nothing to them.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Both ordinals, 0 and 1, must stay below this count for ListView's recycling to work.
        return ItemType.values().length;
    }

    private void bindNotice(ViewNoticeItem viewNoticeItem, NoticeInfo noticeInfo) {
        viewNoticeItem.setChoiceModel(choiceModel);
        viewNoticeItem.setFrom(from);
        viewNoticeItem.setNoticeInfo(noticeInfo);
        viewNoticeItem.setDeleteItemListener(deleteItemListener);
        // Outside choice mode the selection box is left as it is, so it may keep a checked state
        // from an earlier bind.
        if (choiceModel) {
            //设置是否选中
            if (isNoticeChecked(noticeInfo)) {
                viewNoticeItem.selectedBox.setChecked(true);
            } else {
                viewNoticeItem.selectedBox.setChecked(false);
            }
        }
    }

    public void setDeleteItemListener(ViewNoticeItem.NoticeItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    public void setNoticeFolderItemListener(ViewNoticeFolderItem.FolderItemListener folderItemListener) {
        this.folderItemListener = folderItemListener;
    }


    /**
     * Runs a linear scan by id for each bound row. For example, with 50 selected notices each bind
     * makes up to 50 comparisons. A null list means nothing is checked.
     */
    private boolean isNoticeChecked(NoticeInfo noticeInfo) {
        if (notices == null) return false;
        for (NoticeInfo noticeInfo1 : notices) {
            if (noticeInfo1.getId() == noticeInfo.getId())
                return true;
        }
        return false;
    }

    private boolean isFolderChecked(Folders folder) {
        // A null folders list means no folder is checked; otherwise it scans by id the same way as
        // for notices.
        if (folders == null) return false;
        for (Folders folders1 : folders) {
            if (folders1.getId() == folder.getId())
                return true;
        }
        return false;
    }
}
