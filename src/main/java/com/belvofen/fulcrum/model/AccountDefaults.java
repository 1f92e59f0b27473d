/*
 * Default first and last names that Account.hasName and hasLastName compare against, ignoring
 * case.
 */
package com.belvofen.fulcrum.model;

enum AccountDefaults
{
	FULCRUM_DEFAULT_NAME("fulcrum"), FULCRUM_DEFAULT_LAST_NAME("user");

	String constant;

	AccountDefaults(String aValue)
	{
		this.constant = aValue;
	}
}
