package com.syrerio.cas.install.common;

/**
 * Names of the scripts the installer runs, with the platform's script extension. The WebSphere
 * commands are paths below a profile location, the start command below the install location.
 */
public class ScriptNames {
    private static String script(String name) {
        return name + new PlatformInfo().getDefaultScriptExtension();
    }

    public static String getEncryptAmPropCommand() {
        return script("EncryptAMProps");
    }

    public static String getAuthXmlUpgradeCommand() {
        return script("AuthXMLUpgrade");
    }

    public static String getCertificateGenerationCommand() {
        return script("GenerateCertificates");
    }

    public static String getRunInDbEnvCommand() {
        return script("RunInDbEnv");
    }

    public static String getConfigureWasCommand() {
        return script("/bin/ws_ant");
    }

    public static String getServerStatusCommand() {
        return script("/bin/serverStatus");
    }

    public static String getStartServerCommand() {
        return script("/bin/startServer");
    }

    public static String getStopServerCommand() {
        return script("/bin/stopServer");
    }
}
