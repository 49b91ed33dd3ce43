/*
 * Represents a video message. In the SUCESSED state content is JSON with the video md5 under
 * "name", a braced size, a formatted duration and a thumb. In any other state content is a local
 * file path; afterLoad hashes the file, records the path in FilePathCache and probes the file with
 * MediaPlayer for its size and length. toJson writes the four fields back into content before the
 * base serializer runs.
 */
package com.daldania.xunle.model.chat;

import android.media.MediaPlayer;
import android.net.Uri;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.FilePathCache;
import com.daldania.xunle.util.Md5Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频消息
 */
public class VideoMsg extends ChatMsg {

    private String name;

    private String duration;

    private String thumb;

    private String size;

    public String getVideoMd5() {
        return name;
    }

    public void setVideoMd5(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setVideoDuration(String duration) {
        this.duration = duration;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getVideoSize() {
        return size;
    }

    public void setVideoSize(String size) {
        this.size = size;
    }

    /**
     * Replaces content with JSON. A null thumb, which the path branch never fills, leaves that key
     * out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("thumb", thumb);
            json.put("duration", duration);
            json.put("size", size);
            this.setContent(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toJson();
    }

    @Override
    public void setRawMsg(String chatMsgJson) {
        super.setRawMsg(chatMsgJson);
        afterLoad();
    }

    @Override
    public void afterLoad() {
        if (this.content != null) {
            if (this.msgState == MessageState.SUCESSED) {
                try {
                    JSONObject json = new JSONObject(this.getContent());
                    this.setVideoMd5(json.optString("name"));
                    this.setVideoSize(json.optString("size"));
                    this.setVideoDuration(json.optString("duration"));
                    this.setThumb(json.optString("thumb"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached only for an unsent video, where content is the file path.
                String path = this.content;
                this.setVideoMd5(Md5Utils.fileMd5(new File(path)));
                FilePathCache.putPath(this.getVideoMd5(), path);
                Uri uri = Uri.parse(path);
                // MediaPlayer.create returns null when it cannot open the uri; the context comes
                // from MainApplication.configureLogging().
                MediaPlayer mpplayer = MediaPlayer.create(MainApplication.configureLogging(), uri);
                if (mpplayer == null) {
                    // With no player, size becomes "{0,0}" and the duration is formatted from 0,
                    // so an unreadable file still gets both values.
                    this.setVideoSize(String.format("{%d,%d}", 0, 0));
                    this.setVideoDuration(DateUtil.formatDuration(0L));
                } else {
                    int width = mpplayer.getVideoWidth();
                    int height = mpplayer.getVideoHeight();
                    // getDuration is in milliseconds: a 1280 by 720 clip of 5000 ms gives size
                    // "{1280,720}" and the duration formatDuration(5000).
                    long duration = mpplayer.getDuration();
                    this.setVideoSize(String.format("{%d,%d}", width, height));
                    this.setVideoDuration(DateUtil.formatDuration(duration));
                    // Released once the three values are read, because only those values are kept.
                    mpplayer.release();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "VideoMsg [name=" + name + ", duration=" + duration + ", thumb="
                + thumb + ", size=" + size + ", msgId=" + msgId + ", userId="
                + userId + ", chatUserId=" + chatUserId + ", content="
                + content + ", chatTime=" + chatTime + ", fromOrTo="
                + fromOrTo + ", msgType=" + msgType + ", msgState=" + msgState
                + ", replyState=" + replyState + ", chatUserName="
                + chatUserName + ", chatUserAvatar=" + chatUserAvatar
                + ", dateEncode=" + dateEncode + ", keyEncode=" + keyEncode
                + "]";
    }

	public String getVideoName() {
		return getVideoMd5();
	}
}
