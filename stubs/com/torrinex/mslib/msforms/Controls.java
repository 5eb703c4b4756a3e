// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the Controls interface, none of its members used.
package com.torrinex.mslib.msforms;

import com.torrinex.com.IDispatch;

public interface Controls extends IDispatch {}
