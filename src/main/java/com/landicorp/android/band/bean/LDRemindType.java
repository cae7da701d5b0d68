package com.landicorp.android.band.bean;

/**
 * 提醒类型及其在蓝牙帧协议中的助记码
 */
public enum LDRemindType {
	/**
	 * 来电提醒
	 */
	PHONE_REMIND(0,0,"手机来电提醒"),
	/**
	 * 短信提醒
	 */
	SMS_REMIND(1,1,"短信"),
	/**
	 * 抬手亮屏
	 */
	HAND_LIGHT(2,2,"抬手亮屏"),
	/**
	 * 手環來電
	 */
	BAND_REMIND(3,3,"手环来电"),
	/**
	 * 久坐提醒
	 */
	LONG_SIT_REMIND(4,4,"久坐提醒"),
	/**
	 * 防丢失
	 */
	LOST_REMIND(5,5,"手机防丢"),
	/**
	 * 藍牙速率切換
	 */
	CHANGE_BLUETOOTH_SPEED(6,6,"蓝牙速率切换"),
	/**
	 * 微信運動
	 */
	WECHAT_SPORT(7,-1,"微信运动"),
	/**
	 * 心率
	 */
	HEART_REMIND(8,-1,"心率"),
	/**
	 * 微信
	 */
	WECHAT_REMIND(9,15,"微信提醒"),
	/**
	 * 微博
	 */
	WEIBO_REMIND(10,17,"微博提醒"),
	/**
	 * QQ
	 */
	QQ_REMIND(11,16,"QQ提醒")
	;


	/**
	 * lklTag follows declaration order 0..11. ldTag is a separate protocol code: -1 for
	 * WECHAT_SPORT and HEART_REMIND, and 15, 17 and 16 for WeChat, Weibo and QQ.
	 */
	LDRemindType(int lklTag, int ldTag, String name) {
		this.lklTag = lklTag;
		this.ldTag = ldTag;
		this.name = name;
	}

	/**
	 * 该类在蓝牙帧协议中的助记码(lklTag)
	 */
	private int lklTag;
	/**
	 * 该类在蓝牙帧协议中的助记码(ldTag)
	 */
	private int ldTag;

	/**
	 * 类名称
	 */
	private String name;

	/**
	 * 获取该类在蓝牙帧协议中的助记码(ldTag)
	 * @return ld tag
	 */
	public int getLDTag(){
		// May return -1. Callers need to treat that as "no ldTag" rather than sending it as a
		// code.
		return ldTag;
	}

	/**
	 * 获取该类在蓝牙帧协议中的助记码(lklTag)
	 * @return lkl tag
	 */
	public int getLklTag() {
		return lklTag;
	}

	/**
	 * get name of types
	 * @return type name
	 */
	public String getName() {
		return name;
	}
}
