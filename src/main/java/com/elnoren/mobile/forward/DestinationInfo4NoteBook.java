package com.elnoren.mobile.forward;

/**
 * Where a post published into notebooks goes, as the server reads "destinationInfo": the source type, the kind
 * (2: notebooks) and the notebooks as a JSON array text of {"notebookCid", "uuid"} (NoteForwarder sends the same).
 */
public class DestinationInfo4NoteBook {
    private int source_type;
    private int type;
    private String source_circles;

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(String source_circles) {
        this.source_circles = source_circles;
    }
}
