/*
 * Device-information query built with "FF03" and zero P1 and P2. processResponseData parses the
 * response into tags and copies each known tag into a BandDeviceInfo field. Most tags are decoded
 * as US-ASCII strings; FF0A's first byte becomes electPercent, and FF09 becomes a BandCapability.
 * When a listener is set, it always receives the object, even if no tag was found.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.util.BERTLV;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class GetDeviceInfo extends BaseCommandCell {

	public BasicReaderListeners.GetDeviceInfoListener onGetDeviceInfoListener = null;

	public GetDeviceInfo() {
		super("FF03");
		setP1((byte)0);
		setP2((byte)0);
	}
	
	@Override
	protected void processResponseData() {
		Hashtable<String, BERTLV> map = this.parseRespDataToMap();
		BandDeviceInfo bandDeviceInfo = new BandDeviceInfo();
		BERTLV bertlv2 =  map.get("FF0C");
		if (bertlv2 != null ) {
			try {
				// A missing tag leaves its field as BandDeviceInfo initialises it; an encoding
				// failure only prints a trace and moves on to the next tag.
				bandDeviceInfo.pinpadSN = new String(bertlv2.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		BERTLV bertlv =  map.get("FF04");
		if (bertlv != null ) {
			try {
				bandDeviceInfo.terminalSn = new String(bertlv.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		} 
		
		BERTLV bb5 =  map.get("FF05");
		if (bb5 != null ) {
			try {
				if (bb5.getValueBytes() != null)
					bandDeviceInfo.userSoftVer = new String(bb5.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		} 
		
		BERTLV bb6 =  map.get("FF06");
		if (bb6 != null ) {
			try {
				bandDeviceInfo.ctrlSoftVer = new String(bb6.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		} 
		
		
		BERTLV bb7 =  map.get("FF07");
		if (bb7 != null ) {
			try {
				bandDeviceInfo.bootSoftVer = new String(bb7.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		} 
		
		
		BERTLV bb8 =  map.get("FF08");
		if (bb8 != null ) {
			try {
				bandDeviceInfo.clientSN = new String(bb8.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		} 
		
		BERTLV bb9 =  map.get("FF0D");
		if (bb9 != null ) {
			try {
				bandDeviceInfo.cardScriptVersion = new String(bb9.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		} 
		
		
		BERTLV bb10 =  map.get("FF0F");
		if (bb10 != null ) {
			try {
				bandDeviceInfo.bandAllocation = new String(bb10.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		} 
		
		

		BERTLV bb11 =  map.get("FF1F");
		if (bb11 != null ) {
			try {
				bandDeviceInfo.customDevType = new String(bb11.getValueBytes(),"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		} 
		

		
		BERTLV bb12 =  map.get("FF0A");
		if (bb12 != null ) {
		
			if( bb12.getValueBytes() != null && bb12.getValueBytes().length > 0 )
			{
				// The byte is signed, so String.valueOf gives decimal text such as "100" for 0x64,
				// while 0xC8 gives "-56".
				bandDeviceInfo.electPercent = String.valueOf(  bb12.getValueBytes()[0] );
				 
			}
		}
		
		BERTLV bb13 =  map.get("FF09");
		if (bb13 != null ) {
			if( bb13.getValueBytes() != null && bb13.getValueBytes().length > 0 )
			{
				// BandCapability reads the fourth byte of this value, so it is expected to hold at
				// least four bytes.
				bandDeviceInfo.bandCapability = new BandCapability(bb13.getValueBytes());
			}
		}
		if (bandDeviceInfo.bandCapability == null)
		{
			// Four zero bytes make every bit-derived capability flag false, and bandCapability is
			// never null when the listener receives it.
			bandDeviceInfo.bandCapability = new BandCapability( new byte[] {0,0,0,0} );
		}
		
		if (onGetDeviceInfoListener != null) {
			onGetDeviceInfoListener.onGetDeviceInfoSucc(bandDeviceInfo);
		}
	}
}
