/*
 * Maps a source image path to the chat SDK's local image folder, keeping only the file name after
 * the last slash; thumbnails get a th prefix.
 */
package com.elnoren.mobile.chat.util;

import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;

public class ImagePathUtil {

    public static String getImageFilePath(String path){
        String filePath;
        // For /a/b/c.jpg the name is c.jpg. A path with no slash is used whole, since lastIndexOf
        // gives -1.
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        filePath = PathUtil.getInstance().getImagePath() + "/" + fileName;
        EMLog.d("msg", "image path:" + filePath);
        return filePath;
    }

    public static String getThumbnailFilePath(String path){
        String thumbPath;
        String thumbFileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        // So the thumbnail of c.jpg is named thc.jpg.
        thumbPath = PathUtil.getInstance().getImagePath() + "/th" + thumbFileName;
        EMLog.d("msg", "thum image path:" + thumbPath);
        return thumbPath;
    }

}
