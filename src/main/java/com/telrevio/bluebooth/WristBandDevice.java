/*
 * Drives one BLE wristband through Android's GATT API. It scans, connects, discovers services and
 * then picks one of two protocols. The older protocol reads and writes a set of dedicated
 * characteristics. The newer one sends framed packets (0x21, 0xFF, header byte, length byte,
 * payload) to a single write characteristic and rebuilds framed replies from a notify
 * characteristic before parseData stores them. Most outgoing writes are queued as tasks on
 * BackgroundThreadManager or NewAgreementBackgroundThreadManager, and for the new protocol
 * onCharacteristicWrite calls removeTask on the new-protocol queue after each write. Daily and
 * minute sport records end up in the DAO tables, the band clock is rewritten when it drifts past
 * 30 seconds, and uploadData posts unuploaded daily rows to a server and then requests a download.
 * A shared instance holds the connection, the characteristic list and the reassembly buffer, and
 * reports to listeners and through broadcasts.
 */
package com.telrevio.bluebooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DialySportDAO;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.DailySport;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.Day_0x23;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.DownloadEntity;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.PebbleBitmap;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UploadData;
import com.telrevio.moldel.UploadEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.WristBand;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOldagreementOneDataTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.ByteUtil;
import com.telrevio.util.Constants;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Acts as both the scan callback and the GATT callback, so every scan result and every event of
 * the open connection arrives on this one object, which also owns the state those events change.
 */
