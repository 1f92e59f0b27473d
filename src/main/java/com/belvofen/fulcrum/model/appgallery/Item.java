/*
 * Base of gallery entries, holding the one name every entry has, fixed at construction.
 */
package com.belvofen.fulcrum.model.appgallery;

/**
 * An entry of the app gallery list: a category or an app.
 */
public abstract class Item
{
	private final String mName;

	protected Item(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}
}
