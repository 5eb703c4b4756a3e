package com.ralsabex.interfaces;

/**
 * {@link #getTableName()} use to indentify the table of the class
 *
 */
public interface IPeerClass {
	/**
	 * Each implementer names the table that stores its class.
	 */
	public String getTableName();

}
