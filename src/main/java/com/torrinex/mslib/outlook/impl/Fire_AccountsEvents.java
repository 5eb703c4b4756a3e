/*
 * Fires the AutoDiscoverComplete event. The given dispatch object runs its AccountsEvents
 * listeners, passing each the account whose discovery finished.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.Account;
import com.torrinex.mslib.outlook.AccountsEvents;

public class Fire_AccountsEvents {

	public final static void onAutoDiscoverComplete(IDispatch _joa__disp, Account Account) throws ComException {
		assert _joa__disp != null;
		assert Account != null;
		_joa__disp._fireEvent(AccountsEvents.class, (listener) -> {
			listener.onAutoDiscoverComplete(Account);
		});
	}

}
