/*
 * A mutable holder for one account: its name, icon and background numbers, bind time, bind phone,
 * key text and numeric DBID, set through the constructor or setters and read back through getters.
 */
package com.mimeVel.logic;

public class AccountItem {

	private String accountName;
	private int icon;
	private int bg;
	private String bindTime;
	private String Key;
	private String bindPhone;
	private int DBID;
	
	/**
	 * Leaves the strings null and the numbers zero; the XML loader fills it through the setters.
	 */
	public AccountItem()
	{}
	
	/**
	 * Note the argument order: bindPhone comes before Key, unlike the field order.
	 */
	public AccountItem(String accountName, int icon, 
			int bg, String bindTime, String bindPhone, String Key, int DBID)
	{
		this.accountName = accountName;
		this.icon = icon;
		this.bg = bg;
		this.bindTime = bindTime;
		this.Key = Key;
		this.bindPhone = bindPhone;
		this.DBID = DBID;
		
	}
	
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getBg() {
		return bg;
	}

	public void setBg(int bg) {
		this.bg = bg;
	}

	public String getBindTime() {
		return bindTime;
	}

	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public int getDBID() {
		return DBID;
	}

	public void setDBID(int DBID) {
		this.DBID = DBID;
	}
	
}
