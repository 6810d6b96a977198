/*
 * Keeps a process-wide registry of account entries in two static maps: one from account name to
 * entry, and one from the entry's DBID, held as decimal text, back to that name. Adds and removes
 * update both maps together, so an entry can be found or dropped by either key, and lookups by id
 * pass through the name map.
 */
package com.mimeVel.logic;

import java.util.Collection;
import java.util.HashMap;

public class AccountInfos {
	
	/**
	 * A second add under the same account name replaces the earlier entry here.
	 */
	private static HashMap<String, AccountItem> m_HashMapItems = new HashMap<String, AccountItem>();	//key为 accountName
	private static HashMap<String /*DBID*/, String /*accountName*/> m_HashMapDBID = new HashMap<String, String>();

	public static void addAccountItem(String accountName, int icon, 
			int bg, String bindTime, String bindPhone, String Key, int DBID)
	{
		AccountItem  item = new AccountItem(accountName, icon, 
										  bg,bindTime, bindPhone, Key, DBID);
		
		addAccountItem(item);
	}
	
	public static void addAccountItem(AccountItem  item)
	{
		m_HashMapItems.put(item.getAccountName(), item);
		// The id is stored as text, e.g. 42 becomes "42", so every id lookup converts with
		// Integer.toString the same way.
		m_HashMapDBID.put(Integer.toString(item.getDBID()), item.getAccountName());
	}
	
	public static void removeAccountItem(String accountName)
	{
		AccountItem item = m_HashMapItems.remove(accountName);
		if(item != null)
			m_HashMapDBID.remove(Integer.toString(item.getDBID()));
	}
	
	public static Collection<AccountItem> GetItemList()
	{
		// Returns the map's live values view, so later adds and removes show through it.
		return m_HashMapItems.values();
	}
	
	public static AccountItem GetItem(String name)
	{
		return m_HashMapItems.get(name);
	}
	
	public static boolean IsMaxAccountItem()
	{
		// True once five or more entries are held.
		return m_HashMapItems.size() >= 5;
	}
	
	public static void  removeAccountItem(int dbid)
	{
		String accountName = m_HashMapDBID.remove(Integer.toString(dbid));
		// An unknown id yields a null name, and removing the null key changes nothing unless an
		// entry was stored under a null name.
		m_HashMapItems.remove(accountName);
	}
	
	public static AccountItem GetItem(int dbid)
	{
		String accountName = m_HashMapDBID.get(Integer.toString(dbid));
		return m_HashMapItems.get(accountName);
	}
	
	
}
