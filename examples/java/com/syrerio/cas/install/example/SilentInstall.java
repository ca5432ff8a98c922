package com.syrerio.cas.install.example;

import com.installshield.wizard.Wizard;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputPanel;
import com.syrerio.cas.install.common.Utility;
import com.syrerio.cas.install.manager.AMInstallation;
import com.syrerio.cas.install.manager.AMValidateDatabase;
import com.syrerio.cas.install.manager.InstallEmbeddedWAS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Example: the host's part of a silent install. It builds the wizard from a response file with
 * the beans of the installer's definition, runs them in turn and prints what AMVariables then
 * holds, with the level message and the errors of the database and embedded server beans. A
 * newer installed level stops it after AMVariables. With -uninstall it runs the uninstall bean
 * instead and prints the values it loaded.
 * <p>
 * Usage: SilentInstall responseFile [-install | -uninstall]
 */
public class SilentInstall {
  /**
   * The user input panels the beans set and read, each followed by its fields.
   */
  private static final String[][] PANELS = {
    {"ContainerSelection", "ContainerType"},
    {"DatabaseSelection", "DBSelection"},
    {"WASInformation", "DisablePort80"},
    {"WASInformation2", "StartAfterReboot"},
    {"CertificateSelection", "CertificateType"},
    {"StopServerPanel", "StopServer"},
    {"DBCredentials", "DBRuntimeUserID", "DBRuntimePassword", "DBProvideAdminCredentials", "DBAdminUserID", "DBAdminPassword"},
    {"DBInfoLocal", "DBName", "DBLocation"},
    {"DBInfoRemote", "DBName", "DBLocation", "DBHostname", "DBPort"},
    {"DBInfoCloudscape", "DBName"},
    {"DBAliasAdds", "DBHostname", "DBPort"},
  };

  /**
   * The labels of the database fields, as the installer definition's DBMessages bean holds them.
   */
  private static final String[][] DB_LABELS = {
    {"DBNameLabel", "database name"},
    {"DBLocationLabel", "database client location"},
    {"DBHostnameLabel", "database server host name"},
    {"DBPortLabel", "database server port"},
    {"DBRuntimeUserIDLabel", "database runtime user ID"},
    {"DBRuntimePasswordLabel", "database runtime password"},
    {"DBAdminUserIDLabel", "database administrator user ID"},
    {"DBAdminPasswordLabel", "database administrator password"},
  };

  private static final String MESSAGES = "com.syrerio.cas.install.manager.resourcebundle.AMMsgs";

  /**
   * The AMVariables values an install run prints.
   */
  private static final String[] INSTALL_VALUES = {"ModifiedInstallType", "ValidationSuccess", "WasSettingsValid",
    "WasSettingsMessage", "UpgradeMessage", "PrerequisitesValid", "PrerequisitesMessage", "DBDriverJar", "PortCount", "UserInputSummary"};

  /**
   * The values an uninstall loads from the installed location, each under the key it is kept by.
   */
  private static final String[][] UNINSTALL_VALUES = {
    {"InstallLocation", null},
    {"WASLocation", "CASInstall.WASLocation"},
    {"WASProfileLocation", "CASInstall.WASProfileLocation"},
    {"WASCellName", "CASInstall.WASCellName"},
    {"WASNodeName", "CASInstall.WASNodeName"},
    {"WASAppServerName", "CASInstall.WASAppServerName"},
    {"AgentManagerHostname", "CASInstall.AgentManagerHostname"},
  };

  public static void main(String[] args) throws Exception {
    Wizard wizard = new Wizard();
    wizard.readResponseFile(args[0]);
    File logFile = new File(System.getProperty("java.io.tmpdir"), "am-silent-install.log");
    wizard.setLog(new PrintStream(new FileOutputStream(logFile), true));

    if (args.length > 1 && "-uninstall".equals(args[1])) {
      AMInstallation uninstall = new AMInstallation();
      uninstall.setInstallTime("uninstall");
      wizard.addBean("AMUninstall", uninstall);
      wizard.execute("AMUninstall");
      for (int i = 0; i < UNINSTALL_VALUES.length; i++) {
        print(wizard, "AMUninstall", UNINSTALL_VALUES[i][0]);
      }
    } else {
      install(wizard);
    }
    System.out.println("The wizard log is " + logFile);
  }

