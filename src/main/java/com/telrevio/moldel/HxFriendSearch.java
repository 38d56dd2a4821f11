package com.telrevio.moldel;

/**
 * Friend search by nickname, page from 0.
 */
public class HxFriendSearch {

	private String nickname;
	/**
	 * An unset page stays 0, the first page.
	 */
	private int page;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
