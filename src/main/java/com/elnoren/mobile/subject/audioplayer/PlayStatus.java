package com.elnoren.mobile.subject.audioplayer;

import java.io.Serializable;

/**
 * The subject audio player's state as the page sends it (AUDIO_CONTROL) and reads it
 * (AUDIO_STATE), in JSON: the source type, the playing item's media id and its controls.
 * Serializable, as the player broadcasts it in an Intent.
 */
public class PlayStatus implements Serializable {

    private int sourceType;
    private String mediaId;
    private ControlConfig controlConfig;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }
}
