// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the Outlook Application co-class (members the add-in uses).
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;

/**
 * Outlook's Application also has GetNamespace; this stub lacks it.
 */
public class Application extends Dispatch implements _Application {
    public Application() {}
    protected Application(long ndisp) { super(ndisp); }

    public _Explorer ActiveExplorer() throws ComException { return Dispatch.as(_dispatchCall(null, "ActiveExplorer", DISPATCH_METHOD, null), Explorer.class); }

    public IDispatch CreateItem(OlItemType ItemType) throws ComException { return (IDispatch) _dispatchCall(null, "CreateItem", DISPATCH_METHOD, null, ItemType.value); }
}
