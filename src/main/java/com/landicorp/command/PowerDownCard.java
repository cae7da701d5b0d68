/*
 * Card power-down command built with "FE01". P1 takes cardSlot when toBytes runs and P2 is zero; a
 * response only triggers onPowerDownICCardSucc.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;

public class PowerDownCard extends BaseCommandCell {

	public BasicReaderListeners.PowerDownICCardListener powerDownICCardListener = null;
	public byte cardSlot;

	public PowerDownCard() {
		super("FE01");
		ucP2 = 0x00;
	}

	@Override
	public byte[] toBytes() {
		this.ucP1 = this.cardSlot;
		return super.toBytes();
	}
	
	@Override
	protected void processResponseData() {
		if (powerDownICCardListener != null) {
			powerDownICCardListener.onPowerDownICCardSucc();
		}
	}

}
