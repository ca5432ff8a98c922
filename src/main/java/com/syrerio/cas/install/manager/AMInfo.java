/*
 * Detects an Agent Manager already registered with the installer's registry and compares it with
 * the version this installer carries, hard-coded as 1.3.2.14. execute runs
 * determineInstalledAMInfo, which fills static fields that the getters read later, so every
 * instance in the JVM sees the same results. The installed copy counts only when the registry
 * entry exists and config/Authorization.xml is present under its location. checkBackLevel compares
 * the four-part versions to choose between a back-level message and adopting the existing
 * location, which is then pushed into the AMVariables bean and the product bean.
 */
package com.syrerio.cas.install.manager;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.syrerio.cas.install.common.ExecAction;
import com.syrerio.cas.install.common.ScriptNames;
import com.syrerio.cas.install.common.UnescapedProperties;
import com.syrerio.cas.install.common.Utility;

import java.io.File;

public class AMInfo extends ExecAction {

	private static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n" + "(C)Copyright IBM Corporation 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	/**
	 * Key used to fetch the newest registered software object for the Agent Manager.
	 */
	protected static final String CAM_UUID = "4886af1c5eb4f6c75d84991853b6aa2f";

	// System versions of installed Agent Manager level and installing
	// Agent Manager level
	protected static String installedAMVersion = "";

	protected static String installedAMRelease = "";

	protected static String installedAMModification = "";

	protected static String installedAMFixpack = "";

	protected static String installedBuild = "";

	protected static String installingAMVersion = "";

	protected static String installingAMRelease = "";

	protected static String installingAMModification = "";

	protected static String installingAMFixpack = "";

	protected static String installingBuild = "";

	protected static String installingAMLevel = "";

	// Install locations
	protected static String currentCAMLocation = null;

	// "true" when the installed Agent Manager is newer than the installing one
	protected static String backLevelUpgrade = "";

	// flag for an already installed Agent Manager
	protected static String amAlreadyInstalled = "";

	// flag for upgrading 1.1
	protected static String upgradeFrom11 = "";

	// flag for upgrading 1.2
	protected static String upgradeFrom12 = "";

	// flag for upgrading 1.1 or 1.2
	protected static String upgradeFromWAS5 = "";

	/**
	 * Message key chosen by the version comparison: CTGEM2174I when a newer copy is installed,
	 * CTGEM2175I otherwise.
	 */
	protected static String messageID = "";

	protected static String currentContainer = "";

	protected static String currentContainerVersion = "";

	protected static String currentContainerLocation = "";

	protected static String installLocation = "";

	/**
	 * These OS flags are per instance and are computed from os.name when the object is built.
	 */
	protected boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;

	protected boolean isAix = System.getProperty("os.name").toLowerCase().indexOf("aix") >= 0;

	protected boolean isSolaris = System.getProperty("os.name").toLowerCase().indexOf("solaris") >= 0;

	// only Itanium HP-UX systems are detected
	protected boolean isHpuxIA64 = System.getProperty("os.name").toLowerCase().indexOf("hp-ux") >= 0 && System.getProperty("os.arch").toLowerCase().indexOf("ia64") >= 0;

	public void execute(WizardBeanEvent event) {

		determineInstalledAMInfo();
	}

