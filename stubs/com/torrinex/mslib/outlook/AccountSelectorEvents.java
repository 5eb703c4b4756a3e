// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the AccountSelectorEvents event interface.
package com.torrinex.mslib.outlook;

import com.torrinex.com.IDispatch;

public interface AccountSelectorEvents extends IDispatch {
    void onSelectedAccountChange(Account account);
}
