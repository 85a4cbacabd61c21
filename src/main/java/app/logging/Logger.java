/*
 * Fans one log message out to every registered printer that accepts its priority and tag. Any
 * throwable's stack trace is folded into the text first, and an empty or null result is replaced
 * with a fixed placeholder. Both entry points hold the same object lock, so log's call into
 * println re-enters it rather than blocking.
 */
package app.logging;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.mbb.link.LinkHelper;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    /**
     * Per-thread tag that log reads and then clears.
     */
    public final ThreadLocal<String> localTag = new ThreadLocal<>();

    public final List<LogPrinter> printers = new ArrayList<>();


    public synchronized void println(
            int priority,
            @Nullable String tag,
            @Nullable String msg,
            @Nullable Throwable tr
    ) {
        // With both a message and a throwable, the trace is appended after " : ". With only a
        // throwable, the trace becomes the whole message.
        if (tr != null && msg != null) {
            msg += " : " + LinkHelper.stackTraceToString(tr);
        }
        if (tr != null && msg == null) {
            msg = LinkHelper.stackTraceToString(tr);
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "Empty/NULL log message";
        }
        // A printer that returns false from isLoggable is skipped for this message only.
        for (final LogPrinter printer : printers) {
            if (printer.isLoggable(priority, tag)) {
                printer.println(priority, tag, msg);
            }
        }
    }

    public final synchronized void log(int priority, @NonNull String msg) {
        if (msg == null) throw new NullPointerException();
        // A tag set for this thread applies to the next message only
        String tag = localTag.get();
        if (tag != null) {
            localTag.remove();
        }
        println(priority, tag, msg, null);
    }

}
