package com.telrevio.bluebooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.telrevio.TestSupport;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.WristBand;
import com.telrevio.sqlite.DCSQLiteOpenHelper;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.Queue;
import com.telrevio.util.Constants;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the wristband (there is no band here), driven through Robolectric's Bluetooth
 * shadows. It speaks the new protocol the way WristBandDevice parses it: it advertises to the
 * app's LE scan, offers the main service with its write and notify characteristics, puts the
 * app's writes (frames 0x21 0xFF header length payload, in pieces of at most 20 bytes) together
 * and answers with notifications (0x22 0xFF ...), also cut into pieces of at most 20 bytes.
 * Every frame the app sent is kept in {@link #received}, and printed when {@link #print} is set.
 * As an old-protocol band ({@link #old}) it offers a characteristic for each function instead,
 * answers reads from its figures and keeps what the app writes (see the old-protocol section).
 */
public class BandStandIn extends BluetoothGattCallback {
	public static final String NAME = "Bracelet-5A01";
	public static final String ADDRESS = "C1:22:33:44:55:66";

	public int battery = 87;
	public String model = "I5PL";
	public byte[] firmware = { 1, 2, 3, 4 };
	/**
	 * Today's steps, counted from 07:00 in 5-minute records of at least 500 steps (as many as the
	 * time since allows); the distance and calories go with them (see {@link #figures}).
	 */
	public int steps;
	/** Stored days: {daysAgo, steps}. */
	public final List<int[]> days = new ArrayList<int[]>();
	/** Whether it has last night (23:00 to 07:00, or to now) in 5-minute sleep records (flag 1). */
	public boolean sleep;
	/** Whether each frame the app writes is printed, decoded ("[band] alarm 1 07:30 Mon Fri on"). */
	public boolean print;
	/** How far the band's clock is ahead of the phone, in seconds; a time write sets it to 0. */
	public int clockAheadSeconds;
	/**
	 * Complete frames from the app, head included, in arrival order.
	 */
	public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	/** While set, the band takes writes but does not confirm them until {@link #confirm()}. */
	public volatile boolean holdConfirmations;

	private final BluetoothDevice device;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic write;
	private final BluetoothGattCharacteristic notify;
	private BluetoothGattCallback app;
	private BluetoothGatt gatt;
	/**
	 * Bytes of a frame still arriving; empty between frames.
	 */
	private byte[] pending = new byte[0];

	// ---- old protocol: fields ----
	/** Whether it is an old-protocol band (-Dband's protocol:old); set before it connects. */
	public boolean old;
	/** Old protocol: the last value the app wrote to each characteristic. */
	public final Map<UUID, byte[]> written = new ConcurrentHashMap<UUID, byte[]>();
	/** Old protocol: the stored days and 5-minute records the app has read (a band hands each once). */
	private int daysRead, recordsRead;
	/** Old protocol: the pieces of the phone alert under way. */
	private int alertPieces;

	/**
	 * The app as after its first start (LoadingActivity makes the tables and the six alarm slots),
	 * with no band object, queue or database left from an earlier test.
	 */
	public static void firstStart() throws Exception {
		TestSupport.resetSingletons();
		switchOff();
		Context app = RuntimeEnvironment.getApplication();
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(app);
		open.createBaseDataTable(open.getWritableDatabase());
		ClockDAO clocks = (ClockDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.CLOCK_DATA);
		// Slots 1 to 6, one row for each of the six alarms.
		for (int i = 1; i < 7; i++) {
			clocks.insert(new ClockEntity(i, 1));
		}
	}

	/**
	 * Drops the app's band object and empties the write queue (its thread stays alive), so that
	 * nothing of one test reaches the next.
	 */
	public static void switchOff() throws Exception {
		// Back to the new protocol; an old-protocol bind sets it to false.
		ZeronerApplication.newAPI = true;
		Field oldQueue = BackgroundThreadManager.class.getDeclaredField("instance");
		oldQueue.setAccessible(true);
		// The old protocol's queue is cleared but kept, while the new protocol's manager is
		// dropped below.
		if (oldQueue.get(null) != null) {
			((BackgroundThreadManager) oldQueue.get(null)).clearQueue();
		}
		Field manager = NewAgreementBackgroundThreadManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		if (manager.get(null) != null) {
			Field queue = NewAgreementBackgroundThreadManager.class.getDeclaredField("queue");
			queue.setAccessible(true);
			((Queue<?>) queue.get(manager.get(null))).clear();
			Thread.sleep(400);
			manager.set(null, null);
		}
		Field device = WristBandDevice.class.getDeclaredField("instance");
		device.setAccessible(true);
		// The band object is disconnected before it is dropped, so its link does not outlive the
		// test.
		if (device.get(null) != null) {
			((WristBandDevice) device.get(null)).disconnect();
			device.set(null, null);
		}
	}

	/** Binds the app's band object to this band and waits until its services are found (2 s). */
	public WristBandDevice connect() {
		WristBandDevice band = WristBandDevice.getInstance(RuntimeEnvironment.getApplication());
		band.setLeDevice(new WristBand(NAME, ADDRESS));
		band.connect();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		return band;
	}

	/** Waits up to 6 s for the band's answers that run on the app's write thread. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 60 turns of 100 ms make about 6 s; each turn also runs 10 ms of the paused main looper,
		// so posted callbacks advance while the write thread works.
		for (int i = 0; i < 60 && !condition.call(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * The band of the start's -Dband: "on", or a list such as "steps:5234,sleep:on,model:I5+"
	 * (model: at most 4 characters; protocol:old for an old-protocol band); it prints what it receives.
	 */
	public static BandStandIn switchOn(String spec) {
		BandStandIn band = switchOn();
		band.print = true;
		for (String part : spec.split(",")) {
			// With no ':' indexOf gives -1 and the whole part becomes the value; a bare "on"
			// matches no key and leaves the default band.
			String value = part.substring(part.indexOf(':') + 1);
			if (part.startsWith("steps:")) {
				band.steps = Integer.parseInt(value);
			} else if (part.startsWith("sleep:")) {
				band.sleep = "on".equals(value);
			} else if (part.startsWith("model:")) {
				band.model = value;
			} else if (part.startsWith("protocol:")) {
				// Only "old" selects the old protocol; any other value keeps the new one.
				band.old = "old".equals(value);
			}
		}
		return band;
	}

	/** Switches Bluetooth on and puts the band in range. */
	public static BandStandIn switchOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		BandStandIn band = new BandStandIn(device);
		// Every connectGatt to this address lands in connected(), which puts this object between
		// the shadow and the app.
		shadowOf(device).setGattConnectionInterceptor(band::connected);
		return band;
	}

	private BandStandIn(BluetoothDevice device) {
		this.device = device;
		service = new BluetoothGattService(Constants.BAND_SERVICE_MAIN_NEW, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		write = new BluetoothGattCharacteristic(Constants.BAND_CHARACTERISTIC_NEW_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		notify = new BluetoothGattCharacteristic(Constants.BAND_CHARACTERISTIC_NEW_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(Constants.BAND_DES_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
	}

	/**
	 * Answers each LE scan that is running with the band's advertisement: its 16-bit service
	 * 0xFF20 and its name; in its update mode the Nordic DFU service 00001530-1212-EFDE-1523-785FEABCD123
	 * instead (how the firmware screen knows a band to update), while no phone is connected to its bootloader.
	 */
	public void advertise() {
		// While a phone is linked to the bootloader the band does not advertise at all.
		if (bootloader != null && bootloader.linked()) {
			return;
		}
		byte[] name = device.getName().getBytes();
		byte[] service = device.getName().contains("DFU") ? new byte[] { 17, 7, 0x23, (byte) 0xD1, (byte) 0xBC,
				(byte) 0xEA, 0x5F, 0x78, 0x23, 0x15, (byte) 0xDE, (byte) 0xEF, 0x12, 0x12, 0x30, 0x15, 0, 0 }
				: new byte[] { 3, 3, 0x20, (byte) 0xFF };
		// Each advertising element starts with its length, counting its type byte, hence
		// name.length + 1 before type 9, the complete local name; "Bracelet-5A01" is 13 bytes, so
		// 14.
		byte[] record = concat(concat(service, new byte[] { (byte) (name.length + 1), 9 }), name);
		// a copy, as a scan may be stopped from its callback
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			// -52 is the signal strength reported with each advertisement.
			callback.onLeScan(device, -52, record);
		}
	}

	/** The band asks the phone something (frame 0x40): 1 selfie, 2 find the phone, 5 greeting... */
	public void press(int code) {
		// Sent like an answer: a 0x40 frame with the code as its only payload byte.
		send(0x40, new byte[] { (byte) code });
	}

	/** Confirms the last write taken while confirmations were held back. */
	public void confirm() {
		// Confirms on the new-protocol write characteristic, whatever was written last.
		app.onCharacteristicWrite(gatt, write, BluetoothGatt.GATT_SUCCESS);
	}

	/** The frames of this header the app sent, oldest first. */
	public List<byte[]> frames(int header) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (byte[] frame : received) {
			// Byte 2 is the header; bytes 0 and 1 are 0x21 0xFF.
			if ((frame[2] & 0xFF) == header) {
				list.add(frame);
			}
		}
		return list;
	}

	private void connected(BluetoothGatt newGatt) {
		// In update mode connections go to the bootloader, not to the band as itself.
		if (bootloader != null) {
			bootloader.connected(newGatt);
			return;
		}
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		gatt = newGatt;
		app = shadow.getGattCallback();
		// From here every GATT event reaches this object first and is passed on to the app's
		// callback kept in app.
		shadow.setGattCallback(this);
		if (old) {
			offerOldServices(shadow);
		} else {
			shadow.addDiscoverableService(service);
			shadow.allowCharacteristicNotification(notify);
		}
		// Posted rather than called, so the app hears of the connection after connectGatt has
		// returned, as on a device.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
			}
		});
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		app.onConnectionStateChange(g, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int status) {
		app.onServicesDiscovered(g, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
		app.onDescriptorWrite(g, descriptor, status);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
		if (old) {
			// Old protocol: the value is filled in just before the app's read callback sees it.
			c.setValue(oldRead(c.getUuid()));
		}
		app.onCharacteristicRead(g, c, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
		byte[] piece = c.getValue();
		// Old-protocol writes are kept and decoded before the confirmation is passed on.
		if (old && piece != null) {
			oldWrite(c.getUuid(), piece);
		}
		// The confirmation goes out before answer() sends notifications, so the app sees a write
		// confirmed before its answer arrives.
		if (!holdConfirmations) {
			app.onCharacteristicWrite(g, c, status);
		}
		if (!Constants.BAND_CHARACTERISTIC_NEW_WRITE.equals(c.getUuid()) || piece == null) {
			return;
		}
		// A new frame must start with 0x21 and hold the 4-byte head with its length; other pieces
		// between frames are dropped.
		if (pending.length == 0 && (piece.length < 4 || piece[0] != 0x21)) {
			return;
		}
		pending = concat(pending, piece);
		// Complete once the head plus length bytes have come; a length of 30 needs 34 bytes, as
		// pieces of 20 and 14.
		if (pending.length >= 4 + (pending[3] & 0xFF)) {
			byte[] frame = pending;
			pending = new byte[0];
			received.add(frame);
			if (print) {
				System.out.println("[band] " + decode(frame));
			}
			answer(frame);
		}
	}

	private void answer(byte[] frame) {
		switch (frame[2] & 0xFF) {
		case 0x00: // firmware info; bytes 6-7 the update kind (oadmode): 2 Nordic DFU, as it advertises
			byte[] info = new byte[18];
			// Model at bytes 2 to 5, cut to 4 characters; firmware at 8 to 11, the address at 12
			// to 17.
			System.arraycopy(model.getBytes(), 0, info, 2, Math.min(4, model.length()));
			info[7] = 2;
			System.arraycopy(firmware, 0, info, 8, 4);
			// The same six bytes as ADDRESS, so the firmware info names the band the app connected
			// to.
			byte[] mac = new byte[] { (byte) 0xC1, 0x22, 0x33, 0x44, 0x55, 0x66 };
			System.arraycopy(mac, 0, info, 12, 6);
			send(0x00, info);
			break;
		case 0x01: // battery
			send(0x01, new byte[] { (byte) battery });
			break;
		case 0x03: // firmware update: the band restarts in its update mode (see updateMode)
			updateMode();
			break;
		case 0x10: // the phone sets the clock
			// A time write brings the band's clock level with the phone's.
			clockAheadSeconds = 0;
			break;
		case 0x11: // the phone reads the clock
			Calendar c = Calendar.getInstance();
			c.add(Calendar.SECOND, clockAheadSeconds);
			// Year less 2000, month from 0 as Calendar gives it, day less 1; the 5th of a month is
			// sent as 4.
			send(0x11, new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) c.get(Calendar.MONTH),
					(byte) (c.get(Calendar.DAY_OF_MONTH) - 1), (byte) c.get(Calendar.HOUR_OF_DAY),
					(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) });
			break;
		case 0x27: // today's totals
			send(0x27, dayRecord(null, figures(steps)));
			break;
		case 0x23: // stored days, then today
			// Each stored day goes as its own frame before today's totals, which always come last.
			for (int[] d : days) {
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, -d[0]);
				send(0x23, dayRecord(day, figures(d[1])));
			}
			send(0x23, dayRecord(null, figures(steps)));
			break;
		case 0x25: // 5-minute records of the slots that have ended: last night, today's walk; then the live one
			for (byte[] record : records()) {
				send(0x25, record);
			}
			break;
		default: // settings, alarms, alerts, unbind: kept in received
			break;
		}
	}

	// ---- update mode: the band as its bootloader (DfuBootloader) and back ----

	/** While the band is in its update mode, its bootloader (null otherwise). */
	private DfuBootloader bootloader;

	/**
	 * The band restarts in its update mode: the link to the app drops, and it comes up as its bootloader under another
	 * name, which the phone that connects finds as a Nordic legacy DFU target.
	 */
	private void updateMode() {
		// The bootloader exists before the link drops, so the app's next connection reaches it in
		// connected().
		bootloader = new DfuBootloader(this);
		// The name now holds "DFU", so advertise() sends the update-mode record.
		shadowOf(device).setName("I5+-DFU1");
		app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		// what the app still writes on the dropped link fails
		shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_PROFILE_SERVICE_NOT_BOUND);
	}

	/**
	 * The bootloader resets: the band restarts as itself, running the image it received (its first four bytes are
	 * its version), or, with none, the firmware it had.
	 */
	void restart(byte[] image) {
		if (print) {
			System.out.println("[band] firmware " + (image == null ? "not updated" : image.length + " bytes received") + ", reset");
		}
		// An image shorter than four bytes leaves the firmware version as it was.
		if (image != null && image.length >= 4) {
			firmware = Arrays.copyOf(image, 4);
		}
		// Back as itself: its usual name, and connections reach the band again.
		bootloader = null;
		shadowOf(device).setName(NAME);
	}

	// ---- end of update mode ----

	/** Today at this hour (-1: 23:00 yesterday). */
	private static Calendar at(int hour) {
		Calendar c = Calendar.getInstance();
		// Calendar is lenient by default, so hour -1 rolls back to 23:00 of the day before.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
		// Milliseconds zeroed so record times fall on whole minutes.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * The 5-minute records of the slots that have ended: last night (when it has one), today's walk;
	 * then the live one (0xFF for its time).
	 */
	private List<byte[]> records() {
		List<byte[]> records = new ArrayList<byte[]>();
		Calendar end = Calendar.getInstance();
		// Only slots that began at least five minutes ago have ended and are stored; the running
		// one is the live record.
		end.add(Calendar.MINUTE, -5);
		Calendar t = at(-1);
		// At most 96 records of 5 minutes cover 23:00 to 07:00; fewer when now is earlier.
		for (int i = 0; sleep && i < 96 && !t.after(end); i++, t.add(Calendar.MINUTE, 5)) {
			// 15-minute stretches in 90-minute cycles: light, light, deep, deep, light, light;
			// a sleeper moves a little in light sleep and not at all in deep sleep
			int group = i / 3 % 6;
			// Light sleep gets 4 + (i * 7 % 9), so a value from 4 to 12.
			records.add(record(t, 1, group == 2 || group == 3 ? 0 : 4 + i * 7 % 9));
		}
		t = at(7);
		// Slots from 07:00 to end inclusive: at 07:32, end is 07:27, 27 minutes give 5, so 6
		// slots.
		int slots = (int) ((end.getTimeInMillis() - t.getTimeInMillis()) / 300000) + 1;
		// Each record holds max(500, steps / slots rounded up): 5234 steps over 6 slots give 873
		// each and 869 in the last. Before 07:00, 07:00 lies after end and no record is made; 0
		// steps give none either.
		for (int left = steps, each = slots < 1 ? 0 : Math.max(500, (steps + slots - 1) / slots); left > 0
				&& !t.after(end); left -= each, t.add(Calendar.MINUTE, 5)) {
			records.add(record(t, 0, Math.min(left, each)));
		}
		byte[] live = new byte[13];
		// The live record has 0xFF in bytes 1 to 5, minute to year, and zero figures.
		Arrays.fill(live, 1, 6, (byte) 0xFF);
		records.add(live);
		return records;
	}

	/** One stored 5-minute record (flag 1 sleep, 0 sport) of these steps. */
	private byte[] record(Calendar t, int flag, int steps) {
		int[] v = figures(steps);
		// Minute, hour, day less 1, month from 0, year less 2000, the flag, then steps, distance
		// and calories, two bytes each, low byte first.
		return new byte[] { 0, (byte) t.get(Calendar.MINUTE), (byte) t.get(Calendar.HOUR_OF_DAY),
				(byte) (t.get(Calendar.DAY_OF_MONTH) - 1), (byte) t.get(Calendar.MONTH),
				(byte) (t.get(Calendar.YEAR) - 2000), (byte) flag, (byte) v[0], (byte) (v[0] >> 8), (byte) v[1],
				(byte) (v[1] >> 8), (byte) v[2], (byte) (v[2] >> 8) };
	}

	/**
	 * Steps, distance and calories in tenths (the app reads both x 0.1 and shows km and kcal),
	 * reckoned as StepService does: a stride of 0.415 times the height, 1.036 kcal per kg and km,
	 * with the height and weight the app last wrote to the band (0x20), else 170 cm and 60 kg.
	 */
	private int[] figures(int steps) {
		List<byte[]> users = frames(0x20);
		// The default puts 170 cm and 60 kg at indexes 4 and 5, where a 0x20 frame holds them
		// after its 4-byte head.
		byte[] user = users.isEmpty() ? new byte[] { 0, 0, 0, 0, (byte) 170, 60 } : users.get(users.size() - 1);
		if (written.containsKey(Constants.BAND_CHARACTERISTIC_USER)) { // old protocol: height and weight first
			// The old user value starts with height and weight, so four leading zeros move them to
			// the same indexes 4 and 5; it wins over any 0x20 frame.
			user = concat(new byte[4], written.get(Constants.BAND_CHARACTERISTIC_USER));
		}
		// Stride is 0.415 times the height in cm; steps times stride over 100000 gives km. 10000
		// steps at 170 cm: 705500 cm, 7.055 km, sent as 71.
		float km = steps * 0.415f * (user[4] & 0xFF) / 100000f;
		// With 60 kg, 1.036 x 60 x 7.055 is about 438.5 kcal, sent as 4385.
		return new int[] { steps, Math.round(km * 10), Math.round(1.036f * (user[5] & 0xFF) * km * 10) };
	}

	/** The 16-byte day record: day, month, year (0xFF each for today), steps, distance, calories. */
	private static byte[] dayRecord(Calendar day, int[] values) {
		byte[] r = new byte[16];
		if (day == null) {
			// 0xFF in day, month and year marks today's totals.
			r[0] = r[1] = r[2] = (byte) 0xFF;
		} else {
			r[0] = (byte) (day.get(Calendar.DAY_OF_MONTH) - 1);
			r[1] = (byte) day.get(Calendar.MONTH);
			r[2] = (byte) (day.get(Calendar.YEAR) - 2000);
		}
		for (int v = 0; v < 3; v++) {
			for (int i = 0; i < 4; i++) {
				// Each value in 4 bytes, low byte first, at 3, 7 and 11; byte 15 stays 0.
				r[3 + v * 4 + i] = (byte) (values[v] >> (8 * i));
			}
		}
		return r;
	}

	/**
	 * What a frame from the app sets or asks, from WristBandDevice's (and the settings screens')
	 * layouts.
	 */
	private static String decode(byte[] f) {
		int h = f[2] & 0xFF;
		// The week byte is at index 5 in a sedentary frame (0x16), at 6 otherwise; frames of 6
		// bytes or fewer print " off".
		String week = f.length > 6 ? days(f[h == 0x16 ? 5 : 6]) : " off";
		int n = 0;
		// Only alert frames 0x31 to 0x34 are counted: first pieces start after the type byte at 5,
		// further ones at 4; a flag of 1 means a 16-dot-wide glyph of 32 bytes, else 16 bytes.
		for (int i = h < 0x33 ? 5 : 4; h > 0x30 && h < 0x35 && i < f.length; i += f[i] == 1 ? 33 : 17) {
			n++; // a flag byte and a 16 or 8 dots wide glyph
		}
		switch (h) {
		case 0x00: return "firmware info?";
		case 0x01: return "battery?";
		case 0x03: return "update mode";
		case 0x05: return "unbind";
		// Month and day are sent from 0, hence the + 1 when printed.
		case 0x10: return String.format("time 20%02d-%02d-%02d %02d:%02d:%02d", f[4], f[5] + 1, f[6] + 1, f[7], f[8], f[9]);
		case 0x11: return "time?";
		case 0x14: return String.format("alarm %d %02d:%02d", f[4], f[7], f[8]) + week;
		case 0x16: return String.format("sedentary %02d:00-%02d:00", f[6], f[7]) + week;
		case 0x18: return "light " + f[4] + ", gesture " + f[5] + ", English units " + f[6] + ", 12-hour clock " + f[7]
				+ ", auto sleep " + f[8];
		case 0x20: return "target " + ((f[8] & 0xFF) | (f[9] & 0xFF) << 8) + ", " + (f[4] & 0xFF) + " cm, " + (f[5] & 0xFF)
				+ " kg";
		case 0x23: return "stored days?";
		case 0x25: return "5-minute records?";
		case 0x27: return "today?";
		case 0x31: case 0x32: return "alert " + f[4] + (f[4] == 1 ? " call, " : " SMS, ") + n + " characters";
		case 0x33: case 0x34: return "alert, " + n + " more characters";
		case 0x40: return "mode " + (f[4] == 1 ? "selfie" : f[4] == 3 ? "laboratory" : "normal");
		default: return String.format("0x%02X ", h) + Arrays.toString(Arrays.copyOfRange(f, 4, f.length));
		}
	}

	/** Sends one frame to the app as notifications of at most 20 bytes each (none before it connects). */
	public void send(int header, byte[] payload) {
		byte[] frame = concat(new byte[] { 0x22, (byte) 0xFF, (byte) header, (byte) payload.length }, payload);
		// Nothing goes out while app is null, before the first connection.
		for (int i = 0; app != null && i < frame.length; i += 20) {
			notify.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
			app.onCharacteristicChanged(gatt, notify);
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	// ---- old protocol: its services, reads and writes ----

	/**
	 * The old protocol's services: the main one with a characteristic for each function (pair and
	 * light, user, date, today's sport, daily totals, battery, sedentary, alarms, power saving), and
	 * the phone alert's own.
	 */
	private void offerOldServices(ShadowBluetoothGatt shadow) {
		BluetoothGattService main = new BluetoothGattService(Constants.BAND_SERVICE_MAIN,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID id : new UUID[] { Constants.BAND_CHARACTERISTIC_PAIR, Constants.BAND_CHARACTERISTIC_USER,
				Constants.BAND_CHARACTERISTIC_DATE, Constants.BAND_CHARACTERISTIC_SPORT, Constants.BAND_CHARACTERISTIC_DAILY,
				Constants.BAND_CHARACTERISTIC_BATTERY, Constants.BAND_CHARACTERISTIC_SEDENTARY,
				Constants.BAND_CHARACTERISTIC_ALARM, Constants.BAND_CHARACTERISTIC_POWER_SAVING }) {
			main.addCharacteristic(oldCharacteristic(id));
		}
		BluetoothGattService alert = new BluetoothGattService(Constants.BAND_SERVICE_PHONE_ALERT,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		alert.addCharacteristic(oldCharacteristic(Constants.BAND_CHARACTERISTIC_PHONE_ALERT));
		shadow.addDiscoverableService(main);
		shadow.addDiscoverableService(alert);
	}

	/** A characteristic to read and write; it holds a value, as the host reads one only then. */
	private static BluetoothGattCharacteristic oldCharacteristic(UUID id) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ
				| BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ
				| BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.setValue(new byte[0]);
		return c;
	}

	/**
	 * What the band answers to a read: its clock, each stored day and then today's totals, each
	 * 5-minute record and then the live one, its battery, the sedentary (18 bytes) and alarm
	 * (32 bytes) settings last written, else what was last written there.
	 */
	private byte[] oldRead(UUID id) {
		if (Constants.BAND_CHARACTERISTIC_DATE.equals(id)) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.SECOND, clockAheadSeconds);
			return new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) c.get(Calendar.MONTH),
					(byte) (c.get(Calendar.DAY_OF_MONTH) - 1), (byte) c.get(Calendar.HOUR_OF_DAY),
					(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
		} else if (Constants.BAND_CHARACTERISTIC_DAILY.equals(id)) {
			if (daysRead < days.size()) {
				// Each stored day is handed once; after them every read returns today's totals.
				int[] d = days.get(daysRead++);
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, -d[0]);
				return dayRecord(day, figures(d[1]));
			}
			return dayRecord(null, figures(steps));
		} else if (Constants.BAND_CHARACTERISTIC_SPORT.equals(id)) {
			List<byte[]> records = records();
			// Records are handed in order, one per read; once only the live one is left, every
			// later read returns it. The list is rebuilt on each read, so it follows the clock.
			return records.get(recordsRead < records.size() - 1 ? recordsRead++ : records.size() - 1);
		} else if (Constants.BAND_CHARACTERISTIC_BATTERY.equals(id)) {
			return new byte[] { (byte) battery };
		}
		// Unwritten settings read as zeros: 18 bytes for sedentary, 32 for alarms (wake-up, sleep
		// and six more, 4 bytes each), none otherwise.
		int size = Constants.BAND_CHARACTERISTIC_SEDENTARY.equals(id) ? 18
				: Constants.BAND_CHARACTERISTIC_ALARM.equals(id) ? 32 : 0;
		// A copy, so what the app does with the read value cannot change what is kept.
		return written.containsKey(id) ? written.get(id).clone() : new byte[size];
	}

	/**
	 * Keeps a write and prints it decoded; a date write sets the clock. A phone alert comes in
	 * pieces (type, length, wide, sequence, 16 dots of a glyph) and is printed at its closing piece
	 * (sequence 0x10).
	 */
	private void oldWrite(UUID id, byte[] value) {
		// Kept as a copy, so later changes to the app's buffer leave it as written.
		written.put(id, value.clone());
		if (Constants.BAND_CHARACTERISTIC_DATE.equals(id)) {
			clockAheadSeconds = 0;
		} else if (Constants.BAND_CHARACTERISTIC_PHONE_ALERT.equals(id) && value[3] != 0x10) {
			// Pieces before the closing one are only counted, not printed.
			alertPieces++;
			return;
		}
		if (print) {
			System.out.println("[band] " + decodeOld(id, value));
		}
	}

	private String decodeOld(UUID id, byte[] v) {
		if (Constants.BAND_CHARACTERISTIC_PAIR.equals(id)) {
			// A one-byte write switches the light (2 on, anything else off); longer writes are a
			// 4-byte pair code.
			return v.length == 1 ? "light " + (v[0] == 2 ? "on" : "off")
					: String.format("pair code %02X%02X%02X%02X", v[0], v[1], v[2], v[3]);
		} else if (Constants.BAND_CHARACTERISTIC_USER.equals(id)) {
			return "user " + (v[0] & 0xFF) + " cm, " + (v[1] & 0xFF) + " kg, " + (v[2] == 0 ? "male" : "female") + ", age "
					+ v[3] + ", target " + ((v[4] & 0xFF) | (v[5] & 0xFF) << 8);
		} else if (Constants.BAND_CHARACTERISTIC_DATE.equals(id)) {
			return String.format("date 20%02d-%02d-%02d %02d:%02d:%02d", v[0], v[1] + 1, v[2] + 1, v[3], v[4], v[5]);
		} else if (Constants.BAND_CHARACTERISTIC_SEDENTARY.equals(id)) {
			return String.format("sedentary %02d:00-%02d:00", v[1], v[2]) + days(v[0]);
		} else if (Constants.BAND_CHARACTERISTIC_ALARM.equals(id)) {
			// wake-up and sleep alarms, then the six alarms (shown when on): week byte, minute, hour, kind
			String alarms = String.format("alarms: wake-up %02d:%02d", v[2], v[1]) + days(v[0])
					+ String.format(", sleep %02d:%02d", v[6], v[5]) + days(v[4]);
			for (int i = 8; i < v.length; i += 4) {
				// Slot number i / 4 - 1 runs from 1 at index 8 to 6 at index 28; a week byte of 0
				// leaves the alarm out.
				alarms += v[i] == 0 ? "" : String.format(", %d %02d:%02d", i / 4 - 1, v[i + 2], v[i + 1]) + days(v[i]);
			}
			return alarms;
		} else if (Constants.BAND_CHARACTERISTIC_PHONE_ALERT.equals(id)) {
			// A wide glyph takes two pieces, so the count is halved when v[2] is 1; the closing
			// piece itself is not counted.
			int glyphs = alertPieces / (v[2] == 1 ? 2 : 1);
			// Reset for the next alert.
			alertPieces = 0;
			return "phone alert " + v[0] + (v[0] == 1 ? " call, " : " SMS, ") + glyphs + " characters";
		}
		return "power saving " + Arrays.toString(v);
	}

	/** The days of a week byte (0x40 Monday to 0x01 Sunday), and whether it is on (not 0). */
	private static String days(byte week) {
		String days = week != 0 ? " on" : " off";
		for (int d = 0; d < 7; d++) {
			// Bit d runs from 0 for Sunday to 6 for Monday; each day is put in front, so 0xC4
			// prints " Mon Fri on". Bit 7 is no day and only makes the byte non-zero.
			if ((week >> d & 1) == 1) {
				days = " " + "SunSatFriThuWedTueMon".substring(d * 3, d * 3 + 3) + days;
			}
		}
		return days;
	}
}
