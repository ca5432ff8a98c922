package com.syrerio.cas.install.common;

import java.io.IOException;

/**
 * The command center of UNIX platforms: scripts are started directly, and chmod marks them
 * executable.
 */
public class CommandCenterDefault extends CommandCenterCommon {
    public CommandCenterDefault(CommandCenterLog log) {
        super(log);
    }

    protected String[] scriptLauncher() {
        return new String[0];
    }

    public void setExecutable(String file, boolean executable) throws IOException {
        CommandCenterUtils.checkCommandReturnBundle("chmod of " + file + " failed",
                commandNative.execute(CommandPredefined.chmod(file, executable), null));
    }
}
