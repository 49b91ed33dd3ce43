/*
 * Single-method callback that is handed a FriendRingItem through onCommentsFlowerReceived.
 */
package com.daldania.xunle.model.flower;

import com.daldania.xunle.model.friendRing.FriendRingItem;

public interface CommentsFlowerListener {
	void onCommentsFlowerReceived(FriendRingItem item);
}
