/*
 * File helpers: a recursive listing filtered by modification time, a whole-file read through
 * HttpHelper.readStream and a recursive delete.
 */
package org.ox.http.util;

import app.net.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * The files under dir, at any depth, last modified from begin to end (ms, both included).
     */
    public static List<File> getFilesInRange(File dir, long begin, long end) {
        List<File> result = new ArrayList<File>();
        // listFiles is null when dir is not a directory or cannot be read, and the result is then
        // an empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Only files are ever added; a directory's own modification time is not
                    // checked, only the files beneath it.
                    result.addAll(getFilesInRange(file, begin, end));
                } else if (file.lastModified() >= begin && file.lastModified() <= end) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public static byte[] readFile(File file) throws IOException {
        byte[] data = HttpHelper.readStream(new FileInputStream(file));
        // A null from readStream is turned into an IOException, so callers get either the bytes or
        // an exception.
        if (data == null) {
            throw new IOException("cannot read " + file);
        }
        return data;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        // Children go first because File.delete does not remove a non-empty directory. For a plain
        // file listFiles is null, so only the delete runs; its boolean result is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
