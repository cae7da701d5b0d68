/*
 * Holds one reading font as a row of Room's bookFont table; Room reads and writes the private
 * fields through their getters and setters, which do nothing else. The download state is kept as a
 * plain int, not as the enum itself.
 */
package com.elnoren.reader.epub;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A downloadable reading font (Room table bookFont): the server's description of it (field names
 * as the font list's JSON names them), where it was saved and its download state.
 */
@Entity(tableName = "bookFont")
public class BookFont {

    /** The download state, stored as its ordinal. */
    public enum DownLoadState {
        /**
         * The stored values follow this order (Normal 0, DownLoading 1, Complete 2), so reordering
         * or inserting constants changes what rows already saved mean.
         */
        Normal, DownLoading, Complete
    }

    @PrimaryKey
    private int id;
    private String name;
    private String downloadLink;
    private int fileSize;
    private String objectId;
    private String suffix;
    private String image_2x;
    private String image_3x;
    private int breakPoint;
    private String fontPath;
    /**
     * A new object starts as Normal (0), so a font not yet downloaded needs no setter call.
     */
    private int downLoadState = DownLoadState.Normal.ordinal();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getImage_2x() {
        return image_2x;
    }

    public void setImage_2x(String image_2x) {
        this.image_2x = image_2x;
    }

    public String getImage_3x() {
        return image_3x;
    }

    public void setImage_3x(String image_3x) {
        this.image_3x = image_3x;
    }

    public int getBreakPoint() {
        return breakPoint;
    }

    public void setBreakPoint(int breakPoint) {
        this.breakPoint = breakPoint;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * Returns the raw ordinal; compare it with DownLoadState values' ordinal().
     */
    public int getDownLoadState() {
        return downLoadState;
    }

    /**
     * Any int is accepted, so a value outside 0 to 2 matches no DownLoadState constant.
     */
    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }
}
