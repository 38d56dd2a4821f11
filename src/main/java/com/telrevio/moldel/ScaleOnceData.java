/*
 * Decodes a body-composition measurement from a BLE characteristic into a record for
 * TB_WEIGHT_DATA, and passes it between Android components as a Parcelable. parse reads sixteen
 * single bytes and joins high/low pairs as high * 256 + low, scaling most of them by tenths. It
 * derives skeleton as a percent of weight and BMI from weight and height, then stamps the
 * UserConfig user name and TimeUtil date strings taken at parse time. The parcel constructor and
 * writeToParcel carry only the thirteen measurement fields, so email, date, time, day, month,
 * _uploaded and bmi come back as null or 0.
 */
package com.telrevio.moldel;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Table;
import com.telrevio.util.TimeUtil;

import java.io.Serializable;

@Table(name = "TB_WEIGHT_DATA")
public class ScaleOnceData implements Parcelable,Serializable{

	
	private static final long serialVersionUID = 1L;
	@Column(name = "SCALETYPE", type = "INTEGER")
	private int scaleType;
	@Column(name = "LEVEL", type = "INTEGER")
	private int level;
	@Column(name = "USERNUMBER", type = "INTEGER")
	private int userNumber;
	@Column(name = "GENDER", type = "INTEGER")
	private int gender;
	@Column(name = "AGE", type = "INTEGER")
	private int age;
	@Column(name = "HEIGHT", type = "INTEGER")
	private int height;
	@Column(name = "WEIGHT", type = "FLOAT")
	private float weight;
	@Column(name = "FAT", type = "FLOAT")
	private float fat;
	@Column(name = "SKELETON", type = "FLOAT")
	private float skeleton;
	@Column(name = "MUSCLE", type = "FLOAT")
	private float muscle;
	@Column(name = "VISCERAL_FAT", type = "INTEGER")
	private int visceral_fat;
	@Column(name = "WATER", type = "FLOAT")
	private float water;
	@Column(name = "CALORIES", type = "INTEGER")
	private int calories;
	@Column(name = "EMAIL", type = "TEXT")
	private String email;
	@Column(name = "DATE", type = "TEXT")
	private String date;
	@Column(name = "TIME", type = "TEXT")
	private String time;
	@Column(name = "_UPLOADED", type = "INTEGER")
	private int _uploaded =0;
	@Column(name = "DAY", type = "TEXT")
	private String day;
	@Column(name = "MONTH", type = "TEXT")
	private String month;
	@Column(name = "BMI", type = "FLOAT")
	private float bmi;
	/**
	 * Reads the thirteen fields in exactly the order writeToParcel writes them, so a change to one
	 * must be mirrored in the other.
	 */
	private ScaleOnceData(Parcel in){
		
		scaleType=in.readInt();
		level=in.readInt();
		userNumber=in.readInt();
		gender=in.readInt();
		
		age=in.readInt();
		height=in.readInt();
		weight=in.readFloat();
		fat=in.readFloat();
		skeleton=in.readFloat();
		muscle=in.readFloat();
		visceral_fat=in.readInt();
		water=in.readFloat();
		calories=in.readInt();
	}
	
	public ScaleOnceData() {
	}


