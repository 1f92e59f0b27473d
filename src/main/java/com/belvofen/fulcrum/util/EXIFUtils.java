/*
 * Handles EXIF in a read, edit and write cycle. getSanselanOutputSet takes the metadata out of a
 * JPEG as an editable output set, the caller changes it, and saveExifToFile writes it into a JPEG.
 * The read must happen before anything rewrites the file's image data, since the rewritten file
 * may no longer hold the old metadata.
 */
package com.belvofen.fulcrum.util;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies EXIF metadata between JPEG files with Sanselan.
 */
public class EXIFUtils {

    /**
     * The JPEG's EXIF metadata as an output set to edit and write. A file without EXIF, or one
     * that cannot be read, gives an empty set in the given byte order (73 Intel, 77 Motorola).
     */
    public static TiffOutputSet getSanselanOutputSet(File jpegFile, int byteOrder) {
        try {
            IImageMetadata metadata = Sanselan.getMetadata(jpegFile);
            // Metadata of another format, such as a PNG's, falls through to the empty set below.
            // So does a JPEG without an EXIF directory.
            if (metadata instanceof JpegImageMetadata) {
                TiffImageMetadata exif = ((JpegImageMetadata) metadata).getExif();
                if (exif != null) {
                    TiffOutputSet outputSet = exif.getOutputSet();
                    if (outputSet != null) {
                        return outputSet;
                    }
                }
            }
        } catch (ImageReadException | ImageWriteException | IOException e) {
            // Read failures are logged, not thrown, so the caller always gets a set it can add to
            // and write.
            FulcrumLogger.log(e);
        }
        return new TiffOutputSet(byteOrder);
    }

    /**
     * Rewrites the JPEG with the metadata, leaving the image data untouched. On failure the file
     * is left as it was.
     */
    public static void saveExifToFile(File jpegFile, TiffOutputSet outputSet) throws IOException, ImageReadException, ImageWriteException {
        // The temporary file sits beside the target, so the rename stays within one directory and
        // one file system.
        File tmpFile = new File(jpegFile.getParentFile(), jpegFile.getName() + ".exif.tmp");
        try {
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
                // The try-with-resources closes the stream before the rename, so the temporary
                // file is complete when it replaces the original.
                new ExifRewriter().updateExifMetadataLossless(jpegFile, out, outputSet);
            }
            if (!tmpFile.renameTo(jpegFile)) {
                throw new IOException("Could not replace " + jpegFile);
            }
        } finally {
            // After a successful rename the temporary file is gone and this does nothing. After a
            // failure it removes the partial output.
            FileUtils.delete(tmpFile);
        }
    }
}
