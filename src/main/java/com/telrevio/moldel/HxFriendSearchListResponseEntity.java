/*
 * Friend-search answer: the page number and the list of users found on that page.
 */
package com.telrevio.moldel;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend search answer: page and users found.
 */
public class HxFriendSearchListResponseEntity {

	private int page;
	/**
	 * Starts as an empty list, so getFriendList returns null only after setFriendList is passed
	 * null.
	 */
	private List<HxFriendSearchListResponse> friendList = new ArrayList<HxFriendSearchListResponse>();

	public void setPage(int page) {
		this.page = page;
	}

	public void setFriendList(List<HxFriendSearchListResponse> friendList) {
		this.friendList = friendList;
	}

	public List<HxFriendSearchListResponse> getFriendList() {
		return friendList;
	}

}
