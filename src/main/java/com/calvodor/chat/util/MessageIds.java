package com.calvodor.chat.util;

import java.io.File;
import java.util.UUID;

/**
 * Ids and names for chat messages: a new message's serial number, and the file name of a media file.
 */
public final class MessageIds {

    private MessageIds() {
    }

    /** A serial number no other message has: 32 lowercase hex digits. */
    public static String generateSerialNum() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The last part of the path, or the path itself when it has no separator; empty for null. */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return "";
        }
        int index = filePath.lastIndexOf(File.separatorChar);
        return index < 0 ? filePath : filePath.substring(index + 1);
    }
}
