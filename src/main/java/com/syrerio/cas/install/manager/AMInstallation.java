/*
 * Gathers the settings for installing, upgrading, relocating or removing the AM server, then
 * checks them and derives further values from them, keeping each in a static field that other
 * beans and panels read through the getters and setters. The value of installTime picks the phase
 * that execute runs: "preGUI", "validateContainerSettings", "postGUI" or "uninstall". In preGUI,
 * defaults are set, then the host is detected, then the legacy response keys are loaded, then the
 * new response keys. Each source overrides only where it resolves to something non-empty, and the
 * result ends in modifiedInstallType. The later phases validate that state, normalize it and turn
 * it into driver paths, script commands and an HTML summary. Because the fields are static, each
 * phase sees what an earlier bean instance left behind.
 */
package com.syrerio.cas.install.manager;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.syrerio.cas.install.common.ScriptNames;
import com.syrerio.cas.install.common.Utility;
import com.syrerio.cas.install.common.WebSphereInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * This bean collects information within the installer and stores it
 * for later use by other beans and panels.
 */
public class AMInstallation extends AMInfo {

	/**
	 * Copyright statement.
	 */
	private static final String COPYRIGHT = "\n\n" + 
	                                        "Licensed Materials - Property of IBM\n" +
	                                        "(C)Copyright IBM Corporation 2004.\n" +
	                                        "All Rights Reserved.\n" + 
	                                        "US Government Users Restricted Rights - Use, duplication \n" +
	                                        "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";


	/**
	 * Requested install type. setDefaultValues sets it to "upgrade", the response keys may
	 * override it with surrounding double quotes stripped, and validatePrerequisites accepts only
	 * "install", "upgrade" or "relocate". determineInstallType combines it with amAlreadyInstalled
	 * to produce modifiedInstallType.
	 */
	private static String installType = "";                       // both (via ISMP variable)
	/**
	 * validatePrerequisites accepts only the exact strings "true" or "false" here; any other
	 * spelling, including "TRUE", fails validation.
	 */
	private static String ignorePortConflicts = "";               // both (via ISMP variable)
	/**
	 * setDefaultValues sets "localhost", determineHostnameInfo replaces it with the detected host
	 * name, and the response keys may then override it. During uninstall it is read back from
	 * AMInstall.properties.
	 */
	private static String amHostname = "";                        // both (via ISMP variable)
	/**
	 * The default is "9513". setDefaultValues copies this value into certManagementCRLPort, so a
	 * public port supplied later by a response key does not move the CRL port unless
	 * CASInstall.CertManagementCRLPort is also given.
	 */
	private static String publicPort = "";                        // both (via ISMP variable)
	private static String registrationPort = "";                  // both (via ISMP variable)
	/**
	 * Checked for unsupported characters unless the install type is "relocate". In the postGUI
	 * phase it is replaced by "changeMe" whenever certificateType is "demo".
	 */
	private static String amPassword = "";                        // both (via ISMP variable)
	/**
	 * Must be non-blank and pass Utility.validateContextRoot. During an upgrade,
	 * backupCriticalFiles replaces it with the ARS.URI.root value from the installed properties
	 * file.
	 */
	private static String amContextRoot = "";                     // both (via ISMP variable)
	private static String registrationPassword = "";              // both (via ISMP variable)
	/**
	 * Holds the text "false" until CASInstall.installEmbeddedContainer overrides it. The preGUI
	 * phase compares it with "true", ignoring case, to preselect "eWAS" or "WAS" on the
	 * ContainerSelection panel.
	 */
	protected static String installEmbeddedContainer = Boolean.FALSE.toString().toLowerCase();
	/**
	 * Must be exactly "true" or "false" to pass validatePrerequisites; setDefaultValues makes it
	 * "true".
	 */
	private static String showDestinationPanel = "";

	// The following Db variables need to be initialized in case they're used
	// in other beans before they're initialized in the initializeDatabaseVariables method.
	private static String dbType = "";                            // both (via ISMP variable)
	private static String dbName = "";                            // both (via ISMP variable)
	private static String dbConnectionMode = "";                  // both (via ISMP variable)
	private static String dbLocation = "";                        // both (via ISMP variable)
	/**
	 * A snapshot of dbLocation taken at the end of loadResponseKeys. It keeps the response-file
	 * location even after initializeDatabaseVariables replaces dbLocation with wasLocation for the
	 * "cloudscape" and "derby" types.
	 */
	private static String defaultDbLocation = "";                 // derived
	/**
	 * Set only for db2 with the type2 driver on non-Windows platforms; in every other case it
	 * keeps its previous value.
	 */
	private static String dbDriverNativePath = "";                // derived
	private static String dbRuntimeUserID = "";                   // both (via ISMP variable)
	private static String dbRuntimePassword = "";                 // both (via ISMP variable)
	/**
	 * When this is "false" in the postGUI phase, initializeDatabaseVariables copies the runtime
	 * user ID and password over the admin ones.
	 */
	private static String dbProvideAdminCredentials = "";         // both (via ISMP variable)
	private static String dbAdminUserID = "";                     // both (via ISMP variable)
	private static String dbAdminPassword = "";                   // both (via ISMP variable)
	private static String dbHostname = "";                        // both (via ISMP variable)
	private static String dbPort = "";                            // both (via ISMP variable)

	// And these WAS variables
	private static String wasLocation = "";                       // both (via ISMP variable)
	/**
	 * Filled through overrideWasProfileLocation. Until a response entry names it explicitly, it is
	 * derived as wasLocation plus profiles/default, so it follows whichever WAS location was
	 * loaded last.
	 */
	private static String wasProfileLocation = "";                // both (via ISMP variable)
	private static String wasCellName = "";                       // both (via ISMP variable)
	private static String wasNodeName = "";                       // both (via ISMP variable)
	/**
	 * "unknown" after setDefaultValues; nothing here changes it afterwards except setServerStatus.
	 */
	private static String serverStatus = "";                      // derived
	private static String wasAppServerName = "";                  // both (via ISMP variable)
	private static String securePort = "";                        // both (via ISMP variable)
	/**
	 * Normalized in postGUI to exactly "true" or "false"; any value containing "true" counts as
	 * true. It decides whether port 80 is probed and counted in portCount.
	 */
	private static String disablePort80 = "";                     // both (via ISMP variable)
	private static String startAfterInstall = "";                 // both (via ISMP variable)
	private static String startAfterReboot = "";                  // both (via ISMP variable)

	// Certificate variables
	private static String certificateType = "";                   // both (via ISMP variable)
	private static String caName = "";                            // both (via ISMP variable)
	private static String securityDomain = "";                    // both (via ISMP variable)
	private static String caPassword = "";

	private static String arsContextRoot = "";
	private static String exitWithoutInstalling = "";             // both (via ISMP variable)

	// Generated variables
	private static boolean foundWasProfileEntry = false;          // temporary only
	/**
	 * The four host fields start as placeholder words. If the local host lookup throws, the
	 * placeholders stay: "CanonicalHostName" contains no dot, so shortHostname and amHostname both
	 * become "CanonicalHostName".
	 */
	private static String shortHostname = "ShortHostName";        // derived
	private static String canonicalHostname = "CanonicalHostName";// derived
	private static String ipAddress = "IpAddress";                // derived
	private static String domainName = "DomainName";              // derived
	/**
	 * The three was5 fields are filled only when the 1.1 or 1.2 layout is detected during upgrade
	 * detection. After that they drive the stop command and the backup paths whenever
	 * upgradeFromWAS5 is "true".
	 */
	private static String was5CellName = "";                      // derived
	private static String was5Location = "";                      // derived
	private static String was5AppServerName = "";                 // derived

	// Informational results of executing the action bean
	private static String userInputSummary = "";                  // derived
	/**
	 * keyFileName and trustFileName come from the SSL.keyRing.name and SSL.trustStore.name entries
	 * of the installed AgentManager.properties during an upgrade backup; otherwise they stay
	 * empty.
	 */
	private static String keyFileName = "";                       // derived
	private static String trustFileName = "";                     // derived
	/**
	 * "type2" by default. It becomes "type4" for a remote connection or a 1.1 upgrade, and for
	 * later upgrades it is read from JDBCDriverType in AMInstall.properties.
	 * initializeDatabaseVariables compares it with "type2" to choose the driver jars.
	 */
	private static String jdbcDriverType = "";                    // derived
	/**
	 * A classpath fragment; when it names two files they are joined with File.pathSeparator.
	 */
	private static String dbDriverJar = "";                       // derived
	/**
	 * A copy of modifiedInstallType taken as soon as determineInstallType decides it. It keeps
	 * that first decision even after validation or ExitWithoutInstalling turns modifiedInstallType
	 * into "noaction".
	 */
	private static String derivedInstallType = "";                // derived
	/**
	 * One of "install", "upgrade", "relocate" or "noaction" once preGUI has run; it is empty
	 * before that, so the validation phase then checks nothing.
	 */
	private static String modifiedInstallType = "";               // access method
	private static String responseFileValid = "";                 // derived
	private static String responseFileMessage = "";               // derived
	/**
	 * Set to "true" or "false" by the validation phase; the matching message holds the localized
	 * HTML list of problems and is only written when validation fails.
	 */
	private static String wasSettingsValid = "";                  // derived
	private static String wasSettingsMessage = "";                // derived
	private static String prerequisitesValid = "";                // derived
	private static String prerequisitesMessage = "";              // derived
	/**
	 * Starts as "true" and may be set to "false" through setValidationSuccess. The validation
	 * phase treats "false" as a failure even when both of its own checks pass, and it forces
	 * "false" when either check fails.
	 */
	private static String validationSuccess = "true";
	                                                              // access method
	private static String ismpMode = "";                          // both (via Utility method)
	/**
	 * The only instance field. Each bean instance is configured with its own phase name, while all
	 * the values it works on are shared statics.
	 */
	private String installTime = "";                              // access method

	/**
	 * Not changed anywhere in this class; only its getter and setter use it.
	 */
	private static String wasSecurityEnabled = "1";
	/**
	 * The single-space initial values are replaced with "" by setDefaultValues, and then with
	 * CASInstall.WASUserID and CASInstall.WASPassword when those resolve to something.
	 */
	private static String wasSecurityPassword = " ";
	private static String wasSecurityUser = " ";
	/**
	 * setDefaultValues gives these two fields the command-line flag names "-username" and
	 * "-password"; they are exposed through getters under their existing spelling.
	 */
	private static String wasSecutiryUserParam = "";
	private static String wasSecurityPassParam = "";
	/**
	 * null until updateVariablesAfterGUI stores "3" or "4", so reading it before the postGUI phase
	 * returns null.
	 */
	private static String portCount;

	/**
	 * These command fields are filled by initializeScriptNames. The getters for configure, stop,
	 * start and server status rebuild their strings from the current locations instead of
	 * returning these fields.
	 */
	private static String configureWasCommand = "";
	private static String stopServerCommand = "";
	private static String startServerCommand = "";
	private static String serverStatusCommand = "";
	private static String encryptAmPropCommand = "";
	private static String authXmlUpgradeCommand = "";
	private static String certificateGenerationCommand = "";
	private static String runInDbEnvCommand = "";
	private static String securityParams = "";

	/**
	 * Holds the HTML list items from the last WAS validation or upgrade detection.
	 * validateWasSettings sets it to "" when everything passes, so a clean run wipes earlier
	 * messages.
	 */
	private static String upgradeMessage = "";

	/**
	 * "false" keeps the java or jdbc/lib subdirectories in the db2 type4 and oracle driver paths;
	 * any other value places those jars directly under dbLocation.
	 */
	private static String intuitivePath = "";
	/**
	 * Starts as "cloudscape" with "db2j.jar". determineWAS switches both to "derby" and
	 * "derby.jar" when that jar is missing under wasLocation, and in this class only the setters
	 * can switch them back.
	 */
	private static String cloudscapeName = "cloudscape";
	private static String cloudscapeJar = "db2j.jar";
	/**
	 * Set by validateWasSettings to a localized label for whichever embedded database name
	 * determineWAS settled on.
	 */
	private static String cloudscapeMessage = "";
	/**
	 * Becomes "true" when determineWAS finds no "cloudscape" jar, or when
	 * CASInstall.installedOnWas61 supplies a value.
	 */
	private static String installedOnWas61 = "false";

	/**
	 * CRL information
	 */
	private static String certManagementHost = "";
	/**
	 * The CRL port and URI are copied from publicPort and a fixed "/AgentMgr/CRLRequest" in
	 * setDefaultValues, and each can be overridden by its own response key.
	 */
	private static String certManagementCRLPort = "";
	private static String certManagementCRLURI = "";
	private static String certManagementCRLUseSecureConnection = "";
	/**
	 * For CAMRA relocation image location
	 */
	private static String relocationImageLocation = "";


