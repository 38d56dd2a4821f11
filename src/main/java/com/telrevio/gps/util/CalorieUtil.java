package com.telrevio.gps.util;

/**
 * Estimates calories burned from sport type, speed, duration and weight. getCalorie maps speed to
 * a stepwise per-type rate, and getCal scales that rate by weight and by duration divided by 3600.
 */
public class CalorieUtil {
	/**
	 * 步行
	 */
	private static final int GPSSportTypeWalk = 1;
	/**
	 * 跑步
	 */
	private static final int GPSSportTypeRun = 2;
	/**
	 * 骑车
	 */
	private static final int GPSSportTypeByBike = 3;

	/**
	 * 卡路里消耗速率
	 */
	public static double getCalorie(int sportType, double speed) {
		double calorie = 0.0;
		// Types other than 1, 2 and 3 fall to default and give 0.
		switch (sportType) {
		case GPSSportTypeWalk: {// 步行
			// Walking brackets include their lower bound, so a speed of exactly 3 gives 2.4; a
			// speed of 0 or below gives 0.
			if (speed > 0 && speed < 3) {
				calorie = 0.9;
			} else if (speed >= 3 && speed < 4) {
				calorie = 2.4;
			} else if (speed >= 4 && speed < 5) {
				calorie = 3.1;
			} else if (speed >= 5 && speed < 6) {
				calorie = 3.6;
			} else if (speed >= 6 && speed < 7) {
				calorie = 4;
			} else if (speed >= 7) {
				calorie = 4.5;
			} else {
				calorie = 0.0;
			}
			break;
		}
		case GPSSportTypeRun: {// 跑步
			// Running uses finer brackets; for example a speed of 10 falls in [9.6, 10.8) and
			// gives 10.0.
			if (speed > 0 && speed < 8) {
				calorie = 6.9;
			} else if (speed >= 8 && speed < 9.6) {
				calorie = 7.8;
			} else if (speed >= 9.6 && speed < 10.8) {
				calorie = 10.0;
			} else if (speed >= 10.8 && speed < 11.3) {
				calorie = 10.9;
			} else if (speed >= 11.3 && speed < 12) {
				calorie = 11.1;
			} else if (speed >= 12 && speed < 12.8) {
				calorie = 12.4;
			} else if (speed >= 12.8 && speed < 13.8) {
				calorie = 13.3;
			} else if (speed >= 13.8 && speed < 14.5) {
				calorie = 14.0;
			} else if (speed >= 14.5 && speed < 16.1) {
				calorie = 15.0;
			} else if (speed >= 16.1 && speed < 17.5) {
				calorie = 15.9;
			} else if (speed >= 17.5) {
				calorie = 17.8;
			} else {
				calorie = 0.0;
			}
			break;
		}
		case GPSSportTypeByBike: {// 骑车
			// Cycling brackets include their upper bound instead: 16 gives 4.0 and 16.1 gives 5.9.
			if (speed > 0 && speed <= 16) {
				calorie = 4.0;
			} else if (speed > 16 && speed <= 19) {
				calorie = 5.9;
			} else if (speed > 19 && speed <= 22.4) {
				calorie = 7.8;
			} else if (speed > 22.4 && speed <= 25.5) {
				calorie = 10.0;
			} else if (speed > 25.5 && speed <= 30.5) {
				calorie = 11.9;
			} else if (speed > 30.5) {
				calorie = 15.9;
			} else {
				calorie = 0.0;
			}
			break;
		}
		default:
			break;
		}
		return calorie;
	}

	/**
	 * 卡路里计算方法
	 * 
	 * @param gpsSportType
	 *            运动类型
	 * @param speed
	 *            速度
	 * @param duration
	 *            运动时间
	 * @param weight
	 *            体重, 为0时按60计算
	 */
	public static double getCal(int gpsSportType, double speed, long duration,
			double weight) {
		double cal = 0.0;
		// A zero duration returns 0 before weight is checked.
		if (0 == duration) {
			return cal;
		}
		// 体重换算
		if (0.0 == weight) {
			// Only a weight of exactly 0.0 is replaced; any other value is used as given.
			weight = 60.0;
		}
		if (gpsSportType == GPSSportTypeWalk) {
			// Walking at speed 5 gives rate 3.6, so weight 60 and duration 1800 give 3.6 × 60 ×
			// 1800 / 3600 = 108.
			cal = getCalorie(gpsSportType, speed) * weight * duration
					/ 3600.0;
		} else if (gpsSportType == GPSSportTypeRun) {
			cal = getCalorie(gpsSportType, speed) * weight * duration
					/ 3600.0;
		} else if (gpsSportType == GPSSportTypeByBike) {
			// All three branches compute the same product; any other type keeps 0.
			cal = getCalorie(gpsSportType, speed) * weight * duration
					/ 3600.0;
		}

		return cal;
	}

}
