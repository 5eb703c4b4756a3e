// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the AccountsEvents event interface.
package com.torrinex.mslib.outlook;

import com.torrinex.com.IDispatch;

public interface AccountsEvents extends IDispatch {
    void onAutoDiscoverComplete(Account account);
}
