package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the attachments an editor collects from its pickers (notes, notebooks, groups, files...),
 * each with the item it was made from, and shows them in an AttachmentViewLayout. A picker gets
 * back the items still attached (getSelected), so it opens with them already chosen.
 */
public class NoteAttachmentHelper {

    /**
     * Turns a picked item into its attachments and names the item's class. An implementor
     * overrides one name of each pair.
     */
    public interface AttachmentBinder<T> {
        default List<Attachment> toAttachments(T item) {
            return toList(item);
        }

        default List<Attachment> toList(T item) {
            return toAttachments(item);
        }

        default Class<T> getItemClass() {
            return getType();
        }

        default Class<T> getType() {
            return getItemClass();
        }
    }

    public interface AttachmentChangeListener {
        void onAttachmentChanged();
    }

    private static class Entry {
        final Object item;
        final List<Attachment> attachments;

        Entry(Object item, List<Attachment> attachments) {
            this.item = item;
            this.attachments = attachments;
        }
    }

    private final Context context;
    private final List<Entry> entries = new ArrayList<>();
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private AttachmentViewLayout attachmentLayout;
    private AttachmentChangeListener changeListener;

    public NoteAttachmentHelper(Context context) {
        this.context = context;
    }

    /**
     * Readies a note item's forwarded-attachment layout: a long press on an attachment opens its
     * menu (NoteAttachmentHelper2).
     */
    public static void setupForwardView(AttachmentViewLayout layout) {
        NoteAttachmentHelper2.bindItemLongClick(layout);
    }

    public void bindView(AttachmentViewLayout layout) {
        this.attachmentLayout = layout;
        if (layout != null) {
            layout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(Attachment attachment) {
                    remove(attachment);
                }
            });
        }
        refresh();
    }

    public void setChangeListener(AttachmentChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** Adds one item's attachments; a null item adds nothing. */
    public <T> void attach(T item, AttachmentBinder<T> binder) {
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
        Class<T> itemClass = binder.getItemClass();
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (itemClass.isInstance(entry.item)) {
                attachments.removeAll(entry.attachments);
                iterator.remove();
            }
        }
        if (items != null) {
            for (T item : items) {
                add(item, binder);
            }
        }
        refresh();
    }

    private <T> boolean add(T item, AttachmentBinder<T> binder) {
        if (item == null) {
            return false;
        }
        List<Attachment> list = binder.toAttachments(item);
        if (list == null || list.isEmpty()) {
            return false;
        }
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

    private void remove(Attachment attachment) {
        attachments.remove(attachment);
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            entry.attachments.remove(attachment);
            if (entry.attachments.isEmpty()) {
                iterator.remove();
            }
        }
        if (changeListener != null) {
            changeListener.onAttachmentChanged();
        }
    }

    /** The items of the class still attached as attachments of the given type. */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getSelected(Class<T> itemClass, int attachmentType) {
        ArrayList<T> items = new ArrayList<>();
        for (Entry entry : entries) {
            if (!itemClass.isInstance(entry.item)) {
                continue;
            }
            for (Attachment attachment : entry.attachments) {
                if (attachment.getAttachmentType() == attachmentType) {
                    items.add((T) entry.item);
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
        return new ArrayList<>(attachments);
    }

    public ArrayList<Attachment> getResult() {
        return getAttachments();
    }

    public boolean isEmpty() {
        return attachments.isEmpty();
    }

    public void clear() {
        entries.clear();
        attachments.clear();
        refresh();
    }

    public void reset() {
        clear();
    }

    private void refresh() {
        if (attachmentLayout != null) {
            attachmentLayout.setAttachmentList(attachments);
        }
        if (changeListener != null) {
            changeListener.onAttachmentChanged();
        }
    }
}
