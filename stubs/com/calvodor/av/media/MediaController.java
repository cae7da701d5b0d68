// Stand-in for the call SDK's media controller (com.calvodor.av.media.MediaController: ring and ring-back tones
// and the audio mode over the device's player and audio routing, not served). Only the members the call state
// handlers call; it plays nothing.
package com.calvodor.av.media;

public class MediaController {
    private static final MediaController INSTANCE = new MediaController();

    public static MediaController getInstance() {
        return INSTANCE;
    }

    public void setMode(int mode) {
    }

    public void stop() {
    }
}
