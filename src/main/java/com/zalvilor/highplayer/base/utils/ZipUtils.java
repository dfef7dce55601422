/*
 * Writes a folder and everything under it into one zip archive. add walks the tree recursively and
 * gives each file an entry named by its path relative to the folder. It streams each file's bytes
 * into the archive through StreamUtils.copyStream.
 */
package com.zalvilor.highplayer.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips the folder's files, with their paths inside it, into "<folder>.zip" beside it.
     */
    public static File zipFile(File dir) throws IOException {
        // The archive sits next to the folder: "/a/b" gives "/a/b.zip".
        File zip = new File(dir.getParentFile(), dir.getName() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The empty prefix keeps the folder's own name out of the entry names: "/a/b/c/d.mp4"
            // is stored as "c/d.mp4".
            add(out, dir, "");
        }
        return zip;
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable directory, and such a folder adds
        // nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Only files get entries, so an empty subfolder does not appear in the archive.
                add(out, file, prefix + file.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    StreamUtils.copyStream(in, out);
                }
                out.closeEntry();
            }
        }
    }
}
