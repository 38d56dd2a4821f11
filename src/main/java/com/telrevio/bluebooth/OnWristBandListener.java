/*
 * Callbacks for finding and connecting a wrist band, its characteristics, and a written lit state.
 */
package com.telrevio.bluebooth;

import com.telrevio.moldel.WristBand;

public interface OnWristBandListener {
	public void onWristBandFind(WristBand wristBand);

	public void onWristBandConnected();

	public void onWristBandCharacteristic();

	public void onWristBandWriteLit(boolean isLit);
	
}
