/*
 * Contract for a log output: Logger asks isLoggable first and calls println only when it returns
 * true.
 */
package app.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LogPrinter {

    boolean isLoggable(
            int priority,
            @Nullable String tag
    );

    void println(
            int priority,
            @Nullable String tag,
            @NonNull String msg
    );
}
