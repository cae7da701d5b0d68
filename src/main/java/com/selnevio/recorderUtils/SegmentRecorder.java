package com.selnevio.recorderUtils;

import android.media.MediaMuxer;

import java.io.IOException;

/**
 * Writes merged audio segments into one MPEG-4 file through a MediaMuxer; release ends the file.
 */
public class SegmentRecorder {
    private MediaMuxer muxer;

    public SegmentRecorder(String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void release() {
        if (muxer == null) {
            return;
        }
        try {
            muxer.stop();
        } catch (IllegalStateException ignored) {
            // never started: nothing was written
        } finally {
            muxer.release();
            muxer = null;
        }
    }
}
