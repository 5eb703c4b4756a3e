// Stand-in for the Office type library wrappers (com.torrinex.mslib.office), which can't be had here: the SearchScope interface, none of its members used.
package com.torrinex.mslib.office;

import com.torrinex.com.IDispatch;

public interface SearchScope extends IDispatch {}
