/*
 * Models a remote resource item for display and selection, and builds VoiceNoteItem objects from
 * server JSON. makeBean parses the JSON text and copies name, thumbnail, ID, suffix and size. It
 * then picks FOLDER or a file type through getFileTypeIcon and sets a download URL built from
 * objectId. The Parcelable part writes and reads the same eight fields in one fixed order, which
 * differs from the declaration order.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 网络资源
 */
public class NetResource implements Parcelable {
    /**
     * 资源图标ID
     */
    private int resourceIcon;
    /**
     * 资源名称
     */
    private String resourceName;

    /**
     * 是否是文件夹
     */
    private boolean isFolder;

    /**
     * 文件缩略图
     */
    private String thumbnail;


    /**
     * 文件资源CS号
     */
    private String resId;


    /**
     * 预览地址
     */
    private String preview;


    /**
     * 是否选中使用
     */
    private boolean isSelected;
    /**
     * 只负责记录传过来的对象
     */
    private String jsonStr;

    public NetResource() {
    }

    /**
     * The selected state is not a constructor argument and starts false.
     */
    public NetResource(int resourceIcon, String resourceName, boolean isFolder, String resId, String preview, String thumbnail, String jsonStr) {
        this.resourceIcon = resourceIcon;
        this.resourceName = resourceName;
        this.isFolder = isFolder;
        this.thumbnail = thumbnail;
        this.resId = resId;
        this.preview = preview;
        this.jsonStr = jsonStr;
    }

    /**
     * The read order is resId, thumbnail, preview, resourceIcon, resourceName, isFolder,
     * isSelected, jsonStr. writeToParcel must write the same sequence, with each boolean as one
     * byte where any nonzero value reads as true.
     */
    protected NetResource(Parcel in) {
        resId = in.readString();
        thumbnail = in.readString();
        preview = in.readString();
        resourceIcon = in.readInt();
        resourceName = in.readString();
        isFolder = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        jsonStr = in.readString();
    }

    public static final Creator<NetResource> CREATOR = new Creator<NetResource>() {
        public NetResource parseParcel(Parcel in) {
            return new NetResource(in);
        }

        public NetResource[] createArray(int size) {
            return new NetResource[size];
        }

        @Override
        public NetResource createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public NetResource[] newArray(int size) {
            return createArray(size);
        }
    };

    public static VoiceNoteItem makeBean(String json) {
        Log.i("NetResource", json == null ? "xxxx" : json);
        VoiceNoteItem item = new VoiceNoteItem();
        // JSON.parseObject gives a fastjson JSONObject whose getString returns null for an absent
        // key, and the suffix check below relies on that.
        JSONObject jbo = JSON.parseObject(json);
        String name = jbo.getString("name");
        String objectId = jbo.getString("objectId");
        item.setFileContent(name);
        item.setPreview(jbo.getString("thumbnail"));//预览用的
        item.setFileUrl(jbo.getString(""));
        // resid is read as a number and turned back into text by String.valueOf at setResId, so
        // 1024 becomes "1024".
        long resId = jbo.getLong("resid");//这里的ID是数字
        item.setFileName(name);
        String suffix = jbo.getString("suffix");
        // When the JSON has no suffix, it is taken from the text after the last dot of the name,
        // so "notes.v2.PDF" gives "PDF". A name with no dot leaves the suffix null.
        if (suffix == null) {
            if (name.contains(".")) {
                suffix = name.substring(name.lastIndexOf(".") + 1);
            }
        }
        item.setSuffix(suffix);
        item.setResId(String.valueOf(resId));
        item.setFileSize(jbo.getLong("size"));
        // isfile decides the type. false makes the item a FOLDER whatever its name, and true sends
        // the name and suffix to getFileTypeIcon.
        boolean isFile = jbo.getBoolean("isfile");
        if (!isFile) {
            item.setFileType(VoiceNoteItem.Type.FOLDER);
        } else {
            item.setFileType(getFileTypeIcon(name, item.getSuffix()));
        }
        // The final URL is the fixed prefix plus objectId, or the prefix alone when objectId is
        // absent, and it replaces the earlier setFileUrl value.
        item.setFileUrl("http://files.example/download/" + (objectId == null ? "" : objectId));
        return item;
    }

    /**
     * Chooses the type from the suffix when one is given, otherwise from the text after the name's
     * last dot. Both are lowercased, so "JPG" and "jpg" match the same branch.
     */
    private static VoiceNoteItem.Type getFileTypeIcon(String name, String suffix) {
        String fileType;
        if (suffix != null)
            fileType = suffix.toLowerCase();
        else if (name.contains(".")) {
            fileType = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        } else {
            // With no suffix and no dot, the placeholder "null" matches no extension and falls
            // through to the DOCUMENT default.
            fileType = "null";
        }
        // Only images, audio and video get their own types; every other extension, known or not,
        // maps to DOCUMENT.
        if ("doc".equals(fileType) || "docx".equals(fileType)) {
            return VoiceNoteItem.Type.DOCUMENT;
        } else if ("txt".equals(fileType)) {
            return VoiceNoteItem.Type.DOCUMENT;
        } else if ("pdf".equals(fileType)) {
            return VoiceNoteItem.Type.DOCUMENT;
        } else if ("xls".equals(fileType) || "xlsx".equals(fileType)) {
            return VoiceNoteItem.Type.DOCUMENT;
        } else if ("ppt".equals(fileType) || "pptx".equals(fileType)) {
            return VoiceNoteItem.Type.DOCUMENT;
        } else if ("jpg".equals(fileType) || "png".equals(fileType) || "bmp".equals(fileType) || "gif".equals(fileType) || "jpeg".equals(fileType)) {
            return VoiceNoteItem.Type.IMAGE;
        } else if ("mp3".equals(fileType) || "amr".equals(fileType) || "m4a".equals(fileType)) {
            return VoiceNoteItem.Type.VOICE;
        } else if ("mp4".equals(fileType) || "rmvb".equals(fileType) || "avi".equals(fileType) || "mov".equals(fileType)) {
            return VoiceNoteItem.Type.VIDEO;
        } else if ("zip".equals(fileType) || "rar".equals(fileType) || "7z".equals(fileType)) {
            return VoiceNoteItem.Type.DOCUMENT;
        } else {
            return VoiceNoteItem.Type.DOCUMENT;
        }

    }


    public int getResourceIcon() {
        return resourceIcon;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceIcon(int resourceIcon) {
        this.resourceIcon = resourceIcon;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    /**
     * Writes in the exact order the parcel constructor reads, with each boolean stored as a 1 or 0
     * byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeString(thumbnail);
        dest.writeString(preview);
        dest.writeInt(resourceIcon);
        dest.writeString(resourceName);
        dest.writeByte((byte) (isFolder ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(jsonStr);
    }


    @Override
    public int describeContents() {
        return 0;
    }

}
