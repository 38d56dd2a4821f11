package com.telrevio.moldel;

/**
 * One night in the sleep upload: the day (yyyyMMdd0000) and deep and light sleep in hours.
 */
public class SleepEntity {

	private String time;
	/**
	 * Hours as float, so 1.5 means 90 minutes; the field names are the JSON keys.
	 */
	private float deepsleep;
	private float lightsleep;

	public SleepEntity(String time, float deepsleep, float lightsleep) {
		this.time = time;
		this.deepsleep = deepsleep;
		this.lightsleep = lightsleep;
	}
}