	/**
	 * This method is the one that ISMP invokes when the bean is executed.
	 */
	public void execute(final com.installshield.wizard.WizardBeanEvent event) {

		// The mode has to be known before validatePrerequisites runs, because the database
		// directory check applies only in "silent" mode.
		ismpMode = Utility.determineMode(event);
		Locale loc = Locale.getDefault();

		// Records the runtime, operating system, user and locale first, so every phase's log
		// starts with the same environment context.
		logEvent(this, "dbg", "java version \"" + System.getProperty("java.version") + "\"");
		logEvent(this, "dbg", System.getProperty("java.runtime.name") + " (build " + System.getProperty("java.vm.version") + ")");
		logEvent(this, "dbg", System.getProperty("java.vm.name") + " (build " + System.getProperty("java.vm.version") + ", " + System.getProperty("java.vm.info") + ")");
		logEvent(this, "dbg", System.getProperty("os.name") + ", version " + System.getProperty("os.version") + ", architecture " + System.getProperty("os.arch"));
		logEvent(this, "dbg", "User " + System.getProperty("user.name") + ", directory " + System.getProperty("user.dir"));
		logEvent(this, "dbg", "Current locale: country=" + loc.getCountry() + ", language=" + loc.getLanguage() +
                                                  ", variant=" + loc.getVariant());
		logEvent(this, "dbg", "ISMP mode: " + ismpMode);

		// The order matters here. Defaults come first. Host detection follows, so a response key
		// can still replace the detected host. Legacy keys load before new keys, so the new keys
		// win when both are present. determineInstallType runs last, because it reads
		// amAlreadyInstalled and the upgrade flags that setDefaultValues reset to "false".
		if (installTime.equals("preGUI")) {

			setDefaultValues();
			determineHostnameInfo();
			loadLegacyResponseKeys();   // legacy response file
			loadResponseKeys();         // new response file
			determineInstalledAMInfo();
			// Besides deciding modifiedInstallType, this can read ports, passwords and WAS
			// locations from an existing installation and back up its files, so values loaded from
			// the response file may be replaced here.
			determineInstallType();
			
			// Select the container type panel field from the installEmbeddedContainer flag
			
			Utility.setUserInputPanelField("ContainerSelection", "ContainerType", 
                    Boolean.TRUE.toString().equalsIgnoreCase( installEmbeddedContainer ) ? "eWAS" : "WAS"
                     , this );

			// Pushes the final preGUI values into the radio-button and check-box fields of the
			// panels.
			updateVariablesBeforeGUI();


		// This block is for validation during the installation phase.
		} else if ("validateContainerSettings".equals(installTime)) {
			// Only "install" and "relocate" are validated; "upgrade", "noaction" and the empty
			// value pass through unchanged.
			if (modifiedInstallType.equals("install") || modifiedInstallType.equals("relocate")) {
				wasSettingsValid = validateWasSettings() ? "true" : "false";
				prerequisitesValid = validatePrerequisites() ? "true" : "false";
				// Any failing check, or a validationSuccess already set to "false", turns the run
				// into "noaction" and leaves validationSuccess as "false" for later beans to read.
				if (wasSettingsValid.equals("false") || prerequisitesValid.equals("false") || validationSuccess.equals("false")) {
					setModifiedInstallType("noaction");
					setValidationSuccess("false");
				}

			}
		} else if (installTime.equals("postGUI")) {

			// Logs the main values without the derived ones, because those are only computed by
			// the calls that follow.
			logValues("Logging values after GUI", false);
			// Script names come first because they depend only on locations. Database variables
			// are then derived before the summary. updateVariablesAfterGUI must also run before
			// createUserInputSummary, because the summary compares the normalized flags with
			// exactly "true".
			initializeScriptNames();
			initializeDatabaseVariables();
			updateVariablesAfterGUI();
			createUserInputSummary();
            // The summary is still built, but a "true" ExitWithoutInstalling turns the run into
            // "noaction".
            if(exitWithoutInstalling.equals("true")){
                logEvent(this, "dbg", "AMInstallation terminating beacuse ExitWithoutInstalling is true.");
                if(!modifiedInstallType.equals("noaction")){
                	setModifiedInstallType("noaction");
                }
            }

		} else if (installTime.equals("uninstall")) {

			// Runs the same defaults and response keys as install, then lets AMInstall.properties
			// from the installed copy replace the WAS and host values before the script paths are
			// built from them.
			setDefaultValues();
			loadLegacyResponseKeys();
			loadResponseKeys();
			loadUninstallValues();
			initializeScriptNames();

		} else {
			// Any other phase name changes nothing except the closing log.
			logEvent(this, "dbg", "AMInstallation detected an unrecognized value for installTime: " + installTime);
		}

		// The full dump, including derived values, runs after every phase, even an unrecognized
		// one.
		logValues("After AMInstallation.execute(" + installTime + ") completes", true);
	}

	/**
	 * Initialize any variables with good default values. This is encapsulated
	 * to keep it separate from the actual loading of values from ISMP.
	 */
	private void setDefaultValues() {
		logEvent(this, "dbg", "AMInstallation.setDefaultValues running.");
		// With this default, a machine that already has the server installed is upgraded unless a
		// response key asks for something else; without an existing installation,
		// determineInstallType still produces "install".
		installType = "upgrade";
		showDestinationPanel = "true";

		dbType = "db2";
		dbName = "IBMCDB";
		dbConnectionMode = "local";
		// These Windows paths are replaced further down when isWindows is false.
		dbLocation = "C:\\Program Files\\IBM\\SQLLIB";
		dbRuntimeUserID = "db2admin";
		dbRuntimePassword = "db2admin";
		dbProvideAdminCredentials = "false";
		dbAdminUserID = "db2admin";
		dbAdminPassword = "db2admin";
		dbHostname = "localhost";
		dbPort = "50000";

		wasLocation = "C:\\Program Files\\IBM\\WebSphere\\AppServer";
		wasProfileLocation = "C:\\Program Files\\IBM\\WebSphere\\AppServer\\profiles\\default";
		// Placeholder cell and node names; validateWasSettings checks that directories with these
		// names exist, so a placeholder left in place fails validation.
		wasCellName = "CellName";     // Must be updated when used.
		wasNodeName = "NodeName";     // Must be updated when used.
		wasAppServerName = "AgentManager";
		amHostname = "localhost";
		registrationPort = "9511";
		securePort = "9512";
		publicPort = "9513";
		disablePort80 = "false";
		startAfterInstall = "true";
		startAfterReboot = "true";

		certificateType = "new";
		caName = "TivoliAgentManagerCA";
		securityDomain = "DomainName";
		caPassword = "";
		registrationPassword = "";
		amPassword = "";
		amContextRoot = "/AgentMgr";
		arsContextRoot = "/AgentRecoveryService";
		ignorePortConflicts = "false";
		serverStatus = "unknown";
		intuitivePath = "false";

		/* CRL defaults */
		certManagementHost = amHostname;
		certManagementCRLURI = "/AgentMgr/CRLRequest";
		certManagementCRLPort = publicPort;
		certManagementCRLUseSecureConnection = "false";

		relocationImageLocation = "";
        // Replaces the single-space initial values with empty strings.
        wasSecurityPassword = "";
        wasSecurityUser = "";
        wasSecutiryUserParam = "-username";
        wasSecurityPassParam = "-password";
		
		// AIX and Solaris get their own paths; every other non-Windows platform shares the /home
		// and /opt defaults.
		if (!isWindows) {
			if (isAix) {
				dbLocation = "/data/db2users/db2inst1/sqllib";
				wasLocation = "/usr/IBM/WebSphere/AppServer";
				wasProfileLocation = "/usr/IBM/WebSphere/AppServer/profiles/default";
			} else if (isSolaris) {
				dbLocation = "/export/home/db2inst1/sqllib";
				wasLocation = "/opt/IBM/WebSphere/AppServer";
				wasProfileLocation = "/opt/IBM/WebSphere/AppServer/profiles/default";
			} else {
				dbLocation = "/home/db2inst1/sqllib";
				wasLocation = "/opt/IBM/WebSphere/AppServer";
				wasProfileLocation = "/opt/IBM/WebSphere/AppServer/profiles/default";
			}
		}

		// installLocation comes from the inherited state and is read by the summary, the backups
		// and the start command; it may be replaced by $P(installLocation) in loadResponseKeys.
		installLocation = resolveString("$N($D(install)/IBM/AgentManager)");


		// Resets the flags inherited from AMInfo that determineInstallType and the upgrade code
		// read, so that a previous run's values do not carry over.
		jdbcDriverType = "type2";
		backLevelUpgrade = "false";
		amAlreadyInstalled = "false";
		upgradeFrom11 = "false";
		upgradeFrom12 = "false";
		upgradeFromWAS5 = "false";
		messageID = "false";

	}

	/**
	 * Determine the hostname of this machine. We need this in order
	 * to generate an intelligent default value.
	 */
	private void determineHostnameInfo() {
		// Example: a canonical name a.b.c gives amHostname a.b.c, shortHostname a, and domain and
		// security domain b.c. A dotted IP string is kept whole for both host fields, and a
		// dotless name serves as both.
		logEvent(this, "dbg", "AMInstallation.determineHostnameInfo running.");

		// getLocalHost is called twice; an UnknownHostException from either call leaves both
		// fields unchanged and is only logged.
		try {
			canonicalHostname = InetAddress.getLocalHost().getCanonicalHostName();
			ipAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException x) {
			logEvent(this, "err", "AMInstallation caught exception trying to get hostname: " + x.getMessage());
			logEvent(this, "err", "Stacktrace: " + Utility.getStackTrace(x));
		}
		int dot = canonicalHostname.indexOf(".");
		if (dot >= 0) {
			// A dotted string that Utility.isIpAddress accepts must not be split into host and
			// domain, so both fields get the full string and domainName keeps its old value.
			if (Utility.isIpAddress(canonicalHostname)) {
				amHostname = canonicalHostname;
				shortHostname = canonicalHostname;
			} else {
				amHostname = canonicalHostname;
				shortHostname = canonicalHostname.substring(0, dot);
				domainName = canonicalHostname.substring(dot + 1);
				// The detected domain becomes the default security domain; the
				// CertSettings.SecurityDomain and CASInstall.SecurityDomain keys can still replace
				// it.
				securityDomain = domainName;
			}
		} else {
			shortHostname = canonicalHostname;
			amHostname = shortHostname;
		}

		logEvent(this, "dbg", "AMInstallation.determineHostnameInfo set CanonicalHostname set to " + canonicalHostname);
		logEvent(this, "dbg", "AMInstallation.determineHostnameInfo set ShortHostname set to " + shortHostname);
		logEvent(this, "dbg", "AMInstallation.determineHostnameInfo set DomainName set to " + domainName);
		logEvent(this, "dbg", "AMInstallation.determineHostnameInfo set IpAddress set to " + ipAddress);
		logEvent(this, "dbg", "AMInstallation.determineHostnameInfo set AMHostname set to " + amHostname);


	}

	/**
	 * Load the values from the older response file.
	 */
	private void loadLegacyResponseKeys() {
		// Each override keeps the current value unless the key resolves to something other than
		// "", "null" or the same value, so unset legacy keys change nothing.
		logEvent(this, "dbg", "AMInstallation.loadLegacyResponseKeys running.");

		// allow the values to be overridden
		installType = override(installType, "$W(UpgradeSelection.upgradeSelection)");
		showDestinationPanel = override(showDestinationPanel, "$W(ShowDestinationPanel.ShowPanel)");

		dbType = override(dbType, "$W(ExplDBSelection.DBType)");
		dbName = override(dbName, "$W(ExplDBSelection.DBName)");
		dbConnectionMode = override(dbConnectionMode, "$W(ExplDBSelection.DBLocal)");
		dbLocation = override(dbLocation, "$W(ExplDBInfo.DBLocation)");
		dbRuntimeUserID = override(dbRuntimeUserID, "$W(ExplDBInfo.DBUserID)");
		dbRuntimePassword = override(dbRuntimePassword, "$W(ExplDBInfo.DBPassword)");
		dbHostname = override(dbHostname, "$W(ExplDBInfo.DBHostName)");
		dbPort = override(dbPort, "$W(ExplDBInfo.DBPort)");

		wasLocation = override(wasLocation, "$W(ExplWASInfo.WASLocation)");
		// The profile fallback is computed from wasLocation as just loaded by the previous line,
		// so that line must stay first.
		wasProfileLocation = overrideWasProfileLocation(wasProfileLocation, "$W(ExplWASInfo.ProfileDirectory)", wasLocation);
		wasCellName = override(wasCellName, "$W(ExplWASInfo.CellName)");
		wasNodeName = override(wasNodeName, "$W(ExplWASInfo.NodeName)");
		amHostname = override(amHostname, "$W(WASInput.HostName)");
		wasAppServerName = override(wasAppServerName, "$W(WASInput.AppServerName)");
		registrationPort = override(registrationPort, "$W(WASInput.RegistrationPort)");
		securePort = override(securePort, "$W(WASInput.SecurePort)");
		publicPort = override(publicPort, "$W(WASInput.PublicPort)");
		disablePort80 = override(disablePort80, "$W(WASInput.DisablePort80)");
		startAfterInstall = override(startAfterInstall, "$W(WASInput.startAfterInstall)");
		startAfterReboot = override(startAfterReboot, "$W(WASInput.startAfterReboot)");

		certificateType = override(certificateType, "$W(CertSelection.CertificateType)");
		caName = override(caName, "$W(CertSettings.CaName)");
		securityDomain = override(securityDomain, "$W(CertSettings.SecurityDomain)");
		caPassword = override(caPassword, "$W(CertSettings.CaPassword)");
		registrationPassword = override(registrationPassword, "$W(CertSettings.ArsPassword)");
		amPassword = override(amPassword, "$W(AmContextRoot.AmPassword)");
		amContextRoot = override(amContextRoot, "$W(AmContextRoot.AmContextRoot)");
	}

