/*
 * Task that waits 300 ms and then writes its bytes, through the WristBandDevice singleton, to the
 * characteristic with the given UUID.
 */
package com.telrevio.task;

import android.content.Context;

import com.telrevio.bluebooth.WristBandDevice;

import java.util.UUID;

public class WriteOldagreementOneDataTask implements ITask {
	private Context context;
	private UUID uuid;
	private byte[] datas;

	public WriteOldagreementOneDataTask() {

	}

	public WriteOldagreementOneDataTask(Context context,
			UUID uuid,
			byte[] datas) {
		this.context = context;
		this.uuid = uuid;
		// A null payload becomes an empty array, which task() treats as nothing to write.
		if (datas == null) {
			this.datas = new byte[0];
		} else {
			this.datas = datas;
		}
	}

	@Override
	public void task() {
		if (datas.length != 0) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			WristBandDevice.getInstance(context).writeCharacteristic(uuid, datas);
		}
	}
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getDatas(){
		return datas;
	}
}
