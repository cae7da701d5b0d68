/*
 * Holds one process-wide set of cached video paths. It is loaded once from cache_record.txt and
 * appended to as paths are added. All access goes through synchronized methods.
 */
package com.elnoren.video.cache;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The record of cached video files (their paths), kept one a line in a file of the video cache
 * directory so that it outlives the process.
 */
public class VideoCacheRecord {

    private static VideoCacheRecord instance;

    private final File file;
    private final Set<String> paths = new LinkedHashSet<>();

    private VideoCacheRecord(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                // Blank lines are skipped, and repeated lines collapse in the insertion-ordered
                // set; a read failure leaves the set empty.
                for (String line : Files.readAllLines(file.toPath(), Charset.forName("UTF-8"))) {
                    if (!line.isEmpty()) {
                        paths.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized VideoCacheRecord getInstance() {
        if (instance == null) {
            // The folder comes from videoCacheDir at the first call only; later changes to it are
            // not seen.
            instance = new VideoCacheRecord(new File(VideoBroadcastActions.videoCacheDir, "cache_record.txt"));
        }
        return instance;
    }

    public synchronized boolean contains(String path) {
        return paths.contains(path);
    }

    public synchronized void add(String path) {
        // A path already recorded is not written again, so the file gains one line per distinct
        // path.
        if (!paths.add(path)) {
            return;
        }
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file, true)) {
            out.write(path + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
