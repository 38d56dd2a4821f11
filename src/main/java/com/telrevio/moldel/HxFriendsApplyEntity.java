package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

/**
 * Row of the friend request table: the user (UID) and who asked, keyed by their uid (FUID).
 */
@Table(name = "TB_HX_FRIENDS_APPLY")
public class HxFriendsApplyEntity {

	@Column(name = "UID", type = "INTEGER")
	private long uid;
	/**
	 * FUID alone is the key, so rows are told apart by the asker only, not by UID.
	 */
	@Id
	@Column(name = "FUID", type = "INTEGER")
	private long fuid;
	@Column(name = "FIMAGE", type = "TEXT")
	private String fimage;
	@Column(name = "FNICK", type = "TEXT")
	private String fnick;

}
