/*
 * Extracts every file entry of a zip archive into one flat destination directory. Entry names are
 * decoded as GBK and cut to the text after their last '/', so folder structure is dropped and
 * entries sharing a file name overwrite each other in archive order. A directory entry's trimmed
 * name is empty, so mkdirs then targets the destination directory itself. Returns 1 when all
 * entries are written and -1 after any exception, which can leave earlier files in place.
 */
package com.jalrelia.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public final class ZipExtractor {
    /**
     * The buffer and bytesRead live on the instance, so one extractor must not run two unzip calls
     * at the same time.
     */
    private int bufferSize;
    private byte[] buffer;

    private int bytesRead;
    private ZipFile zipFile;


    public ZipExtractor() {
        this(512);
    }

    /**
     * bufsize must be positive: a negative value throws when the array is made, and zero makes
     * read return 0 at once, so every file would be created empty.
     */
    public ZipExtractor(int bufsize) {
        bufferSize = bufsize;
        buffer = new byte[bufferSize];
    }

    public final int unzip(String srcFilePath, String destDirPath) {
        int result;
        try {
            zipFile = new ZipFile(srcFilePath, "GBK");
            Enumeration entries = zipFile.getEntries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName() + "";
                zipEntryName = zipEntryName.substring(zipEntryName.lastIndexOf("/") + 1, zipEntryName.length());

                File destFile = new File(destDirPath + File.separator + zipEntryName);

                if (entry.isDirectory()) {
                    destFile.mkdirs();
                } else {
                    File parent = destFile.getParentFile();
                    // if not exists, mkdirs
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = zipFile.getInputStream(entry);
                    FileOutputStream out = new FileOutputStream(destFile);
                    // Copies until read returns -1 at end of entry; each pass writes only the
                    // bytes actually read.
                    while ((bytesRead = in.read(buffer)) > 0) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.close();
                    in.close();
                }
            }

            zipFile.close();

            result = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }
}
