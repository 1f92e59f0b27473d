/*
 * Default metadata stamping for a record save: always sets the update time, and sets the edit
 * location and edit duration only when the form enables them.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.task

import android.location.Location
import android.os.SystemClock
import com.belvofen.fulcrum.model.Record
import java.util.Date

interface OnSaveInterface {

     fun saveMetaData(
        record: Record,
       location: Location?,
        startTime: Long
    ) {
        record.setUpdatedAt(Date())
        if(record.form.isEditLocationsEnabled)
            record.setUpdatedLocation(location)
        if(record.form.isEditDurationsEnabled) {
            // Elapsed uptime in whole seconds, truncated: a start at 5000 ms and a save at 125400
            // ms give 120400 ms, so 120.
            val toInt = ((SystemClock.uptimeMillis() - startTime).toInt()) / 1000
            record.setUpdatedDuration(toInt)
            // The duration is added to any earlier edit time, or starts it when there was none.
            if (record.editedDuration != null)
                record.editedDuration = record.editedDuration!! + toInt

            else record.editedDuration=toInt
        }
    }

}
