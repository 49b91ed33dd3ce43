/*
 * The public methods differ only in which files they list and which extension names the parts. All
 * of them go through upload, which checks every file, then writes the text fields and each file
 * into one chunked POST. upload reports cumulative bytes to the listener and returns the reply
 * text from HttpUtil.response.
 */
package com.daldania.xunle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.daldania.xunle.core.ErrorMessages;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.chat.MessageType;

/**
 * multipart 上传：keys/values 为文本字段，文件依次作为名为 "file" 的部分发送。返回响应文本。
 */
public class ImageUploadUtil {

    private static final String BOUNDARY = "----XunleUploadBoundary";

    /**
     * The field is static, so one listener set through any instance receives progress from every
     * upload in the process.
     */
    private static UploadProgressListener progressListener;

    public interface UploadProgressListener {
        void setSize(int bytesSent);
    }

    public void setUploadProgressListener(UploadProgressListener listener) {
        progressListener = listener;
    }

    /** attachFile 为 false 时 filePath 不是本地文件（如预置主题图），只发文本字段 */
    public static String uploadImage(String url, String filePath, boolean attachFile, String[] keys, String[] values) throws MCException {
        List<String> files = new ArrayList<String>();
        // An absent or non-file path is dropped here instead of failing, so the request still goes
        // out with text fields only.
        if (attachFile && filePath != null && new File(filePath).isFile()) {
            files.add(filePath);
        }
        return upload(url, files, "jpg", keys, values);
    }

    public static String uploadImagePair(String url, String path1, String path2, String[] keys, String[] values) throws MCException {
        List<String> files = new ArrayList<String>();
        files.add(path1);
        files.add(path2);
        // Unlike uploadImage, a null or missing path here makes upload throw before anything is
        // sent.
        return upload(url, files, "jpg", keys, values);
    }

    public static String uploadImageList(String url, List<String> paths, String[] keys, String[] values) throws MCException {
        return upload(url, paths, "jpg", keys, values);
    }

    /** sizeLimit 大于 0 时超过该字节数的视频不上传 */
    public static String uploadVideo(long sizeLimit, String url, String filePath, String[] keys, String[] values) throws MCException {
        // A missing file has length 0, so it passes this check and is rejected later in upload.
        if (sizeLimit > 0 && new File(filePath).length() > sizeLimit) {
            throw new MCException(-6);
        }
        List<String> files = new ArrayList<String>();
        files.add(filePath);
        return upload(url, files, "mp4", keys, values);
    }

    /** 聊天媒体，扩展名按消息类型；服务端返回 {"result":1} 为成功 */
    public static boolean uploadMessage(String url, MessageType type, String filePath, String[] keys, String[] values) throws MCException {
        List<String> files = new ArrayList<String>();
        files.add(filePath);
        // AUDIO_MESSAGE sends "amr", VIDEO_MESSAGE sends "mp4", and every other type sends "jpg".
        String ext = type == MessageType.AUDIO_MESSAGE ? "amr" : type == MessageType.VIDEO_MESSAGE ? "mp4" : "jpg";
        String body = upload(url, files, ext, keys, values);
        try {
            // A body that does not parse gives false, and optInt yields 0 for a missing result,
            // which is also false; transport failures still throw from upload.
            return new JSONObject(body).optInt("result") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static String upload(String url, List<String> paths, String ext, String[] keys, String[] values) throws MCException {
        // All paths are checked before the connection opens, so one bad path means nothing is
        // sent.
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                throw new MCException(-5);
            }
        }
        HttpURLConnection conn = HttpUtil.open(url, "POST");
        try {
            conn.setDoOutput(true);
            // Chunked streaming sends the body as it is written, so large files are not held in
            // memory and no Content-Length is needed.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            int n = keys == null ? 0 : keys.length;
            // values must have at least as many entries as keys; a null value is sent as an empty
            // field.
            for (int i = 0; i < n; i++) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + keys[i] + "\"\r\n\r\n"
                        + (values[i] == null ? "" : values[i]) + "\r\n").getBytes("UTF-8"));
            }
            int sent = 0;
            for (int i = 0; i < paths.size(); i++) {
                // Every file part is named "file" and numbered by position, so two images go as
                // file0.jpg and file1.jpg.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file" + i + "." + ext
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(paths.get(i));
                byte[] buf = new byte[8192];
                int r;
                while ((r = in.read(buf)) != -1) {
                    out.write(buf, 0, r);
                    // sent keeps growing across files: after a 10000-byte first file, the second
                    // file's first 8192-byte read reports 18192.
                    sent += r;
                    if (progressListener != null) {
                        progressListener.setSize(sent);
                    }
                }
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary followed by "--" closes the multipart body after the last part.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            return HttpUtil.response(conn);
        } catch (IOException e) {
            // Any IOException, including a failed file read, becomes
            // MCException(ErrorMessages.ERR_IO), and the connection is disconnected either way.
            throw new MCException(ErrorMessages.ERR_IO);
        } finally {
            conn.disconnect();
        }
    }
}
