/*
 * Manages credit-based flow control for writing data over a BLE GATT connection.
 * initializeReliableBurstTransmit binds the gatt and a control characteristic and turns on its
 * notifications. enableReliableBurstTransmit and BurstTransmit_0x24 then write one-byte commands
 * to that characteristic. decodeReliableBurstTransmitEvent parses packets from the peer: a 0x03
 * packet resets the state, and a 0x24 packet adds credits and sets the payload size. Senders check
 * canSendReliableBurstTransmit, then call reliableBurstTransmit, which spends one credit per
 * accepted write. All state is read and changed under m_lockObject.
 */
package com.landicorp.ble.flowcontrol;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.landicorp.robert.comm.setting.BleCommParam;

import java.lang.ref.WeakReference;
import java.util.UUID;

@SuppressLint("NewApi")
public class ReliableBurstData
{
	private static final String m_version = "0.9";
	private static final String LOG_TAG = "ReliableBurstData";
	/**
	 * Expands "2902" through uuidFromStr into the full 128-bit Bluetooth base UUID of the Client
	 * Characteristic Configuration Descriptor, which initializeReliableBurstTransmit writes to
	 * enable notifications.
	 */
	protected static final UUID STANDARD_DESCRIPTION_UUID = uuidFromStr("2902");
	protected static final String PREFIX = "0000";
	protected static final String POSTFIX = "-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Payload bytes per write; starts at 20, which is the default 23-byte ATT MTU minus its 3-byte
	 * header, and a 0x03 packet sets it back to 20.
	 */
	private volatile int m_transmitSize = 20;
	/**
	 * Number of writes the peer currently allows: raised by 0x24 packets, lowered by one per
	 * accepted reliableBurstTransmit write, and zeroed by 0x03.
	 */
	private volatile int m_credits = 0;
	/**
	 * Credits added by the most recent 0x24 packet, kept only for the log line.
	 */
	private volatile int m_creditsAdd = 0;
	
	private BluetoothGatt m_bluetoothGatt = null;
	private BluetoothGattCharacteristic m_airPatchCharacteristic = null;
	private BluetoothGattDescriptor m_airPatchDescriptor = null;
	
	private WeakReference<ReliableBurstDataDelegate> m_delegate = new WeakReference<ReliableBurstDataDelegate>(null);
	
	private Object m_lockObject = new Object();
	
	public ReliableBurstData()
	{
		
	}
	
	public ReliableBurstData(ReliableBurstDataDelegate delegate)
	{
		m_delegate = new WeakReference<ReliableBurstDataDelegate>(delegate);
	}
	
	public int transmitSize()
	{
		synchronized (m_lockObject)
		{
			return m_transmitSize;
		}
	}
	
	/**
	 * Credits are not checked here, so the count goes below zero if this is called while
	 * canSendReliableBurstTransmit returns false.
	 */
	public boolean reliableBurstTransmit(byte[] data, BluetoothGattCharacteristic writeCharacteristic)
	{
		synchronized (m_lockObject)
		{
			// Returns false without writing until initializeReliableBurstTransmit has stored a
			// gatt.
			if(null != m_bluetoothGatt)
			{
				// The credit is spent only when writeCharacteristic accepts the write.
				writeCharacteristic.setValue(data);
				boolean written = m_bluetoothGatt.writeCharacteristic(writeCharacteristic);
				if(written)
					m_credits--;
				Log.w(LOG_TAG, "after write credit = " + m_credits);
				return written;
			}
			return false;
		}
		
	}
	
	public boolean canSendReliableBurstTransmit()
	{
		synchronized (m_lockObject)
		{
			if(m_credits > 0)
			{
				return true;
			}
			return false;
		}
		
	}
	
