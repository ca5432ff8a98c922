package com.syrerio.cas.install.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Helpers shared by the command center and its callers.
 */
public class CommandCenterUtils {
    /**
     * Drains a process stream on its own thread, so that a process never blocks on a full pipe.
     */
    public static class StreamGobbler extends Thread {
        private InputStream stream;
        private StringBuffer output = new StringBuffer();

        public StreamGobbler(InputStream stream) {
            this.stream = stream;
        }

        public void run() {
            try {
                Reader in = new InputStreamReader(stream);
                char[] buffer = new char[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    output.append(buffer, 0, n);
                }
                in.close();
            } catch (IOException e) {
                output.append(e.toString());
            }
        }

        /**
         * Returns what was read, or null when the stream gave nothing.
         */
        public String getOutput() {
            return output.length() == 0 ? null : output.toString();
        }
    }

    /**
     * Adds one trailing separator to a non-empty path that has none; "" stays "".
     */
    public static String normalizeDir(String dir) {
        if (dir == null || dir.length() == 0 || dir.endsWith(File.separator) || dir.endsWith("/")) {
            return dir;
        }
        return dir + File.separator;
    }

    /**
     * Throws an IOException with the message, the exit code and stderr when the command failed.
     */
    public static void checkCommandReturnBundle(String message, CommandReturnBundle crb) throws IOException {
        if (!crb.success) {
            throw new IOException(message + " (exit code " + crb.getErrorCode() + "): " + crb.commandStdErr);
        }
    }
}
