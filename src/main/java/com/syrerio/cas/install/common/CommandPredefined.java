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
     * The Windows command line that runs a batch script with its arguments.
     */
    public static String[] windowsScript(String script, String[] args) {
        String[] command = new String[args.length + 3];
        command[0] = "cmd.exe";
        command[1] = "/c";
        command[2] = script;
        System.arraycopy(args, 0, command, 3, args.length);
        return command;
    }
}
