/*
 * Finds a Bluetooth LE scale by scanning for advertisements containing the FFF0 service UUID,
 * connects to it over GATT and passes its weight readings to an OnElectronicScaleListener. The
 * usual order is startLeScan, then a match in onLeScan that sets electronicScale, then
 * connectScale, after which the connection callback starts discovery and onServicesDiscovered
 * fills the characteristics list. Next, writeScaleUserInfo writes the user profile, and only its
 * successful write callback enables notifications, so readings reach onCharacteristicChanged only
 * after a profile write. The gatt, electronicScale and characteristics fields are shared between
 * caller methods and these callbacks.
 */
package com.telrevio.bluebooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telrevio.moldel.ElectronicScale;
import com.telrevio.moldel.ElectronicScaleUserInfoEntity;
import com.telrevio.moldel.ScaleOnceData;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class ElectronicScaleDevice extends BluetoothGattCallback implements BluetoothAdapter.LeScanCallback{
	/**
	 * Created lazily by getInstance, though the public constructors still allow separate
	 * instances.
	 */
	private static ElectronicScaleDevice instance;
	private final String TAG=getClass().getSimpleName();
	/**
	 * Gates the log calls, and nothing in this class changes it from true.
	 */
	private static boolean flag=true;
	private Context context;
	/**
	 * Flips on each notification so that only every other reading is forwarded, as traced in
	 * onCharacteristicChanged.
	 */
	private boolean insertFlag = true;
	private BluetoothAdapter adapter;
	
	private ElectronicScale electronicScale;
	private BluetoothGatt gatt;
	private BluetoothDevice device;
	private OnElectronicScaleListener scaleListener;
	
	/**
	 * Starts empty, so getCharacteristic returns null and isConnected returns false before
	 * discovery. onServicesDiscovered replaces it as a whole.
	 */
	private List<BluetoothGattCharacteristic> characteristics = new ArrayList<BluetoothGattCharacteristic>();
	
	private boolean isConnected = false;
	private boolean isScanning = false;
	
	/**
	 * Milliseconds until the delayed stop posted by startLeScan runs.
	 */
	private final int SCAN_PERIOD = 10000;
	
	/**
	 * Bound to the looper of the thread that creates this object, which is where the delayed scan
	 * stop runs.
	 */
	private Handler mHandler = new Handler();
	
	
	/**
	 * Callbacks usually come as find, connected, services discovered, then weight data.
	 * Disconnected follows a STATE_DISCONNECTED callback.
	 */
	public interface OnElectronicScaleListener
	{
		void onElectrronicScaleFind(ElectronicScale electronicScale);
		void onElectronicScaleConnected();
		void onElectronicScaleDisconnected();
		void onElectronicScaleServicesDiscovered();
		void onElectronicScaleWeightData(ScaleOnceData scaleOnceData);
		
	}
	
	private boolean isLit = false;
	
	/**
	 * Created on the first call with that call's context, and later contexts are ignored.
	 */
	public static ElectronicScaleDevice getInstance(Context context)
	{
	
		if (instance == null)
		{
			instance = new ElectronicScaleDevice(context);
		}
	
		return instance;
	}
	public ElectronicScaleDevice(Context context)
	{
		this(context,null);
	}

	/**
	 * Takes the system Bluetooth adapter now, and startLeScan fetches it again if it is null or
	 * turned off.
	 */
	public ElectronicScaleDevice(Context context, OnElectronicScaleListener sListener)
	{
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
		this.scaleListener = sListener;
		this.context=context;
	}
	
	public void startLeScan()
	{
		if (flag) {
			Log.e(TAG, "+++ START LE SCAN +++");
		}
		if (adapter == null || !adapter.isEnabled())
		{
			BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			adapter = bluetoothManager.getAdapter();
		}

		// Each call posts its own stop, which ends the scan 10 seconds later if no scale matched
		// first.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLeScan();
			}
		}, SCAN_PERIOD);
	
		isScanning = true;
		adapter.startLeScan(this);
	}
	public void stopLeScan()
	{
		if (flag) {
			Log.e(TAG, "+++ STOP LE SCAN +++");
		}
		isScanning = false;
		adapter.stopLeScan(this);
	}
	public boolean isScanning() {
		return isScanning;
	}
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (flag) {
			Log.e(TAG, "+++ ON LE SCAN +++");
		}
		// Only a scale's result stops scanning below.
		if (isElectronicScale(scanRecord)) {
			if (flag) {
				Log.i(TAG, String.format("体重称设备：%s（%s）", device.getName(),
						device.getAddress()));
			}
			// The scale's name and address are saved to UserConfig only when a listener is set.
			// Without one, the match is kept only in electronicScale.
			electronicScale = new ElectronicScale(device.getName(),
					device.getAddress());
			if (scaleListener != null) {
				scaleListener.onElectrronicScaleFind(electronicScale);

				UserConfig.getInstance(context).setWeightName(
						electronicScale.getName());
				UserConfig.getInstance(context).setWeightAddress(
						electronicScale.getAddress());
				UserConfig.getInstance(context).save(context);
			}
			// Scanning stops at the first matching device.
			stopLeScan();
		}
	}
	// Walks the advertising records and looks for the FFF0 service UUID
	private boolean isElectronicScale(byte[] scanRecord) {
		int i = 0;
		while (i < scanRecord.length) {
			// Each advertising structure is a length byte, a type byte and length minus one data
			// bytes. A zero length ends the payload, and a structure that would run past the array
			// end stops the walk.
			int len = scanRecord[i] & 0xFF;
			if (len == 0){
				break;
			} 
			if (i + len >= scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1];
			byte[] bytes = new byte[len - 1];
			for(int j = 0; j < len - 1; j++){
				bytes[j] = scanRecord[i + 2 + j];
			}
			byte[] newBytes = new byte[len - 1];
			int k = 0;
			while (k < bytes.length) {
				// Even-length data is swapped pairwise, turning little-endian 16-bit UUIDs into
				// readable order: data F0 FF becomes FF F0, whose hex is FFF0. Odd-length data is
				// copied unchanged.
				if(len - 1 > 0 && (len - 1) % 2 == 0){
					newBytes[k] = bytes[k + 1];
					newBytes[k + 1] = bytes[k];
					k = k + 2;
				} else {
					newBytes[k] = bytes[k];
					k++;
				}
			}
				
			i += len + 1;
		
			System.out.println("len=" + len + ";type:" + type + " hex:" + bytesToString(newBytes));
				// The search covers the hex of every structure, whatever its type, and matches
				// FFF0 anywhere in it, so the record 03 03 F0 FF returns true.
				if (bytesToString(newBytes).indexOf("FFF0") > -1){
					
					return true;
				} 
		}
				
		return false;
			
	}
	/**
	 * Gives two uppercase hex digits per byte, negatives included, so {0x0A, (byte) 0xFF} gives
	 * 0AFF.
	 */
	public String bytesToString(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder(bytes.length);
		for (byte byteChar : bytes) {
			stringBuilder.append(String.format("%02X", byteChar));
		}
		return stringBuilder.toString();
	}
	/**
	 * Needs a gatt, a known scale and discovered characteristics as well as the flag, so it stays
	 * false between the connected callback and the end of service discovery.
	 */
	public boolean isConnected() {
		if (gatt == null || electronicScale == null
				|| characteristics.size() == 0) {
			return false;
		} else {
			return isConnected;
		}
	}
	public void writeScaleUserInfo(int scaleUserID, int userSex, int type,
			int height, int age, int weightUnit, int checkSum) {

		ElectronicScaleUserInfoEntity userEntity = new ElectronicScaleUserInfoEntity();

		userEntity.setHeader(254);
		userEntity.setUserId(scaleUserID);
		userEntity.setUserSex(userSex);
		userEntity.setType(type);
		userEntity.setHeight(height);
		userEntity.setAge(age);
		userEntity.setWeightUnit(weightUnit);
		userEntity.setCheckSum(checkSum);

		// Each int is cast to its low eight bits, so height 175 becomes 0xAF and 300 would become
		// 0x2C. Header 254 is 0xFE, and the checksum is sent as given, not computed here.
		byte[] userInfo = { (byte) userEntity.getHeader(),
				(byte) userEntity.getUserId(), (byte) userEntity.getUserSex(),
				(byte) userEntity.getType(), (byte) userEntity.getHeight(),
				(byte) userEntity.getAge(), (byte) userEntity.getWeightUnit(),
				(byte) userEntity.getCheckSum() };

		// Only logs a warning if services are not yet discovered. A successful write leads to
		// onCharacteristicWrite enabling notifications.
		writeCharacteristic(
				Constants.BAND_CHARACTERISTIC_SCALE_SETTING,
				userInfo);
	}
	/**
	 * Needs electronicScale set, either by a scan match or by setLeDeviceScale. An existing gatt
	 * is reconnected; otherwise a new one is opened with autoConnect false and this object as the
	 * callback.
	 */
	public void connectScale() {

		if (flag) {
			Log.e(TAG, "+++ CONNECT SCALE +++");
		}
		if (isScanning) {
			stopLeScan();
		}
		device = adapter.getRemoteDevice(electronicScale.getAddress());
		if (gatt != null) {
			gatt.connect();
		} else {
			gatt = device.connectGatt(context, false, this);
			gatt.connect();
		}
	}
	
	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
			// Closed and nulled, so the next connectScale opens a fresh connection.
			gatt.close();
			gatt = null;
		}
	}
	/**
	 * Enables notifications locally and writes ENABLE_NOTIFICATION_VALUE to the data
	 * characteristic's notification descriptor so the scale starts pushing readings. It assumes
	 * discovery has filled characteristics.
	 */
	public void setCharacteristicNotify() {
		BluetoothGattCharacteristic characteristic = getCharacteristic(Constants.BAND_CHARACTERISTIC_SCALE_DATA);
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(Constants.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
		descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);

	}
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] d = characteristic.getValue();
		
		String hex = bytesToString(d);

		Log.i("info", hex);
		
		ScaleOnceData scaleOnceData = ScaleOnceData.parse(characteristic,
				context);
		// Every notification is parsed, but only the first, third, fifth and so on reach the
		// listener. insertFlag starts true and is cleared after forwarding; the next call is
		// dropped and sets it true again.
		if (insertFlag == false) {

			insertFlag = true;

		} else {
			if (scaleListener != null) {
				scaleListener.onElectronicScaleWeightData(scaleOnceData);
			}
			insertFlag = false;
		}
	}
	public boolean isWristBandLit() {

		return isLit;
	}
	/**
	 * Linear search returning the first characteristic with the UUID, or null when none matches,
	 * including before discovery.
	 */
	public BluetoothGattCharacteristic getCharacteristic(UUID uuid)
	{
		BluetoothGattCharacteristic characteristic = null;

		for (BluetoothGattCharacteristic c : characteristics)
		{
			if (c.getUuid().equals(uuid))
			{
				characteristic = c;
				break;
			}
		}

		return characteristic;
	}
	
	public void writeCharacteristic(UUID uuid, byte[] data)
	{
		BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);

		if (characteristic != null)
		{
			characteristic.setValue(data);
			// True only means the write was queued, and the outcome arrives in
			// onCharacteristicWrite.
			if (gatt.writeCharacteristic(characteristic))
			{
				if (flag)
				{
					Log.i(TAG, "将数据" + bytesToString(data)
							+ "写入特征（UUID:" + uuid.toString() + "）成功，等待回调响应...");
				}
			}
			else
			{
				if (flag)
				{
					Log.e(TAG, "写入失败！UUID：" + uuid.toString() + "，数据为："
							+ bytesToString(data));
				}
			}
		}
		else
		{
			if (flag)
			{
				Log.w(TAG, "找不到（UUID" + uuid.toString() + "）特征，写入失败");
			}
		}
	}
	public void readCharacteristic(UUID uuid) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);

		if (characteristic != null) {
			// The value itself arrives later in onCharacteristicRead.
			if (gatt.readCharacteristic(characteristic)) {
				if (flag) {
					Log.i(TAG, "读取特征（UUID:" + uuid.toString()
							+ "）成功，等待回调响应...");
				}
			} else {
				if (flag) {
					Log.e(TAG, "读取失败！UUID：" + uuid.toString());
				}
			}

		} else {
			if (flag) {
				Log.w(TAG, "找不到（UUID" + uuid.toString() + "）特征");
			}
		}
	}
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		if (flag) {
			Log.e(TAG, "+++ ON CONNECTION STATE CHANGE +++");
		}

		// A state change with a non-success status counts only as a disconnect (e.g. a timeout).
		if (status == BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
			switch (newState) {
			case BluetoothProfile.STATE_CONNECTED:
				if (flag) {
					Log.i(TAG, String.format("连接%s：（%s）成功",
							electronicScale.getName(),
							electronicScale.getAddress()));
				}
				// Keeps the callback's gatt and starts discovery. The listener hears of the
				// connection before any characteristic is usable.
				this.gatt = gatt;
				this.gatt.discoverServices();
				if (scaleListener != null) {
					scaleListener.onElectronicScaleConnected();
				}
				isConnected = true;
				break;
			case BluetoothProfile.STATE_DISCONNECTED:
				if (flag) {
					Log.i(TAG, String.format("断开%s：（%s）成功",
							electronicScale.getName(),
							electronicScale.getAddress()));
				}
				if (scaleListener != null) {
					scaleListener.onElectronicScaleDisconnected();
				}
				isConnected = false;
				break;
			}

		}
	}
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (flag) {
			Log.e(TAG, "+++ ON SERVICES DISCOVERED +++");
		}
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (flag) {
				Log.i(TAG, String.format("%s：（%s）发现并连接服务成功",
						electronicScale.getName(),
						electronicScale.getAddress()));
			}
			// Replaces the list with the characteristics of the main scale service only.
			characteristics = gatt
					.getService(
							Constants.BAND_CHARACTERISTIC_SCALE_SERVICE_MAIN)
					.getCharacteristics();
			if (scaleListener != null) {
				scaleListener.onElectronicScaleServicesDiscovered();
			}
		} else {
			// Retries discovery on each failed attempt.
			gatt.discoverServices();
			if (flag) {
				Log.w(TAG,
						String.format("%s：（%s）发现并连接服务失败，状态%d，正在重新发现并连接...",
								electronicScale.getName(),
								electronicScale.getAddress(), status));
			}
		}
	}
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

		characteristic.getUuid().equals(
				Constants.BAND_CHARACTERISTIC_SCALE_DATA);
	}
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

		if (flag) {
			Log.e(TAG, "+++ ON CHARACTERISTIC WRITE +++");
		}
		// Only a successful write to the settings characteristic turns on weight notifications.
		if (status == BluetoothGatt.GATT_SUCCESS
				&& Constants.BAND_CHARACTERISTIC_SCALE_SETTING
						.equals(characteristic.getUuid())) {
			if (flag) {
				Log.i(TAG, "写入用户信息成功！");
			}
			setCharacteristicNotify();

		}
	}
	public ElectronicScale getLeDeviceScale() {
		return electronicScale;
	}
	/**
	 * Lets connectScale target a known scale without scanning first.
	 */
	public void setLeDeviceScale(ElectronicScale mElectronicScale) {
		electronicScale = mElectronicScale;
	}
	/**
	 * The listener also decides whether onLeScan saves a found scale to UserConfig.
	 */
	public void setScaleListener(OnElectronicScaleListener sListener) {
		this.scaleListener = sListener;
	}
}
