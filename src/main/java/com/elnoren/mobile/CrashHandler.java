/*
 * Appends time-stamped stack traces to record.log in a crash folder under the JVM temp directory,
 * through one lazily created shared instance. Both methods are synchronized, so entries from
 * concurrent callers don't interleave.
 */
package com.elnoren.mobile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a record log: saveRecordLog appends a time-stamped entry with the stack trace of the
 * given throwable to record.log in the app's temporary directory.
 */
public class CrashHandler {

    private static final String LOG_DIR = "crash";
    private static final String LOG_FILE = "record.log";

    private static CrashHandler instance;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public synchronized void saveRecordLog(Throwable throwable) {
        File dir = new File(System.getProperty("java.io.tmpdir"), LOG_DIR);
        // When the folder is missing and can't be made, the entry is dropped without error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        PrintWriter writer = null;
        try {
            // Opened in append mode, so earlier entries stay.
            writer = new PrintWriter(new FileWriter(new File(dir, LOG_FILE), true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            throwable.printStackTrace(writer);
            writer.println();
        } catch (IOException e) {
            // A write failure is only printed to stderr; the finally block still closes the
            // writer.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
