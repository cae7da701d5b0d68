/*
 * Wraps each chat-room video in a VideoInfo and hands the actual transfer to VideoUploadManager2.
 * loadVideo reads the file's size, length, frame and dimensions, records the video in videos,
 * tells listeners onUploadStart, and then enqueues the upload. The relay, registered once by the
 * singleton's constructor, finds the video by its UploadAttachment and turns that manager's
 * callbacks into this manager's events. onProgressChanged becomes progress, onRemove becomes
 * success, onRetry becomes failure and onCancel becomes removal. listeners and videos each have
 * their own lock, and listeners are always called on a copy of the list.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.common.CommonCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the videos sent in a chat room, one {@link VideoItem2} per video: its file, cover frame, size and the id
 * of the placeholder message that shows it while it uploads. The upload itself runs through
 * {@link VideoUploadManager2}; this manager tells its listeners of start, progress, success and failure.
 */
public class VideoUploadManager {

    public interface UploadListener {
        void onUploadSuccess(VideoItem2 video, Attachment attachment);

        void onUploadRemoved(VideoItem2 video);

        void onUploadFailed(VideoItem2 video, String error);

        default void onUploadStart(VideoItem2 video) {
        }

        default void onUploadProgress(VideoItem2 video) {
        }
    }

    /** A video being uploaded. uploadStatus is the bytes sent so far, -1 after a failure. */
    public static class VideoItem2 {
        /**
         * The uri in string form; getVideoInfoByUri matches against it.
         */
        String uri;
        String path;
        String target;
        /**
         * Stays null when readFrame fails.
         */
        Bitmap frame;
        long fileSize;
        long uploadStatus;
        long duration;
        /**
         * The width and height stay 0 when the video carries no dimension metadata.
         */
        int width;
        int height;
        /**
         * The VideoUploadManager2 attachment for this video; find matches relay callbacks to it by
         * identity.
         */
        UploadAttachment upload;

        public String getUri() {
            return uri;
        }

        public String getPath() {
            return path;
        }

        /** Id of the placeholder message that shows the video while it uploads. */
        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public Bitmap getFrame() {
            return frame;
        }

        public long getFileSize() {
            return fileSize;
        }

        public long getUploadStatus() {
            return uploadStatus;
        }

