/*
 * Uploads run one at a time through a queue and a single current slot. enqueueUpload adds an entry
 * under the queue lock and calls next, which starts the head of the queue only when nothing is
 * uploading. finish clears the slot and calls next again, so entries follow each other without
 * overlap. A file that is missing or larger than MAX_IMAGE_SIZE finishes at once without being
 * uploaded. Every step goes through post, which runs on the main looper over a snapshot of the
 * listeners. addPending and removePending behave exactly like addListener and removeListener.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteImageEntry;
import com.elnoren.mobile.util.ImageUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uploads the local images of notes, one at a time in the order they were queued. An entry is its note's cid
 * (path) and the image; when it is uploaded the image's url is saved. Listeners hear each step on the main thread.
 */
public class NoteImageUploader {
    /** Largest image file uploaded, in bytes. */
    public static final long MAX_IMAGE_SIZE = 20L * 1024 * 1024;

    /**
     * Steps of an upload. The image list of the note editor and the content image view name the steps
     * differently; every step is told under both names, each with an empty default.
     */
    public interface UploadListener {
        default void onStart(NoteImageEntry entry) {
        }

        default void onSuccess(NoteImageEntry entry) {
        }

        default void onFailure(NoteImageEntry entry) {
        }

        /** The image's local file is gone. */
        default void onMissingFile(NoteImageEntry entry) {
        }

        /** The image's file cannot be uploaded (too large). */
        default void onError(NoteImageEntry entry) {
        }

        default void onProgress(NoteImageEntry entry, long uploadedBytes, long totalBytes) {
        }

        default void onUploadStart(NoteImageEntry entry) {
        }

        default void onUploadSuccess(NoteImageEntry entry) {
        }

        default void onUploadFailed(NoteImageEntry entry) {
        }

        default void onUploadStopped(NoteImageEntry entry) {
        }

        default void onImageTooLarge(NoteImageEntry entry) {
        }
    }

    private static NoteImageUploader instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Synchronized because listeners may be added from any thread while post copies the list under
     * the same lock.
     */
    private final List<UploadListener> listeners = Collections.synchronizedList(new ArrayList<UploadListener>());
    /**
     * This list also serves as the lock for current, so the queue and the current slot always
     * change together.
     */
    private final List<NoteImageEntry> queue = new ArrayList<>();
    /**
     * The entry being uploaded, or null when idle; next refuses to start another entry while it is
     * set.
     */
    private NoteImageEntry current;

    private NoteImageUploader(Context context) {
        this.context = context;
    }

    public static synchronized NoteImageUploader getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageUploader(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(UploadListener listener) {
        // A listener that is added twice is kept once, so it hears each step only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public void addPending(UploadListener listener) {
        addListener(listener);
    }

    public void removePending(UploadListener listener) {
        removeListener(listener);
    }

    /** Queues the image, unless the same image of the same note is already queued or uploading. */
    public void enqueueUpload(NoteImageEntry entry) {
        if (entry == null || entry.image == null) {
            return;
        }
        synchronized (queue) {
            // Called while the queue lock is already held; Java monitors are reentrant, so the
            // nested synchronized block does not block.
            if (isPendingByAlias(entry)) {
                return;
            }
            queue.add(entry);
        }
        // Called even when other entries are waiting; next starts the head of the queue only if
        // nothing is uploading.
        next();
    }

    /** True while the same image of the same note waits in the queue or is uploading. */
    public boolean isPendingByAlias(NoteImageEntry entry) {
        synchronized (queue) {
            if (same(current, entry)) {
                return true;
            }
            for (NoteImageEntry queued : queue) {
                if (same(queued, entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean same(NoteImageEntry a, NoteImageEntry b) {
        // Two entries match when their paths (cids) are equal under TextUtils.equals, so two null
        // paths also match, and their images are equal; an entry with a null image never matches.
        return a != null && b != null && TextUtils.equals(a.path, b.path)
                && a.image != null && a.image.equals(b.image);
    }

    private void next() {
        final NoteImageEntry entry;
        synchronized (queue) {
            if (current != null || queue.isEmpty()) {
                return;
            }
            // The head is removed and set as current under one lock, so two callers of next can
            // never start the same entry.
            entry = queue.remove(0);
            current = entry;
        }
        final NoteImage image = entry.image;
        // A null or empty local path counts as a missing file.
        File file = TextUtils.isEmpty(image.getLocalPath()) ? null : new File(image.getLocalPath());
        if (file == null || !file.isFile()) {
            finish(entry, Step.MISSING);
            return;
        }
        // The limit is 20 × 1024 × 1024 = 20,971,520 bytes. A file of exactly that size is
        // uploaded, and a file one byte larger is reported as TOO_LARGE.
        if (file.length() > MAX_IMAGE_SIZE) {
            finish(entry, Step.TOO_LARGE);
            return;
        }
        final long total = file.length();
        // START reports 0 of total bytes. The only PROGRESS step is total of total, posted after
        // success, so listeners see no intermediate progress.
        post(entry, Step.START, 0, total);
        List<NoteImage> images = new ArrayList<>();
        images.add(image);
        ImageUploader.upload(context, images, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onUploadSuccess(List<String> urls) {
                // The image is saved before SUCCESS is posted, so listeners reading the saved
                // image find it already stored.
                NoteImageDao.getInstance(context).save(image);
                post(entry, Step.PROGRESS, total, total);
                finish(entry, Step.SUCCESS);
            }

            @Override
            public void onUploadFailed(String message) {
                finish(entry, Step.FAILED);
            }
        });
    }

    private void finish(NoteImageEntry entry, Step step) {
        synchronized (queue) {
            // The slot is cleared only when the finishing entry is still the current one.
            if (current == entry) {
                current = null;
            }
        }
        // The byte counts are 0 here; only PROGRESS passes real numbers.
        post(entry, step, 0, 0);
        // For a missing or too-large file this runs inside next itself, so a run of such entries
        // is drained by nested calls.
        next();
    }

    private enum Step {
        START, PROGRESS, SUCCESS, FAILED, MISSING, TOO_LARGE
    }

    private void post(final NoteImageEntry entry, final Step step, final long uploaded, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<UploadListener> copy;
                synchronized (listeners) {
                    // Listeners iterate over a copy, so a callback may add or remove listeners
                    // without disturbing the loop.
                    copy = new ArrayList<>(listeners);
                }
                for (UploadListener listener : copy) {
                    switch (step) {
                        // Each step calls both of its names, so a listener that overrides both
                        // methods of a pair hears the step twice.
                        case START:
                            listener.onStart(entry);
                            listener.onUploadStart(entry);
                            break;
                        case PROGRESS:
                            listener.onProgress(entry, uploaded, total);
                            break;
                        case SUCCESS:
                            listener.onSuccess(entry);
                            listener.onUploadSuccess(entry);
                            break;
                        case FAILED:
                            listener.onFailure(entry);
                            listener.onUploadFailed(entry);
                            break;
                        case MISSING:
                            listener.onMissingFile(entry);
                            listener.onUploadStopped(entry);
                            break;
                        case TOO_LARGE:
                            listener.onError(entry);
                            listener.onImageTooLarge(entry);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
