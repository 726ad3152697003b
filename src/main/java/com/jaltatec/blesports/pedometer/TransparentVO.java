/*
 * Serializable holder for one set of device readings: today's steps and seconds, pedometer, sleep
 * and heart-rate flags, SpO2, and a reading kept in the uv field, with plain accessors and no
 * logic.
 */
package com.jaltatec.blesports.pedometer;

import java.io.Serializable;

/**
 * Transparent 传递的数据的值VO对象
 */
public class TransparentVO implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int todayStep;
	private int todaySecond;
	private int pedometerFlag;
	private int sleepFlag;
	private int heartRateFlag;
	private int spo2;
	/**
	 * Backs getTemperature and setTemperature; no accessor uses the name uv.
	 */
	private int uv;

	public int getSpo2() {
		return spo2;
	}

	public void setSpo2(int spo2) {
		this.spo2 = spo2;
	}

	public int getTemperature() {
		return uv;
	}

	public void setTemperature(int temperature) {
		this.uv = temperature;
	}

	public int getTodayStep() {
		return todayStep;
	}
	public void setTodayStep(int todayStep) {
		this.todayStep = todayStep;
	}
	public int getTodaySecond() {
		return todaySecond;
	}
	public void setTodaySecond(int todaySecond) {
		this.todaySecond = todaySecond;
	}
	
	public int getPedometerFlag() {
		return pedometerFlag;
	}
	
	/**
	 * Stores its argument in pedometerFlag, whatever the parameter is called.
	 */
	public void setPedometerFlag(int pedometerRtcTime) {
		this.pedometerFlag = pedometerRtcTime;
	}

	public int getSleepFlag() {
		return sleepFlag;
	}

	public void setSleepFlag(int sleepFlag) {
		this.sleepFlag = sleepFlag;
	}

	public int getHeartRateFlag() {
		return heartRateFlag;
	}

	public void setHeartRateFlag(int heartRateFlag) {
		this.heartRateFlag = heartRateFlag;
	}
	
}
