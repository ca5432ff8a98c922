/*
 * Drives SilentInstall.main with response files written to a temporary folder, and checks what it
 * prints to standard output, which run captures. The first test installs with an embedded
 * container and a Derby database, then runs an uninstall from the same response file and reads the
 * stored values back. The second validates a remote db2 database against the Derby network server
 * that AMValidateDatabaseTest starts. The third points the installshield.registry property at a
 * registry reporting a newer level, so nothing is laid down.
 */
package com.syrerio.cas.install.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrerio.cas.install.common.UtilityTest;
import com.syrerio.cas.install.manager.AMValidateDatabaseTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SilentInstallTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static String run(String[] args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush on the capturing stream makes every println land in the buffer before it is read.
    System.setOut(new PrintStream(printed, true));
    try {
      SilentInstall.main(args);
    } finally {
      // Restoring System.out in finally keeps a failing main from leaving later tests writing into
      // a dead buffer.
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  public void aSilentInstallRunsTheBeansAndAnUninstallLoadsItsValues() throws Exception {
    String location = tmp.getRoot() + "/AgentManager";
    File response = tmp.newFile("install.rsp");
    UtilityTest.write(response, "-P installLocation=" + location + "\n-W CASInstall.installEmbeddedContainer=true\n"
        + "-W CASInstall.DBType=derby\n-W DBInfoCloudscape.DBName=AMDB\n-W CASInstall.DisablePort80=true\n");

    String printed = run(new String[] {response.getPath()});
    // Only these leading lines are checked in order; the rest are checked for presence anywhere in
    // the output.
    assertTrue(printed, printed.startsWith("ModifiedInstallType: install\nValidationSuccess: true\nWasSettingsValid: true\n"));
    assertTrue(printed.indexOf("PrerequisitesValid: true\n") >= 0);
    // With installLocation L, the driver jar is expected at L/AppServer/derby/lib/derby.jar.
    assertTrue(printed.indexOf("DBDriverJar: " + location + "/AppServer/derby/lib/derby.jar\nPortCount: 3\n") >= 0);
    // The relative database name AMDB resolves under the install location, giving L/AMDB.
    assertTrue(printed.indexOf("Database name (directory): " + location + "/AMDB\n") >= 0);
    assertTrue(printed.indexOf("WebSphere profile location: " + location + "/AppServer/agentmanager\n") >= 0);

    // The -uninstall argument makes main print the stored locations and the default cell and node
    // names instead of installing.
    printed = run(new String[] {response.getPath(), "-uninstall"});
    assertTrue(printed, printed.startsWith("InstallLocation: " + location + "\nWASLocation: " + location + "/AppServer\n"));
    assertTrue(printed.indexOf("WASCellName: AgentManagerCell\nWASNodeName: AgentManagerNode\n") >= 0);
  }

  @Test
  public void aDb2DatabaseComesFromTheResponseKeysAndItsMistakesNameTheField() throws Exception {
    String port = AMValidateDatabaseTest.startDerby(tmp.newFolder("derby"));
    try {
      File client = tmp.newFolder("db2client");
      new File(client, "java").mkdir();
      // An empty java/db2jcc.jar is enough for the client location to pass the driver check.
      new File(client, "java/db2jcc.jar").createNewFile();
      File response = tmp.newFile("db2.rsp");
      String keys = "-P installLocation=" + tmp.getRoot() + "/AgentManager\n-W CASInstall.DBType=db2\n"
          + "-W CASInstall.DBConnectionMode=remote\n-W CASInstall.DBName=AMDB\n-W CASInstall.DBLocation=" + client + "\n"
          + "-W CASInstall.DBHostname=127.0.0.1\n-W CASInstall.DBPort=" + port + "\n"
          + "-W CASInstall.DBRuntimeUserID=amuser\n-W CASInstall.DBRuntimePassword=ampass\n";
      UtilityTest.write(response, keys);
      String printed = run(new String[] {response.getPath()});
      assertTrue(printed, printed.indexOf("ValidationSuccess: true\n") >= 0);
      // The trailing colon shows that further entries follow the jar in the path list.
      assertTrue(printed.indexOf("DBDriverJar: " + client + "/java/db2jcc.jar:") >= 0);
      assertFalse(printed.indexOf("ErrorMessage") >= 0);

      // Appending an empty DBCredentials.DBRuntimeUserID fails validation even though the
      // CASInstall key still holds amuser, and the error names the field.
      UtilityTest.write(response, keys + "-W DBCredentials.DBRuntimeUserID=\n");
      printed = run(new String[] {response.getPath()});
      assertTrue(printed, printed.indexOf("ValidationSuccess: false\n") >= 0);
      assertTrue(printed.indexOf("ErrorMessage: CTGEM2227E The database information is not valid.\n"
          + "    The field database runtime user ID must not be empty.") >= 0);
    } finally {
      AMValidateDatabaseTest.stopDatabase();
    }
  }

  @Test
  public void aNewerInstalledLevelIsShownAndNothingIsInstalled() throws Exception {
    File installed = tmp.newFolder("installed");
    // Without config/Authorization.xml the registered location would not count as an installed
    // agent manager.
    new File(installed, "config").mkdir();
    new File(installed, "config/Authorization.xml").createNewFile();
    File registry = tmp.newFile("registry");
    UtilityTest.write(registry, "4886af1c5eb4f6c75d84991853b6aa2f 9.0.0.0 " + installed + "\n");
    File response = tmp.newFile("install.rsp");
    UtilityTest.write(response, "-P installLocation=" + tmp.getRoot() + "/AgentManager\n"
        + "-W CASInstall.installEmbeddedContainer=true\n-W CASInstall.DBType=derby\n");
    // The property is cleared in finally so that later tests do not read this registry.
    System.setProperty("installshield.registry", registry.getPath());
    try {
      String printed = run(new String[] {response.getPath()});
      assertTrue(printed, printed.indexOf("MessageID: CTGEM2174I A newer version of the agent manager is already installed.") >= 0);
      // Neither the new location nor the registered one receives anything.
      assertFalse(new File(tmp.getRoot(), "AgentManager").exists());
      assertFalse(new File(installed, "AppServer").exists());
    } finally {
      System.clearProperty("installshield.registry");
    }
  }
}
