/*
 * Connects to a Bluetooth LE device through a vendor GATT service and sends data through a
 * ReliableBurstData flow-control layer on the AirPatch characteristic. Connection setup is a chain
 * of GATT callbacks. Service discovery finds the characteristics and enables notifications on the
 * read characteristic. Each completed descriptor write then starts the next step: first AirPatch,
 * then the optional health characteristic. The thread waiting on mBTConnectLock is woken once the
 * chain succeeds or any step fails. WriteData waits for m_CanSendData, which a handshake counter
 * sets once AirPatch notifications and writes have advanced it; it then sends the payload in
 * chunks, and each chunk waits on mBTWriteLock for its write callback.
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

@SuppressLint("NewApi")
public class LEBluetoothManager_VendorRaw extends LEBluetoothManager_Raw 
{
	

	/**
	 * Vendor callback that replaces the base GATT callback, so every connect, notify and write
	 * event of this manager passes through it.
	 */
	@SuppressLint("NewApi")
	protected class BluetoothGattCallback_Vendor extends GattCallback
	{
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			// Each failure path sets mBTConnectFlag false and mReconnectFlag true, then calls
			// notify; holding mBTConnectLock is required for notify and keeps these flags
			// consistent for the waiting connect thread.
			synchronized (mBTConnectLock)
			{
				Log.i(LOG_TAG, "onServicesDiscovered.");
				if (status == BluetoothGatt.GATT_SUCCESS)
				{
					mBluetoothGattService = gatt.getService(SERVER_UUID);
					if (mBluetoothGattService == null)
					{
						Log.e(LOG_TAG, "[XXX] no this server UUID."
								+ SERVER_UUID);
						mBTConnectFlag = false;
						mReconnectFlag = true;
						mBTConnectLock.notify();
					}
					else
					{
						Log.i(LOG_TAG, "getService success.");
						
						// 清除空间，准备存放读数据通道的 Descriptor
						m_descriptorAmount = 2;
						// Empties the descriptor bookkeeping left over from any earlier connection
						// before new descriptors are looked up.
						m_descriptorWritedVector.clear();

						mBluetoothGattReadCharacteristic = mBluetoothGattService
								.getCharacteristic(READ_UUID);
						if (mBluetoothGattReadCharacteristic == null)
						{
							Log.e(LOG_TAG, "[XXX] no this characteristic UUID:"
									+ READ_UUID);
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}
						else
						{
							mBluetoothGattReadDescriptor = mBluetoothGattReadCharacteristic
									.getDescriptor(STANDARD_DESCRIPTION_UUID);
							if (mBluetoothGattReadDescriptor == null)
							{
								Log.e(LOG_TAG,
										"[XXX] no this characteristic descriptor."
												+ STANDARD_DESCRIPTION_UUID);
								mBTConnectFlag = false;
								mReconnectFlag = true;
								mBTConnectLock.notify();
							}
							else
							{
								Log.i(LOG_TAG, "getCharacteristic success.");
								// The three steps short-circuit: enable local notification, set
								// the descriptor value, then queue the descriptor write; if any
								// returns false the connection fails. Success does not notify the
								// waiter here, because completion is reported later in
								// onDescriptorWrite.
								if (!gatt.setCharacteristicNotification(
										mBluetoothGattReadCharacteristic, true)
										|| !mBluetoothGattReadDescriptor
												.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
										|| !gatt.writeDescriptor(mBluetoothGattReadDescriptor))
								{
									Log.e(LOG_TAG,
											"[XXX] read characteristic enable failure."
													+ READ_UUID);
									mBTConnectFlag = false;
									mReconnectFlag = true;
									mBTConnectLock.notify();
								}
								else
								{
									Log.i(LOG_TAG, "setCharacteristicNotification success...2");
								}
							}
						}

						// This lookup runs even if the read-characteristic branch above already
						// failed, and a missing AirPatch characteristic fails the connection in
						// the same way.
						mBluetoothGattAirPatchCharacteristic = mBluetoothGattService.getCharacteristic(AIRPATCH_UUID);
						if (mBluetoothGattAirPatchCharacteristic == null)
						{
							Log.e(LOG_TAG,
									"[XXX] no this airPatch characteristic UUID:"
											+ AIRPATCH_UUID);
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}
					}
				
					//配置读取健康模块的Gatt
					mHealthGattService = null;
					// The health fields are reset first, so a service without the health
					// characteristic leaves them null; initHealth then returns false and the
					// connection goes on without health data.
					mHealthGattReadCharacteristic = null;
					mHealthGattReadDescriptor = null;
					mHealthGattService = gatt.getService(HEALTH_SERVER_UUID);
					if(mHealthGattService == null){
						Log.e(LOG_TAG, "[XXX] no this health server UUID."
								+ HEALTH_SERVER_UUID);					
					}else{
						Log.i(LOG_TAG, "get health Service success.");
						mHealthGattReadCharacteristic = mHealthGattService.getCharacteristic(HEALTH_UUID);
						if(mHealthGattReadCharacteristic == null){
							Log.e(LOG_TAG, "[XXX] no this health characteristic UUID:"
									+ HEALTH_UUID);
						}else{
							Log.i(LOG_TAG, "get health Characteristic success.");
						}
					}
				}
				else
				{
					Log.e(LOG_TAG, "onServicesDiscovered failure.");
					mBTConnectFlag = false;
					mReconnectFlag = true;
					mBTConnectLock.notify();
				}
			}
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic)
		{
			// Notifications are sorted by characteristic UUID: AirPatch notifications feed the
			// flow-control decoder, health data goes to the callback handler, and everything else
			// falls through to the base class.
			if(characteristic.getUuid().equals(AIRPATCH_UUID))
			{
				Log.i(LOG_TAG, "onCharacteristicChanged len:" + characteristic.getValue().length);
			
	        	Log.i(LOG_TAG, "AirPatch Decoding...");
	    		
	            int ret = m_reliableBurstData.decodeReliableBurstTransmitEvent(characteristic.getValue(), 0, characteristic.getValue().length, mBleParam
	                    );
	            
	            // A decoder result of 3 moves the handshake from 0 to 1, or from 1 to 2 after
	            // calling BurstTransmit_0x24. A result of 4 moves it from 2 to 3, or from 3 to 4,
	            // which finally allows WriteData to send. Any other result leaves the state
	            // unchanged.
	            if(ret == 3)
	            {
	                if(m_SendState == 0)
	                {
	                	m_SendState = 1;
	                }
	                else if(m_SendState == 1)
	                {
	                	m_reliableBurstData.BurstTransmit_0x24();
	                	m_SendState = 2;
	                }
	                
	            }
	            else if(ret == 4)
	            {
	                if(m_SendState == 2)
	                {
	                	m_SendState = 3;
	                }
	                else if(m_SendState == 3)
	                {
	                	m_SendState = 4;
	                	m_CanSendData = true;
	                }
	            }
			}
			else if(characteristic.getUuid().equals(HEALTH_UUID)){
				Log.i(LOG_TAG, "health onCharacteristicChanged len:" + characteristic.getValue().length);
				if(mCallBackHandler != null){
					// The health payload is passed on only when a callback handler is set;
					// otherwise the notification is dropped.
					mCallBackHandler.PostMessageForHealthData(characteristic.getValue(),mWeakRefCommCallback.get());
				}
			}else
			{
				super.onCharacteristicChanged(gatt, characteristic);
			}
		}
		
        
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) 
		{
			Log.i(LOG_TAG, "LEBluetoothManager_VendorRaw onCharacteristicWrite...");
			
			// Takes the same lock WriteData holds while it waits, so mBTWriteFlag is set and
			// notify is called only while WriteData is inside mBTWriteLock.wait.
			synchronized (mBTWriteLock) 
			{
				if(characteristic.getUuid().equals(WRITE_UUID)) 
				{
					Log.i(LOG_TAG, "onCharacteristicWrite...write operator...");

					// A write counts as confirmed only with GATT_SUCCESS and a value that equals
					// the block WriteData cached in mCurrentWriteBlock; otherwise WriteData
					// returns -5.
					if(status == BluetoothGatt.GATT_SUCCESS 
							&& characteristic.getValue().equals(mCurrentWriteBlock)) 
					{
						Log.i(LOG_TAG, "onCharacteristicWrite success... 5");
						mBTWriteFlag = true;
					} 
					else 
					{
						Log.e(LOG_TAG, "onCharacteristicWrite failure... 5");
						mBTWriteFlag = false;
					}
					mBTWriteLock.notify();
				} 
				else if(characteristic.getUuid().equals(AIRPATCH_UUID)) 
				{
					Log.w(LOG_TAG, "onCharacteristicWrite..." + characteristic.getUuid() + ",status=" + status);

					// Each successful AirPatch write advances the same handshake counter as the
					// notifications do, one step per write, from 0 up to 4. This handler does not
					// wake WriteData.
					if(status == BluetoothGatt.GATT_SUCCESS) 
					{
						Log.i(LOG_TAG, "onCharacteristicWrite success... 6");	
						
						if(m_SendState == 0)
		                {
		                	m_SendState = 1;
		                }
		                else if(m_SendState == 1)
		                {
		                	m_reliableBurstData.BurstTransmit_0x24();
		                	m_SendState = 2;
		                }
		                else if(m_SendState == 2)
		                {
		                	m_SendState = 3;
		                }
		                else if(m_SendState == 3)
		                {
		                	m_SendState = 4;
		                	m_CanSendData = true;
		                }
					} 
					else 
					{
						Log.e(LOG_TAG, "onCharacteristicWrite failure... 6");
					} 
				}
			}
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) 
		{
			synchronized (mBTConnectLock) {

				// Each descriptor write starts the next step of the setup chain: read descriptor,
				// then AirPatch initialisation, then health, and finally enabling the burst
				// transmit.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.i(LOG_TAG, "onDescriptorWrite success for one.");
					
					if (descriptor.getCharacteristic().getUuid()
							.equals(READ_UUID)) {

						// Starts the AirPatch setup with the characteristic found during
						// discovery. If it fails, the connection fails at once and the return
						// skips the later branches.
						if (!m_reliableBurstData.initializeReliableBurstTransmit(gatt, mBluetoothGattAirPatchCharacteristic)) {
								Log.e(LOG_TAG,"[XXX] airPatch characteristic enable failure."
										+ STANDARD_DESCRIPTION_UUID);
								mBTConnectFlag = false;
								mReconnectFlag = true;
								mBTConnectLock.notify();
								return;
						}else
						{
							Log.i(LOG_TAG,
								"setCharacteristicNotification success...1");
						}
						
					}else if(descriptor.getCharacteristic().getUuid().equals(HEALTH_UUID))
					{	
						Log.i(LOG_TAG, "set health "+ "CharacteristicNotification success");
						
						// Reached only after initHealth queued the health descriptor write, so
						// this is the final step. The handshake is reset to 0 and m_CanSendData to
						// false so a new connection starts its handshake fresh.
						if(m_reliableBurstData.enableReliableBurstTransmit()){
							mBTConnectFlag = true;
							mReconnectFlag = false;
							mBTConnectLock.notify();
	
							m_SendState = 0;
							m_CanSendData = false;
							Log.i(LOG_TAG, "onDescriptorWrite success for all.");				
						}else{
							Log.e(LOG_TAG , "[XXX]enableReliableBurstTransmit failure." + descriptor.getCharacteristic().getUuid());
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}
					}
					else if (descriptor.getCharacteristic().getUuid()
							.equals(AIRPATCH_UUID)) 
					{	
						// Health setup is optional: if initHealth fails, the burst transmit is
						// enabled and the connection finishes here. If it succeeds, completion
						// waits for the health descriptor callback above.
						if(!initHealth(gatt)){
							Log.e(LOG_TAG, "[XXX] healthPatch characteristic enable failure."
									+ STANDARD_DESCRIPTION_UUID);
							
							if(m_reliableBurstData.enableReliableBurstTransmit()){
								mBTConnectFlag = true;
								mReconnectFlag = false;
								mBTConnectLock.notify();
		
								m_SendState = 0;
								m_CanSendData = false;
								Log.i(LOG_TAG, "onDescriptorWrite success for all.");				
							}else{
								Log.e(LOG_TAG , "[XXX]enableReliableBurstTransmit failure." + descriptor.getCharacteristic().getUuid());
								mBTConnectFlag = false;
								mReconnectFlag = true;
								mBTConnectLock.notify();
							}
						}else{
							Log.i(LOG_TAG, "initHealth success.");
						}
					}
					else {
						Log.e(LOG_TAG, "[XXX]onDescriptorWrite wrong object."
								+ descriptor.getCharacteristic().getUuid());
						mBTConnectFlag = false;
						mReconnectFlag = true;
						mBTConnectLock.notify();
						return;
					}
				} else {
					Log.e(LOG_TAG, "[XXX]onDescriptorWrite failure."
							+ descriptor.getUuid());
					mBTConnectFlag = false;
					mReconnectFlag = true;
					mBTConnectLock.notify();
					return;
				}
			}
		} 

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) 
		{
			Log.i(LOG_TAG, "LEBluetoothManager_VendorRaw onReliableWriteCompleted...");
		}
	}

	/**
	 * Enables health notifications by setting local notification and writing
	 * ENABLE_NOTIFICATION_VALUE to the health descriptor. Returns false when the characteristic
	 * from discovery is null, when the descriptor is missing, or when either GATT call refuses. A
	 * true result means only that the write was queued; its outcome arrives in onDescriptorWrite.
	 */
	public boolean initHealth(BluetoothGatt gatt){
		if(mHealthGattReadCharacteristic == null){
			Log.e(LOG_TAG, "mHealthGattReadCharacteristic is null.");
			return false;
		}
		
		mHealthGattReadDescriptor = mHealthGattReadCharacteristic
				.getDescriptor(STANDARD_DESCRIPTION_UUID);
		if (mHealthGattReadDescriptor == null) {
			Log.e(LOG_TAG,"[XXX] no this health characteristic descriptor." + STANDARD_DESCRIPTION_UUID);
			return false;
		}
		
		Log.i(LOG_TAG, "get health Descriptor success.");
		if(!gatt.setCharacteristicNotification(mHealthGattReadCharacteristic, true)){
			Log.e(LOG_TAG, "set health CharacteristicNotification failure...");
			return false;
		}
		
		mHealthGattReadDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if(!gatt.writeDescriptor(mHealthGattReadDescriptor)){
			Log.e(LOG_TAG, "set health CharacteristicNotification failure...");
			return false;
		}
		return true;
	}
	
    /**
     * Opens a GATT connection with autoConnect false and the vendor callback. Returns false only
     * if an exception is thrown; the rest of the setup happens asynchronously in the callback.
     */
    @Override
	protected boolean ConnectToRemoteDevice(String strBTAddress) 
	{
		try 
		{
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(strBTAddress);

			mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
    
	
    /**
     * Lazily creates the single shared instance. Once it exists the context argument is ignored;
     * with no instance yet, a null context returns null.
     */
    public static synchronized LEBluetoothManager_VendorRaw getInstance(
			Context context)
	{
		if (mManagerInstance_ventorRaw != null)
		{
			return mManagerInstance_ventorRaw;
		}

		if (context != null)
		{
			mManagerInstance_ventorRaw = new LEBluetoothManager_VendorRaw(
					context);

			return mManagerInstance_ventorRaw;
		}

		return null;
	}

	private static  LEBluetoothManager_VendorRaw mManagerInstance_ventorRaw = null;

	/**
	 * Returns the existing instance, or null before getInstance(Context) has created one; it never
	 * creates an instance itself.
	 */
	public static synchronized LEBluetoothManager_VendorRaw getInstance()
	{
		if (mManagerInstance_ventorRaw != null)
		{
			return mManagerInstance_ventorRaw;
		}
		return null;
	}
    
    protected LEBluetoothManager_VendorRaw(Context mContext)
	{
		super(mContext);
	}
    private static final String LOG_TAG = "LEBluetoothManager_VendorRaw" ;

    @Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel()
	{
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW;
	}
    
    @Override
	protected int WriteData(byte[] Content)
	{
		// Forces no-response writes; confirmation comes from this class's write callback and its
		// flow control instead.
		if(mBluetoothGattWriteCharacteristic != null && mBluetoothGattWriteCharacteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
			mBluetoothGattWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		
		// Polls for up to 1000 × 10 ms, about ten seconds, for the handshake to finish. If it
		// never finishes, sending still goes ahead.
		for (int i = 0; i < 1000; i++)
		{
			if(m_CanSendData == true)
			{
				Log.w(LOG_TAG, " >>> now can send data...");
				break;
			}
		
			try
			{
				Thread.sleep(10);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return -4;
			}
		}
		
		
		int MTU_SIZE = m_reliableBurstData.transmitSize();
		Log.i(LOG_TAG, "MTU_SIZE = " + MTU_SIZE);
		
		// The null check comes after the handshake wait, so a null payload still waits before
		// returning -1.
		if(Content == null)
			return -1;
		
		int iPackCount = 0;
		// Rounds up to whole chunks: 45 bytes with a transmit size of 20 gives (45+19)/20 = 3
		// chunks of 20, 20 and 5 bytes. An empty payload gives 0 chunks and returns 0 without
		// writing.
		iPackCount = (Content.length + MTU_SIZE - 1)/MTU_SIZE;
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattCharacteristic characteristic = mBluetoothGattWriteCharacteristic;
		
		if(gatt != null && characteristic != null)
		{
			synchronized (mBTWriteLock) 
			{
				int packIdx = 1;
				for (int uiSend = 0; uiSend < Content.length; uiSend += MTU_SIZE)
				{
					// Only the last chunk can be shorter than the transmit size, which is why
					// packIdx is compared with iPackCount.
					int iValidDataLen = packIdx == iPackCount ? Content.length - uiSend : MTU_SIZE;
					// Waits up to 600 × 10 ms per chunk for the flow control to accept data. The
					// check after the loop turns a timeout into -8.
					for (int i = 0; i < 600; i++)
					{
						if(m_reliableBurstData.canSendReliableBurstTransmit())
						{
							Log.w(LOG_TAG, " >>> now can send it...");
							break;
						}
						else
						{
							Log.w(LOG_TAG, " >>> can not send reliable data...");
							try
							{
								Thread.sleep(10);
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
								Thread.currentThread().interrupt();
								return -4;
							}
						}
					}

					if (!m_reliableBurstData.canSendReliableBurstTransmit())
					{
						Log.e(LOG_TAG, " >>> send reliable data fail...");
						return -8;
					}
					
					// AirPatch为了防止发送的数据丢失，采用回环校验的方式，故需要将要发送的数据缓存一份
					mCurrentWriteBlock = new byte[iValidDataLen];
					System.arraycopy(Content, uiSend, mCurrentWriteBlock, 0, iValidDataLen);
					
					// Cleared before each write so a stale true from an earlier chunk cannot pass
					// the check after the wait.
					mBTWriteFlag = false;

					
					Log.i(LOG_TAG, ">>> Ready to writeCharacteristic..."
									+ "size = " + mCurrentWriteBlock.length);

					if(!m_reliableBurstData.reliableBurstTransmit(mCurrentWriteBlock, characteristic))
					{
						Log.e(LOG_TAG, "[XXX]WriteData writeCharacteristic failure.");
						return -3;
					}
					try
					{
						// wait releases mBTWriteLock so onCharacteristicWrite can enter, set
						// mBTWriteFlag and notify. After 6 s without a callback the flag stays
						// false and the method returns -5.
						mBTWriteLock.wait(6000);
					} 
					catch (Exception e) 
					{
						Log.e(LOG_TAG, "mBTWriteLock wait interrupt 3: " + e.toString());
						e.printStackTrace();
						return -4;
					}

					if(mBTWriteFlag == false)
					{
						Log.e(LOG_TAG, "mBTWriteLock wait failure 3: ");
						return -5;
					}		
					packIdx ++;				
				}
				return 0;
			}
		}
		else
		{
			Log.e(LOG_TAG, "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
			return -2;
		}
		
	}
    

	
	// Stores an instance of BluetoothGattCallback to handle the various callbacks
	// that occur.
	protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback_Vendor();

	
	
	/**
	 * Used with m_descriptorWritedVector for descriptor bookkeeping; discovery resets the amount
	 * to 2 and clears the set.
	 */
	protected volatile int m_descriptorAmount = 2;
	
	protected Set<UUID> m_descriptorWritedVector = new HashSet<UUID>();
	protected volatile BluetoothGattCharacteristic mBluetoothGattAirPatchCharacteristic = null;
	protected volatile BluetoothGattDescriptor mBluetoothGattAirPatchDescriptor = null;
	protected static final UUID AIRPATCH_UUID = UUID.fromString("49535343-aca3-481c-91ec-d85e28a60318");
	
	protected ReliableBurstData m_reliableBurstData = new ReliableBurstData();	

    /**
     * Handshake counter from 0 to 4, shared by the notification and write callbacks. Only the
     * change from 3 to 4 sets m_CanSendData, and both are volatile so the polling writer thread
     * sees the updates.
     */
    private volatile int m_SendState = 0;
    private volatile boolean m_CanSendData = false;
}
