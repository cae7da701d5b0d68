/*
 * Extends the Bluetooth LE manager with a flow-controlled link that uses a second "air patch"
 * characteristic. After service discovery, the callback enables notifications on the read
 * characteristic. That descriptor write's completion starts ReliableBurstData setup on the
 * air-patch characteristic, and a later descriptor write on that characteristic marks the
 * connection up. A handshake counter then moves from 0 to 4 on air-patch write acknowledgements or
 * on decoded notification events 3 and 4, sending the 0x24 burst on the 1→2 step. WriteData waits
 * for that handshake and then sends data in flow-controlled chunks, each confirmed through
 * mBTWriteLock.
 */
package com.landicorp.liu.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.util.Log;

import com.landicorp.ble.flowcontrol.ReliableBurstData;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 厂商定制的扩展：
 * 增加连接过程中的状态改变，使用flowcontrol.ReliableBurstData单元。
 * */
@SuppressLint("NewApi")
public class LEBluetoothManager_Vendor extends LEBluetoothManager {
	private static final String LOG_TAG = "LEBluetoothManager_Vendor";
	
	/**
	 * Returns the existing shared instance, or null if none has been created with a Context yet.
	 */
	public static LEBluetoothManager getInstance(){
		return getInstance_3();
	}
	/**
	 * Creates the shared instance on first use; with a null context and no instance yet, it
	 * returns null.
	 */
	public static LEBluetoothManager getInstance(Context context){
		return getInstance_2(context);
	}
	
	protected LEBluetoothManager_Vendor(Context context) {
		super(context);
	}

	/**
	 * Holds the single instance that both getInstance_2 and getInstance_3 return; both are
	 * synchronized on the class so creation happens at most once.
	 */
	private static LEBluetoothManager_Vendor mManagerInstance_ventor = null;

	public synchronized static LEBluetoothManager_Vendor getInstance_2(Context context) {
		if (mManagerInstance_ventor != null) {
			return mManagerInstance_ventor;
		} else {
			if (context != null) {
				mManagerInstance_ventor = new LEBluetoothManager_Vendor(context);
				return  mManagerInstance_ventor;
			}
		}

		return null;
	}

	public synchronized static LEBluetoothManager_Vendor getInstance_3() {
		if (mManagerInstance_ventor != null) {
			return mManagerInstance_ventor;
		} else {
			return null;
		}
	}
	/**
	 * Characteristic that carries the flow-control handshake and reliable burst traffic, separate
	 * from the read and write characteristics.
	 */
	protected static final UUID AIRPATCH_UUID = UUID.fromString("49535343-aca3-481c-91ec-d85e28a60318");
	
	/*通知描述符的数量及已写入的描述符集合*/
	protected volatile int m_descriptorAmount = 2; 
	protected Set<UUID> m_descriptorWritedVector = new HashSet<UUID>(); 
	
	protected volatile BluetoothGattCharacteristic mBluetoothGattAirPatchCharacteristic = null;
	protected volatile BluetoothGattDescriptor mBluetoothGattAirPatchDescriptor = null;
	
	//可流控数据对象，传输0x24指令
	protected ReliableBurstData m_reliableBurstData = new ReliableBurstData();  
	
