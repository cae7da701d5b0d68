package com.elnoren.videoplayer.view.listener;

import com.elnoren.videoplayer.model.VideoItem;

/**
 * Told which item of a list player's collection plays now.
 */
public interface RightTabListener {

    void onItemSelected(VideoItem item, int position);
}
