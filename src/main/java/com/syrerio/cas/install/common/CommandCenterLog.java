package com.syrerio.cas.install.common;

/**
 * Receives the messages of a command center.
 */
public interface CommandCenterLog {
    /**
     * Logs a message at the given trace level.
     */
    void log(int traceLevel, Object message);

    /**
     * Logs a message and the exception that caused it.
     */
    void log(int traceLevel, Object message, Throwable t);
}
