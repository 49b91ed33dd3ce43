/*
 * Fetches the discovery video list, parses the JSON array into FindVideo objects, and stores the
 * raw first-page reply in a ListCacheStore so loadCachedVideos can re-parse it later.
 * setCacheStore must be called before loadCachedVideos is used or searchVideos gets a non-empty
 * first page, since both dereference the store. The writer and the reader build the cache key the
 * same way, through buildCacheKey.
 */
package com.daldania.xunle.account;

import android.text.TextUtils;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.findvideo.FindVideo;
import com.daldania.xunle.model.findvideo.FindVideoService;
import com.daldania.xunle.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindVideoApi implements FindVideoService {

    private ListCacheStore cache;

    @Override
    public void setCacheStore(ListCacheStore store) {
        this.cache = store;
    }

    @Override
    public List<FindVideo> searchVideos(int page, String city,int widthDP,String uuid) throws MCException {
        // The page number is sent as the offset field, and keys and values are matched by array
        // position.
        final String response = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.findIndexUrl(), new String[]{
                "offset", "city", "", "did"
        }, new String[]{
                String.valueOf(page), city, String.valueOf(widthDP), uuid
        }, true));
        List<FindVideo> findVideos = parseFindVideos(response);
        // Only a non-empty page 0 is cached, so later pages never replace the stored copy and an
        // empty reply keeps the previous one.
        if (findVideos != null && findVideos.size() > 0 && page == 0) {
            cache.setCacheTime("", "FINDVIDEO", buildCacheKey(city, widthDP), response);
        }
        return findVideos;
    }

    @Override
    public List<FindVideo> loadCachedVideos(String city, int widthDP) throws MCException {
        String response = cache.getCachedString("", "FINDVIDEO", buildCacheKey(city, widthDP));
        // An empty or missing entry gives null rather than an empty list, so callers can tell
        // "nothing cached" apart from a cached empty array.
        return TextUtils.isEmpty(response) ? null : parseFindVideos(response);
    }

    @Override
    public String preloadVideos(String uuid) throws MCException {
        return HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.systemAddPlayUrl(), new String[]{
                ""
        }, new String[]{
                uuid
        }, true));
    }

    private String buildCacheKey(String city, int widthDP) {
        // String.valueOf turns a null city into the text "null"; city "abc" with width 360 gives
        // "abc_360".
        return new StringBuilder(String.valueOf(city)).append("_").append(widthDP).toString();
    }

    private List<FindVideo> parseFindVideos(String response) throws MCException {
        List<FindVideo> findVideos = new ArrayList<FindVideo>();
        try {
            JSONArray array = new JSONArray(response);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if any element is not an object, which fails the whole
                    // list with code 4 instead of skipping that entry.
                    findVideos.add(parseFindVideo(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return findVideos;
    }

    private FindVideo parseFindVideo(JSONObject object) {
        FindVideo findVideo = new FindVideo();
        findVideo.setUid(object.optString("uid"));
        // Numeric fields arrive as strings and are converted with parseIntSafe.
        findVideo.setCount(NumberUtils.parseIntSafe(object.optString("count")));
        findVideo.setAvatar(object.optString("avatar"));
        findVideo.setContent(object.optString("content"));
        findVideo.setDid(object.optString("did"));
        findVideo.setTime(object.optString("time"));
        findVideo.setFocus(NumberUtils.parseIntSafe(object.optString("focus")));
        String video = object.optString("video");
        if (video != null) {
            // "video" holds two comma-separated parts
            String[] medias = video.split(",");
            // With fewer than two parts neither the video URL nor the picture is set, and parts
            // after the second are ignored; "v.mp4,p.jpg" sets the URL to v.mp4 and the picture to
            // p.jpg.
            if (medias != null && medias.length >= 2) {
                findVideo.setVideoUrl(medias[0]);
                findVideo.setPicture(medias[1]);
            }
        }
        return findVideo;
    }
}
