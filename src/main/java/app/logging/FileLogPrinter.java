/*
 * A LogPrinter that writes only the message text to a file; it filters by priority and ignores the
 * tag.
 */
package app.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Appends each message it is handed to a log file, one line each, for priorities at or above a
 * level. The library's caller adds it to LoggerHolder.logger.printers.
 */
public class FileLogPrinter implements LogPrinter {
    public static final String TAG = "FileLogPrinter";

    public final File file;

    public final int minPriority;

    public FileLogPrinter(File file, int minPriority) {
        this.file = file;
        this.minPriority = minPriority;
    }

    @Override
    public boolean isLoggable(int priority, @Nullable String tag) {
        // With Log.DEBUG as the level, VERBOSE (2) is dropped, and DEBUG (3) and above pass.
        return priority >= minPriority;
    }

    @Override
    public void println(int priority, @Nullable String tag, @NonNull String msg) {
        // The file is opened in append mode and closed on every call, so each line is written out
        // before println returns. A failed write goes to logcat and the message is lost.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(msg);
            writer.write('\n');
        } catch (IOException e) {
            Log.e(TAG, "Cannot write to " + file, e);
        }
    }
}
