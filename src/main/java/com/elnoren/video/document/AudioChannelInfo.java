package com.elnoren.video.document;

import java.io.Serializable;

/**
 * An audio album to play: its key (dxid) and name. Passed as the "audioInfo" extra.
 */
public class AudioChannelInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dxid;
    private String name;

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
