/*
 * A tree node that can be passed between Android components as a Parcelable, since each node holds
 * a list of child nodes of the same type. Alongside its own fields, a node carries download state:
 * a downloaded flag, a pack size and an attached DownloadTask. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, so adding, removing or reordering a field means
 * changing both in step. Nested children are parcelled recursively through the shared CREATOR.
 */
package com.elnoren.mobile.downloadspecial.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.List;

public class ChildrenBean implements Parcelable {
    private long createTime;
    private int id;
    private String label;
    private int layer;
    private String name;
    private int parentnodeid;
    private String downUrl;
    /**
     * Child nodes of the same type; a null list is written as a null marker by writeTypedList and
     * read back as null, not as an empty list.
     */
    private List<ChildrenBean> children;
    /**
     * Starts false and is carried through the parcel as one byte.
     */
    private boolean isDownload = false;
    private long packSize;
    /**
     * Written with writeParcelable, so it travels inside the parcel with this node; a null task
     * round-trips as null.
     */
    private DownloadTask task;
    private int position;
    private boolean isTitle;
    private String chapterUrl;

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean title) {
        isTitle = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public long getPackSize() {
        return packSize;
    }

    public void setPackSize(long packSize) {
        this.packSize = packSize;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentnodeid() {
        return parentnodeid;
    }

    public void setParentnodeid(int parentnodeid) {
        this.parentnodeid = parentnodeid;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    /**
     * Leaves every field at its Java default, so the children list and task start null.
     */
    public ChildrenBean() {
    }

    /**
     * Sets only chapterUrl; every other field keeps its default.
     */
    public ChildrenBean(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    /**
     * The read order must match writeToParcel one for one, or every later field is read from the
     * wrong bytes.
     */
    protected ChildrenBean(Parcel in) {
        createTime = in.readLong();
        id = in.readInt();
        label = in.readString();
        layer = in.readInt();
        name = in.readString();
        parentnodeid = in.readInt();
        downUrl = in.readString();
        // Rebuilds each child through CREATOR, which calls this constructor again, so the whole
        // subtree is restored.
        children = in.createTypedArrayList(ChildrenBean.CREATOR);
        // Any nonzero byte reads as true, matching the 1 or 0 written for the flag.
        isDownload = in.readByte() != 0;
        packSize = in.readLong();
        // DownloadTask's class loader is passed so the nested Parcelable can be found when the
        // parcel is read.
        task = (DownloadTask) in.readParcelable(DownloadTask.class.getClassLoader());
        position = in.readInt();
        isTitle = in.readByte() != 0;
        chapterUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeInt(id);
        dest.writeString(label);
        dest.writeInt(layer);
        dest.writeString(name);
        dest.writeInt(parentnodeid);
        dest.writeString(downUrl);
        dest.writeTypedList(children);
        dest.writeByte((byte) (isDownload ? 1 : 0));
        dest.writeLong(packSize);
        // The caller's flags are passed on to the nested task.
        dest.writeParcelable(task, flags);
        dest.writeInt(position);
        dest.writeByte((byte) (isTitle ? 1 : 0));
        dest.writeString(chapterUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Required by the Parcelable contract and also used to rebuild the children list.
     */
    public static final Creator<ChildrenBean> CREATOR = new Creator<ChildrenBean>() {
        @Override
        public ChildrenBean createFromParcel(Parcel in) {
            return new ChildrenBean(in);
        }

        @Override
        public ChildrenBean[] newArray(int size) {
            return new ChildrenBean[size];
        }
    };
}
