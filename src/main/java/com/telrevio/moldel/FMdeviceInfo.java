package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * The band's model, firmware and address as it reports them; kept as JSON in UserConfig.
 * oadmode 2 is a Nordic chip, 0 and 1 TI.
 */
public class FMdeviceInfo {

	private String model;
	private int oadmode;
	private String swversion;
	/**
	 * Kept beside the text swversion; nothing here derives one from the other, so both must be
	 * set.
	 */
	private int intSwversion;
	private String bleAddr;

	/**
	 * This JSON is what UserConfig keeps, so a renamed field no longer matches values already
	 * stored.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int getOadmode() {
		return oadmode;
	}

	public void setOadmode(int oadmode) {
		this.oadmode = oadmode;
	}

	public String getSwversion() {
		return swversion;
	}

	public void setSwversion(String swversion) {
		this.swversion = swversion;
	}

	public int getIntSwversion() {
		return intSwversion;
	}

	public void setIntSwversion(int intSwversion) {
		this.intSwversion = intSwversion;
	}

	public String getBleAddr() {
		return bleAddr;
	}

	public void setBleAddr(String bleAddr) {
		this.bleAddr = bleAddr;
	}
}
