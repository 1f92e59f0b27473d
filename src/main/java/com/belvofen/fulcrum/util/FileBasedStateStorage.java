/*
 * store marshals a Parcelable into a Parcel and writes the bytes to a file with a random name,
 * recording that file's path under the key. get reads the file back into a Parcel and unmarshals
 * the value. writeToParcel and the private constructor carry the folder and the key-to-path map
 * through the Bundle, so a restored instance finds the same files. The map is the only state, so a
 * value can be read only through the instance that stored it or one restored from its parcel.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps saved instance state that may be too large for a Bundle in files in the cache directory.
 * Each stored value is written to a file of its own at once; the storage itself is Parcelable and
 * carries only the file paths, so it can be put into the Bundle instead.
 */
public class FileBasedStateStorage implements Parcelable {

    private static final String DIRECTORY = "saved_state";

    private final File mDirectory;
    private final HashMap<String, String> mPaths;

    public FileBasedStateStorage(Context context) {
        mDirectory = new File(context.getCacheDir(), DIRECTORY);
        mPaths = new HashMap<>();
    }

    private FileBasedStateStorage(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: the folder, the count, then the
        // key and path pairs.
        mDirectory = new File(in.readString());
        mPaths = new HashMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            mPaths.put(in.readString(), in.readString());
        }
    }

    /**
     * Writes the value to a file; a null value, or a failed write (which is logged), makes get
     * return null.
     */
    public void store(String key, Parcelable value) {
        // The key's old file is deleted before anything new is written. A null value or a failed
        // write therefore leaves the key with no value rather than the old one.
        FileUtils.delete(mPaths.containsKey(key) ? new File(mPaths.remove(key)) : null);
        if (value == null) {
            return;
        }

        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable stores the class name with the data, and get needs it to recreate
            // the object.
            parcel.writeParcelable(value, 0);
            if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
                throw new IOException("Could not create " + mDirectory);
            }
            // A random UUID name keeps apart the files of different keys and of repeated stores
            // under one key.
            File file = new File(mDirectory, UUID.randomUUID().toString());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(parcel.marshall());
            }
            // The key is recorded only after the file has been fully written and closed.
            mPaths.put(key, file.getPath());
        } catch (IOException | RuntimeException e) {
            FulcrumLogger.log(e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reads the stored value back, or null when there is none or it cannot be read.
     */
    public Object get(String key) {
        String path = mPaths.get(key);
        if (path == null) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            byte[] data = bytes.toByteArray();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            // This class's class loader is passed so that the app's own Parcelable classes can be
            // found when the value is recreated.
            return parcel.readParcelable(FileBasedStateStorage.class.getClassLoader());
        } catch (IOException | RuntimeException e) {
            // A missing file, for example after the cache was cleared, arrives here as an
            // IOException and reads as null.
            FulcrumLogger.log(e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDirectory.getPath());
        dest.writeInt(mPaths.size());
        for (String key : mPaths.keySet()) {
            dest.writeString(key);
            dest.writeString(mPaths.get(key));
        }
    }

    public static final Creator<FileBasedStateStorage> CREATOR = new Creator<FileBasedStateStorage>() {
        @Override
        public FileBasedStateStorage createFromParcel(Parcel in) {
            return new FileBasedStateStorage(in);
        }

        @Override
        public FileBasedStateStorage[] newArray(int size) {
            return new FileBasedStateStorage[size];
        }
    };
}
