/*
 * Maps one friend of the user to a row of TB_HX_FRIENDS. The class has setters only, which fill
 * the F-prefixed columns from a friend's profile.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

/**
 * Row of the friend list table: the user (UID) and one friend, keyed by the friend's uid (FUID).
 */
@Table(name = "TB_HX_FRIENDS")
public class HXFriendsEntity {

	@Column(name = "UID", type = "INTEGER")
	private long uid;
	/**
	 * The key is FUID alone, not UID together with FUID, so the table keeps at most one row per
	 * friend uid, whichever user it belongs to.
	 */
	@Id
	@Column(name = "FUID", type = "INTEGER")
	private long fuid;
	@Column(name = "FIMAGE", type = "TEXT")
	private String fimage;
	@Column(name = "FNICK", type = "TEXT")
	private String fnick;
	@Column(name = "FBIRTHDAY", type = "TEXT")
	private String fbirthday;
	@Column(name = "FGENDER", type = "TEXT")
	private String fgender;
	@Column(name = "FCITY", type = "TEXT")
	private String fcity;
	/**
	 * Height and weight are ints stored as INTEGER, so they hold whole numbers only.
	 */
	@Column(name = "FHEIGHT", type = "INTEGER")
	private int fheight;
	@Column(name = "FWEIGHT", type = "INTEGER")
	private int fweight;
	@Column(name = "FSIGNATURE", type = "TEXT")
	private String fsignature;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setFuid(long fuid) {
		this.fuid = fuid;
	}

	public void setFimage(String fimage) {
		this.fimage = fimage;
	}

	public void setFnick(String fnick) {
		this.fnick = fnick;
	}

	public void setFbirthday(String fbirthday) {
		this.fbirthday = fbirthday;
	}

	public void setFgender(String fgender) {
		this.fgender = fgender;
	}

	public void setFcity(String fcity) {
		this.fcity = fcity;
	}

	public void setFheight(int fheight) {
		this.fheight = fheight;
	}

	public void setFweight(int fweight) {
		this.fweight = fweight;
	}

	public void setFsignature(String fsignature) {
		this.fsignature = fsignature;
	}

}