        /** Length of the video in seconds. */
        public long getDuration() {
            return duration;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The video as a chat bubble shows it. */
    public static class VideoInfo extends VideoItem2 {
    }

    private static VideoUploadManager instance;

    private final Context context;
    private final List<UploadListener> listeners = new ArrayList<>();
    /**
     * Holds only videos in flight. Success and cancel remove a video, but a retry leaves it in the
     * list.
     */
    private final List<VideoInfo> videos = new ArrayList<>();

    private final AttachmentListener relay = new AttachmentListener() {
        @Override
        public void onItemClick(UploadAttachment attachment) {
        }

        @Override
        public void onProgressChanged(UploadAttachment attachment, int progress, int max) {
            VideoInfo video = find(attachment);
            if (video != null) {
                // Example: progress 30 of max 100 on a 50,000,000-byte file gives 15,000,000
                // bytes. A max of 0 gives 0.
                video.uploadStatus = max > 0 ? (long) progress * video.fileSize / max : 0;
                for (UploadListener listener : copyListeners()) {
                    listener.onUploadProgress(video);
                }
            }
        }

        @Override
        public void onRemove(UploadAttachment attachment) {
            VideoInfo video = find(attachment);
            if (video != null) {
                // Removal from the upload queue is treated as success. The status becomes the full
                // size, and the sent attachment is taken from the upload.
                video.uploadStatus = video.fileSize;
                for (UploadListener listener : copyListeners()) {
                    listener.onUploadSuccess(video, attachment.getAttachment());
                }
                synchronized (videos) {
                    // The video is dropped only after listeners are told, so lookups by uri or
                    // path still find it during onUploadSuccess.
                    videos.remove(video);
                }
            }
        }

        @Override
        public void onRetry(UploadAttachment attachment) {
            VideoInfo video = find(attachment);
            if (video != null) {
                // The status is marked -1 and failure is reported with an empty message. The video
                // stays in the list, so later callbacks for the same upload still find it.
                video.uploadStatus = -1;
                for (UploadListener listener : copyListeners()) {
                    listener.onUploadFailed(video, "");
                }
            }
        }

        @Override
        public void onCancel(UploadAttachment attachment) {
            VideoInfo video = find(attachment);
            if (video != null) {
                synchronized (videos) {
                    // The video is dropped before listeners are told, unlike onRemove, so lookups
                    // during onUploadRemoved return null.
                    videos.remove(video);
                }
                for (UploadListener listener : copyListeners()) {
                    listener.onUploadRemoved(video);
                }
            }
        }
    };

    private VideoUploadManager(Context context) {
        this.context = context;
        // This registration happens once, because getInstance builds the manager only once and
        // with the application context.
        VideoUploadManager2.getInstance(context).addListener(relay);
    }

    public static synchronized VideoUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(UploadListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(UploadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<UploadListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private VideoInfo find(UploadAttachment attachment) {
        synchronized (videos) {
            for (VideoInfo video : videos) {
                // The comparison is by reference, not equals; it relies on the same
                // UploadAttachment object being passed back.
                if (video.upload == attachment) {
                    return video;
                }
            }
        }
        return null;
    }

    /** Starts uploading the video of the uri for the chat; target, when given, is its placeholder message. */
    public void uploadVideo(Activity activity, Uri uri, String target) {
        loadVideo(uri, target);
    }

    /**
     * Reads the video of the uri (size, frame, length) and uploads it; listeners hear onUploadStart first, so they
     * can create the placeholder message. A video that cannot be read is reported as failed.
     */
    public void loadVideo(Uri uri, String target) {
        VideoInfo video = new VideoInfo();
        video.uri = uri.toString();
        video.target = target;
        UploadAttachment upload = VideoUploadManager2.createUploadAttachment(context, uri, null, CommonCodes.FROM_CHAT);
        // An unreadable video is never added to videos. Listeners get a VideoInfo holding only the
        // uri and target, with status -1, and no upload is queued.
        if (upload == null || upload.getAttachment() == null || upload.getAttachment().getAtt_video() == null) {
            video.uploadStatus = -1;
            for (UploadListener listener : copyListeners()) {
                listener.onUploadFailed(video, "");
            }
            return;
        }
        video.upload = upload;
        video.path = upload.getAttachment().getAtt_video().getFile_path();
        video.fileSize = upload.getAttachment().getAtt_video().getFileLength();
        video.duration = upload.getAttachment().getAtt_video().getVideoLength();
        // The frame and dimensions are read before onUploadStart, so listeners building the
        // placeholder already have them.
        readFrame(video);
        synchronized (videos) {
            videos.add(video);
        }
        for (UploadListener listener : copyListeners()) {
            listener.onUploadStart(video);
        }
        // The upload is enqueued last, after every listener has handled onUploadStart.
        VideoUploadManager2.getInstance(context).enqueueUpload(upload);
    }

    private static void readFrame(VideoItem2 video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.path);
            // With no time argument, MediaMetadataRetriever returns a representative frame of its
            // choosing.
            video.frame = retriever.getFrameAtTime();
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A non-numeric value throws NumberFormatException, which the catch below handles.
            // That also discards an already read frame, while any width parsed first is kept.
            video.width = width == null ? 0 : Integer.parseInt(width);
            video.height = height == null ? 0 : Integer.parseInt(height);
        } catch (Exception e) {
            video.frame = null;
        } finally {
            try {
                // The retriever is always released. A failure in release is ignored so that it
                // cannot replace the outcome of the read.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The video uploading under the given uri (as the placeholder message keeps it), or null. */
    public VideoInfo getVideoInfoByUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        synchronized (videos) {
            for (VideoInfo video : videos) {
                // The uri must be in the same string form that loadVideo stored with
                // uri.toString().
                if (uri.equals(video.uri)) {
                    return video;
                }
            }
        }
        return null;
    }

    /** The video uploading from the given file path, or null. */
    public VideoInfo getVideoInfoByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        synchronized (videos) {
            for (VideoInfo video : videos) {
                // The path is the file path reported by the attachment's video part, not one taken
                // from the uri.
                if (path.equals(video.path)) {
                    return video;
                }
            }
        }
        return null;
    }
}
