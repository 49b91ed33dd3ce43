/*
 * Audio chat message whose content field holds a JSON object with the audio MD5 name and duration
 * in seconds when msgState is SUCESSED, and a local file path in any other state. afterLoad turns
 * either form into the mFileName and duration fields. toJson turns those fields back into JSON
 * content before the parent class builds the network payload.
 */
package com.daldania.xunle.model.chat;

import android.net.Uri;

import com.daldania.xunle.util.FilePathCache;
import com.daldania.xunle.util.Md5Utils;
import com.daldania.xunle.util.media.AudioUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频消息
 *
 */
public class AudioMsg extends ChatMsg {
    private String mFileName;// 音频名称，MD5
    private String duration; // second

    public String getAudioMd5() {
        return mFileName;
    }

    public void setAudioMd5(String name) {
        this.mFileName = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setAudioDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Writes name and duration into content first because ChatMsg.toJson parses content as the
     * media object for AUDIO_MESSAGE; this replaces whatever content held before, such as the
     * local path.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mFileName);
            json.put("duration", duration);
            setContent(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toJson();
    }

    /**
     * setRawMsg does not set msgState, so afterLoad chooses its branch from whatever state was
     * set before this call.
     */
    public void setRawMsg(String json) {
        super.setRawMsg(json);
        afterLoad();
    }

    public void afterLoad() {
        if (getContent() != null) {
            // Content is read as a file path in every state other than SUCESSED, including a null
            // msgState.
            if (msgState == MessageState.SUCESSED) {
                try {
                    JSONObject json = new JSONObject(getContent());
                    setAudioMd5(json.optString("name"));
                    setAudioDuration(json.optString("duration"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // 发送
                String localPath = getContent();
                // The file's MD5 doubles as the audio name, and the cache entry lets that name be
                // resolved back to the local file.
                setAudioMd5(Md5Utils.fileMd5(new File(localPath)));
                FilePathCache.putPath(getAudioMd5(), localPath);

                Uri wavPath = Uri.parse(localPath);
                if (wavPath != null) {
                    long time = AudioUtils.getDurationMillis(wavPath);
                    // Duration is stored in whole seconds, truncated: 4700 ms gives "4", and
                    // anything under 1000 ms gives "0".
                    setAudioDuration(String.valueOf(time / 1000));
                }
            }
        }
    }

    public String toString() {
        return "AudioMsg [name=" + mFileName + ", duration=" + duration + ", msgId=" + msgId + ", userId=" + userId + ", chatUserId=" + chatUserId + ", content="
                + content + ", chatTime=" + chatTime + ", fromOrTo=" + fromOrTo + ", msgType=" + msgType + ", msgState=" + msgState + ", replyState=" + replyState
                + ", chatUserName=" + chatUserName + ", chatUserAvatar=" + chatUserAvatar + ", dateEncode=" + dateEncode + ", keyEncode=" + keyEncode + "]";
    }

	public String getAudioName() {
		return getAudioMd5();
	}
}
