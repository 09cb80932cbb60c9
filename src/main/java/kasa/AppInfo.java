/*
 * Fixed application identity strings. APPLICATION_FULL is built once at class load from the title,
 * VERSION's string form and BUILD.
 */
package kasa;

import library.dm.Version;

public final class AppInfo {
	public static final String APPLICATION_TITLE = "PC Kasa";
	public static final Version VERSION = new Version("19.01");
	public static final String BUILD = "02.04.2019 15:15";
	public static final String APPLICATION_VERSION = APPLICATION_TITLE + " " + VERSION;
	public static final String APPLICATION_FULL = APPLICATION_VERSION + " (build " + BUILD + ")";

	public static final Version API_VERSION = new Version("19.01");
}
