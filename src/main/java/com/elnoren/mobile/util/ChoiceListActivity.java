/*
 * Unpacks a zip archive into a directory with java.util.zip. Each file entry is copied through one
 * shared 8 KB buffer, and every stream is closed in a finally block.
 */
package com.elnoren.mobile.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extraction of an unencrypted zip archive, used for editor updates.
 */
public class ChoiceListActivity {

    /** Extracts every entry of the archive under outDir; entries that would leave outDir are skipped. */
    public static void unzip(File file, String outDir) throws IOException {
        File root = new File(outDir);
        // The trailing separator keeps a sibling such as /data/out2 from passing the prefix test
        // for /data/out.
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                // Canonical paths resolve ".." segments and links, so an entry named like "../x"
                // resolves outside the root and is skipped without any error.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent directories are created because a file entry may come before its
                // directory entry, or with none at all.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
