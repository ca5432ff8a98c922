package com.syrerio.cas.install.common;

/**
 * The fixed operating system commands that the command center runs.
 */
public class CommandPredefined {
    /**
     * The UNIX command that marks a file executable, or not.
     */
    public static String[] chmod(String file, boolean executable) {
        return new String[] {"chmod", executable ? "a+x" : "a-x", file};
    }

    /**
     * The Windows command that a batch script and its arguments follow.
     */
    public static String[] windowsScriptLauncher() {
        return new String[] {"cmd.exe", "/c"};
    }
}
