/*
 * Builds video chat messages in two ways: from a local file the current user sends, or from the
 * metadata of a received message. The outgoing path checks the file against RKCloud's size and
 * duration limits and reads the duration with a MediaPlayer. It then copies the file with
 * saveMediaFile and writes a 200x200 JPEG thumbnail from that copy; the thumbnail's decoded size
 * becomes the image width and height. Any failed check logs and returns null, so callers must
 * handle a null result. The received path only copies the given fields and sets direction and
 * status by comparing the sender with the current user.
 */
package com.calvodor.chat;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.calvodor.chat.httpcache.PathProvider;
import com.calvodor.chat.util.MessageIds;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

@NBSInstrumented
public class VideoMessage extends RKCloudChatBaseMessage {
    /** 消息类型 */
    public static final String TYPE = "VIDEO";

    private static final String LOG_TAG = "VideoMessage";

    public String getThumbPath() {
        return mThumbPath;
    }

    public int getDuration() {
        return mDuration;
    }

    public long getFileId() {
        return mFileId;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    /**
     * Outgoing build with forward=false passed through to saveMediaFile; returns null when any
     * check in buildFromFile fails.
     */
    public static VideoMessage buildMsg(String chatId, String filePath) {
        return buildFromFile(chatId, filePath, false);
    }

    public static VideoMessage buildForwardMsg(String chatId, String filePath) {
        return buildFromFile(chatId, filePath, true);
    }

    /**
     * Returns null when any string argument is empty or duration is not positive; fileId, size and
     * thumbnailFileId are stored as given without checks.
     */
    public static VideoMessage buildReceivedMsg(String chatId, String sender, String msgId, long fileId, long thumbnailFileId, String fileName, long size,
            int duration, long receivedTimeInSecond) {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(sender) || TextUtils.isEmpty(msgId) || TextUtils.isEmpty(fileName) || duration <= 0) {
            RKCloudLog.d(LOG_TAG, "buildReceivedMsg--params are error.");

            return null;
        }

        VideoMessage msg = new VideoMessage();
        msg.mMsgSerialNum = msgId;
        msg.mChatId = chatId;
        msg.mSender = sender;
        // A sender equal to the current user's name, ignoring case, gives a sent and read message;
        // any other sender gives a received one.
        if (sender.equalsIgnoreCase(RKCloud.getUserName())) {
            msg.mDirection = MSG_DIRECTION.SEND;
            msg.mStatus = MSG_STATUS.READED;
        } else {
            msg.mDirection = MSG_DIRECTION.RECEIVE;
            msg.mStatus = MSG_STATUS.RECEIVE_RECEIVED;
        }

        // Message time is in seconds; a zero or negative value falls back to now, e.g.
        // currentTimeMillis 1234567 becomes 1234.
        msg.mMsgTime = receivedTimeInSecond <= 0 ? (System.currentTimeMillis() / 1000) : receivedTimeInSecond;
        msg.mFileId = fileId;
        msg.mFileName = fileName;
        msg.mFileSize = size;
        msg.mDuration = duration;
        msg.mThumbFileId = thumbnailFileId;

        return msg;
    }

    private static VideoMessage buildFromFile(String chatId, String filePath, boolean forward) {
        String userId = RKCloud.getUserName();
        // Also rejects a chat id longer than 50 characters and an empty current user name, since
        // the user becomes the sender.
        if (TextUtils.isEmpty(chatId) || chatId.length() > 50 || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(userId)) {
            RKCloudLog.d(LOG_TAG, "buildMsg--params are error.");

            return null;
        }

        File file = new File(filePath);
        // Rejects missing paths, directories and zero-length files before any media work starts.
        if (!file.exists() || !file.isFile() || 0 == file.length()) {
            RKCloudLog.d(LOG_TAG, "buildMsg--media file is null or not exist, or not real file. ");

            return null;
        }

        long fileSize = file.length();
        if (fileSize > RKCloud.getMediaMmsMaxSize()) {
            RKCloudLog.d(LOG_TAG, "buildMsg--media file's length beyond maximum value. ");

            return null;
        }

        // 获取视频文件时长
        int duration = 0;
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // getDuration is in milliseconds and is floored to whole seconds, so a 999 ms clip
            // gives 0 and is rejected below, and 5600 ms gives 5; on an exception duration stays
            // 0.
            duration = (int) Math.floor(mediaPlayer.getDuration() / 1000f);
        } catch (Exception e) {
            RKCloudLog.d(LOG_TAG, "get media file's duration exception, info=" + e.getMessage());
            e.getStackTrace();
        } finally {
            // Runs whether or not prepare succeeded, so the player is reset and released on every
            // path.
            if (null != mediaPlayer) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }

