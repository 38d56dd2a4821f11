package com.telrevio.moldel;

/**
 * A band found by the Bluetooth scan (or the one bound by the user).
 */
public class WristBand {

	private String name;
	private String address;
	/**
	 * rssi is 0 when the two-argument constructor is used.
	 */
	private int rssi;

	public WristBand(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public WristBand(String name, String address, int rssi) {
		this(name, address);
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getRssi() {
		return rssi;
	}

	/**
	 * The 4-byte pair code written to the old-protocol band: the last four octets of its address
	 * (e.g. "C1:22:33:44:55:66" gives 0x33 0x44 0x55 0x66).
	 */
	public byte[] getPairCodeBytes() {
		String[] octets = address.split(":");
		byte[] code = new byte[4];
		for (int i = 0; i < 4; i++) {
			// The address needs at least four octets; fewer throws ArrayIndexOutOfBoundsException,
			// a non-hex one NumberFormatException. The cast turns 0xC1 into the byte -63.
			code[i] = (byte) Integer.parseInt(octets[octets.length - 4 + i], 16);
		}
		return code;
	}

	/** The same band (same address) found again by the scan is one band. */
	@Override
	public boolean equals(Object o) {
		// Only the address counts, not name or rssi; a band without an address equals no band.
		return o instanceof WristBand && address != null && address.equals(((WristBand) o).address);
	}

	@Override
	public int hashCode() {
		// Hashes the address alone, matching equals.
		return address == null ? 0 : address.hashCode();
	}
}
