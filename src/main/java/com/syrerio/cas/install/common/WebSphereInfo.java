/*
 * Inspects an application server installation under a root directory. It runs the server's
 * versionInfo script to learn the product version and ID, and walks the
 * profiles/config/cells/nodes/servers directories to build a tree of Info objects. Version data
 * and the profile map are computed on the first getter that needs them and then cached in the
 * instance, and the synchronized getters and helpers keep each run to at most once. getWAStype and
 * isBobcat classify the install from the cached ID and the major.minor number, while getProfile
 * scans one given profile path on every call without caching.
 */
package com.syrerio.cas.install.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class WebSphereInfo {
	private static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n" + "(C)Copyright IBM Corporation 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	/**
	 * Node of the profile/cell/node/server tree; scanChildren fills children keyed by directory
	 * name, so getChildren iterates them in sorted name order.
	 */
	public static class Info {
		private static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n" + "(C)Copyright IBM Corporation 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

		String name;

		String type;

		TreeMap children;// this info's children and their names

		Info(String name, String type) {
			this.name = name;
			this.type = type;
			// Server nodes are leaves and get no map, which is why getChildren returns null for
			// them rather than an empty iterator.
			if (type.compareTo(INFO_TYPE_SERVER) != 0) {
				children = new TreeMap();
			}
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public Iterator getChildren() {
			if (children == null) {
				return null;
			}
			return children.values().iterator();
		}
	}

	public static class Directory {
		private static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n" + "(C)Copyright IBM Corporation 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

		String name;

		String type;

		TreeMap files;
	}

	public static final String INFO_TYPE_PROFILE = "profile";

	public static final String INFO_TYPE_CELL = "cell";

	public static final String INFO_TYPE_NODE = "node";

	public static final String INFO_TYPE_SERVER = "server";

	public static final String PROFILE_default = "default";

	private static final String INFO_HEAD = "Installed Product";

	private static final String INFO_NAME = "Name";

	private static final String INFO_VERSION = "Version";

	private static final String INFO_ID = "ID";

	private static final String INFO_EMBEDDED = "embedded";

	private static final String INFO_APPSERTOK = "ApplicationServer";

	public static final String WAS = "WAS";

	public static final String EWAS = "eWAS";

	public static final String BOBCAT = "Bobcat";

	private static final String SUBPATH_profiles = "profiles";

	private static final String SUBPATH_config = "config";

	private static final String SUBPATH_cells = "cells";

	private static final String SUBPATH_nodes = "nodes";

	private static final String SUBPATH_servers = "servers";

	private static final String SCRIPT_versionInfo = "versionInfo";

	// forces English output of the versionInfo script
	private static final String versionInfoCmdFind = "-Dwas.install.root";

	private static final String versionInfoCmdInsert = "-Duser.language=en ";

	/**
	 * Normalized once in the constructor; later paths are built by appending names such as "bin",
	 * "profiles" or "config" directly to it.
	 */
	private String sWSpath;// path to the basic WebSphere

	private String productVersion = null;// e.g. "6.0.0.9a"

	/**
	 * Derived from the first two dot-separated parts of productVersion, or -1.0 when those do not
	 * parse.
	 */
	private double productVersionDouble;// e.g. 6.0

	private String productID;// e.g. "embedded:AppServer"

	/**
	 * Filled on the first getProfiles or getProfileDefault call; the TreeMap keeps iteration in
	 * profile-name order.
	 */
	private TreeMap profInfo;// profile names mapped to profile Info objects

	public WebSphereInfo(String webspath) {
		sWSpath = CommandCenterUtils.normalizeDir(webspath);
	}

	public synchronized String getProductVersion() throws IOException {
		if (productVersion == null) {
			i_runVersionInfo();
		}
		return productVersion;
	}

	public synchronized double getProductVersionDouble() throws IOException {
		if (productVersion == null) {
			i_runVersionInfo();
		}
		return productVersionDouble;
	}

	public synchronized String getProductID() throws IOException {
		if (productID == null) {
			i_runVersionInfo();
		}
		return productID;
	}

	public synchronized String getWAStype() throws IOException {
		if (productID == null) {
			i_runVersionInfo();
		}

		// Embedded IDs are split by version: below 6.0 is BOBCAT, 6.0 and up is EWAS, and any
		// other ID is WAS. For example, ID "embedded:AppServer" with version 5.1 gives BOBCAT. A
		// version that failed to parse is stored as -1.0, so it also counts as below 6.0.
		if (productID.indexOf(INFO_EMBEDDED) >= 0) {
			if (productVersionDouble < 6.0) {
				return BOBCAT;
			}
			return EWAS;
		}

		return WAS;
	}

	public synchronized boolean isBobcat() throws IOException {
		if (productVersion == null) {
			i_runVersionInfo();
		}
		// Same test as the BOBCAT case of getWAStype but guarded on productVersion;
		// i_runVersionInfo sets and clears both fields together, so either guard loads both.
		return productID.indexOf(INFO_EMBEDDED) >= 0 && productVersionDouble < 6.0;
	}

	/**
	 * Each call rescans <profilePath>/config/cells and names the profile after the last path
	 * component; nothing is cached or locked.
	 */
	public Info getProfile(String profilePath) throws IOException {
		Info profile = new Info(new File(profilePath).getName(), INFO_TYPE_PROFILE);
		scanChildren(profile, new StringBuffer().append(CommandCenterUtils.normalizeDir(profilePath)).append(SUBPATH_config).append(File.separator).append(SUBPATH_cells).toString());
		return profile;
	}

	public synchronized Iterator getProfiles() throws IOException {
		if (profInfo == null) {
			i_runProfileInfo();
		}
		return profInfo.values().iterator();
	}

	public synchronized Info getProfileDefault() throws IOException {
		if (profInfo == null) {
			i_runProfileInfo();
		}
		// Null when no profile was found under the name "default".
		return (Info) profInfo.get(PROFILE_default);
	}

	/**
	 * The recheck under the lock means the script runs once. A failed parse leaves nothing cached.
	 */
	private synchronized void i_runVersionInfo() throws IOException {
		if (productVersion != null)
			return;

		CommandCenter cc = PlatformUtilities.getCommandCenter();
		// The script path is <root>bin<sep>versionInfo plus the default script extension reported
		// by the command center.
		String sDir = new StringBuffer().append(sWSpath).append("bin").toString();
		String scriptToExec = new StringBuffer().append(sDir).append(File.separatorChar).append(SCRIPT_versionInfo).append(cc.getInfo().getDefaultScriptExtension())
				.toString();

		// The temp file is created in bin before it is known whether the script needs patching, and
		// deleted once the script has run.
		File tempScript = File.createTempFile("wsi", cc.getInfo().getDefaultScriptExtension(), new File(sDir));

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(scriptToExec);
			byte[] bBuf = new byte[fis.available()];
			fis.read(bBuf);

			StringBuffer sbNew = new StringBuffer();
			String sOld = new String(bBuf);
			int iPtrPrev = 0;
			// Inserts the language option before every occurrence of the marker, e.g. "java
			// -Dwas.install.root=X" becomes "java -Duser.language=en -Dwas.install.root=X". Each
			// pass copies text up to the match, appends the option, and leaves the match itself to
			// the next copied segment. If the marker is absent, the original script runs
			// unpatched.
			int iPtr = sOld.indexOf(versionInfoCmdFind);
			if (iPtr >= 0) {
				do {
					sbNew.append(sOld.substring(iPtrPrev, iPtr));
					iPtrPrev = iPtr;
					sbNew.append(versionInfoCmdInsert);
					iPtr = sOld.indexOf(versionInfoCmdFind, iPtr + 1);
				} while (iPtr >= 0);
				sbNew.append(sOld.substring(iPtrPrev));

				// The patched copy replaces the script to run and is marked executable, since a
				// freshly created temp file need not be.
				fos = new FileOutputStream(tempScript);
				fos.write(new String(sbNew).getBytes());
				fos.flush();
				fos.close();
				fos = null;
				scriptToExec = tempScript.getAbsolutePath();
				cc.setExecutable(scriptToExec, true);
			}

			// Runs with no arguments and bin as the working directory.
			CommandReturnBundle crb = cc.executeScript(scriptToExec, null, sDir);

			CommandCenterUtils.checkCommandReturnBundle("versionInfo command failed", crb);

			Vector vVersions = new Vector();

			if (crb.commandStdOut == null || crb.commandStdOut.length() == 0)
				throw new IOException("Parsing versionInfo output error: empty command output");
			// Splits stdout into sections, each starting at an "Installed Product" header; the
			// last section runs to the end of the output, signalled by iPtrNext becoming -1.
			int iPtrNext = crb.commandStdOut.indexOf(INFO_HEAD);

			while (iPtrNext >= 0) {
				iPtr = iPtrNext;
				iPtrNext = crb.commandStdOut.indexOf(INFO_HEAD, iPtr + INFO_HEAD.length());
				vVersions.add(i_readVersionInfoSection(crb.commandStdOut, iPtr, iPtrNext));
			}

			// A single section is taken as-is whatever its name; with several, the first whose
			// name contains "ApplicationServer" and has both a version and an ID wins.
			if (vVersions.size() == 1) {
				String vi[] = (String[]) vVersions.elementAt(0);
				productVersion = vi[1];
				productID = vi[2];
			} else {
				for (int i = 0; i < vVersions.size(); i++) {
					String vi[] = (String[]) vVersions.elementAt(i);
					if (vi[0] != null && vi[0].indexOf(INFO_APPSERTOK) >= 0) {
						productVersion = vi[1];
						productID = vi[2];
						if (productVersion != null && productID != null)
							break;
					}
				}
			}

			// Clearing both fields leaves the cache empty, so the next getter runs the script
			// again.
			if (productVersion == null || productID == null) {
				productVersion = productID = null;
				throw new IOException("Parsing versionInfo output error: cannot find " + INFO_HEAD);
			}

			try {
				String sVer = productVersion;
				iPtr = sVer.indexOf('.');
				if (iPtr >= 0) {
					iPtr = sVer.indexOf('.', iPtr + 1);
				}
				if (iPtr >= 0) {
					sVer = sVer.substring(0, iPtr);
				}
				productVersionDouble = Double.parseDouble(sVer);
			} catch (Throwable th) {
				productVersionDouble = -1.0;
			}
		} finally {
			if (fos != null) {
				fos.flush();
				fos.close();
			}

			if (fis != null)
				fis.close();
			// Runs on every path once the temp file exists, including parse failures.
			tempScript.delete();
		}
	}

	/**
	 * Returns {name, version, ID}, any of which may be null. Tokens split on whitespace; "Name"
	 * starts collecting the following tokens into the name, joined without spaces, until "Version"
	 * or "ID", each of which takes the single next token as its value.
	 */
	private String[] i_readVersionInfoSection(String info, int beginIdx, int endIdx) {
		String retVal[] = new String[3];

		// For the last section endIdx is -1, which is below beginIdx and selects the rest of the
		// text.
		String section = (endIdx >= beginIdx) ? info.substring(beginIdx, endIdx) : info.substring(beginIdx);

		StringTokenizer st = new StringTokenizer(section);
		boolean bNameGoing = false;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.compareTo(INFO_NAME) == 0) {
				bNameGoing = true;
			} else if (token.compareTo(INFO_VERSION) == 0) {
				bNameGoing = false;
				if (st.hasMoreTokens()) {
					retVal[1] = st.nextToken();
				}
			} else if (token.compareTo(INFO_ID) == 0) {
				bNameGoing = false;
				if (st.hasMoreTokens()) {
					retVal[2] = st.nextToken();
				}
			} else if (bNameGoing) {
				if (st.hasMoreTokens()) {
					retVal[0] = new StringBuffer().append(retVal[0]).append(token).toString();
				}
			}
		}

		return retVal;
	}

	private synchronized void i_runProfileInfo() throws IOException {
		if (profInfo != null)
			return;
		// Assigned before scanning, so the check above stops any later call from rescanning.
		profInfo = new TreeMap();

		// BOBCAT installs have no profiles directory: the one profile, named "default", comes from
		// <root>config/cells and exists only if that directory does.
		if (isBobcat()) {
			String sCellPath = new StringBuffer().append(sWSpath).append(SUBPATH_config).append(File.separator).append(SUBPATH_cells).toString();
			if (new File(sCellPath).exists()) {
				Info profile = new Info(PROFILE_default, INFO_TYPE_PROFILE);
				scanChildren(profile, sCellPath);
				profInfo.put(profile.getName(), profile);
			}
		} else {
			String sProfPath = new StringBuffer().append(sWSpath).append(SUBPATH_profiles).append(File.separator).toString();
			// Every entry under profiles that has a config/cells subdirectory becomes a profile
			// keyed by its name; an empty or unreadable profiles directory leaves the map empty.
			File[] afile = new File(sProfPath).listFiles();
			if (afile == null || afile.length == 0)
				return;
			for (int i = 0; i < afile.length; i++) {
				String sCellPath = new StringBuffer().append(sProfPath).append(afile[i].getName()).append(File.separator).append(SUBPATH_config).append(File.separator).append(SUBPATH_cells).toString();
				if (new File(sCellPath).exists()) {
					Info profile = new Info(afile[i].getName(), INFO_TYPE_PROFILE);
					scanChildren(profile, sCellPath);
					profInfo.put(profile.getName(), profile);
				}
			}
		}
	}

	/**
	 * Recursive descent keyed on the parent's type: a profile's entries are cells, each scanned at
	 * <cell>/nodes; a cell's entries are nodes, scanned at <node>/servers; a node's entries are
	 * servers and are not descended into. The path is the directory whose entries become the
	 * children, e.g. .../config/cells for a profile.
	 */
	private void scanChildren(Info parent, String path) {
		String childSubPath = null;
		String childType = null;
		if (parent.getType().compareTo(INFO_TYPE_PROFILE) == 0) {
			childType = INFO_TYPE_CELL;
			childSubPath = SUBPATH_nodes;
		} else if (parent.getType().compareTo(INFO_TYPE_CELL) == 0) {
			childType = INFO_TYPE_NODE;
			childSubPath = SUBPATH_servers;
		} else if (parent.getType().compareTo(INFO_TYPE_NODE) == 0) {
			childType = INFO_TYPE_SERVER;
		}
		// listFiles returns null for a missing path or a non-directory, so such a parent keeps an
		// empty child map; plain files are added as children just like directories.
		File[] afile = new File(path).listFiles();
		if (afile != null) {
			for (int i = 0; i < afile.length; i++) {
				Info child = new Info(afile[i].getName(), childType);
				if (childSubPath != null) {
					scanChildren(child, new StringBuffer().append(path).append(File.separator).append(child.getName()).append(File.separator).append(childSubPath).toString());
				}
				parent.children.put(child.getName(), child);
			}
		}
	}
}
