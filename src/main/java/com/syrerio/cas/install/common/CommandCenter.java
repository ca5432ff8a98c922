package com.syrerio.cas.install.common;

import java.io.IOException;

/**
 * Runs scripts and does the file work of the installer on the platform it runs on.
 */
public interface CommandCenter {
    PlatformInfo getInfo();

    /**
     * Marks a file executable, or not.
     */
    void setExecutable(String file, boolean executable) throws IOException;

    /**
     * Runs a script in the directory (the current one when null) and returns its exit code,
     * stdout and stderr; a script named without its extension gets the platform's default one.
     */
    CommandReturnBundle executeScript(String script, String[] args, String dir) throws IOException;

    /**
     * Unpacks a zip archive into the directory; a bad archive gives a ZipException.
     */
    void unarchiveFile(String archive, String dir) throws IOException;

    /**
     * Removes a file, or a directory with all it holds when recursive is set.
     */
    void removeFile(String file, boolean recursive) throws IOException;
}
