/*
 * Reports a wrist band found by the new agreement and finished characteristic writes.
 */
package com.telrevio.bluebooth;

import com.telrevio.moldel.WristBand;

public interface InewAgreementListener {
	public void onWristBandFindNewAgreement(WristBand wristBand);

	public void onCharacteristicWriteData();
}
