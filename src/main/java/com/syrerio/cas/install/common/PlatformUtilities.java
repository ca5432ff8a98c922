package com.syrerio.cas.install.common;

/**
 * Gives the command center of the platform this installer runs on.
 */
public class PlatformUtilities {
    /**
     * The log used when a caller gives none: errors go to standard error.
     */
    public static class CommandCenterLogDefault implements CommandCenterLog {
        public void log(int traceLevel, Object message) {
            if (traceLevel >= CommandCenterCommon.TRACE_ERROR) {
                System.err.println("CommandCenter: " + message);
            }
        }

        public void log(int traceLevel, Object message, Throwable t) {
            System.err.println("CommandCenter: " + message + ": " + t);
        }
    }

    public static CommandCenter getCommandCenter() {
        return getCommandCenter(new CommandCenterLogDefault());
    }

    /**
     * Returns the Windows command center on Windows and the UNIX one elsewhere.
     */
    public static CommandCenter getCommandCenter(CommandCenterLog log) {
        if (Utility.isWindows()) {
            return new CommandCenterWindows(log);
        }
        return new CommandCenterDefault(log);
    }
}
