/*
 * Backend logging contract: a per-level enabled check, plus log calls taking a message, a
 * throwable, or a format with arguments.
 */
package com.belrevex.mobile.core.log.spi;

import com.belrevex.mobile.core.log.api.SeverityLevel;

public interface Log {
    boolean isEnabled(SeverityLevel level);

    void log(SeverityLevel level, Object message);

    void log(SeverityLevel level, Object message, Throwable ex);

    void log(SeverityLevel level, String format, Object[] args, Throwable ex);

}
