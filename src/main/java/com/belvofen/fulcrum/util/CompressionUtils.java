/*
 * Decompresses byte arrays and packs files into a zip. inflate picks gzip or zlib from the first
 * two bytes and streams the data through a fixed buffer into memory. zipFiles writes a flat
 * archive into a cache directory and deletes the partial file when writing fails.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressionUtils {

    /**
     * Inflates zlib data, or gzip data (told apart by the gzip magic bytes).
     */
    public static byte[] inflate(byte[] data) throws IOException {
        // The length check comes before indexing, so inputs of 0 or 1 byte go down the zlib path.
        // The mask makes each signed byte compare as an unsigned value.
        boolean gzip = data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
        InputStream in = new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the decompressing stream even when corrupt data throws, and
        // the IOException then reaches the caller.
        try (InputStream inflater = gzip ? new GZIPInputStream(in) : new InflaterInputStream(in)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inflater.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // The whole output is held in memory, so the result's size is bounded only by the heap.
        return out.toByteArray();
    }

    /**
     * Zips the files (by name, without folders) into a new file in the cache directory. Returns
     * null when there are no files or writing fails.
     */
    public static File zipFiles(Context context, File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }

        // The external cache is on the same storage as the data folders, so the zip can be moved
        // there with renameTo.
        File directory = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used instead.
        if (directory == null) {
            directory = context.getCacheDir();
        }
        File zipFile = new File(directory, "archive_" + System.currentTimeMillis() + ".zip");

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Entries use only the file name, so two files with the same name in different
                // folders make ZipOutputStream throw a ZipException. That is an IOException, so
                // the call returns null.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            FulcrumLogger.log(e);
            // The partial archive is deleted, so a failed call leaves no file behind.
            FileUtils.delete(zipFile);
            return null;
        }
        return zipFile;
    }
}
