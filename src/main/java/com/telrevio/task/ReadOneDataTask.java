/*
 * Task that waits 500 ms on the worker thread, then asks the WristBandDevice singleton to read the
 * characteristic with the given UUID.
 */
package com.telrevio.task;

import android.content.Context;

import com.telrevio.bluebooth.WristBandDevice;

import java.util.UUID;

public class ReadOneDataTask implements ITask {
	private Context context;
	private UUID uuid;

	public ReadOneDataTask() {
		super();
	}

	public ReadOneDataTask(Context context, UUID uuid) {
		this.context = context;
		this.uuid = uuid;
	}

	@Override
	public void task() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// An interrupt only shortens the pause; the read below still runs.
			e.printStackTrace();
		}
		WristBandDevice.getInstance(context).readCharacteristic(uuid);
	}
}
