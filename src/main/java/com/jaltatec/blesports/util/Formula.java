/*
 * Turns step counts, heart rate and elapsed time into distance, calories, speed, goal progress and
 * heart-rate zones. Most overloads read gender, height, weight, stride, birthday and targets from
 * SettingConfig, so their results follow those stored settings, while the overloads that take
 * weight, height or age as arguments use only what they are given. Step distance is steps times a
 * stride in centimetres. Heart-rate calories use separate linear formulas for each sex, and the
 * maximum heart rate (220 minus age) feeds the zone classification.
 */
package com.jaltatec.blesports.util;

import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.UnitConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Formula {

	/**
	 * Stride in centimetres, result in metres: 1000 steps at 70 cm gives 700.0.
	 */
	private static double getDistance(int steps, int stride) {
		return 1.0 * steps * stride / 100;
	}
	public static int getDistanceMetreOrYard(int steps) {
		// Uses the stride computed from height, truncated to whole centimetres (170 cm, gender 0
		// gives 70.55, so 70).
		int distance = (int) getDistance(steps, (int) getStride());
		if (!SettingConfig.isMetric()) {
			distance = UnitConverter.metre2YardNoRound(distance);
		}
		return distance;
	}

	public static double getDistanceKmOrMile(int steps) {
		// Uses the stored stride, not the computed one; metres are truncated before dividing, so
		// 1234 steps at 70 cm gives 863.8, then 863, then 0.863 km.
		double distance = (int) getDistance(steps, SettingConfig.getStrideMetric()) / 1000.0;
		if (!SettingConfig.isMetric()) {
			distance = UnitConverter.kmToMileDouble(distance);
		}
		return distance;
	}
	
	public static double getCalories(int steps, int weight, int height) {
		// The product height*steps*weight is evaluated in int before the double factor, so it
		// wraps past Integer.MAX_VALUE; 170 cm, 10000 steps, 60 kg gives 705.84.
		return height * steps * weight * 6.92 / 1000000;
	}

	public static double getStride(int gender, int height) {
		double d = 0;
		// Gender 0 uses factor 0.415 and any other value 0.413: 170 cm gives 70.55 or 70.21 cm.
		if (gender == 0) {
			d = 1.0 * height * 0.415;
		} else {
			d = 1.0 * height * 0.413;
		}
		return d;
	}

	public static double getStride() {
		return getStride(SettingConfig.getGender(), SettingConfig.getHeightMetric());
	}

	//按距离换算步数后计算卡路里
	public static double getCalories(double distance) {
		// Distance is in metres (times 100 over a centimetre stride), and steps are truncated:
		// 705.5 m at 70.55 cm gives 1000 steps.
		return getCalories((int) (distance * 100.0 / getStride(SettingConfig.getGender(), SettingConfig.getHeightMetric())));
	}

	public static double getCalories(int steps) {
		return getCalories(steps, SettingConfig.getWeightMetric(), SettingConfig.getHeightMetric());
	}

	public static double getMinute(int seconds) {
		return 1.0 * seconds / 60;
	}

	public static double getSpeed(double distance, int seconds) {
		double speed = 0.0;
		// Zero seconds returns 0 instead of dividing by zero; 5 over 1800 s gives 10 per hour.
		if (seconds == 0) {
			return speed;
		}
		double hour = 1.0 * seconds / 3600;
		speed = distance / hour;
		return speed;
	}
	public static double getPace(int distance, double mintue) {
		double pace = 0.0;
		if (mintue == 0.0) {
			return pace;
		}
		// distance*1000 is int arithmetic; 5 over 25.0 minutes gives 200.0.
		pace = distance * 1000 / mintue;
		return pace;
	}
	public static double getTargetPercent(int seconds, int steps) {
		double finish = 0;
		int type = SettingConfig.getTargetType();
		// Type 0, unknown types and zero targets leave the progress at 0.
		switch (type) {
		case 0:
			break;
		case SettingConfig.TARGET_TYPE_CALORIES:
			double targetKcal = SettingConfig.getTargetKcal();
			double cal = getCalories(steps);
			if (targetKcal != 0) {
				finish = cal / targetKcal;
			}
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			double targetDistanceKm = SettingConfig.getTargetDistanceMetric();
			double distance = getDistance(steps, SettingConfig.getStrideMetric());
			if (targetDistanceKm != 0) {
				// 5000 steps at 70 cm is 3500 m; a 5 km target gives 0.7.
				finish = distance / (targetDistanceKm * 1000);
			}
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			double targetMintuePerKm = SettingConfig.getTargetPace();
			if (targetMintuePerKm != 0) {
				finish = steps / targetMintuePerKm;
			}
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			double targetMintue = SettingConfig.getTargetMinute();
			if (targetMintue != 0) {
				//秒转换为分钟
				finish = seconds / targetMintue / 60;
			}
			break;
		}
		// Capped at 1 so an exceeded goal reads as complete.
		finish = Math.min(finish, 1);
		return finish;
	}
	public static double getTargetPercent(int pace, int calories, float distance, int seconds) {
		double finish = 0;
		int type = SettingConfig.getTargetType();
		switch (type) {
		case SettingConfig.TARGET_TYPE_CALORIES:
			double targetKcal = SettingConfig.getTargetKcal();
			if (targetKcal != 0) {
				finish = calories / targetKcal;
			}
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			// Here distance is divided by the unconverted stored target directly, and the result
			// is not capped at 1, so it can exceed 1.
			double targetDistanceKm = SettingConfig.getTargetDistance();
			if (targetDistanceKm != 0) {
				finish = distance / targetDistanceKm;
			}
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			double targetMintuePerKm = SettingConfig.getTargetPace();
			if (targetMintuePerKm != 0) {
				finish = pace / targetMintuePerKm;
			}
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			double targetMintue = SettingConfig.getTargetMinute();
			if (targetMintue != 0) {
				//秒转换为分钟
				finish = seconds / targetMintue / 60;
			}
			break;
		}
		return finish;
	}
	/**
	 * Same as the overload above, except the target type is passed in instead of read from
	 * settings, and the result is capped at 1.
	 */
	public static double getTargetPercent(int type, int pace, int calories, float distance, int seconds) {
		double finish = 0;
		switch (type) {
		case 0:
			break;
		case SettingConfig.TARGET_TYPE_CALORIES:
			double targetKcal = SettingConfig.getTargetKcal();
			if (targetKcal != 0) {
				finish = calories / targetKcal;
			}
			break;
		case SettingConfig.TARGET_TYPE_DISTANCE:
			double targetDistanceKm = SettingConfig.getTargetDistance();
			if (targetDistanceKm != 0) {
				finish = distance / targetDistanceKm;
			}
			break;
		case SettingConfig.TARGET_TYPE_PACE:
			double targetMintuePerKm = SettingConfig.getTargetPace();
			if (targetMintuePerKm != 0) {
				finish = pace / targetMintuePerKm;
			}
			break;
		case SettingConfig.TARGET_TYPE_MINUTE:
			double targetMintue = SettingConfig.getTargetMinute();
			if (targetMintue != 0) {
				//秒转换为分钟
				finish = seconds / targetMintue / 60;
			}
			break;
		}
		finish = Math.min(finish, 1);
		return finish;
	}
	
	/**
	 * Standalone console routine: prints the values 8 down to -16 plus 6.5, then the index
	 * Collections.binarySearch reports for each key; a null comparator means natural Double
	 * ordering.
	 */
	public static void main(String[] args) {
		List<Double> list = new ArrayList<Double>();
		
		for (int i = 8; i > -17; i--) {
			list.add((double) i);
		}
		list.add(6.5);
		for (int i = 0; i < list.size(); i++) {
			System.out.println("list["+i+"]="+list.get(i));
		}
		for (double key = 8; key > -17; key--) {
			int index = Collections.binarySearch(list, key,null);
			System.out.println("key "+key+"  , index="+index);
		}
	}
	/**
	 * 计算卡路里，按性别选择公式（0男，1女，其他返回-1）
	 * 女：T(千卡)=(-20.4022+0.4472*心率-0.1263*体重+0.074*年龄)/4.184*60*时间/3600
	 */
	public static float getCalories(int heart, float weight, int age, int second, int sex) {
		switch (sex) {
		case 0:
			return getCaloriesMale(heart, weight, age, second);
		case 1:
			return getCaloriesFemale(heart, weight, age, second);
		default:
			return -1;
		}
	}
	
	public static int getSportsType(int heartRate, String birthday) {
		int age = DateUtil.getAge(birthday);
		int maxHr = getMaxHeartRate(age);
		return getSportsType(heartRate, maxHr);
	}
	
	public static int getMaxHeartRate(String birthday) {
		return getMaxHeartRate(DateUtil.getAge(birthday));
	}
	
	public static int getMaxHeartRate(){
		return getMaxHeartRate(DateUtil.getAge(SettingConfig.getBirthday()));
	}
	
	public static float getCaloriesFemale(int heart, float weight, int age, int second) {
		float f = 0.4472F * heart - 20.4022F - 0.1263F * weight + 0.074F * age;
		// Per-minute energy is divided by 4.184 and scaled to the elapsed seconds; heart 120, 60
		// kg, age 30, 600 s gives about 66.7, and a low enough heart rate makes it negative.
		return f / 4.184F * 60.0F * second / 3600.0F;
	}

	public static float getCaloriesMale(int heart, float weight, int age, int second) {
		// Heart 120, 70 kg, age 30, 600 s gives f about 40.58, so about 97.0.
		float f = 0.6309F * heart - 55.0969F + 0.1988F * weight + 0.2017F * age;
		return f / 4.184F * 60.0F * second / 3600.0F;
	}

	public static int getMaxHeartRate(int age) {
		// Age 30 gives 190.
		return 220 - age;
	}

	//计算运动类型
	public static int getSportsType(int heartRate, int maxHeartRate) {
		// 120 over 190 is about 0.63, zone 1. Exactly 0.5 falls in zone 0. A zero maximum gives
		// infinity and zone 3 for a positive rate. 0/0 gives NaN, which fails every test and
		// returns -1.
		float heartRatePercent = (float) heartRate / maxHeartRate;
		if (heartRatePercent <= 0.5F) {
			return 0;
		} else if (heartRatePercent >= 0.5F && heartRatePercent < 0.65F) {
			return 1;
		} else if (heartRatePercent >= 0.65F && heartRatePercent < 0.85F) {
			return 2;
		} else if (heartRatePercent >= 0.85F) {
			return 3;
		}
		return -1;
	}
}
