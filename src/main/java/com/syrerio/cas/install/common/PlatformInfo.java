package com.syrerio.cas.install.common;

/**
 * The operating system and architecture this installer runs on.
 */
public class PlatformInfo {
    public String getOSName() {
        return System.getProperty("os.name");
    }

    public String getArchitecture() {
        return System.getProperty("os.arch");
    }

    /**
     * Returns ".bat" on Windows and ".sh" elsewhere.
     */
    public String getDefaultScriptExtension() {
        return Utility.isWindows() ? ".bat" : ".sh";
    }
}
