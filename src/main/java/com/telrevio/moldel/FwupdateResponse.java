package com.telrevio.moldel;

/**
 * Firmware update answer (read with Gson): needupdate 1 when fw holds the address of a newer firmware.
 */
public class FwupdateResponse {

	/**
	 * Gson fills the fields by name, so they must match the answer's keys.
	 */
	private int needupdate;
	private String fw;

	public int getNeedupdate() {
		return needupdate;
	}

	public String getFw() {
		return fw;
	}

}
