/*
 * Holds a scanned address with an enabled flag, a numeric level and an optional parent entry, so
 * entries can be chained back through getParent.
 */
package com.oblevex.justinmobile.obscured;

public class ScanEntry
{
	private String address = null;
	private boolean enabled = false;
	private int level = 0;
	private ScanEntry parent = null;

	public ScanEntry() {}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public String getAddress()
	{
		return this.address;
	}
	
	public int getLevel()
	{
		return this.level;
	}
	
	/**
	 * Unlike the empty constructor, this one enables the entry.
	 */
	public ScanEntry(String address)
	{
		this.address = address;
		this.enabled = true;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}
	
	/**
	 * Assigning a level also enables the entry.
	 */
	public void setLevel(int level)
	{
		this.level = level;
		setEnabled(true);
	}
	
	public ScanEntry getParent()
	{
		return this.parent;
	}
	
	public void setParent(ScanEntry parent)
	{
		this.parent = parent;
	}
	
	public boolean hasParent()
	{
		return this.parent != null;
	}
}
