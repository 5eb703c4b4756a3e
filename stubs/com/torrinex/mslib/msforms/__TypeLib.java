// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: typelib definition, registers the interface IIDs the present MSForms wrappers name.
package com.torrinex.mslib.msforms;

import com.torrinex.com.__AllClasses;

class __TypeLib {
    private static boolean loaded = false;

    public static synchronized boolean load() {
        if (loaded) return true;
        __AllClasses.registerClass("{04598FC8-866C-11CF-AB7C-00AA00C08FCF}", "com.torrinex.mslib.msforms._UserForm");
        __AllClasses.registerClass("{8BD21D53-EC42-11CE-9E0D-00AA006002F3}", "com.torrinex.mslib.msforms.IMdcOptionButton");
        __AllClasses.registerClass("{8BD21D43-EC42-11CE-9E0D-00AA006002F3}", "com.torrinex.mslib.msforms.IMdcCheckBox");
        loaded = true;
        return true;
    }
}
