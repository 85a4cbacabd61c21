/*
 * Holds one process-wide Logger in a static field that can be reassigned.
 */
package app.logging;

import androidx.annotation.NonNull;

public final class LoggerHolder {

    @NonNull
    public static Logger logger = new Logger();
}
