package com.elnoren.download.error;

import java.io.IOException;

/**
 * The target file of a download is there already; listeners treat this as a finished download.
 */
public class FileAlreadyExistException extends IOException {

    public FileAlreadyExistException(String path) {
        super("file already exists: " + path);
    }
}
