/*
 * Tests the embedded application-server install action by running it through a Wizard whose log,
 * temp directory and install location all point into a JUnit temporary folder. Each test executes
 * the bean under the id "InstallEmbeddedWAS", then checks its error code, its installed flag, and
 * the files or log lines it leaves. Failure cases point the archive provider at a directory that
 * holds no archive, a corrupt one, or an edited copy of the built archive, by way of a system
 * property. The @After method points that property back at the built archive's directory.
 */
package com.syrerio.cas.install.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallEmbeddedWASTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * JUnit builds a new instance for each test, so this runs before that test can redirect the
   * archive directory and names the built archive that restoreArchiveDir and useArchive rely on.
   */
  private String builtArchive = EmbeddedWASArchiveProvider.getInstance().getArchiveFilePath(null);
  private Wizard wizard = new Wizard();
  private InstallEmbeddedWAS bean = new InstallEmbeddedWAS();
  private ByteArrayOutputStream logged = new ByteArrayOutputStream();

  @Before
  public void setUp() throws Exception {
    // Autoflush pushes every logged line into the buffer at once, which tests later search with
    // logged.toString().
    wizard.setLog(new PrintStream(logged, true));
    wizard.setTempDirectory(tmp.newFolder("temp").getPath());
    wizard.setProductProperty("installLocation", new File(tmp.getRoot(), "AgentManager").getPath());
    // addBean also hands the wizard to the action, which execute needs before the bean can reach
    // services or the log.
    wizard.addBean("InstallEmbeddedWAS", bean);
  }

  @After
  public void restoreArchiveDir() {
    // This runs after every test, including one that fails midway, so a redirected archive
    // directory never carries over to the next test.
    System.setProperty(EmbeddedWASArchiveProvider.ARCHIVE_DIR_PROPERTY, new File(builtArchive).getParent());
  }

  /**
   * Points the provider at a copy of the built archive in which the entries below prefix are
   * replaced by one entry of that name with the content, or left out when content is null.
   */
  private void useArchive(String prefix, String content) throws Exception {
    // newFolder fails if "archives" already exists, so useArchive can run only once per test.
    File dir = tmp.newFolder("archives");
    ZipFile in = new ZipFile(builtArchive);
    // The copy keeps the built archive's file name, because only the directory the provider
    // searches is changed.
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, new File(builtArchive).getName())));
    for (Enumeration e = in.entries(); e.hasMoreElements();) {
      ZipEntry entry = (ZipEntry) e.nextElement();
      // For example, the prefix "server/profileTemplates/" drops every template entry, and with
      // null content nothing takes their place.
      if (!entry.getName().startsWith(prefix)) {
        // A fresh entry carries only the name, so ZipOutputStream works out the sizes and CRC for
        // the rewritten data instead of taking them from the original entry.
        out.putNextEntry(new ZipEntry(entry.getName()));
        InputStream data = in.getInputStream(entry);
        out.write(data.readAllBytes());
        data.close();
      }
    }
    if (content != null) {
      out.putNextEntry(new ZipEntry(prefix));
      out.write(content.getBytes());
    }
    out.close();
    in.close();
    // The property is set only after both archives are closed, so the provider sees a complete
    // file.
    System.setProperty(EmbeddedWASArchiveProvider.ARCHIVE_DIR_PROPERTY, dir.getPath());
  }

  private void assertFails(String errorCode) {
    wizard.execute("InstallEmbeddedWAS");
    // A failed install shows up through the error code and an installed flag of "false"; no
    // exception is thrown.
    assertEquals(errorCode, bean.getInstallationErrorCode());
    assertEquals("false", bean.getInstalled());
  }

  @Test
  public void installsTheServerAndCreatesTheProfile() {
    wizard.execute("InstallEmbeddedWAS");

    // "0" is the error code of a successful install.
    assertEquals("0", bean.getInstallationErrorCode());
    assertEquals("true", bean.getInstalled());
    File server = new File(tmp.getRoot(), "AgentManager/AppServer");
    assertEquals(server.getAbsolutePath(), bean.getInstallationLocation());
    assertEquals(server.getAbsolutePath() + File.separator + "agentmanager", bean.getProfileLocation());
    assertTrue(new File(server, "lib/j2ee.jar").isFile());
    // The script must keep its execute permission through extraction.
    assertTrue(new File(bean.getProfileLocation(), "bin/wsadmin.sh").canExecute());
    assertTrue(new File(bean.getProfileLocation(),
        "config/cells/AgentManagerCell/nodes/AgentManagerNode/servers/server1").isDirectory());
    // The extracted server must not be left behind in the wizard's temp directory.
    assertFalse(new File(tmp.getRoot(), "temp/AppServer").exists());
  }

  @Test
  public void aMissingOrCorruptArchiveIsAZipError() throws Exception {
    // An empty folder means the archive is missing.
    System.setProperty(EmbeddedWASArchiveProvider.ARCHIVE_DIR_PROPERTY, tmp.newFolder("empty").getPath());
    assertFails(InstallEmbeddedWAS.EWAS_ZIP_ERROR);

    File corrupt = new File(tmp.newFolder("corrupt"), new File(builtArchive).getName());
    FileOutputStream out = new FileOutputStream(corrupt);
    out.write("not a zip archive".getBytes());
    out.close();
    System.setProperty(EmbeddedWASArchiveProvider.ARCHIVE_DIR_PROPERTY, corrupt.getParent());
    assertFails(InstallEmbeddedWAS.EWAS_ZIP_ERROR);
  }

  @Test
  public void anotherVersionIsRefused() throws Exception {
    useArchive("server/properties/version/product.txt", "Name Embedded\nVersion 6.0.2.1\nID embeddedEXPRESS\n");
    assertFails(InstallEmbeddedWAS.EWAS_INVALID_VERSION_ERROR);
    assertTrue(logged.toString().indexOf("checkVersionValid eWAS v 6.0.2.1") >= 0);
  }

  @Test
  public void aFailingProfileCreationIsReported() throws Exception {
    // Removing every template entry makes profile creation fail.
    useArchive("server/profileTemplates/", null);
    assertFails(InstallEmbeddedWAS.EWAS_PROFILE_CREATION_ERROR);
    assertTrue(logged.toString().indexOf("the profile template") >= 0);
  }

  @Test
  public void buildGivesEveryHelperClassAndTheProductService() throws Exception {
    WizardBuilderSupport support = new WizardBuilderSupport();
    bean.build(support);
    new AMInfo().build(support);

    // The 19 classes are those listed by the bean and by AMInfo together; the loop checks that
    // each name loads.
    assertEquals(19, support.getClasses().size());
    for (Iterator it = support.getClasses().iterator(); it.hasNext();) {
      Class.forName((String) it.next());
    }
    assertTrue(support.getRequiredServices().contains("productService"));
  }
}
