/*
 * Keeps an editor's picked attachments as entries, each pairing the picked item with the non-null
 * attachments its binder made, plus one flat list of all those attachments in the order they were
 * added. Every add, replace or clear changes both together, then refresh pushes the flat list to
 * the bound layout and tells the change listener. A removal from the layout comes back through
 * remove and prunes entries that end up empty. The static side binds long-press handlers that
 * build a popup of save-to-cloud and forward buttons; each button dismisses the popup and hands
 * the attachment to FolderChooser and CloudDiskSaver or to ForwardHelper2.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.attachment.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.clouddisk.CloudDiskSaver;
import com.elnoren.mobile.clouddisk.FolderChooser;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.ListAttachmentView;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the attachments an editor collects from its pickers (notes, notebooks, groups, files...),
 * each with the item it was made from, and shows them in an AttachmentViewLayout. A picker gets
 * back the items still attached (getSelected), so it opens with them already chosen.
 * <p>
 * Static helpers that attach a long-press popup menu to attachment views. Types 18, 26 and 29 get
 * a save-to-cloud button, and every type gets forward. Type 19 is filtered out before any menu is
 * built.
 */
public class NoteAttachmentHelper {

    /**
     * Turns a picked item into its attachments and names the item's class. An implementor
     * overrides one name of each pair.
     */
    public interface AttachmentBinder<T> {
        /**
         * Each default calls the other of its pair, so an implementor that overrides neither
         * toAttachments nor toList (or neither getItemClass nor getType) recurses until the stack
         * overflows.
         */
        default List<Attachment> toAttachments(T item) {
            return toList(item);
        }

        default List<Attachment> toList(T item) {
            return toAttachments(item);
        }

        /**
         * attachAll uses this class with isInstance to pick the entries it replaces, so entries of
         * subclasses are replaced too.
         */
        default Class<T> getItemClass() {
            return getType();
        }

        default Class<T> getType() {
            return getItemClass();
        }
    }

    /**
     * Called after each refresh and after each removal made through the bound layout.
     */
    public interface AttachmentChangeListener {
        void onAttachmentChanged();
    }

    /**
     * The item keeps its own attachment list, so getSelected can report the item and attachAll can
     * drop exactly its attachments.
     */
    private static class Entry {
        final Object item;
        final List<Attachment> attachments;

        Entry(Object item, List<Attachment> attachments) {
            this.item = item;
            this.attachments = attachments;
        }
    }

    private final Context context;
    /**
     * In add order; an entry leaves this list once remove has taken its last attachment, or when
     * attachAll or clear drops it.
     */
    private final List<Entry> entries = new ArrayList<>();
    /**
     * The concatenation of the entries' lists, kept in step by add, attachAll, remove and clear;
     * it is the list the layout shows.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private AttachmentViewLayout attachmentLayout;
    private AttachmentChangeListener changeListener;

    public NoteAttachmentHelper(Context context) {
        this.context = context;
    }

    /**
     * Readies a note item's forwarded-attachment layout: a long press on an attachment opens its
     * menu (bindItemLongClick).
     */
    public static void setupForwardView(AttachmentViewLayout layout) {
        bindItemLongClick(layout);
    }

