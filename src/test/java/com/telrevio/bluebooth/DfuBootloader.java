package com.telrevio.bluebooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.telrevio.util.Constants;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The band's bootloader, which the band stand-in becomes in its update mode: a Nordic legacy DFU bootloader of the
 * oldest kind (no DFU version characteristic, so the Nordic DFU library picks its legacy DFU and sends no init
 * packet). To the phone that connects it offers the DFU service with its control point (write, notify) and packet
 * (write without response) characteristics, and answers the library's op codes as such a bootloader does: start
 * (the image sizes follow on the packet characteristic), packet receipt notifications, receive the image, validate,
 * each with its response (0x10, op code, 1 for success); on activate and reset it drops the link and the band
 * restarts with the image it received. What the phone hears comes as over a link: on a thread of its own, a
 * connection interval after the call that caused it (the library waits for some answers only once that call returned).
 */
public class DfuBootloader extends BluetoothGattCallback {
	static final UUID SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

	private final BandStandIn band;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic controlPoint;
	private final BluetoothGattCharacteristic packet;
	private BluetoothGattCallback phone;
	/**
	 * One thread keeps everything the phone hears in the order it was queued. It is a daemon so a
	 * test can end without shutting it down.
	 */
	private final ExecutorService stack = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "bootloader");
		thread.setDaemon(true);
		return thread;
	});
	private BluetoothGatt gatt;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private boolean sizesDue;
	private boolean receiving;
	private int size;
	private int packetsPerReceipt;
	private int packets;

	DfuBootloader(BandStandIn band) {
		this.band = band;
		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		controlPoint.addDescriptor(new BluetoothGattDescriptor(Constants.BAND_DES_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		packet = new BluetoothGattCharacteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(controlPoint);
		service.addCharacteristic(packet);
	}

	/**
	 * A firmware file for the band, as its maker's server holds it: Intel HEX with the image at the application's
	 * address 0x18000 (above the part a bootloader keeps), 1024 bytes whose first four are the version's digits
	 * (1235: 1, 2, 3, 5), which the band reports as its firmware version once it runs it.
	 */
	public static byte[] firmware(int version) {
		// The extended linear address record sets the upper half of the address to 0x0001, so the
		// records at 0x8000 land at 0x18000 (0x10000 + 0x8000).
		StringBuilder hex = new StringBuilder(":020000040001F9\n");
		for (int offset = 0; offset < 1024; offset += 16) {
			int address = 0x8000 + offset;
			// The checksum covers the byte count (16), both address bytes, the record type (0) and
			// the data bytes.
			int sum = 16 + (address >> 8) + (address & 0xFF);
			hex.append(String.format(":10%04X00", address));
			for (int i = 0; i < 16; i++) {
				// The first four bytes are the version's decimal digits: for 1235, byte 1 is 1235
				// / 100 % 10 = 2. Every other byte equals its offset's low byte.
				int b = offset + i < 4 ? version / new int[] { 1000, 100, 10, 1 }[offset + i] % 10 : (offset + i) & 0xFF;
				hex.append(String.format("%02X", b));
				sum += b;
			}
			// The two's complement of the sum's low byte makes the record's bytes total 0 mod 256.
			hex.append(String.format("%02X\n", -sum & 0xFF));
		}
		return hex.append(":00000001FF\n").toString().getBytes();
	}

	/** Whether a phone is connected (a bootloader advertises only while none is). */
	boolean linked() {
		return phone != null;
	}

	/** A phone connects (the band is in update mode): it finds the DFU service. */
	void connected(BluetoothGatt newGatt) {
		// The phone's callback must be read before this object replaces it, or there would be
		// nothing to forward to.
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		gatt = newGatt;
		phone = shadow.getGattCallback();
		shadow.setGattCallback(this);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(controlPoint);
		later(() -> phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		later(() -> phone.onConnectionStateChange(g, status, newState));
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int status) {
		later(() -> phone.onServicesDiscovered(g, status));
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
		later(() -> phone.onDescriptorWrite(g, descriptor, status));
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
		// This snapshot of the write is what the image, the sizes and the op code are read from.
		byte[] value = c.getValue().clone();
		boolean received = false;
		// Packets count only after op code 3. The sizes packet arrives while receiving is false.
		if (c == packet && receiving) {
			image.write(value, 0, value.length);
			packets++;
			// The image is complete once at least the announced size has come. A last packet that
			// overshoots is kept whole.
			received = image.size() >= size;
			receiving = !received;
		}
		// This is queued before any response, so the phone hears its write complete before the
		// notification it caused.
		later(() -> phone.onCharacteristicWrite(g, c, status));
		if (c == packet) {
			if (sizesDue) { // soft device, bootloader and application sizes (or the application's alone)
				sizesDue = false;
				ByteBuffer sizes = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
				// Each 4-byte little-endian size is added. 12 bytes give three sizes (for example
				// 0, 0, 1024 gives 1024), and 4 bytes give the application's alone. Bytes after
				// the last full four are ignored.
				for (size = 0; sizes.remaining() >= 4;) {
					size += sizes.getInt();
				}
				respond(1);
			} else if (received) {
				respond(3);
			} else if (receiving && packetsPerReceipt > 0 && packets % packetsPerReceipt == 0) {
				// The receipt is op code 17 followed by the bytes received so far, as a
				// little-endian int.
				notify(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).putInt(image.size()).array());
			}
			return;
		}
		switch (value[0]) {
		case 1: // start DFU
			sizesDue = true;
			break;
		case 8: // packet receipt notification request: one each so many packets
			// This is a little-endian 16-bit count: 0x0A, 0x00 gives one receipt per 10 packets.
			packetsPerReceipt = (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
			break;
		case 3: // receive the image
			// Clearing here means a repeated receive starts from an empty image.
			image.reset();
			packets = 0;
			receiving = true;
			break;
		case 4: // validate
			respond(4);
			break;
		case 5: // activate and reset
		case 6: // reset
			// The disconnect is queued before the restart, so the phone hears the link drop a
			// connection interval later.
			later(() -> phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
					BluetoothProfile.STATE_DISCONNECTED));
			// Only activate (5) hands the received image on. A plain reset passes null.
			band.restart(value[0] == 5 ? image.toByteArray() : null);
			break;
		default:
			break;
		}
	}

	/** Hands this to the phone a connection interval (10 ms) after what went before, as the link does. */
	private void later(Runnable callback) {
		stack.execute(() -> {
			// The delay is 10 ms in nanoseconds. Calls queued together wait one after another:
			// three take 30 ms.
			LockSupport.parkNanos(10000000);
			callback.run();
		});
	}

	/** The response to this op code: success. */
	private void respond(int opCode) {
		notify(new byte[] { 0x10, (byte) opCode, 1 });
	}

	private void notify(byte[] value) {
		later(() -> {
			controlPoint.setValue(value);
			phone.onCharacteristicChanged(gatt, controlPoint);
		});
	}
}
