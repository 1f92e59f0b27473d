/*
 * Gallery category entry holding its name through Item and a thumbnail URL fixed at construction.
 */
package com.belvofen.fulcrum.model.appgallery;

/**
 * A gallery category, shown with its name and thumbnail.
 */
public class Category extends Item
{
	private final String mThumbnailURL;

	public Category(String name, String thumbnailURL)
	{
		super(name);
		mThumbnailURL = thumbnailURL;
	}

	public String getThumbnailURL()
	{
		return mThumbnailURL;
	}
}
