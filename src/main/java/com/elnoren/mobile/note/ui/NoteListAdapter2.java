/*
 * Feeds a ListView whose rows are a mix of NoteBook and Note items, creating a NoteBookItem or
 * NewNoteItem for each by the item's runtime class. Behaviour is set through setters (choice mode,
 * view type, lock flag, edit flags, listeners, selection lists) that are read on each getView. Of
 * these setters only setContentItemListener refreshes the list itself, so after the others the
 * caller must call notifyDataSetChanged. In choice mode the check boxes are set by comparing cids
 * against the selected-note and selected-notebook lists.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.resource.flower.FriendFlowerData;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter2 extends BaseAdapter {

    /**
     * Holds the caller's list itself after setItems, not a copy, so changes to that list show up
     * on the next refresh.
     */
    private List<Parcelable> items;
    private LayoutInflater inflater;

    private Context context;

    private NoteListener noteListener;
    private NoteListener deleteItemListener;
    private boolean choiceMode;
    /**
     * Compared with CommonCodes.CODE_32 in bindNoteBook; when it is equal, notebook check boxes
     * stay hidden even in choice mode.
     */
    private int viewType;
    /**
     * 选中的笔记
     */
    private List<Note> selectedNotes = new ArrayList<>();
    /**
     * 选中的笔记本
     */
    private List<NoteBook> selectedNoteBooks = new ArrayList<>();

    private boolean showCompact = false;
    private boolean showEditEnabled = true;
    private boolean showEditDelete = false;
    private FriendFlowerData friendFlowerData;


    public void setCompact(boolean compact) {
        this.showCompact = compact;
    }

    /** Search results come from any notebook, so their note rows show the notebook name. */
    public void setSearchMode(boolean searchMode) {
        setCompact(searchMode);
    }

    public NoteListAdapter2(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<>();
    }



    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setFriendFlowerData(FriendFlowerData friendFlowerData) {
        this.friendFlowerData = friendFlowerData;
    }

    public void setLockEpub(boolean lockEpub) {
        this.lockEpub = lockEpub;
    }

    /**
     * Together with getOperable() == 0, makes a notebook impossible to select in choice mode.
     */
    private boolean lockEpub;

    private NewNoteItem.ContentItemListener contentItemListener;


    public void setContentItemListener(NewNoteItem.ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
        this.notifyDataSetChanged();
    }

    public void setShowEditDelete(boolean showEditDelete) {
        this.showEditDelete = showEditDelete;
    }

    public void setShowEditEnabled(boolean showEditEnabled) {
        this.showEditEnabled = showEditEnabled;
    }

    public void setDeleteItemListener(NoteListener listener) {
        deleteItemListener = listener;
    }

    public void setNoteListener(NoteListener noteListener) {
        this.noteListener = noteListener;
    }

    private NoteBook noteBook;

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public void setChoiceMode(boolean chioceMode) {
        this.choiceMode = chioceMode;
    }

    /**
     * Stores the reference, so selection changes the caller makes later show on the next bind. A
     * null list means nothing is selected.
     */
    public void setSelectedNotes(List<Note> selectedNotes) {
        this.selectedNotes = selectedNotes;
    }

    public void setSelectedNoteBooks(List<NoteBook> selectedNoteBooks) {
        this.selectedNoteBooks = selectedNoteBooks;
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
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof NoteBook) {
            NoteBookItem noteBookItem;
            // BaseAdapter reports a single view type by default, so a recycled view may be of the
            // other row class. It is reused only when its class matches, otherwise a new row is
            // created.
            if (convertView == null || !(convertView instanceof NoteBookItem)) {
                noteBookItem = new NoteBookItem(context);
            } else {
                noteBookItem = (NoteBookItem) convertView;
            }
            bindNoteBook(noteBookItem, (NoteBook) item);
            // These flags are applied after binding so that they override any visibility
            // bindNoteBook set.
            noteBookItem.setCountAndArrowVisible(showEditEnabled);
            noteBookItem.setSortVisible(showEditDelete);
            return noteBookItem;
        } else if (item instanceof Note) {
            NewNoteItem noteItem;
            if (convertView == null || !(convertView instanceof NewNoteItem)) {
                noteItem = new NewNoteItem(context);
            } else {
                noteItem = (NewNoteItem) convertView;
            }
            Note note = (Note) item;
            noteItem.setFriendFlowerData(friendFlowerData);
            bindNote(noteItem, note);
            return noteItem;
        }

        // Any item that is neither a NoteBook nor a Note gets back the convertView unchanged,
        // which may be null.
        return convertView;
    }

    private void bindNoteBook(NoteBookItem item, NoteBook noteBook) {
        if (noteBook == null) {
            return;
        }
        // The check box is shown only in choice mode with a view type other than CODE_32. Outside
        // choice mode it is hidden.
        if (choiceMode && viewType != CommonCodes.CODE_32) {
            item.selectedBox.setVisibility(View.VISIBLE);
            item.selectedBox.setChecked(isNoteBookSelected(noteBook));
        } else {
            item.selectedBox.setVisibility(View.GONE);
        }
        item.setNoteBook(noteBook);
        item.setDeleteItemListener(deleteItemListener);

        // An operable value of 0 picks the restricted edit actions, and any other value picks edit
        // and delete.
        if (noteBook.getOperable() == 0) {
            item.setShowEditForEpub(true);
        } else {
            item.setShowEditAndDelete(true);
        }

        if (choiceMode && viewType != CommonCodes.CODE_32) {
            // A locked notebook with operable 0 cannot be checked. INVISIBLE keeps its space when
            // pcid is empty, while GONE removes it otherwise.
            if (noteBook.getOperable() == 0 && lockEpub) {
                item.selectedBox.setClickable(false);
                item.selectedBox.setChecked(false);
                if (TextUtils.isEmpty(noteBook.getPcid())) {
                    item.selectedBox.setVisibility(View.INVISIBLE);
                } else {
                    item.selectedBox.setVisibility(View.GONE);
                }
            } else {
                item.selectedBox.setClickable(true);
                item.selectedBox.setVisibility(View.VISIBLE);
            }
        }
        // Runs last so that a notebook with cid "-2" loses every action shown by the earlier
        // calls.
        if (TextUtils.equals(noteBook.getCid(), "-2")) {
            item.hideAllActions();
        }
    }


    /**
     * bindNote runs before the check state is set, so the box's checked value comes from the
     * selection list and not from whatever bindNote left there.
     */
    private void bindNote(NewNoteItem item, Note note) {
        item.setChoiceModel(choiceMode);
        item.bindNote(note, showCompact);
        if (choiceMode) {
            if (isNoteSelected(note)) {
                item.selectedBox.setChecked(true);
            } else {
                item.selectedBox.setChecked(false);
            }
        } else {
            // The content listener is set only outside choice mode. In choice mode the row keeps
            // whatever listener it had before.
            item.setContentItemListener(contentItemListener);
        }
    }

    /**
     * Matches by cid with a linear scan rather than by object identity, so a different Note
     * instance with the same cid counts as selected.
     */
    private boolean isNoteSelected(Note note) {
        if (selectedNotes == null) {
            return false;
        }
        for (Note n : selectedNotes) {
            if (note.getCid().equals(n.getCid())) {
                return true;
            }
        }
        return false;
    }

    private boolean isNoteBookSelected(NoteBook noteBook) {
        if (selectedNoteBooks == null) {
            return false;
        }
        for (NoteBook n : selectedNoteBooks) {
            if (noteBook.getCid().equals(n.getCid())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only calls the superclass, so it refreshes the list the same way the base adapter does.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Every method here is empty, so a subclass needs to override only the callbacks it uses. The
     * two default interface methods are inherited as no-ops too.
     */
    public static class NoOpNoteListener implements NoteListener {

        @Override
        public void onNoteClick(Note note) {
        }

        @Override
        public void onNoteBookClick(NoteBook noteBook) {
        }

        @Override
        public void onNoteInfoClick(NoteInfo noteInfo) {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onNoteEdit(Note note) {
        }

        @Override
        public void onNoteBookEdit(NoteBook noteBook) {
        }

        @Override
        public void onNoteDelete(Note note) {
        }

        @Override
        public void onNoteBookDelete(NoteBook noteBook) {
        }

        @Override
        public void onNoteShare(Note note) {
        }

        @Override
        public void onNoteBookShare(NoteBook noteBook) {
        }

        @Override
        public void onNoteMove(Note note) {

        }

        @Override
        public void onNoteBookMove(NoteBook noteBook) {

        }
    }

    /**
     *  NoteListener  接口类
     */
    public interface NoteListener {

        /**
         * 点击笔记
         * @param note 点击的笔记
         */
        void onNoteClick(Note note);
        /**
         * 点击笔记本
         * @param noteBook 点击的笔记本
         */
        void onNoteBookClick(NoteBook noteBook);

        /**
         * 点击笔记本详情
         * @param noteInfo 点击的笔记本详情
         */
        void onNoteInfoClick(NoteInfo noteInfo);

        /**
         * 刷新
         */
        void onRefresh();

        /**
         * 编辑笔记
         * @param note 正在编辑笔记
         */
        void onNoteEdit(Note note);

        /**
         * 编辑笔记本
         * @param noteBook 正在编辑笔记本
         */
        void onNoteBookEdit(NoteBook noteBook);
        /**
         * 删除笔记
         * @param note 正在删除的笔记
         */
        void onNoteDelete(Note note);
        /**
         * 删除笔记本
         * @param noteBook 正在删除的笔记本
         */
        void onNoteBookDelete(NoteBook noteBook);
        /**
         * 分享笔记
         * @param note 正在分享的笔记
         */
        void onNoteShare(Note note);
        /**
         * 分享笔记本
         * @param noteBook 正在分享的笔记本
         */
        void onNoteBookShare(NoteBook noteBook);

        /**
         * 移动笔记
         * @param note 正在移动的笔记
         */
        void onNoteMove(Note note);

        /**
         * 移动笔记本
         * @param noteBook 正在移动的笔记本
         */
        void onNoteBookMove(NoteBook noteBook);

        /** The notebook row's stick (pin to top) button; nothing unless overridden. */
        default void onNoteBookStick(NoteBook noteBook) {
        }

        /** The notebook row's check box in choice mode; nothing unless overridden. */
        default void onNoteBookCheck(NoteBook noteBook) {
        }
    }
}