	/**
	  * 握手状态：0到4依次转移，到4后才允许发送数据
	  * */
	private int m_SendState = 0; 
	/**
	 * Written by GATT callback threads when the handshake reaches state 4 and polled by WriteData,
	 * so it is volatile.
	 */
	private volatile boolean m_CanSendData = false;
	@Override
	protected boolean ConnectToRemoteDevice( String mac){
		try{
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac); 
			mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback); 
		}catch(Exception e){
			e.printStackTrace();
			return false; 
		}
		return true; 
	}
	
	
	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel(){
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR;
	}
	
	/**
	 *
	 * @param data  将数据写到BlueGatt writeCharacteristic对象
	 * @return int : 0 成功; -1 无数据; -2 未初始化; -3 写失败; -4 等待锁中断; -5 等待锁失败; -8 流控不可发送;
	 * @details 1.等待握手完成 2.分块发包&等待lock结果&提示发送成功与否
	 */
	@Override
	protected int WriteData(byte[] data) {
		// Forces write-without-response on the write characteristic at the start of every call if
		// it is not already set.
		if (mBluetoothGattWriteCharacteristic != null && mBluetoothGattWriteCharacteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
			mBluetoothGattWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		}
		int waitCount = 0;
		// Waits up to 1000 x 10 ms, about 10 s, for the handshake to reach state 4. After that it
		// goes on to send whether or not m_CanSendData was set; an interrupt returns -4.
		for(waitCount=0; waitCount<1000; waitCount++){
			if(m_CanSendData){
				Log.w(LOG_TAG, " >>> now can send data...");
				break;
			}else{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return -4;
				}
			}
		}

		// transmitSize must be positive, because the chunk count below divides by it.
		int MTU_SIZE = m_reliableBurstData.transmitSize();
		Log.i(LOG_TAG, "MTU_SIZE = " + MTU_SIZE);

		if (data == null) {
			return -1;
		}

		// Ceiling division; for example, 45 bytes with MTU_SIZE 20 gives (45+19)/20 = 3 chunks of
		// 20, 20 and 5 bytes.
		int totalIndex = ((data.length + MTU_SIZE - 1) / MTU_SIZE); //传输的总包数
		int currentIndex = 1; //当前传输的位置
		int currentWriteStart = 0; //当前写的起点

		// Snapshots the shared fields so a concurrent disconnect cannot null them between the
		// check and the loop.
		BluetoothGatt bg = mBluetoothGatt;
		BluetoothGattCharacteristic bgc = mBluetoothGattWriteCharacteristic;
		if (bg == null || bgc == null) {
			Log.e(LOG_TAG, "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
			return -2;
		}

		//确保数据发送完毕
		synchronized (mBTWriteLock) {
			while (currentWriteStart < data.length) {

				int sendLength;
				if (currentIndex == totalIndex) {
					sendLength = data.length - currentWriteStart;
				} else {
					sendLength = MTU_SIZE;
				}

				// Each chunk waits up to 600 × 10 ms, about 6 s, for flow control to allow a send,
				// then checks once more and gives up with -8.
				for (waitCount = 0; waitCount < 600; waitCount++) {
					if (m_reliableBurstData.canSendReliableBurstTransmit()) {
						Log.w(LOG_TAG, " >>> now can send it...");
						break;
					} else {
						Log.w(LOG_TAG, " >>> can not send reliable data...");
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
							return -4;
						}
					}
				}
				if (!m_reliableBurstData.canSendReliableBurstTransmit()) {
					Log.e(LOG_TAG, " >>> send reliable data fail...");
					return -8;
				}

				// Kept in a field so onCharacteristicWrite, under the same lock, can match its
				// acknowledgement against the chunk just sent.
				mCurrentWriteBlock = new byte[sendLength];
				System.arraycopy(data, currentWriteStart, mCurrentWriteBlock, 0, sendLength); //写一包数据到mCurrentWriteBlock
				mBTWriteFlag = false; //若onCharacteristicWrite中数据与当前包相同，则会置为成功
				Log.i(LOG_TAG, ">>> Ready to writeCharacteristic...size = " + mCurrentWriteBlock.length);
				if (!m_reliableBurstData.reliableBurstTransmit(mCurrentWriteBlock, mBluetoothGattWriteCharacteristic)) {
					Log.e(LOG_TAG, "[XXX]WriteData writeCharacteristic failure.");
					return -3;
				}

				try {
					// wait releases mBTWriteLock so the callback can enter its synchronized block
					// and notify. A 6 s timeout leaves mBTWriteFlag false, which returns -5.
					mBTWriteLock.wait(6000L);
				} catch (Exception e) {
					Log.e(LOG_TAG, "mBTWriteLock wait interrupt 3: " + e.toString());
					e.printStackTrace();
					return -4;
				}
				if (!mBTWriteFlag) {
					Log.e(LOG_TAG, "mBTWriteLock wait failure 3: ");
					return -5;
				}
				// Also advances by a full MTU after the short last chunk; the start then passes
				// data.length and the loop ends.
				currentWriteStart += MTU_SIZE;
				currentIndex++;
			}
		}
		return 0;
	}

	/**
	 * Drives both connection setup, which signals mBTConnectLock, and data transfer, which signals
	 * mBTWriteLock, from the GATT events.
	 */
	protected class BluetoothGattCallback_Vendor extends GattCallback{

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.i(LOG_TAG, "LEBluetoothManager_Vendor onCharacteristicWrite...");
			synchronized (mBTWriteLock){
				if (characteristic.getUuid().equals(WRITE_UUID)) {
					Log.i(LOG_TAG, "onCharacteristicWrite...write operator...");
					if (status == 0 &&
							characteristic.getValue().equals(mCurrentWriteBlock)) {
						Log.i(LOG_TAG, "onCharacteristicWrite success... 3");
						mBTWriteFlag = true;
					} else {
						Log.e(LOG_TAG, "onCharacteristicWrite failure... 3");
						mBTWriteFlag = false;
					}
					mBTWriteLock.notify();
				} else if (characteristic.getUuid().equals(AIRPATCH_UUID)) {
					Log.w(LOG_TAG, "onCharacteristicWrite..." + characteristic.getUuid() + ",status=" + status);
					if (status == 0) {
						Log.i(LOG_TAG, "onCharacteristicWrite success... 4");
						if (m_SendState == 0){
							m_SendState = 1;
						}else if (m_SendState == 1){
							m_reliableBurstData.BurstTransmit_0x24();
							m_SendState = 2;
						}else if (m_SendState == 2){
							m_SendState = 3;
						}else if (m_SendState == 3){
							m_SendState = 4;
							m_CanSendData = true;
						}
					} else {
						Log.e(LOG_TAG, "onCharacteristicWrite failure... 4");
					}
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (characteristic.getUuid().equals(AIRPATCH_UUID)) {
				Log.i(LOG_TAG, "onCharacteristicChanged len:" + characteristic.getValue().length);
				Log.i(LOG_TAG, "AirPatch Decoding...");
				int eventID = m_reliableBurstData.decodeReliableBurstTransmitEvent(characteristic.getValue(), 0, characteristic.getValue().length, mBleParam);
				switch(eventID){
					case 3:
						if (m_SendState == 0){
							m_SendState = 1;
						}else if (m_SendState == 1){
							m_reliableBurstData.BurstTransmit_0x24();
							m_SendState = 2;
						}
						break;
					case 4:
						if (m_SendState == 2){
							m_SendState = 3;
						}else if (m_SendState == 3){
							m_SendState = 4;
							m_CanSendData = true;
						}
						break;
				}
			} else {
				super.onCharacteristicChanged(gatt, characteristic);
			}
		}


		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.i(LOG_TAG, "LEBluetoothManager_Vendor onReliableWriteCompleted...");
		}


		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			synchronized (mBTConnectLock) {
				Log.i(LOG_TAG, "onServicesDiscovered.");
				if (status == BluetoothGatt.GATT_SUCCESS) { //获取成功
					mBluetoothGattService = gatt.getService(SERVER_UUID);
					if (mBluetoothGattService == null) {
						Log.e(LOG_TAG, "[XXX] no this server UUID." + SERVER_UUID);
						mBTConnectFlag = false;
						mReconnectFlag = true;
						mBTConnectLock.notify();
					} else {
						Log.i(LOG_TAG, "getService success.");

						// Resets the descriptor bookkeeping for a fresh discovery.
						m_descriptorAmount = 2;
						m_descriptorWritedVector.clear();

						mBluetoothGattReadCharacteristic = mBluetoothGattService.
								getCharacteristic(READ_UUID);

						if (mBluetoothGattReadCharacteristic == null) {
							Log.e(LOG_TAG, "[XXX] no this characteristic UUID:" + READ_UUID);
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						} else {
							mBluetoothGattReadDescriptor =
									mBluetoothGattReadCharacteristic.getDescriptor(
											STANDARD_DESCRIPTION_UUID
									);
							if (mBluetoothGattReadDescriptor == null) {
								Log.e(LOG_TAG, "[XXX] no this characteristic descriptor."
										+ STANDARD_DESCRIPTION_UUID);
								mBTConnectFlag = false;
								mReconnectFlag = true;
								mBTConnectLock.notify();
							} else {
								Log.i(LOG_TAG, "getCharacteristic success.");
								//start receive data...
								if (gatt.setCharacteristicNotification(
										mBluetoothGattReadCharacteristic, true) &&
										mBluetoothGattReadDescriptor.setValue(
												BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) &&
										gatt.writeDescriptor(mBluetoothGattReadDescriptor)) {
									Log.i(LOG_TAG, "setCharacteristicNotification success...2");
								} else {
									Log.e(LOG_TAG, "[XXX] read characteristic enable failure."
											+ READ_UUID);
									mBTConnectFlag = false;
									mReconnectFlag = true;
									mBTConnectLock.notify();
								}
							}
						}



						// Although the read descriptor write is already issued, onDescriptorWrite
						// also locks mBTConnectLock, so it cannot read this field before this
						// block finishes.
						mBluetoothGattAirPatchCharacteristic = mBluetoothGattService.
								getCharacteristic(AIRPATCH_UUID);

						if (mBluetoothGattAirPatchCharacteristic == null) {
							Log.e(LOG_TAG, "[XXX] no this airPatch characteristic UUID:" + AIRPATCH_UUID);
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}
					}
				} else {
					Log.e(LOG_TAG, "onServicesDiscovered failure.");
					mBTConnectFlag = false;
					mReconnectFlag = true;
					mBTConnectLock.notify();
				}
			}
		}


		@Override
		public void onDescriptorWrite(
				BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			synchronized (mBTConnectLock) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.i(LOG_TAG, "onDescriptorWrite success for one.");
					if (descriptor.getCharacteristic().getUuid().equals(READ_UUID)) {
						boolean result = m_reliableBurstData.initializeReliableBurstTransmit(gatt, mBluetoothGattAirPatchCharacteristic);

						if (!result) {
							Log.e(LOG_TAG, "[XXX] airPatch characteristic enable failure."
									+ STANDARD_DESCRIPTION_UUID);
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						} else {
							Log.i(LOG_TAG, "setCharacteristicNotification success...1");

						}
					} else if(descriptor.getCharacteristic().getUuid().equals(AIRPATCH_UUID)){
						if(m_reliableBurstData.enableReliableBurstTransmit()){
							//将连接标记和重连标记同步
							mBTConnectFlag = true;
							mReconnectFlag = false;
							mBTConnectLock.notify();
							// Resets the handshake so each new connection waits for a full 0→4
							// sequence before WriteData may send. The notify above does not wake
							// the waiter before this runs, because the lock is still held.
							m_SendState = 0;
							m_CanSendData = false;
							Log.i(LOG_TAG, "onDescriptorWrite success for all.");
						}else{
							Log.e(LOG_TAG, "[XXX]enableReliableBurstTransmit failure." + descriptor.getCharacteristic().getUuid());
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}
					}else{
						Log.e(LOG_TAG, "[XXX]onDescriptorWrite wrong object." + descriptor.getCharacteristic().getUuid());
						mBTConnectFlag = false;
						mReconnectFlag = true;
						mBTConnectLock.notify();
					}
				} else {
					Log.e(LOG_TAG, "[XXX]onDescriptorWrite failure." + descriptor.getUuid());
					mBTConnectFlag = false;
					mReconnectFlag = true;
					mBTConnectLock.notify();
				}
			}
		}
	}

	/**
	 * ConnectToRemoteDevice passes this instance to connectGatt, so the vendor handlers above
	 * receive the GATT events.
	 */
	protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback_Vendor();
	
}
