package com.elnoren.reader.bookreader;

/**
 * The controls of the legacy reader that report to ReaderCallback.onClickButton.
 */
public enum EnumReaderButton {
    LightnessSeekBar
}
