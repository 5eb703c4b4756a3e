/*
 * Holds one WidgedAddin reference in a static field, set and read through static accessors.
 */
package com.ralsabex.outlook;

import com.ralsabex.controllers.outlook.WidgedAddin;

public class Globals {
	
	
    public static WidgedAddin getThisAddin() {
        return globals_addin;
    }

    public static void setThisAddin(WidgedAddin addin) {
        globals_addin = addin;
    }
 
    private static WidgedAddin globals_addin;
}
