/*
 * Builds and unpacks 7z archives with Apache Commons Compress. compress opens one
 * SevenZOutputFile, sets LZMA for all content and adds each path recursively through add.
 * deCompress walks the entries in order, creating folders and streaming each file's bytes out of
 * the archive. Each side closes the archive in finally, so a failure partway through still
 * releases the file.
 */
package com.zalrevio.plugin.sevenzip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 7z archives (LZMA) of files and folders.
 */
public class SevenZipCommand {

    /** Packs the files, and folders with all they hold, into the archive, each under its own name. */
    public static void compress(String archivePath, String[] files) throws IOException {
        File archive = new File(archivePath);
        File parent = archive.getParentFile();
        // The archive's folder is created first, because SevenZOutputFile has to open the file
        // there.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        SevenZOutputFile out = new SevenZOutputFile(archive);
        try {
            // Set before any entry is written, so every entry uses LZMA.
            out.setContentCompression(SevenZMethod.LZMA);
            for (String path : files) {
                File file = new File(path);
                // Top-level entries take only the file name, so their folder path is not stored.
                add(out, file, file.getName());
            }
        } finally {
            out.close();
        }
    }

    private static void add(SevenZOutputFile out, File file, String name) throws IOException {
        // createArchiveEntry takes the directory flag and modification time from the file and uses
        // the given name.
        out.putArchiveEntry(out.createArchiveEntry(file, name));
        if (file.isDirectory()) {
            // A folder entry carries no data, so it is closed before its children are added, each
            // under name/child.
            out.closeArchiveEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // write goes into the entry opened by putArchiveEntry.
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Closing ends this entry's data before the next entry is opened.
        out.closeArchiveEntry();
    }

    /** Unpacks the archive into the folder. */
    public static void deCompress(String archivePath, String destDir) throws IOException {
        File dest = new File(destDir);
        SevenZFile archive = new SevenZFile(new File(archivePath));
        try {
            SevenZArchiveEntry entry;
            byte[] buffer = new byte[8192];
            // getNextEntry moves to the next entry; archive.read then gives only that entry's data
            // and -1 at its end.
            while ((entry = archive.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries may come without their folder entries, so each file's parent is created
                // here.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = archive.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            archive.close();
        }
    }
}
