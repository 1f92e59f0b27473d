/*
 * Copies streams to files and reads streams or files as UTF-8 text. The public methods all share
 * the private copy loop, and each one closes the input stream it is given.
 */
package com.belvofen.fulcrum.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtils {

    /**
     * Bytes moved per read; it only affects speed, not the result.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies the stream into the file, replacing its contents, and closes the stream.
     */
    public static void writeToFile(InputStream inputStream, File file) throws IOException {
        // Try-with-resources closes both streams, even when the copy throws. FileOutputStream
        // replaces any existing file contents.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String toString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = inputStream) {
            copy(in, out);
        }
        // The bytes are decoded only after the whole stream has been read, so a multi-byte
        // character split across two buffers still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A null or missing file gives null.
     */
    public static String toString(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }
        // The file stream is closed by toString(InputStream).
        return toString(new FileInputStream(file));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // read returns -1 only at end of stream; every other count, including 0, is written as it
        // is.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
