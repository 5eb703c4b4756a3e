/*
 * Wraps one untyped value that can be read and replaced; class initialization runs __TypeLib.load.
 */
package com.torrinex.mslib.msforms;

public class PIROWSET {
	static boolean __typelib__loaded = __TypeLib.load();
	private Object value;
	public PIROWSET() {}
	public PIROWSET(Object v) { value = v; }
	public Object getValue() { return value; }
	public void setValue(Object v) { this.value = v; }
}
