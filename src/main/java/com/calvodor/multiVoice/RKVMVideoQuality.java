package com.calvodor.multiVoice;

/**
 * Local video presets: low 352x288 at 15 fps, medium 640x480 at 15 fps, high 1280x720 at 25 fps.
 */
public enum RKVMVideoQuality {
    VIDEO_QUALITY_LOW,
    VIDEO_QUALITY_MEDIUM,
    VIDEO_QUALITY_HIGH
}
