/*
 * Turns a device capability byte array into boolean flags once, when the object is built. Seven
 * flags come from bits of the fourth byte through isBitSet. The other seven are fixed values that
 * ignore the array. toString lists only the bit-derived flags.
 */
package com.landicorp.command;

public class BandCapability {
	
	private byte[] capability;

	/**
	 * cap must hold at least four bytes because byte 4 is read; GetDeviceInfo supplies four zero
	 * bytes when no capability tag arrives, which makes every bit flag false.
	 */
	public BandCapability(byte[] cap) {
		capability = cap;
		
		// 跑步，		是否支持跑步，	第4字节第8位为 0：不支持 1：支持
		  isSupportRunningMode = isBitSet(0x04, 8);
		 // Gsensor，是否有陀螺仪，第4字节第6位为 0：不支持 1：支持
		  isSupportGsensor = isBitSet(0x04, 6);
		// USB，		是否支持usb，	第4字节第5位为 0：不支持 1：支持
		  isSupportUSB = isBitSet(0x04, 5);
		// se，		是否支持se模块，第4字节第4位为 0：不支持 1：支持
		  isSupportSE = isBitSet(0x04, 4);
		// LCD，		是否带LCD，		第4字节第3位为 0：不支持 1：支持
		  isSupportLCD = isBitSet(0x04, 3);
		// 心率，	是否支持心率，	第4字节第2位为 0：不支持 1：支持
		  isSupportHeart = isBitSet(0x04, 2);
		// 蓝牙，	是否支持蓝牙，	第4字节第1位为 0：不支持 1：支持
		  isSupportBlueTooth = isBitSet(0x04, 1);

		// 是否支持久坐提醒
		  isSupportLongSitRemind = true;
		// 是否支持来电提醒
		  isSupportCallInRemind = true;
		  // 是否支持短信来信提醒
		  isSupportMsgInRemind = true;
		  // 是否支持抬手亮屏
		  isSupportHandUpRemind = true;
		  // 是否支持防丢提醒
		  isSupportLostRemind = false;
		// 是否支持微信运动
		  isSupportWeChatSport = true;
		// 是否支持双数据
		  isSupportDoubleNums = false;
		 
	}
	
	public boolean isSupportBlueTooth;
	public boolean isSupportUSB;
	public boolean isSupportHeart;
	public boolean isSupportLCD;
	public boolean isSupportSE;
	public boolean isSupportGsensor;
	public boolean isSupportRunningMode;
	public boolean isSupportWeChatSport;
	public boolean isSupportLongSitRemind;
	public boolean isSupportCallInRemind;
	public boolean isSupportMsgInRemind;
	public boolean isSupportHandUpRemind;
	public boolean isSupportLostRemind;
	public boolean isSupportDoubleNums;
	
	

	/**
	 * Prints one flag per line, with Chinese yes/no text, and ends with a newline.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("是否支持蓝牙：").append(isSupportBlueTooth?"是":"否").append("\n");
		sb.append("是否支持USB：").append(isSupportUSB?"是":"否").append("\n");
		sb.append("是否支持心率：").append(isSupportHeart?"是":"否").append("\n");
		sb.append("是否带LCD：").append(isSupportLCD?"是":"否").append("\n");
		sb.append("是否带SE模块：").append(isSupportSE?"是":"否").append("\n");
		sb.append("是否有陀螺仪").append(isSupportGsensor?"是":"否").append("\n");
		sb.append("是否支持跑步").append(isSupportRunningMode?"是":"否").append("\n");
		
		return sb.toString();
	}

	/**
	 * Both indices are 1-based, and bits are counted from the least significant; e.g.
	 * isBitSet(0x04, 8) masks capability[3] with (byte)0x80, and a fourth byte of 0x81 makes only
	 * bits 8 and 1 true.
	 */
	private boolean isBitSet(int byteIndex, int bitIndex) {
		return (capability[byteIndex-1] & (byte)(1<<(bitIndex-1))) != 0;
	}

	
	
}
