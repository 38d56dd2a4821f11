/*
 * Decodes one activity record, either from a BLE characteristic or from a raw byte array, into an
 * object stored in TB_V1 through @Table/@Column and exportable as JSON with Gson. Both parsers
 * fill the same fields: the bcc byte, a time rounded down to five minutes, day and month as byte
 * plus 1, year as byte plus 2000, a flag, steps, and distance and calorie in tenths. An all-0xFF
 * date stamp becomes 255 in year, month, day, hour and minute, which is the marker isLive tests.
 * The timestamp is the phone's clock at parse time, and the email is UserConfig's user name.
 */
package com.telrevio.moldel;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.google.gson.Gson;
import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Table;
import com.telrevio.util.ByteUtil;

import java.io.Serializable;
import java.util.Arrays;

@Table(name = "TB_V1")
public class LocalSport implements Serializable{
	private static final long serialVersionUID = 1L;

	@Column(name = "MONTH", type = "INTEGER")
	private int month;
	@Column(name = "YEAR", type = "INTEGER")
	private int year;
	/**
	 * _converted and _uploaded start at 0, and only their setters change them.
	 */
	@Column(name = "_CONVERTED", type = "INTEGER")
	private int _converted = 0;
	@Column(name = "_UPLOADED", type = "INTEGER")
	private int _uploaded =0;
	@Column(name = "CALORIE", type = "FLOAT")
	private float calorie;
	@Column(name = "DISTANCE", type = "FLOAT")
	private float distance;
	@Column(name = "STEPS", type = "INTEGER")
	private int steps;
	@Column(name = "FLAG", type = "INTEGER")
	private int flag;
	@Column(name = "BCC", type = "INTEGER")
	private int bcc;
	@Column(name = "HOUR", type = "INTEGER")
	private int hour;
	@Column(name = "EMAIL", type = "TEXT")
	private String email;
	@Column(name = "DAY", type = "INTEGER")
	private int day;
	@Column(name = "MINUTE", type = "INTEGER")
	private int minute;
	/**
	 * Phone clock in milliseconds when the record was parsed, not a value read from the device.
	 */
	@Column(name = "TIMESTAMP", type = "TEXT")
	private long timestamp;
	@Column(name = "DEVICE", type = "TEXT")
	private String device;
	
