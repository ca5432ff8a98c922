package com.syrerio.cas.install.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.Wizard;
import com.installshield.wizardx.panels.UserInputPanel;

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
	private AMInstallation variables = bean("AMVariables", "preGUI");

	@Before
	public void setUp() {
		wizard.setLog(new PrintStream(new ByteArrayOutputStream()));
		wizard.setProductProperty("installLocation", tmp.getRoot() + "/AM");
		String[][] panels = {{"ContainerSelection", "ContainerType"}, {"DatabaseSelection", "DBSelection"},
			{"WASInformation", "DisablePort80"}, {"WASInformation2", "StartAfterReboot"},
			{"CertificateSelection", "CertificateType"}, {"StopServerPanel", "StopServer"},
			{"DBCredentials", "DBProvideAdminCredentials"}};
		for (int i = 0; i < panels.length; i++) {
			wizard.addBean(panels[i][0], new UserInputPanel(new String[] {panels[i][1]}));
		}
	}

	private AMInstallation bean(String id, String installTime) {
		AMInstallation bean = new AMInstallation();
		bean.setInstallTime(installTime);
		wizard.addBean(id, bean);
		return bean;
	}

	private String field(String panel) {
		return ((UserInputPanel) wizard.findWizardBean(panel)).getFields()[0].getValue();
	}

	private String resolved(String property) {
		return wizard.resolveString(wizard.resolveString("$W(AMVariables." + property + ")"));
	}

	@Test
	public void preGUIReadsTheResponseKeysAndSetsThePanels() {
		wizard.setOption("CASInstall.InstallType", "\"relocate\"");
		wizard.setOption("CASInstall.DBType", "db2");
		wizard.setOption("CASInstall.DBConnectionMode", "remote");
		wizard.setOption("ExplWASInfo.WASLocation", "/opt/was61");
		wizard.setOption("CertSelection.CertificateType", "demo");
		wizard.execute("AMVariables");

		assertEquals("relocate", variables.getModifiedInstallType());
		assertEquals(tmp.getRoot() + "/AM", variables.getInstallLocation());
		assertEquals("/opt/was61" + File.separator + "profiles" + File.separator + "default", variables.getWASProfileLocation());
		assertEquals("db2remote", field("DatabaseSelection"));
		assertEquals("WAS", field("ContainerSelection"));
		assertEquals("demo", field("CertificateSelection"));
	}

	@Test
	public void invalidContainerSettingsStopTheInstall() {
		wizard.setOption("CASInstall.InstallType", "install");
		wizard.setOption("CASInstall.WASLocation", tmp.getRoot() + "/nowas");
		wizard.setOption("CASInstall.DBType", "informix");
		wizard.setOption("CASInstall.AgentManagerContextRoot", "/agent;mgr");
		wizard.setOption("CASInstall.AgentManagerPassword", "pass word");
		wizard.execute("AMVariables");
		bean("AMValidateContainerSettings", "validateContainerSettings");
		wizard.execute("AMValidateContainerSettings");

		assertEquals("noaction", variables.getModifiedInstallType());
		assertEquals("false", variables.getValidationSuccess());
		String was = resolved("WasSettingsMessage");
		assertTrue(was, was.startsWith("CTGEM2120E"));
		assertTrue(was.indexOf("CASInstall.WASLocation names a directory that does not exist: " + tmp.getRoot() + "/nowas") >= 0);
		assertTrue(was.indexOf("CTGEM2231E") >= 0);
		String prerequisites = resolved("PrerequisitesMessage");
		assertTrue(prerequisites, prerequisites.startsWith("CTGEM2128E"));
		assertTrue(prerequisites.indexOf("must be db2, oracle, cloudscape or derby, not informix") >= 0);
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

		assertEquals("type4", variables.getJDBCDriverType());
		assertEquals("/opt/db2client/java/db2jcc.jar" + File.pathSeparator + "/opt/db2client/java/db2jcc_license_cu.jar", variables.getDBDriverJar());
		assertEquals("amuser", variables.getDBAdminUserID());
		assertEquals(new File("/opt/was/profiles/am/bin/stopServer" + variables.getExecutableExtension()).getPath(), variables.getStopServerCommand());
		assertEquals("noaction", variables.getModifiedInstallType());
		assertTrue(resolved("UserInputSummary").indexOf("DB2 Universal Database server host name: localhost") >= 0);
	}
}
