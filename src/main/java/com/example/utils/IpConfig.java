package com.example.utils;

/**
 * Where the server is. Its base comes from the system property "jaldavio.server" and falls back
 * to this machine, so no address is written in the code.
 */
public class IpConfig {

	/**
	 * The server's base, under which images and pages are served.
	 */
	public static String getIp3() {
		return System.getProperty("jaldavio.server", "http://localhost:8080");
	}

	/**
	 * The URL of one endpoint. It ends in "?", so a caller may append "k=v&" pairs to it.
	 */
	public static String getUri(String name) {
		return getIp3() + "/" + name + "?";
	}
}
