/*
 * Writes images to device storage and tells the media scanner about them. saveBitmap encodes a
 * Bitmap as PNG. downloadStartImage streams a URL into the start-image cache path unless a stored
 * flag and an existing file allow reuse. saveMediaToGallery streams a URL into the public Pictures
 * folder under a name made from a prefix and the URL's extension, records the path in
 * FilePathCache and broadcasts a scan request. Download failures become MCException with code 11,
 * while saveBitmap reports failure as false.
 */
package com.daldania.xunle.mediator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.util.CacheFileUtils;
import com.daldania.xunle.util.FilePathCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class MediaSaver {
    public boolean saveBitmap(Bitmap bmp, String filepath) {
        // A null bitmap and an existing file both count as success without writing, so an existing
        // file is never overwritten.
        if (bmp == null) {
            return true;
        }

        File file = new File(filepath);
        if (file.exists()) {
            return true;
        }
        try {
            file.createNewFile();
            OutputStream fout = new FileOutputStream(file);

            // The PNG format ignores the quality value, so 100 only fills the required argument.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
            // The file is registered with MediaStore and also announced through a scan broadcast.
            MediaStore.Images.Media.insertImage(MainApplication.getInstance().getContentResolver(), filepath, "", "");
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            Uri uri = Uri.fromFile(new File(filepath));
            intent.setData(uri);
            MainApplication.getInstance().sendBroadcast(intent);

            fout.flush();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String downloadStartImage(String url) throws MCException {
        InputStream in = null;
        FileOutputStream os = null;
        try {
            // The flag is read under the "startImage_download" key; this class only reads it and
            // never sets it.
            boolean downloadFlag = PreferenceHelper.getBoolean2("startImage_download", false);
            String ret = CacheFileUtils.getStartImagePath();
            File tmpFile = new File(CacheFileUtils.getStartImagePath());
            // Reuse the start image when it was already downloaded
            if (downloadFlag && tmpFile.isFile() && tmpFile.exists()) {
                return ret;
            }
            // A file left without the flag is deleted before the fresh download is written to the
            // same path.
            if (tmpFile.isFile() && tmpFile.exists()) {
                tmpFile.delete();
            }
            os = new FileOutputStream(ret);
            URL u = new URL(url);
            u.openConnection();
            in = u.openStream();
            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            byte[] buff = new byte[2048];
            int count = -1;
            while ((count = in.read(buff)) != -1) {
                os.write(buff, 0, count);
            }
            os.flush();
            return ret;
        } catch (Throwable e) {
            // Any Throwable, such as a malformed URL or a network error, becomes code 11, and
            // finally closes whichever streams were opened.
            throw new MCException(11);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public String saveMediaToGallery(String prefix, String url) throws MCException {
        InputStream in = null;
        FileOutputStream os = null;
        try {
            String path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
            StringBuffer sb = new StringBuffer(path);
            String urlPath = new URL(url).getPath();
            // Only the extension of the last path segment is kept. Prefix "img_1" with path
            // "/a/b/photo.jpg" gives Pictures/img_1.jpg. A segment without a dot makes lastIndexOf
            // return -1, and substring then throws, which ends as code 11.
            String urlFileName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
            sb.append(prefix).append(urlFileName.substring(urlFileName.lastIndexOf('.')));
            String basePath = new File(path).getCanonicalPath() + File.separator;
            // Comparing canonical paths rejects a prefix that would resolve outside the Pictures
            // folder, for example one containing "../".
            if (!new File(sb.toString()).getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid media file name");
            }
            os = new FileOutputStream(sb.toString());
            URL u = new URL(url);
            u.openConnection();
            in = u.openStream();
            byte[] buff = new byte[2048];
            int count = -1;
            while ((count = in.read(buff)) != -1) {
                os.write(buff, 0, count);
            }
            os.flush();
            // The path is recorded under the prefix only after the copy is flushed, so a failed
            // download leaves no cache entry.
            FilePathCache.putPath(prefix, sb.toString());
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            Uri uri = Uri.fromFile(new File(sb.toString()));
            intent.setData(uri);
            MainApplication.getInstance().sendBroadcast(intent);

            return sb.toString();
        } catch (Throwable e) {
            // The prefix and URL are logged with the original exception before it is replaced by
            // code 11.
            DebugLog.logDebug("",String.format("Failed to save media info:%s,%s",prefix,url),e);
            throw new MCException(11);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
