package com.syrerio.cas.install.example;

import static org.junit.Assert.assertTrue;

import com.syrerio.cas.install.common.UtilityTest;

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
    System.setOut(new PrintStream(printed, true));
    try {
      SilentInstall.main(args);
    } finally {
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
    assertTrue(printed, printed.startsWith("ModifiedInstallType: install\nValidationSuccess: true\nWasSettingsValid: true\n"));
    assertTrue(printed.indexOf("PrerequisitesValid: true\n") >= 0);
    assertTrue(printed.indexOf("DBDriverJar: " + location + "/AppServer/derby/lib/derby.jar\nPortCount: 3\n") >= 0);
    assertTrue(printed.indexOf("Database name (directory): " + location + "/AMDB\n") >= 0);
    assertTrue(printed.indexOf("WebSphere profile location: " + location + "/AppServer/agentmanager\n") >= 0);

    printed = run(new String[] {response.getPath(), "-uninstall"});
    assertTrue(printed, printed.startsWith("InstallLocation: " + location + "\nWASLocation: " + location + "/AppServer\n"));
    assertTrue(printed.indexOf("WASCellName: AgentManagerCell\nWASNodeName: AgentManagerNode\n") >= 0);
  }
}
