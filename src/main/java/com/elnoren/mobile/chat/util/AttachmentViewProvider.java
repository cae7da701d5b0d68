/*
 * Holds one process-wide map from string keys to attachments. Each attachment is wrapped with the
 * time it was stored, plus an optional view and bounds array. putAttachment adds entries and trims
 * the map by age. getAttachment looks entries up by key, and findEntry searches by object
 * identity. Every map access is wrapped in a synchronized block on the map, and resetViews drops
 * the stored views while keeping the attachments.
 */
package com.elnoren.mobile.chat.util;

import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentViewProvider {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AttachmentViewProvider instance;
    private Map<String, CachedAttachmentView> entries;

    public class CachedAttachmentView {
        private String key;
        private Attachment attachment;
        private View view;
        /**
         * Set to the current time in putAttachment; evict uses it to find the oldest entries.
         */
        private long timestamp;
        private int[] bounds;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int[] getBounds() {
            return bounds;
        }

        public void setBounds(int[] bounds) {
            this.bounds = bounds;
        }
    }

    private AttachmentViewProvider() {
        entries = new HashMap<>();
    }

    public static AttachmentViewProvider getInstance() {
        if (instance == null) {
            instance = new AttachmentViewProvider();
        }
        return instance;
    }

    /**
     * A null attachment or an empty key is ignored. Putting under an existing key replaces the
     * whole entry, giving it a new timestamp and no view or bounds.
     */
    public void putAttachment(String key, Attachment attachment) {
        if (attachment == null || TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (entries) {
            CachedAttachmentView cachedAttachment = new CachedAttachmentView();
            cachedAttachment.key = key;
            cachedAttachment.attachment = attachment;
            cachedAttachment.timestamp = System.currentTimeMillis();
            entries.put(key, cachedAttachment);
            evict();
        }
    }

    public Attachment getAttachment(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (entries) {
            CachedAttachmentView cachedAttachment = entries.get(key);
            return cachedAttachment != null ? cachedAttachment.attachment : null;
        }
    }

    public CachedAttachmentView findEntry(Attachment attachment) {
        if (attachment == null) {
            return null;
        }

        synchronized (entries) {
            for (CachedAttachmentView mAttachment : entries.values()) {
                // Matches by reference (==), so an equal but distinct Attachment object is not
                // found. If one object sits under two keys, either entry may come back because
                // HashMap order is unspecified.
                if (mAttachment.attachment == attachment) {
                    return mAttachment;
                }
            }
            return null;
        }
    }

    // Once more than 100 entries are cached, drop the 60 oldest ones.
    private void evict() {
        // Worked example: putting the 101st entry sorts all 101 by timestamp and removes the first
        // 60, leaving 41. The collection sort is stable, so entries with equal timestamps keep the
        // map's iteration order.
        if (entries.size() > 100) {
            synchronized (entries) {
                List<CachedAttachmentView> list = new ArrayList<>(entries.values());
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(list, new Comparator<CachedAttachmentView>() {

                    @Override
                    public int compare(CachedAttachmentView lhs, CachedAttachmentView rhs) {
                        // Uses an explicit three-way comparison instead of subtracting the longs
                        // and casting to int, which could overflow and give the wrong sign.
                        return lhs.timestamp == rhs.timestamp ? 0 : (lhs.timestamp < rhs.timestamp ? -1 : 1);
                    }
                });

                // The list has at least 101 elements here, so indexes 0 to 59 are always valid.
                for (int i = 0; i < 60; i++) {
                    CachedAttachmentView entry = list.get(i);
                    entries.remove(entry.key);
                }
            }
        }
    }

    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Clears only the view of each entry; the attachment, timestamp and bounds stay cached.
     */
    public void resetViews() {
        synchronized (entries) {
            List<CachedAttachmentView> list = new ArrayList<>(entries.values());
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setView(null);
            }
        }
    }
}