	/**
	 * Load the values from the silent or response file response file. This
	 * variable list uses "CASInstall." keys, plus $P(installLocation).
	 */
	private void loadResponseKeys() {
		// Runs after loadLegacyResponseKeys, so any key present in both forms takes its final
		// value from the CASInstall key.
		logEvent(this, "dbg", "AMInstallation.loadResponseKeys running.");
		// The install location comes from the product property rather than a CASInstall key; the
		// fallback set in setDefaultValues is kept when it resolves empty.
		installLocation = override(installLocation, "$P(installLocation)");
		ignorePortConflicts = override(ignorePortConflicts, "$W(CASInstall.IgnorePortConflicts)");
		amHostname = override(amHostname, "$W(CASInstall.AgentManagerHostname)");
		registrationPort = override(registrationPort, "$W(CASInstall.RegistrationPort)");
		publicPort = override(publicPort, "$W(CASInstall.PublicPort)");
		registrationPassword = override(registrationPassword, "$W(CASInstall.RegistrationPassword)");
		amPassword = override(amPassword, "$W(CASInstall.AgentManagerPassword)");
		amContextRoot = override(amContextRoot, "$W(CASInstall.AgentManagerContextRoot)");

		showDestinationPanel = override(showDestinationPanel, "$W(CASInstall.ShowDestinationPanel)");
		dbType = override(dbType, "$W(CASInstall.DBType)");
		dbConnectionMode = override(dbConnectionMode, "$W(CASInstall.DBConnectionMode)");
		dbName = override(dbName, "$W(CASInstall.DBName)");
		dbLocation = override(dbLocation, "$W(CASInstall.DBLocation)");
		dbRuntimeUserID = override(dbRuntimeUserID, "$W(CASInstall.DBRuntimeUserID)");
		dbRuntimePassword = override(dbRuntimePassword, "$W(CASInstall.DBRuntimePassword)");
		dbProvideAdminCredentials = override(dbProvideAdminCredentials, "$W(CASInstall.DBProvideAdminCredentials)");
		dbAdminUserID = override(dbAdminUserID, "$W(CASInstall.DBAdminUserID)");
		dbAdminPassword = override(dbAdminPassword, "$W(CASInstall.DBAdminPassword)");
		dbHostname = override(dbHostname, "$W(CASInstall.DBHostname)");
		dbPort = override(dbPort, "$W(CASInstall.DBPort)");
		wasLocation = override(wasLocation, "$W(CASInstall.WASLocation)");
		wasCellName = override(wasCellName, "$W(CASInstall.WASCellName)");
		wasNodeName = override(wasNodeName, "$W(CASInstall.WASNodeName)");
		// wasLocation must already hold its final value, because the profile fallback is built
		// from it when no profile key is found.
		wasProfileLocation = overrideWasProfileLocation(wasProfileLocation, "$W(CASInstall.WASProfileLocation)", wasLocation);
		wasAppServerName = override(wasAppServerName, "$W(CASInstall.WASAppServerName)");
		securePort = override(securePort, "$W(CASInstall.SecurePort)");
		disablePort80 = override(disablePort80, "$W(CASInstall.DisablePort80)");
		startAfterInstall = override(startAfterInstall, "$W(CASInstall.StartAfterInstall)");
		startAfterReboot = override(startAfterReboot, "$W(CASInstall.StartAfterReboot)");
		certificateType = override(certificateType, "$W(CASInstall.CertificateType)");
		caName = override(caName, "$W(CASInstall.CertificateAuthorityName)");
		caPassword = override(caPassword, "$W(CASInstall.CertificateAuthorityPassword)");
		securityDomain = override(securityDomain, "$W(CASInstall.SecurityDomain)");
		// Only the install type has surrounding double quotes removed, so "\"relocate\"" becomes
		// relocate before determineInstallType and validation compare it.
		installType = override(installType, "$W(CASInstall.InstallType)", true);
		relocationImageLocation = override(relocationImageLocation, "$W(CASInstall.RelocationImageLocation)");
		exitWithoutInstalling = override(exitWithoutInstalling, "$W(CASInstall.ExitWithoutInstalling)");

		/* CRL variables */
		certManagementHost = override(certManagementHost, "$W(CASInstall.CertManagementHost)");
		certManagementCRLPort = override(certManagementCRLPort, "$W(CASInstall.CertManagementCRLPort)");
		certManagementCRLURI = override(certManagementCRLURI, "$W(CASInstall.CertManagementCRLURI)");
		certManagementCRLUseSecureConnection = override(certManagementCRLUseSecureConnection,
			"$W(CASInstall.CertManagementUseSecureConnection)");

		// Record the DB Location (especially if the default DB2 location is used)
		defaultDbLocation = dbLocation;

		//was variables
		wasSecurityUser = override(wasSecurityUser, "$W(CASInstall.WASUserID)");
        // Password keys are masked with asterisks in the override log because their key names
        // contain "assword".
        wasSecurityPassword = override(wasSecurityPassword, "$W(CASInstall.WASPassword)");

        installedOnWas61 = override(installedOnWas61, "$W(CASInstall.installedOnWas61)");


        //install embedded container instead of installing IBM WAS Base 

        installEmbeddedContainer = override(installEmbeddedContainer, "$W(CASInstall.installEmbeddedContainer)");


	}

	/**
	 * Decides what the run will do: with an existing installation, only "upgrade" is kept, and
	 * only if the old configuration can be located; without one, "relocate" is kept and everything
	 * else becomes "install". For example, installed and installType "install" gives "noaction".
	 */
	private void determineInstallType() {
		logEvent(this, "dbg", "AMInstallation.determineInstallType running.");

		// amAlreadyInstalled is inherited state that setDefaultValues resets to "false"; it has to
		// be updated before this method runs for the upgrade path to be reached.
		if (amAlreadyInstalled.equals("true")) {

			if (installType.equals("upgrade")) {
				// Detection may replace the WAS, database and CA fields with values from the
				// installed copy, and clears the WAS locations when it fails.
				if (determineUpgradeConfiguration()) {
					setModifiedInstallType("upgrade");
					logEvent(this, "dbg", "Installed Agent Manager detected; InstallType of \"" + installType + "\" results in Modified Install Type of \"" + modifiedInstallType + "\"");
					// Backup happens only after a successful detection, because it builds its
					// paths from the profile or was5 locations that detection just set.
					backupCriticalFiles();
				} else {
					setModifiedInstallType("noaction");
					logEvent(this, "dbg", "Installed Agent Manager detected, but inability to locate WebSphere results in Modified Install Type of \"" + modifiedInstallType + "\"");
				}
			} else {            // any other install type over an installed AM

				setModifiedInstallType("noaction");
				logEvent(this, "dbg", "Installed Agent Manager detected; InstallType of \"" + installType + "\" results in Modified Install Type of \"" + modifiedInstallType + "\"");
			}

		} else {            // Installed AM not found

			// Without an existing installation, any requested type other than "relocate",
			// including an invalid one, becomes "install"; validatePrerequisites later rejects
			// invalid raw values.
			if (installType.equals("relocate")) {
				setModifiedInstallType("relocate");
				logEvent(this, "dbg", "Installed Agent Manager not detected, and InstallType was set to value of \"relocate\"; Modified Install Type set to " + modifiedInstallType);
			} else {
				setModifiedInstallType("install");
				logEvent(this, "dbg", "Installed Agent Manager not detected; Modified Install Type set to " + modifiedInstallType);
			}

		}

		// Keep a record of the derived install type, since modifiedInstallType may change later.
		derivedInstallType = modifiedInstallType;
		logEvent(this, "dbg", "AMInstallation.determineInstallType has set ModifiedInstallType to " + modifiedInstallType);
	}

	/**
	 * Wraps the message in an HTML list item for a list the caller encloses in <ul>, and logs the
	 * same text unresolved.
	 */
	private void addMessageItem(final StringBuffer buffer, final String message) {
		buffer.append("<li>" + message + "</li>"); 
		logEvent(this, "dbg", message);
	}
	
