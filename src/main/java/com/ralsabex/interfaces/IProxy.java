/*
 * Reads and writes proxy configuration in the application Settings under the PROXY_HOST,
 * PROXY_PORT, PROXY_USER, PROXY_PASSWORD, PROXY_ENABLE and PROXY_SYSTEM_ENABLE keys. The has
 * checks combine an enable flag with a non-empty host, and the setters trim their input before
 * storing it.
 */
package com.ralsabex.interfaces;

import com.ralsabex.core.Settings;

public interface IProxy {

	final static String PROXY_HOST_SCHEME = "192.168.1.174";
	final static Integer PROXY_PORT_DEFAULT = 3128;

	/**
	 * Enabled with an empty host still gives false; the manual and system checks read the same
	 * PROXY_HOST value.
	 */
	default boolean hasProxy() {
		return ( isProxyEnable() && Settings.getInstance().getString("PROXY_HOST", "").length() != 0 ? true : false );
	}
	
	default boolean hasSystemProxy() {
		return ( isSystemProxyEnable() && Settings.getInstance().getString("PROXY_HOST", "").length() != 0 ? true : false );
	}

	/**
	 * Built on hasProxy, so credentials count only for the manual proxy, and both user and
	 * password must be non-empty.
	 */
	default boolean hasProxyAuth() {
		return ( hasProxy() && Settings.getInstance().getString("PROXY_USER", "").length() > 0 && Settings.getInstance().getString("PROXY_PASSWORD", "").length() > 0 ? true : false );
	}

	default String getProxyUser() {
		return Settings.getInstance().getString("PROXY_USER", "");
	}
	/**
	 * As in the other string setters, a null argument throws on trim before anything is stored.
	 */
	default void setProxyUser(String PROXY_USER) {
		Settings.getInstance().setString("PROXY_USER", PROXY_USER.trim());
	}

	default String getProxyPassword() {
		return Settings.getInstance().getString("PROXY_PASSWORD", "");
	}
	default void setProxyPassword(String PROXY_PASSWORD) {
		Settings.getInstance().setString("PROXY_PASSWORD", PROXY_PASSWORD.trim());
	}

	default String getProxyHost() {
		return Settings.getInstance().getString("PROXY_HOST", "");
	}
	default void setProxyHost(String PROXY_HOST) {
		Settings.getInstance().setString("PROXY_HOST", PROXY_HOST.trim());
	}
	default String getProxyHost(String defaut) {
		return Settings.getInstance().getString("PROXY_HOST", defaut);
	}

	default Integer getProxyPort() {
		return Settings.getInstance().getInteger("PROXY_PORT", PROXY_PORT_DEFAULT);
	}
	/**
	 * Example: " 8080 " stores 8080, while "abc" fails to parse and stores the default 3128.
	 */
	default void setProxyPort(String PROXY_PORT) {
		try {
			Settings.getInstance().setInteger("PROXY_PORT", Integer.valueOf(PROXY_PORT.trim()));
		} catch (NumberFormatException e) {
			Settings.getInstance().setInteger("PROXY_PORT", PROXY_PORT_DEFAULT );
		}
	}

	default boolean isProxyEnable() {
		return Settings.getInstance().getBoolean("PROXY_ENABLE", false );
	}
	default void setProxyEnable(boolean PROXY_ENABLE) {
		Settings.getInstance().setBoolean("PROXY_ENABLE", PROXY_ENABLE);
	}
	
	default boolean isSystemProxyEnable() {
		return Settings.getInstance().getBoolean("PROXY_SYSTEM_ENABLE", false );
	}
	default void setSystemProxyEnable(boolean SYSTEM_PROXY_ENABLE) {
		Settings.getInstance().setBoolean("PROXY_SYSTEM_ENABLE", SYSTEM_PROXY_ENABLE);
	}
}
