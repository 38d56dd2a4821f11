/*
 * Task that waits 240 ms and then sends its bytes to the wristband through
 * WristBandDevice.writeDataToWristBand; an empty payload, or a null one given to the constructor,
 * sends nothing.
 */
package com.telrevio.task;

import android.content.Context;

import com.telrevio.bluebooth.WristBandDevice;

public class WriteOneDataTask implements ITask {
	private Context context;
	
	private byte[] datas;

	public WriteOneDataTask() {

	}

	public WriteOneDataTask(Context context, byte[] datas) {
		this.context = context;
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
				Thread.sleep(240);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			WristBandDevice.getInstance(context).writeDataToWristBand(datas);
		}
	}
	/**
	 * Returns the same array each time, which BackgroundThread compares by reference to spot a
	 * task it already ran.
	 */
	public byte[] getDatas(){
		return datas;
	}
}
