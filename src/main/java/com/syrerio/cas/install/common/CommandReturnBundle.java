package com.syrerio.cas.install.common;

import java.util.List;
import java.util.Vector;

/**
 * The result of a command: its exit code, the output it wrote to stdout and stderr, and the
 * messages collected while running it.
 */
public class CommandReturnBundle {
    public String commandStdOut;
    public String commandStdErr;
    public List logMessages = new Vector();
    public boolean success = false;

    private int errorCode = -1;

    /**
     * Sets the exit code; the command succeeded when it is 0.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.success = (errorCode == 0);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
