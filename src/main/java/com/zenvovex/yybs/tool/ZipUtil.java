/*
 * Packs a folder into a zip archive and extracts an archive into a folder. It can also check for
 * one named directory entry and format byte sizes. zip walks the tree through addToZip, writing
 * each directory's entry before its files, and can then delete the files it wrote. unzip copies
 * every entry into the target folder, passing each name through resolveEntry so nothing lands
 * outside that folder, and posts one Handler message per extracted file. Both close their archive
 * in finally blocks, and they delete sources only when no exception occurred.
 */
package com.zenvovex.yybs.tool;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Always prints two decimals. formatSize uses it only for values of at least 1, so the empty
     * integer part that "#" allows never shows.
     */
    private static DecimalFormat sizeFormat = new DecimalFormat("#.00");

    /**
     * Collects only explicit directory entries. The result is true only when an entry is named
     * exactly "xiaohaonz/"; files stored under that path without such an entry give false. Open or
     * read errors propagate as IOException after the archive is closed.
     */
    public static boolean hasRootFolder(File zip) throws IOException {
        boolean hasRoot;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            Set<String> tree = new TreeSet<String>();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                if (zipEntry.isDirectory()) {
                    tree.add(zipEntry.getName());
                }
            }

            hasRoot = tree.contains("xiaohaonz/");

        } finally {
            if (zipFile != null)
                zipFile.close();
        }
        return hasRoot;
    }

    /**
     * Integer division picks the largest unit the size reaches. 512 gives "512 B"; 1536 gives
     * 1536/1024.0 = 1.5, shown as "1.50 KB"; 3221225472 gives "3.00 GB".
     */
    public static String formatSize(long size) {
        String ret;
        if (size / 1024 == 0) {
            ret = size + " B";
        } else if (size / 1048576 == 0) {
            ret = sizeFormat.format(size / 1024.0) + " KB";
        } else if (size / 1073741824 == 0) {
            ret = sizeFormat.format(size / 1048576.0) + " MB";
        } else {
            ret = sizeFormat.format(size / 1073741824.0) + " GB";
        }
        return ret;
    }

    /**
     * handler must not be null, because it is sent a message for each extracted file. If any entry
     * fails, the exception propagates after the archive closes, and the zip is kept even when
     * deleteAfterExtract is set.
     */
    public static void unzip(File zip, File folder, boolean deleteAfterExtract, Handler handler)
            throws IOException {

        ZipFile zipFile = null;

        try {
            int count = 0;
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                if (zipEntry.isDirectory()) {
                    // 处理zip中的文件夹条目
                    String subname = zipEntry.getName();
                    // Directory entry names end in "/", so "rec/a/" becomes "rec/a".
                    subname = subname.substring(0, subname.length() - 1);
                    File folderFile = resolveEntry(folder, subname);
                    folderFile.mkdirs();
                } else {
                    File unzipFile = resolveEntry(folder, zipEntry.getName());
                    // The parent folder must already exist. That holds when each directory entry
                    // precedes its files, which is the order addToZip writes them in.
                    unzipFile.createNewFile();
                    InputStream is = zipFile.getInputStream(zipEntry);
                    FileOutputStream fos = new FileOutputStream(unzipFile);
                    // Both streams are closed even when a read or write fails partway.
                    try {
                        byte[] buf = new byte[1024];
                        int len = -1;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        fos.close();
                        is.close();
                    }

                    // The count carries across calls, so arg2 runs 1, 2, 3 over extracted files;
                    // folders are not counted.
                    count = sendProgress(unzipFile, handler, count);
                }
            }
        } finally {
            if (zipFile != null)
                zipFile.close();
        }

        if (deleteAfterExtract) {
            zip.delete();
        }
    }

    /**
     * Canonical paths resolve "..", "." and links. With folder /data/out, the entry "../x"
     * resolves to /data/x and is rejected with an IOException.
     */
    private static File resolveEntry(File folder, String name) throws IOException {
        File target = new File(folder.getPath() + File.separator + name);
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/outside from passing as inside
        // /data/out. A base path that already ends in the separator is used unchanged.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target folder: " + name);
        }
        return target;
    }

    private static int sendProgress(File unzipFile, Handler handler, int count) {
        // arg1 is always 0, and arg2 carries the running file count.
        Message msg = new Message();
        msg.arg1 = 0;
        msg.arg2 = ++count;
        handler.sendMessage(msg);
        return count;
    }


    /**
     * The zip file is created or overwritten first, and the output stream is closed even on
     * failure. With deleteAfterZip, only the regular files written are deleted, after the archive
     * is complete; folders remain.
     */
    public static void zip(File folder, File zip, boolean deleteAfterZip) throws IOException {
        FileOutputStream fos = new FileOutputStream(zip);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        ZipOutputStream zos = new ZipOutputStream(bos);
        List<File> filesToDeleteList;
        try {
            // A directory named rec gives entries under "rec/". A lone file a.wav gets the empty
            // prefix, so its entry is named "/a.wav".
            filesToDeleteList = addToZip(folder, folder.isDirectory()?folder.getName():"", zos);
            zos.closeEntry();
        } finally {
            zos.close();
        }

        if (deleteAfterZip) {
            for (File f : filesToDeleteList) {
                f.delete();
            }
        }
    }

    /**
     * Writes an "entryPrefix/" entry for a directory before its children. For a folder "rec" holding
     * "a/b.wav", the entries are "rec/", "rec/a/", "rec/a/b.wav". It returns every regular file
     * written.
     */
    private static List<File> addToZip(File folder, String entryPrefix, ZipOutputStream zos) throws IOException {
        List<File> filesToDeleteList = new ArrayList<File>();

        File[] files;
        if(folder.isDirectory()){
            files = folder.listFiles();
            ZipEntry zipEntry = new ZipEntry(entryPrefix + "/");
            zos.putNextEntry(zipEntry);
        } else {
            files = new File[] {folder};
        }

        File file ;
        byte data[] = new byte[1024];
        int count;
        FileInputStream fis;
        BufferedInputStream bis;
        ZipEntry entry;

        // A null from listFiles, which happens when the folder cannot be listed, leaves only the
        // directory entry written.
        if (files != null) {
            for (int i = 0, length = files.length; i < length; i++) {
                file = files[i];
                if (!file.isDirectory()) {
                    fis = new FileInputStream(file);
                    try {
                        bis = new BufferedInputStream(fis);
                        entry = new ZipEntry(entryPrefix + "/" + file.getName());
                        zos.putNextEntry(entry);

                        while ((count = bis.read(data)) > 0) {
                            zos.write(data, 0, count);
                        }
                    } finally {
                        fis.close();
                    }
                    // A file is listed for deletion only after all its bytes were written, so a
                    // failed copy throws before it is added.
                    filesToDeleteList.add(file);
                } else {
                    // Recurses with the extended prefix and merges the nested files into this
                    // call's list.
                    List<File> subFilesToDelete = addToZip(file, entryPrefix + "/" + file.getName(), zos);
                    for (File f : subFilesToDelete) {
                        filesToDeleteList.add(f);
                    }
                }
            }
        }
        return filesToDeleteList;
    }
}
