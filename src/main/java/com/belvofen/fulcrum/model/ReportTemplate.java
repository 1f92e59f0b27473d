/*
 * Holds a report template's name, remote id and description, read from a payload under "name",
 * "id" and "description". toJSON writes them back under the same keys, so a payload survives a
 * round trip. toString gives only the name.
 */
package com.belvofen.fulcrum.model;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportTemplate implements Jsonable {
    private final String mName;
    private final String mRemoteID;
    private final String mDescription;

    public ReportTemplate(Map aPayload) {
        mName = JSONUtils.getString(aPayload, "name");
        mRemoteID = JSONUtils.getString(aPayload, "id");
        mDescription = JSONUtils.getString(aPayload, "description");
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> hashtable = new HashMap<>();

        hashtable.put("name", mName);
        hashtable.put("id", mRemoteID);
        hashtable.put("description", mDescription);

        return hashtable;
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    @Override
    public String toString() {
        return mName;
    }
}
