/*
 * Contract for building an IIdentifier from a string, with an onDestroy hook.
 */
package com.ralsabex.interfaces;

public interface IIdentifierFactory
{
	IIdentifier getIdentifier(String value);

	void onDestroy();
}