	/**
	 * Every field is read as UINT8, so the value needs at least 16 bytes. With a shorter value,
	 * getIntValue returns null and unboxing it throws NullPointerException out of this method.
	 */
	public static  ScaleOnceData parse(BluetoothGattCharacteristic characteristic,Context context){
		ScaleOnceData scaleData=new ScaleOnceData();
		scaleData.setScaleType(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0));
		int userlevel_number=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,1);
		// Traced: byte 35 gives userNumber 35 % 256 = 35 and level (35 - 35) / 256 = 0.
		int userNumber=userlevel_number%256;
		int lever=(userlevel_number-userNumber)/256;
		scaleData.setLevel(lever);
		scaleData.setUserNumber(userNumber);
		int userGender_age=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,2);
		// The byte cast sign-extends, but the mask keeps only bit 7. Byte 0x9E (158) gives gender
		// 1 and age 0x1E = 30.
		scaleData.setGender(((byte)userGender_age&0x80)>>7);
		scaleData.setAge((byte)userGender_age&0x7F);
		int height=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,3);
		scaleData.setHeight(height);
		int weightHigh=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,4);
		int weightLow=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,5);
		// Pairs are big-endian tenths: high 2 and low 188 give 700, so weight is 70.0.
		float weight=(weightHigh*256+weightLow)*0.1f;
		scaleData.setWeight(weight);
		int fatHigh=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,6);
		int fattLow=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,7);
		float fat=(fatHigh*256+fattLow)*0.1f;
		scaleData.setFat(fat);
		int skeletonInt=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,8);
		// Skeleton becomes a percent of weight: raw 28 is 2.8, and 2.8 / 70.0 * 100 = 4.0. With
		// weight 0, float division yields Infinity, or NaN when the raw byte is also 0.
		float skeleton=(skeletonInt*0.1f/weight)*100f;
		scaleData.setSkeleton(skeleton);
		int muscleHigh=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,9);
		int muscleLow=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,10);
		float muscle=(muscleHigh*256+muscleLow)*0.1f;
		scaleData.setMuscle(muscle);
		scaleData.setVisceral_fat(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,11));
		int waterHigh=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,12);
		int waterLow=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,13);
		float water=(waterHigh*256+waterLow)*0.1f;
		scaleData.setWater(water);
		int caloriesHigh=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,14);
		int caloriesLow=characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,15); 
		// Calories are whole units, not tenths. The BMI that follows uses weight 70.0 and height
		// 175 as 70 / 3.0625 ≈ 22.86, and height 0 gives Infinity.
		int calories=caloriesHigh*256+caloriesLow;
		scaleData.setCalories(calories);

		// height is in centimetres
		scaleData.setBmi(weight/((height*height)/10000f));

        scaleData.setEmail(UserConfig.getInstance(context).getUserName());
		// Date and time come from TimeUtil when parsing runs, not from the scale, as month/day and
		// hour:min strings.
		scaleData.setDate(TimeUtil.getDateMonth()+"/"+TimeUtil.getDateDay());
		scaleData.setTime(TimeUtil.getDateHourOfDay()+":"+TimeUtil.getDateMin());

        scaleData.setMonth(TimeUtil.getDateMonth());
        scaleData.setDay(TimeUtil.getDateDay());
		return scaleData;
	}

	public float getBmi() {
		return bmi;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int get_uploaded() {
		return _uploaded;
	}

	public void set_uploaded(int _uploaded) {
		this._uploaded = _uploaded;
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * Returns the masked bit's value rather than 0 or 1: value 12 with bit 2 gives 4. Bit numbers
	 * 32 and above return 6, since Java would otherwise reduce the shift count modulo 32.
	 */
	public static int is_set(int value, int bitNum) {

		return bitNum >= 32 ? 6 : (1 << bitNum) & value;

	}
	public int getScaleType() {
		return scaleType;
	}
	public void setScaleType(int scaleType) {
		this.scaleType = scaleType;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getUserNumber() {
		return userNumber;
	}
	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getFat() {
		return fat;
	}
	public void setFat(float fat) {
		this.fat = fat;
	}
	public float getSkeleton() {
		return skeleton;
	}
	public void setSkeleton(float skeleton) {
		this.skeleton = skeleton;
	}
	public float getMuscle() {
		return muscle;
	}
	public void setMuscle(float muscle) {
		this.muscle = muscle;
	}
	public int getVisceral_fat() {
		return visceral_fat;
	}
	public void setVisceral_fat(int visceral_fat) {
		this.visceral_fat = visceral_fat;
	}
	public float getWater() {
		return water;
	}
	public void setWater(float water) {
		this.water = water;
	}
	public int getCalories() {
		return calories;
	}
	public void setCalories(int calories) {
		this.calories = calories;
	}


	/**
	 * Parcelable factory whose createFromParcel delegates to the private parcel constructor.
	 */
	public static final Creator<ScaleOnceData> CREATOR=new Creator<ScaleOnceData>() {

		@Override
		public ScaleOnceData createFromParcel(Parcel source) {
			return new ScaleOnceData(source);
		}

		@Override
		public ScaleOnceData[] newArray(int size) {
			return new ScaleOnceData[size];
		}
	};

	public static Creator<ScaleOnceData> getCreator() {
		return CREATOR;
	}


	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Must write in the order the parcel constructor reads. The flag argument is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(scaleType);
		dest.writeInt(level);
		dest.writeInt(userNumber);
		dest.writeInt(gender);
		dest.writeInt(age);
		dest.writeInt(height);
		dest.writeFloat(weight);
		dest.writeFloat(fat);
		dest.writeFloat(skeleton);
		dest.writeFloat(muscle);
		dest.writeInt(visceral_fat);
		dest.writeFloat(water);
		dest.writeInt(calories);
    }
	
	

}
