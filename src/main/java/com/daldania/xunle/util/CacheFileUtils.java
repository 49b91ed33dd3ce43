/*
 * Clears and measures the app's on-disk cache folders, and builds cache file paths under
 * PathUtil's root directory. clearAllCaches empties each known folder and then wipes
 * FilePathCache, so stored name-to-path entries do not outlive their files. getFolderSize and
 * formatFileSize together turn a folder tree into a readable size string.
 */
package com.daldania.xunle.util;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.util.imagecache.ExternalImageCache;

import java.io.File;
import java.text.DecimalFormat;


public class CacheFileUtils {

    public static final String START_IMAGE_NAME = "start_image";

    public static void clearDirectory(File directory) {

        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] tempFiles = directory.listFiles();
            // Only direct children are deleted; File.delete fails on a subdirectory that still has
            // contents, so nested folders and their files stay.
            for (File file : tempFiles) {
                file.delete();
            }
        }
    }

    public static void clearAllCaches() {
        clearDirectory(new File(PathUtil.getRootDirectory()));
        clearDirectory(new File(PathUtil.getImageDirectory()));
        clearDirectory(new File(PathUtil.getTempDirectory()));
        clearDirectory(new File(PathUtil.getLogDirectory()));
        clearDirectory(new File(PathUtil.getMediaDirectory()));
        clearDirectory(new File(ExternalImageCache.getCacheDirectory()));
        clearDirectory(new File(PathUtil.getRootDirectory() + "crash/"));
        // Runs after the folders are emptied, so cached paths pointing into them are dropped as
        // well.
        FilePathCache.clear2();
    }

    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        // Recurses into subfolders, so the total counts every file in the tree; folder entries
        // themselves add nothing.
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        DebugLog.logDebug("MC", "SIZE--->" + size);
        return size;
    }



    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Thresholds are powers of 1024. Example: 1536 bytes fails the first test, passes the
        // second and gives "1.50K". The "#.00" pattern keeps two decimals and no leading zero
        // below one, so 0 prints as ".00B".
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        DebugLog.logDebug("MC", "fileSizeString--->" + fileSizeString);
        return fileSizeString;
    }

    public static void deleteStartImage() {
        File file = new File(getStartImagePath());
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getStartImagePath() {
        // A fixed name, so deleteStartImage and any code that writes the image agree on one file.
        return PathUtil.getRootDirectory() + START_IMAGE_NAME + ".jpg";
    }

    public static String getCachedImagePath(String url) {
        String fileName = getFileNameFromUrl(url);
        String filePath = PathUtil.getRootDirectory() + fileName;
        return filePath;
    }

    public static String getFileNameFromUrl(String url) {
        String[] strs = url.split("/");
        return strs[strs.length - 1];
    }
}
