/*
 * Deletes file trees and extracts zip archives on local storage. deleteRecursively walks a work
 * queue instead of recursing. unzip streams each archive entry into the destination and creates
 * folders as needed.
 */
package fr.synonia.nrj.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static void deleteRecursively(File fileOrDirectory) {

        // Queue of paths still to handle; a directory is handled twice, first to queue its
        // children and again once they are gone.
        LinkedList<File> list = new LinkedList<>();
        list.add(fileOrDirectory);

        while (!list.isEmpty()) {
            File next = list.removeFirst();
            File[] childFiles = next.listFiles();
            // listFiles is null for plain files, so files and empty directories are deleted here.
            // Example: folder A holding file f gives [A], then [f, A], then [A] with A empty, and
            // then A is deleted.
            if (childFiles == null || childFiles.length == 0) {

                next.delete();

            } else {
                list.addAll(Arrays.asList(childFiles));
                list.addLast(next); //put this back in the list, now it's lastly visited
            }
        }

    }

    /**
     * Unzips a zip file into a destination directory.
     *
     * @param src Zip file path to unzip.
     * @param dst Destination unzip.
     * @throws IOException
     */
    public static void unzip(String src, String dst) throws IOException {
        // One 8 KB size serves both stream buffers and the copy chunk.
        final int BUFFER = 8192;
        BufferedOutputStream dest = null;
        try {
            if (!dst.endsWith("/"))
                dst += "/";

            File dir = new File(dst);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            // The trailing separator makes the prefix test reject siblings such as out2 when the
            // destination is out.
            String canonicalDst = dir.getCanonicalPath() + File.separator;
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(src), BUFFER));
            try {
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    String entryName = dst + ze.getName();
                    File entryFile = new File(entryName);
                    // skip entries that would end up outside the destination directory
                    if (!entryFile.getCanonicalPath().startsWith(canonicalDst)) {
                        continue;
                    }
                    if (ze.isDirectory()) {
                        if (!entryFile.isDirectory()) {
                            entryFile.mkdirs();
                        }
                    } else {
                        File dirs = entryFile.getParentFile();
                        if (dirs != null && !dirs.isDirectory()) {
                            dirs.mkdirs();
                        }
                        // Existing files are overwritten, not appended to.
                        dest = new BufferedOutputStream(new FileOutputStream(entryFile, false), BUFFER);

                        int count;
                        byte[] data = new byte[BUFFER];

                        try {
                            while ((count = zis.read(data, 0, BUFFER)) != -1)
                                dest.write(data, 0, count);
                            zis.closeEntry();
                        } finally {
                            // Each entry's stream is flushed and closed even if the copy fails.
                            dest.flush();
                            dest.close();
                        }
                    }
                }
            } finally {
                zis.close();
            }
        } catch (Exception e) {
            Log.e("FileUtils", "Unzip exception", e);
            // IOExceptions pass through unchanged; anything else, such as an unchecked error, is
            // wrapped so callers see one checked type.
            if (e instanceof IOException)
                throw (IOException) e;
            throw new IOException(e);
        }
    }

}
