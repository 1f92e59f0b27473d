/*
 * Callbacks a record view raises for user actions: open, create at a location, delete, report,
 * duplicate with chosen parts, and show on a map.
 */
package com.belvofen.fulcrum.app;

import com.google.android.gms.maps.model.LatLng;

public interface RecordCollectionViewListener
{
	public void onRecordSelected(long recordID);
	public void onNewRecordOptionSelected(LatLng latLng);
	public void onDeleteRecord(long recordID);
	public void onGenerateReport(long recordID);
	public void onDuplicateRecord(long recordID, boolean copyLocation, boolean copyValues);
	public void onShowRecordLocation(long recordID, double latitude, double longitude);
}
