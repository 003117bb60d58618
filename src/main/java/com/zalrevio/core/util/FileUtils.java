package com.zalrevio.core.util;

import com.zalrevio.core.utils.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The platform plug-ins' file helpers; the app's ones (deleteFile, copyFile) are inherited.
 */
public class FileUtils extends com.zalrevio.mobilecheckroom.util.FileUtils {

    /** The content that asks for an empty file. */
    private static final String EMPTY = "##Empty";

    public static String getAbsolutePath(String path) {
        return FileManager.getAbsolutePath(path);
    }

    /** True when the path (a file:// URL too) is an existing file. */
    public static boolean isExistFile(String path) {
        return path != null && new File(getAbsolutePath(path)).isFile();
    }

    /** Makes the folders the file goes in; returns the file. */
    public static File mkdirFiles(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Only the parent folders are made; the file itself is not created.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /** Writes the text (UTF-8) to the file, replacing what it held, and makes its folders. */
    public static void generateFile(File file, String content) throws IOException {
        mkdirFiles(file.getPath());
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            // With content exactly equal to EMPTY the stream is still opened, which leaves the
            // file at zero bytes.
            if (!EMPTY.equals(content)) {
                writer.write(content);
            }
        } finally {
            writer.close();
        }
    }

    /** Copies a file, or a folder with all it holds; false when the source does not exist. */
    public static boolean copy(String srcPath, String dstPath) throws IOException {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        if (!src.exists()) {
            return false;
        }
        if (src.isDirectory()) {
            // The destination folder is made before the children are copied into it.
            dst.mkdirs();
            String[] names = src.list();
            if (names != null) {
                for (String name : names) {
                    copy(new File(src, name).getPath(), new File(dst, name).getPath());
                }
            }
        } else {
            copyFile(src, dst);
        }
        return true;
    }

    /** The size of the file, or of all the files in the folder. */
    public static long getDirOrFileSize(File file) {
        if (!file.isDirectory()) {
            // A plain file, or a path that does not exist (length 0), ends the recursion.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null on an I/O error; that folder then counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getDirOrFileSize(child);
            }
        }
        return size;
    }
}
