/*
 * Binding command: a BaseCommandCell built with "FF05" and zero P1 and P2; any response only
 * triggers onBindBandSucc, and the response data is not read.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;

public class BindBand extends BaseCommandCell {

	public BasicReaderListeners.BindBandListener onBindBandListener = null;
	public byte[] data = null;
	
	public BindBand() {
		super("FF05");
		ucP1 = 0x00;
		ucP2 = 0x00;
	}

	@Override
	protected void processResponseData() {
		if (onBindBandListener != null) {
			onBindBandListener.onBindBandSucc();
		}
	}

	
}
