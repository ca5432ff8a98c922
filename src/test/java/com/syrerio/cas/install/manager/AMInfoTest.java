/*
 * Runs the AMInfo bean in a wizard beside an AMInstallation registered as AMVariables, with a
 * registry file whose path goes in the installshield.registry property. run rewrites the registry
 * and clears AMInfo's static fields before each execute, since static values would otherwise carry
 * over from the previous run. Nothing is installed when no entry exists or
 * config/Authorization.xml is missing. An equal or older level is upgraded in its registered
 * location, while a newer level gives CTGEM2174I with backLevelUpgrade set to true and leaves the
 * installLocation product property alone.
 */
package com.syrerio.cas.install.manager;

import static org.junit.Assert.assertEquals;

import com.installshield.wizard.Wizard;
import com.syrerio.cas.install.common.UtilityTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs AMInfo on its own against the registry stand-in, beside the AMVariables bean it updates.
 */
public class AMInfoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Wizard wizard = new Wizard();
	private AMInfo info = new AMInfo();
	private File am;

	@Before
	public void setUp() throws Exception {
		wizard.setLog(new PrintStream(new ByteArrayOutputStream()));
		wizard.setProductProperty("installLocation", "/opt/new/AgentManager");
		wizard.addBean("AMInfo", info);
		wizard.addBean("AMVariables", new AMInstallation());
		// The folder name holds a space, and the later assertions show that the whole location is
		// kept, space included, even though registry fields are space-separated.
		am = tmp.newFolder("Agent Manager");
		System.setProperty("installshield.registry", new File(tmp.getRoot(), "registry").getPath());
	}

	/**
	 * Registers the AM at the level, runs AMInfo from a fresh state and returns its message id.
	 */
	private String run(String level) throws Exception {
		// The comment line and the entry with a different uid are always written; run(null)
		// returning an empty id shows that neither is taken as the agent manager.
		UtilityTest.write(new File(tmp.getRoot(), "registry"), "# uid version location\n0123456789abcdef 9.9.9.9 /opt/other\n"
			+ (level == null ? "" : AMInfo.CAM_UUID + " " + level + " " + am + "\n"));
		// The chained assignment puts an empty string into every listed static before the bean
		// runs.
		AMInfo.amAlreadyInstalled = AMInfo.backLevelUpgrade = AMInfo.messageID = AMInfo.installLocation = "";
		AMInfo.upgradeFrom11 = AMInfo.upgradeFrom12 = AMInfo.upgradeFromWAS5 = "";
		wizard.execute("AMInfo");
		return info.getMessageID();
	}

	@Test
	public void nothingInstalledOrNoSignatureFileIsNoUpgrade() throws Exception {
		assertEquals("", run(null));
		assertEquals("", info.getAMAlreadyInstalled());

		// The level is registered but Authorization.xml is missing, so nothing counts as installed
		// and installLocation keeps the product value.
		assertEquals("", run("1.2.0.0"));
		assertEquals("", info.getAMAlreadyInstalled());
		assertEquals("", info.getUpgradeFromWAS5());
		assertEquals("/opt/new/AgentManager", wizard.resolveString("$P(installLocation)"));
	}

	@Test
	public void anEqualOrOlderLevelIsUpgradedInItsLocation() throws Exception {
		new File(am, "config").mkdir();
		new File(am, "config/Authorization.xml").createNewFile();

		assertEquals("CTGEM2175I", run("1.2.0.0"));
		assertEquals("true", info.getAMAlreadyInstalled());
		assertEquals("true", info.getUpgradeFrom12());
		assertEquals("true", info.getUpgradeFromWAS5());
		assertEquals("", info.getUpgradeFrom11());
		assertEquals("1.2.0.0", info.getInstalledBuild());
		// An upgrade copies the registered location into both AMVariables.installLocation and the
		// installLocation product property.
		assertEquals(am.getPath(), wizard.resolveString("$W(AMVariables.installLocation)"));
		assertEquals(am.getPath(), wizard.resolveString("$P(installLocation)"));

		String[] levels = {"1.3.2.14", "1.3.2.9", "1.3.1.99", "0.9.9.99", "1.1.0.0"};
		for (int i = 0; i < levels.length; i++) {
			assertEquals(levels[i], "CTGEM2175I", run(levels[i]));
			assertEquals(levels[i], "", info.backLevelUpgrade);
		}
	}

	@Test
	public void aNewerLevelIsLeftAlone() throws Exception {
		new File(am, "config").mkdir();
		new File(am, "config/Authorization.xml").createNewFile();

		String[] levels = {"1.3.2.15", "1.3.3.0", "1.4.0.0", "2.0.0.0"};
		for (int i = 0; i < levels.length; i++) {
			assertEquals(levels[i], "CTGEM2174I", run(levels[i]));
			assertEquals(levels[i], "true", info.backLevelUpgrade);
			assertEquals("true", info.getAMAlreadyInstalled());
		}
		// For a newer level the product property is unchanged, and the found location is reported
		// only through getInstallLocation.
		assertEquals("/opt/new/AgentManager", wizard.resolveString("$P(installLocation)"));
		assertEquals(am.getPath(), info.getInstallLocation());
	}
}
