/*
 * Keeps one shared cache of Email objects keyed by their address string, so every lookup of the
 * same string returns the same Email.
 */
package com.ralsabex.models.factories;

import com.ralsabex.models.Email;

import java.util.HashMap;

public class EmailFactory
{
	private static EmailFactory INSTANCE = null;
	private HashMap<String,Email> emails = new HashMap<>();
	
	private EmailFactory()
	{
		
	}
	
	public static EmailFactory getInstance()
	{
		if(INSTANCE == null )
		{
			INSTANCE = new EmailFactory();
		}
		return INSTANCE;
	}
	
	/**
	 * A new Email is built on each call, but putIfAbsent keeps the first one stored for that
	 * string and the later ones are discarded.
	 */
	public Email getEmail(String email)
	{
		emails.putIfAbsent(email,new Email(email));
		return emails.get(email);
		
	}
	
	public boolean exist(String email)
	{
		return emails.containsKey(email);
	}

}