public class WristBandDevice  extends BluetoothGattCallback implements
BluetoothAdapter.LeScanCallback{
    /**
     * Instance shared by both getInstance overloads; the constructors stay public, so code that
     * calls them directly gets a separate object with its own state.
     */
    private static WristBandDevice instance;

    private final String TAG = this.getClass().getSimpleName();

    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;

    /**
     * Milliseconds; startLeScan posts stopLeScan with this delay, so a scan ends after ten seconds
     * unless it is stopped earlier.
     */
    private final int SCAN_PERIOD = 10*1000;

    private BluetoothDevice device;
    private WristBand wristband;
    /**
     * Replaced during onServicesDiscovered by the chosen service's characteristics;
     * getCharacteristic searches this list by UUID, and while it is empty isConnected() reports
     * false and every read or write is skipped.
     */
    private List<BluetoothGattCharacteristic> characteristics= new ArrayList<BluetoothGattCharacteristic>();

    /**
     * Set true in onConnectionStateChange on a successful connect and false on disconnect or error
     * statuses; isConnected() also needs gatt, wristband and a discovered characteristic list.
     */
    private boolean isConnected = false;
    private boolean isScanning = false;
    /**
     * Mirrors the last value passed to writeWristBandLit, set before the band confirms the write.
     */
    private boolean isLit = false;

    private Context context;
    private Handler mHandler;

    private OnWristBandListener listener;
    private InewAgreementListener newListener;
    private IwownlibListener iwownlibListner;
    private  boolean iwownLib = true;

    private ClockDAO clockDAO;
    private DialySportDAO dialoyDAO;
    LocalSportDAO localSportDAO;
    DownloadSportDAO downSportDAO;
    
    /**
     * True when the next notify fragment must open a new frame; onCharacteristicChanged then
     * checks the start byte and reads the length from it.
     */
    private boolean isDataOver=true;
    /**
     * Reassembly buffer for notify fragments; it starts as null and is later reset to an empty
     * array, and concat treats both the same.
     */
    private byte[] datas=null;
    long startTime = 0;
    long endTime = 0;
    private List<byte[]> sb = new ArrayList<byte[]>();

    /**
     * Payload length announced in byte 3 of a frame's first fragment; a frame is complete once the
     * buffer holds this many bytes after its 4-byte preamble.
     */
    private int dataLength;
    /**
     * Static switch that guards the debug log calls throughout the class; it is never changed in
     * this class.
     */
    private static boolean flag = true;

    /**
     * Creates the instance once, then on every call overwrites its context and both listeners, so
     * the last caller wins and passing null removes earlier listeners.
     */
    public static synchronized WristBandDevice getInstance(Context context,OnWristBandListener listener,InewAgreementListener newListener){
        if(instance == null){
            instance = new WristBandDevice(context,listener,newListener);
        }
        instance.context = context;
        instance.newListener = newListener;
        instance.listener = listener;
        return instance;
    }

    /**
     * Leaves context and listeners of an existing instance untouched; when it creates the
     * instance, both listeners start as null.
     */
    public static WristBandDevice getInstance(Context context){
        if(instance == null){
            instance = new WristBandDevice(context);
        }
        return instance;
    }
    

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; the scan timeout and the delayed service discovery and startup writes are posted there.
     */
    public WristBandDevice(Context context,OnWristBandListener listener,InewAgreementListener newListener) {
        mHandler = new Handler();
        // The adapter is fetched once here and again in startLeScan when it is null or disabled.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        this.listener = listener;
        this.newListener = newListener;
        this.context = context;
        // The four DAOs come from the shared DaoFactory and are used by parseData,
        // onCharacteristicRead, the upload path and the clock writes.
        localSportDAO = (LocalSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.LOCAL_SPORT_DATA);
        clockDAO = (ClockDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.CLOCK_DATA);
        dialoyDAO = (DialySportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DIALOY_SPORT_DATA);  
        downSportDAO =  (DownloadSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
    }

    public WristBandDevice(Context context) {
        // Chains to the main constructor with no listeners; they can be set later through
        // setListener or the three-argument getInstance.
        this(context,null,null);
    }
    
    
    public IwownlibListener getIwownlibListner() {
        return iwownlibListner;
    }

    public void setIwownlibListner(IwownlibListener iwownlibListner) {
        this.iwownlibListner = iwownlibListner;
    }
    
    /**
     * Starts an unfiltered LE scan whose results arrive in onLeScan; any exception is printed and
     * swallowed, so a failed start leaves isScanning as it was.
     */
    public void startLeScan() {
        try {
            if (flag)
                LogUtil.e(TAG, "+++ START LE SCAN +++");
            // The adapter may have been captured while Bluetooth was off, so it is fetched again
            // before scanning.
            if (adapter == null || !adapter.isEnabled()) {
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = manager.getAdapter();
            }
            // The stop callback is posted before the scan starts and is never removed, so each
            // call adds one more pending stop that fires ten seconds later.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    stopLeScan();
                }
            }, SCAN_PERIOD);
            isScanning = true;
            // Passing this makes onLeScan receive every advertisement until stopLeScan runs.
            adapter.startLeScan(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isScanning before calling the adapter, so the flag reads false even if stopLeScan
     * throws.
     */
    public void stopLeScan() {
        try {
            if (flag)
                LogUtil.e(TAG, "+++ STOP LE SCAN +++");
            isScanning = false;
            adapter.stopLeScan(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isScanning() {
        return this.isScanning;
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        try {
            if (flag)
                LogUtil.e(TAG, "+++ ON LE SCAN +++");
            if (flag)
                LogUtil.i(TAG, String.format("手环设备：%s（%s）" + rssi, device.getName(),
                        device.getAddress()));
            WristBand band = null;
            // Some devices advertise with no name on the BluetoothDevice, so the name is taken
            // from the scan record, or "Bracelet-XXXX" if none is found there.
            if(TextUtils.isEmpty(device.getName())){
                
                band = new WristBand(getDevNameFromScanRecord(scanRecord), device.getAddress(), rssi);
            }else{
                band = new WristBand(device.getName(), device.getAddress(), rssi);
            }
            
            if (listener != null) {
                listener.onWristBandFind(band);
            }
            if (newListener != null) {
                newListener.onWristBandFindNewAgreement(band);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    
    /*
     * 判断广播包体是否为iwown设备
     */
    private  boolean isIwownDev(byte[] scanReord) {
        int i;
        for (i = 0; i < scanReord.length; i++) {
            // The length is a signed byte; 0 marks the end of the meaningful record.
            int len = scanReord[i];
            if (len == 0)
                break;
            // Stops on a negative length or one that would run past the array; structure i spans
            // indexes i through i+len, so i+len must stay below the array length.
            if (len < 0 || i + len >= scanReord.length)
                break;
            int type = scanReord[i + 1];
            byte[] bytes = new byte[len - 1];
            for (int j = 0; j < len - 1; j++) {
                bytes[j] = scanReord[i + 2 + j];
            }
            byte[] bytes2 = new byte[len - 1];
            int m = 0;
            while (m < bytes.length) {
                // Data of even, non-zero length is copied with each byte pair swapped; odd lengths
                // are copied unchanged.
                if (len - 1 > 0 && (len - 1) % 2 == 0) {
                    bytes2[m] = bytes[m + 1];
                    bytes2[m + 1] = bytes[m];
                    m = m + 2;
                } else {
                    bytes2[m] = bytes[m];
                    m++;
                }
            }
            // Adding len here plus the loop's own i++ skips the length byte, type byte and data,
            // landing on the next structure's length byte.
            i = i + len;
            System.out.println("len=" + len + ";type:" + type + " hex:" + bytesToString(bytes2));
            // indexOf runs on the hex text, so a match may also start in the middle of a byte and
            // span two bytes.
            if(bytesToString(bytes2).indexOf("FF00")>-1 ||  bytesToString(bytes2).indexOf("FF20")>-1 ){
                return true;
            }
            
        }
        return false;
    }
    
    /*
     * 判断广播包体更新广播名称
     */
    private  String getDevNameFromScanRecord(byte[] scanReord) {
        int i;
        // Returned unchanged when the record is empty, contains no type-9 structure, or ends at a
        // zero or malformed length byte.
        String name = "Bracelet-XXXX";
        for (i = 0; i < scanReord.length; i++) {
            int len = scanReord[i];
            if (len == 0)
                break;
            if (len < 0 || i + len >= scanReord.length)
                break;
            int type = scanReord[i + 1];
            byte[] bytes = new byte[len - 1];
            for (int j = 0; j < len - 1; j++) {
                bytes[j] = scanReord[i + 2 + j];
            }
            byte[] bytes2 = new byte[len - 1];
            int m = 0;
            while (m < bytes.length) {
                if (len - 1 > 0 && (len - 1) % 2 == 0) {
                    bytes2[m] = bytes[m + 1];
                    bytes2[m + 1] = bytes[m];
                    m = m + 2;
                } else {
                    bytes2[m] = bytes[m];
                    m++;
                }
            }
            i = i + len;
            System.out.println("len=" + len + ";type:" + type + " hex:" + bytesToString(bytes2));
            if(type == 9){
                name = Util.ascii2String(bytes2);
                return name;
            }
            
        }
        return name;
    }

    

    /*
     * 判断广播包体是体重秤
     */
    private  boolean isElectronicScale(byte[] scanReord) {
        int i;
        for (i = 0; i < scanReord.length; i++) {
            int len = scanReord[i];
            if (len == 0)
                break;
            if (len < 0 || i + len >= scanReord.length)
                break;
            int type = scanReord[i + 1];
            byte[] bytes = new byte[len - 1];
            for (int j = 0; j < len - 1; j++) {
                bytes[j] = scanReord[i + 2 + j];
            }
            byte[] bytes2 = new byte[len - 1];
            int m = 0;
            while (m < bytes.length) {
                if (len - 1 > 0 && (len - 1) % 2 == 0) {
                    bytes2[m] = bytes[m + 1];
                    bytes2[m + 1] = bytes[m];
                    m = m + 2;
                } else {
                    bytes2[m] = bytes[m];
                    m++;
                }
            }
            i = i + len;
            System.out.println("len=" + len + ";type:" + type + " hex:" + bytesToString(bytes2));
            if(bytesToString(bytes2).indexOf("FFF0")>-1 ){
                return true;
            }
            
        }
        return false;
    }
    
    /**
     * Two uppercase hex digits per byte with no separator; Formatter treats a negative byte as
     * unsigned, so (byte)-1 becomes "FF" and {0x21, -1} becomes "21FF".
     */
    public String bytesToString(byte[] bytes){
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for(byte byteChar : bytes){
            stringBuilder.append(String.format("%02X", byteChar));
        }
        return stringBuilder.toString();
    }

    /**
     * True only after setLeDevice, a successful connect and service discovery have all happened,
     * and isConnected has not since been cleared by a disconnect or error status.
     */
    public boolean isConnected() {
        boolean connect = false;
        try {
            connect = gatt != null && wristband != null && characteristics.size() != 0 && isConnected;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connect;
    }

    
    /**
     * Returns true as soon as connectGatt has been called, not when the link is up; that comes
     * later through onConnectionStateChange. setLeDevice must run first, because a null wristband
     * throws inside the try and the method returns false.
     */
    public boolean connect() {
        boolean connect = false;
        try {
            if (flag)
                LogUtil.e(TAG, "+++ CONNECT 设备:" + wristband.getName());
            // Scanning is stopped first, since the same adapter is about to open a connection.
            if (isScanning)
                stopLeScan();
            BluetoothDevice revice = adapter.getRemoteDevice(wristband.getAddress());
            LogUtil.i("info", "远程设备"+revice.getAddress()+revice.getName());
            if(revice!=null){
                // autoConnect false asks for a direct connection to this address, and every GATT
                // event is delivered to this object.
                gatt = revice.connectGatt(context, false, this);
                LogUtil.i("info", "执行2");
                // Clears the cached service table right away, so discovery after connecting reads
                // fresh services from the band.
                refreshDeviceCache(gatt);
                connect = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connect;
    }

    
    /**
     * Clears the internal cache and forces a refresh of the services from the
     * remote device.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = BluetoothGatt.class.getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
               
               Log.i(TAG, "Refreshing result: " + bool);
                return bool;
            }
        } catch (Exception localException) {
            Log.e(TAG, "An exception occured while refreshing device", localException);
        }
        return false;
    }
    
  
    /**
     * Does nothing when there is no gatt. Afterwards gatt is null, so isConnected() returns false
     * and writeCharacteristicNewAPI skips writes, although the isConnected field itself is not
     * reset here.
     */
    public void disconnect() {
        try {
            if (gatt != null) {
                gatt.disconnect();
                // The cache is cleared between disconnect and close, while the client handle is
                // still open.
                refreshDeviceCache(gatt);
                gatt.close();
                gatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /*
     * 读取手环运动数据（最新数据）
     */
    public void readWristBandData() {
        // Old-protocol read issued at once rather than queued; the value arrives in
        // onCharacteristicRead, which parses sport records and queues the next sport read.
        readCharacteristic(Constants.BAND_CHARACTERISTIC_SPORT);
    }

    /*
     * 读取手环配对码
     */
    public void readWristBandPairCode() {
        readCharacteristic(Constants.BAND_CHARACTERISTIC_PAIR);
    }
    
    /*
     * 读取手环日汇总数据
     */
    public void readWristBandDailyData() {
        readCharacteristic(Constants.BAND_CHARACTERISTIC_DAILY);
    }
    

    /*
     * 读取手环日期
     */
    public void readWristBandDate() {
        readCharacteristic(Constants.BAND_CHARACTERISTIC_DATE);
    }
        
    /*
     * 读取手环电池状态
     */
    public void readWristBandBattery() {
        readCharacteristic(Constants.BAND_CHARACTERISTIC_BATTERY);
    }

    
    /*
     * 读取手环久坐提醒
     */
    public void readWristBandSedentary() {
        readCharacteristic(Constants.BAND_CHARACTERISTIC_SEDENTARY);
    }
    /*
     * 写手环个人信息
     */
    public void writeWristBandUser() {
        String user = UserConfig.getInstance(context).getUserInfo();
        Gson g = new Gson();
        PersonInfo pi = g.fromJson(user, PersonInfo.class);
        byte[] b_user = new byte[6];
        // Each value is cut to its low 8 bits, so a height of 175 is stored as byte -81, which is
        // 0xAF when read unsigned.
        b_user[0] = (byte) Integer.parseInt(pi.getHeight());
        b_user[1] = (byte) Integer.parseInt(pi.getWeight());
        b_user[2] = (byte) ("male".equalsIgnoreCase(pi.getGender()) == true ? 0 : 1);
        String[] str = pi.getBirthday().split("-");
        try {
            // If the birthday cannot be parsed, the exception is printed and the age byte stays 0.
            b_user[3] = (byte) (Integer.parseInt(TimeUtil.getDateYear()) - Integer.parseInt(str[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int goal_high, goal_low, goal;
        // Uses a 10000-step default when no target is stored; a non-numeric target throws
        // NumberFormatException to the caller.
        goal = Integer.valueOf(UserConfig.getInstance(context).getTaget_step()==null?"10000":UserConfig.getInstance(context).getTaget_step());
        // Little-endian split: 10000 % 256 = 16 and (10000 - 16) / 256 = 39, and 39 × 256 + 16 =
        // 10000; goals above 65535 lose their upper bits.
        goal_low = goal % 256;
        goal_high = (goal - goal_low) / 256;
        b_user[4] = (byte) goal_low;
        b_user[5] = (byte) goal_high;
        WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(context, Constants.BAND_CHARACTERISTIC_USER, b_user);
        BackgroundThreadManager.getInstance().addTask(task);
    }

    
    /*
     * 写手环日期
     */
    public void writeWristBandDate() {
        DateUtil now = new DateUtil();
        if (flag)
            LogUtil.i(TAG, now.getYyyyMMdd_HHmmssDate());
        byte[] date = new byte[6];
        date[0] = (byte) (now.getYear() - 2000);
        date[1] = (byte) (now.getMonth() - 1);
        date[2] = (byte) (now.getDay() - 1);
        date[3] = (byte) (now.getHour());
        date[4] = (byte) (now.getMinute());
        date[5] = (byte) (now.getSecond());
        WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(context, Constants.BAND_CHARACTERISTIC_DATE, date);
        BackgroundThreadManager.getInstance().addTask(task);
    }

    /*
     * 写手环配对码
     */
    public void writeWristBandPair() {
        // Sends the pair code bytes held by the current WristBand; a null wristband throws to the
        // caller, as this line is outside any try.
        WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(context, Constants.BAND_CHARACTERISTIC_PAIR, wristband.getPairCodeBytes());
        BackgroundThreadManager.getInstance().addTask(task);
    }

    /*
     * 写手环点亮
     */
    public void writeWristBandLit(boolean lit) {
        this.isLit = lit;
        writeCharacteristic(Constants.BAND_CHARACTERISTIC_PAIR, new byte[] { (byte) (lit ? 2 : 0) });
    }

    /*
     * 写手环久坐提醒
     */
    public void writeWristBandSedentary(byte[] data) {
        // Caller-built bytes written directly; a confirmed write makes onCharacteristicWrite reset
        // ZeronerApplication.SENDARY_FLAG to 0.
        writeCharacteristic(Constants.BAND_CHARACTERISTIC_SEDENTARY, data);
    }

    /*
     * 关闭手环ble功能
     */
    public void writeWristBandPowerSaving(byte[] data) {
        // Caller-built bytes written directly to the power-saving characteristic, with no queue
        // and no confirmation handling in onCharacteristicWrite.
        writeCharacteristic(Constants.BAND_CHARACTERISTIC_POWER_SAVING, data);
    }


    /**
     * Sends a name to the band over the old protocol as glyph bitmaps. Each 20-byte packet is a
     * 4-byte header [type, total glyph bytes, width flag, sequence index] followed by 16 bitmap
     * bytes, with a 30 ms sleep before each. A final 4-byte packet with index 0x10 closes the
     * alert.
     */
    private void writeAlert(Context context, String displayName, int type) {
        boolean alleng = true;
        for (int m = 0; m < displayName.length(); m++) {
            // Counts a character as wide when it is '@' through '`' (which includes uppercase A–Z)
            // or 0x80 and above; lowercase letters, digits and space count as narrow, so "abc1"
            // stays all narrow but "Abc" does not.
            if (displayName.charAt(m) >= '@'
                    && (displayName.charAt(m) >= '\u0080' || displayName.charAt(m) <= '`')) {
                alleng = false;
            }

        }
        int len = 0;
        List<PebbleBitmap> words = new ArrayList<PebbleBitmap>();

        int charlen;
        // All-narrow names allow up to 12 glyphs rendered at size 10; a name with any wide
        // character allows 6 glyphs at size 23.
        if (alleng) { 
            charlen = 12; 
        } else {
            charlen = 6; 
        }
        for (int i = 0; i < displayName.length() && i < charlen; i++) {
            char c = displayName.charAt(i);
            PebbleBitmap word = PebbleBitmap.fromString(context, String.valueOf(c),
                    alleng ? 10 : 23, 1);
            // len is increased before the 192-byte check, so the glyph that crosses the limit is
            // dropped but its size stays in len, the value sent in byte 1 of every packet.
            len += word.data.length;
            if (len > 192) {
                break;
            } else {
                words.add(word);
            }
        }

        int index = 1;
        for (int i = 0; i < words.size(); i++) {
            // Sends up to two 16-byte halves per glyph (offsets 0 and 16); a glyph of exactly 16
            // bytes stops after its first half.
            for (int j = 0; j < 32; j += 16) {
                byte[] data = new byte[4];
                data[0] = (byte) type;
                data[1] = (byte) len;

                data[2] = 1;
                if (alleng) {
                    data[2] = 0;
                }
                byte[] d2 = new byte[16];
                for (int k = 0; k < 16; k++) {
                    d2[k] = words.get(i).data[k + j];
                }
                data = concat(data, d2);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Set after concat because concat returns a new array; indexes count up from 1
                // across every half sent for the whole name.
                data[3] = (byte) index;
                index++;

                writeCharacteristic(Constants.BAND_CHARACTERISTIC_PHONE_ALERT, data);
                if (words.get(i).data.length == 16) {
                    break;
                }
            }
        }

        byte[] data = new byte[4];
        data[0] = (byte) type;
        data[1] = (byte) len;

        data[2] = 1;
        if (alleng) {
            data[2] = 0;
        }
        // Terminator packet with no bitmap, sent even when no glyph fitted.
        data[3] = (byte) 0x10;
        writeCharacteristic(Constants.BAND_CHARACTERISTIC_PHONE_ALERT, data);
    }

    /*
     * 写手环来电提醒
     */
    public void writeWristBandPhoneAlert(Context context, String displayName) {
        // Type code 1 goes into byte 0 of every packet writeAlert sends.
        writeAlert(context, displayName, 1);
    }

    /*
     * 写手环信息提醒
     */
    public void writeWristBandSmsAlert(Context context, String displayName) {
        // Same packets as the phone alert but with type code 2 in byte 0.
        writeAlert(context, displayName, 2);
    }
    
    /*
     * 写手环来电提醒
     */
    public void writeWristBandPhoneAlertNew(Context context, String displayName) {
        // New-protocol counterpart: a single frame with header 0x31 carrying type code 1 and the
        // raw glyphs.
        writeAlertNew(context, displayName, 1);
    }

    /*
     * 写手环信息提醒
     */
    public void writeWristBandSmsAlertNew(Context context, String displayName) {
        // New-protocol single frame with type code 2.
        writeAlertNew(context, displayName, 2);
    }
    
    /*
     * 写手环多种提醒
     */
    public void writeWristBandMoreTimeNew(Context context, int type, String displayName) {
       // The type byte is chosen by the caller and the frame split is decided by
       // displayNameLength.
       writeAlertMoreTimeNew(context, type, displayName);
    }
    
    /*
     * 新协议多种提醒
     * 
     */
    private void writeAlertMoreTimeNew(Context callerContext, int type, String displayName) {
        int displayLength = displayNameLength(displayName);
        if(displayLength<=12){
            // Wide characters are rendered at size 16 and narrow ones at size 8, the same sizes
            // writeAlertNew uses.
            ArrayList<Byte> datas = new ArrayList<Byte>();
            datas.add((byte)type);
            for(int i=0;i<displayName.length();i++){
                if(displayName.charAt(i) >= '@'
                        && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                    char c = displayName.charAt(i);
                    datas.add((byte)1);
                    PebbleBitmap wordc = PebbleBitmap.fromString(context, String.valueOf(c), 16,1);
                    for(byte d:wordc.data){
                        datas.add(d);
                    }
                }else{
                    char e = displayName.charAt(i);
                    datas.add((byte)0);
                    PebbleBitmap worde = PebbleBitmap.fromString(context, String.valueOf(e), 8,1);
                    for(byte d:worde.data){
                        datas.add(d);
                    }
                }
            }
            // form_Header(3, 1) yields 0x31, the same header writeAlertNew uses for its
            // single-frame alerts.
            byte header = form_Header(3, 1);
            byte[] data = writeWristBandDataByte(true, header, datas);
            // Cuts the framed bytes into writes of at most 20 bytes, queued in order; a 45-byte
            // frame goes out as 20, 20 and 5.
            for (int i = 0; i < data.length; i = i + 20) {
                byte[] writeData;
                if(i+20>data.length){
                    writeData = Arrays.copyOfRange(data, i,data.length);
                }else{
                    writeData = Arrays.copyOfRange(data, i,i+20);
                }
                WriteOneDataTask task = new WriteOneDataTask(context,writeData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(task); 
            }
        }
        else if(displayLength>12&&displayLength<=24){
                // Running width after each character decides its frame, so a wide character that
                // would cross 12 units moves whole into the next frame. Example: "ABCDEFG" is all
                // wide, so A–F fill units 1–12 and G, at 14, opens the second frame.
                int index = 0;
                ArrayList<Byte> datas = new ArrayList<Byte>();
                datas.add((byte)type);
                ArrayList<Byte> datas1 = new ArrayList<Byte>();
                for(int i=0;i<displayName.length();i++){
                    
                    if(displayName.charAt(i) >= '@'
                            && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                        index = index+2;
                    }else{
                        index = index+1;
                    }
                    if(index<=12){
                     
                        if(displayName.charAt(i) >= '@'
                                && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                            char c = displayName.charAt(i);
                            datas.add((byte)1);
                            PebbleBitmap wordc = PebbleBitmap.fromString(context, String.valueOf(c), 16,1);
                            // romete expects at least 32 bytes from a wide glyph and 16 from a
                            // narrow one, and returns exactly that many, so a full 12-unit frame
                            // of narrow characters holds 12 × 17 + 1 = 205 payload bytes, within
                            // the single length byte.
                            byte[] romeC = romete(wordc.data,1);
                            for(byte d:romeC){
                                datas.add(d);
                            }
                        }else{
                            char e = displayName.charAt(i);
                            datas.add((byte)0);
                            PebbleBitmap worde = PebbleBitmap.fromString(context, String.valueOf(e), 8,1);
                            byte[] romeE = romete(worde.data,2);
                            for(byte d:romeE){
                                datas.add(d);
                            }
                        }
                    }else if(index>12&&index<=24){
                        if(displayName.charAt(i) >= '@'
                                && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                            char c = displayName.charAt(i);
                            datas1.add((byte)1);
                            PebbleBitmap wordc = PebbleBitmap.fromString(context, String.valueOf(c), 16,1);
                            byte[] romeC = romete(wordc.data,1);
                            for(byte d:romeC){
                                datas1.add(d);
                            }
                        }else{
                            char e = displayName.charAt(i);
                            datas1.add((byte)0);
                            PebbleBitmap worde = PebbleBitmap.fromString(context, String.valueOf(e), 8,1);
                            byte[] romeE = romete(worde.data,2);
                            for(byte d:romeE){
                                datas1.add(d);
                            }
                        }
                    }
                }
                // The first of two frames uses 0x32 and the last uses 0x34; the three-frame path
                // adds 0x33 in between.
                byte header = form_Header(3, 2);
                byte[] data = writeWristBandDataByte(true, header, datas);
                for (int i = 0; i < data.length; i = i + 20) {
                    byte[] writeData;
                    if(i+20>data.length){
                        writeData = Arrays.copyOfRange(data, i,data.length);
                    }else{
                        writeData = Arrays.copyOfRange(data, i,i+20);
                    }
                    WriteOneDataTask task = new WriteOneDataTask(context,writeData);
                    NewAgreementBackgroundThreadManager.getInstance().addTask(task); 
                }
                try {
                    // Blocks the calling thread for one second after the first frame's chunks are
                    // queued and before the second frame is built.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte header1 = form_Header(3, 4);
                // The continuation frame has no type byte; its payload is the flag-and-bitmap
                // pairs of the characters that fell in 13–24.
                byte[] data1 = writeWristBandDataByte(true, header1, datas1);
                for (int i = 0; i < data1.length; i = i + 20) {
                    byte[] writeData;
                    if(i+20>data1.length){
                        writeData = Arrays.copyOfRange(data1, i,data1.length);
                    }else{
                        writeData = Arrays.copyOfRange(data1, i,i+20);
                    }
                    WriteOneDataTask task1 = new WriteOneDataTask(context,writeData);
                    NewAgreementBackgroundThreadManager.getInstance().addTask(task1);
                }
            }
        else if(displayLength>24&&displayLength<=32){
            // Same assignment as the two-frame path with a third bucket for units 25–32; a
            // character whose running width passes 32 is left out of every frame.
            int index = 0;
            ArrayList<Byte> datas = new ArrayList<Byte>();
            datas.add((byte)type);
            ArrayList<Byte> datas1 = new ArrayList<Byte>();
            ArrayList<Byte> datas2 = new ArrayList<Byte>();
            for(int i=0;i<displayName.length();i++){
                
                if(displayName.charAt(i) >= '@'
                        && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                    index = index+2;
                }else{
                    index = index+1;
                }
               
                if(index<=12){
                 
                    if(displayName.charAt(i) >= '@'
                            && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                        char c = displayName.charAt(i);
                        datas.add((byte)1);
                        PebbleBitmap wordc = PebbleBitmap.fromString(context, String.valueOf(c), 16,1);
                        byte[] romeC = romete(wordc.data,1);
                        for(byte d:romeC){
                            datas.add(d);
                        }
                    }else{
                        char e = displayName.charAt(i);
                        datas.add((byte)0);
                        PebbleBitmap worde = PebbleBitmap.fromString(context, String.valueOf(e), 8,1);
                        byte[] romeE = romete(worde.data,2);
                        for(byte d:romeE){
                            datas.add(d);
                        }
                    }
                }else if(index>12&&index<=24){
                    if(displayName.charAt(i) >= '@'
                            && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                        char c = displayName.charAt(i);
                        datas1.add((byte)1);
                        PebbleBitmap wordc = PebbleBitmap.fromString(context, String.valueOf(c), 16,1);
                        byte[] romeC = romete(wordc.data,1);
                        for(byte d:romeC){
                            datas1.add(d);
                        }
                    }else{
                        char e = displayName.charAt(i);
                        datas1.add((byte)0);
                        PebbleBitmap worde = PebbleBitmap.fromString(context, String.valueOf(e), 8,1);
                        byte[] romeE = romete(worde.data,2);
                        for(byte d:romeE){
                            datas1.add(d);
                        }
                    }
                }else if(index>24&&index<=32){
                    if(displayName.charAt(i) >= '@'
                            && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                        char c = displayName.charAt(i);
                        datas2.add((byte)1);
                        PebbleBitmap wordc = PebbleBitmap.fromString(context, String.valueOf(c), 16,1);
                        byte[] romeC = romete(wordc.data,1);
                        for(byte d:romeC){
                            datas2.add(d);
                        }
                    }else{
                        char e = displayName.charAt(i);
                        datas2.add((byte)0);
                        PebbleBitmap worde = PebbleBitmap.fromString(context, String.valueOf(e), 8,1);
                        byte[] romeE = romete(worde.data,2);
                        for(byte d:romeE){
                            datas2.add(d);
                        }
                    }
                }
            }
            // The first frame here also uses header 0x32, as in the two-frame path.
            byte header = form_Header(3, 2);
            byte[] data = writeWristBandDataByte(true, header, datas);
            for (int i = 0; i < data.length; i = i + 20) {
                byte[] writeData;
                if(i+20>data.length){
                    writeData = Arrays.copyOfRange(data, i,data.length);
                }else{
                    writeData = Arrays.copyOfRange(data, i,i+20);
                }
                WriteOneDataTask task = new WriteOneDataTask(context,writeData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(task); 
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The middle frame uses 0x33 and the last below uses 0x34, each queued after a
            // one-second pause.
            byte header1 = form_Header(3, 3);
            byte[] data1 = writeWristBandDataByte(true, header1, datas1);
            for (int i = 0; i < data1.length; i = i + 20) {
                byte[] writeData;
                if(i+20>data1.length){
                    writeData = Arrays.copyOfRange(data1, i,data1.length);
                }else{
                    writeData = Arrays.copyOfRange(data1, i,i+20);
                }
                WriteOneDataTask task1 = new WriteOneDataTask(context,writeData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(task1); 
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte header2 = form_Header(3, 4);
            byte[] data2 = writeWristBandDataByte(true, header2, datas2);
            for (int i = 0; i < data2.length; i = i + 20) {
                byte[] writeData;
                if(i+20>data2.length){
                    writeData = Arrays.copyOfRange(data2, i,data2.length);
                }else{
                    writeData = Arrays.copyOfRange(data2, i,i+20);
                }
                WriteOneDataTask task2 = new WriteOneDataTask(context,writeData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(task2); 
            }
        }
    }
    
    /**
     * 点阵数据按位旋转转换
     */
    public byte[] romete(byte[] buf,int type) {
        byte[] outBuf = null;
        if(type==1){
            byte[] outBuf1 = new byte[32];
            byte[] inBuf1 = new byte[8];
            inBuf1[0] = buf[0];
            inBuf1[1] = buf[2];
            inBuf1[2] = buf[4];
            inBuf1[3] = buf[6];
            inBuf1[4] = buf[8];
            inBuf1[5] = buf[10];
            inBuf1[6] = buf[12];
            inBuf1[7] = buf[14];
            byte[] outBuf2 = new byte[8];
            outBuf2 = inputBuf(inBuf1);
            outBuf1[0] = outBuf2[0];
            outBuf1[1] = outBuf2[1];
            outBuf1[2] = outBuf2[2];
            outBuf1[3] = outBuf2[3];
            outBuf1[4] = outBuf2[4];
            outBuf1[5] = outBuf2[5];
            outBuf1[6] = outBuf2[6];
            outBuf1[7] = outBuf2[7];
            inBuf1[0] = buf[1];
            inBuf1[1] = buf[3];
            inBuf1[2] = buf[5];
            inBuf1[3] = buf[7];
            inBuf1[4] = buf[9];
            inBuf1[5] = buf[11];
            inBuf1[6] = buf[13];
            inBuf1[7] = buf[15];
            outBuf2 = inputBuf(inBuf1);
            outBuf1[8] = outBuf2[0];
            outBuf1[9] = outBuf2[1];
            outBuf1[10] = outBuf2[2];
            outBuf1[11] = outBuf2[3];
            outBuf1[12] = outBuf2[4];
            outBuf1[13] = outBuf2[5];
            outBuf1[14] = outBuf2[6];
            outBuf1[15] = outBuf2[7];
            inBuf1[0] = buf[16];
            inBuf1[1] = buf[18];
            inBuf1[2] = buf[20];
            inBuf1[3] = buf[22];
            inBuf1[4] = buf[24];
            inBuf1[5] = buf[26];
            inBuf1[6] = buf[28];
            inBuf1[7] = buf[30];
            outBuf2 = inputBuf(inBuf1);
            outBuf1[16] = outBuf2[0];
            outBuf1[17] = outBuf2[1];
            outBuf1[18] = outBuf2[2];
            outBuf1[19] = outBuf2[3];
            outBuf1[20] = outBuf2[4];
            outBuf1[21] = outBuf2[5];
            outBuf1[22] = outBuf2[6];
            outBuf1[23] = outBuf2[7];
            inBuf1[0] = buf[17];
            inBuf1[1] = buf[19];
            inBuf1[2] = buf[21];
            inBuf1[3] = buf[23];
            inBuf1[4] = buf[25];
            inBuf1[5] = buf[27];
            inBuf1[6] = buf[29];
            inBuf1[7] = buf[31];
            outBuf2 = inputBuf(inBuf1);
            outBuf1[24] = outBuf2[0];
            outBuf1[25] = outBuf2[1];
            outBuf1[26] = outBuf2[2];
            outBuf1[27] = outBuf2[3];
            outBuf1[28] = outBuf2[4];
            outBuf1[29] = outBuf2[5];
            outBuf1[30] = outBuf2[6];
            outBuf1[31] = outBuf2[7];
            outBuf = outBuf1;
        }else if(type==2){
            byte[] outBuf1 = new byte[16];
            byte[] inBuf1 = new byte[8];
            inBuf1[0] = buf[0];
            inBuf1[1] = buf[1];
            inBuf1[2] = buf[2];
            inBuf1[3] = buf[3];
            inBuf1[4] = buf[4];
            inBuf1[5] = buf[5];
            inBuf1[6] = buf[6];
            inBuf1[7] = buf[7];
            byte[] outBuf2 = new byte[8];
            outBuf2 = inputBuf(inBuf1);
            outBuf1[0] = outBuf2[0];
            outBuf1[1] = outBuf2[1];
            outBuf1[2] = outBuf2[2];
            outBuf1[3] = outBuf2[3];
            outBuf1[4] = outBuf2[4];
            outBuf1[5] = outBuf2[5];
            outBuf1[6] = outBuf2[6];
            outBuf1[7] = outBuf2[7];
            inBuf1[0] = buf[8];
            inBuf1[1] = buf[9];
            inBuf1[2] = buf[10];
            inBuf1[3] = buf[11];
            inBuf1[4] = buf[12];
            inBuf1[5] = buf[13];
            inBuf1[6] = buf[14];
            inBuf1[7] = buf[15];
            outBuf2 = inputBuf(inBuf1);
            outBuf1[8] = outBuf2[0];
            outBuf1[9] = outBuf2[1];
            outBuf1[10] = outBuf2[2];
            outBuf1[11] = outBuf2[3];
            outBuf1[12] = outBuf2[4];
            outBuf1[13] = outBuf2[5];
            outBuf1[14] = outBuf2[6];
            outBuf1[15] = outBuf2[7];
            outBuf = outBuf1;
        }
        
        return outBuf;
    }
    
    /**
     * 每8位进行处理
     */
    public byte[] inputBuf(byte[] inBuf) {
        byte[] outBuf = new byte[8];
        for (int m =7; m >= 0; m--){
            // The mask is applied to an int, so the value stays non-negative and the right shift
            // brings in no sign bits; each shift places input byte m at bit m of the output byte.
            outBuf[0] |= (inBuf[m] & 0x80) >> (7 - m);
            outBuf[1] |= (inBuf[m] & 0x40)<<1 >> (7 - m);
            outBuf[2] |= (inBuf[m] & 0x20)<<2 >> (7 - m);
            outBuf[3] |= (inBuf[m] & 0x10)<<3 >> (7 - m);
            outBuf[4] |= (inBuf[m] & 0x08)<<4 >> (7 - m);
            outBuf[5] |= (inBuf[m] & 0x04)<<5 >> (7 - m);
            outBuf[6] |= (inBuf[m] & 0x02)<<6 >> (7 - m);
            outBuf[7] |= (inBuf[m] & 0x01)<<7 >> (7 - m);
        }
        
        return outBuf;
    }
    
    /*
     * 上传数据
     */
    private List<Day_0x23> dataList_0x23;
    UploadEntity upload = null;
    List<UploadData> list = null;
    /**
     * Synchronized entry point for the sync round-trip. It loads this user's daily rows with
     * _UPLOADED=0 and, if there are any, posts them Base64-encoded as "udPedoData";
     * loginEndedListener then continues with the download. With no rows it only sets uploadFrag
     * true, and an exception leaves uploadFrag unchanged.
     */
    public synchronized void uploadData() {
        LogUtil.e("+++ DO IN BACKGROUND +++");
        try {
            long uid = UserConfig.getInstance(context).getNewUID();
            String password = UserConfig.getInstance(context).getPassword();
            list = new ArrayList<UploadData>();

            dataList_0x23 = getSportDataList();
            if (dataList_0x23.size() > 0) {
                for (int i = 0; i < dataList_0x23.size(); i++) {
                    Day_0x23 day = dataList_0x23.get(i);
                    String str = day.getDate();
                    // Each row becomes one UploadData with a fixed "0" as its second field and the
                    // steps, distance and calories sent as strings.
                    list.add(new UploadData(str, "0",
                            String.valueOf(dataList_0x23.get(i).getSteps()), String
                                    .valueOf(dataList_0x23.get(i).getDistance()), String
                                    .valueOf(dataList_0x23.get(i).getCalorie()), dataList_0x23
                                    .get(i).get_uploaded(), dataList_0x23.get(i).getSporttime()));
                }
                if (list.size() == 0 || list == null)
                    return;
                upload = new UploadEntity(uid, password, list);
                
                QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context, R.string.message_login_loading, R.string.message_login_success, false, loginEndedListener);
                HashMap<String,Object> requestParams = new HashMap<String,Object>();
                
                
                // The request body is the entity's JSON encoded with the project's Base64 helper,
                // placed by Utils.getRequestMap under the "udPedoData" method name.
                String str = Base64.encode(upload.toJson().getBytes());
                requestParams = Utils.getRequestMap("udPedoData", str);

                QueryNetworkDataAsyncTask.QueryNetworkDataParam  queryNetworkDataParam = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("udPedoData",requestParams);
                task.execute(queryNetworkDataParam);
            }else{
                uploadFrag = true;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
  
    /**
     * Runs after the upload request. On errCode 0 it marks the uploaded rows, then requests
     * "dlPedoData" for day-granularity sport data up to 23:59 today. Any other code only sets
     * uploadFrag true so a later trigger can retry.
     */
    private QueryNetworkDataAsyncTask.OnTaskEndedListener loginEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
        public void onTaskEnded(int errCode) {
            if (errCode == 0) {
                updateUploadFlag(); 
                QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context, R.string.message_login_logining, R.string.message_login_success, false, downloadEndedListener);
                HashMap<String,Object> requestParams = new HashMap<String,Object>();
                DlPedoData dlpdata = new DlPedoData();
                dlpdata.setUid(UserConfig.getInstance(context).getNewUID());
                dlpdata.setPassword(UserConfig.getInstance(context).getPassword());
                dlpdata.setGranu("day");
                dlpdata.setData_type("sport");
                DownloadSportDAO DownloadDAO = (DownloadSportDAO) DaoFactory.getInstance(context.getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
                String str = DownloadDAO.getDateMax(UserConfig.getInstance(context).getUserName()); 
                // With any downloaded row on record, only the last 7 days are requested, starting
                // at 0000 of that day; with none, the start is "197001010000", so the whole
                // history is fetched.
                if(str !=null){
                    DateUtil datautil = new DateUtil(new Date());
                    datautil.addDay(-7);
                    String dateStr = datautil.getSyyyyMMddDate();
                    dlpdata.setStartTime(dateStr+"0000"); 
                }else{
                    dlpdata.setStartTime("197001010000"); 
                }
                Calendar cc=Calendar.getInstance();
                cc.setTime(new Date());
                String endtime = TimeUtil.getDateStrDate(cc, "yyyyMMdd");
                String endtimeEnd = endtime+"2359";
                dlpdata.setEndTime(endtimeEnd); 
                String dlLoad = Base64.encode(dlpdata.toJson().getBytes());
                
                requestParams = Utils.getRequestMap("dlPedoData", dlLoad);

                QueryNetworkDataAsyncTask.QueryNetworkDataParam  queryNetworkDataParam = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("dlPedoData",requestParams);
                task.execute(queryNetworkDataParam);
            } else {
               uploadFrag = true;
            }
        }
    };
    
    private QueryNetworkDataAsyncTask.OnTaskEndedListener downloadEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
        // Runs whatever errCode the download returned.
        public void onTaskEnded(int errCode) {
            // The upload before it went through: the next one may start.
            uploadFrag = true;
        }
    };
    
    

    /*
     * 得到要上传的数据列表
     */
    private List<Day_0x23> getSportDataList() {
        // Unsynced rows of the current user only, compared by the EMAIL column against the
        // configured user name; the query result is returned as the DAO gives it.
        String[] columns = new String[] { " * " };
        String selection = "(EMAIL=? AND _UPLOADED=0 )";
        String[] selectionargs = new String[] { String.valueOf(UserConfig.getInstance(context).getUserName()) };
        List<Day_0x23> dayList = new ArrayList<Day_0x23>();
        dayList = dialoyDAO.query(columns, selection, selectionargs, null, null, null, null);
        return dayList;
    }

    /*
     * 更新数据库中数据的上传状态
     */
        private void updateUploadFlag() {
    
            for (int i = 0; i < dataList_0x23.size(); i++) {
                if (i == dataList_0x23.size() - 1) {
                    int num = dialoyDAO.updateExportFlag(dataList_0x23.get(i).getTimestamp());
                    if(num!=0){
                        dataList_0x23.clear();
                    }
                    LogUtil.i("info", "更新成功" + System.currentTimeMillis());
                } else {
                    dialoyDAO.updateExportFlag(dataList_0x23.get(i).getTimestamp());
                }
                
    
            }
    
        }
    
    /*
     * 显示的名字长度
     */
    public int displayNameLength(String displayName) {
        int len = 0;
        for (int i = 0; i < displayName.length(); i++) {

            if (displayName.charAt(i) >= '@'&& (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')) {
                    // 非拉丁字母，如中文
                    len+=2;
                 } else {
                    // 拉丁字母
                    len+=1;
                 }
        }
      return len;
    }

    /**
     * 合并数据
     */
    static byte[] concat(byte[] a, byte[] b) {
        if (a == null)
            return b;
        if (b == null)
            return a;
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public boolean isWristBandLit() {
        return isLit;
    }

    // 根据UUID找出特征
    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        try {
            for (BluetoothGattCharacteristic item : characteristics) {
                if (item.getUuid().equals(uuid)) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Old-protocol write straight to the GATT, bypassing both task queues; the band's answer
     * arrives in onCharacteristicWrite, and a false return from writeCharacteristic is only
     * logged.
     */
    public void writeCharacteristic(UUID uuid, byte[] data) {
        try {
            BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
            if (characteristic != null) {
                characteristic.setValue(data);
                if (gatt.writeCharacteristic(characteristic)) {
                    if (flag)
                        LogUtil.i(TAG, "将数据" + bytesToString(data) + "写入特征（UUID:" + uuid.toString()
                                + "）成功，等待回调响应...");
                } else {
                    if (flag)
                        LogUtil.e(TAG,
                                "写入失败！UUID：" + uuid.toString() + "，数据为："
                                        + bytesToString(data));
                }
            } else {
                if (flag)
                    LogUtil.w(TAG, "找不到（UUID" + uuid.toString() + "）特征，写入失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a read whose value comes back in onCharacteristicRead; a missing characteristic or a
     * refused read is only logged.
     */
    public void readCharacteristic(UUID uuid) {
        try {
            BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
            if (characteristic != null) {
                if (gatt.readCharacteristic(characteristic)) {
                    if (flag)
                        LogUtil.i(TAG, "读取特征（UUID:" + uuid.toString() + "）成功，等待回调响应...");
                } else {
                    if (flag)
                        LogUtil.e(TAG, "读取失败！UUID：" + uuid.toString());
                }
            } else {
                if (flag)
                    LogUtil.w(TAG, "找不到（UUID" + uuid.toString() + "）特征");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        try {
            if (flag)
                LogUtil.e(TAG, "+++ ON CONNECTION STATE CHANGE +++");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                case BluetoothGatt.STATE_CONNECTED:
                    // Stores the gatt from the callback, so later writes use the live connection
                    // even when this object did not call connect().
                    this.gatt = gatt;
                    if (flag)
                        if (wristband != null)
                            LogUtil.i(TAG, String.format("连接%s：（%s）成功", wristband.getName(),
                                wristband.getAddress()));
                    // Discovery is delayed two seconds through mHandler; the runnable uses the
                    // callback's gatt parameter.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gatt.discoverServices();
                        }
                    }, 2000);
                    if (listener != null) {
                        listener.onWristBandConnected();
                    }
                    isConnected = true;
                    // The next notify fragment will start a new frame instead of being appended to
                    // a partial one.
                    isDataOver = true;
                    break;

                case BluetoothGatt.STATE_DISCONNECTED:
                    if (flag)
                        LogUtil.i(TAG, String.format("断开%s：（%s）成功", wristband.getName(),
                                wristband.getAddress()));
                    if (gatt != null) {
                        try
                        {
                            gatt.close();

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // The cache is refreshed after close, and isConnected is cleared only when
                        // the callback's gatt is non-null.
                        refreshDeviceCache(gatt);
                        isConnected = false;
                        isDataOver = true;
                        ZeronerApplication.resetConnect = true;
                        ZeronerApplication.flag = true;
                        // ALERT_FLAG back at 1 lets readAlertDAtaToWristBand send the alarm table
                        // again on the next old-protocol session.
                        ZeronerApplication.ALERT_FLAG = 1;
                        context.sendBroadcast(new Intent("com.kunket.ACTION_WRISTBAND_DISCONNECT"));
                    }

                    break;
                }
            } else if (status == 0x13 || status == 8) {
                // For statuses 0x13 and 8 the gatt is neither closed nor cleared, and no broadcast
                // is sent.
                isConnected = false;
                isDataOver = true;
                ZeronerApplication.flag = true;
                ZeronerApplication.ALERT_FLAG = 1;
            } else if (status == 133) {
                // For status 133 the gatt is closed, then both the disconnect and the
                // Bluetooth-restart actions are broadcast.
                gatt.close();
                isConnected = false;
                context.sendBroadcast(new Intent("com.kunket.ACTION_WRISTBAND_DISCONNECT"));
                context.sendBroadcast(new Intent("com.telrevio.ACTION_BLUETOOTH_RESTART"));
                ZeronerApplication.flag = true;
            } else {
                // Any other failure status broadcasts only the Bluetooth-restart action and leaves
                // the gatt open.
                isConnected = false;
                context.sendBroadcast(new Intent("com.telrevio.ACTION_BLUETOOTH_RESTART"));
                isConnected = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        try {
            if (flag)
                LogUtil.e(TAG, "+++ ON SERVICES DISCOVERED +++");
            if (status == BluetoothGatt.GATT_SUCCESS) {
        List<BluetoothGattService> services = gatt.getServices();
        for (BluetoothGattService bluetoothGattService : services) {
            
        
        if (Constants.BAND_SERVICE_MAIN.equals(bluetoothGattService.getUuid())) {
                    // Replaces the list held in characteristics with the list returned by the
                    // service; later lookups, writes and reads search only this list.
                    characteristics = bluetoothGattService.getCharacteristics();
                        // If the phone-alert service is absent, getService returns null and the
                        // exception is caught, so newAPI is not set and searchCharactericByUUid
                        // does not run.
                        characteristics.add(gatt.getService(Constants.BAND_SERVICE_PHONE_ALERT).getCharacteristic(
                                Constants.BAND_CHARACTERISTIC_PHONE_ALERT));
                    //旧协议
                    ZeronerApplication.newAPI = false;
                    // Runs only after newAPI is set, because the write callbacks test newAPI to
                    // decide whether to call removeTask on the new-protocol queue.
                    searchCharactericByUUid();
        } 
        else if (bluetoothGattService.getUuid().equals( Constants.BAND_SERVICE_MAIN_NEW)) {
                    LogUtil.i("=======================走新协议============================="+bluetoothGattService.getUuid());
                    characteristics = bluetoothGattService.getCharacteristics();
                    ZeronerApplication.newAPI = true;
                    searchCharactericByUUid();
                    
        }
        }
                 
            } else {
                // This blocks the GATT callback thread for two seconds before retrying.
                Thread.sleep(2000);
                gatt.discoverServices();
                if (flag)
                    LogUtil.w(TAG,
                            String.format("%s：（%s）发现并连接服务失败，状态%d，正在重新发现并连接...",
                                    wristband.getName(), wristband.getAddress(), status));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
     
    /**
     * Walks the discovered characteristics once. The pair characteristic tells the old-protocol
     * listener it is ready. The new notify characteristic gets notifications enabled, and on
     * success writeTimeDataToWristBand runs five seconds later. The new write characteristic tells
     * the new-protocol listener.
     */
    public void searchCharactericByUUid(){
        for (BluetoothGattCharacteristic characteristic : characteristics) {
        if (Constants.BAND_CHARACTERISTIC_PAIR.equals(characteristic.getUuid())) {
            if (listener != null) {
                listener.onWristBandCharacteristic();
            }
        } else if (Constants.BAND_CHARACTERISTIC_NEW_NOTIFY.equals(characteristic.getUuid())) {
                // This local boolean hides the static log flag inside this block.
                boolean flag = setCharacteristicNotification(characteristic, true);
                if (flag) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeTimeDataToWristBand();
                        }
                    }, 5000);
                } else {
                    // A second attempt after a failed enable; its result is not checked, and no
                    // startup sequence is scheduled on this path.
                    setCharacteristicNotification(characteristic, true);
                    LogUtil.i(TAG,
                            "特征（UUID:" + characteristic.getUuid().toString()
                                    + "）设置成notify失败");
                }
        } else if (Constants.BAND_CHARACTERISTIC_NEW_WRITE.equals(characteristic.getUuid())) {
                if(newListener!=null){
                    newListener.onCharacteristicWriteData();
                }
        }
        }
    }
    
    /**
     * Handles one reassembled new-protocol frame. Byte 2 is the header, grp << 4 | cmd, and the
     * payload starts at byte 4. Cases 0, 1, 17 (0x11), 35 (0x23), 37 (0x25) and 39 (0x27) share
     * their header values with the frames built by getFmVersionInfo, getPower, readWristBandTime,
     * writeWristDialy, writeWristBandMintunue and readDialyData. Frames shorter than 3 bytes, and
     * unknown headers, are ignored.
     */
    private void parseData(byte[] resultCmdBytes){
        if (resultCmdBytes.length >= 3){
            switch (resultCmdBytes[2]) {
            case 0: {
                FMdeviceInfo fmdeviceinfo = new FMdeviceInfo();
                // Reads fixed offsets: model from bytes 6–9, an OAD mode from bytes 10–11, a
                // dotted software version and its int form from bytes 12–15, and the BLE address
                // from bytes 16–21. The result is saved as JSON in UserConfig.
                fmdeviceinfo.setModel(Util.ascii2String(Arrays.copyOfRange(resultCmdBytes, 6, 10)));
                fmdeviceinfo.setOadmode(resultCmdBytes[10]*255+resultCmdBytes[11]);
                fmdeviceinfo.setSwversion(resultCmdBytes[12]+"."+resultCmdBytes[13]+"."+resultCmdBytes[14]+"."+resultCmdBytes[15]);
                fmdeviceinfo.setIntSwversion(ByteUtil.bytesToIntForVersion(Arrays.copyOfRange(resultCmdBytes, 12, 16)));
                fmdeviceinfo.setBleAddr(ByteUtil.byteArrayToString(Arrays.copyOfRange(resultCmdBytes, 16, 22)));
                UserConfig.getInstance(context).setDevicesInfo(fmdeviceinfo.toJson());
                UserConfig.getInstance(context).save(context);
                break;
            }
            case 1: {
                // Battery level is the single byte at offset 4, stored in UserConfig as a string.
                int power = ByteUtil.bytesToInt(Arrays.copyOfRange(resultCmdBytes, 4,5));
                UserConfig.getInstance(context).setPower(power+"");
                UserConfig.getInstance(context).save(context);
                break;
            }
            case 17: {
                // Reverses the encoding of writeWristBandDateNew: year plus 2000 and month and day
                // plus 1, with time fields taken as they are.
                int year = ByteUtil.bytesToInt(Arrays.copyOfRange(resultCmdBytes, 4, 5)) + 2000;
                int month = ByteUtil.bytesToInt(Arrays.copyOfRange(resultCmdBytes, 5, 6)) + 1;
                int day = ByteUtil.bytesToInt(Arrays.copyOfRange(resultCmdBytes, 6, 7)) + 1;
                int hour = ByteUtil.bytesToInt(Arrays.copyOfRange(resultCmdBytes, 7, 8)); 
                int minute = ByteUtil.bytesToInt(Arrays.copyOfRange(resultCmdBytes, 8, 9)); 
                int second = ByteUtil.bytesToInt(Arrays.copyOfRange(resultCmdBytes, 9, 10)); 
                long wristband_unix_timestamp=new DateUtil(year,month,day,hour,minute,second).getUnixTimestamp();
                long now_unix_timestamp=new DateUtil().getUnixTimestamp();
                // Resyncs when the band is more than 30 seconds off either way. Example: a band 45
                // seconds behind gives 45 > 30, so a new time frame is queued, and the log reports
                // 45 / 60 = 0 minutes through integer division.
                if(now_unix_timestamp - wristband_unix_timestamp > 30 || now_unix_timestamp - wristband_unix_timestamp < -30){
                    if (flag)
                        LogUtil.w(TAG, "手环时间：" + year + "/" + month + "/" + day
                                + " " + hour + ":" + minute + ":" + second);
                    if (flag)
                        LogUtil.w(TAG, "手环时间慢于当前时间"
                                + (now_unix_timestamp - wristband_unix_timestamp)
                                / 60 + "分钟");
                    byte[] data = writeWristBandDateNew();
                    WriteOneDataTask task = new WriteOneDataTask(context,data);
                    NewAgreementBackgroundThreadManager.getInstance().addTask(task); 
                } else {
                    LogUtil.w(TAG, "时间无需同步！");
                }
                break;
            }

            case 37: {
                // LocalSport.parse decides between a live record and a stored one; the two
                // branches update different tables.
                LocalSport sport = LocalSport.parse(resultCmdBytes, context);
                if (sport.isLive()) {
                    context.sendBroadcast(new Intent("com.telrevio.ACTION_MIN_SPORT_DATA"));
                    String[] columns = new String[] { "DATE" };
                    String selection = " EMAIL=? AND TIMESTAMP > ? ";
                    // The window is 1000 × 60 × 60 × 24 × 8 = 691,200,000 ms (eight days), which
                    // still fits in an int before it is subtracted from the long clock.
                    String[] selectionargs = new String[] {
                            UserConfig.getInstance(context).getUserName(),
                            System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 8 + "" };
                    List<Day_0x23> list = dialoyDAO.query(columns,
                            selection, selectionargs, null, null, null, null);

                    if (list.size() > 0) {
                        LogUtil.i("总共有多少数据" + list.size());
                        for (Day_0x23 day : list) {
                            // The DATE column holds yyyyMMdd followed by 0000, so the substrings
                            // give year, month and day for counting the matching minute rows.
                            int num = localSportDAO.querySumByFlagFlag("FLAG", day.getDate()
                                    .substring(0, 4),
                                    day.getDate().substring(4, 6), day.getDate().substring(6, 8), "0",
                                    "B", UserConfig.getInstance(context).getUserName());
                            // Sport time is stored as the count times five, in both the daily
                            // table and the download table for that date.
                            int updatedRows = dialoyDAO.updateDialySportTime(day.getDate(),
                                    UserConfig.getInstance(context).getUserName(), num * 5);
                            downSportDAO.updateDownDialySportTime(day.getDate().substring(0, 8),
                                    UserConfig.getInstance(context).getUserName(), num * 5);

                            LogUtil.i("info", "日冻结日期" + day.getDate() + updatedRows);
                        }
                    }

                } else {
                    // Stored records from another year are dropped; within the year, a record is
                    // inserted only if no row with the same time, flag and device already has
                    // steps, which keeps repeated transfers from duplicating rows.
                    if (sport.getYear() == new DateUtil(new Date()).getYear()) {
                        int num = localSportDAO.querySumByFlag("STEPS",
                                sport.getYear() + "", sport.getMonth() + "",
                                sport.getDay() + "", sport.getHour() + "",
                                sport.getMinute() + "", sport.getFlag() + "", sport.getDevice(), UserConfig.getInstance(context).getUserName());
                        if (num <= 0) {
                            localSportDAO.insert(sport);
                        }

                    }
                }

                LogUtil.i(sport.toJson());
                break;
            }

            case 39: {
                // The latest daily summary is kept as JSON in UserConfig; the broadcast goes out
                // only when a new-protocol listener is registered.
                DailySport daily = DailySport.parse(resultCmdBytes);
                UserConfig.getInstance(context).setDailySport(daily.toJson());
                if(newListener!=null){
                    context.sendBroadcast(new Intent("com.telrevio.ACTION_DIALY_SPORT_DATA"));
                }
                LogUtil.i(daily.toJson());
                break;
            }

            case 35: {
                // Turns a daily frame into a Day_0x23 row marked not uploaded; the date key is
                // today's date for live data and the record's own date otherwise.
                DailySport cmd_day = DailySport.parse(resultCmdBytes);
                Day_0x23 day_0x23 = new Day_0x23();
                day_0x23.setEmail(UserConfig.getInstance(context).getUserName());
                day_0x23.setSteps(cmd_day.getSteps());
                day_0x23.setDistance(cmd_day.getDistance());
                day_0x23.setCalorie(cmd_day.getCalorie());
                day_0x23.set_uploaded(0);
                day_0x23.set_converted(0);
                day_0x23.setTimestamp(System.currentTimeMillis());
                day_0x23.setSleeptime(0);
                if (cmd_day.isLive()) {
                    DateUtil cc = new DateUtil(new Date());
                    String str = cc.getSyyyyMMddDate() + "0000";
                    day_0x23.setDate(str);

                    int num = localSportDAO
                            .querySumByFlagByDay("FLAG", cc.getYear() + "",
                                    cc.getMonth() + "", cc.getDay() + "", "0", "B", 
                                    UserConfig.getInstance(context).getUserName());
                    day_0x23.setSporttime(num * 5);
                    // Upsert keyed by DATE and user: an existing row for that date is updated,
                    // otherwise one is inserted.
                    if (dialoyDAO.querySumByFlag( "DATE", str, UserConfig
                            .getInstance(context).getUserName()) > 0) {
                        dialoyDAO.updateExistData(day_0x23, str, UserConfig
                                .getInstance(context).getUserName());
                    } else {
                        dialoyDAO.insertDay_0x23(day_0x23);
                    }

                    DateUtil today = new DateUtil(new Date());
                    DownloadEntity down = new DownloadEntity();
                    down.setYear(today.getYear());
                    down.setMonth(today.getMonth());
                    down.setDay(today.getDay());
                    down.setDate(day_0x23.getDate().substring(0, 8));
                    down.setStep(cmd_day.getSteps());
                    down.setDist(cmd_day.getDistance());
                    down.setCalos(cmd_day.getCalorie());
                    down.setSportDua(day_0x23.getSporttime());
                    down.setEmail(UserConfig.getInstance(context).getUserName());
                    // For today's live figures, the download row for the date is always replaced
                    // by the fresh values.
                    if(downSportDAO.queryDatabyDate(day_0x23.getDate().substring(0, 8), UserConfig.getInstance(context).getUserName())){
                        downSportDAO.deleteDatabyDate(day_0x23.getDate().substring(0, 8),  UserConfig.getInstance(context).getUserName());
                    }
                    downSportDAO.insert(down);
                    LogUtil.i("今天日冻结的时间" + str);

                } else {
                    // Historical days are kept only for the current year and only when both steps
                    // and distance are non-zero.
                    if ((cmd_day.getYear() + 2000) == Calendar.getInstance().get(Calendar.YEAR)
                            && cmd_day.getSteps() != 0
                                && cmd_day.getDistance() !=0) {
                        // The record stores year minus 2000 and zero-based month and day, so 1 is
                        // added back to each before forming the date.
                        DateUtil cc1 = new DateUtil(
                                (cmd_day.getYear() + 2000), cmd_day.getMonth() + 1,
                                cmd_day.getDay() + 1);
                        LogUtil.i("info", cc1.getMonth() + "月份");
                        String str = cc1
                                .getSyyyyMMddDate() + "0000";
                        LogUtil.i("日冻结的时间" + str);
                        day_0x23.setDate(str);
                        int num = localSportDAO
                                .querySumByFlagByDay("FLAG", cc1.getYear() + "",
                                        cc1.getMonth() + "", cc1.getDay() + "", "0", "B", 
                                        UserConfig.getInstance(context).getUserName());
                        day_0x23.setSporttime(num * 5);
                        if (dialoyDAO.querySumByFlag("DATE", str,
                                UserConfig.getInstance(context).getUserName()) > 0) {
                            dialoyDAO.updateExistData(day_0x23, str,
                                    UserConfig.getInstance(context).getUserName());;
                        } else {
                            dialoyDAO.insertDay_0x23(day_0x23);
                        }
                        
                        DownloadEntity down = new DownloadEntity();
                        down.setYear(cc1.getYear());
                        down.setMonth(cc1.getMonth());
                        down.setDay(cc1.getDay());
                        down.setDate(day_0x23.getDate().substring(0, 8));
                        down.setStep(cmd_day.getSteps());
                        down.setDist(cmd_day.getDistance());
                        down.setCalos(cmd_day.getCalorie());
                        down.setSportDua(day_0x23.getSporttime());
                        down.setEmail(UserConfig.getInstance(context).getUserName());
                        if(downSportDAO.queryDatabyDate(day_0x23.getDate().substring(0, 8), UserConfig.getInstance(context).getUserName())){
                            // An existing download row is replaced only when it has fewer steps
                            // than the band reports, so a higher server-side count is kept.
                            if(downSportDAO.queryDatabyDateStep(day_0x23.getDate().substring(0, 8),  UserConfig.getInstance(context).getUserName())<down.getStep() ){
                                downSportDAO.deleteDatabyDate(day_0x23.getDate().substring(0, 8),  UserConfig.getInstance(context).getUserName());
                                downSportDAO.insert(down);
                            }
                        }else{  
                            downSportDAO.insert(down);
                        }
                      
                    }

                }
                break;
            }
            case 64: {
                // Byte 4 holds an event code from the band: 1 broadcasts a selfie event, 2 starts
                // the application's media player, 9 and 8 broadcast phone-state events, and 5 may
                // send a chat message.
                int code=ByteUtil.bytesToInt(Arrays.copyOfRange(resultCmdBytes, 4, 5));
                if(code==1){
                    context.sendBroadcast(new Intent("com.telrevio.ACTION_SELFIE_DATA"));
                }else if(code==2){
                    ZeronerApplication.mPlayer.start();
                }else if(code==9){
                    context.sendBroadcast(new Intent("com.telrevio.ACTION_PHONE_STATUE_OUT"));
                }else if(code==8){
                   context.sendBroadcast(new Intent("com.telrevio.ACTION_PHONE_NORINGING")); 
                }else if(code==5){
                    // Sends only when the feature is switched on and either the greeting or the
                    // friend id is non-empty; the chat library's send callbacks are left empty, so
                    // the outcome is not reported.
                    if(UserConfig.getInstance(context).isZeroOpenorclose()&&(!TextUtils.isEmpty(UserConfig.getInstance(context).getZeroGreetings())||!TextUtils.isEmpty(UserConfig.getInstance(context).getFriendnameId()))){
                        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                        TextMessageBody txtBody = new TextMessageBody(UserConfig.getInstance(context).getZeroGreetings());
                        message.addBody(txtBody);
                        message.setAttribute("attribute1", "I5PLUS");
                        message.setReceipt(UserConfig.getInstance(context).getFriendnameId());
                        EMConversation conversation =EMChatManager.getInstance().getConversation(UserConfig.getInstance(context).getFriendnameId());
                        conversation.addMessage(message);
                        //发送消息    
                        EMChatManager.getInstance().sendMessage(message,new EMCallBack() {
                            
                            @Override
                            public void onSuccess() {
                                
                            }
                            
                            @Override
                            public void onProgress(int arg0, String arg1) {
                                
                                
                            }
                            
                            @Override
                            public void onError(int arg0, String arg1) {
                                
                            }
                        });
                        
                    }
                }
                break;
            }

            case 66:
                // Forwards the payload from byte 4 onward to iwownlibListner when the
                // application-level switch is on and a listener is set.
                if(ZeronerApplication.iwownLib){
                    if(iwownlibListner!=null){
                        iwownlibListner.onIwownlib(Arrays.copyOfRange(resultCmdBytes, 4,resultCmdBytes.length));
                    }
                }else{
                    iwownLib = true;
                }
                break;
            default:
                break;
            }
            
        }
    }
    
    /**
     * Frame 21 FF 12 02 00 01: header (1, 2) with the two-byte payload {0, 1}; the caller must
     * queue it.
     */
    public byte[] setWristBandBle(){
        
        byte header = form_Header(1, 2);
        ArrayList<byte[]> datas = new ArrayList<byte[]>();
        byte[] code = new byte[2];
            code[0] = 0;
            code[1] = 1;
        datas.add(code);
        byte[] data = writeWristBandData(true, header, datas);
        return data;
    }
    
    /*
     * 自拍 
     */
    public byte[] setWristBandSelfie(boolean flag){
        byte header = form_Header(4, 0);
        ArrayList<byte[]> datas = new ArrayList<byte[]>();
        byte[] code = new byte[1];
        if(flag){
            code[0] = 1;
        }else{
            code[0] = 0;
        }
    
        datas.add(code);
        byte[] data = writeWristBandData(true, header, datas);
        return data;
        
    }
    
    /*
     * 设置一些开关
     */
    public byte[] setWristBandGestureAndLight(){
        byte header = form_Header(1, 8);
        ArrayList<Byte> datas = new ArrayList<Byte>();
        if(UserConfig.getInstance(context).isLight()){
            datas.add((byte)1);
        }else{
            datas.add((byte)0);
        }
        if(UserConfig.getInstance(context).isGesture()){
            datas.add((byte)1);
        }else{
            datas.add((byte)0);
        }
        if(UserConfig.getInstance(context).isEnglishUnit()){
            datas.add((byte)1);
        }else{
            datas.add((byte)0);
        }
        if(UserConfig.getInstance(context).isIs24Hours()){
            datas.add((byte)0);
        }else{
            datas.add((byte)1);
        }
        if(UserConfig.getInstance(context).isAutoSleep()){
            datas.add((byte)1);
        }else{
            datas.add((byte)0);
        }
        byte[] data = writeWristBandDataByte(true, header, datas);
        return data;
    }
    
    /*
     * 设置电话状态
     */
    public byte[] setPhoneStatue(){
        // Frame 21 FF 41 01 00 once framed.
        byte header = form_Header(4, 1);
        ArrayList<Byte> datas = new ArrayList<Byte>();
        datas.add((byte)0);
        byte[] data = writeWristBandDataByte(true, header, datas);
        return data;
    }
    
    /*
     * 打开或关闭状态
     */
    public byte[] setiwownlib(byte key){
        // Uses the same 0x40 header as setWristBandSelfie, with the caller's byte as the single
        // payload.
        byte header = form_Header(4, 0);
        ArrayList<Byte> datas = new ArrayList<Byte>();
        datas.add(key);
        byte[] data = writeWristBandDataByte(true, header, datas);
        return data;
    }
    
    /*
     * 获取电量
     */
    public byte[] getPower(){
        // Frame 21 FF 01 00 with no payload; the band's reply is handled by case 1 in parseData.
        byte header = form_Header(0, 1);
        byte[]data = writeWristBandData(true, header, null);
        return data;
    }
    
    
    /*
     * 获取固件信息
     */
    public byte[] getFmVersionInfo(){
        // Frame 21 FF 00 00; the reply is parsed by case 0 as firmware information.
        byte header = form_Header(0, 0);
        byte[]data = writeWristBandData(true, header, null);
        return data;
    }
    
    
    /*
     * 新协议信息提醒（来电，信息）
     */

    private void writeAlertNew(Context context, String displayName, int type) {
            ArrayList<Byte> datas = new ArrayList<Byte>();
            datas.add((byte)type);
            for(int i=0;i<displayName.length();i++){
                if(displayName.charAt(i) >= '@'
                        && (displayName.charAt(i) >= '\u0080' || displayName.charAt(i) <= '`')){
                    char c = displayName.charAt(i);
                    datas.add((byte)1);
                    PebbleBitmap wordc = PebbleBitmap.fromString(context, String.valueOf(c), 16,1);
                    for(byte d:wordc.data){
                        datas.add(d);
                    }
                }else{
                    char e = displayName.charAt(i);
                    datas.add((byte)0);
                    PebbleBitmap worde = PebbleBitmap.fromString(context, String.valueOf(e), 8,1);
                    for(byte d:worde.data){
                        datas.add(d);
                    }
                }
            }
            byte header = form_Header(3, 1);
            byte[] data = writeWristBandDataByte(true, header, datas);
            for (int i = 0; i < data.length; i = i + 20) {
                byte[] writeData;
                if(i+20>data.length){
                    writeData = Arrays.copyOfRange(data, i,data.length);
                }else{
                    writeData = Arrays.copyOfRange(data, i,i+20);
                }
                WriteOneDataTask task = new WriteOneDataTask(context,writeData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(task); 
            }
       
    }
    
    /*
     * 读取手环时间
     */
    public byte[] readWristBandTime() {
        // Frame 21 FF 11 00; the reply goes to case 17, which resyncs the clock if needed.
        byte header = form_Header(1, 1);
        byte[] data = writeWristBandData(true, header, null);
        return data;
    }

        /*
         * 写手环个人信息
         */
        public byte[] writeWristBandUserNew() {
            String user = UserConfig.getInstance(context).getUserInfo();
            Gson g = new Gson();
            PersonInfo pi = g.fromJson(user, PersonInfo.class);
            byte[] b_user = new byte[6];
            b_user[0] = (byte) Integer.parseInt(pi.getHeight());
            b_user[1] = (byte) Integer.parseInt(pi.getWeight());
            b_user[2] = (byte) ("male".equalsIgnoreCase(pi.getGender()) == true ? 0 : 1);
            String strAge = pi.getBirthday();
            String[] str = strAge.split("-");
            try {
                b_user[3] = (byte) (Integer.parseInt(TimeUtil.getDateYear()) - Integer
                        .parseInt(str[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }

            int goal_high, goal_low, goal;
            goal = Integer.valueOf(UserConfig.getInstance(context).getTaget_step()==null?"10000":UserConfig.getInstance(context).getTaget_step());
            goal_low = goal % 256;
            goal_high = (goal - goal_low) / 256;
            b_user[4] = (byte) goal_low;
            b_user[5] = (byte) goal_high;
            byte header = form_Header(2, 0);
            ArrayList<byte[]> datas = new ArrayList<byte[]>();
            datas.add(b_user);
            byte[] data = writeWristBandData(true, header, datas);
            return data;
        
        }

        /*
         * 写手环日期
         */
        public byte[] writeWristBandDateNew() {
            // Same six date bytes as writeWristBandDate inside a header 0x10 frame; case 17 of
            // parseData queues this when the band's clock has drifted.
            DateUtil now = new DateUtil();
            if (flag)
                LogUtil.i(TAG, now.getYyyyMMdd_HHmmssDate());
            byte[] date = new byte[6];
            date[0] = (byte) (now.getYear() - 2000);
            date[1] = (byte) (now.getMonth() - 1);
            date[2] = (byte) (now.getDay() - 1);
            date[3] = (byte) (now.getHour());
            date[4] = (byte) (now.getMinute());
            date[5] = (byte) (now.getSecond());
            byte header = form_Header(1, 0);
            ArrayList<byte[]> datas = new ArrayList<byte[]>();
            datas.add(date);
            byte[] data = writeWristBandData(true, header, datas);
            return data;
            
        }
        
        /*
         * 把时间数据写到手环
         */
        private void writeTimeDataToWristBand() {
            for(int i= 1;i<=6;i++){
                writeClock(i);
            }
                byte []bleData  = setWristBandBle();
                WriteOneDataTask bleTask = new WriteOneDataTask(context,bleData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(bleTask); 
                
                byte []versionData  = getFmVersionInfo();
                WriteOneDataTask versionTask = new WriteOneDataTask(context,versionData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(versionTask); 
                
                byte[] data = readWristBandTime();
                WriteOneDataTask    task = new WriteOneDataTask(context,data);
                NewAgreementBackgroundThreadManager.getInstance().addTask(task); 
                
                byte[] dailyData = readDialyData();
                WriteOneDataTask dailyTask = new WriteOneDataTask(context,dailyData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(dailyTask); 
                byte[] dailyTableData = writeWristDialy();
                WriteOneDataTask    dailyTableTask = new WriteOneDataTask(context,dailyTableData);
                NewAgreementBackgroundThreadManager.getInstance().addTask(dailyTableTask); 
                
                byte[] minuteData = writeWristBandMintunue();
                WriteOneDataTask    minuteTask = new WriteOneDataTask(context,minuteData);
               NewAgreementBackgroundThreadManager.getInstance().addTask(minuteTask);
                
                ZeronerApplication.resetConnect = true; 
            uploadData();

        }
        
        
        
        
        /**
         * Queues one clock slot, and only when that clock's open flag is 1. Payload is [slot =
         * which - 1, 0, week, hour, minute] with header 0x14. Example: clock 3 open at 7:30 gives
         * 21 FF 14 05 02 00 week 07 1E.
         */
        private void writeClock(int which){
            byte[] buf = new byte[5];
          // The DAO is expected to hold rows 1 to 6; a null result throws to the caller.
          ClockEntity clock = clockDAO.query(Long.valueOf(which));
          if(clock.getClockOpenFlag()==1){
          buf[0] = (byte) (which-1);
          buf[1] = 0 ;
          
          if(clock.getClockOpenFlag()==1){
              buf[2] = (byte) clock.getWeek();
          }else{
              buf[2] = 0;
          }
          buf[3] = (byte) clock.getHour();
          buf[4] = (byte) clock.getMintune();
          byte header = form_Header(1, 4);
          ArrayList<byte[]> datas = new ArrayList<byte[]>();
          datas.add(buf);
          byte[] packet = writeWristBandData(true, header, datas);
          WriteOneDataTask task = new WriteOneDataTask(context,packet);
          NewAgreementBackgroundThreadManager.getInstance().addTask(task);
          }
        }
        
        /*
         * 把闹钟提醒写到手环
         */
        private void readAlertDAtaToWristBand() {
            if(ZeronerApplication.ALERT_FLAG==1){
                byte[] b_alarm = new byte[32];
                // A disabled reminder has a week byte of 0, which clears both reminder slots.
                if (UserConfig.getInstance(context).isOpenOrClose()) {
                    b_alarm[0] = (byte) UserConfig.getInstance(context).getWeek();
                    b_alarm[4] = (byte) UserConfig.getInstance(context).getWeek();
                } else {
                    b_alarm[0] = 0;
                    b_alarm[4] = 0;
                }
                b_alarm[1] = (byte) UserConfig.getInstance(context).getMorningMin();
                b_alarm[2] = (byte) UserConfig.getInstance(context).getMorningHour();
                b_alarm[3] = 1;
                b_alarm[5] = (byte) UserConfig.getInstance(context).getNightMin();
                b_alarm[6] = (byte) UserConfig.getInstance(context).getNightHour();
                b_alarm[7] = 2;
                /* 闹钟1 */
                ClockEntity clock = clockDAO.query(Long.valueOf(1));
                if(clock.getClockOpenFlag()==1){
                b_alarm[8] = (byte) clock.getWeek();
                }else{
                    b_alarm[8] = 0;
                } 
                b_alarm[9] = (byte) clock.getMintune();
                b_alarm[10] = (byte) clock.getHour();
                b_alarm[11] = 0;

                /* 闹钟2 */
                ClockEntity clock2 = clockDAO.query(Long.valueOf(2));
                if(clock2.getClockOpenFlag()==1){
                    b_alarm[12] = (byte) clock2.getWeek();
                    }else{
                        b_alarm[12] = 0;
                    } 
                b_alarm[13] = (byte) clock2.getMintune();
                b_alarm[14] = (byte) clock2.getHour();
                b_alarm[15] = 0;
                /* 闹钟3 */
                ClockEntity clock3 = clockDAO.query(Long.valueOf(3));
                if(clock3.getClockOpenFlag()==1){
                    b_alarm[16] = (byte) clock3.getWeek();
                    }else{
                        b_alarm[16] = 0;
                    } 
                b_alarm[17] = (byte) clock3.getMintune();
                b_alarm[18] = (byte) clock3.getHour();
                b_alarm[19] = 0;

                /* 闹钟4 */
                ClockEntity clock4 = clockDAO.query(Long.valueOf(4));
                if(clock4.getClockOpenFlag()==1){
                    b_alarm[20] = (byte) clock4.getWeek();
                    }else{
                        b_alarm[20] = 0;
                    } 
                b_alarm[21] = (byte) clock4.getMintune();
                b_alarm[22] = (byte) clock4.getHour();
                b_alarm[23] = 0;

                /* 闹钟5 */
                ClockEntity clock5 = clockDAO.query(Long.valueOf(5));
                if(clock5.getClockOpenFlag()==1){
                    b_alarm[24] = (byte) clock5.getWeek();
                    }else{
                        b_alarm[24] = 0;
                    } 
                b_alarm[25] = (byte) clock5.getMintune();
                b_alarm[26] = (byte) clock5.getHour();
                b_alarm[27] = 0;

                /* 闹钟6 */
                ClockEntity clock6 = clockDAO.query(Long.valueOf(6));
                if(clock6.getClockOpenFlag()==1){
                    b_alarm[28] = (byte) clock6.getWeek();
                    }else{
                        b_alarm[28] = 0;
                    } 
                b_alarm[29] = (byte) clock6.getMintune();
                b_alarm[30] = (byte) clock6.getHour();
                b_alarm[31] = 0;
                WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(context, Constants.BAND_CHARACTERISTIC_ALARM, b_alarm);
                BackgroundThreadManager.getInstance().addTask(task);
            } 
        }
    
    
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (Constants.BAND_CHARACTERISTIC_NEW_NOTIFY.equals(characteristic.getUuid())) {
            byte[] data = characteristic.getValue();
            if(data==null||data.length==0){
                return;
            }
            if (isDataOver) {
                // When a new frame is expected, fragments not starting with 34 are dropped, so
                // replies resume at the next frame start.
                if(data[0]!=34) return;
                // data[3] is a signed byte, so dataLength ranges from -128 to 127.
                dataLength = data[3];
                LogUtil.i("理论数据的长度--->"+dataLength);
            }
            datas = concat(datas, data);
            // The comparison is ≥, so extra trailing bytes in the last fragment are passed to
            // parseData with the frame.
            if (datas.length - 4 >= dataLength) {
                isDataOver = true;
                parseData(datas);
                LogUtil.i("接收数据长度--->"+(datas.length - 4));
                LogUtil.i("接收原始数据--->"+bytesToString(datas));
                // An empty array, not null; concat handles both when the next frame starts.
                datas=new byte[0];
            } else {
                isDataOver = false;
            }
        }
    } 
    
    /*
     * 写手环数据到日表
     */
    public byte[] writeWristDialy() {
        // Header 0x23; the band's replies are parsed by case 35 into daily rows.
        byte header = form_Header(2, 3);
        byte[]data = writeWristBandData(true, header, null);
        return data;
    }
    
    public byte[] writeVersion() {
        // Same frame as getFmVersionInfo: 21 FF 00 00.
        byte header = form_Header(0, 0);
        byte[]data = writeWristBandData(true, header, null);
        return data;
    }
    
    
    /*
     * 写手环数据到分钟表
     */
    public byte[] writeWristBandMintunue() {
       // Header 0x25; replies are parsed by case 37 as minute sport records.
       byte header = form_Header(2, 5);
       byte[]data = writeWristBandData(true, header, null);
        return data;
    }
    
    /*
     * 写手环数据进入空中升级模式
     */
    public byte[] updateDevice() {
       // Frame 21 FF 03 00 with no payload.
       byte header = form_Header(0, 3);
       byte[]data = writeWristBandData(true, header, null);
        return data;
    }
    
    /*
     * 读取日汇总数据
     */
    public byte[] readDialyData() {
        // Header 0x27; the reply is parsed by case 39 into the daily summary in UserConfig.
        byte header = form_Header(2, 7);
        byte[]data = writeWristBandData(true, header, null);
        return data;
    }
    
    /*
     * 解绑手环
     */
    public byte[] unbindWristband() {
        // Frame 21 FF 05 00 with no payload.
        byte header = form_Header(0, 5);
        byte[] data = writeWristBandData(true, header, null);
        return data;
    }
    
    
    /**
     * Builds [0x21 if isAsc else 0x22, 0xFF, header, length] followed by the payload. Only the
     * first array in datas is used; null datas gives a 4-byte frame with length 0, and an empty
     * list throws. Example: header 0x12 with {0, 1} gives 21 FF 12 02 00 01.
     */
    public byte[] writeWristBandData(boolean isAsc,byte header,ArrayList<byte[]> datas){
        byte[] commonData = new byte[4];
        byte[] data;
        
        if(isAsc){
            commonData[0] = (byte) (0x21);
        }else{
            commonData[0] = (byte) (0x22);
        }
        
        commonData[1] = (byte) (0xff);
        commonData[2] = header;// HEADER
        if(datas!=null){
            // The length is cast to a byte, so a 300-byte payload would be announced as 44.
            commonData[3] = (byte)datas.get(0).length;// LENGTH
             data = new byte[datas.get(0).length];
        for(int i=0;i<datas.get(0).length;i++){
            data[i]=datas.get(0)[i];
        }
        commonData= concat(commonData, data);
        return commonData;
        }else{
            commonData[3] = (byte)0;
            return commonData;
        }
    }
    
    /**
     * Same frame layout as writeWristBandData but takes a list of boxed bytes, each unboxed into
     * the payload; setPhoneStatue gives 21 FF 41 01 00.
     */
    public byte[] writeWristBandDataByte(boolean isAsc,byte header,ArrayList<Byte> datas){
        byte[] commonData = new byte[4];
        byte[] data;
        if(isAsc){
            commonData[0] = (byte) (0x21);
        }else{
            commonData[0] = (byte) (0x22);
        }
        commonData[1] = (byte) (0xff);
        commonData[2] = header;// HEADER
        if(datas!=null){
        commonData[3] = (byte)datas.size();// LENGTH
        
             data = new byte[datas.size()];
        for(int i=0;i<datas.size();i++){
            data[i]=datas.get(i);
        }
        commonData= concat(commonData, data);
        return commonData;
        }else{
            commonData[3] = (byte)0;
            return commonData;
        }
    }
    
    
    /**
     * Packs grp into the high nibble and cmd into the low one, keeping only four bits of each.
     * Example: (3, 4) gives 0x34 = 52, and (2, 7) gives 0x27 = 39, the value parseData switches
     * on.
     */
    public byte form_Header(int grp, int cmd){
        byte header = (byte) (((byte)grp & 0x0F) << 4 | ((byte)cmd & 0x0F));
        return header;
        
    }
    
    
    /*
     * 向手环写数据
     */
    public void writeDataToWristBand(byte[] data) {
        // All framed new-protocol commands go to this single write characteristic.
        writeCharacteristicNewAPI(Constants.BAND_CHARACTERISTIC_NEW_WRITE,data);
    }
    
    /**
     * Synchronized so two writers cannot overwrite the shared characteristic value between
     * setValue and writeCharacteristic. The band's answer arrives in onCharacteristicWrite, which
     * calls removeTask on the new-protocol queue; a missing characteristic or a null gatt only
     * logs.
     */
    public  synchronized void writeCharacteristicNewAPI(UUID uuid, byte[] data) {
        LogUtils.i("我已经执行过一等回调");
        try {
            BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
            if (characteristic != null&&gatt!=null) {
                characteristic.setValue(data);
                if (gatt.writeCharacteristic(characteristic)) {
                    if (flag)
                        LogUtil.i(TAG, "将数据" + bytesToString(data) + "写入特征（UUID:" + uuid.toString()
                                + "）成功，等待回调响应...");
                } else {
                    if (flag)
                        LogUtil.e(TAG,
                                "写入失败！UUID：" + uuid.toString() + "，数据为："
                                + bytesToString(data));
                }
            } else {
                if (flag)
                    LogUtil.w(TAG, "找不到（UUID" + uuid.toString() + "）特征，写入失败");
            }
        } catch (Exception e) {
            LogUtils.i("我已经执行过一等回调抛出异常了");
            e.printStackTrace();
        }
    }

    
    /**
     * Turns on local delivery through setCharacteristicNotification, then writes the config
     * descriptor, using indication when the property allows it and notification otherwise.
     * Disabling writes two zero bytes. A missing descriptor throws to the caller, and true means
     * only that the descriptor write was started.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
            boolean enable) {
        if (adapter == null || gatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Constants.BAND_DES_UUID);
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE: new byte[2]);
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : new byte[2]);
        } else {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : new byte[2]);
        }
        boolean rst = gatt.writeDescriptor(descriptor);
        if (rst) {
            LogUtil.i(TAG, "特征（UUID:" + characteristic.getUuid().toString()
                    + "）设置成notify成功，等待回调响应...");
        } 
        return rst;
    }
    
    
    /**
     * Old-protocol read results. Sport values are parsed and stored, and another sport read is
     * queued while records are stored ones of this year. Daily values are upserted, can trigger
     * broadcasts and the upload, and queue a sport read. The date is checked against the phone
     * clock, and sedentary and alarm values are broadcast raw.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
            int status) {
        try {
            if (flag)
                LogUtil.e(TAG, "+++ ON CHARACTERISTIC READ +++");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (Constants.BAND_CHARACTERISTIC_SPORT.equals(characteristic.getUuid())) {
                    LocalSport sport = LocalSport.parse(characteristic, context);
                    if (sport.isLive()) {
                        context.sendBroadcast(new Intent("com.telrevio.ACTION_MIN_SPORT_DATA"));
                        String[] columns = new String[] { "TIMESTAMP", "DATE" };
                        String selection = " EMAIL=? AND TIMESTAMP > ? ";
                        String[] selectionargs = new String[] {
                                UserConfig.getInstance(context).getUserName(),
                                System.currentTimeMillis() - 1000 * 60 * 60 * 8 + "" };
                        List<Day_0x23> list = dialoyDAO.query(
                                columns, selection,
                                selectionargs, null, null, null, null);
                        for (Day_0x23 day : list) {
                            int num = localSportDAO.querySumByFlagFlag("FLAG", day.getDate()
                                    .substring(0, 4),
                                    day.getDate().substring(4, 6), day.getDate().substring(6, 8),
                                    "0", "B", 
                                    UserConfig.getInstance(context).getUserName());
                            dialoyDAO.updateDialySportTime(day.getDate(),
                                    UserConfig.getInstance(context).getUserName(), num * 5);

                        }

                    } else {
                        if (sport.getYear() == new DateUtil(new Date()).getYear()) {
                            // Each stored record is inserted and another sport read is queued, so
                            // reads repeat until the band returns a live record or one from
                            // another year.
                            localSportDAO.insert(sport);
                            ReadOneDataTask task = new ReadOneDataTask(context,
                                    Constants.BAND_CHARACTERISTIC_SPORT);
                            BackgroundThreadManager.getInstance().addTask(task);
                        }
                    }
                }
                if (Constants.BAND_CHARACTERISTIC_DAILY.equals(characteristic.getUuid())) {
                    if (flag)
                        LogUtil.d(TAG, bytesToString(characteristic.getValue()));
                    DailySport cmd_day = DailySport.parse(characteristic);
                    UserConfig.getInstance(context).setDailySport(cmd_day.toJson());
                    Day_0x23 day_0x23 = new Day_0x23();
                    day_0x23.setEmail(UserConfig.getInstance(context).getUserName());
                    day_0x23.setSteps(cmd_day.getSteps());
                    day_0x23.setDistance(cmd_day.getDistance());
                    day_0x23.setCalorie(cmd_day.getCalorie());
                    day_0x23.set_uploaded(0);
                    day_0x23.set_converted(0);
                    day_0x23.setTimestamp(System.currentTimeMillis());

                    if (cmd_day.isLive()) {
                        Calendar cc = Calendar.getInstance();
                        cc.setTime(new Date());
                        String str = TimeUtil.getDateStrDate(cc, "yyyyMMdd") + "0000";
                        day_0x23.setDate(str);

                        int num = localSportDAO.querySumByFlagByDay("FLAG", cc.get(Calendar.YEAR)
                                + "", (cc.get(Calendar.MONTH) + 1) + "", cc.get(Calendar.DAY_OF_MONTH)
                                + "", "0", "B", UserConfig.getInstance(context).getUserName());
                        day_0x23.setSporttime(num * 5);
                        if (dialoyDAO.querySumByFlag( "DATE",str, UserConfig
                                .getInstance(context).getUserName()) > 0) {
                            dialoyDAO.updateExistData(day_0x23, str, UserConfig
                                    .getInstance(context).getUserName());
                        } else {
                            dialoyDAO.insertDay_0x23(day_0x23);
                        }
                    } else {
                        // Same as parseData for historical days except that steps and distance are
                        // not required to be non-zero.
                        if ((cmd_day.getYear() + 2000) == Calendar.getInstance().get(Calendar.YEAR)) {
                            DateUtil cc = new DateUtil(
                                    (cmd_day.getYear() + 2000), cmd_day.getMonth() + 1,
                                    cmd_day.getDay() + 1);
                            LogUtil.i("info", cc.getMonth() + "月份");
                            String str = cc.getSyyyyMMddDate() + "0000";
                            LogUtil.i("日冻结的时间" + str);
                            day_0x23.setDate(str);

                            int num = localSportDAO
                                    .querySumByFlagByDay("FLAG", cc.getYear() + "",
                                            cc.getMonth() + "", cc.getDay() + "", "0", "B", 
                                            UserConfig.getInstance(context).getUserName());
                            day_0x23.setSporttime(num * 5);
                            if (dialoyDAO.querySumByFlag("DATE", str,
                                    UserConfig.getInstance(context).getUserName()) > 0) {
                                dialoyDAO.updateExistData(day_0x23, str,
                                        UserConfig.getInstance(context).getUserName());;
                            } else {
                                dialoyDAO.insertDay_0x23(day_0x23);
                            }
                            
                            DownloadEntity down = new DownloadEntity();
                            down.setYear(cc.getYear());
                            down.setMonth(cc.getMonth());
                            down.setDay(cc.getDay());
                            down.setDate(day_0x23.getDate().substring(0, 8));
                            down.setStep(cmd_day.getSteps());
                            down.setDist(cmd_day.getDistance());
                            down.setCalos(cmd_day.getCalorie());
                            down.setSportDua(day_0x23.getSporttime());
                            down.setEmail(UserConfig.getInstance(context).getUserName());
                            if(downSportDAO.queryDatabyDate(day_0x23.getDate().substring(0, 8), UserConfig.getInstance(context).getUserName())){
                                if(downSportDAO.queryDatabyDateStep(day_0x23.getDate().substring(0, 8),  UserConfig.getInstance(context).getUserName())<down.getStep() ){
                                    downSportDAO.deleteDatabyDate(day_0x23.getDate().substring(0, 8),  UserConfig.getInstance(context).getUserName());
                                    downSportDAO.insert(down);
                                }
                            }else{  
                                downSportDAO.insert(down);
                            }
                        }

                    }

                    if (flag)
                        LogUtil.i(TAG, cmd_day.toJson());
                    if (listener != null) {
                        // Values 12 and 16 returned by DailySport.getOldornew select when the
                        // daily broadcast is sent; for 16 only live data triggers it.
                        if(cmd_day.getOldornew()==12){
                            context.sendBroadcast(new Intent("com.telrevio.ACTION_DIALY_SPORT_DATA"));
                        }else if(cmd_day.getOldornew()==16&&cmd_day.isLive()){
                            context.sendBroadcast(new Intent("com.telrevio.ACTION_DIALY_SPORT_DATA"));
                        }
                       
                        // Counts daily reads and starts an upload on the seventh one, or on the
                        // first when ZeronerApplication.firstFlat is set, but only while
                        // uploadFrag shows no upload in flight. Otherwise the count keeps rising
                        // and the next read after the flag frees up starts it.
                        indexUpload++;
                        if(indexUpload>6||ZeronerApplication.firstFlat){
                            ZeronerApplication.firstFlat = false;
                            if(uploadFrag){
                                uploadFrag = false;
                                uploadData();
                                indexUpload=0;
                            }
                        }
               }
                    ReadOneDataTask task = new ReadOneDataTask(context,
                            Constants.BAND_CHARACTERISTIC_SPORT);
                    BackgroundThreadManager.getInstance().addTask(task);
                }
                if (Constants.BAND_CHARACTERISTIC_DATE.equals(characteristic.getUuid())) {
                    int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                            0) + 2000;
                    int month = characteristic
                            .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1) + 1;
                    int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                            2) + 1;
                    int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                            3);
                    int minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                            4);
                    int second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                            5);
                    long wristband_unix_timestamp = new DateUtil(year, month, day, hour, minute,
                            second).getUnixTimestamp();
                    long now_unix_timestamp = new DateUtil().getUnixTimestamp();
                    // Same 30-second tolerance as case 17 in parseData, but the resync uses the
                    // old-protocol writeWristBandDate.
                    if (now_unix_timestamp - wristband_unix_timestamp <= 30
                            && now_unix_timestamp - wristband_unix_timestamp >= -30) {
                        LogUtil.w(TAG, "时间无需同步！");
                    } else {
                        if (flag)
                            LogUtil.w(TAG, "手环时间：" + year + "/" + month + "/" + day
                                    + " " + hour + ":" + minute + ":" + second);
                        if (flag)
                            LogUtil.w(TAG, "手环时间慢于当前时间"
                                    + (now_unix_timestamp - wristband_unix_timestamp)
                                    / 60 + "分钟");
                        writeWristBandDate();
                    }
                }
                if (Constants.BAND_CHARACTERISTIC_SEDENTARY.equals(characteristic.getUuid())) {
                    byte[] sedentaryData = characteristic.getValue();
                    if(listener!=null){
                        Intent intent = new Intent("com.telrevio.ACTION_SEDENTARY_DATA");
                        intent.putExtra("sedentaryData", sedentaryData);
                        context.sendBroadcast(intent);
                    }
                }
                if(Constants.BAND_CHARACTERISTIC_ALARM.equals(characteristic.getUuid())){
                    byte[] data = characteristic.getValue();
                    if(listener!=null){
                        Intent intent = new Intent("com.telrevio.ACTION_ALERM_DATA");
                        intent.putExtra("alermData", data);
                        context.sendBroadcast(intent);
                    }
                }
                
                
                if (Constants.BAND_CHARACTERISTIC_PAIR.equals(characteristic.getUuid())) {
                    characteristic.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    //旧协议切换完进行读取
    public void readCharacteristicOld(){
        // Queues date, daily and sport reads in that order, then the alarm table if ALERT_FLAG
        // allows. It runs after the band confirms a lit or unlit write.
        ReadOneDataTask dateTask = new ReadOneDataTask(context, Constants.BAND_CHARACTERISTIC_DATE);
        BackgroundThreadManager.getInstance().addTask(dateTask);
        ReadOneDataTask dailyTask = new ReadOneDataTask(context, Constants.BAND_CHARACTERISTIC_DAILY);
        BackgroundThreadManager.getInstance().addTask(dailyTask);
        ReadOneDataTask sportTask = new ReadOneDataTask(context, Constants.BAND_CHARACTERISTIC_SPORT);
        BackgroundThreadManager.getInstance().addTask(sportTask);
        readAlertDAtaToWristBand();
    }
    
    /**
     * True when no upload round is running. Set false just before uploadData in
     * onCharacteristicRead, and back to true when there was nothing to send, the upload failed, or
     * the download ended.
     */
    private boolean uploadFrag = true;
    /**
     * Daily reads counted since the last upload started; reset to 0 only when an upload starts.
     */
    private int indexUpload=0;
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
            int status) {
        try {
            if (flag)
                LogUtil.e(TAG, "+++ ON CHARACTERISTIC WRITE +++");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if(ZeronerApplication.newAPI){
                    NewAgreementBackgroundThreadManager.getInstance().removeTask();
                }
                if (Constants.BAND_CHARACTERISTIC_PAIR.equals(characteristic.getUuid())) {
                    byte[] val = characteristic.getValue();
                    if (val.length == 1) {
                        if (listener != null) {
                            // readCharacteristicOld runs only when an old-protocol listener is
                            // set, so without one no follow-up reads are queued.
                            listener.onWristBandWriteLit(val[0] == 2 ? true : false);
                            readCharacteristicOld();
                        }
                        
                    } else if (val.length == 4) {
             
                    }
                }  else if (Constants.BAND_CHARACTERISTIC_DATE.equals(characteristic.getUuid())) {
                     if (flag)
                        LogUtil.i(TAG, "同步时间成功！");
                } else if (Constants.BAND_CHARACTERISTIC_SEDENTARY.equals(characteristic.getUuid())) {
                    if (flag)
                        LogUtil.i(TAG, "写入久座提醒成功");
                    ZeronerApplication.SENDARY_FLAG = 0;
                } else if (Constants.BAND_CHARACTERISTIC_PHONE_ALERT.equals(characteristic.getUuid())) {

                }else if(Constants.BAND_CHARACTERISTIC_ALARM.equals(characteristic.getUuid())){
                    ZeronerApplication.ALERT_FLAG = 0;
                }
            } else {
                if(ZeronerApplication.newAPI){
                    NewAgreementBackgroundThreadManager.getInstance().removeTask();
                }
                if (Constants.BAND_CHARACTERISTIC_PAIR.equals(characteristic.getUuid())) {
                }
                if (flag)
                    LogUtil.w(TAG, "写入Characteristic失败：" + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WristBand getLeDevice() {
        // The band chosen for connect(); it stays null until setLeDevice is called.
        return this.wristband;
    }

    public void setLeDevice(WristBand mLeDevice) {
        // Must be called before connect(), writeWristBandPair and the disconnect log, all of which
        // read the band's name or address.
        this.wristband = mLeDevice;
    }
    
    public void setListener(OnWristBandListener listener,InewAgreementListener newListener) {
        // Replaces both listeners at once; passing null silences that side, such as the daily
        // broadcasts gated on listener in onCharacteristicRead.
        this.listener = listener;
        this.newListener = newListener;
    }

}
