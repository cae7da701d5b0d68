/*
 * Card power-up command built with "FE02". P1 is taken from cardSlot when toBytes runs and P2 is
 * zero. The value of response tag FF14 goes to the listener as a hex string.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.util.BERTLV;

import java.util.Hashtable;

public class PowerUpCard extends BaseCommandCell {

	public BasicReaderListeners.PowerUpICCardListener powerUpICCardListener = null;
	public byte cardSlot;

	public PowerUpCard() {
		super("FE02");
		ucP2 = 0x00;
	}
	
	@Override
	public byte[] toBytes() {
		ucP1 = cardSlot;
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		// Stays null when tag FF14 is absent, and the listener then receives null.
		String resetData = null;
		Hashtable<String, BERTLV> map = this.parseRespDataToMap();
		BERTLV bertlvCardUid = map.get("FF14");// ATR
		if (bertlvCardUid != null) {
			resetData = StringUtil.byte2HexStr(bertlvCardUid.getValueBytes());
		}
		if (powerUpICCardListener != null) {
			powerUpICCardListener.onPowerUpICCardSucc(resetData);
		}
	}

}
