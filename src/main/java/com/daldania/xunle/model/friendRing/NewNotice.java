/*
 * Collects unread counts (visitors, fans, messages, dynamics) with the latest dynamic's author and
 * a last message, tagged as a COMMENT or DYNAMIC notice. It flattens to a Parcel as one int array
 * followed by three strings, and CREATOR reads them back in exactly that order.
 */
package com.daldania.xunle.model.friendRing;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable because MainActivity broadcasts it to the "me" tab; the comment item stays behind. */
public class NewNotice implements Parcelable {
	public enum NoticeType {
		COMMENT, DYNAMIC
	}

	private FriendRingItem commentItem;
	private int count;
	private String dynamicAvatar;
	private int dynamicCount;
	private String dynamicUid;
	private int fansCount;
	private String lastMessage;
	private NoticeType noticeType;
	private int unreadMessageCount;
	private int visitorCount;

	public String getAvatar() {
		return dynamicAvatar;
	}

	public void setCommentItem(FriendRingItem commentItem) {
		this.commentItem = commentItem;
	}

	public FriendRingItem getCommentItem() {
		return commentItem;
	}

	public int getCount() {
		return count;
	}

	public void setDynamicAvatar(String dynamicAvatar) {
		this.dynamicAvatar = dynamicAvatar;
	}

	public int getDynamicCount() {
		return dynamicCount;
	}

	public void setDynamicUid(String dynamicUid) {
		this.dynamicUid = dynamicUid;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public NoticeType getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(NoticeType noticeType) {
		this.noticeType = noticeType;
	}

	public String getUid() {
		return dynamicUid;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public int getVisitorCount() {
		return visitorCount;
	}

	public void setVisitorCount(int visitorCount) {
		this.visitorCount = visitorCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Five counts then the notice type's ordinal, with -1 standing for null; createFromParcel
		// reads positions 0 to 5 in this order, so adding a field means changing both sides.
		// Example: DYNAMIC writes 1, null writes -1.
		out.writeIntArray(new int[]{count, dynamicCount, fansCount, unreadMessageCount, visitorCount,
				noticeType == null ? -1 : noticeType.ordinal()});
		// The strings follow the array and must be read back in the same order: avatar, uid, then
		// last message.
		out.writeString(dynamicAvatar);
		out.writeString(dynamicUid);
		out.writeString(lastMessage);
	}

	public static final Creator<NewNotice> CREATOR = new Creator<NewNotice>() {
		@Override
		public NewNotice createFromParcel(Parcel in) {
			NewNotice notice = new NewNotice();
			int[] ints = in.createIntArray();
			notice.count = ints[0];
			notice.dynamicCount = ints[1];
			notice.fansCount = ints[2];
			notice.unreadMessageCount = ints[3];
			notice.visitorCount = ints[4];
			// A negative value restores null; otherwise the ordinal indexes values(), so the order
			// of the NoticeType constants must match on the writing and reading side.
			notice.noticeType = ints[5] < 0 ? null : NoticeType.values()[ints[5]];
			notice.dynamicAvatar = in.readString();
			notice.dynamicUid = in.readString();
			notice.lastMessage = in.readString();
			return notice;
		}

		@Override
		public NewNotice[] newArray(int size) {
			return new NewNotice[size];
		}
	};
}
