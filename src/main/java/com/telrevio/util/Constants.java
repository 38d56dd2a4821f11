package com.telrevio.util;

import java.util.UUID;

/**
 * GATT layout of the wristband and the scale. The old protocol uses one characteristic per
 * function in BAND_SERVICE_MAIN (plus the phone-alert characteristic of its own service); the new
 * protocol sends framed commands through BAND_SERVICE_MAIN_NEW's write characteristic and gets
 * the answers as notifications of its notify characteristic.
 */
public class Constants {

	private static UUID uuid16(String shortId) {
		// Expands a 16-bit id into the Bluetooth base UUID: "ff20" gives
		// 0000ff20-0000-1000-8000-00805f9b34fb.
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}

	/** Client Characteristic Configuration descriptor that switches notifications on. */
	public static final UUID BAND_DES_UUID = uuid16("2902");
	/**
	 * The same descriptor under a second name, so both names always point at the same UUID.
	 */
	public static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = BAND_DES_UUID;

	// old protocol
	public static final UUID BAND_SERVICE_MAIN = uuid16("ff20");
	/**
	 * The old-protocol characteristics ff21 to ff29 all belong to BAND_SERVICE_MAIN.
	 */
	public static final UUID BAND_CHARACTERISTIC_PAIR = uuid16("ff21");
	public static final UUID BAND_CHARACTERISTIC_USER = uuid16("ff22");
	public static final UUID BAND_CHARACTERISTIC_DATE = uuid16("ff23");
	public static final UUID BAND_CHARACTERISTIC_SPORT = uuid16("ff24");
	public static final UUID BAND_CHARACTERISTIC_DAILY = uuid16("ff25");
	public static final UUID BAND_CHARACTERISTIC_BATTERY = uuid16("ff26");
	public static final UUID BAND_CHARACTERISTIC_SEDENTARY = uuid16("ff27");
	public static final UUID BAND_CHARACTERISTIC_ALARM = uuid16("ff28");
	public static final UUID BAND_CHARACTERISTIC_POWER_SAVING = uuid16("ff29");
	/**
	 * The phone alert has a service of its own (ff30), and its characteristic must be looked up
	 * there, not in BAND_SERVICE_MAIN.
	 */
	public static final UUID BAND_SERVICE_PHONE_ALERT = uuid16("ff30");
	public static final UUID BAND_CHARACTERISTIC_PHONE_ALERT = uuid16("ff31");

	// new protocol
	public static final UUID BAND_SERVICE_MAIN_NEW = uuid16("ff40");
	/**
	 * Commands are written to ff41. Answers arrive only after notifications on ff42 are switched
	 * on through BAND_DES_UUID.
	 */
	public static final UUID BAND_CHARACTERISTIC_NEW_WRITE = uuid16("ff41");
	public static final UUID BAND_CHARACTERISTIC_NEW_NOTIFY = uuid16("ff42");

	// scale
	public static final UUID BAND_CHARACTERISTIC_SCALE_SERVICE_MAIN = uuid16("ff50");
	/**
	 * BAND_CHARACTERISTIC_SCALE_SERVICE_MAIN is the scale's service, and this setting
	 * characteristic and the data characteristic below belong to it.
	 */
	public static final UUID BAND_CHARACTERISTIC_SCALE_SETTING = uuid16("ff51");
	public static final UUID BAND_CHARACTERISTIC_SCALE_DATA = uuid16("ff52");
}
