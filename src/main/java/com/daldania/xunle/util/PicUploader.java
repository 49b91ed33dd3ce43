/*
 * Lets a user pick or photograph an image, crop it, and then either upload it for a user or hand
 * it back locally. showImageSourceDialog starts the gallery picker or the camera. The host
 * activity must forward its onActivityResult here, and that method routes both sources to
 * CropActivity. The crop result then goes to the listener when there is no user id, or to a
 * background upload. The upload thread posts its outcome to handler, which dismisses the progress
 * dialog, shows a toast on failure, and on success caches the local bitmap under the URL the image
 * will be looked up by before notifying the listener. cameraImagePath and uploadedImage carry
 * state across these asynchronous steps.
 */
package com.daldania.xunle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.imagecache.ExternalImageCache;
import com.daldania.xunle.util.imagecache.ImageCache;
import com.daldania.xunle.view.setting.crop.CropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PicUploader {
    /**
     * Request codes passed to startActivityForResult. The host must pass them back unchanged so
     * onActivityResult can route each result.
     */
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_PICK = 22;
    public static final int REQUEST_CROP = 33;
    public static final String IMAGE_MIME_TYPE = "image/*";
    private static final int RESULT_OK_FLAG = 1;
    private static final int RESULT_NONE_FLAG = 0;

    // 上传的图片的类型
    public enum ImageTpye {
        /**
         * Kinds of upload. uploadImage and parseUploadResult switch on the constant itself, not on
         * the number from getValue.
         */
        HEADIMAGE(1), // 用户头像
        BACKGROUND(2), // 封面
        ALBUM(3), // 相册
        GROUP_AVATAR(4);

        private int value = 0;

        ImageTpye(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    // 类型
    ImageTpye imageType;

    /**
     * Used for dialogs, string resources, the content resolver and starting the picker, camera and
     * crop screens.
     */
    Activity activity;

    // 成功上传后的图片名
    String uploadedImage;

    // 上传图片的用户Id
    String userId;

    // 地址
    LocationInfo location;

    /**
     * Must be set with setImageLoadListener before a crop result or upload success arrives,
     * because both paths call it directly.
     */
    ImageLoadListener listener = null;

    /**
     * Each uploader creates its own cache objects, and the success branch of handler writes the
     * uploaded bitmap into both.
     */
    ImageCache imageMemoryCache;
    ExternalImageCache imageDiskCache;

    /**
     * With no user id, a cropped image is passed to listener.imageLoaded(String) instead of being
     * uploaded.
     */
    public PicUploader(Activity activity, ImageTpye type) {
        this.activity = activity;
        this.imageType = type;
        this.imageMemoryCache = new ImageCache();
        this.imageDiskCache = new ExternalImageCache();
    }

    /**
     * With a non-empty userId, cropped images are uploaded. A non-null location supplies the lat
     * and lng fields.
     */
    public PicUploader(Activity activity, String userId, ImageTpye type, LocationInfo location) {
        this.activity = activity;
        this.userId = userId;
        this.imageType = type;
        this.location = location;
        this.imageMemoryCache = new ImageCache();
        this.imageDiskCache = new ExternalImageCache();
    }

    public void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(R.array.upload_avatar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 of the upload_avatar items opens the gallery and index 1 the camera, so
                // the item order in that resource must match these cases.
                switch (which) {
                    case 0:
                        // dispatchPickPictureIntent
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        // Restricts the picker to images from external media storage.
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
                        activity.startActivityForResult(intent, REQUEST_PICK);
                        break;
                    case 1:
                        // dispatchTakePictureIntent
                        takePicture();
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Zero is the value of Activity.RESULT_CANCELED, so a cancelled picker, camera or crop is
        // dropped here.
        if (resultCode == RESULT_NONE_FLAG)
            return;

        // The camera writes to the file given in EXTRA_OUTPUT and may return no Intent. That is
        // why cropping starts before the null-data check.
        if (requestCode == REQUEST_CAMERA) {
            startCrop();
        }
        
        // A pick or crop result without an Intent is ignored.
        if (data == null)
            return;

        if (requestCode == REQUEST_PICK)
            handlePickedIntent(data);

        if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // CropActivity is read as returning the cropped file's path in the "path" extra.
                String path = data.getStringExtra("path");

                //用于其它界面
                if (userId == null || userId.equals("")) {
                    // An absent or empty user id means no upload, so only the local path is
                    // reported.
                    listener.imageLoaded(path);
                } else {
                    uploadImage(path);
                }
            }
        }
    }

    /**
     * Prefers the MediaStore DATA column for the picked URI and falls back to the URI's own path.
     * If neither is found, it shows a toast and stops without cropping.
     */
    private void handlePickedIntent(Intent data) {
        Uri uri = data.getData();
        String path = null;

        if (uri != null)
            path = resolveFilePath(uri);

        // still could not find the file path
        if (path == null && uri != null)
            path = uri.getPath();

        if (path == null) {
            ToastUtils.showToast("文件未找到", activity);
            return;
        }

        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Set by createImageFile before the camera starts and read by startCrop when the result comes
     * back. It stays null if the file could not be created, and then startCrop does nothing.
     */
    private String cameraImagePath = null;

    private void startCrop() {
        if (cameraImagePath != null) {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra("path", cameraImagePath);
            activity.startActivityForResult(intent, REQUEST_CROP);
        }
    }

    private String resolveFilePath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Returns null when the query gives no cursor, the DATA column is missing (index -1), or
        // there are no rows. A cursor that was opened is always closed.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
            if (cursor != null)
                cursor.close();
        }
        return path;
    }

    private void uploadImage(final String imagePath) {
        // Shows the progress dialog on the calling thread, then uploads on a new thread. Each path
        // sends at least one message to handler, which dismisses that dialog.
        ProgressDialogHelper.showProgress(activity.getString(R.string.common_wait), activity);
        new Thread(new Runnable() {
            public void run() {
                String result = null;
                String lat = "";
                String lng = "";
                String deviceId = DeviceInfoUtil.getUniqueId(activity);

                // Without a location, lat and lng are sent as empty strings. Otherwise the doubles
                // are turned into text by concatenation, so 31.2 becomes "31.2".
                if (location != null) {
                    if (location.getCity() == null) {
                    }
                    lat = location.getLatitude() + "";
                    lng = location.getLongitude() + "";
                }
                // 默认是头像上传
                String apiUrl = ApiEndpoints.upAvatarUrl();

                switch (imageType) {
                    case HEADIMAGE:
                        // 头像上传
                        apiUrl = ApiEndpoints.upAvatarUrl();
                        break;
                    case BACKGROUND:
                        // 封面上传
                        apiUrl = ApiEndpoints.backgroundImgUrl();
                        break;
                    case ALBUM:
                        // 相册上传
                        apiUrl = ApiEndpoints.albumIndexUrl();
                        break;
                }
                try {
                    // Field names and values are parallel arrays matched by position. The device
                    // id goes in platform_id, and the image file comes from imagePath.
                    result = ImageUploadUtil.uploadImage(apiUrl, imagePath, true, 
                            new String[] { "uid", "lat", "lng", "platform_id", "platform_name", "photo" },
                            new String[] { userId, lat, lng, deviceId, "android", "image.jpeg" });
                } catch (MCException e) {
                    e.printStackTrace();
                    // The exception's message becomes the toast text shown by handler.
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                }

                if (result == null)
                    handler.sendEmptyMessage(0);
                else {
                    // A reply that parses but lacks result 1 gives a null name and counts as
                    // failure. On success the message carries the local path, not the server name,
                    // so handler can load the bitmap from disk.
                    uploadedImage = parseUploadResult(result);
                    if (uploadedImage != null) {
                        handler.sendMessage(handler.obtainMessage(1, imagePath));
                    } else
                        handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * 解析返回的json数据
     */
    final String parseUploadResult(String resultJson) {
        // Expects {"result":1,...}. HEADIMAGE and GROUP_AVATAR read data.avatar, BACKGROUND reads
        // data.background_img, and ALBUM reads the first element of a data array. Malformed JSON,
        // or a missing "result" key or album array, prints the stack trace and returns null.
        // optString gives "" for a missing key, and that non-null value reaches the success path.
        String imageUrl = null;
        try {
            JSONObject obj = new JSONObject(resultJson);
            int resultCode = obj.getInt("result");
            if (resultCode == 1) {
                switch (imageType) {
                    case HEADIMAGE:
                    case GROUP_AVATAR:
                        imageUrl = obj.optJSONObject("data").optString("avatar");
                        break;
                    case BACKGROUND:
                        imageUrl = obj.optJSONObject("data").optString("background_img");
                        break;
                    case ALBUM:
                        imageUrl = obj.getJSONArray("data").getString(0);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this uploader, normally the UI thread. A what of 0 means failure and 1 means success.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ProgressDialogHelper.dismissProgress();
            switch (msg.what) {
                case 0:
                    // A non-null obj carries the upload exception's text. Otherwise a generic
                    // failure message is shown.
                    if (msg.obj != null)
                        ToastUtils.showToast(msg.obj.toString(), activity);
                    else
                        ToastUtils.showToast("上传失败", activity);
                    break;
                case 1:
                    /*
                     * 立即缓存上传后的图片,让用户有及时的响应
					 */
                    Bitmap bmpHead = BitmapUtil.loadFileBitmap(msg.obj.toString());
                    // Each type caches the locally decoded bitmap under the key its display code
                    // will request. HEADIMAGE uses the 150-pixel avatar URL, BACKGROUND uses the
                    // large-image URL without "_640", ALBUM uses the bare server name, and
                    // GROUP_AVATAR caches nothing.
                    switch (imageType) {
                        case HEADIMAGE:

                            String avatar150Url = ImageUrlUtil.getAvatarUrl150(userId, uploadedImage);

                            imageMemoryCache.put(avatar150Url, bmpHead);
                            imageDiskCache.cacheBitmap(bmpHead, avatar150Url);

                            break;
                        case BACKGROUND:

                            String avatar640Url = ImageUrlUtil.getLargeImageUrl(userId, uploadedImage, false);

                            imageMemoryCache.put(avatar640Url, bmpHead);
                            imageDiskCache.cacheBitmap(bmpHead, avatar640Url);

                            break;
                        case ALBUM:
                            String uploadedAlbum = uploadedImage;

                            imageMemoryCache.put(uploadedAlbum, bmpHead);
                            imageDiskCache.cacheBitmap(bmpHead, uploadedAlbum);

                            break;
                        case GROUP_AVATAR:
                            break;
                        default:
                            break;
                    }
                    // For every type, including GROUP_AVATAR, the listener receives the local
                    // bitmap together with the name assigned by the server.
                    listener.imageLoaded(bmpHead, uploadedImage);
                    break;
            }
        }
    };

    public void setImageLoadListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * imageLoaded(String) reports a cropped local path when nothing is uploaded.
     * imageLoaded(Bitmap, String) reports a finished upload with the server name.
     */
    public interface ImageLoadListener {
        /**
         * 用于设备本地图片的重设
         *
         * @param imagePath
         */
        void imageLoaded(String imagePath);

        void imageLoaded(Bitmap bmp, String name);
    }

    private File createImageFile() throws IOException {
        // The prefix is "JPEG" plus a yyyyMMdd_HHmmss timestamp, and createTempFile adds a random
        // part, so two shots in the same second get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        // Kept so startCrop can find the photo, because the camera result may carry no data.
        cameraImagePath = image.getAbsolutePath();

        return image;
    }

    private void takePicture() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app handles ACTION_IMAGE_CAPTURE or the output file cannot be
        // created.
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("dispatchTakePictureIntent", ex.getMessage());
            }
            if (photoFile != null) {
                // The camera writes the full-size image into this file instead of returning a
                // thumbnail.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                activity.startActivityForResult(cameraIntent, REQUEST_CAMERA);
            }
        }
    }

}
