package com.elnoren.reader.epub.animation;

/**
 * How a page turns: curling like paper, covering the page below, or sliding. ReaderSettings
 * stores the ordinal.
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE
}
