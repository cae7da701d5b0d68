/*
 * Persistent row for one audio segment of a note that is waiting to be merged, mapped to the
 * combineTask table through the xutils db annotations. audioId is the primary key; the segment's
 * local file path, its order value and its merge status are plain getters and setters with no
 * logic of their own.
 */
package com.selnevio.recordereditor.entity;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

@Table(name = "combineTask")
public class CombineTask {
    @Column(name = "audioId", isId = true)
    private String audioId;
    @Column(name = "noteId")
    private String noteId;
    @Column(name = "localFilePath")
    private String localFilePath;
    @Column(name = "order")
    private int order;
    /**
     * The merge loop in CombineAudioService passes 1 with the segment's audioId to
     * NoteDataManager.updateSegmentStatus once all of the segment's samples have been written.
     */
    @Column(name = "statu")
    private int statu;//1-合并完成

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
