package com.calvodor.chat;

import com.calvodor.chat.httpcache.PathProvider;
import com.calvodor.sdkbase.RKCloudLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A chat message of the SDK: serial number, chat, sender, direction, state and times, and for media messages the
 * file (stored under the SDK's folder), its server ids, size, length and thumbnail. Each kind names its type.
 */
public abstract class RKCloudChatBaseMessage {
    private static final String LOG_TAG = "RKCloudChatBaseMessage";

    public enum MSG_DIRECTION {
        SEND, RECEIVE
    }

    public enum MSG_STATUS {
        SEND_SENDING, SEND_SENDED, SEND_FAILED, RECEIVE_RECEIVED, READED
    }

    protected String mMsgSerialNum;
    protected String mChatId;
    protected String mSender;
    protected MSG_DIRECTION mDirection;
    protected MSG_STATUS mStatus;
    /** When the message was sent, in seconds. */
    protected long mMsgTime;
    /** When the message was created here, in ms. */
    protected long mCreatedTime;

    protected long mFileId;
    protected long mThumbFileId;
    protected String mFilePath;
    protected String mFileName;
    protected long mFileSize;
    protected String mThumbPath;
    protected int mDuration;
    protected int mImageWidth;
    protected int mImageHeight;

    public abstract String getType();

    public String getMsgSerialNum() {
        return mMsgSerialNum;
    }

    public String getChatId() {
        return mChatId;
    }

    public String getSender() {
        return mSender;
    }

    public MSG_DIRECTION getDirection() {
        return mDirection;
    }

    public MSG_STATUS getStatus() {
        return mStatus;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    /**
     * Copies the media file into the SDK's folder of its kind (root/dir/msgId_name) and gives the copy's path; a
     * forwarded file is copied the same way. Empty when the copy fails.
     */
    protected static String saveMediaFile(File file, String msgId, boolean forward, String dir) {
        File target = new File(PathProvider.getInstance().getRootPath() + dir, msgId + "_" + file.getName());
        if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
            return "";
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            RKCloudLog.w(LOG_TAG, "saveMediaFile--" + (forward ? "forward " : "") + "copy failed, info=" + e.getMessage());
            return "";
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
