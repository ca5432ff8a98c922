/*
 * Shared work of the platform command centers: executeScript builds a command from the subclass's
 * scriptLauncher, the script and its arguments, and passes it to a CommandNative made in the
 * constructor with the same log. unarchiveFile and removeFile work on the file system directly and
 * report through that log. Each subclass supplies scriptLauncher and setExecutable, and info gives
 * the platform's default script extension.
 */
package com.syrerio.cas.install.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The part of the command center that all platforms share: running scripts through
 * CommandNative, unpacking archives and removing files. A platform says how a script is
 * started and how a file is made executable.
 */
public abstract class CommandCenterCommon implements CommandCenter {
    /**
     * Trace levels passed to the log; the default log in PlatformUtilities prints only messages at
     * TRACE_ERROR or above.
     */
    static final int TRACE_DEBUG = 1;
    static final int TRACE_ERROR = 2;

    protected CommandCenterLog log;
    protected CommandNative commandNative;
    protected PlatformInfo info = new PlatformInfo();

    protected CommandCenterCommon(CommandCenterLog log) {
        this.log = log;
        this.commandNative = new CommandNative(log);
    }

    /**
     * The command that a script and its arguments follow on this platform; empty when the
     * script is started directly.
     */
    protected abstract String[] scriptLauncher();

    public PlatformInfo getInfo() {
        return info;
    }

    public CommandReturnBundle executeScript(String script, String[] args, String dir) throws IOException {
        // Only the last name part is checked, so "/opt/a.b/run" still becomes "run.sh" on UNIX,
        // while "setup.bat" is left as given.
        if (new File(script).getName().indexOf('.') < 0) {
            script = script + info.getDefaultScriptExtension();
        }
        String[] launcher = scriptLauncher();
        int count = args == null ? 0 : args.length;
        // Launcher entries, then the script, then the arguments: on Windows, script s with args
        // {"x"} gives {"cmd.exe", "/c", s, "x"}, four entries; null args add none.
        String[] command = new String[launcher.length + 1 + count];
        System.arraycopy(launcher, 0, command, 0, launcher.length);
        command[launcher.length] = script;
        if (count > 0) {
            System.arraycopy(args, 0, command, launcher.length + 1, count);
        }
        return commandNative.execute(command, dir);
    }

    public void unarchiveFile(String archive, String dir) throws IOException {
        ZipFile zip = new ZipFile(archive);
        try {
            log.log(TRACE_DEBUG, "Unpacking " + archive + " to " + dir);
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, since an archive may list a file before
                // its folder entry or have no folder entries at all.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    public void removeFile(String file, boolean recursive) throws IOException {
        File f = new File(file);
        // listFiles gives null for a plain file or a missing path, which is where the recursion
        // stops.
        File[] children = f.listFiles();
        if (recursive && children != null) {
            for (int i = 0; i < children.length; i++) {
                removeFile(children[i].getPath(), true);
            }
        }
        // A path that does not exist counts as removed; a failed delete, such as a non-empty
        // folder removed without recursive, is logged and thrown.
        if (f.exists() && !f.delete()) {
            log.log(TRACE_ERROR, "Cannot remove " + file);
            throw new IOException("Cannot remove " + file);
        }
    }
}
