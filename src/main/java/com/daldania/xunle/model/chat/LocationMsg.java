/*
 * Represents a location message carrying a snapshot image and coordinates. As with images, content
 * is JSON with the snapshot md5 and size in the SUCESSED state and a local snapshot path in any
 * other state. Separately, the base message's location string is parsed as JSON into latitude,
 * longitude and a place name. Whenever this class sets or writes the snapshot size, it uses the
 * fixed "{211,121}".
 */
package com.daldania.xunle.model.chat;

import com.daldania.xunle.util.FilePathCache;
import com.daldania.xunle.util.Md5Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMsg  extends ChatMsg {
	
	private String size;

	private String name;
	
    //地理位置信息
    private Double latitude;
    private Double longitude;
    private String locationName;

    public LocationMsg() {
        super();
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getDescription() {
        return null;
    }

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSnapshotMd5() {
		return name;
	}

	public void setSnapshotMd5(String name) {
		this.name = name;
	}

	/**
	 * Writes the fixed size, not the size field, and replaces content, so content that holds a
	 * path needs afterLoad first.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("size", "{211,121}");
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
					this.setSnapshotMd5(json.optString("name"));
					this.setSize(json.optString("size"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				String path = this.content;
				this.setSnapshotMd5(Md5Utils.fileMd5(new File(path)));
				this.setSize("{211,121}");
				FilePathCache.putPath(this.getSnapshotMd5(), path);
			}
		}
		// Runs even when content is null. optDouble yields NaN for a missing or non-numeric lat or
		// lng, so the boxed values become NaN, not null, and a missing name becomes "".
		if (this.getLocation() != null) {
			try {
				JSONObject json = new JSONObject(this.getLocation());
				this.setLatitude(json.optDouble("lat"));
				this.setLongitude(json.optDouble("lng"));
				this.setLocationName(json.optString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prints only this class's own fields, unlike the other message types.
	 */
	@Override
	public String toString() {
		return "LocationMsg [size=" + size + ", name=" + name + ", latitude="
				+ latitude + ", longitude=" + longitude + ", locationName="
				+ locationName + "]";
	}

	public String getImageName() {
		return getSnapshotMd5();
	}
}