	/**
	 * getIntValue returns null for an offset past the value, and unboxing that null throws
	 * NullPointerException. That exception is caught, so a partly filled object is returned. A
	 * null value array lands there too, before any field is set.
	 */
	public static LocalSport parse(BluetoothGattCharacteristic characteristic,Context context){
		LocalSport ls=new LocalSport();
		try{
		
			// A value of exactly 12 bytes carries calorie as one byte at offset 11, and any other
			// length carries it as two bytes from offset 11. Every other field sits at the same
			// offset in both branches.
			if(characteristic.getValue().length==12){
				// These presets are overwritten below and survive only when a read fails before
				// that field; then 255 in year, month and day makes isLive report true.
				ls.setYear(255);
				ls.setMonth(255);
				ls.setDay(255);
				ls.setSteps(0);
				ls.setCalorie(0);
				ls.setDistance(0);
				ls.setBcc(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0));
				ls.setMinute(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,1));
				// Rounds down to a five-minute slot: 37 becomes 37 - 2 = 35.
				ls.setMinute(ls.getMinute()-ls.getMinute()%5);
				ls.setHour(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,2));
				ls.setDay(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,3)+1);
				ls.setMonth(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,4)+1);
				ls.setYear(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,5)+2000);
				// When every date byte is 0xFF, the offsets produced year 2255 and month and day
				// 256, so all five fields are reset to the 255 marker. Minute 255 survives the
				// rounding because 255 % 5 is 0.
				if ((ls.getYear() - 2000) == 255 && (ls.getMonth()- 1) == 255 && (ls.getDay() - 1) == 255&& ls.getHour() == 255 && ls.getMinute() ==255) {
					ls.setYear(255);
					ls.setMonth(255);
					ls.setDay(255);
					ls.setHour(255);
					ls.setMinute(255);
					
				}				
				ls.setTimestamp(System.currentTimeMillis());
				ls.setFlag(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6));
				// UINT16 reads are little-endian, so steps = byte7 + byte8 * 256.
				ls.setSteps(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7));
				float md=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 9);
				// Distance and calorie are sent in tenths: raw 1234 becomes 123.4.
				md*=0.1f;
				ls.setDistance(md);
				float mc=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
				mc*=0.1f;
				ls.setCalorie(mc);
				// Each record is tagged with the current user's name and the fixed device code B.
				ls.setEmail(UserConfig.getInstance(context).getUserName());
				ls.setDevice("B");
			}else{
				ls.setYear(255);
				ls.setMonth(255);
				ls.setDay(255);
				ls.setSteps(0);
				ls.setCalorie(0);
				ls.setDistance(0);
				ls.setBcc(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0));
				ls.setMinute(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,1));
				ls.setMinute(ls.getMinute()-ls.getMinute()%5);
				ls.setHour(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,2));
				ls.setDay(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,3)+1);
				ls.setMonth(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,4)+1);
				ls.setYear(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,5)+2000);
				if ((ls.getYear() - 2000) == 255 && (ls.getMonth()- 1) == 255 && (ls.getDay() - 1) == 255&& ls.getHour() == 255 && ls.getMinute() ==255) {
					ls.setYear(255);
					ls.setMonth(255);
					ls.setDay(255);
					ls.setHour(255);
					ls.setMinute(255);
					
				}				
				ls.setTimestamp(System.currentTimeMillis());
				ls.setFlag(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6));
				ls.setSteps(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7));
				float md=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 9);
				md*=0.1f;
				ls.setDistance(md);
				// Two-byte calorie, covering offsets 11 and 12, for values longer than 12 bytes.
				float mc=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 11);
				mc*=0.1f;
				ls.setCalorie(mc);
				ls.setEmail(UserConfig.getInstance(context).getUserName());
				ls.setDevice("B");
			}
		
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return ls;
	}
	

	/**
	 * Uses the characteristic layout shifted by four bytes: bcc at 4, minute 5, hour 6, day 7,
	 * month 8, year 9, flag 10, steps 11–12, distance 13–14, calorie 15–16. A full record
	 * therefore needs 17 bytes. Nothing is caught here: Arrays.copyOfRange throws when a start
	 * index passes the array end, and zero-fills when only the end does.
	 */
	public static LocalSport parse(byte[] datas,Context context) {
		
		LocalSport ls = new LocalSport();
		ls.setYear(255);
		ls.setMonth(255);
		ls.setDay(255);
		ls.setSteps(0);
		ls.setCalorie(0);
		ls.setDistance(0);
		ls.setBcc(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4,5)));
		ls.setMinute(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 5,6)));
		ls.setMinute(ls.getMinute()-ls.getMinute()%5);
		ls.setHour(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6,7)));
		ls.setDay(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7,8))+1);
		ls.setMonth(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8,9))+1);
		ls.setYear(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 9,10))+2000);
		if ((ls.getYear() - 2000) == 255 && (ls.getMonth()- 1) == 255 && (ls.getDay() - 1) == 255&& ls.getHour() == 255 && ls.getMinute() ==255) {
			ls.setYear(255);
			ls.setMonth(255);
			ls.setDay(255);
			ls.setHour(255);
			ls.setMinute(255);
			
		}				
		ls.setTimestamp(System.currentTimeMillis());
		ls.setFlag(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 10,11)));
		ls.setSteps(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 11,13)));
		float md=ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 13,15));
		md*=0.1f;
		ls.setDistance(md);
		float mc=ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 15,17));
		mc*=0.1f;
		ls.setCalorie(mc);
		ls.setEmail(UserConfig.getInstance(context).getUserName());
		ls.setDevice("B");
		return ls;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * Gson writes the instance fields under their Java names and skips the static
	 * serialVersionUID.
	 */
	public String toJson(){
		Gson gson=new Gson();
		return gson.toJson(this);
	}


	public long getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}


	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * True for the no-date marker that parse sets from an all-0xFF stamp, or that the presets
	 * leave when a characteristic read fails before the year.
	 */
	public boolean isLive(){
		return year==255&&month==255&&day==255;
	}


	public float getCalorie() {
		return calorie;
	}


	public float getDistance() {
		return distance;
	}

	/**
	 * The int overloads are chosen when parse passes the literal 0, and the value widens to float.
	 */
	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}


	public void setDistance(int distance) {
		this.distance = distance;
	}


	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int get_converted() {
		return _converted;
	}

	public void set_converted(int _converted) {
		this._converted = _converted;
	}

	public int get_uploaded() {
		return _uploaded;
	}

	public void set_uploaded(int _uploaded) {
		this._uploaded = _uploaded;
	}

	public int getBcc() {
		return bcc;
	}

	public void setBcc(int bcc) {
		this.bcc = bcc;
	}

	public int getDay() {
		return day;
	}


	public String getDevice() {
		return device;
	}


	public void setDevice(String device) {
		this.device = device;
	}


	public void setDay(int day) {
		this.day = day;
	}


	public int getFlag() {
		return flag;
	}

	
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

}
