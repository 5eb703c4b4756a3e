// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the ConflictsImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.Conflicts;

public class ConflictsImpl extends Dispatch implements Conflicts {
    protected ConflictsImpl(long ndisp) { super(ndisp); }
}
