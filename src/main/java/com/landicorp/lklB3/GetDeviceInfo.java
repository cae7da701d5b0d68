package com.landicorp.lklB3;

import com.landicorp.command.BandCapability;
import com.landicorp.command.BandDeviceInfo;

/**
 * The band's identity as the band service reads it, taken from the device-info command's answer (BandDeviceInfo):
 * serial numbers, software versions, the band's allocation and type, its card script version and capabilities.
 * The answer carries no product allocation number, so prodAllocation stays null.
 */
public class GetDeviceInfo {
	public String sn;
	public String ksn;
	public String lakalasn;
	public String appVersion;
	public String firmwareVersion;
	public String prodAllocation;
	public String bandAllocation;
	public String bandType;
	public String cardScirptVer;
	public BandCapability bandCap;

	static GetDeviceInfo from(BandDeviceInfo info) {
		GetDeviceInfo ret = new GetDeviceInfo();
		ret.sn = info.terminalSn;
		ret.ksn = info.pinpadSN;
		ret.lakalasn = info.clientSN;
		ret.appVersion = info.userSoftVer;
		ret.firmwareVersion = info.ctrlSoftVer;
		ret.bandAllocation = info.bandAllocation;
		ret.bandType = info.customDevType;
		ret.cardScirptVer = info.cardScriptVersion;
		ret.bandCap = info.bandCapability;
		return ret;
	}
}
