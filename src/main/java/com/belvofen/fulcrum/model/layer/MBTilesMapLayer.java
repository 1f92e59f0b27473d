/*
 * Represents a map layer backed by a local MBTiles file. Its absolute path is kept as local_url,
 * saved to the database row and carried through parcels. A layer can come from a database cursor,
 * from a file on the device, or from server attributes; in the last case no local path is set
 * until setLocalFile is called. Availability is derived from that path rather than stored. The
 * static helpers manage the shared maps directory where these files are written and where leftover
 * .tmp files are removed.
 */
package com.belvofen.fulcrum.model.layer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MBTilesMapLayer extends MapLayer {
    public static final String TYPE = "mbtiles";

    private String mLocalURL;

    public static File getStorageDirectory(Context context) {
        return FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.maps);
    }

    /**
     * Deletes every .tmp file in the maps directory whose name, as FileUtils extracts it from the
     * path, is not in currentLayers; names listed there are kept. listFiles returns null when the
     * directory cannot be read, and then nothing is deleted.
     */
    public static void removeTempFiles(Context context, ArrayList<String> currentLayers) {
        File dir = getStorageDirectory(context);
        File[] files = dir.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().endsWith(".tmp")) {
                    boolean currentFile = currentLayers.contains(FileUtils.getFilenameFromPath(file.getPath()));
                    if (!currentFile) {
                        FileUtils.delete(file);
                    }
                }
            }
        }
    }

    public MBTilesMapLayer(Cursor cursor) {
        super(cursor);
        mLocalURL = cursor.getString(cursor.getColumnIndex("local_url"));
    }

    public MBTilesMapLayer(Account account, File file) {
        mAccountID = account.getRowID();
        mName = file.getName();
        mDescription = file.getAbsolutePath();
        mLocalURL = file.getAbsolutePath();
        mFilesize = file.length();
    }

    public MBTilesMapLayer(Account account, HashMap<String, Object> attributes) {
        super(account, attributes);
    }

    protected MBTilesMapLayer(Parcel in) {
        super(in);
        // Read after the superclass fields, in the same order that writeToParcel writes them.
        mLocalURL = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mLocalURL);
    }

    public String getType() {
        return TYPE;
    }

    public File getLocalFile() {
        return !TextUtils.isEmpty(mLocalURL) ? new File(mLocalURL) : null;
    }

    public void setLocalFile(File file) {
        if (file != null) {
            mLocalURL = file.getAbsolutePath();
        }
        else {
            mLocalURL = null;
        }
    }

    /**
     * Only checks that a path is recorded, not that the file still exists on disk.
     */
    public boolean isAvailable() {
        return getLocalFile() != null;
    }

    public void setAvailable(boolean available) {
        // availability is derived from the local file
    }

    public boolean isLocalOnly() {
        return TextUtils.isEmpty(mRemoteID);
    }

    public File generateStorageLocation(Context context, String filename) {
        // For example, the filename "parcels" gives parcels.mbtiles inside the maps directory.
        return new File(getStorageDirectory(context), filename + ".mbtiles");
    }

    protected ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("local_url", mLocalURL);
        return values;
    }

    public static final Parcelable.Creator<MBTilesMapLayer> CREATOR = new Parcelable.Creator<MBTilesMapLayer>() {
        @Override
        public MBTilesMapLayer createFromParcel(Parcel parcel) {
            return new MBTilesMapLayer(parcel);
        }

        @Override
        public MBTilesMapLayer[] newArray(int size) {
            return new MBTilesMapLayer[size];
        }
    };
}
