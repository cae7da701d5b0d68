/*
 * Accepts directories, and files under 50 MB that BookTypeChecker recognises as PDZ, PDF, EPUB or
 * text, checked in that order. Text files must also be larger than 51,200 bytes, so a 40 KB text
 * file is rejected while a 40 KB PDF passes.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

/**
 * 图书文件过滤器
 * 检查文件是否为符合格式要求的图书文件
 */
public class BookFileFilter implements FileFilter {
    // 图书文件不能超过50M
    private long maxFileSize = 50 * 1024 * 1024;

    @Override
    public boolean accept(File pathname) {
        if (pathname.isFile() && pathname.length() < maxFileSize) {
            if (BookTypeChecker.isPdzFile(pathname)) {
                return true;
            } else if (BookTypeChecker.isPdfFile(pathname)) {
                return true;
            } else if (BookTypeChecker.isEpubFile(pathname)) {
                return true;
            } else if (BookTypeChecker.isTextFile(pathname)) {
                // 这类文件还须大于50K
                if (pathname.length() > 50 * 1024) {
                    return true;
                }
            }

        } else if (pathname.isDirectory()) {
            return true;
        }
        return false;
    }
}