  private static void install(Wizard wizard) throws Exception {
    AMInstallation variables = addInstallation(wizard, "AMVariables", "preGUI");
    for (int i = 0; i < DB_LABELS.length; i++) {
      wizard.setOption("DBMessages." + DB_LABELS[i][0], DB_LABELS[i][1]);
    }
    Vector defaults = new Vector();
    for (int i = 0; i < PANELS.length; i++) {
      String[] fields = new String[PANELS[i].length - 1];
      System.arraycopy(PANELS[i], 1, fields, 0, fields.length);
      UserInputPanel panel = new UserInputPanel(fields);
      for (int j = 0; j < fields.length; j++) {
        String value = wizard.getOption(PANELS[i][0] + "." + fields[j]);
        if (value != null) {
          panel.getFields()[j].setValue(value);
        } else if (hasProperty(variables, fields[j])) {
          // The field's default in the installer's definition, shown once preGUI has run.
          panel.getFields()[j].setValue("$W(AMVariables." + fields[j] + ")");
          defaults.add(panel.getFields()[j]);
        }
      }
      wizard.addBean(PANELS[i][0], panel);
    }
    AMValidateDatabase validateDatabase = new AMValidateDatabase();
    validateDatabase.setAliasPanel("false");
    wizard.addBean("AMValidateDatabase", validateDatabase);
    addInstallation(wizard, "AMValidateContainerSettings", "validateContainerSettings");
    addInstallation(wizard, "AMPostGUI", "postGUI");

    wizard.execute("AMVariables");
    for (int i = 0; i < defaults.size(); i++) {
      UserInputField field = (UserInputField) defaults.get(i);
      if (field.getValue().equals("$W(AMVariables." + field.getName() + ")")) {
        field.setValue(wizard.resolveString(field.getValue()));
      }
    }
    if ("CTGEM2174I".equals(variables.getMessageID())) {
      // A newer level is installed: the installer shows the message and goes no further.
      printValues(wizard, variables);
      return;
    }
    wizard.execute("AMValidateDatabase");
    UserInputField containerType = ((UserInputPanel) wizard.findWizardBean("ContainerSelection")).getFields()[0];
    InstallEmbeddedWAS embeddedWAS = null;
    if ("eWAS".equals(containerType.getValue()) && !"noaction".equals(variables.getModifiedInstallType())) {
      embeddedWAS = new InstallEmbeddedWAS();
      embeddedWAS.setDescription("Installing the embedded application server");
      wizard.addBean("InstallEmbeddedWAS", embeddedWAS);
      wizard.execute("InstallEmbeddedWAS");
      variables.setWASLocation(embeddedWAS.getInstallationLocation());
      variables.setWASProfileLocation(embeddedWAS.getProfileLocation());
      variables.setWASCellName(embeddedWAS.getCellName());
      variables.setWASNodeName(embeddedWAS.getNodeName());
    }
    wizard.execute("AMValidateContainerSettings");
    wizard.execute("AMPostGUI");

    printValues(wizard, variables);
    if (!"true".equals(validateDatabase.getValidInput())) {
      print(wizard, "AMValidateDatabase", "ErrorMessage");
    }
    if (embeddedWAS != null && !"true".equals(embeddedWAS.getInstalled())) {
      print(wizard, "InstallEmbeddedWAS", "InstallationErrorCode");
    }
    if ("install".equals(variables.getModifiedInstallType())) {
      // Record what an uninstall reads, as the installer's later steps would.
      File properties = new File(variables.getInstallLocation(), "install/AMInstall.properties");
      properties.getParentFile().mkdirs();
      properties.createNewFile();
      Map values = new HashMap();
      for (int i = 1; i < UNINSTALL_VALUES.length; i++) {
        values.put(UNINSTALL_VALUES[i][1], wizard.resolveString("$W(AMVariables." + UNINSTALL_VALUES[i][0] + ")"));
      }
      Utility.mergePropertyFiles(properties.getPath(), values, variables);
    }
  }

  private static AMInstallation addInstallation(Wizard wizard, String id, String installTime) {
    AMInstallation bean = new AMInstallation();
    bean.setInstallTime(installTime);
    wizard.addBean(id, bean);
    return bean;
  }

  private static boolean hasProperty(Object bean, String property) {
    try {
      bean.getClass().getMethod("get" + property, new Class[0]);
      return true;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  /**
   * Prints the AMVariables values, and the level message when there is one.
   */
  private static void printValues(Wizard wizard, AMInstallation variables) {
    for (int i = 0; i < INSTALL_VALUES.length; i++) {
      print(wizard, "AMVariables", INSTALL_VALUES[i]);
    }
    if (variables.getMessageID().startsWith("CTGEM")) {
      System.out.println("MessageID: " + wizard.resolveString("$L(" + MESSAGES + ", " + variables.getMessageID() + ")"));
    }
  }

  /**
   * Prints the bean's value with its messages resolved to text, a line for each line break.
   */
  private static void print(Wizard wizard, String id, String property) {
    String value = wizard.resolveString(wizard.resolveString("$W(" + id + "." + property + ")"));
    System.out.println(property + ": " + value.replaceAll("\\s*<br>\\s*", "\n    "));
  }
}
