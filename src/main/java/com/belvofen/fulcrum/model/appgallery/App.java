/*
 * Gallery app entry. The name goes to Item, while the tagline and image URL are set once here and
 * only read back.
 */
package com.belvofen.fulcrum.model.appgallery;

/**
 * A gallery app, shown with its name, tagline and image.
 */
public class App extends Item
{
	private final String mTagline;
	private final String mImageURL;

	public App(String name, String tagline, String imageURL)
	{
		super(name);
		mTagline = tagline;
		mImageURL = imageURL;
	}

	public String getTagline()
	{
		return mTagline;
	}

	public String getImageURL()
	{
		return mImageURL;
	}
}