	protected void determineInstalledAMInfo() {

		logEvent(this, "dbg", "AMInstallation.determineInstalledAMInfo running.");

		// version of the Agent Manager being installed
		installingAMVersion = "1";
		installingAMRelease = "3";
		installingAMModification = "2";
		installingAMFixpack = "14";
		installingBuild = installingAMVersion + "." + installingAMRelease + "." + installingAMModification + "." + installingAMFixpack;
		installingAMLevel = "200705090430";

		int installingVersion = Integer.parseInt(installingAMVersion);
		int installingRelease = Integer.parseInt(installingAMRelease);
		int installingModification = Integer.parseInt(installingAMModification);
		int installingFixPack = Integer.parseInt(installingAMFixpack);

		logEvent(this, "dbg", "AMInstallation installing Agent Manager version " + installingBuild + ", level " + installingAMLevel);

		// try to find installed Agent Manager in ISMP registry
		SoftwareObject camServer = null;
		try {
			// On a ServiceException camServer stays null, and the method goes on as if nothing
			// were installed.
			camServer = ((RegistryService) getServices().getService("registryService")).getNewestSoftwareObject(CAM_UUID);
		} catch (ServiceException x) {
			logEvent(this, "err", "AMInstallation failed to access VPD properties: " + x.getMessage());
			logEvent(this, "err", "Stacktrace: " + Utility.getStackTrace(x));
		}

		if (camServer != null) {
			currentCAMLocation = camServer.getInstallLocation();
			// The registry reports the version parts as strings; they are parsed as ints below for
			// the comparison.
			SoftwareVersion sv = camServer.getKey().getVersion();
			installedAMVersion = sv.getMajor();
			installedAMRelease = sv.getMinor();
			installedAMModification = sv.getMaintenance();
			installedAMFixpack = sv.getUpdate();
			installedBuild = installedAMVersion + "." + installedAMRelease + "." + installedAMModification + "." + installedAMFixpack;

			logEvent(this, "dbg", "InstallShield reports that Agent Manager version " + installedBuild + " is installed at " + currentCAMLocation);

			int installedVersion = Integer.parseInt(installedAMVersion);
			int installedRelease = Integer.parseInt(installedAMRelease);
			int installedModification = Integer.parseInt(installedAMModification);
			int installedFixPack = Integer.parseInt(installedAMFixpack);

			// check for presence of the Authorization.xml signature file
			String verifyFile = currentCAMLocation + File.separator + "config" + File.separator + "Authorization.xml";

			// A registry entry without this file is only logged: no flag is set and the install
			// location is left as it was.
			if ((new File(verifyFile)).exists()) {
				amAlreadyInstalled = "true";
				logEvent(this, "dbg", "AMInstallation has verified an installed Agent Manager at " + currentCAMLocation + ", version " + installedBuild + " (\"os.guid\" exists)");
				// default to the current install location
				installLocation = currentCAMLocation;

				// Flags are only ever set to "true" in this method and never reset, so values from
				// an earlier run in the same JVM persist.
				if ((installedVersion == 1) && (installedRelease == 1)) {
					upgradeFrom11 = "true";
					upgradeFromWAS5 = "true";
				}
				if ((installedVersion == 1) && (installedRelease == 2)) {
					upgradeFrom12 = "true";
					upgradeFromWAS5 = "true";
				}

				int rc = checkBackLevel(installingVersion, installingRelease, installingModification, installingFixPack, installedVersion, installedRelease, installedModification, installedFixPack);
				if (rc < 0) {
					// The version of Agent Manager being installed is back
					// level compared to the installed level.
					logEvent(this, "dbg", "AMInstallation has determined that a newer version of Agent Manager is already installed.");
					backLevelUpgrade = "true";
					messageID = "CTGEM2174I";
				} else {
					messageID = "CTGEM2175I";
					// use the install location read from the registry
					installLocation = camServer.getInstallLocation();
					// Update the installLocation in the AMVariables bean
					Utility.setBeanValue("AMVariables", "InstallLocation", installLocation, this);
					// Update the product bean with the new default installLocation.
					setProductInstallLocation(installLocation);
				}

			} else {
				logEvent(this, "dbg", "AMInfo cannot find the signature file " + verifyFile + ", despite ISMP's assertion that Agent Manager is installed at " + currentCAMLocation);
				logEvent(this, "dbg", "The agent manager will NOT be upgraded.");
			}
		} else {
			logEvent(this, "dbg", "AMInstallation cannot find an installed version of Agent Manager in VPD properties.");
		}

		logEvent(this, "dbg", "AMInstallation.determineInstalledAMInfo has set BackLevelUpgrade to " + backLevelUpgrade);
		logEvent(this, "dbg", "AMInstallation.determineInstalledAMInfo has set AmAlreadyInstalled to " + amAlreadyInstalled);
		logEvent(this, "dbg", "AMInstallation.determineInstalledAMInfo has set UpgradeFrom11 to " + upgradeFrom11);
		logEvent(this, "dbg", "AMInstallation.determineInstalledAMInfo has set UpgradeFrom12 to " + upgradeFrom12);
		logEvent(this, "dbg", "AMInstallation.determineInstalledAMInfo has set UpgradeFromWAS5 to " + upgradeFromWAS5);

	}

