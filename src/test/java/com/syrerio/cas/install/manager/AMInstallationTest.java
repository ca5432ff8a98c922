/*
 * Runs AMInstallation beans silently in a wizard that also holds one-field UserInputPanel beans
 * for the panels the beans fill. The bean registered as AMVariables with install time preGUI reads
 * the response options, or, when a registry names an old install, that install's configuration;
 * beans added later under other ids with install times validateContainerSettings or postGUI then
 * act on what AMVariables holds. installedAM lays out and registers an old agent manager, and
 * server lays out a server directory whose versionInfo.sh reports a given version and ID.
 * newServer gives the options for the new server of an upgrade, and results are read from
 * AMVariables getters, panel fields and message properties resolved through the wizard.
 */
package com.syrerio.cas.install.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.Wizard;
import com.installshield.wizardx.panels.UserInputPanel;
import com.syrerio.cas.install.common.UtilityTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the AMInstallation beans in silent mode in a wizard holding the panels they set.
 */
public class AMInstallationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Wizard wizard = new Wizard();
	/**
	 * The field initializer runs before setUp, so AMVariables is added to the wizard before any
	 * panel.
	 */
	private AMInstallation variables = bean("AMVariables", "preGUI");

	@Before
	public void setUp() {
		wizard.setLog(new PrintStream(new ByteArrayOutputStream()));
		wizard.setProductProperty("installLocation", tmp.getRoot() + "/AM");
		// Each pair is a panel id and its single field name; preGUI writes into these fields, for
		// example db2remote into DatabaseSelection.
		String[][] panels = {{"ContainerSelection", "ContainerType"}, {"DatabaseSelection", "DBSelection"},
			{"WASInformation", "DisablePort80"}, {"WASInformation2", "StartAfterReboot"},
			{"CertificateSelection", "CertificateType"}, {"StopServerPanel", "StopServer"},
			{"DBCredentials", "DBProvideAdminCredentials"}};
		for (int i = 0; i < panels.length; i++) {
			wizard.addBean(panels[i][0], new UserInputPanel(new String[] {panels[i][1]}));
		}
	}

	/**
	 * The same class serves every step; setInstallTime picks which step the bean runs when
	 * executed under its id.
	 */
	private AMInstallation bean(String id, String installTime) {
		AMInstallation bean = new AMInstallation();
		bean.setInstallTime(installTime);
		wizard.addBean(id, bean);
		return bean;
	}

	private String field(String panel) {
		// Only the first field is read, as each panel here has exactly one.
		return ((UserInputPanel) wizard.findWizardBean(panel)).getFields()[0].getValue();
	}

	private String resolved(String property) {
		// The second resolveString expands any wizard references left in the property's value.
		return wizard.resolveString(wizard.resolveString("$W(AMVariables." + property + ")"));
	}

	@Test
	public void preGUIReadsTheResponseKeysAndSetsThePanels() {
		// The quotes around relocate are stripped before the value is stored.
		wizard.setOption("CASInstall.InstallType", "\"relocate\"");
		wizard.setOption("CASInstall.DBType", "db2");
		wizard.setOption("CASInstall.DBConnectionMode", "remote");
		// An ExplWASInfo key is accepted for the server location, and the profile location is
		// derived as WASLocation/profiles/default.
		wizard.setOption("ExplWASInfo.WASLocation", "/opt/was61");
		wizard.setOption("CertSelection.CertificateType", "demo");
		wizard.execute("AMVariables");

		assertEquals("relocate", variables.getModifiedInstallType());
		assertEquals(tmp.getRoot() + "/AM", variables.getInstallLocation());
		assertEquals("/opt/was61" + File.separator + "profiles" + File.separator + "default", variables.getWASProfileLocation());
		// DBType db2 and connection mode remote are joined into the panel value db2remote.
		assertEquals("db2remote", field("DatabaseSelection"));
		assertEquals("WAS", field("ContainerSelection"));
		assertEquals("demo", field("CertificateSelection"));
	}

	@Test
	public void invalidContainerSettingsStopTheInstall() {
		// Each option is wrong in its own way: a missing server directory, the unknown type
		// informix, a semicolon in the context root and a space in the password.
		wizard.setOption("CASInstall.InstallType", "install");
		wizard.setOption("CASInstall.WASLocation", tmp.getRoot() + "/nowas");
		wizard.setOption("CASInstall.DBType", "informix");
		wizard.setOption("CASInstall.AgentManagerContextRoot", "/agent;mgr");
		wizard.setOption("CASInstall.AgentManagerPassword", "pass word");
		wizard.execute("AMVariables");
		bean("AMValidateContainerSettings", "validateContainerSettings");
		wizard.execute("AMValidateContainerSettings");

		// Failed validation sets the install type to noaction, so nothing is installed.
		assertEquals("noaction", variables.getModifiedInstallType());
		assertEquals("false", variables.getValidationSuccess());
		String was = resolved("WasSettingsMessage");
		assertTrue(was, was.startsWith("CTGEM2120E"));
		assertTrue(was.indexOf("CASInstall.WASLocation names a directory that does not exist: " + tmp.getRoot() + "/nowas") >= 0);
		assertTrue(was.indexOf("CTGEM2231E") >= 0);
		String prerequisites = resolved("PrerequisitesMessage");
		assertTrue(prerequisites, prerequisites.startsWith("CTGEM2128E"));
		assertTrue(prerequisites.indexOf("must be db2, oracle, cloudscape or derby, not informix") >= 0);
		// The disallowed semicolon is reported as the character reference &#59;.
		assertTrue(prerequisites.indexOf("AgentManagerContextRoot holds characters that are not allowed: &#59;") >= 0);
		assertTrue(prerequisites.indexOf("not allowed in a password: [  ]") >= 0);
	}

	@Test
	public void postGUIPreparesTheInstallOrExitsWithoutIt() {
		wizard.setOption("CASInstall.DBType", "db2");
		wizard.setOption("CASInstall.DBConnectionMode", "remote");
		wizard.setOption("CASInstall.DBLocation", "/opt/db2client");
		wizard.setOption("CASInstall.DBRuntimeUserID", "amuser");
		wizard.setOption("CASInstall.WASProfileLocation", "/opt/was/profiles/am");
		wizard.setOption("CASInstall.ExitWithoutInstalling", "true");
		wizard.execute("AMVariables");
		bean("AMPostGUI", "postGUI");
		wizard.execute("AMPostGUI");

		// A remote db2 database gets the type4 driver and two jars under DBLocation/java, joined
		// with File.pathSeparator.
		assertEquals("type4", variables.getJDBCDriverType());
		assertEquals("/opt/db2client/java/db2jcc.jar" + File.pathSeparator + "/opt/db2client/java/db2jcc_license_cu.jar", variables.getDBDriverJar());
		// With no admin credentials given, the runtime user ID is used as the admin ID.
		assertEquals("amuser", variables.getDBAdminUserID());
		// The stop command is the profile's bin/stopServer with the platform's executable
		// extension.
		assertEquals(new File("/opt/was/profiles/am/bin/stopServer" + variables.getExecutableExtension()).getPath(), variables.getStopServerCommand());
		// ExitWithoutInstalling true turns the install type into noaction.
		assertEquals("noaction", variables.getModifiedInstallType());
		// With no hostname given for the remote database, the summary shows localhost.
		assertTrue(resolved("UserInputSummary").indexOf("DB2 Universal Database server host name: localhost") >= 0);
	}

	/**
	 * Lays out an AM installed at the level in oldAM and registers it.
	 */
	private File installedAM(String level) throws Exception {
		// The folder name is fixed, so each test calls this at most once.
		File am = new File(tmp.getRoot(), "oldAM");
		new File(am, "certs").mkdirs();
		new File(am, "config").mkdirs();
		new File(am, "install/script/cmd").mkdirs();
		UtilityTest.write(new File(am, "certs/agentManager.jks"), "keys\n");
		UtilityTest.write(new File(am, "config/Authorization.xml"), "<Authorization/>\n");
		// The registry holds only this entry, with the level given and the oldAM path.
		UtilityTest.write(new File(tmp.getRoot(), "registry"), AMInfo.CAM_UUID + " " + level + " " + am + "\n");
		System.setProperty("installshield.registry", tmp.getRoot() + "/registry");
		return am;
	}

	/**
	 * Lays out an application server, its own profile, whose versionInfo reports the version and
	 * ID, with cell amCell, node amNode and the AM application in the cell.
	 */
	private String server(String name, String version, String id) throws Exception {
		File was = new File(tmp.getRoot(), name);
		// The old ports, context root and key file names are read from AgentManager.properties in
		// this installed application, giving 9611 9612 9613 /OldAgentMgr old.jks oldTrust.jks.
		File resources = new File(was, "installedApps/amCell/AgentManager.ear/AgentManager.war/WEB-INF/classes/resources");
		resources.mkdirs();
		new File(was, "config/cells/amCell/nodes/amNode").mkdirs();
		new File(was, "lib").mkdirs();
		new File(was, "lib/j2ee.jar").createNewFile();
		UtilityTest.write(new File(resources, "AgentManager.properties"), "ARS.port.base=9611\nARS.port.secure=9612\n"
			+ "ARS.port.public=9613\nARS.URI.root=/OldAgentMgr\nSSL.keyRing.name=old.jks\nSSL.trustStore.name=oldTrust.jks\n");
		File script = new File(was, "bin/versionInfo.sh");
		script.getParentFile().mkdirs();
		// The doubled backslashes put \n into the script, where printf turns them into newlines;
		// the output has only Version and ID lines, with no Name line.
		UtilityTest.write(script, "#!/bin/sh\nprintf 'Installed Product\\nVersion " + version + "\\nID " + id + "\\n'\n");
		script.setExecutable(true);
		new File(was, "bin/wsadmin" + variables.getExecutableExtension()).createNewFile();
		return was.getPath();
	}

	/**
	 * The new application server of an upgrade from WebSphere 5, given in the response file.
	 */
	private void newServer() throws Exception {
		// The server directory doubles as its own profile, so the same path is given as both the
		// server and the profile location.
		String was = server("was6", "6.0.2.5", "BASE");
		wizard.setOption("CASInstall.WASLocation", was);
		wizard.setOption("CASInstall.WASProfileLocation", was);
		wizard.setOption("CASInstall.WASCellName", "amCell");
		wizard.setOption("CASInstall.WASNodeName", "amNode");
	}

	private String database() {
		return variables.getDBType() + " " + variables.getDBName() + " " + variables.getDBHostname() + " " + variables.getDBPort() + " "
			+ variables.getDBLocation() + " " + variables.getDBConnectionMode();
	}

	/**
	 * These checks are shared by the 1.1, 1.2 and 1.3 upgrades; each backs up the certificates,
	 * the authorization file and AgentManager.properties under installLocation/backup.
	 */
	private void assertOldServerSettingsRead() {
		assertEquals("upgrade", variables.getModifiedInstallType());
		assertEquals("9611 9612 9613 /OldAgentMgr old.jks oldTrust.jks", variables.getRegistrationPort() + " " + variables.getSecurePort() + " "
			+ variables.getPublicPort() + " " + variables.getAgentManagerContextRoot() + " " + variables.getKeyFileName() + " " + variables.getTrustFileName());
		assertEquals("OldCA", variables.getCertificateAuthorityName());
		assertTrue(new File(variables.getInstallLocation(), "backup/certs/agentManager.jks").isFile());
		assertTrue(new File(variables.getInstallLocation(), "backup/config/Authorization.xml").isFile());
		assertTrue(new File(variables.getInstallLocation(), "backup/AgentManager.properties").isFile());
	}

	@Test
	public void upgradeFrom13ReadsTheOldConfigurationAndBacksItUp() throws Exception {
		File am = installedAM("1.3.0.0");
		String was = server("was", "6.0.2.5", "BASE");
		// A 1.3 install keeps its settings under CASInstall keys in install/AMInstall.properties,
		// which are read back and then backed up.
		UtilityTest.write(new File(am, "install/AMInstall.properties"), "CASInstall.WASLocation=" + was + "\nCASInstall.WASProfileLocation=" + was
			+ "\nCASInstall.WASCellName=amCell\nCASInstall.WASNodeName=amNode\nCASInstall.WASAppServerName=OldServer\n"
			+ "CASInstall.CertificateAuthorityName=OldCA\nCASInstall.DBType=oracle\nCASInstall.DBName=OLDDB\nCASInstall.DBHostname=dbhost\n"
			+ "CASInstall.DBPort=1521\nCASInstall.DBLocation=/opt/oracle\nCASInstall.DBConnectionMode=remote\nJDBCDriverType=type4\nDBUserID=olduser\n");
		wizard.execute("AMVariables");

		assertOldServerSettingsRead();
		assertEquals(am.getPath(), variables.getInstallLocation());
		assertEquals(was + " amCell amNode OldServer", variables.getWASLocation() + " " + variables.getWASCellName() + " "
			+ variables.getWASNodeName() + " " + variables.getWASAppServerName());
		assertEquals("oracle OLDDB dbhost 1521 /opt/oracle remote", database());
		assertEquals("WAS", variables.getCurrentContainer());
		assertEquals("false", variables.getUpgradeFromWAS5());
		assertTrue(new File(am, "backup/AMInstall.properties").isFile());
		assertEquals("type4", variables.getJDBCDriverType());
		assertEquals("olduser", variables.getDBRuntimeUserID());
	}

	@Test
	public void upgradeFrom12ReadsWebSphere5AndChecksTheNewServerUnlessBobcat() throws Exception {
		File am = installedAM("1.2.0.0");
		String was5 = server("was5", "5.1.1.0", "BASE");
		newServer();
		// A 1.2 install uses ExplWASInfo, WASInput, CertSettings, ExplDBSelection and ExplDBInfo
		// keys to describe the old server; the new server comes from newServer's options.
		UtilityTest.write(new File(am, "install/AMInstall.properties"), "ExplWASInfo.WASLocation=" + was5 + "\nExplWASInfo.CellName=amCell\n"
			+ "WASInput.AppServerName=OldServer\nCertSettings.CaName=OldCA\nExplDBSelection.DBType=db2\nExplDBSelection.DBName=OLDDB\n"
			+ "ExplDBInfo.DBHostName=dbhost\nExplDBInfo.DBPort=50001\nExplDBInfo.DBLocation=/opt/db2\nExplDBSelection.DBLocal=remote\n");
		wizard.execute("AMVariables");

		assertOldServerSettingsRead();
		assertEquals("true", variables.getUpgradeFromWAS5());
		assertEquals(was5 + " OldServer", variables.getWAS5Location() + " " + variables.getWAS5AppServerName());
		// WASLocation names the new server from the options, while WAS5Location names the old one
		// from the properties.
		assertEquals(tmp.getRoot() + "/was6", variables.getWASLocation());
		assertEquals("db2 OLDDB dbhost 50001 /opt/db2 remote", database());
		assertEquals("WAS", variables.getCurrentContainer());
		assertEquals("false", variables.getUpgradeFrom12Bobcat());

		// The new server is checked: without one the upgrade stops, unless the old one is Bobcat.
		wizard.setOption("CASInstall.WASLocation", tmp.getRoot() + "/none");
		// Rerun with the new server location pointing at a directory that does not exist.
		wizard.execute("AMVariables");
		assertEquals("noaction", variables.getModifiedInstallType());
		assertTrue(resolved("UpgradeMessage").indexOf("CTGEM2308E") >= 0);

		server("was5", "5.1.0.0", "embeddedEXPRESS");
		wizard.execute("AMVariables");
		assertEquals("Bobcat", variables.getCurrentContainer());
		assertEquals("true", variables.getUpgradeFrom12Bobcat());
		assertEquals("upgrade", variables.getModifiedInstallType());
	}

	@Test
	public void upgradeFrom11ReadsTheCertificateScript() throws Exception {
		File am = installedAM("1.1.0.0");
		String was5 = server("was5", "5.0.2.0", "BASE");
		newServer();
		// A 1.1 install is read from shell assignments: WAS_HOME names the old server, and DB2_JAR
		// /opt/db2old/sqllib/java/db2java.zip gives the database location /opt/db2old/sqllib, two
		// levels up.
		UtilityTest.write(new File(am, "install/script/cmd/GenerateCertificates.sh"), "WAS_HOME=" + was5 + "\nCDB_MODEL_JAR=" + was5
			+ "/installedApps/amCell/AgentManager.ear/lib/model.jar\nCA_NAME=OldCA\nDB_NAME=OLDDB\nDB2_TYPE=DB2_APP\n"
			+ "DB2_JAR=/opt/db2old/sqllib/java/db2java.zip\n");
		wizard.execute("AMVariables");

		assertOldServerSettingsRead();
		assertEquals("true", variables.getUpgradeFrom11());
		// No server name comes from the 1.1 script, and AgentManager is used.
		assertEquals(was5 + " AgentManager", variables.getWAS5Location() + " " + variables.getWAS5AppServerName());
		assertEquals("db2 OLDDB /opt/db2old/sqllib", variables.getDBType() + " " + variables.getDBName() + " " + variables.getDBLocation());
		// The database host is taken to be the agent manager's own host.
		assertEquals(variables.getAgentManagerHostname(), variables.getDBHostname());
		assertEquals("type4", variables.getJDBCDriverType());
		// A 1.1 install has no AMInstall.properties, so none is backed up.
		assertFalse(new File(am, "backup/AMInstall.properties").exists());
	}

	@Test
	public void anUpgradeWithoutItsOldConfigurationDoesNothing() throws Exception {
		File am = installedAM("1.3.0.0");
		wizard.setOption("CASInstall.WASLocation", "/opt/was61");
		wizard.execute("AMVariables");
		// A 1.3 install without AMInstall.properties gives noaction and ignores the WASLocation
		// option.
		assertEquals("noaction", variables.getModifiedInstallType());
		assertEquals("", variables.getWASLocation());

		File properties = new File(am, "install/AMInstall.properties");
		// A properties file that lacks WASLocation still gives noaction.
		UtilityTest.write(properties, "CASInstall.WASCellName=amCell\n");
		wizard.execute("AMVariables");
		assertEquals("noaction", variables.getModifiedInstallType());
		assertEquals("", variables.getWASLocation());

		// The profile location names a directory that does not exist, so CTGEM2307E is reported,
		// the profile location is cleared, and no backup directory is made.
		UtilityTest.write(properties, "CASInstall.WASLocation=/opt/was61\nCASInstall.WASProfileLocation=" + tmp.getRoot() + "/gone\n");
		wizard.execute("AMVariables");
		assertEquals("noaction", variables.getModifiedInstallType());
		assertTrue(resolved("UpgradeMessage").startsWith("CTGEM2307E"));
		assertEquals("", variables.getWASProfileLocation());
		assertFalse(new File(am, "backup").exists());

		// With an explicit install type the WASLocation option is read, though the install type
		// stays noaction.
		wizard.setOption("CASInstall.InstallType", "install");
		wizard.execute("AMVariables");
		assertEquals("noaction", variables.getModifiedInstallType());
		assertEquals("/opt/was61", variables.getWASLocation());
	}
}