    /**
     * A null layout unbinds: later refreshes then only notify the listener.
     */
    public void bindView(AttachmentViewLayout layout) {
        this.attachmentLayout = layout;
        if (layout != null) {
            // Lets a removal made in the layout reach the entries, so pickers stop seeing the
            // removed item as selected.
            layout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Attachment attachment) {
                    remove(attachment);
                }
            });
        }
        // Shows what is already attached, so attachments added before the layout was bound appear
        // at once.
        refresh();
    }

    public void setChangeListener(AttachmentChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** Adds one item's attachments; a null item adds nothing. */
    public <T> void attach(T item, AttachmentBinder<T> binder) {
        // Refreshes only when add reports a real change; a null item, or one whose binder gives no
        // non-null attachments, leaves layout and listener untouched.
        if (add(item, binder)) {
            refresh();
        }
    }

    public <T> void addItem(T item, AttachmentBinder<T> binder) {
        attach(item, binder);
    }

    /** Adds the attachments of each item to those already there. */
    public <T> void attachItems(List<T> items, AttachmentBinder<T> binder) {
        boolean changed = false;
        if (items != null) {
            for (T item : items) {
                // The non-short-circuit or-assign makes add run for every item, and a single
                // refresh follows however many items changed.
                changed |= add(item, binder);
            }
        }
        if (changed) {
            refresh();
        }
    }

    /**
     * The items are the picker's whole selection of their class: the attachments made from items
     * of that class before are replaced by theirs.
     */
    public <T> void attachAll(List<T> items, AttachmentBinder<T> binder) {
        // Example: entries [noteA, group1, noteB] and a call with [noteC] for the note class drops
        // noteA and noteB with their attachments, then appends noteC, leaving [group1, noteC].
        Class<T> itemClass = binder.getItemClass();
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (itemClass.isInstance(entry.item)) {
                // removeAll drops every attachment equal to one of this entry's, including an
                // equal one that an entry of another class also holds.
                attachments.removeAll(entry.attachments);
                iterator.remove();
            }
        }
        if (items != null) {
            for (T item : items) {
                add(item, binder);
            }
        }
        // Refreshes even when nothing changed, and a null or empty list just clears the class.
        refresh();
    }

    private <T> boolean add(T item, AttachmentBinder<T> binder) {
        if (item == null) {
            return false;
        }
        // A null or empty result means the item is not recorded at all.
        List<Attachment> list = binder.toAttachments(item);
        if (list == null || list.isEmpty()) {
            return false;
        }
        // Null attachments are dropped here; if all were null, the entry is still recorded with an
        // empty list but the call reports no change.
        List<Attachment> added = new ArrayList<>();
        for (Attachment attachment : list) {
            if (attachment != null) {
                added.add(attachment);
            }
        }
        entries.add(new Entry(item, added));
        attachments.addAll(added);
        return !added.isEmpty();
    }

    /**
     * Removes the first equal attachment from the flat list, and the attachment from every entry
     * that holds it.
     */
    private void remove(Attachment attachment) {
        attachments.remove(attachment);
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            entry.attachments.remove(attachment);
            // Example: an entry holding [x, y] keeps y after x is removed; removing y then drops
            // the entry, and its item leaves getSelected.
            if (entry.attachments.isEmpty()) {
                iterator.remove();
            }
        }
        // Unlike refresh, it does not call setAttachmentList on the layout; only the listener
        // hears of the change.
        if (changeListener != null) {
            changeListener.onAttachmentChanged();
        }
    }

    /** The items of the class still attached as attachments of the given type. */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getSelected(Class<T> itemClass, int attachmentType) {
        // Each matching entry's item is added once, at its first attachment of the given type, in
        // entry order.
        ArrayList<T> items = new ArrayList<>();
        for (Entry entry : entries) {
            if (!itemClass.isInstance(entry.item)) {
                continue;
            }
            for (Attachment attachment : entry.attachments) {
                if (attachment.getAttachmentType() == attachmentType) {
                    items.add((T) entry.item);
                    // Example: an item with two attachments of the asked type is still returned
                    // only once.
                    break;
                }
            }
        }
        return items;
    }

    public <T> ArrayList<T> getSelectedItems(Class<T> itemClass, int attachmentType) {
        return getSelected(itemClass, attachmentType);
    }

    public ArrayList<Attachment> getAttachments() {
        // A copy, so a caller changing the returned list does not change what this helper holds.
        return new ArrayList<>(attachments);
    }

    public ArrayList<Attachment> getResult() {
        return getAttachments();
    }

    public boolean isEmpty() {
        return attachments.isEmpty();
    }

    /**
     * Entries and attachments are cleared together so the two lists stay in step, and the refresh
     * empties the layout.
     */
    public void clear() {
        entries.clear();
        attachments.clear();
        refresh();
    }

    public void reset() {
        clear();
    }

    /**
     * Hands the internal list itself to the layout; the listener hears of every refresh, even one
     * that changed nothing.
     */
    private void refresh() {
        if (attachmentLayout != null) {
            attachmentLayout.setAttachmentList(attachments);
        }
        if (changeListener != null) {
            changeListener.onAttachmentChanged();
        }
    }

    public interface AttachmentMenuListener {
        void onOpen();

        void onClose();
    }

    /**
     * The attachment handed in is the one the menu acts on; a null view or attachment binds
     * nothing.
     */
    public static void bindContentLongClick(final ViewAttachment viewAttachment, final Attachment attachment) {
        if (viewAttachment == null || attachment == null) {
            return;
        }
        viewAttachment.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
            @Override
            public void onLongClick() {
                if(attachment.getAttachmentType() != Attachment.TYPE_RED_PACKET){
                    showMenuBelow(viewAttachment, attachment);
                }
            }
        });
    }

    /**
     * The attachment parameter is only null-checked here; the menu acts on the attachment the list
     * view reports with each long press.
     */
    public static void bindAttachmentLongClick(final ListAttachmentView listView, final Attachment attachment) {
        if (listView == null || attachment == null) {
            return;
        }
        listView.setOnAttachmentLongClickListener(new ListAttachmentView.AttachmentLongClickListener() {
            @Override
            public void onLongClick(Attachment mAttachment) {
                if(mAttachment.getAttachmentType() != Attachment.TYPE_RED_PACKET){
                    showMenuBelow(listView, mAttachment);
                }
            }
        });
    }
    
    /**
     * The return value tells the layout whether the long press was consumed.
     */
    public static void bindItemLongClick(AttachmentViewLayout layout) {
        if (layout == null) {
            return;
        }
        layout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(boolean listMode, AttachmentView view) {
                // Red-packet attachments and unsupported-type views are not consumed and get no
                // menu.
                if (view.getAttachment().getAttachmentType() == Attachment.TYPE_RED_PACKET
                        || view instanceof AttachmentViewUnsupportedType) {
                    return false;
                }
                // A voice or video attachment with both object ids valid consumes the press but
                // opens no menu; with either id not valid it falls through to the menu.
                if (view.getAttachment().getAttachmentType() == Attachment.TYPE_VOICE) {
                    if ((StringUtils.isValid(view.getAttachment().getAtt_voice().getObjectId2()))
                            && StringUtils.isValid(view.getAttachment().getAtt_voice().getObjectId())) {
                        return true;
                    }
                } else if (view.getAttachment().getAttachmentType() == Attachment.TYPE_VIDEO) {
                    if ((StringUtils.isValid(view.getAttachment().getAtt_video().getObjectId2()))
                            && StringUtils.isValid(view.getAttachment().getAtt_video().getObjectId())) {
                        return true;
                    }
                }
                // Every other attachment type gets the menu placed over its view.
                showMenuBelow(view, view.getAttachment());
                return true;
            }
        });
    }

    /**
     * 显示附件菜单
     *
     * @param anchor 附件控件
     * @param yOffset 偏移量
     */
    public static void showAttachmentMenu(View anchor, Attachment attachment, int yOffset, final Context context) {
        // A null attachment, a negative offset or a red-packet attachment shows nothing.
        if (attachment == null || yOffset < 0 || attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET) {
            return;
        }
        if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
            if (StringUtils.isValid(attachment.getAtt_voice().getObjectId2())) {
                StringUtils.isValid(attachment.getAtt_voice().getObjectId());
            }
        } else if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO
                && StringUtils.isValid(attachment.getAtt_video().getObjectId2())) {
            StringUtils.isValid(attachment.getAtt_video().getObjectId());
        }
        // Builds and shows the menu at yOffset pixels from the top of the anchor's window, centred
        // horizontally.
        showMenu(anchor, attachment, yOffset, context);
    }

    /**
     * 为附件创建菜单
     */
    public static PopupWindow createAttachmentMenu(View anchor, Attachment attachment, int yOffset, final Context context) {

        // Returns null, showing nothing, for a null attachment, a negative offset or a red-packet
        // attachment.
        if (attachment == null || yOffset < 0 || attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET) {
            return null;
        }

        if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
            if (StringUtils.isValid(attachment.getAtt_voice().getObjectId2())) {
                StringUtils.isValid(attachment.getAtt_voice().getObjectId());
            }
        } else if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO
                && StringUtils.isValid(attachment.getAtt_video().getObjectId2())) {
            StringUtils.isValid(attachment.getAtt_video().getObjectId());
        }

        // The window returned is already showing and registered.
        return buildMenuWindow(anchor, attachment, yOffset, context);
    }

    /**
     * Shows the menu and returns the window, so a caller can dismiss it later; the attachment must
     * not be null.
     */
    public static PopupWindow buildMenuWindow(View anchor, Attachment attachment, int yOffset,
                                              final Context context) {
        int attachmentType = attachment.getAttachmentType();
        List<PopupItemButton> items = new ArrayList<PopupItemButton>();

        // Example: a cloud-file attachment gets [save to cloud, forward], any other type only
        // [forward].
        if (attachmentType == Attachment.TYPE_CLOUD_FILE || attachmentType == Attachment.TYPE_VOICE ||
                attachmentType == Attachment.TYPE_VIDEO) {
            items.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        items.add(PopupItemButton.BUTTON_FORWARD);

        View toolbar = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llToolbar = (LinearLayout) toolbar.findViewById(R.id.llItems);
        // The window is focusable, so it takes touches and key events while it shows.
        final PopupWindow popupWindow = new PopupWindow(toolbar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so the outside-touch setting can dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // 设置点击非菜单区域可关闭菜单
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < items.size(); i++) {
            PopupItemButton item = items.get(i);
            Button btn;
            // The first button already sits in the toolbar layout; each later one is inflated from
            // the item layout and appended to llItems.
            if (i == 0) {
                btn = (Button) toolbar.findViewById(R.id.btn);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                btn = (Button) v.findViewById(R.id.btn1);
                llToolbar.addView(v);
            }

            switch (item) {
                case BUTTON_SAVE_TO_CLOUD:
                    btn.setText(R.string.save_to_cloud);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            // Dismissing before starting the action keeps the menu from staying
                            // over the chooser or forward screen.
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            saveToCloud(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    btn.setText(R.string.forward_shard);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            forwardAttachment(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
            }
        }

        // The offset is measured from the top of the anchor's window; the anchor only supplies
        // that window.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        // The window is registered with DialogManager after it is shown.
        DialogManager.getInstance().register(popupWindow);
        return popupWindow;
    }

    /**
     * Same menu as buildMenuWindow, shown at the same place, but the window is not returned.
     */
    public static void showMenu(View anchor, Attachment attachment, int yOffset,
                                final Context context) {
        int attachmentType = attachment.getAttachmentType();
        List<PopupItemButton> items = new ArrayList<PopupItemButton>();

        if (attachmentType == Attachment.TYPE_CLOUD_FILE || attachmentType == Attachment.TYPE_VOICE ||
                attachmentType == Attachment.TYPE_VIDEO) {
            items.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        items.add(PopupItemButton.BUTTON_FORWARD);

        View toolbar = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llToolbar = (LinearLayout) toolbar.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(toolbar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // 设置点击非菜单区域可关闭菜单
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < items.size(); i++) {
            PopupItemButton item = items.get(i);
            Button btn;
            if (i == 0) {
                btn = (Button) toolbar.findViewById(R.id.btn);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                btn = (Button) v.findViewById(R.id.btn1);
                llToolbar.addView(v);
            }

            switch (item) {
                case BUTTON_SAVE_TO_CLOUD:
                    btn.setText(R.string.save_to_cloud);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            saveToCloud(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    btn.setText(R.string.forward_shard);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }

                            forwardAttachment(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
            }
        }

        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Places the menu by the anchor view itself rather than at a window offset; there is no
     * red-packet or null check here, so callers filter first.
     */
    public static void showMenuBelow(View anchor, Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        List<PopupItemButton> items = new ArrayList<PopupItemButton>();

        if (attachmentType == Attachment.TYPE_CLOUD_FILE || attachmentType == Attachment.TYPE_VOICE ||
                attachmentType == Attachment.TYPE_VIDEO) {
            items.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        items.add(PopupItemButton.BUTTON_FORWARD);

        // The context comes from the anchor, so no context is passed in.
        final Context context = anchor.getContext();
        View toolbar = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llToolbar = (LinearLayout) toolbar.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(toolbar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // 设置点击非菜单区域可关闭菜单
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < items.size(); i++) {
            PopupItemButton item = items.get(i);
            Button btn;
            if (i == 0) {
                btn = (Button) toolbar.findViewById(R.id.btn);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                btn = (Button) v.findViewById(R.id.btn1);
                llToolbar.addView(v);
            }

            switch (item) {
                case BUTTON_SAVE_TO_CLOUD:
                    btn.setText(R.string.save_to_cloud);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            saveToCloud(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    btn.setText(R.string.forward_shard);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            forwardAttachment(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
            }
        }
        //先测量自己，然后显示在view的上方
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The toolbar was measured unconstrained just above because a window not yet shown has no
        // size; the width is used to centre, the height to lift.
        int popupHeight = toolbar.getMeasuredWidth();
        // Example: anchor 200 by 80 and toolbar 120 by 50 give an x offset of 40 and a y offset of
        // -130, so the popup's bottom sits on the anchor's top edge.
        int popViewHeight =  toolbar.getMeasuredHeight();

        // 设置菜单显示的位置
        popupWindow.showAsDropDown(anchor, anchor.getWidth() / 2 - popupHeight / 2, -popViewHeight - anchor.getHeight());
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Only after the user picks a folder does CloudDiskSaver save the attachment; each message it
     * reports is shown as a toast.
     */
    private static void saveToCloud(final Context context, final Attachment attachment) {
        FolderChooser.launchChooser(context, new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderChosen(CloudDiskFile1 parent, CloudDiskFile1 diskFile) {
                CloudDiskSaver.getInstance(context).saveAttachment(context, attachment,
                        parent, diskFile, new CloudDiskSaver.MessageCallback() {
                            @Override
                            public void onMessage(String msg) {
                                ToastUtils2.showToast(context, msg);
                            }
                        });
            }
        });
    }

    /**
     * Wraps the attachment as the chat attachment of a SourceData with source type 9 and starts
     * the forward flow.
     */
    private static void forwardAttachment(Context context, Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        ForwardHelper2.startForward(context, sourceData);
    }
}
