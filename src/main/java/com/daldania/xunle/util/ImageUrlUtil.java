/*
 * Builds download URLs for avatars, photos, live and large images, videos, audio and feed media
 * from a stored file name. Most methods hash the user id with Md5Utils.md5PaddedHex and use its
 * first two and next two characters as two directory levels under a base URL from ApiEndpoints.
 * They then add the name, an optional size suffix such as "_150", and an extension. The avatar,
 * photo and live-image methods return the name unchanged when it already contains "http", so full
 * URLs pass straight through. getHeadImageUrl, getVideoUrl and getAudioUrl take the directory
 * levels from the name itself instead of a hash.
 */
package com.daldania.xunle.util;

import com.daldania.xunle.core.api.ApiEndpoints;

public class ImageUrlUtil {

    private static final String LOG_TAG = "ImageUrlUtil";

    /**
     * Pairs each avatar size constant with its pixel count: H_AVATAR is 150 and L_AVATAR is 50.
     */
    public static enum AvatarSize {
        H_AVATAR(150), L_AVATAR(50);

        private int pixelSize = 0;

        AvatarSize(int pixelSize) {
            this.pixelSize = pixelSize;
        }

        public int getPixelSize() {
            return pixelSize;
        }

    }

    /**
     * 返回用户头像150PX
     */
    public static String getAvatarUrl150(String uid, String avatarUrl) {
        // Names without "http" are treated as bare file names. A null name also takes this branch,
        // and StringBuilder then appends the text "null".
        if (!isHttpUrl(avatarUrl)) {
            String md5Value = Md5Utils.md5PaddedHex(uid);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiEndpoints.getFilePathFullUrl());
            // The two directory levels come from characters 0-1 and 2-3 of the hash, so the hash
            // must have at least four characters. If the hash starts with "abcd", the name "p1"
            // becomes base + "ab/cd/p1_150.jpg".
            sb.append(md5Value.substring(0, 2));
            sb.append("/");
            sb.append(md5Value.substring(2, 4));
            sb.append("/");
            sb.append(avatarUrl);
            sb.append("_150");
            sb.append(".jpg");
            return sb.toString();
        }
        return avatarUrl;
    }

    /**
     * Same layout as getAvatarUrl150, but with "_300" before ".jpg".
     */
    public static String getAvatarUrl300(String uid, String avatarUrl) {
        if (!isHttpUrl(avatarUrl)) {
            String md5Value = Md5Utils.md5PaddedHex(uid);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiEndpoints.getFilePathFullUrl());
            sb.append(md5Value.substring(0, 2));
            sb.append("/");
            sb.append(md5Value.substring(2, 4));
            sb.append("/");
            sb.append(avatarUrl);
            sb.append("_300");
            sb.append(".jpg");
            return sb.toString();
        }
        return avatarUrl;
    }

    /**
     * 返回用户头像150PX，avatarSize 未被使用
     */
    public static String getAvatarUrlBySize(String uid, String avatarUrl, AvatarSize avatarSize) {
        // For the same uid and name this gives exactly the same string as getAvatarUrl150.
        if (!isHttpUrl(avatarUrl)) {
            String md5Value = Md5Utils.md5PaddedHex(uid);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiEndpoints.getFilePathFullUrl());
            sb.append(md5Value.substring(0, 2));
            sb.append("/");
            sb.append(md5Value.substring(2, 4));
            sb.append("/");
            sb.append(avatarUrl);
            sb.append("_150");
            sb.append(".jpg");
            return sb.toString();
        }
        return avatarUrl;
    }

    /**
     * Full-size variant with no size suffix, so "p1" under hash "abcd…" becomes base +
     * "ab/cd/p1.jpg".
     */
    public static String getAvatarUrlOriginal(String uid, String avatarUrl) {
        if (!isHttpUrl(avatarUrl)) {
            String md5Value = Md5Utils.md5PaddedHex(uid);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiEndpoints.getFilePathFullUrl());
            sb.append(md5Value.substring(0, 2));
            sb.append("/");
            sb.append(md5Value.substring(2, 4));
            sb.append("/");
            sb.append(avatarUrl);
            sb.append(".jpg");
            return sb.toString();
        }
        return avatarUrl;
    }

    /**
     * Matches "http" anywhere in the string, not only as a prefix. A null value counts as not a
     * URL, so callers build a path for it.
     */
    private static boolean isHttpUrl(String avatarUrl) {
        if (avatarUrl == null) {
            return false;
        }
        return avatarUrl.contains("http");
    }

    /**
     * 获取用户照片150PX缩略图url，isOriginal 未被使用
     */
    public static String getPhotoUrl150(String uid, String photoUrl, boolean isOriginal) {
        if (!isHttpUrl(photoUrl)) {
            String md5Value = Md5Utils.md5PaddedHex(uid);
            StringBuilder sb = new StringBuilder();
            // Photo URLs use the getAvatarFullUrl base, while the avatar methods above use
            // getFilePathFullUrl. Callers pick a base by calling the right method, not by passing
            // a type.
            sb.append(ApiEndpoints.getAvatarFullUrl());
            sb.append(md5Value.substring(0, 2));
            sb.append("/");
            sb.append(md5Value.substring(2, 4));
            sb.append("/");
            sb.append(photoUrl);
            sb.append("_150");
            sb.append(".jpg");
            return sb.toString();
        }
        return photoUrl;
    }

    /**
     * 获取用户照片url，isOriginal 未被使用
     *
     * @param uid      用户ID
     * @param photoUrl 照片名称
     * @return PhotoUrl
     */
    public static String getPhotoUrl(String uid, String photoUrl, boolean isOriginal) {
        // Same as getPhotoUrl150 but without a size suffix, giving base + "ab/cd/" + name +
        // ".jpg".
        if (!isHttpUrl(photoUrl)) {
            String md5Value = Md5Utils.md5PaddedHex(uid);
            StringBuilder sb = new StringBuilder();
            sb.append(ApiEndpoints.getAvatarFullUrl());
            sb.append(md5Value.substring(0, 2));
            sb.append("/");
            sb.append(md5Value.substring(2, 4));
            sb.append("/");
            sb.append(photoUrl);
            sb.append(".jpg");
            return sb.toString();
        }
        return photoUrl;
    }

    public static String getLiveImageUrl(String uid, String albumUrl, boolean isOriginal) {
        if (!isHttpUrl(albumUrl)) {
            String md5Value = Md5Utils.md5PaddedHex(uid);
            StringBuilder sb = new StringBuilder();
            // Live-activity images sit under a fixed "resource/activity/live/image/" path on the
            // main base URL. A true isOriginal adds "_150", and false gives the plain name.
            sb.append(ApiEndpoints.getMainBaseUrl());
            sb.append("resource/activity/live/image/");
            sb.append(md5Value.substring(0, 2));
            sb.append("/");
            sb.append(md5Value.substring(2, 4));
            sb.append("/");
            sb.append(albumUrl);
            if (isOriginal) {
                sb.append("_150");
            }
            sb.append(".jpg");
            return sb.toString();
        }
        return albumUrl;
    }

    public static String getLargeImageUrl(String uid, String albumUrl, boolean isOriginal) {
        // Unlike the methods above, there is no "http" pass-through here, so the name is always
        // placed under the hashed directories. A true flag adds "_640", and PicUploader calls it
        // with false.
        String md5Value = Md5Utils.md5PaddedHex(uid);
        StringBuilder sb = new StringBuilder();
        sb.append(ApiEndpoints.getDataFullUrl());
        sb.append(md5Value.substring(0, 2));
        sb.append("/");
        sb.append(md5Value.substring(2, 4));
        sb.append("/");
        sb.append(albumUrl);
        if (isOriginal) {
            sb.append("_640");
        }
        sb.append(".jpg");
        return sb.toString();
    }

    public static String getHeadImageUrl(String albumUrl, boolean isOriginal) {
        // A name that StringUtil.isEmpty accepts yields "" instead of a URL.
        if (StringUtil.isEmpty(albumUrl)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ApiEndpoints.getCacheFullUrl());
        // Directory levels come from the name's own first four characters, not a hash, so a
        // shorter name throws StringIndexOutOfBoundsException. For example, "abcdef" with true
        // becomes cache base + "ab/cd/abcdef_150.jpg".
        sb.append(albumUrl.substring(0, 2));
        sb.append("/");
        sb.append(albumUrl.substring(2, 4));
        sb.append("/");
        sb.append(albumUrl);
        if (isOriginal) {
            sb.append("_150");
        }
        sb.append(".jpg");
        return sb.toString();
    }


    public static String getVideoUrl(String url) {
        // No hashing happens: the name supplies both the directory levels and the file name. A
        // null name throws at substring, and one shorter than four characters throws as well. For
        // example, "abcd12" becomes the getLogFullUrl base + "ab/cd/abcd12.mp4".
        String md5 = url;
        StringBuilder sb = new StringBuilder();
        sb.append(ApiEndpoints.getLogFullUrl());
        sb.append(md5.substring(0, 2));
        sb.append("/");
        sb.append(md5.substring(2, 4));
        sb.append("/");
        sb.append(url);
        sb.append(".mp4");
        return sb.toString();
    }

    public static String getAudioUrl(String url) {
        String md5 = url;
        StringBuilder sb = new StringBuilder();
        // Same name-derived layout as getVideoUrl, but under the getTempFullUrl base and with the
        // ".amr" extension.
        sb.append(ApiEndpoints.getTempFullUrl());
        sb.append(md5.substring(0, 2));
        sb.append("/");
        sb.append(md5.substring(2, 4));
        sb.append("/");
        sb.append(url);
        sb.append(".amr");
        return sb.toString();
    }

    /**
     * 动态视频url
     */
    public static String getDynamicVideoUrl(String uid, String extraData) {
        // Feed videos live under "dynamic/" on the main base URL, in directories hashed from uid.
        // extraData is appended as given, with no "http" check and no size suffix.
        String md5Value = Md5Utils.md5PaddedHex(uid);
        StringBuilder sb = new StringBuilder();
        sb.append(ApiEndpoints.getMainBaseUrl());
        sb.append("dynamic/");
        sb.append(md5Value.substring(0, 2));
        sb.append("/");
        sb.append(md5Value.substring(2, 4));
        sb.append("/");
        sb.append(extraData);
        sb.append(".mp4");
        return sb.toString();
    }


    public static String getRecordVideoUrl(String uid, String extraData) {
        String md5Value = Md5Utils.md5PaddedHex(uid);
        StringBuilder sb = new StringBuilder();
        // Same hashed layout with ".mp4", but under the getImageFullUrl base rather than
        // "dynamic/".
        sb.append(ApiEndpoints.getImageFullUrl());
        sb.append(md5Value.substring(0, 2));
        sb.append("/");
        sb.append(md5Value.substring(2, 4));
        sb.append("/");
        sb.append(extraData);
        sb.append(".mp4");
        return sb.toString();
    }


    /**
     * 动态图片url
     */
    public static String getDynamicImageUrl(String uid, String extraData) {
        // Shares the directory of getDynamicVideoUrl for the same uid and differs only in the
        // ".jpg" extension.
        String md5Value = Md5Utils.md5PaddedHex(uid);
        StringBuilder sb = new StringBuilder();
        sb.append(ApiEndpoints.getMainBaseUrl());
        sb.append("dynamic/");
        sb.append(md5Value.substring(0, 2));
        sb.append("/");
        sb.append(md5Value.substring(2, 4));
        sb.append("/");
        sb.append(extraData);
        sb.append(".jpg");
        return sb.toString();
    }


    /**
     * 缩略图名称
     */
    public static String toThumbName(String originalName) {
        String thumbName = originalName;
        int index = 0;
        // The placeholder names "camera_default" and "default" come back unchanged. A null name
        // throws at the first equals call.
        if (thumbName.equals("camera_default")) {
            thumbName = "camera_default";
        } else if (thumbName.equals("default")) {
            thumbName = "default";
        } else if (thumbName.equals("camera_default")) {
            thumbName = "camera_default";
        } else if (thumbName.equals("default")) {
            thumbName = "default";
        } else {
            // Everything from the last dot onward is replaced, so "a.b.png" becomes "a.b_150.jpg".
            // A name with no dot, or whose only dot is its first character (index 0), is returned
            // unchanged.
            index = thumbName.lastIndexOf(".");
            if (index > 0) {
                thumbName = new StringBuilder(thumbName.substring(0, index)).append("_150").append(".jpg").toString();
            }
        }
        return thumbName;
    }

    /**
     * 缩略图名称(对jpg的图片)
     */
    public static String toThumbNameFromJpg(String originalName) {
        String thumbName = originalName;
        // Cuts at the first ".jpg" anywhere in the name, so "x.jpg" becomes "x_150.jpg" and
        // "a.jpg.bak" becomes "a_150.jpg". Null and names without ".jpg" pass through.
        if (thumbName != null && thumbName.contains(".jpg")) {
            int index = thumbName.indexOf(".jpg");
            thumbName = new StringBuilder(thumbName.subSequence(0, index)).append("_150").append(".jpg").toString();
        }
        return thumbName;
    }

}
