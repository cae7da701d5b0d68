/*
 * Variant of the BLE manager that sends each frame as one GATT reliable write: WriteData opens a
 * reliable-write transaction, writes the frame in 20-byte blocks, waits after each block for the
 * characteristic-write callback, then executes the transaction and waits for its completion
 * callback. The writer and ReliableGattCallback share mBTWriteFlag under mBTWriteLock: the
 * callback records the result and notifies, and the writer waits up to 3 seconds and reads the
 * flag. mBTReliableWriteLock keeps whole transactions from interleaving. A single instance lives
 * in a static field, created by the first getter call that has a context.
 */
package com.landicorp.liu.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationManagerBase;

/**
 * Reliable方式Manager实现
 */

@SuppressLint("NewApi")
public class LEBluetoothManager_Reliable extends LEBluetoothManager
{
    protected LEBluetoothManager_Reliable(Context context)
    {
        super(context);
    }

    private static LEBluetoothManager_Reliable mManagerInstance_Reliable = null;

    public static LEBluetoothManager getInstance()
    {
        return getReliableInstance();
    }

    public static synchronized LEBluetoothManager_Reliable getReliableInstance()
    {
        // Returns the existing instance or null; it never creates one.
        return (mManagerInstance_Reliable != null) ? mManagerInstance_Reliable : null;
    }

    public static LEBluetoothManager getInstance(Context context)
    {
        return getReliableInstance(context);
    }

    public static synchronized LEBluetoothManager_Reliable getReliableInstance(Context context)
    {
        // The first non-null context creates the instance, and later contexts are ignored.
        if (mManagerInstance_Reliable != null) {
            return mManagerInstance_Reliable;
        }
        if(context != null){
            mManagerInstance_Reliable = new LEBluetoothManager_Reliable(context);
            return mManagerInstance_Reliable;
        }else
            return null;
    }

    @Override
    public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel()
    {
        return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RELIABLE;
    }

    private static final String LOG_TAG = "LEBluetoothManager_Reliable";

    /**
     * Held for a whole WriteData transaction, so two frames cannot share one begin/execute pair.
     */
    protected final Object mBTReliableWriteLock = new Object();
    /**
     * Passed to connectGatt in ConnectToRemoteDevice, so the callbacks below are the ones that end
     * WriteData's waits.
     */
    protected final BluetoothGattCallback mGattCallback = new ReliableGattCallback();

    protected class ReliableGattCallback extends GattCallback
    {
        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.i(LOG_TAG, "LEBluetoothManager_Reliable onReliableWriteCompleted...");
            synchronized (mBTWriteLock) {
                // The transaction's success is taken straight from the completion status.
                mBTWriteFlag = (status == BluetoothGatt.GATT_SUCCESS);
                // Wakes WriteData, which waits on mBTWriteLock after executeReliableWrite.
                mBTWriteLock.notify();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status)
        {
            Log.i(LOG_TAG, "LEBluetoothManager_Reliable onCharacteristicWrite...");
            synchronized (mBTWriteLock) {
                // A block counts as written only with GATT_SUCCESS and a value equal to the block
                // just sent; equals on arrays compares identity, not contents.
                if (status == BluetoothGatt.GATT_SUCCESS
                        && characteristic.getValue().equals(mCurrentWriteBlock)) {
                    Log.i(LOG_TAG, "onCharacteristicWrite success...");
                    mBTWriteFlag = true;
                } else {
                    Log.e(LOG_TAG, "onCharacteristicWrite failure...");
                    mBTWriteFlag = false;
                }
                // Notifies on success and on failure, so the writer's wait ends at once instead of
                // running to its timeout.
                mBTWriteLock.notify();
            }
        }
    }

