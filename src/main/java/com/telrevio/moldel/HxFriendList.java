package com.telrevio.moldel;

/**
 * Friend list query: whose list and since when.
 */
public class HxFriendList {

	private long uid;
	/**
	 * Gson writes these two field names as the keys of the content object.
	 */
	private long getFriendTime;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setGetFriendTime(long getFriendTime) {
		this.getFriendTime = getFriendTime;
	}

}
