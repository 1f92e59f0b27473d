package com.belvofen.fulcrum.model;

import com.belvofen.fulcrum.api.UploadObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

// TypedFile that reports upload progress in percent while it is written out
public class CountingTypedFile extends TypedFile {

    private static final int BUFFER_SIZE = 4096;
    /**
     * The length is held as a float so the progress ratio is float division, not integer division.
     */
    private final float mFileLength;
    private final UploadObserver mListener;

    public CountingTypedFile(String mimeType, File file, UploadObserver listener) {
        super(mimeType, file);
        mFileLength = file.length();
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(super.file());
        try {
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                // Reading 4096 of 10000 bytes gives 0.4096 * 100 = 40.96, which the cast truncates
                // to 40. Each report comes before its chunk is written, and an empty file reports
                // nothing.
                mListener.onUploadProgress((int) (((float) total / mFileLength) * (float) 100));
                out.write(buffer, 0, read);
            }
        } finally {
            // The input file is closed even when a write throws.
            in.close();
        }
    }
}
