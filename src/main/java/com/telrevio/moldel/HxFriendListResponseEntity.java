package com.telrevio.moldel;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend list answer: the time of the list and the friends.
 */
public class HxFriendListResponseEntity {

	private long getFriendTime;
	/**
	 * list starts empty, so a fresh answer gives an empty list rather than null, unless
	 * setList(null) is called.
	 */
	private List<HxFriendListResponse> list = new ArrayList<HxFriendListResponse>();

	public void setGetFriendTime(long getFriendTime) {
		this.getFriendTime = getFriendTime;
	}

	public void setList(List<HxFriendListResponse> list) {
		this.list = list;
	}

	public List<HxFriendListResponse> getList() {
		return list;
	}

}
