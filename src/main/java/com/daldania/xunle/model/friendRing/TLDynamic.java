/*
 * One dynamic in the feed: the author's profile fields, text, images with sizes, location, time
 * stamps, praise list and counts, comment list, and local sending state. It is Serializable
 * together with its FriendRingMember and FriendRingPair lists. Many getters and setters are
 * aliases, so several names read or write one field, and the praise helpers reset praiseNum to the
 * list size after each change.
 */
package com.daldania.xunle.model.friendRing;

import com.daldania.xunle.util.DateUtil;
import java.util.ArrayList;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TLDynamic implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Written by setAuth, setIsAuth and setVideoAuth alike and read by getAuth and getAuthStatus,
	 * so the last of those setters called decides the value.
	 */
	private int auth;
	private String avatar;
	private String birthday;
	private int commentNum;
	private List<FriendRingMember> comments;
	private String content;
	/**
	 * Shared time: getCreateTime, getInputTime and getTime read it, while both setCreateTime
	 * overloads and setInputTime write it.
	 */
	private Date createTime;
	private Date date;
	private String did;
	/**
	 * Backs getFileNames, getImages, getImagePaths and getLocalImages, and is written by both
	 * setFileNames and setImages.
	 */
	private String[] fileNames;
	private int giftNum;
	private String id;
	private int imageExtras;
	private String[] images;
	private String[] imgSizes;
	private int level;
	private boolean local;
	private String location;
	private String nickname;
	private int praiseNum;
	private List<FriendRingPair> praises;
	private int sendFrom;
	/**
	 * Written by both setSending and setUploading, so either call flips the one flag that
	 * isSending reads.
	 */
	private boolean sending;
	private String sendTime;
	private Date sendTimestamp;
	private int sendTo;
	private int sex;
	private long targetId;
	private long thumbTime;
	private int type;
	private String uid;
	private int videoFrameIndex;
	private int videoOrientation;

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public int getAuthStatus() {
		return auth;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthDay() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getCommentCount() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public List<FriendRingMember> getComments() {
		return comments;
	}

	public void setComments(List<FriendRingMember> comments) {
		this.comments = comments;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Parses the text with DateUtil.parseDateTime and overwrites any earlier createTime with
	 * whatever that helper returns for the string.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = DateUtil.parseDateTime(createTime);
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDynamicId() {
		return did;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getImageExtras() {
		return imageExtras;
	}

	public String[] getImagePaths() {
		return fileNames;
	}

	public String[] getImages() {
		return fileNames;
	}

	public void setImages(String[] images) {
		this.fileNames = images;
	}

	public int getImageSource() {
		return sendFrom;
	}

	public void setImgSizes(String[] imgSizes) {
		this.imgSizes = imgSizes;
	}

	public Date getInputTime() {
		return createTime;
	}

	/** One time for both: local copies store it as the input time, replies may lack "inputtime". */
	public void setInputTime(Date inputTime) {
		// A null argument leaves the current createTime untouched, so a missing input time cannot
		// erase a time set through setCreateTime.
		this.createTime = inputTime != null ? inputTime : createTime;
	}

	public void setIsAuth(int isAuth) {
		this.auth = isAuth;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public String[] getLocalImages() {
		return fileNames;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNickName() {
		return nickname;
	}

	public void setNickName(String nickName) {
		this.nickname = nickName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOwnerId() {
		return uid;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public List<FriendRingPair> getPraises() {
		return praises;
	}

	public void setPraises(List<FriendRingPair> praises) {
		this.praises = praises;
	}

	/**
	 * Returns sendTimestamp, which is separate from createTime and from the sendTime string;
	 * setting one does not update the others.
	 */
	public Date getPublishTime() {
		return sendTimestamp;
	}

	public int getScope() {
		return sendTo;
	}

	public void setSendFrom(int sendFrom) {
		this.sendFrom = sendFrom;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setSendTimestamp(Date sendTimestamp) {
		this.sendTimestamp = sendTimestamp;
	}

	public int getSendTo() {
		return sendTo;
	}

	public void setSendTo(int sendTo) {
		this.sendTo = sendTo;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getTargetId() {
		return targetId;
	}

	public String[] getImgSizes() {
		return imgSizes;
	}

	public long getThumbTime() {
		return thumbTime;
	}

	public void setThumbTime(long thumbTime) {
		this.thumbTime = thumbTime;
	}

	public long getTime() {
		// Milliseconds since the epoch of createTime, or 0 when no time is set, so an undated
		// dynamic compares as the earliest by this value.
		return createTime == null ? 0 : createTime.getTime();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUploading(boolean uploading) {
		this.sending = uploading;
	}

	public String getUserId() {
		return uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}

	public void setVideoAuth(int videoAuth) {
		this.auth = videoAuth;
	}

	public int getVideoFrameIndex() {
		return videoFrameIndex;
	}

	public int getVideoOrientation() {
		return videoOrientation;
	}

	public boolean isOwner(String uid) {
		// A null uid never matches, even when this dynamic's own uid is also null.
		return uid != null && uid.equals(this.uid);
	}

	public boolean isOwnedBy(String uid) {
		return isOwner(uid);
	}

	public boolean isLikedBy(String uid) {
		// Linear scan of praises by uid; a null list or null uid gives false, and entries with a
		// null uid never match.
		if (praises != null && uid != null) {
			for (FriendRingPair p : praises) {
				if (uid.equals(p.getUid())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isPraisedBy(String uid) {
		return isLikedBy(uid);
	}

	/**
	 * Creates the list on first use and appends without checking for an existing entry, so liking
	 * twice adds a second pair; callers must check isLikedBy first to avoid duplicates.
	 */
	public void addLike(String uid, String avatar) {
		if (praises == null) {
			praises = new ArrayList<FriendRingPair>();
		}
		FriendRingPair p = new FriendRingPair();
		p.setUid(uid);
		p.setAvatar(avatar);
		praises.add(p);
		// praiseNum is reset from the list size rather than incremented. Example: praiseNum 12
		// from setPraiseNum with 3 pairs in the list becomes 4 after one addLike.
		praiseNum = praises.size();
	}

	public void addPraise(String uid, String avatar) {
		addLike(uid, avatar);
	}

	public void removeLike(String uid) {
		if (praises != null) {
			// Walks backward so removing index i does not shift entries still to be checked, and
			// every entry with that uid is removed, not just the first.
			for (int i = praises.size() - 1; i >= 0; i--) {
				// A null uid argument matches nothing, since equals(null) is false for every
				// stored uid.
				if (praises.get(i).getUid() != null && praises.get(i).getUid().equals(uid)) {
					praises.remove(i);
				}
			}
			// Resynced only when the list exists; with a null list praiseNum keeps its old value.
			// Example: 3 pairs, two from uid u, and removeLike(u) leaves 1 pair and praiseNum 1.
			praiseNum = praises.size();
		}
	}

	public void removePraise(String uid) {
		removeLike(uid);
	}
}
