/*
 * Writes each given file, read in 8 KB chunks, as one entry of a new zip file, closing every
 * stream even when a step fails.
 */
package uk.ac.beldelix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, each under its own name.
 */
public class ZipUtils {

    public static void createZip(File[] files, File zipFile) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (int i = 0; i < files.length; i++) {
                // The entry name is the bare file name, so two files with the same name from
                // different folders make ZipOutputStream throw on the duplicate entry.
                zip.putNextEntry(new ZipEntry(files[i].getName()));
                InputStream in = new FileInputStream(files[i]);
                try {
                    // read gives -1 at end of file, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0;) {
                        zip.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }
}