    @Override
    protected boolean ConnectToRemoteDevice(String mDevAddr) {
        try {
            // connectGatt with autoConnect false starts a direct connection and returns at once;
            // true here means only that the calls raised no exception, not that the link is up.
            mBluetoothDevice = mBluetoothAdapter
                    .getRemoteDevice(mDevAddr);
            mBluetoothGatt = mBluetoothDevice.connectGatt(
                    mContext, false, mGattCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *
     return
     0： 成功.
     -1：参数输入错误。
     -2：BluetoothGatt/BluetoothGattCharacteristic == null.
     -3：WriteCharacteristic方法返回false。
     -4：WriteCharacteristic过程发生异常。
     -5：其他错误。
     -6：BeginReliableWrite error!
     -7：ExecuteReliableWrite error!
     */
    protected int WriteData(byte[] data)
    {
        // A null frame fails before any transaction starts, while an empty array opens and
        // executes a transaction with no blocks.
        if (data == null)
            return -1;

        int nTotalNum = data.length;
        // Ceiling division by the 20-byte block size: 45 bytes give (45 + 19) / 20 = 3 blocks, of
        // 20, 20 and 5 bytes.
        int nBlocks = (nTotalNum + 20 - 1)
                / 20;

        // Copies the fields into locals so the whole write uses one gatt and one characteristic
        // even if the fields are replaced meanwhile.
        BluetoothGatt mBluetoothGatt = this.mBluetoothGatt;
        BluetoothGattCharacteristic mBluetoothGattWriteCharacteristic = this.mBluetoothGattWriteCharacteristic;

        if(mBluetoothGatt != null && mBluetoothGattWriteCharacteristic != null){
            synchronized (mBTReliableWriteLock){
                /**
                 * 初始化BeginReliableWrite
                 */
                if(!mBluetoothGatt.beginReliableWrite()){
                    Log.e(LOG_TAG, "[XXX] beginReliableWrite failure.");
                    return -6;
                }

                // mBTWriteLock is held across the loop; each wait releases it so the callbacks can
                // enter, set the flag and notify.
                synchronized (mBTWriteLock) {
                    for (int offset = 0, blockNum = 1; offset < data.length; offset += 20, blockNum++) {

                        // Only the last block can be shorter than 20 bytes.
                        int blockLen = (blockNum == nBlocks) ? data.length
                                - offset : 20;
                        // A fresh array for each block gives the callback's comparison a distinct
                        // object for every write.
                        mCurrentWriteBlock = new byte[blockLen];
                        System.arraycopy(data, offset, mCurrentWriteBlock, 0,
                                blockLen);

                        mBluetoothGattWriteCharacteristic.setValue(mCurrentWriteBlock);
                        Log.i(LOG_TAG, "Ready to writeCharacteristic...");
                        mBTWriteFlag = false;
                        if (!mBluetoothGatt.writeCharacteristic(mBluetoothGattWriteCharacteristic)) {
                            Log.e(LOG_TAG, "[XXX]WriteData writeCharacteristic failure.");
                            // A failed block write aborts the transaction so the blocks already
                            // queued are dropped.
                            mBluetoothGatt.abortReliableWrite(mBluetoothDevice);
                            return -3;
                        }

                        // wait write callback
                        try {
                            // After 3 seconds the wait ends even with no callback. The flag then
                            // stays false, as it was cleared before this block was written.
                            mBTWriteLock.wait(3000);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "mBTWriteLock wait interrupt : " + e.toString());
                            e.printStackTrace();
                            mBluetoothGatt.abortReliableWrite(mBluetoothDevice);
                            return -4;
                        }
                        // A false flag covers a failure status, a mismatched value and a wait that
                        // timed out.
                        if (mBTWriteFlag == false) {
                            Log.e(LOG_TAG, "mBTWriteLock wait failure...");
                            mBluetoothGatt.abortReliableWrite(mBluetoothDevice);
                            return -5;
                        }
                    }

                    /**
                    *
                    * executeReliableWrite();
                    */
                    mBTWriteFlag = false;
                    // A failed execute, an interrupted wait, a timeout and a failure status all
                    // return -7.
                    if(!mBluetoothGatt.executeReliableWrite()){
                        Log.e(LOG_TAG, "[XXX] executeReliableWrite failure.");
                        return -7;
                    }
                    try {
                        mBTWriteLock.wait(3000);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "mBTWriteLock wait interrupt : " + e.toString());
                        e.printStackTrace();
                        return -7;
                    }
                    if (mBTWriteFlag == false) {
                        Log.e(LOG_TAG, "[XXX] onReliableWriteCompleted failure.");
                        return -7;
                    }
                }
            }
        }
        else{
            Log.e(LOG_TAG, "[XXX]Write Data BluetoothGatt & BluetoothGattCharacteristic == null.");
            return -2;
        }

        // Reached only after every block was acknowledged and the completion callback reported
        // success.
        return 0;
    }
}