	public int decodeReliableBurstTransmitEvent(byte[] data, int head, int size, BleCommParam bleCommParam)
	{
		synchronized (m_lockObject)
		{
			//	return:
			//		0 -- 非burst数据包
			//		3 -- VALID_MSG_CONFIRM_S
			//		4 -- KEEP_ALIVE_AND_CREDITS
			
			//	error: < 0
			if(data == null)
			{
				return -1;
			}
			else if(head + size > data.length)
			{
				return -2;
			}
			else if(size < 2)
			{
				return -3;
			}
			 
			// Only packets whose first byte is 0 are flow-control packets; anything else returns 0
			// and leaves the state untouched.
			if(data[head] != 0)
			{
				return 0;
			}
	
			if(data[head + 1] == 3 ) // VALID_MSG_CONFIRM_S
			{
				{
					// A 0x03 confirm drops all remaining credits and the negotiated size, so
					// sending waits for the next 0x24.
					m_credits = 0;
					m_transmitSize = 20;
				}
				
				Log.d(LOG_TAG,"Recv 0x03");
				
				return 3;
			}
			else if(data[head + 1] == 0x24 )
			{
				Log.d(LOG_TAG,"Recv 0x24");
				// A 0x24 packet needs the two type bytes, two MTU bytes and one credit byte.
				if(size < 5)
				{
					return -3;
				}
				// Bytes 2 and 3 form a big-endian MTU, and the 3-byte ATT header is taken off it;
				// e.g. 0x00 0xF7 gives 247 - 3 = 244.
				int mtu = data[head + 2 ] << 8 & 0xFF00 | data[head + 3 ] & 0xFF ;
				mtu = mtu & 0xFFFF;
				mtu -= 3;
				
				// Results below 20 fall back to the default of 20, including 0 - 3 = -3.
				if(mtu < 20)
				{ 
					m_transmitSize = 20;
				}
				else
				{
					if(bleCommParam != null)
					{
						
						// A nonzero value from bleCommParam.XCP_getMtu() overrides the peer's MTU;
						// a zero result falls back to the peer's MTU.
						m_transmitSize = bleCommParam.XCP_getMtu();
						if(m_transmitSize == 0)
							m_transmitSize = mtu;
						
					}
					else
					{
						
						m_transmitSize = mtu;
						
					}
					
				}
							
				// The credit byte is read unsigned, so 0xFF adds 255, and new credits add to the
				// count instead of replacing it.
				m_creditsAdd = data[head + 4] & 0xFF;
				m_credits += m_creditsAdd;
				
				Log.e(LOG_TAG," credit = " + m_credits + "| add = " + m_creditsAdd + " | mtu = " + m_transmitSize);
				
				return 4;
			}
 			
			return 0;
		}
		
	}
	
	/**
	 * Accepts exactly four characters and returns null for any other length; e.g. "2902" becomes
	 * 00002902-0000-1000-8000-00805f9b34fb.
	 */
	protected static UUID uuidFromStr(String uuidStr)
	{
	    if (!uuidStr.matches(".{4}"))
	    	return null;

	    String uuidFix = PREFIX + uuidStr + POSTFIX;
	    return UUID.fromString(uuidFix);
	}
	
	public boolean initializeReliableBurstTransmit(BluetoothGatt gatt, BluetoothGattCharacteristic letReliableBurstChar)
	{
		synchronized (m_lockObject)
		{			
			
			// The gatt is stored before the checks below, so it stays set even when this method
			// returns false.
			m_bluetoothGatt = gatt;
			m_airPatchCharacteristic = letReliableBurstChar;
			// The default write type asks the peer for a write response.
			m_airPatchCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			m_airPatchDescriptor = letReliableBurstChar.getDescriptor(STANDARD_DESCRIPTION_UUID);
			if(null == m_airPatchDescriptor)
			{
				Log.e(LOG_TAG, "getDescriptor failure...");
				return false;
			}
			
			// Notifications need both the local switch and the descriptor write before the peer's
			// packets arrive.
			if(gatt.setCharacteristicNotification(letReliableBurstChar, true) == false)
			{
				Log.e(LOG_TAG, "setCharacteristicNotification failure...");
				return false;
			}
			
			m_airPatchDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						
			
			// writeDescriptor only queues the request, so true does not mean the peer has
			// confirmed it yet.
			if (gatt.writeDescriptor(m_airPatchDescriptor) == false)
			{
				Log.e(LOG_TAG, "setCharacteristicNotification failure...");
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Must follow initializeReliableBurstTransmit, because it uses the stored gatt and control
	 * characteristic.
	 */
	public boolean enableReliableBurstTransmit()
	{ 
		
		synchronized (m_lockObject)
		{
			m_airPatchCharacteristic.setValue(new byte[] { 0x03 });
			Log.d(LOG_TAG," ready to writeCharacteristic for airpatch 0x03");
			boolean result = m_bluetoothGatt.writeCharacteristic(m_airPatchCharacteristic);
			if(result == false)
			{
				Log.e(LOG_TAG," writeCharacteristic airpatch 0x03 failure.");
				return false;
			}
			Log.e(LOG_TAG," writeCharacteristic airpatch 0x03.");
			return true;
		}
	}
	
	/**
	 * Has the same precondition as enableReliableBurstTransmit and writes the one-byte 0x24
	 * command to the control characteristic.
	 */
	public boolean BurstTransmit_0x24()
	{
		synchronized (m_lockObject)
		{
			m_airPatchCharacteristic.setValue(new byte[] { 0x24 });
			Log.d(LOG_TAG," ready to writeCharacteristic for airpatch 0x24");
			if(false == m_bluetoothGatt.writeCharacteristic(m_airPatchCharacteristic))
			{
				Log.e(LOG_TAG," writeCharacteristic for airpatch 0x24 failure.");
				return false;
			}
			Log.e(LOG_TAG," writeCharacteristic for airpatch 0x24");
			return true;
		}
	}
	
	public static String version()
	{
		return m_version;
	}
	
	public boolean canDisconnect(){
		
		return true;
	}

}