	/**
	 * Runs every check instead of stopping at the first, so the message lists all problems. Each
	 * missing or blank value adds a "not specified" item, and each value whose expected file or
	 * directory is absent adds an INVALID_DIRECTORY item. It returns false if any item was added.
	 */
	private boolean validateWasSettings() {
        logEvent(this, "dbg", "AMInstallation.validateWasSettings running.");
		boolean valid = true;
        StringBuffer messageItems = new StringBuffer();

		if ((wasLocation == null) || (wasLocation.trim().length() == 0)) {

                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2122E )");
                logEvent(this, "dbg", "The WebSphere location directory ( -W CASInstall.WASLocation ) was not specified. This information is required.");
                valid = false;

		} else {

			// The WAS location passes only if lib/j2ee.jar exists under it as a regular file; an
			// existing directory without that jar fails.
			File wloc = new File(wasLocation + File.separator + "lib" + File.separator + "j2ee.jar");
			if (!wloc.isFile()) {
                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_DIRECTORY, CASInstall.WASLocation, " + wasLocation + ")");
                logEvent(this, "dbg", "The response file value in the CASInstall.WASLocation field indicates that the following directory must exist, but it does not: " + wasLocation);
				valid = false;
			}
		}
		if ((wasProfileLocation == null) || (wasProfileLocation.trim().length() == 0)) {

                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2123E )");
                logEvent(this, "dbg", "The WebSphere profile location directory (-W CASInstall.WASProfileLocation) was not specified. This information is required.");
                valid = false;

		} else {
            // The profile passes only if bin/wsadmin, with the extension from
            // getExecutableExtension, exists as a file under it.
            File wsadmin = new File(wasProfileLocation + "/bin/wsadmin" + getExecutableExtension());
            if (!wsadmin.isFile()) {
				addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2231E, " +  wasProfileLocation + ")" );
                logEvent(this, "dbg", "The WebSphere profile directory (-W CASInstall.WASProfileLocation) " + wasProfileLocation + " does not exist" );
                valid = false;
            }
		}
		if ((wasCellName == null) || (wasCellName.trim().length() == 0)) {

                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2124E )");
                logEvent(this, "dbg", "The WebSphere cell name ( -W CASInstall.WASCellName ) was not specified. This information is required.");
                valid = false;

		} else {
			// The cell directory sits under the profile, so profile /opt/p with cell c1 is checked
			// as /opt/p/config/cells/c1; a blank profile still produces a path here and simply
			// fails.
			String cellDir = resolveString("$N(" + wasProfileLocation + "/config/cells/" + wasCellName + ")");
			File cloc = new File(cellDir);
			if (!cloc.isDirectory()) {
                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_DIRECTORY, CASInstall.WASCellName, " + cellDir + ")");
                logEvent(this, "dbg", "The response file value in the CASInstall.WASCellName field indicates that the following directory must exist, but it does not: " + cellDir);
				valid = false;
			}
		}
		if ((wasNodeName == null) || (wasNodeName.trim().length() == 0)) {

                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2125E )");
                logEvent(this, "dbg", "The WebSphere node name ( -W CASInstall.WASNodeName ) was not specified. This information is required.");
                valid = false;

		} else {
			// The node is checked inside the cell, for example /opt/p/config/cells/c1/nodes/n1, so
			// a wrong cell name also fails the node check.
			String nodeDir = resolveString("$N(" + wasProfileLocation + "/config/cells/" + wasCellName + "/nodes/" + wasNodeName + ")");
			File nloc = new File(nodeDir);
			if (!nloc.isDirectory()) {
                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_DIRECTORY, CASInstall.WASNodeName, " + nodeDir + ")");
                logEvent(this, "dbg", "The response file value in the CASInstall.WASNodeName field indicates that the following directory must exist, but it does not: " + nodeDir);
				valid = false;
			}
		}
		
		// determineWAS runs whether or not the checks passed and may switch the embedded database
		// to "derby"; the label chosen below follows that result.
		determineWAS();
		if("cloudscape".equals(cloudscapeName)) {
		    cloudscapeMessage = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_SEL_CLOUDSCAPE)");
		} else if("derby".equals(cloudscapeName)) {
		    cloudscapeMessage = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_SEL_DERBY)");
		}
		
		// The message for the panel is composed before the CTGEM2308E item is added, so that item
		// reaches only upgradeMessage.
		if (!valid) { 
            wasSettingsMessage = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2120E)") + 
                                 "<ul>" + messageItems + "</ul>";
            addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2308E, response )");
		}

        // When everything passes, messageItems is empty and upgradeMessage becomes "".
        upgradeMessage = messageItems.toString();    
		return valid;
	}

	/**
	 * Validate the fields that require validation at this point in the program.
	 * These are fields that (1) might have been input in either the response file
	 * or a panel, or (2) might depend on the values of other fields.
	 *
	 * @return                                  True if the validation succeeded,
	 *                                          false otherwise
	 */
	private boolean validatePrerequisites() {
        // All comparisons here are exact and case-sensitive, so "True" or "DB2" fail. Like
        // validateWasSettings, it collects every problem before deciding.
        logEvent(this, "dbg", "AMInstallation.validatePrerequisites running.");
		boolean valid = true;
        StringBuffer messageItems = new StringBuffer();
		if (!(ignorePortConflicts.equals("true")) && !(ignorePortConflicts.equals("false"))) {
            
            addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_ENUMERATION_TF, CASInstall.IgnorePortConflicts, " + ignorePortConflicts + ")");
            valid = false;
		}
		if (!(showDestinationPanel.equals("true")) && !(showDestinationPanel.equals("false"))) {
            addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_ENUMERATION_TF, CASInstall.ShowDestinationPanel, " + showDestinationPanel + ")");
            valid = false;
		}
		// Checks the raw installType, not modifiedInstallType, so an invalid response value fails
		// here even though determineInstallType mapped it to "install".
		if (!installType.equals("install") && !installType.equals("upgrade") && !installType.equals("relocate")) {
		    
            addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_ENUMERATION_IU, CASInstall.InstallType, " + installType + ")");
            valid = false;
		}
		if (!certificateType.equals("demo") && !certificateType.equals("new")) {
            addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_ENUMERATION_DN, CASInstall.CertificateType, " + certificateType + ")");
            valid = false;
        }
		// Only "db2", "cloudscape", "oracle" and "derby" are accepted.
		if (!(dbType.equals("db2")) && !(dbType.equals("cloudscape")) && !(dbType.equals("oracle")) && !(dbType.equals("derby"))) {
            addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_ENUMERATION_DBTYPE, CASInstall.DBType, " + dbType + ")");
            valid = false;
        }

		// Only "local", "remote" and "alias" are accepted.
		if (!(dbConnectionMode.equals("local")) && !(dbConnectionMode.equals("remote")) && !(dbConnectionMode.equals("alias"))) {
            addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_ENUMERATION_DBLOCAL, CASInstall.DBConnectionMode, " + dbConnectionMode + ")");
            valid = false;
        }

		// Check the database location, but only if it's not a Cloudscape database
		if (ismpMode.equals("silent") && !(dbType.equals("cloudscape")) && !(dbType.equals("derby"))) {
            // Only need to verify folder here if running silent install
			File dbloc = new File(dbLocation);
			// The directory must already exist in silent mode; in other modes the location is not
			// checked here.
			if (!dbloc.isDirectory()) {
                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_DIRECTORY, CASInstall.DBLocation, " + dbLocation + ")");
				valid = false;
			}
		}

		// Validate the context root
		if ((amContextRoot != null) && (amContextRoot.trim().length() != 0)) {
			String problemChars;
			// Utility.validateContextRoot returns null for an acceptable root, and otherwise the
			// offending characters, which go into the message.
			if ((problemChars = Utility.validateContextRoot(amContextRoot)) != null) {
                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_CHARS, AgentManagerContextRoot, " + problemChars + ")");
				valid = false;
			}
		} else {
            addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_EMPTY_FIELD, CASInstall.AgentManagerContextRoot)"); 
			valid = false;
		}

        // Validate password if not relocating
        if (!installType.equalsIgnoreCase("relocate")) {
		    // Validate that the password has no invalid characters
		    String unsupportedChars = Utility.checkForUnsupportedPasswordChars(amPassword);
		    if (unsupportedChars != null) {
                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INVALID_PASSWORD_CHARS, CASInstall.AgentManagerPassword, " + unsupportedChars + ")");
			    valid = false;
		    }
        }

        logEvent(this, "dbg","install type is:"+installType );
        // A side effect of validation: a relocation without an image location falls back to the
        // user.dir property, even when other checks fail. The relocate test here ignores case,
        // unlike the enumeration check above.
        if (installType.equalsIgnoreCase("relocate") && (relocationImageLocation.equals(""))) {
            relocationImageLocation = resolveString("$J(user.dir)");
            logEvent(this, "dbg","Default relocationImageLocation is: " + relocationImageLocation);
        }    
        
        // The message is only replaced on failure, so a passing run leaves the previous
        // prerequisitesMessage in place.
        if (!valid) { 
            prerequisitesMessage = resolveString("$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2128E)") + 
                                   "<ul>" + messageItems + "</ul>";
        }
		return valid;
	}

	/**
	 * Maps the loaded values onto the panel fields before any panel is shown.
	 */
	private void updateVariablesBeforeGUI() {
        logEvent(this, "dbg", "AMInstallation.updateVariablesBeforeGUI running.");

        // We also set specific fields in the GUI for things like database, port80, certificate number
        // and other radio buttons.
        if(dbType.equals("cloudscape") || dbType.equals("derby")) {
            // Embedded databases are forced to "local", so a response file that says "remote" with
            // "derby" is changed here.
            dbConnectionMode = "local"; // cloudscape should always be local
        }
        
        // The field value joins type and mode, with "derby" sharing the "cloudscape" choice:
        // "derby" with "local" gives "cloudscapelocal", and "db2" with "remote" gives "db2remote".
        String dbSelection;
        if("derby".equals(dbType)) {
            dbSelection = "cloudscape" + dbConnectionMode;
        } else {
            dbSelection = dbType + dbConnectionMode;
        }

        Utility.setUserInputPanelField("DatabaseSelection", "DBSelection", dbSelection, this);
        Utility.setUserInputPanelField("WASInformation", "DisablePort80", disablePort80, this);
        Utility.setUserInputPanelField("WASInformation2", "StartAfterReboot", startAfterReboot, this);
        Utility.setUserInputPanelField("CertificateSelection", "CertificateType", certificateType, this);
        // The StopServer field is seeded from startAfterInstall.
        Utility.setUserInputPanelField("StopServerPanel", "StopServer", startAfterInstall, this);
        Utility.setUserInputPanelField("DBCredentials", "DBProvideAdminCredentials", dbProvideAdminCredentials, this);
    }
    
	/**
	 * Initialize database variables.
	 */
	private void initializeDatabaseVariables() {
		// Runs after the panels, so it works from the final user choices. It sets dbLocation for
		// embedded types, the JDBC driver type for remote connections, the driver classpath and
		// native path, and the admin credentials.
		logEvent(this, "dbg", "AMInstallation.initializeDatabaseVariables running.");
		// Embedded databases live under the WAS installation, so the response-file location is
		// replaced; defaultDbLocation still holds the original value.
		if (dbType.equals("cloudscape") || dbType.equals("derby")) {
			dbLocation = wasLocation;
		}

		// Remote connections always use type4; other modes keep the default or the value read from
		// an existing installation.
		if (dbConnectionMode.equals("remote")) {
			jdbcDriverType = "type4";
		}

		if (dbType.equals("db2")) {
			if (jdbcDriverType.equals("type2")) {
				// With dbLocation /home/db2inst1/sqllib and type2, the jar becomes
				// /home/db2inst1/sqllib/java/db2java.zip, and on a non-Windows platform other than
				// HP-UX IA64 the native path becomes /home/db2inst1/sqllib/lib32.
				dbDriverJar = dbLocation + "/java/db2java.zip";
				if (!isWindows) {
					if (!isHpuxIA64) {
						dbDriverNativePath = dbLocation + "/lib32";
					} else {
						dbDriverNativePath = dbLocation + "/lib64";
					}
				}
			} else {
				// Any type other than "type2" gets the two jcc jars joined by File.pathSeparator
				// (":" on Unix, ";" on Windows), either under the java subdirectory or directly
				// under dbLocation.
				if("false".equals(intuitivePath)) {
				    dbDriverJar = dbLocation + "/java/db2jcc.jar" + File.pathSeparator + dbLocation + "/java/db2jcc_license_cu.jar";
				} else {
				    dbDriverJar = dbLocation + "/db2jcc.jar" + File.pathSeparator + dbLocation + "/db2jcc_license_cu.jar";
				}
			}

		} else if (dbType.equals("oracle")) {
		// Oracle also gets two driver files joined by File.pathSeparator, with jdbc/lib included
		// only when intuitivePath is "false".
		if("false".equals(intuitivePath)) {    
		dbDriverJar = dbLocation + File.separator + "jdbc" + File.separator + "lib" + File.separator + "ojdbc14.jar";
			dbDriverJar = dbDriverJar + File.pathSeparator;
			dbDriverJar = dbDriverJar + dbLocation + File.separator + "jdbc" + File.separator + "lib" + File.separator + "classes12.zip";
		} else {
		    dbDriverJar = dbLocation + File.separator + "ojdbc14.jar";
		    dbDriverJar = dbDriverJar + File.pathSeparator;
		    dbDriverJar = dbDriverJar + dbLocation + File.separator + "classes12.zip";
		}
		} else if (dbType.equals("cloudscape") || dbType.equals("derby")) {
			// Uses the name and jar chosen by determineWAS: WAS location /opt/w with "derby" gives
			// /opt/w/derby/lib/derby.jar.
			dbDriverJar = wasLocation + File.separator + cloudscapeName + File.separator + "lib" + File.separator + cloudscapeJar;
		}

		// If the user specifies that the administrator credentials are the same as the runtime credentials,
		// then we use the runtime credentials where the admin credentials are expected.
		if (dbProvideAdminCredentials.equals("false")) {
			logEvent(this, "dbg", "AMInstallation.initializeDatabaseVariables overloading Admin values with Runtime values.");
			dbAdminUserID = dbRuntimeUserID;
			dbAdminPassword = dbRuntimePassword;
		}
	}

	/**
	 * Normalizes the check-box values after the panels and counts the ports that will be used.
	 */
	private void updateVariablesAfterGUI() {
		logEvent(this, "dbg", "AMInstallation.updateVariablesAfterGUI running.");
		// If the user selects demo certificates, we change the AM password to
		// 'changeMe'.
		if (certificateType.equals("demo")) {
			// Demo certificates always use this fixed password, replacing whatever was entered.
			amPassword = "changeMe";
		}

		// We convert some of the values to recognizable strings
		disablePort80 = (disablePort80.indexOf("true") >= 0) ? "true" : "false";
		startAfterInstall = (startAfterInstall.indexOf("true") >= 0) ? "true" : "false";
		startAfterReboot = (startAfterReboot.indexOf("true") >= 0) ? "true" : "false";

		// Port 80 counts as a fourth port only when it is enabled and free.
		if (!disablePort80.equals("true") && testPort(80)) {
			portCount = "4";
		} else {
			portCount = "3";
		}
		logEvent(this, "dbg", "AMInstallation set PortCount to " + portCount);
	}

	/**
	 * Initialize the names of the scripts to run.
	 */
	private void initializeScriptNames() {
		// The four plain scripts are taken as ScriptNames returns them; the others are appended to
		// a location and normalized, so wasProfileLocation and installLocation must already be
		// final.
		logEvent(this, "dbg", "AMInstallation.initializeScriptNames running.");
		encryptAmPropCommand         = ScriptNames.getEncryptAmPropCommand();
		authXmlUpgradeCommand        = ScriptNames.getAuthXmlUpgradeCommand();
		certificateGenerationCommand = ScriptNames.getCertificateGenerationCommand();
		runInDbEnvCommand            = ScriptNames.getRunInDbEnvCommand();
		
		configureWasCommand	 = resolveString("$N(" + wasProfileLocation + ScriptNames.getConfigureWasCommand() + ")");
		serverStatusCommand  = resolveString("$N(" + wasProfileLocation  + ScriptNames.getServerStatusCommand()  + ")");
		startServerCommand   = resolveString("$N(" + installLocation  + ScriptNames.getStartServerCommand()  + ")");
		stopServerCommand    = resolveString("$N(" + wasProfileLocation  + ScriptNames.getStopServerCommand()    + ")");
		// When upgrading from the old server layout, the stop command comes from was5Location
		// instead of the profile.
		if (upgradeFromWAS5.equals("true")) {
			stopServerCommand = resolveString("$N(" + was5Location  + ScriptNames.getStopServerCommand()    + ")");
		}

		logEvent(this, "dbg", "Normalized commands: ");
		logEvent(this, "dbg", "   Encrypt AM properties: " + encryptAmPropCommand);
		logEvent(this, "dbg", "   AuthXMLUpgrade: " + authXmlUpgradeCommand);
		logEvent(this, "dbg", "   Certificate generation: " + certificateGenerationCommand);
        logEvent(this, "dbg", "   Set up DB environment: " + runInDbEnvCommand);
		logEvent(this, "dbg", "   Configure WebSphere: " + configureWasCommand);
		logEvent(this, "dbg", "   Server status: " + serverStatusCommand);
		logEvent(this, "dbg", "   Stop server: " + stopServerCommand);
		logEvent(this, "dbg", "   Start server: " + startServerCommand);
	}

    /**
     * Builds an HTML review text whose $L(...) placeholders are left unresolved in the string,
     * together with the raw values. Booleans and enumerations are shown through localized labels.
     */
    private void createUserInputSummary() {
        logEvent(this, "dbg", "AMInstallation.createUserInputSummary running.");
        String localizedTrue = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, TRUE_LABEL)";
        String localizedFalse = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, FALSE_LABEL)";
        String localizedDbType, localizedDbConnectionMode, localizedDisablePort80, 
               localizedStartAfterInstall, localizedStartAfterReboot, localizedCertificateType, localizedDbProvideAdminCredentials;
        // Any type other than "cloudscape", "derby" or "db2" is shown as the oracle label.
        if(dbType.equals("cloudscape")) {
            localizedDbType = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_SEL_CLOUDSCAPE)";
        } else if(dbType.equals("derby")) {
            localizedDbType = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_SEL_DERBY)";
        } else if(dbType.equals("db2")) {
            localizedDbType = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_SEL_DB2)";        
        } else {
            localizedDbType = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_SEL_ORACLE)";
        }
        
        if(dbConnectionMode.equals("alias")) {
            localizedDbConnectionMode = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_ALIAS_LABEL)";
        } else if (dbConnectionMode.equals("remote")) {
            localizedDbConnectionMode = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_REMOTE_LABEL)";
        } else {
            localizedDbConnectionMode = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_LOCAL_LABEL)";
        }
        
        // These compare with exactly "true", which relies on updateVariablesAfterGUI having
        // normalized the flags earlier in the postGUI phase.
        localizedDisablePort80 = disablePort80.equals("true") ? localizedTrue : localizedFalse; 
        localizedStartAfterInstall = startAfterInstall.equals("true") ? localizedTrue : localizedFalse;
        localizedStartAfterReboot = startAfterReboot.equals("true") ? localizedTrue : localizedFalse;
        localizedDbProvideAdminCredentials = dbProvideAdminCredentials.equals("true") ? localizedTrue : localizedFalse;
        
        localizedCertificateType = certificateType.equals("demo")              ? "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CERT_SEL_DEM)" : 
                                    "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CERT_SEL_NEW)";
        StringBuffer displayBuf = new StringBuffer(1024);
        displayBuf.append(
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, REVIEW_INPUT_SUMMARY) <br>" +
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, INSTALL_LOCATION): " + installLocation + " <br>" +
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_SEL_LABEL): " + localizedDbType + " <br>" +
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_SEL_LOCAL_LABEL): " + localizedDbConnectionMode + " <br>"); 
        // Only "cloudscape" gets the short form without location and runtime user; "derby" is
        // shown with the full database fields.
        if (dbType.equals("cloudscape")) {
            displayBuf.append(
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_CLOUDSCAPE_NAME_LABEL): " + dbName + " <br>");
        } else {
            displayBuf.append(
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_NAME_LABEL): " + dbName + " <br>" +
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_LOC_LABEL): " + dbLocation + " <br>"+
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_RUNTIME_UID_LABEL): " + dbRuntimeUserID + " <br> ");
        }
        // Admin credentials are listed only when they were provided separately; otherwise they are
        // copies of the runtime values.
        if (dbProvideAdminCredentials.equals("true")) {
            displayBuf.append(
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_PROVIDE_ADMIN_CREDS): " + localizedDbProvideAdminCredentials + " <br> " +    
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_ADMIN_UID_LABEL): " + dbAdminUserID + " <br> ");
        }
        // Host and port appear only for remote connections; the host label is given the localized
        // database type as a parameter.
        if (dbConnectionMode.equals("remote")) {
            displayBuf.append(
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_HOSTNAME_LABEL, "+ localizedDbType +" ): " + dbHostname + " <br>" +
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DB_PORT_LABEL): " + dbPort + " <br>");
        }
        displayBuf.append(
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_CELL_LABEL): " + wasCellName + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_NODE_LABEL): " + wasNodeName + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_PROFILE_LOC_LABEL): " + wasProfileLocation + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_LOC_LABEL): " + wasLocation + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_REG_LABEL): " + registrationPort + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_SEC_LABEL): " + securePort + " <br> " + 
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_PUB_LABEL): " + publicPort + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, DISABLE_PT80_LABEL): " + localizedDisablePort80 + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, START_AFTER_INSTALL): " + localizedStartAfterInstall + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, START_AFTER_REBOOT): " + localizedStartAfterReboot + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_SVR_LABEL): " + wasAppServerName + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, WAS_HOST_LABEL): " + amHostname + " <br>" + 
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CERT_SEL_TYPE): " + localizedCertificateType + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CERT_CANAME_LABEL): " + caName + " <br>" +
            "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CERT_DOMAIN_LABEL): " + securityDomain + " <br>"
        );
        // Adds a note only when the server will not be started after installation.
        if(startAfterInstall.equals("false")) {
            displayBuf.append(
                "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2207I)");
        }
        userInputSummary = displayBuf.toString();
        logEvent(this, "dbg", "AMInstallation created UserInputSummary.");
    }

	/**
	 * Obtain information from an existing installation for uninstallation.
	 * The following uninstall variables must be collected:
	 *    installLocation
	 *    WASLocation
	 *    WASCellName
	 *    WASNodeName
	 *    WASProfileLocation
	 *    WASAppServer
	 *    AMHostname
	 */
	private void loadUninstallValues() {
        // Reads the values that removal needs from install/AMInstall.properties under the
        // installed location. When the file is absent, the defaults and response-key values loaded
        // before this remain.
        logEvent(this, "dbg", "AMInstallation.loadUninstallValues running.");
		installLocation = resolveString("$P(absoluteInstallLocation)");
		String amPropertiesFile = resolveString(installLocation + "/install/AMInstall.properties");

		try {
			FileService fileService = (FileService) getService("fileService");

			// Each property is read separately by key from the same file; determineWAS then picks
			// the embedded database jar for the WAS location just read.
			if (fileService.isFile(amPropertiesFile)) {
				wasLocation = Utility.getPropValue(resolveString(amPropertiesFile), "CASInstall.WASLocation");
				wasProfileLocation = Utility.getPropValue(resolveString(amPropertiesFile), "CASInstall.WASProfileLocation");
				wasCellName = Utility.getPropValue(resolveString(amPropertiesFile), "CASInstall.WASCellName");
				wasNodeName = Utility.getPropValue(resolveString(amPropertiesFile), "CASInstall.WASNodeName");
				wasAppServerName = Utility.getPropValue(resolveString(amPropertiesFile), "CASInstall.WASAppServerName");
				amHostname = Utility.getPropValue(resolveString(amPropertiesFile), "CASInstall.AgentManagerHostname");
				determineWAS();
				logEvent(this, "dbg", "AMInstallation setting uninstall value for installLocation to " + installLocation);
				logEvent(this, "dbg", "AMInstallation setting uninstall value for WASLocation to " + wasLocation);
				logEvent(this, "dbg", "AMInstallation setting uninstall value for WASCellName to " + wasCellName);
				logEvent(this, "dbg", "AMInstallation setting uninstall value for WASNodeName to " + wasNodeName);
				logEvent(this, "dbg", "AMInstallation setting uninstall value for WASProfileLocation " + wasProfileLocation);
				logEvent(this, "dbg", "AMInstallation setting uninstall value for WASAppServer " + wasAppServerName);
				logEvent(this, "dbg", "AMInstallation setting uninstall value for AMHostname " + amHostname);
			} else {
				logEvent(this, "dbg", "Uninstaller can't find the file " + amPropertiesFile);
			}
		} catch(ServiceException x) {
			// A failure to get the file service is only logged; the loaded response values stay in
			// effect.
			logEvent(this, "err", "AMInstallation failed to load uninstall properties from file " +
			         amPropertiesFile + ": " + x.getMessage());
			logEvent(this, "err", "Stacktrace: " + Utility.getStackTrace(x));
		}
	}

	/**
	 * Switch to the Derby jar (and mark WAS 6.1) when the Cloudscape jar
	 * is not present under the WebSphere location.
	 */
	private void determineWAS() {
		// Looks for <wasLocation>/cloudscape/lib/db2j.jar. For example, with /opt/w and no such
		// file, the fields switch to "derby" and "derby.jar" and installedOnWas61 becomes "true".
		// A later call then checks the derby path, so the switch is never undone here.
		String fileName = wasLocation + File.separator + cloudscapeName + File.separator + "lib" + File.separator + cloudscapeJar;
		File file = new File(fileName);
		if(!file.exists()) {
			cloudscapeName = "derby";
			cloudscapeJar = "derby.jar";
			installedOnWas61 = "true";

		}
	} 
	
    /**
     * Determine old and new WebSphere configuration information in
     * order to perform an upgrade. This may occur during silent
     * installation.
     *
     * During upgrade, the installation process needs the following
     * information:
     *    CASInstall.WASLocation
     *    CASInstall.WASCellName
     *    CASInstall.WASNodeName
     *    CASInstall.WASProfileLocation
     *    CASInstall.WASAppServerName
     *    CASInstall.CertificateAuthorityName
     *    CASInstall.DBType
     *    CASInstall.DBName
     *    CASInstall.DBHostname
     *    CASInstall.DBPort
     *    CASInstall.DBLocation
     *    CASInstall.DBConnectionMode
     *
     * This method determines those values and checks that the related
     * WebSphere directories exist.
     *
     * @return                                    True if the existing configuration
     *                                            could be located and validated,
     *                                            false otherwise
     */
    private boolean determineUpgradeConfiguration() {
        // Chooses the file and key set for the installed layout: the 1.1 certificate script, the
        // 1.2 property keys, or the CASInstall keys. It reads the old locations and then checks
        // that their directories exist. When the result is false, it clears the current WAS fields
        // so the user must re-enter them.
        logEvent(this, "dbg", "AMInstallation.determineUpgradeConfiguration running.");
        boolean located = false;
        boolean windows = false;
        StringBuffer messageItems = new StringBuffer();

        try {
            FileService fileService = (FileService) getService("fileService");
            String searchFile = null, wasSearchKey = null, cellSearchKey = null, nodeSearchKey = null,
                   profileSearchKey = null, appServerSearchKey = null, caNameSearchKey = null, dbNameSearchKey = null,
                   dbHostnameSearchKey = null, dbPortSearchKey = null, dbLocationSearchKey = null,
                   dbTypeSearchKey = null, dbConnectionModeSearchKey = null;

            // upgradeFrom11 and upgradeFrom12 are inherited flags; with neither set to "true", the
            // newest layout is assumed.
            if (upgradeFrom11.equals("true")) {

                if (isWindows) {

                    // Keys in the CAM 1.1 certificate generation script on Windows
                    searchFile = currentCAMLocation + "/install/script/cmd/GenerateCertificates.cmd";
                    // On Windows the keys include the "set " prefix of the script lines; the 1.1
                    // layout has no node, profile, app server, host, port or mode keys.
                    wasSearchKey = "set WAS_HOME=";
                    cellSearchKey = "set CDB_MODEL_JAR=";
                    caNameSearchKey = "set CA_NAME=";
                    dbNameSearchKey = "set DB_NAME=";
                    dbLocationSearchKey = "set DB2_JAR=";
                    dbTypeSearchKey = "set DB_TYPE=";

                } else {

                    // Keys in the CAM 1.1 certificate generation script on other platforms
                    searchFile = currentCAMLocation + "/install/script/cmd/GenerateCertificates.sh";
                    wasSearchKey = "WAS_HOME=";
                    cellSearchKey = "CDB_MODEL_JAR=";
                    caNameSearchKey = "CA_NAME=";
                    dbNameSearchKey = "DB_NAME=";
                    dbLocationSearchKey = "DB2_JAR=";
                    dbTypeSearchKey = "DB2_TYPE=";
                }

            } else if (upgradeFrom12.equals("true")) {

                // Set the values needed to look up in the CAM 1.2 configuration file
                searchFile = currentCAMLocation + "/install/AMInstall.properties";
                wasSearchKey = "ExplWASInfo.WASLocation=";
                cellSearchKey = "ExplWASInfo.CellName=";
                nodeSearchKey = "ExplWASInfo.NodeName=";
                appServerSearchKey = "WASInput.AppServerName=";
                caNameSearchKey = "CertSettings.CaName=";
                dbTypeSearchKey = "ExplDBSelection.DBType=";
                dbNameSearchKey = "ExplDBSelection.DBName=";
                dbHostnameSearchKey = "ExplDBInfo.DBHostName=";
                dbPortSearchKey = "ExplDBInfo.DBPort=";
                dbLocationSearchKey = "ExplDBInfo.DBLocation=";
                dbConnectionModeSearchKey = "ExplDBSelection.DBLocal=";
            } else {

                // Set the values needed to look up in the CAM 1.3 configuration file
                searchFile = currentCAMLocation + "/install/AMInstall.properties";
                wasSearchKey = "CASInstall.WASLocation=";
                cellSearchKey = "CASInstall.WASCellName=";
                nodeSearchKey = "CASInstall.WASNodeName=";
                profileSearchKey = "CASInstall.WASProfileLocation=";
                appServerSearchKey = "CASInstall.WASAppServerName=";
                caNameSearchKey = "CASInstall.CertificateAuthorityName=";
                dbTypeSearchKey = "CASInstall.DBType=";
                dbNameSearchKey = "CASInstall.DBName=";
                dbHostnameSearchKey = "CASInstall.DBHostname=";
                dbPortSearchKey = "CASInstall.DBPort=";
                dbLocationSearchKey = "CASInstall.DBLocation=";
                dbConnectionModeSearchKey = "CASInstall.DBConnectionMode=";
            }

            // If the file is missing, located stays false and only the finally block's checks run.
            if (fileService.fileExists(searchFile)) {

                // Verify that we can find the WAS location among other things.
                String wasloc = Utility.extractValueFromFile(searchFile, wasSearchKey);
                // Without a WAS location nothing else is read, and the method reports failure.
                if (wasloc == null) {

                    logEvent(this, "dbg", "AMInstallation could not find the WAS Location in the file " +
                                             searchFile + " using the key " + wasSearchKey);
                    located = false;

                } else {
                    logEvent(this, "dbg", "AMInstallation found the current WAS Location: " + wasloc);
                    
                    if (upgradeFrom11.equals("true")) {
                        // For the 1.1 layout the old location goes into was5Location, the app
                        // server name is fixed, and the database host is taken to be this host.
                        was5Location = resolveString("$N(" + wasloc + ")");                        
                        was5AppServerName = "AgentManager";
                        caName = Utility.extractValueFromFile(searchFile, caNameSearchKey);
                        dbName = Utility.extractValueFromFile(searchFile, dbNameSearchKey);
                        dbHostname = amHostname;
                        currentContainerLocation = was5Location;
                        // The cell name is cut from a path line. For
                        // .../installedApps/MyCell/AgentManager.ear, adding 14 skips
                        // "installedApps" and the following separator, and stopIndex - 1 drops the
                        // separator before AgentManager.ear, giving MyCell. A match at index 0 is
                        // not accepted.
                        String cellnameline = Utility.extractValueFromFile(searchFile, cellSearchKey);
                        if (cellnameline != null) {
                            int startIndex = cellnameline.indexOf("installedApps");
                            int stopIndex = cellnameline.indexOf("AgentManager.ear");
                            if (startIndex >0 && stopIndex > startIndex) {
                                was5CellName = cellnameline.substring(startIndex + 14, stopIndex - 1);
                                logEvent(this, "dbg", "AMInstallation found the WAS 5 Cell Name: " + was5CellName);
                                located = true;
                            }
                        }
                        
                        // A type line containing "DB2_APP" means "db2"; any other present line
                        // means "cloudscape" under the current wasLocation.
                        String dbtypeline = Utility.extractValueFromFile(searchFile, dbTypeSearchKey);
                        if (dbtypeline != null) {
                            boolean db2 = dbtypeline.indexOf("DB2_APP")>= 0;
                            if (db2) {
                                dbType = "db2";
                                String dblocationline = Utility.extractValueFromFile(searchFile, dbLocationSearchKey);
                                // The location is what comes before java<separator>db2java.zip,
                                // minus one separator: /home/i/sqllib/java/db2java.zip gives
                                // /home/i/sqllib.
                                int stopIndex = dblocationline.indexOf("java" + File.separator + "db2java.zip");
                                if (stopIndex >0) {
                                    dbLocation = dblocationline.substring(0, stopIndex - 1);
                                    logEvent(this, "dbg", "AMInstallation found the CAM 1.1 DB Location: " + dbLocation);
                                }
                            } else {
                                dbLocation = wasLocation;
                                dbType = "cloudscape";
                            }
                        }
                        
                        if (!located) {
                            // log error message -- failed to get WAS cell name 
                            logEvent(this, "dbg", "AMInstallation could not find the WAS Cell Name in the file " + 
                                                    searchFile + " using the key " + cellSearchKey);
                        } else {
                            if (was5Location == null || was5Location.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.1 the value of key: was5Location was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } else {
                                // This local wasLocation shadows the field, so the check on the
                                // bin directory leaves the field unchanged.
                                String wasLocation = was5Location + File.separator + "bin";
                                File wloc = new File(wasLocation);
                                if (!wloc.isDirectory()) {
                                    logEvent(this, "dbg", " During upgarde from CAM 1.1 the directory: " + wasLocation + " could not be find.");
                                    addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                    located = false;
                                }
                            }
                                                          
                            if (was5CellName == null || was5CellName.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.1 the value of key: was5CellName was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } else {
                                String cellDir = resolveString("$N(" + was5Location + "/config/cells/" + was5CellName + ")");
                                File cloc = new File(cellDir);
                                if (!cloc.isDirectory()) {
                                    logEvent(this, "dbg", " During upgarde from CAM 1.1 the directory: " + cellDir + " could not be find.");
                                    addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                    located = false;
                                }
                            }
                            
                        }

                    } else if (upgradeFrom12.equals("true")) {

                        was5Location = resolveString("$N(" + wasloc + ")");
                        // Each lookup passes the field's current value as the third argument to
                        // Utility.extractValueFromFile.
                        was5CellName = Utility.extractValueFromFile(searchFile, cellSearchKey, this.was5CellName);
                        was5AppServerName = Utility.extractValueFromFile(searchFile, appServerSearchKey, this.was5AppServerName);
                        caName = Utility.extractValueFromFile(searchFile, caNameSearchKey, this.caName);
                        dbType = Utility.extractValueFromFile(searchFile, dbTypeSearchKey, this.dbType);
                        dbName = Utility.extractValueFromFile(searchFile, dbNameSearchKey, this.dbName);
                        dbHostname = Utility.extractValueFromFile(searchFile, dbHostnameSearchKey, this.dbHostname);
                        dbPort = Utility.extractValueFromFile(searchFile, dbPortSearchKey, this.dbPort);
                        dbLocation = Utility.extractValueFromFile(searchFile, dbLocationSearchKey, this.dbLocation);
                        dbConnectionMode = Utility.extractValueFromFile(searchFile, dbConnectionModeSearchKey, this.dbConnectionMode);
                        currentContainerLocation = was5Location;

                        // The detailed directory checks run only when one of the three values is
                        // null; when all three are present, located becomes true without checking
                        // that the directories exist.
                        if ((was5CellName == null) || (was5AppServerName == null) || (was5Location == null)){
                            logEvent(this, "dbg", "   WAS5Location=" + was5Location);
                            if (was5Location == null || was5Location.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.2 the value of key: was5Location was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } else {
                                String wasLocation = was5Location + File.separator + "bin";
                                File wloc = new File(wasLocation);
                                if (!wloc.isDirectory()) {
                                    logEvent(this, "dbg", " During upgarde from CAM 1.2 the directory: " + wasLocation + " could not be find.");
                                    addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                    located = false;
                                }
                            }
                            logEvent(this, "dbg", "   WAS5CellName=" + was5CellName);
                            if (was5CellName == null || was5CellName.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.2 the value of key: was5CellName was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } else {
                                String cellDir = resolveString("$N(" + was5Location + "/config/cells/" + was5CellName + ")");
                                File cloc = new File(cellDir);
                                if (!cloc.isDirectory()) {
                                    logEvent(this, "dbg", " During upgarde from CAM 1.2 the directory: " + cellDir + " could not be find.");
                                    addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                    located = false;
                                }
                            }
                            logEvent(this, "dbg", "   WAS5AppServerName=" + was5AppServerName);
                            if (was5AppServerName == null || was5AppServerName.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.2 the value of key: was5AppServerName was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } 
                        } else {
                            located = true;
                            logEvent(this, "dbg", "AMInstallation found the WAS 5 Cell Name: " + was5CellName);
                            logEvent(this, "dbg", "AMInstallation found the WAS 5 Application Server Name: " + was5AppServerName);
                            logEvent(this, "dbg", "AMInstallation found the WAS 5 Location: " + was5Location);
                        }

                    } else {

                        // For the newest layout the current WAS fields themselves are replaced,
                        // and the profile, cell and node paths are checked under the profile
                        // location.
                        wasLocation = resolveString("$N(" + wasloc + ")");
                        wasCellName = Utility.extractValueFromFile(searchFile, cellSearchKey, this.wasCellName);
                        wasNodeName = Utility.extractValueFromFile(searchFile, nodeSearchKey, this.wasNodeName);
                        wasAppServerName = Utility.extractValueFromFile(searchFile, appServerSearchKey, this.wasAppServerName);
                        wasProfileLocation = Utility.extractValueFromFile(searchFile, profileSearchKey, this.wasProfileLocation);
                        caName = Utility.extractValueFromFile(searchFile, caNameSearchKey, this.caName);
                        dbType = Utility.extractValueFromFile(searchFile, dbTypeSearchKey, this.dbType);
                        dbName = Utility.extractValueFromFile(searchFile, dbNameSearchKey, this.dbName);
                        dbHostname = Utility.extractValueFromFile(searchFile, dbHostnameSearchKey, this.dbHostname);
                        dbPort = Utility.extractValueFromFile(searchFile, dbPortSearchKey, this.dbPort);
                        dbLocation = Utility.extractValueFromFile(searchFile, dbLocationSearchKey, this.dbLocation);
                        dbConnectionMode = Utility.extractValueFromFile(searchFile, dbConnectionModeSearchKey, this.dbConnectionMode);
                        currentContainerLocation = wasLocation;

                        // As with the 1.2 layout, the directory checks run only when a value is
                        // null; when all four are present, the result is true without them.
                        if ((wasCellName == null) || (wasNodeName == null) || (wasAppServerName == null) || (wasProfileLocation == null)){
                            logEvent(this, "dbg", "   WASProfileLocation=" + wasProfileLocation);
                            if (wasProfileLocation == null || wasProfileLocation.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.3 the value of key: WASProfileLocation was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } else {
                                String wasLocation = wasProfileLocation + File.separator + "bin"; 
                                File wloc = new File(wasLocation);
                                if (!wloc.isDirectory()) {
                                    logEvent(this, "dbg", " During upgarde from CAM 1.3 the directory: " + wasLocation + " could not be find.");
                                    addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                    located = false;
                                }
                            }
                            logEvent(this, "dbg", "   WASCellName=" + wasCellName);
                            if (wasCellName == null || wasCellName.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.3 the value of key: wasCellName was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } else {
                                String cellDir = resolveString("$N(" + wasProfileLocation + "/config/cells/" + wasCellName + ")");
                                File cloc = new File(cellDir);
                                if (!cloc.isDirectory()) {
                                    logEvent(this, "dbg", " During upgarde from CAM 1.3 the directory: "  + cellDir + " could not be find.");
                                    addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                    located = false;
                                }
                            }
                            logEvent(this, "dbg", "   WASNodeName=" + wasNodeName);
                            if (wasNodeName == null || wasNodeName.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.3 the value of key: wasNodeName was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } else {
                                String nodeDir = resolveString("$N(" + wasProfileLocation + "/config/cells/" + wasCellName + "/nodes/" + wasNodeName + ")");
                                File nloc = new File(nodeDir);
                                if (!nloc.isDirectory()) {
                                    logEvent(this, "dbg", " During upgarde from CAM 1.3 the directory: " + nodeDir + " could not be find.");
                                    addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                    located = false;
                                }
                            }
                            logEvent(this, "dbg", "   WASAppServerName=" + wasAppServerName);
                            if (wasAppServerName == null || wasAppServerName.trim().length() == 0) {
                                logEvent(this, "dbg", " During upgarde from CAM 1.3 the value of key: wasAppServerName was null or empty.");
                                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                                located = false;
                            } 
                        } else {
                            located = true;
                            logEvent(this, "dbg", "AMInstallation found the current WAS Cell Name: " + wasCellName);
                            logEvent(this, "dbg", "AMInstallation found the current WAS Node Name: " + wasNodeName);
                            logEvent(this, "dbg", "AMInstallation found the current WAS Application Server Name: " + wasAppServerName);
                            logEvent(this, "dbg", "AMInstallation found the current WAS Profile Location: " + wasProfileLocation);
                        }
                    }
                }
            } else {

                logEvent(this, "dbg", "AMInstallation cannot find the file " + searchFile + ".");

            }
        } catch (ServiceException x) {
            logEvent(this, "err", "AMInstallation failed to determine upgrade configuration: " + x.getMessage());
            logEvent(this, "err", "Stacktrace: " + Utility.getStackTrace(x));
        } finally {
                // Runs on every path, including a missing file or a service failure: it queries
                // the container type and version at currentContainerLocation and logs an
                // IOException without failing detection.
                WebSphereInfo wasInfo = new WebSphereInfo(currentContainerLocation);
                try {
                    currentContainer = wasInfo.getWAStype();
                    currentContainerVersion = wasInfo.getProductVersion();
                } catch (IOException ex) {
                    logEvent(this, "dbg", "AMInstallation could not obtain container information: " + ex.getMessage());
                }
            // Captured here, so items added by the cell-name check below do not reach
            // upgradeMessage, and validateWasSettings may overwrite it.
            upgradeMessage = messageItems.toString();
            
            // For an upgrade from the old server layout whose getUpgradeFrom12Bobcat() returns
            // "false", ignoring case, the current WAS settings must also pass validateWasSettings.
            if (Boolean.FALSE.toString().equalsIgnoreCase(getUpgradeFrom12Bobcat())) {
                if (upgradeFromWAS5.equals("true")) {            
                   // check the values from WAS5
                   if (!validateWasSettings()) {
                      located = false;
                   }                         
                }
            }

            // For the 1.1 and 1.2 layouts a blank old cell name fails detection. Otherwise the old
            // cell's installedApps directory must exist under the current profile.
            if (("true".equals(upgradeFrom11) || "true".equals(upgradeFrom12)) && (was5CellName == null || was5CellName.trim().length() == 0)) {
                logEvent(this, "dbg", " During upgarde from CAM 1.2 the value of key: was5CellName was null or empty.");
                addMessageItem(messageItems, "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2306E)");
                located = false;
            } else {
                if (Boolean.FALSE.toString().equalsIgnoreCase(getUpgradeFrom12Bobcat())) {
                    // On the newest-layout path was5CellName is never assigned, so this path ends
                    // in whatever that field holds. That is "" at first, which checks the
                    // profile's installedApps directory itself.
                    String cellDir = resolveString("$N(" + this.wasProfileLocation + "/installedApps/" + this.was5CellName + ")");
                    File cloc = new File(cellDir);
                    if (!cloc.isDirectory()) {
                        logEvent(this, "dbg", " During upgarde the directory old cell: "  + cellDir + " could not be find.");
                        // Replaces the whole message with the single CTGEM2307E text.
                        upgradeMessage = "$L(com.syrerio.cas.install.manager.resourcebundle.AMMsgs, CTGEM2307E)";
                        located = false;
                    }
                }
            }

        }

        if (located) {
            logEvent(this, "dbg", "AMInstallation set WASLocation [was5, was6]: [" + was5Location + ", " + wasLocation + "]");
            logEvent(this, "dbg", "AMInstallation set WASCellName [was5, was6]: [" + was5CellName + ", " + wasCellName + "]");
            logEvent(this, "dbg", "AMInstallation set WASAppServerName [was5, was6]: [" + was5AppServerName + ", " + wasAppServerName + "]");
        } else {
            // On failure the current WAS fields are emptied so that validation or the panels
            // demand new values; the was5 fields keep what was read.
            wasLocation = "";   // Clear out WAS values so the user must correct them.
            wasProfileLocation = "";
            wasCellName = "";
            wasNodeName = "";
        }

        logEvent(this, "dbg", "AMInstallation.determineUpgradeConfiguration returning " + located);

        return (located);
    }

	/**
	 * When performing an upgrade, read the port, context root and key file
	 * settings from the installed AgentManager.properties file and back up
	 * the certs and config directories and the property files into the
	 * backup directory.
	 */
	private void backupCriticalFiles() {
        // The properties file is looked for under the old location when upgradeFromWAS5 is "true",
        // and under the current profile otherwise, inside the deployed application's resources
        // directory.
        logEvent(this, "dbg", "AMInstallation.backupCriticalFiles running.");
		String wasCellDir = "";
		String propFilename = "";

		if (upgradeFromWAS5.equals("true")) {
			wasCellDir = was5Location + "/installedApps/" + resolveString(was5CellName);
			propFilename = wasCellDir + "/AgentManager.ear/AgentManager.war/WEB-INF/classes/resources/AgentManager.properties";
		} else {
			wasCellDir = wasProfileLocation + "/installedApps/" + resolveString(wasCellName);
			propFilename = wasCellDir + "/AgentManager.ear/AgentManager.war/WEB-INF/classes/resources/AgentManager.properties";
		}

		// Check for the location of the AgentManager.properties file. It must exist
		// if AMCA is installed. Log the reason otherwise.
		File propfile = new File(propFilename);

		if (propfile.exists()) {

			// File exists. We should back it up.
			registrationPort = Utility.getPropValue(propFilename, "ARS.port.base");
			securePort = Utility.getPropValue(propFilename, "ARS.port.secure");
			publicPort = Utility.getPropValue(propFilename, "ARS.port.public");
			amContextRoot = Utility.getPropValue(propFilename, "ARS.URI.root");
			registrationPassword = Utility.getPropValue(propFilename, "Registration.Agent.Access.Password");
			keyFileName = Utility.getPropValue(propFilename, "SSL.keyRing.name");
			trustFileName = Utility.getPropValue(propFilename, "SSL.trustStore.name");

			// Now we copy the directories and filenames we're interested in.
			try {
				FileService fileService = (FileService) getService("fileService");

				// Create a backup directory.
				String backupDir = installLocation + "/backup";
				// Backups go to <installLocation>/backup; certs, config and
				// AgentManager.properties are copied there, and AMInstall.properties as well for
				// anything newer than the 1.1 layout.
				fileService.createDirectory(backupDir);

				// Copy the certs directory over to the backup directory.
				fileService.copyDirectory(installLocation + "/certs", backupDir + "/certs", true, true);
				logEvent(this, "dbg", "AMInstallation has backed up the directory \"certs\".");

				// Copy the config directory over to the backup directory.
				fileService.copyDirectory(installLocation + "/config", backupDir + "/config", true, true);
				logEvent(this, "dbg", "AMInstallation has backed up the directory \"config\".");

				// Copy the AgentManager.properties file over to the backup directory.
				fileService.copyFile(propFilename, backupDir + "/AgentManager.properties", true);
				logEvent(this, "dbg", "AMInstallation has backed up the CAM file \"AgentManager.properties\".");

				// 1.1 installations get the type4 driver; later ones reuse the driver type and
				// runtime user ID stored in AMInstall.properties.
				if (upgradeFrom11.equals("true")) {

					// CAM 1.1: use the type 4 JDBC driver.
					jdbcDriverType = "type4";
					logEvent(this, "dbg", "Upgrading from AM 1.1; setting JDBC Driver type to: " + jdbcDriverType);
				} else {

					// Later versions: back up AMInstall.properties and read the configured
					// JDBC driver type and DB user ID from it.
					String amInstall = installLocation + "/install/AMInstall.properties";
					fileService.copyFile(amInstall, backupDir + "/AMInstall.properties", true);
					logEvent(this, "dbg", "AMInstallation has backed up the file \"AMInstall.properties\".");
					jdbcDriverType = Utility.getPropValue(amInstall, "JDBCDriverType");
					logEvent(this, "dbg", "AMInstall.properties exists, use configured JDBC Driver type value: " + jdbcDriverType);
                    dbRuntimeUserID = Utility.getPropValue(amInstall, "DBUserID");
                    logEvent(this, "dbg", "AMInstall.properties exists, use configured DB User ID value: " + dbRuntimeUserID);
				}
			} catch(ServiceException x) {
				logEvent(this, "err", "AMInstallation encountered exception backing up critical files: " + x.getMessage());
				logEvent(this, "err", "Stacktrace: " + Utility.getStackTrace(x));
			}
		} else {
			// Only diagnoses why the file is missing: an absent WAS base, then an absent cell
			// directory, then the file itself. No values change.
			File wasBase = new File(wasLocation);
			if (!wasBase.exists()) {
				logEvent(this, "dbg", "AMInstallation cannot locate \"AgentManager.properties\" because the WebSphere base directory cannot be found: " + wasLocation);
			} else {
				File wasCell = new File(wasCellDir);
				if (!wasCell.exists()) {
					logEvent(this, "dbg", "AMInstallation cannot locate \"AgentManager.properties\" because the WebSphere cell directory cannot be found: " + wasCellDir);
				} else {
					logEvent(this, "dbg", "AMInstallation cannot locate \"AgentManager.properties\" because it does not exist in the expected directory: " + propFilename);
				}
			}
		}
	}

	/**
	 * Passwords are not logged; with logEverything false, the derived and inherited state is
	 * skipped.
	 */
	private void logValues(final String header, final boolean logEverything) {
		logEvent(this, "dbg", "AMInstallation dumping install variables from " + header);
		logEvent(this, "dbg", "   installLocation              = " + installLocation);
		logEvent(this, "dbg", "   absoluteInstallLocation      = " + resolveString("$P(absoluteInstallLocation)"));
		logEvent(this, "dbg", "   InstallType                  = " + installType);
		logEvent(this, "dbg", "   derivedInstallType           = " + derivedInstallType);
		logEvent(this, "dbg", "   modifiedInstallType          = " + modifiedInstallType);
		logEvent(this, "dbg", "   ShowDestinationPanel         = " + showDestinationPanel);
		logEvent(this, "dbg", "   DBType                       = " + dbType);
		logEvent(this, "dbg", "   DBConnectionMode             = " + dbConnectionMode);
		logEvent(this, "dbg", "   DBName                       = " + dbName);
		logEvent(this, "dbg", "   DBLocation                   = " + dbLocation);
		logEvent(this, "dbg", "   DBRuntimeUserID              = " + dbRuntimeUserID);
		logEvent(this, "dbg", "   DBProvideAdminCredentials    = " + dbProvideAdminCredentials);
		logEvent(this, "dbg", "   DBAdminUserID                = " + dbAdminUserID);
		logEvent(this, "dbg", "   DBHostname                   = " + dbHostname);
		logEvent(this, "dbg", "   DBPort                       = " + dbPort);
		logEvent(this, "dbg", "   WASLocation                  = " + wasLocation);
		logEvent(this, "dbg", "   WASProfileLocation           = " + wasProfileLocation);
		logEvent(this, "dbg", "   WASCellName                  = " + wasCellName);
		logEvent(this, "dbg", "   WASNodeName                  = " + wasNodeName);
		logEvent(this, "dbg", "   WASAppServerName             = " + wasAppServerName);
		// The was5 values are logged only when upgrading from the old server layout.
		if (upgradeFromWAS5.equals("true")) {
			logEvent(this, "dbg", "   WAS5Location                 = " + was5Location);
			logEvent(this, "dbg", "   WAS5CellName                 = " + was5CellName);
			logEvent(this, "dbg", "   WAS5AppServerName            = " + was5AppServerName);
		}
		logEvent(this, "dbg", "   AgentManagerHostname         = " + amHostname);
		logEvent(this, "dbg", "   RegistrationPort             = " + registrationPort);
		logEvent(this, "dbg", "   SecurePort                   = " + securePort);
		logEvent(this, "dbg", "   PublicPort                   = " + publicPort);
		logEvent(this, "dbg", "   DisablePort80                = " + disablePort80);
		logEvent(this, "dbg", "   StartAfterInstall            = " + startAfterInstall);
		logEvent(this, "dbg", "   StartAfterReboot             = " + startAfterReboot);
		logEvent(this, "dbg", "   CertificateType              = " + certificateType);
		logEvent(this, "dbg", "   CertificateAuthorityName     = " + caName);
		logEvent(this, "dbg", "   SecurityDomain               = " + securityDomain);
		logEvent(this, "dbg", "   AgentManagerContextRoot      = " + amContextRoot);
		logEvent(this, "dbg", "   ARSContextRoot               = " + arsContextRoot);
		logEvent(this, "dbg", "   IgnorePortConflicts          = " + ignorePortConflicts);
		logEvent(this, "dbg", "   CRL.Host                     = " + certManagementHost);
		logEvent(this, "dbg", "   CRL.Port                     = " + certManagementCRLPort);
		logEvent(this, "dbg", "   CRL.URI                      = " + certManagementCRLURI);
		logEvent(this, "dbg", "   CRL.UseSecureConnection      = " + certManagementCRLUseSecureConnection);
        logEvent(this, "dbg", "\t  installedOnWas61             = " + installedOnWas61);
        logEvent(this, "dbg", "   wasSecurityUser              = " + wasSecurityUser);
        logEvent(this, "dbg", "   installEmbeddedContainer              = " + installEmbeddedContainer);
        

		// The second group is logged only when all values are wanted, which execute requests at
		// the end of each phase.
		if (logEverything) {
			logEvent(this, "dbg", "Other variables:");
			logEvent(this, "dbg", "   installTime                  = " + installTime);
			logEvent(this, "dbg", "   serverStatus                 = " + serverStatus);
			logEvent(this, "dbg", "   validationSuccess            = " + validationSuccess);
			logEvent(this, "dbg", "   installedBuild               = " + installedBuild);
			logEvent(this, "dbg", "   installingBuild              = " + installingBuild);
			logEvent(this, "dbg", "   installingAMLevel            = " + installingAMLevel);
			logEvent(this, "dbg", "   currentCAMLocation           = " + currentCAMLocation);
			logEvent(this, "dbg", "   backLevelUpgrade             = " + backLevelUpgrade);
			logEvent(this, "dbg", "   amAlreadyInstalled           = " + amAlreadyInstalled);
			logEvent(this, "dbg", "   upgradeFrom11                = " + upgradeFrom11);
			logEvent(this, "dbg", "   upgradeFrom12                = " + upgradeFrom12);
            logEvent(this, "dbg", "   upgradeFrom12Bobcat          = " + getUpgradeFrom12Bobcat());
			logEvent(this, "dbg", "   upgradeFromWAS5              = " + upgradeFromWAS5);
			logEvent(this, "dbg", "   portCount                    = " + portCount);
			logEvent(this, "dbg", "   messageID                    = " + messageID);
			logEvent(this, "dbg", "   keyFileName                  = " + keyFileName);
			logEvent(this, "dbg", "   trustFileName                = " + trustFileName);
			logEvent(this, "dbg", "   jdbcDriverType               = " + jdbcDriverType);
			logEvent(this, "dbg", "   dbDriverJar                  = " + dbDriverJar);
			logEvent(this, "dbg", "   dbDriverNativePath           = " + dbDriverNativePath);
			logEvent(this, "dbg", "   intuitivePath\t\t\t\t  = " + intuitivePath);
		}
	}

	/**
	 * Variable overriding method.
	 *
	 * This method keeps the current value if the resolved response
	 * value is empty, "null" or equal to the current value.
	 *
	 * @param current                     The current value, may be null or empty
	 * @param key                         The key to resolve. If it resolves to
	 *                                    the empty string or "null", the current value
	 *                                    is returned in its place.
	 * @return                            The replacement value, or the current value.
	 */
	private String override(final String current, final String key) {
		// Same as the three-argument form, without removing double quotes.
		return override(current, key, false);
	}

	/**
	 * Returns the trimmed resolved value when it is neither "", "null" nor equal to current;
	 * otherwise it returns current. With current "9511", a key resolving to " 9600 " gives "9600",
	 * and "null" keeps "9511".
	 */
	private String override(final String current, final String key, final boolean removeCiteMarks) {
		String value = current;
		String temp = resolveString(key).trim();

		if (!(temp.equals("")) && !(temp.equals("null")) && !(temp.equals(current))) {

			// Print the key itself -- without the "$W(" prefix and the closing parenthesis
			String trimmed = key.substring(3, key.length() - 1);
			// Any key containing "assword" has its new value logged as asterisks; the old value is
			// still printed.
			if (key.indexOf("assword") >= 0) {
				logEvent(this, "dbg", "Found key \"" + trimmed + "\": replacing \"" + current + "\" with \"********\".");
			} else {
				logEvent(this, "dbg", "Found key \"" + trimmed + "\": replacing \"" + current + "\" with \"" + temp + "\".");
			}
			value = temp;
		}

		// Remove a leading and a trailing double quote, if present.
		if (removeCiteMarks) {
			if (value != null) {
				if (value.startsWith("\"")) {
					value = value.substring(1);
				}
				if (value.endsWith("\"")) {
					value = value.substring(0, value.length() - 1);
				}
			}
			logEvent(this, "dbg", "After cite marks removing operation: " + value);
		}
		return value;
	}

	/**
	 * This method overrides the WebSphere profile location with the key's
	 * value if and only if there is a WebSphere profile location entry in
	 * the response file. Otherwise, until such an entry has been found, the
	 * profile location defaults to the WebSphere location/profiles/default
	 * directory.
	 *
	 * @param current                             The current value, may be null or empty
	 * @param key                                 The key to use to replace the value of
	 *                                            the first parameter. If the key is return
	 *                                            as either null or the empty string, the old
	 *                                            value is returned in its place.
	 * @param wasLocationValue                    A string value containing the raw text of
	 *                                            the entry made into the WASLocation value,
	 *                                            such as /opt/IBM/WebSphere/AppServer
	 * @return                                    The replacement value, or the old value if
	 *                                            the new value is null.
	 */
	private String overrideWasProfileLocation(final String current, final String key, final String wasLocationValue) {
		// Differs from override only in the fallback: with no usable entry, and none found by any
		// earlier call, the result is wasLocationValue/profiles/default. With wasLocationValue
		// /opt/w this gives /opt/w/profiles/default, even when a different current value was
		// passed in.
		String value = current;
		String temp = resolveString(key).trim();

		if (!(temp.equals("")) && !(temp.equals("null")) && !(temp.equals(current))) {

			// Print the key -- without the "$W(" prefix and the closing parenthesis
			String trimmed = key.substring(3, key.length() - 1);
			logEvent(this, "dbg", "WAS Profile location: Found key \"" + trimmed + "\": replacing \"" + current + "\" with \"" + temp + "\".");
			value = temp;
			// Once set, later calls without an entry keep the current value, so a legacy profile
			// entry survives a new key set that has no profile key.
			foundWasProfileEntry = true;
		} else {

			// If no WasProfile entry was found, use the new WasLocation value needed to make a fully-qualified path
			// for the profile.
			if (!foundWasProfileEntry) {
				value = wasLocationValue + File.separator + "profiles" + File.separator + "default";
			}
		}
		return value;
	}

	/**
	 * This method tests for and logs the availability of given ports.
	 * 
	 * @param port			The TCP port to be tested for availability.
	 * @return Boolean      true or false value to indicate whether the port is valid.
	 */
	private boolean testPort(final int port) {

		// Returns true only when Utility.isPortAvailable reports the port free; a busy port is
		// logged as a warning, not treated as an error.
		boolean rc = false;

		if(Utility.isPortAvailable(port)) {
			logEvent(this, "dbg", "Information: port " + port + " is available for use");
			rc = true;
		} else {
			logEvent(this, "dbg", "Warning: port " + port + " is currently in use by another application:");
		}

		return rc;
	}


	public String getShowDestinationPanel() {
		return showDestinationPanel; 
	}

	public String getIgnorePortConflicts() {
		return ignorePortConflicts; 
	}

	public String getDBType() {
		return dbType; 
	}

	public String getDBConnectionMode() {
		return dbConnectionMode; 
	}

	public String getDBName() {
		return dbName; 
	}

	public String getDBLocation() {
		return dbLocation; 
	}

	/**
	 * Returns the response-file database location recorded before embedded types redirect
	 * dbLocation to the WAS location.
	 */
	public String getDefaultDbLocation() {
		return defaultDbLocation; 
	}
	
	public String getDBDriverNativePath() {
		return dbDriverNativePath; 
	}
	
	public String getDBRuntimeUserID() {
		return dbRuntimeUserID; 
	}
	
	public String getDBRuntimePassword() {
		return dbRuntimePassword;
	}
	
	public String getDBProvideAdminCredentials() {
		return dbProvideAdminCredentials;
	}
	
	public String getDBAdminUserID() {
		return dbAdminUserID; 
	}

	public String getDBAdminPassword() {
		return dbAdminPassword; 
	}

	public String getDBHostname() {
		return dbHostname; 
	}

	public String getDBPort() {
		return dbPort; 
	}
	
	public String getIntuitivePath() {
		return intuitivePath; 
	}

	public String getWASLocation() {
		return wasLocation; 
	}

	public String getWASProfileLocation() {
		return wasProfileLocation; 
	}

	public String getWASCellName() {
		return wasCellName; 
	}

	public String getWASNodeName() {
		return wasNodeName; 
	}

	public String getServerStatus() {
		return serverStatus; 
	}

	public String getKeyFileName() {
		return keyFileName; 
	}

	public String getTrustFileName() {
		return trustFileName; 
	}

	public String getWASAppServerName() {
		return wasAppServerName; 
	}

	public String getAgentManagerHostname() {
		return amHostname;
	}

	public String getRegistrationPort() {
		return registrationPort; 
	}

	public String getSecurePort() {
		return securePort; 
	}

	public String getPublicPort() {
		return publicPort; 
	}

	public String getDisablePort80() {
		return disablePort80; 
	}

	public String getStartAfterReboot() {
		return startAfterReboot;
	}

	public String getStartAfterInstall() {
		return startAfterInstall;
	}

	public String getCertificateType() {
		return certificateType; 
	}

	public String getCertificateAuthorityName() {
		return caName; 
	}

	public String getCertificateAuthorityPassword() {
		return caPassword; 
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public String getRegistrationPassword() {
		return registrationPassword; 
	}

	public String getAgentManagerPassword() { 
		return amPassword; 
	}

	public String getAgentManagerContextRoot() { 
		return amContextRoot; 
	}

	public String getAgentRegistrationServiceContextRoot() {
		return arsContextRoot; 
	}

	public String getExitWithoutInstalling() {
		return exitWithoutInstalling; 
	}

	public String getCloudscapeName() {
		return cloudscapeName; 
	}

	public String getCloudscapeJar() {
		return cloudscapeJar; 
	}

	public String getCertManagementHost() {
		return certManagementHost; 
	}

	public String getCertManagementCRLPort() {
		return certManagementCRLPort; 
	}

	public String getCertManagementCRLURI() {
		return certManagementCRLURI; 
	}

	public String getCertManagementCRLUseSecureConnection() {
		return certManagementCRLUseSecureConnection;
	}

	public void setDBType(final String s) {
		dbType = s;
	}

	public void setDBConnectionMode(final String s) {
		dbConnectionMode = s; 
	}

	public void setDBName(final String s) {
		dbName = s; 
	}

	public void setDBLocation(final String s) {
		dbLocation = s; 
	}

	public void setDefaultDbLocation(final String s) {
		defaultDbLocation = s; 
	}

	public void setDBDriverNativePath(final String s) {
		dbDriverNativePath = s; 
	}

	public void setDBRuntimeUserID(final String s) {
		dbRuntimeUserID = s; 
	}

	public void setDBRuntimePassword(final String s) {
		dbRuntimePassword = s; 
	}

	public void setDBProvideAdminCredentials(final String s) { 
		dbProvideAdminCredentials = s; 
	}

	public void setDBAdminUserID(final String s) { 
		dbAdminUserID = s; 
	}

	public void setDBAdminPassword(final String s) {
		dbAdminPassword = s; 
	}

	public void setDBHostname(final String s) {
		dbHostname = s;          
	}

	public void setDBPort(final String s) { 
		dbPort = s; 
	}
	
	public void setIntuitivePath(final String s) {
		intuitivePath = s; 
	}

	public void setWASLocation(final String s) { 
		wasLocation = s; 
	}

	public void setWASProfileLocation(final String s) { 
		wasProfileLocation = s;
	}

	public void	setWASCellName(final String s) { 
		wasCellName = s; 
	}

	public void	setWASNodeName(final String s) { 
		wasNodeName = s; 
	}

	public void	setServerStatus(final String s) { 
		serverStatus = s; 
	}

	public void	setKeyFileName(final String s) { 
		keyFileName = s; 
	}

	public void setTrustFileName(final String s) {
		trustFileName = s; 
	}

	public void setWASAppServerName(final String s) { 
		wasAppServerName = s; 
	}

	public void setAgentManagerHostname(final String s) {
		amHostname = s; 
	}

	public void	setRegistrationPort(final String s) { 
		registrationPort = s; 
	}

	public void setSecurePort(final String s) { 
		securePort = s; 
	}

	public void setPublicPort(final String s) { 
		publicPort = s; 
	}

	public void setDisablePort80(final String s) {
		disablePort80 = s; 
	}

	public void setStartAfterInstall(final String s) { 
		startAfterInstall = s;
	}

	public void	setStartAfterReboot(final String s) { 
		startAfterReboot = s;
	}

	public void setCertificateType(final String s) {
		certificateType = s; 
	}

	public void setCertificateAuthorityName(final String s) {
		caName = s; 
	}

	public void setCertificateAuthorityPassword(final String s) {
		caPassword = s;
	}

	public void setSecurityDomain(final String s) {
		securityDomain = s; 
	}

	public void setRegistrationPassword(final String s) {
		registrationPassword = s;
	}

	public void setAgentManagerPassword(final String s) {
		amPassword = s; 
	}

	public void setAgentManagerContextRoot(final String s) {
		amContextRoot = s; 
	}

	public void setAgentRegistrationServiceContextRoot(final String s) {
		arsContextRoot = s; 
	}

	public void setCloudscapeName(final String s) {
		cloudscapeName = s; 
	}

	public void setCloudscapeJar(final String s) {
		cloudscapeJar = s;
	}

	public void setCertManagementHost(final String s) {
		certManagementHost = s;
	}

	public void setCertManagementCRLPort(final String s) {
		certManagementCRLPort = s;
	}

	public void setCertManagementCRLURI(final String s) {
		certManagementCRLURI = s;
	}

	public void setCertManagementCRLUseSecureConnection(final String s) {
		certManagementCRLUseSecureConnection = s;
	}

	/**
	 * Built from the current profile location on every call rather than from the field set by
	 * initializeScriptNames, so later profile changes are reflected.
	 */
	public String getConfigureWasCommand() {
		return resolveString("$N(" + wasProfileLocation + ScriptNames.getConfigureWasCommand() + ")");
	}

	/**
	 * Uses currentContainerLocation when currentContainer equals "Bobcat", ignoring case, and the
	 * profile location otherwise; was5Location is not consulted here, unlike
	 * initializeScriptNames.
	 */
	public String getStopServerCommand() {
		return resolveString("$N(" + ("Bobcat".equalsIgnoreCase(currentContainer)?currentContainerLocation:wasProfileLocation) + ScriptNames.getStopServerCommand() + ")");
	}

	/**
	 * Built from installLocation at call time, so it follows later changes to the install
	 * location.
	 */
	public String getStartServerCommand() {
		return resolveString("$N(" + installLocation + ScriptNames.getStartServerCommand() + ")");
	}

	public String getServerStatusCommand() {
		return resolveString("$N(" + wasProfileLocation + ScriptNames.getServerStatusCommand() + ")");
	}

	public String getEncryptAmPropCommand() {
		return encryptAmPropCommand;
	}

	public String getAuthXmlUpgradeCommand() {
		return authXmlUpgradeCommand;
	}

	public String getCertificateGenerationCommand() {
		return certificateGenerationCommand; 
	}

	public String getRunInDbEnvCommand() {    
		return runInDbEnvCommand; 
	}

	public String getResponseFileValid() {
		return responseFileValid; 
	}

	public String getResponseFileMessage() {
		return responseFileMessage; 
	}

	public String getUserInputSummary() {
		return userInputSummary; 
	}

	public String getJDBCDriverType() {
		return jdbcDriverType; 
	}

	public String getDBDriverJar() {
		return dbDriverJar;
	}

	public String getValidationSuccess() { 
		return validationSuccess; 
	}

	public void	setValidationSuccess(final String s) { 
		validationSuccess = s;
	}

	public String getInstallType() {
		return installType; 
	}

	public String getDerivedInstallType() {
		return derivedInstallType; 
	}

	public String getModifiedInstallType() { 
		return modifiedInstallType; 
	}

	/**
	 * Changes and logs only when the new value differs, so repeated calls with the same value are
	 * silent.
	 */
	public void	setModifiedInstallType(final String s) {
		if (!(modifiedInstallType.equals(s))) {
			logEvent(this, "dbg", "AMInstallation.setModifiedInstallType changing from \"" + modifiedInstallType + "\" to \"" + s + "\".");
			modifiedInstallType = s; 
		}
	}

	public String getInstallTime() { 
		return installTime;
	}

	/**
	 * Must be set before execute runs, since execute picks its phase from this value and only logs
	 * unrecognized names.
	 */
	public void setInstallTime(final String s) { 
		installTime = s;
	}

	public String getWAS5Location() { 
		return was5Location; 
	}

	public void setWAS5Location(final String s) { 
		was5Location = s; 
	}

	public String getWAS5AppServerName() { 
		return was5AppServerName; 
	}

	public void	setWAS5AppServerName(final String s) { 
		was5AppServerName = s;
	}

	public String getPortCount() {
		return portCount;
	}

	/**
	 * Writes the shared static field, so the value is visible to every instance until
	 * updateVariablesAfterGUI recomputes it.
	 */
	public void setPortCount(final String portCount) {
		AMInstallation.portCount = portCount;
	}

	public String getPrerequisitesMessage() {
		return prerequisitesMessage;
	}

	public void setPrerequisitesMessage(final String prerequisitesMessage) {
		AMInstallation.prerequisitesMessage = prerequisitesMessage;
	}

	public String getPrerequisitesValid() {
		return prerequisitesValid;
	}

	public void setPrerequisitesValid(final String prerequisitesValid) {
		AMInstallation.prerequisitesValid = prerequisitesValid;
	}

	public String getWasSettingsMessage() {
		return wasSettingsMessage;
	}

	public void setWasSettingsMessage(final String wasSettingsMessage) {
		AMInstallation.wasSettingsMessage = wasSettingsMessage;
	}

	public String getWasSettingsValid() {
		return wasSettingsValid;
	}

	public void setWasSettingsValid(final String wasSettingsValid) {
		AMInstallation.wasSettingsValid = wasSettingsValid;
	}

    public String getUpgradeMessage() { return upgradeMessage; }
    public void setUpgradeMessage(final String s) { upgradeMessage = s; } 

    public String getWasSecurityEnabled() {
        return wasSecurityEnabled;
    }
    /**
     * Writes the shared static field; nothing else in this class reads it.
     */
    public void setWasSecurityEnabled(String wasSecurityEnabled) {
        AMInstallation.wasSecurityEnabled = wasSecurityEnabled;
    }    
    public String getCloudscapeMessage() {
        return cloudscapeMessage;
    }
    public void setCloudscapeMessage(final String s) {
        cloudscapeMessage = s;
    }

	public String getWasSecurityPassword() {
		return wasSecurityPassword;
	}

	public void setWasSecurityPassword(String s) {
		wasSecurityPassword = s;
	}    

	public String getWasSecurityUser() {
		return wasSecurityUser;
	}

	public void setWasSecurityUser(String s) {
		wasSecurityUser = s;
	}  
    
	public String getSecurityParams() {
		return securityParams;
	}

	public void setSecurityParams(String s) {
		securityParams = s;
	}  

	public String getWasSecutiryUserParam() {
		return wasSecutiryUserParam;
	}
    
	/**
	 * Writes the static flag name used for the WAS user argument; setDefaultValues resets it to
	 * "-username".
	 */
	public void setWasSecutiryUserParam(String wasSecutiryUserParam) {
		AMInstallation.wasSecutiryUserParam = wasSecutiryUserParam;
	}
	public String getWasSecurityPassParam() {
		return wasSecurityPassParam;
	}
	public void setWasSecurityPassParam(String wasSecurityPassParam) {
		AMInstallation.wasSecurityPassParam = wasSecurityPassParam;
	}
    
    public String getRelocationImageLocation() { 
        return relocationImageLocation; 
    }

    /**
     * An empty value lets validatePrerequisites fill in the user.dir property for a relocation.
     */
    public void setRelocationImageLocation(final String s) {
        relocationImageLocation = s;
    }

    /**
     * @return "true" if installed on WAS 6.1. 
     */
    public String getInstalledOnWas61() {
        return installedOnWas61;
    }

    /**
     * @param installedOnWas61 "true" if installed on WAS 6.1.
     */
    public void setInstalledOnWas61(String installedOnWas61) {
        // Writes the shared flag that determineWAS also sets to "true" when the "cloudscape" jar
        // is missing.
        AMInstallation.installedOnWas61 = installedOnWas61;
    }
    

    /**
     * @return the installEmbeddedContainer
     */
    public String getInstallEmbeddedContainer() {
        return installEmbeddedContainer;
    }


    /**
     * @param installEmbeddedContainer the installEmbeddedContainer to set
     */
    public void setInstallEmbeddedContainer(String installEmbeddedContainer) {
        // The value is compared with "true", ignoring case, only in the preGUI phase; setting it
        // later does not change the panel selection.
        AMInstallation.installEmbeddedContainer = installEmbeddedContainer;
    }

}
