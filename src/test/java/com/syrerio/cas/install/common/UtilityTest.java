/*
 * JUnit tests of Utility's static helpers, run against a real wizard whose log goes to an
 * in-memory buffer so that logged text can be asserted. A Utility registered as bean "logger" is
 * passed wherever a helper takes a logger. Files are made in a temporary folder, and the command
 * tests run sh, so they need a UNIX shell.
 */
package com.syrerio.cas.install.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputPanel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Wizard wizard = new Wizard();
    private Utility logger = new Utility();
    private ByteArrayOutputStream logged = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // Autoflush puts each logged line in the buffer before the asserts read it.
        wizard.setLog(new PrintStream(logged, true));
        wizard.addBean("logger", logger);
    }

    public static void write(File file, String text) throws Exception {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    @Test
    public void propertyFilesAreReadWrittenAndMerged() throws Exception {
        // The folders do not exist yet, so setPropValue must create them along with the file.
        String created = new File(tmp.getRoot(), "new/dir/am.properties").getPath();
        assertTrue(Utility.setPropValue(created, "ARS.port.base", "9511"));
        assertEquals("9511", Utility.getPropValue(created, "ARS.port.base"));
        assertNull(Utility.getPropValue(created, "missing"));

        File target = tmp.newFile("target.properties");
        // The Windows path must come back with its backslashes, which java.util.Properties would
        // drop as escapes.
        write(target, "WASLocation=C:\\Program Files\\IBM\\WebSphere\nport=1\nold=x\n");
        File override = tmp.newFile("override.properties");
        write(override, "port=2\nadded=y\n");
        // The merge expected: override values win (port 1 becomes 2), updates add keys, and
        // removals drop "old" even though the updates also set it.
        Map updates = new HashMap();
        updates.put("set", "z");
        updates.put("old", "not set");
        Map removals = new HashMap();
        removals.put("old", "");
        assertTrue(Utility.mergePropertyFiles(target.getPath(), override.getPath(), updates, removals, logger));

        Properties merged = new UnescapedProperties();
        merged.load(new FileInputStream(target));
        assertEquals("C:\\Program Files\\IBM\\WebSphere", merged.getProperty("WASLocation"));
        assertEquals("2", merged.getProperty("port"));
        assertEquals("y", merged.getProperty("added"));
        assertEquals("z", merged.getProperty("set"));
        assertNull(merged.getProperty("old"));
        assertTrue(logged.toString().indexOf("restoring port: 1->2") >= 0);
        // The count of this process's open descriptors, read from /proc/self/fd on Linux, must be
        // the same after a second merge, so the merge closes every stream it opens.
        int open = new File("/proc/self/fd").list().length;
        assertTrue(Utility.mergePropertyFiles(target.getPath(), override.getPath(), updates, removals, logger));
        assertEquals(open, new File("/proc/self/fd").list().length);

        // A missing target with no override file gives false.
        assertFalse(Utility.mergePropertyFiles(tmp.getRoot() + "/missing", null, updates, null, logger));
    }

    @Test
    public void passwordsAreEncryptedAndDecrypted() {
        String encrypted = Utility.encrypt("s3cret pass");
        assertFalse(encrypted.indexOf("s3cret") >= 0);
        assertEquals("s3cret pass", Utility.decrypt(encrypted, logger));
        // Text that is not encrypt's output gives "DecryptionFailure" instead of an exception;
        // blank input encrypts to "" and null decrypts to "".
        assertEquals("DecryptionFailure", Utility.decrypt("not its output!", logger));
        assertEquals("", Utility.encrypt("  "));
        assertEquals("", Utility.decrypt(null));
    }

    /**
     * The timeout ends the test if a command never returns.
     */
    @Test(timeout = 20000)
    public void commandsRunWithTheirOutputCapturedAndLogged() {
        // Exit code 3 and a "-password" argument let the test check both the failure result and
        // the masking in the log.
        String[] command = {"sh", "-c", "echo out; echo err >&2; exit 3", "-password", "hidden"};
        CommandReturnBundle crb = Utility.executeCommand(command);
        assertEquals(3, crb.getErrorCode());
        assertEquals("out\n", crb.commandStdOut);
        assertEquals("err\n", crb.commandStdErr);
        // About 200000 characters on stderr, more than a pipe buffer usually holds, must be
        // captured in full while stdout stays apart.
        crb = Utility.executeCommand(new String[] {"sh", "-c", "head -c 200000 /dev/zero | tr '\\000' e >&2; echo out"});
        assertEquals("out\n", crb.commandStdOut);
        assertEquals(200001, crb.commandStdErr.length());

        assertFalse(Utility.executeUnixCommand(command, wizard));
        String log = logged.toString();
        // The value after "-password" is logged as ****** and the real one appears nowhere in the
        // log.
        assertTrue(log.indexOf("-password ******) returned 3") >= 0);
        assertFalse(log.indexOf("hidden") >= 0);
        assertTrue(log.indexOf("err, Wizard, Standard error from command:\nerr") >= 0);
        assertTrue(Utility.executeWindowsCommand("echo one line", wizard));
        assertTrue(logged.toString().indexOf("Standard output from command:\none line") >= 0);
    }

    @Test
    public void inputChecksFindWhatIsNotAllowed() throws Exception {
        assertNull(Utility.checkForUnsupportedPasswordChars("pass_word-1"));
        // Each unsupported character is reported once, with ; and < as HTML entities: the two
        // semicolons give a single "&#59;".
        assertEquals("[  ] &#59; &lt; ", Utility.checkForUnsupportedPasswordChars("a b;c<d;"));
        assertNull(Utility.validateContextRoot("/AgentMgr"));
        // The leading slash is accepted, but a later slash is reported along with the semicolon.
        assertEquals("/ &#59; ", Utility.validateContextRoot("/a/b;"));
        assertTrue(Utility.isValidPort("65535"));
        assertFalse(Utility.isValidPort("0"));
        assertFalse(Utility.isValidPort("port"));
        assertTrue(Utility.isIpAddress("10.0.0.1"));
        assertFalse(Utility.isIpAddress("host.example.com"));

        // Port 0 binds any free port, which must then read as unavailable while held.
        ServerSocket held = new ServerSocket(0);
        assertFalse(Utility.isPortAvailable(held.getLocalPort()));
        held.close();

        FileService fs = new FileService();
        File fresh = new File(tmp.getRoot(), "fresh");
        // A folder that does not exist is accepted and the check does not create it; a plain file,
        // or a path below one, is refused.
        assertTrue(Utility.validateDirectoryName(fresh.getPath(), fs, logger));
        assertFalse(fresh.exists());
        assertTrue(Utility.validateDirectoryName(tmp.getRoot().getPath(), fs, logger));
        File file = tmp.newFile("plain");
        assertFalse(Utility.validateDirectoryName(file.getPath(), fs, logger));
        assertFalse(Utility.validateDirectoryName(file.getPath() + "/below", fs, logger));
    }

    @Test
    public void valuesAreExtractedAndSetOnBeans() throws Exception {
        File script = tmp.newFile("GenerateCertificates.sh");
        write(script, "WAS_HOME=/opt/was\nCA_NAME=\n");
        assertEquals("/opt/was", Utility.extractValueFromFile(script.getPath(), "WAS_HOME="));
        // An empty value after the prefix falls back to the given default; a missing file gives
        // null.
        assertEquals("AgentManagerCA", Utility.extractValueFromFile(script.getPath(), "CA_NAME=", "AgentManagerCA"));
        assertNull(Utility.extractValueFromFile(tmp.getRoot() + "/missing", "WAS_HOME="));

        UserInputPanel panel = new UserInputPanel(new String[] {"DBName"});
        wizard.addBean("DBInfoLocal", panel);
        Utility.setUserInputPanelField("DBInfoLocal", "DBName", "AMDB", logger);
        assertEquals("AMDB", panel.getFields()[0].getValue());
        // An unknown field is only logged, not thrown.
        Utility.setUserInputPanelField("DBInfoLocal", "DBPort", "50000", logger);
        assertTrue(logged.toString().indexOf("Unable to find field DBPort") >= 0);

        UserInputField field = new UserInputField("password");
        wizard.addBean("field", field);
        Utility.setBeanValue("field", "value", "pw", logger, false);
        assertEquals("pw", field.getValue());
        // The log shows ** in place of the value set.
        assertTrue(logged.toString().indexOf("Invoking field.setValue(**)") >= 0);
        // No bean has this ID in this wizard, so the call only logs.
        Utility.setBeanValue("AMVariables", "value", "pw", logger);
        assertTrue(logged.toString().indexOf("Unable to get bean with ID [AMVariables]") >= 0);
    }
}
