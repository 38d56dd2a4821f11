package com.telrevio.moldel;

/**
 * Friend request from uid to fid.
 */
public class HxFriendApply {

	private long uid;
	/**
	 * Both are account uids, kept as long like uid elsewhere.
	 */
	private long fid;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

}
