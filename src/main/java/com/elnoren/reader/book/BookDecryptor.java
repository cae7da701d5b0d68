package com.elnoren.reader.book;

import android.app.Application;

import java.io.File;

/**
 * Opens a PDZX book (a packed EPUB bound to an account) into a plain EPUB file. The packing's
 * algorithm is not part of this tree and no key is held on this client (see
 * StudyAccountProvider.getDecryptKey), so this refuses every book: it writes nothing and returns
 * false, and the reader shows that the book cannot be opened.
 */
public final class BookDecryptor {

    private BookDecryptor() {
    }

    /**
     * Writes the book's EPUB to outFile with the account's key. Returns false: no book is opened
     * here.
     */
    public static boolean decryptBook(Application application, File pdzxFile, File outFile, String key)
            throws Throwable {
        return false;
    }
}
