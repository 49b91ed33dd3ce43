/*
 * Wraps the server's authentication calls behind AuthService. checkAuth uploads a file together
 * with the uid and time and reads a result flag. getAuthInfo posts the uid, URL-decodes the reply
 * and maps its JSON onto an XunleAuthInfo. Unparseable JSON surfaces as MCException with code 4.
 */
package com.daldania.xunle.account;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.auth.AuthService;
import com.daldania.xunle.model.auth.XunleAuthInfo;
import com.daldania.xunle.util.ImageUploadUtil;
import com.daldania.xunle.util.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthApi implements AuthService {

    @Override
    public boolean checkAuth(String uid,String image,String time) throws MCException {
        // Field names and values are paired by array position, so the two arrays must keep the
        // same length and order; the limit argument here is 0.
        String reponse = ImageUploadUtil.uploadVideo(0,ApiEndpoints.authAddUrl(),image, new String[]{
                "uid","video_time","type"
        }, new String[]{
                uid,time,"3"
        });
        // A null upload reply is only logged and reported as false, unlike bad JSON, which throws.
        if (reponse == null) {
            DebugLog.logError("","reponse   is   null");
            return false;
        }
        boolean ret = false;
        try{
        JSONObject jobj = new JSONObject(reponse);
        int result = jobj.optInt("result");
        // Only a result of exactly 1 is success; a missing result reads as 0 through optInt and
        // gives false.
        if (result == 1) {
            ret = true;
        } else {
            ret = false;
        }
    } catch (JSONException e) {
        e.printStackTrace();
        throw new MCException(4);
    }
        return ret;
    }

    @Override
    public boolean isAuthed(String uid) throws MCException {
        // The decoded reply is not read, so the method returns true whenever the post does not
        // throw.
        HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.cancelAuthUrl(), new String[] {
                "uid"
        },new String[]{
                uid
        },true));
        return true;
    }

    @Override
    public XunleAuthInfo getAuthInfo(String uid) throws MCException {
        return parseAuthInfo(HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.authInfoUrl(), new String[] {
                "uid"
        },new String[]{
                uid
        },true)));
    }

    private XunleAuthInfo parseAuthInfo(String json) throws MCException {
        try {
            JSONObject jsonObject = new JSONObject(json);
            XunleAuthInfo authInfo = new XunleAuthInfo();
            authInfo.setAuthStateByCode(NumberUtils.parseIntSafe(jsonObject.optString("is_auth")));
            // Only the first comma-separated entry is kept, e.g. "a.mp4,b.jpg" gives "a.mp4"; an
            // empty value gives an empty URL because split always returns at least one element.
            authInfo.setAuthUrl(jsonObject.optString("file_name").split(",")[0]);
            authInfo.setAuthId(jsonObject.optString("send_time"));
            authInfo.setAuthReason(jsonObject.optString("operating_time"));
            return authInfo;
        } catch (JSONException jer) {
            jer.printStackTrace();
            throw new MCException(4);
        }
    }
}
