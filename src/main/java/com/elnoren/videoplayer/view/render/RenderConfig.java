package com.elnoren.videoplayer.view.render;

/**
 * The size of the video a render view shows, in pixels (0 until it is known); the view keeps its proportions.
 */
public interface RenderConfig {
    int getCurrentVideoWidth();

    int getCurrentVideoHeight();
}
