package com.telrevio.moldel;

/**
 * One stretch of a night's sleep: its length and start in minutes from falling asleep, and
 * whether it was deep sleep.
 */
public class SleepStatusFlag {

	private int time;
	private boolean deepFlag;
	private int startTime;

	/**
	 * startTime and time are minutes: a stretch starting at 30 and lasting 45 ends at minute 75.
	 */
	public SleepStatusFlag(int time, boolean deepFlag, int startTime) {
		this.time = time;
		this.deepFlag = deepFlag;
		this.startTime = startTime;
	}

	public int getTime() {
		return time;
	}

	public boolean isDeepFlag() {
		return deepFlag;
	}

	public int getStartTime() {
		return startTime;
	}
}
