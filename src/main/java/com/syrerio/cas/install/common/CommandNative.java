/*
 * Runs one command as a native process in the inherited environment, logs the command line before
 * and the exit code after, and returns the exit code with the captured stdout and stderr in a new
 * CommandReturnBundle.
 */
package com.syrerio.cas.install.common;

import java.io.File;
import java.io.IOException;

/**
 * Runs one native process and collects its exit code, stdout and stderr.
 */
public class CommandNative {
    private CommandCenterLog log;

    public CommandNative(CommandCenterLog log) {
        this.log = log;
    }

    /**
     * Runs the command in the directory (the current one when null) and waits for its end.
     */
    public CommandReturnBundle execute(String[] command, String dir) throws IOException {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < command.length; i++) {
            line.append(command[i]).append(' ');
        }
        log.log(CommandCenterCommon.TRACE_DEBUG, "CommandNative running " + line.toString().trim());

        Process p = Runtime.getRuntime().exec(command, null, dir == null ? null : new File(dir));
        // Closing stdin lets a process that reads input see end of file instead of waiting.
        p.getOutputStream().close();
        // Both streams are drained at once on their own threads, so a full pipe on either side
        // cannot stall the process.
        CommandCenterUtils.StreamGobbler out = new CommandCenterUtils.StreamGobbler(p.getInputStream());
        CommandCenterUtils.StreamGobbler err = new CommandCenterUtils.StreamGobbler(p.getErrorStream());
        out.start();
        err.start();
        CommandReturnBundle crb = new CommandReturnBundle();
        try {
            crb.setErrorCode(p.waitFor());
            // The joins come after waitFor so that all output has been read before it is taken
            // from the gobblers.
            out.join();
            err.join();
        } catch (InterruptedException e) {
            // On interrupt the process is killed and the interruption is turned into an
            // IOException.
            p.destroy();
            throw new IOException("Interrupted while running " + command[0]);
        }
        crb.commandStdOut = out.getOutput();
        crb.commandStdErr = err.getOutput();
        crb.logMessages.add("CommandNative " + command[0] + " returned " + crb.getErrorCode());
        // Entry 0 is the message just added, since the bundle is new.
        log.log(CommandCenterCommon.TRACE_DEBUG, crb.logMessages.get(0));
        return crb;
    }
}
