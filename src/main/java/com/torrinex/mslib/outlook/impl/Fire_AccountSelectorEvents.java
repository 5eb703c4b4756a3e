/*
 * Fires the account selector's SelectedAccountChange event. The given dispatch object runs its
 * AccountSelectorEvents listeners, each receiving the newly selected account.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.Account;
import com.torrinex.mslib.outlook.AccountSelectorEvents;

public class Fire_AccountSelectorEvents {

	public final static void onSelectedAccountChange(IDispatch _joa__disp, Account SelectedAccount) throws ComException {
		assert _joa__disp != null;
		assert SelectedAccount != null;
		_joa__disp._fireEvent(AccountSelectorEvents.class, (listener) -> {
			listener.onSelectedAccountChange(SelectedAccount);
		});
	}

}
