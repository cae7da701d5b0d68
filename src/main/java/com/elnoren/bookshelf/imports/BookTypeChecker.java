/*
 * Static checks, one per format, each testing only whether a file's name ends with a fixed
 * lowercase extension.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.Locale;

/**
 * Tells a book file's format by its name's extension (the formats the shelf opens).
 */
public class BookTypeChecker {

    private BookTypeChecker() {
    }

    public static boolean isPdzFile(File file) {
        return hasExtension(file, ".pdz");
    }

    public static boolean isPdfFile(File file) {
        return hasExtension(file, ".pdf");
    }

    public static boolean isEpubFile(File file) {
        return hasExtension(file, ".epub");
    }

    public static boolean isTextFile(File file) {
        return hasExtension(file, ".txt");
    }

    private static boolean hasExtension(File file, String extension) {
        // A null file gives false; lowercasing with Locale.US lets BOOK.PDF match .pdf whatever
        // the device locale, and only the final suffix counts.
        return file != null && file.getName().toLowerCase(Locale.US).endsWith(extension);
    }
}
