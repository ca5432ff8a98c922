package com.syrerio.cas.install.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.Wizard;
import com.installshield.wizardx.panels.UserInputPanel;
import com.syrerio.cas.install.common.Utility;
import com.syrerio.cas.install.common.UtilityTest;

import java.io.File;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the bean against a Derby network server on 127.0.0.1 with built-in authentication, and
 * against the DB2 command line stand-in that the build lays out in db2/sqllib.
 */
public class AMValidateDatabaseTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static NetworkServerControl server;
  private static String port;
  /**
   * The relative path is resolved against the working directory.
   */
  private static final File SQLLIB = new File("db2/sqllib").getAbsoluteFile();

  private Wizard wizard = new Wizard();
  private AMValidateDatabase bean = new AMValidateDatabase();
  private AMInstallation variables = new AMInstallation();
  private ByteArrayOutputStream logged = new ByteArrayOutputStream();

  @BeforeClass
  public static void startDatabase() throws Exception {
    port = startDerby(tmp.newFolder("derby"));
    System.setProperty("oracle.oci.port", port);
    UtilityTest.write(new File(SQLLIB, "users"), "amuser ampass\namadmin adminpass\n");
  }

  /**
   * Starts the Derby network server at a free port with the users amuser and amadmin and the
   * database AMDB, and returns the port.
   */
  public static String startDerby(File home) throws Exception {
    // These properties are set before the server starts, since Derby reads them when its engine
    // boots; with BUILTIN authentication the derby.user properties define the accounts.
    System.setProperty("derby.system.home", home.getPath());
    System.setProperty("derby.connection.requireAuthentication", "true");
    System.setProperty("derby.authentication.provider", "BUILTIN");
    System.setProperty("derby.user.amuser", "ampass");
    System.setProperty("derby.user.amadmin", "adminpass");
    // Port 0 asks the system for any free port, and the socket is closed so that Derby can bind
    // the same number.
    ServerSocket free = new ServerSocket(0);
    String port = String.valueOf(free.getLocalPort());
    free.close();
    // Only the latest server is kept in the static field, so each startDerby needs its own
    // stopDatabase.
    server = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), Integer.parseInt(port), "amuser", "ampass");
    server.start(null);
    // The server is pinged up to 101 times with 100 ms pauses, about ten seconds, and the last
    // failure is rethrown.
    for (int i = 0; ; i++) {
      try {
        server.ping();
        break;
      } catch (Exception e) {
        if (i == 100) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
    // Once the server answers, create=true makes AMDB as amuser, so later connections find it.
    DriverManager.getConnection("jdbc:derby://127.0.0.1:" + port + "/AMDB;create=true", "amuser", "ampass").close();
    return port;
  }

  @AfterClass
  public static void stopDatabase() throws Exception {
    server.shutdown();
  }

  @Before
  public void setUp() throws Exception {
    wizard.setLog(new PrintStream(logged, true));
    wizard.addBean("AMVariables", variables);
    wizard.addBean("DatabaseSelection", new UserInputPanel(new String[] {"DBSelection"}));
    wizard.addBean("DBCredentials", new UserInputPanel(new String[] {"DBRuntimeUserID", "DBRuntimePassword",
        "DBProvideAdminCredentials", "DBAdminUserID", "DBAdminPassword"}));
    wizard.addBean("DBInfoLocal", new UserInputPanel(new String[] {"DBName", "DBLocation"}));
    wizard.addBean("DBInfoRemote", new UserInputPanel(new String[] {"DBName", "DBLocation", "DBHostname", "DBPort"}));
    wizard.addBean("DBInfoCloudscape", new UserInputPanel(new String[] {"DBName"}));
    wizard.addBean("DBAliasAdds", new UserInputPanel(new String[] {"DBHostname", "DBPort"}));
    wizard.addBean("AMValidateDatabase", bean);
    // The alias panel starts off; the db2alias check switches it to true when host and port are
    // still missing.
    bean.setAliasPanel("false");
    variables.setInstallLocation(tmp.getRoot() + "/AgentManager");
    set("DBCredentials.DBRuntimeUserID", "amuser");
    set("DBCredentials.DBRuntimePassword", "ampass");
    set("DBCredentials.DBProvideAdminCredentials", "false");
  }

  private void set(String panelField, String value) {
    int dot = panelField.indexOf('.');
    // The key is split at its first dot, so DBCredentials.DBRuntimeUserID becomes panel
    // DBCredentials and field DBRuntimeUserID.
    Utility.setUserInputPanelField(panelField.substring(0, dot), panelField.substring(dot + 1), value, bean);
  }

  private void remote(String selection, String location) {
    set("DatabaseSelection.DBSelection", selection);
    set("DBInfoRemote.DBName", "AMDB");
    set("DBInfoRemote.DBLocation", location);
    set("DBInfoRemote.DBHostname", "127.0.0.1");
    set("DBInfoRemote.DBPort", port);
  }

  private void local(String selection, String location) {
    set("DatabaseSelection.DBSelection", selection);
    set("DBInfoLocal.DBName", "AMDB");
    set("DBInfoLocal.DBLocation", location);
  }

  /**
   * A client folder holding the given signature file.
   */
  private static String client(String signatureFile) throws Exception {
    // A new folder per call keeps the files of different tests apart.
    File folder = tmp.newFolder();
    File file = new File(folder, signatureFile);
    file.getParentFile().mkdirs();
    file.createNewFile();
    return folder.getPath();
  }

  private boolean validate() {
    wizard.execute("AMValidateDatabase");
    // Every run checks that the bean's validInput matches the ValidationSuccess held by
    // AMVariables.
    assertEquals(bean.getValidInput(), variables.getValidationSuccess());
    return "true".equals(bean.getValidInput());
  }

  @Test
  public void db2RemoteChecksTheCredentialsWithTheServer() throws Exception {
    remote("db2remote", client("java/db2jcc.jar"));
    assertTrue(validate());
    assertEquals("db2", variables.getDBType());
    assertEquals("remote", variables.getDBConnectionMode());
    assertEquals(port, variables.getDBPort());
    // With admin credentials turned off, the runtime user ID and password are copied to the admin
    // values.
    assertEquals("amuser", variables.getDBAdminUserID());
    assertEquals("ampass", variables.getDBAdminPassword());

    set("DBCredentials.DBRuntimePassword", "wrong");
    assertFalse(validate());
    assertTrue(bean.getErrorMessage().indexOf(
        "CTGEM2162E The user ID or the password could not be validated with the DB2 Universal Database on host 127.0.0.1.") >= 0);
  }

  @Test
  public void db2LocalAndAliasUseTheCommandLine() throws Exception {
    local("db2local", SQLLIB.getPath());
    assertTrue(validate());
    // The instance name db2inst1 is read through the sqllib folder.
    assertEquals("db2inst1", bean.getDbInstanceName());
    assertEquals("local", variables.getDBConnectionMode());
    set("DBCredentials.DBRuntimePassword", "wrong");
    assertFalse(validate());

    // A db2alias selection without alias host and port fails and turns the alias panel on; once
    // DBAliasAdds holds them, validation passes.
    local("db2alias", SQLLIB.getPath());
    set("DBCredentials.DBRuntimePassword", "ampass");
    assertFalse(validate());
    assertEquals("true", bean.getAliasPanel());
    set("DBAliasAdds.DBHostname", "dbhost.example.com");
    set("DBAliasAdds.DBPort", "50000");
    assertTrue(validate());
    assertEquals("alias", variables.getDBConnectionMode());
    assertTrue(logged.toString().indexOf("attach to CAS_NODE") >= 0);
    // After the alias check, the sqllib nodes file is left empty.
    assertEquals("", new String(Files.readAllBytes(new File(SQLLIB, "nodes").toPath())));
    bean.setAliasPanel("true");
    set("DBCredentials.DBRuntimePassword", "wrong");
    // With the alias panel already on, a wrong password still fails.
    assertFalse(validate());
  }

  @Test
  public void oracleChecksTheRuntimeAndTheAdminCredentials() throws Exception {
    String location = client("jdbc/lib/ojdbc14.jar");
    remote("oracleremote", location);
    set("DBCredentials.DBProvideAdminCredentials", "true");
    set("DBCredentials.DBAdminUserID", "amadmin");
    set("DBCredentials.DBAdminPassword", "adminpass");
    assertTrue(validate());
    assertEquals("oracle", variables.getDBType());
    assertEquals("amadmin", variables.getDBAdminUserID());

    // The local oracle selection reuses the client folder of the remote one.
    local("oraclelocal", location);
    assertTrue(validate());
    set("DBCredentials.DBAdminPassword", "wrong");
    assertFalse(validate());
    assertTrue(bean.getErrorMessage().indexOf("Oracle Database") >= 0);
    set("DBCredentials.DBProvideAdminCredentials", "false");
    // Turning admin credentials off makes the wrong admin password irrelevant, and the runtime ID
    // becomes the admin ID again.
    assertTrue(validate());
    assertEquals("amuser", variables.getDBAdminUserID());
  }

  @Test
  public void cloudscapeNamesGoUnderTheInstallLocation() throws Exception {
    String installLocation = tmp.getRoot() + "/AgentManager";
    // An empty name gives IBMCDB under the install location, a relative name goes under the
    // install location, and an absolute one is kept as is; derbylocal is also stored as
    // cloudscape.
    String[][] names = {{"", installLocation + "/IBMCDB"}, {"db/am", installLocation + "/db/am"},
                        {tmp.getRoot() + "/elsewhere", tmp.getRoot() + "/elsewhere"}};
    for (int i = 0; i < names.length; i++) {
      set("DatabaseSelection.DBSelection", i == 0 ? "cloudscapelocal" : "derbylocal");
      set("DBInfoCloudscape.DBName", names[i][0]);
      assertTrue(validate());
      assertEquals(names[i][1], variables.getDBName());
      assertEquals("cloudscape", variables.getDBType());
    }
    set("DBInfoCloudscape.DBName", tmp.newFile("plain").getPath() + "/db");
    assertFalse(validate());
  }

  @Test
  public void fieldErrorsAreReported() throws Exception {
    // Four errors are gathered into one CTGEM2227E message: other.jar instead of db2jcc.jar, a
    // name over 8 characters, a port above 65535 and an empty user ID.
    remote("db2remote", client("java/other.jar"));
    set("DBInfoRemote.DBName", "AMDATABASE");
    set("DBInfoRemote.DBPort", "70000");
    set("DBCredentials.DBRuntimeUserID", "");
    assertFalse(validate());
    String message = bean.getErrorMessage();
    assertTrue(message.startsWith("CTGEM2227E"));
    assertTrue(message.indexOf("AMDATABASE is longer than 8 characters") >= 0);
    assertTrue(message.indexOf("70000 is not a port number") >= 0);
    assertTrue(message.indexOf("must not be empty") >= 0);
    assertTrue(message.indexOf("db2jcc.jar was not found") >= 0);

    // db2jcc.jar placed directly in the folder, rather than under java, is accepted and sets
    // IntuitivePath to true.
    remote("db2remote", client("db2jcc.jar"));
    set("DBCredentials.DBRuntimeUserID", "amuser");
    assertTrue(validate());
    assertEquals("true", variables.getIntuitivePath());
  }
}
