package com.renlatro.trainreporter.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a folder (given with a trailing separator).
 */
public class DecompressHelper {

    private String zipFile;
    private String location;

    public DecompressHelper(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[4096];
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    int length;
                    while ((length = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.close();
                }
                zipInputStream.closeEntry();
            }
        } finally {
            zipInputStream.close();
        }
    }
}
