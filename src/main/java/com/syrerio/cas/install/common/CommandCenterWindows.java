package com.syrerio.cas.install.common;

/**
 * The command center of Windows: scripts are started through cmd.exe, and files need no mark
 * to be executable.
 */
public class CommandCenterWindows extends CommandCenterCommon {
    public CommandCenterWindows(CommandCenterLog log) {
        super(log);
    }

    protected String[] scriptLauncher() {
        return CommandPredefined.windowsScriptLauncher();
    }

    public void setExecutable(String file, boolean executable) {
        log.log(TRACE_DEBUG, "No executable mark is needed on Windows for " + file);
    }
}
