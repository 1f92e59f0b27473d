/*
 * Holds the app's custom permission name as a string constant.
 */
package com.belvofen.fulcrum;

public final class Manifest
{

	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.belvofen.fulcrum.permission.C2D_MESSAGE";

	}

}