	/**
	 * Sets the installLocation property on the product bean in /product.xml through the product
	 * service; a ServiceException is only logged.
	 */
	private void setProductInstallLocation(String newInstallLocation) {
		ProductService prodService;
		try {
			prodService = (ProductService) getService("productService");
			prodService.setProductBeanProperty("/product.xml", null, "installLocation", newInstallLocation);
		} catch (ServiceException se) {
			logEvent(this, "err", "Could not execute setProductBeanProperty() installLocation " + se.getMessage());
		}
	}

	/**
	 * Compares the four parts in order and decides at the first that differs: 1 when the new level
	 * is higher, -1 when it is lower, 0 when all match.
	 */
	private int checkBackLevel(int newVersion, int newRelease, int newModification, int newFixPack, int oldVersion, int oldRelease, int oldModification, int oldFixPack) {
		int rc = 0;
		if (newVersion == oldVersion) {
			if (newRelease == oldRelease) {
				if (newModification == oldModification) {
					if (newFixPack == oldFixPack) {
						rc = 0;
					} else if (newFixPack > oldFixPack) {
						// Upgrading with new fixpack
						rc = 1;
					} else {
						rc = -1;
					}
				} else if (newModification > oldModification) {
					// upgrading with new modification
					rc = 1;
				} else {
					// back level
					rc = -1;
				}
			} else if (newRelease > oldRelease) {
				// upgrading with new release
				rc = 1;
			} else {
				// back level
				rc = -1;
			}
		} else if (newVersion > oldVersion) {
			// upgrading with new version
			rc = 1;
		} else {
			// back level
			rc = -1;
		}

		return rc;
	}

	/**
	 * Registers the helper classes and the product service that the wizard build must package; any
	 * exception from the builder is ignored.
	 */
	public void build(WizardBuilderSupport support) {
		try {
			support.putClass(Utility.class.getName());
			support.putClass(UnescapedProperties.class.getName());
			support.putClass(ScriptNames.class.getName());
			support.putRequiredService("productService");
		} catch (Exception e) {
		}
	}

	public String getInstalledBuild() {
		return installedBuild;
	}

	public String getInstallingBuild() {
		return installingBuild;
	}

	public String getInstallingAMLevel() {
		return installingAMLevel;
	}

	/**
	 * Returns "true" once a verified installed copy was found, and "" otherwise.
	 */
	public String getAMAlreadyInstalled() {
		return amAlreadyInstalled;
	}

	public String getUpgradeFrom11() {
		return upgradeFrom11;
	}

	public String getUpgradeFrom12() {
		return upgradeFrom12;
	}

	public String getUpgradeFromWAS5() {
		return upgradeFromWAS5;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getInstallLocation() {
		return installLocation;
	}

	public void setInstallLocation(String s) {
		installLocation = s;
	}

	public String getExecutableExtension() {
		// The script suffix follows the same os.name test as isWindows.
		return isWindows ? ".bat" : ".sh";
	}

	public String getCurrentContainer() {
		return currentContainer;
	}

	// "true" only when upgrading from 1.2 on a Bobcat container
	public String getUpgradeFrom12Bobcat() {
		// Both tests ignore case; the result is the lowercase string "true" or "false", not a
		// boolean.
		if (Boolean.TRUE.toString().equalsIgnoreCase(upgradeFrom12) && "Bobcat".equalsIgnoreCase(currentContainer)) {
			return Boolean.TRUE.toString().toLowerCase();
		} else {
			return Boolean.FALSE.toString().toLowerCase();
		}
	}

	public String getCurrentContainerLocation() {
		return currentContainerLocation;
	}
}
