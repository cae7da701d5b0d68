package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

/**
 * 读取 7816 中的某页数据操作命令执行器
 * 
 */
public class LDRead7816Operator extends LDAbstractOperator {
	/**
	 * 读取的页数字节
	 */
	private byte				mPage;
	/**
	 * 读取的数据
	 */
	private byte[]				mReadData;

	/**
	 * 返回读取的数据
	 * @return 读取的数据
	 */
	public byte[] getReadData() {
		return mReadData;
	}

	/**
	 * 读取的数据
	 * @param readData 读取的数据
	 */
	public void setReadData(byte[] readData) {
		this.mReadData = readData;
	}

	/**
	 * 返回读取的页号
	 * @return 读取的页号
	 */
	public byte getPage() {
		return mPage;
	}

	/**
	 * 读取的页号
	 * @param page 读取的页号
	 */
	public void setPage(byte page) {
		this.mPage = page;
	}

	/** 
	 * <p> 创建读取7816某页数据的命令操作的消息体</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle bundle = msg.getData();
		// The page byte is sent as is, with no range check, because isLegal always returns true.
		bundle.putByte("KEY_REQUEST_READ_7816_PARAM_PAGE", mPage);
		// The what code 64 selects the 7816 page read.
		msg.what = 64;
		msg.setTarget(null);
		msg.setData(bundle);
		return msg;
	}

	/** 
	 * <p> 解析读取7816某页数据命令操作的返回数据 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// Null if the reply has no data under this key.
		mReadData = bundle.getByteArray("KEY_RESPONSE_READ_7816_RESULT");
	}

	/** 
	 * <p>读取7816某页数据的命令操作无需进行输入参数合法性判断</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
