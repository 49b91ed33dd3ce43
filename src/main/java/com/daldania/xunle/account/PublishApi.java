/*
 * Publishes and deletes user posts on the server. Both send methods build form fields, add the
 * city and coordinates when a LocationInfo is given, and upload images or a single media file
 * through ImageUploadUtil. They then pass the reply to parseResult. parseResult maps a result of 1
 * to true and a null reply to false. Any other result throws an MCException carrying that value,
 * and unparseable JSON throws code 4.
 */
package com.daldania.xunle.account;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.dynamic.DynamicPublisher;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.ImageUploadUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishApi implements DynamicPublisher {
    @Override
    public boolean deleteDynamic(String uid, String dynamicId) throws MCException {
        // The reply is ignored, so deletion reports true whenever the post does not throw.
        HttpUtil.postWithArrays(ApiEndpoints.shootDelUrl(), new String[]{
                "uid", "did"
        }, new String[]{
                uid, dynamicId
        },true);
        return true;
    }

    private boolean parseResult(String reponse) throws MCException {
        boolean ret = false;

        // A null reply is the only case that returns false; every other failure is thrown.
        if (reponse == null) {
            DebugLog.logError("","reponse   is   null");
            return ret;
        }
        try {
            JSONObject jobj = new JSONObject(reponse);
            // optInt gives 0 for a missing result, so such a reply throws MCException with code 0.
            // That exception is not a JSONException, so it passes the catch below unchanged.
            int result = jobj.optInt("result");
            if (result == 1) {
                ret = true;
            } else {
                // 返回结果不为1时抛出异常，错误码由 result 返回
                throw new MCException(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return ret;
    }

    @Override
    public boolean sendDynamicWithImages(int from,String uid, String content,List<String> images,final LocationInfo locationInfo) throws MCException {
        String reponse = null;
        // A null city is sent as an empty string, so the value array holds no null for the
        // location field.
        if (locationInfo != null) {
            String locaCity = locationInfo.getCity();
            if (locaCity == null) {
                locaCity = "";
            }
            String lat = String.valueOf(locationInfo.getLatitude());
            String lng = String.valueOf(locationInfo.getLongitude());
            // Type "1" marks this image upload. The from argument is sent as send_from, and each
            // name lines up with the value at the same index.
            reponse = ImageUploadUtil.uploadImageList(ApiEndpoints.dynamicAddUrl(), images, new String[]{
                            "uid", "content", "type", "location", "lat", "lng", "send_from"
                    }, new String[]{
                            uid, content, "1", locaCity, lat, lng,String.valueOf(from)
                    }
            );
        } else {
            // Without a location only the four base fields are sent, in the same name and value
            // order.
            reponse = ImageUploadUtil.uploadImageList(ApiEndpoints.dynamicAddUrl(), images, new String[]{
                            "uid", "content", "type", "send_from"
                    }, new String[]{
                            uid, content, "1", String.valueOf(from)
                    }
            );

        }

        return parseResult(reponse);
    }

    @Override
    public boolean sendDynamicWithMedia(int from,long limit,String uid, String content, String mediaFile,String videoTime,final LocationInfo locationInfo) throws MCException {
        String reponse = null;
        if (locationInfo != null) {
            String locaCity = locationInfo.getCity();
            if (locaCity == null) {
                locaCity = "";
            }
            String lat = String.valueOf(locationInfo.getLatitude());
            String lng = String.valueOf(locationInfo.getLongitude());
            // Same layout as the image upload plus video_time, with type "2". The limit argument
            // is handed straight to the uploader together with the single media file.
            reponse = ImageUploadUtil.uploadVideo(limit,ApiEndpoints.dynamicAddUrl(), mediaFile, new String[]{
                            "uid", "content", "type", "video_time", "location", "lat", "lng", "send_from"
                    }, new String[]{
                            uid, content, "2", videoTime, locaCity, lat, lng,String.valueOf(from)
                    }
            );
        } else {
            reponse = ImageUploadUtil.uploadVideo(limit,ApiEndpoints.dynamicAddUrl(), mediaFile, new String[]{
                            "uid", "content", "type", "video_time", "send_from"
                    }, new String[]{
                            uid, content, "2", videoTime, String.valueOf(from)
                    }
            );

        }

        return parseResult(reponse);
    }
}
