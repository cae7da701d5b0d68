package com.elnoren.reader.epub.nativeapi;

/**
 * What the native engine returns for an opened EPUB document; EpubBook keeps it as the sign
 * that the document is open.
 */
public class EpubInfo {
}