        if (duration <= 0) {
            RKCloudLog.d(LOG_TAG, "buildMsg--media file is error, duration is less than 1s.");

            return null;
        }

        // Allows two seconds of slack: with a 30 s limit, 32 s passes and is clamped to 30 by the
        // next check, while 33 s is rejected.
        if (duration > RKCloud.getVideoMmsMaxDuration() + 2) {
            RKCloudLog.d(LOG_TAG, "buildMsg--media file's duration is exceed.");
            return null;
        }

        if (duration > RKCloud.getVideoMmsMaxDuration()) {
            duration = RKCloud.getVideoMmsMaxDuration();
        }

        VideoMessage msg = new VideoMessage();
        msg.mMsgSerialNum = MessageIds.generateSerialNum();
        // Lower-cased with Locale.US so the stored id does not depend on the device's locale
        // casing rules.
        msg.mChatId = chatId.toLowerCase(Locale.US);
        msg.mDirection = MSG_DIRECTION.SEND;
        msg.mSender = userId;
        msg.mStatus = MSG_STATUS.SEND_SENDING;
        // mMsgTime is in seconds, while mCreatedTime keeps milliseconds.
        msg.mMsgTime = System.currentTimeMillis() / 1000;
        msg.mCreatedTime = System.currentTimeMillis();
        msg.mFileSize = fileSize;
        msg.mDuration = duration;
        msg.mFileName = MessageIds.getFileName(filePath);
        // The thumbnail is made from the path saveMediaFile returns, so the copy must happen
        // first.
        msg.mFilePath = saveMediaFile(file, msg.mMsgSerialNum, forward, "videos");
        msg.mThumbPath = saveThumbnail(msg.mMsgSerialNum, msg.mFilePath);
        // An empty thumbnail path means no frame could be taken from the file, and the whole build
        // fails.
        if (TextUtils.isEmpty(msg.mThumbPath)) {
            RKCloudLog.d(LOG_TAG, "buildMsg--please check if your media file's type is correct.");

            return null;
        } else {
            // 读取缩略图的宽高
            Bitmap thumbBmp = null;
            try {
                // Decodes the saved JPEG only to read its size; if decoding fails or returns null,
                // width and height keep their defaults.
                thumbBmp = NBSBitmapFactoryInstrumentation.decodeFile(msg.mThumbPath);
                if (null != thumbBmp) {
                    msg.mImageWidth = thumbBmp.getWidth();
                    msg.mImageHeight = thumbBmp.getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != thumbBmp && !thumbBmp.isRecycled()) {
                    thumbBmp.recycle();
                }
            }
        }

        return msg;
    }

    /**
     * 从传进来的视频文件创建一个 200x200 的视频缩略图 <br/>
     * 视频缩略图的存储路径-缓存目录/videos/id_thumb
     *
     * @param msgId 消息id
     * @param podcachePath 视频文件路径
     * @return 缩略图路径，失败时返回空串
     */
    private static String saveThumbnail(String msgId, String podcachePath) {
        // The root path is joined directly to "videos", so it must end with a separator; e.g. root
        // /cache/ and id 42 give /cache/videos/42_thumb.
        String thumbPath = String.format("%s%s/%s_thumb", PathProvider.getInstance().getRootPath(), "videos", msgId);

        File thumbFile = new File(thumbPath);
        // Returns an empty string when the directory is missing and cannot be created.
        if (!thumbFile.getParentFile().exists() && !thumbFile.getParentFile().mkdirs()) {
            return "";
        }

        FileOutputStream fos = null;
        Bitmap sourceBmp = null;
        try {
            // A MICRO_KIND frame is taken and then stretched to exactly 200x200, whatever its
            // aspect ratio.
            sourceBmp = ThumbnailUtils.createVideoThumbnail(podcachePath, MediaStore.Video.Thumbnails.MICRO_KIND);
            if (sourceBmp != null) {
                sourceBmp = Bitmap.createScaledBitmap(sourceBmp, 200, 200, true);
                fos = new FileOutputStream(thumbFile);
                sourceBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                // The finally block still closes the stream and recycles the bitmap before this
                // path is returned.
                return thumbFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (sourceBmp != null) {
                sourceBmp.recycle();
            }
        }

        // Reached when no frame could be extracted or when scaling or writing threw.
        return "";
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
