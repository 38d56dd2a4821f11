package com.telrevio.moldel;

/**
 * A scale found by the Bluetooth scan.
 */
public class ElectronicScale {

	private String name;
	private String address;

	/**
	 * Name and address are fixed at construction; there are no setters.
	 */
	public ElectronicScale(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
