/*
 * Checks WebSphereInfo against installations built in a temporary folder, where an executable
 * bin/versionInfo.sh prints fixed text and some roots also hold profile, cell, node and server
 * directories. The tests read the product version, ID and type from the printed sections, and they
 * expect an IOException when no section is printed. They walk the profile hierarchy through the
 * tree helper, which flattens an Info and all its children into one string so a whole hierarchy is
 * compared in a single assertion.
 */
package com.syrerio.cas.install.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebSphereInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * An installation whose versionInfo script prints the output.
     */
    private File installation(String output) throws Exception {
        // Each call gets its own folder, so a test that builds several installations never
        // overwrites an earlier script.
        File root = tmp.newFolder();
        File script = new File(root, "bin/versionInfo.sh");
        script.getParentFile().mkdirs();
        // The quoted heredoc delimiter makes the shell print the text verbatim, with no variable
        // expansion; the output must end with a newline so that END stands on a line of its own,
        // which holds for the empty output too.
        UtilityTest.write(script, "#!/bin/sh\ncat <<'END'\n" + output + "END\n");
        // The script is marked executable so that it can be run as a command.
        script.setExecutable(true);
        return root;
    }

    private static void mkdirs(File root, String path) {
        new File(root, path).mkdirs();
    }

    /**
     * Renders type:name, then, only when getChildren is not null, each child followed by a space
     * inside parentheses; a leaf with null children gets no parentheses, so a node holding one
     * server gives node:n(server:s1 ).
     */
    private static String tree(WebSphereInfo.Info info) {
        StringBuffer text = new StringBuffer(info.getType() + ":" + info.getName());
        Iterator children = info.getChildren();
        if (children != null) {
            text.append("(");
            while (children.hasNext()) {
                text.append(tree((WebSphereInfo.Info) children.next())).append(" ");
            }
            text.append(")");
        }
        return text.toString();
    }

    @Test
    public void theApplicationServerSectionGivesTheVersion() throws Exception {
        // The output has two sections, and the assertions show that the values come from the
        // Application Server section and not from the first section printed.
        WebSphereInfo info = new WebSphereInfo(installation("Installed Product\nName Update Installer\nVersion 7.0.0.1\nID UPDI\n"
                + "Installed Product\nName Application Server\nVersion 6.0.2.5\nID BASE\nBuild Level cf050\n").getPath());
        assertEquals("6.0.2.5", info.getProductVersion());
        assertEquals(6.0, info.getProductVersionDouble(), 0.0);
        assertEquals("BASE", info.getProductID());
        assertEquals(WebSphereInfo.WAS, info.getWAStype());
        assertFalse(info.isBobcat());

        info = new WebSphereInfo(installation("Installed Product\nName Embedded\nVersion 6.1.0.9\nID embeddedEXPRESS\n").getPath());
        assertEquals(WebSphereInfo.EWAS, info.getWAStype());
        assertEquals(6.1, info.getProductVersionDouble(), 0.0);
    }

    @Test
    public void outputWithoutASectionIsAnError() throws Exception {
        // Both empty output and text without an Installed Product header must fail.
        String[] outputs = {"", "Nothing is installed\n"};
        for (int i = 0; i < outputs.length; i++) {
            try {
                // Whether the constructor or getProductVersion throws, the catch checks only the
                // message prefix.
                new WebSphereInfo(installation(outputs[i]).getPath()).getProductVersion();
                fail("no section in \"" + outputs[i] + "\"");
            } catch (IOException e) {
                assertTrue(e.getMessage().startsWith("Parsing versionInfo output error"));
            }
        }
    }

    @Test
    public void profilesCellsNodesAndServersAreFound() throws Exception {
        File root = installation("Installed Product\nName Application Server\nVersion 6.1.0.0\nID ND\n");
        // The directories are made out of name order, yet the assertions expect p1 before p2 and
        // n1 before n2; profiles/logs has no config tree and is not listed.
        mkdirs(root, "profiles/p2/config/cells/c/nodes/n/servers/s1");
        mkdirs(root, "profiles/p1/config/cells/c/nodes/n2/servers/s2");
        mkdirs(root, "profiles/p1/config/cells/c/nodes/n1/servers/s1");
        mkdirs(root, "profiles/logs");
        WebSphereInfo info = new WebSphereInfo(root.getPath());

        Iterator profiles = info.getProfiles();
        assertEquals("profile:p1(cell:c(node:n1(server:s1 ) node:n2(server:s2 ) ) )", tree((WebSphereInfo.Info) profiles.next()));
        assertEquals("p2", ((WebSphereInfo.Info) profiles.next()).getName());
        assertFalse(profiles.hasNext());
        // This layout has no default profile, so the getter returns null.
        assertNull(info.getProfileDefault());
        // getProfile takes a profile directory path and builds the same tree for that one profile.
        assertEquals("profile:p2(cell:c(node:n(server:s1 ) ) )", tree(info.getProfile(root + "/profiles/p2")));
    }

    @Test
    public void aBobcatInstallationHasOneDefaultProfile() throws Exception {
        File root = installation("Installed Product\nName Embedded\nVersion 5.1.1.3\nID embeddedEXPRESS\n");
        // Here the config tree sits directly under the root, with no profiles directory, and it is
        // reported as the single profile named default.
        mkdirs(root, "config/cells/cell/nodes/node/servers/server1");
        WebSphereInfo info = new WebSphereInfo(root.getPath());

        assertEquals(WebSphereInfo.BOBCAT, info.getWAStype());
        assertTrue(info.isBobcat());
        assertEquals("profile:default(cell:cell(node:node(server:server1 ) ) )", tree(info.getProfileDefault()));
    }
}
