/*
 * Lets a screen drive a view of a form's records. Callers set the form, the filter, the search
 * text and the record conditions, then call reloadData. They also pass in linked-record selections
 * and report when a sync ends. The EXTRA_ keys name the options for row layout, record creation
 * and context menus.
 */
package com.belvofen.fulcrum.app;

import com.belvofen.fulcrum.data.RecordPredicate;
import com.belvofen.fulcrum.util.RecordFilterOptions;

import java.util.ArrayList;

public interface RecordCollectionView
{
	public final static String EXTRA_LIST_ROW_LAYOUT_ID = "EXTRA_LIST_ROW_LAYOUT_ID";
	public final static String EXTRA_CREATE_RECORDS_ENABLED = "EXTRA_CREATE_RECORDS_ENABLED";
	public final static String EXTRA_CONTEXT_MENU_ENABLED = "EXTRA_CONTEXT_MENU_ENABLED";

	public void setFormID(long formID);
	public void setFilter(RecordFilterOptions filterOptions);
	public void setSearchQuery(String searchQuery);
	public void setRecordConditions(RecordPredicate predicate);
	public void reloadData();
	public void setSelectedRecordLinkIDs(ArrayList<String> recordLinkIDs);
	public void onSyncFinished();
}
