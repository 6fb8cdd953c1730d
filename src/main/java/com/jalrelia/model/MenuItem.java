/*
 * Holds a menu entry's title, subtitle, enabled flag and position, on top of the key and value
 * inherited from ValueHolder.
 */
package com.jalrelia.model;

public final class MenuItem extends ValueHolder
{
	private boolean enabled;
	private String title;
	private String subtitle;
	private int position;

	/**
	 * New items start enabled at position 0. title and subtitle stay null until set.
	 */
	public MenuItem()
	{
		enabled=true;
		position=0;
	}

	public String getTitle()
	{
		return title;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
	
	public String getSubtitle()
	{
		return subtitle;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
