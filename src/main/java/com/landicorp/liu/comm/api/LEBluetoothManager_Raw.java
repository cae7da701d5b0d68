/*
 * Variant of the BLE manager that moves bytes without framing: a receive thread hands each block
 * from the read queue straight to onData, and a send handler on its own looper thread writes each
 * frame with WriteData and reports the outcome through onSend or onError. One instance is kept in
 * a static field, created by the first getter call that has a context. Both threads check the
 * shared mExit flag to stop.
 */
package com.landicorp.liu.comm.api;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.util.StringUtil;

public class LEBluetoothManager_Raw extends LEBluetoothManager
{
    protected LEBluetoothManager_Raw(Context context)
    {
        super(context);
    }

    private static LEBluetoothManager_Raw mManagerInstance_Raw = null;

    /**
     * Never creates an instance; it returns null until a getter with a context has run.
     */
    public static LEBluetoothManager getInstance()
    {
        return getRawInstance();
    }

    public static synchronized LEBluetoothManager_Raw getRawInstance()
    {
        Log.d(LOG_TAG, "LEBluetoothManager_Raw getInstance() " +
                mManagerInstance_Raw);
        return (mManagerInstance_Raw != null) ? mManagerInstance_Raw : null;
    }

    public static LEBluetoothManager getInstance(Context context)
    {
        return getRawInstance(context);
    }

    public static synchronized LEBluetoothManager_Raw getRawInstance(Context context)
    {
        Log.d(LOG_TAG, "LEBluetoothManager_Raw getInstance(context)");
        // The first call with a non-null context creates the instance, and later calls return it
        // and ignore their context; a null context before that yields null.
        if (mManagerInstance_Raw != null) {
            return mManagerInstance_Raw;
        }
        if (context != null) {
            mManagerInstance_Raw = new LEBluetoothManager_Raw(context);
            return mManagerInstance_Raw;
        }else
            return null;
    }

    protected void CreateRecvTask()
    {
        // A daemon thread does not keep the process alive; it runs RawRecvThread in place of the
        // base receive loop.
        mRecvThread = new RawRecvThread();
        mRecvThread.setDaemon(true);
        mRecvThread.setName("Robert.BTLE.RecvThread_Raw");
        mRecvThread.start();
    }

    protected void CreateSendTask()
    {
        // The handler is bound to this thread's looper, so every frame write runs on it in the
        // order posted.
        mSendThread = new HandlerThread("Robert.BTLE.SendThread_Raw");
        mSendThread.setDaemon(true);
        mSendThread.start();
        mSendHandler = new RawSendHandler(mSendThread.getLooper());
    }

    @Override
    public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel()
    {
        return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_RAW;
    }

    private static final String LOG_TAG = "LEBluetoothManager_Raw";


    protected class RawRecvThread extends RecvThread
    {
        protected RawRecvThread()
        {
            super();
        }

        @Override
        public void run()
        {
            // hands every received block on as is; posts a close notice on exit
            byte[] byTempArray = null;
            while (true)
            {
                // mExit is checked only after decrease returns, so a stop takes effect on the next
                // pass, and a block taken on that pass is dropped.
                byTempArray = mReadQueue.decrease();
                if (mExit) {
                    mHandoutNotifyQueue.increase(new HandoutNotify(
                            3, -1, -1, null));
                    break;
                }
                if (byTempArray != null) {
                    // Blocks are logged and passed on unparsed; null results are skipped and the
                    // loop goes on.
                    Log.i(LOG_TAG, "RawRecvThread: read " + StringUtil.byte2HexStr(byTempArray));
                    onData(byTempArray);
                }
            } // end while
        }
    }

    protected class RawSendHandler extends SendHandler
    {
        public RawSendHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once mExit is set, every message, including frames still queued, is discarded with
            // no callback.
            if (mExit) {
                Log.i(LOG_TAG, "SendHandler - mExit is true,return and loss all msgs");
                return;
            }
            byte[] byFrame = (byte[]) msg.obj;
            // Only messages with what equal to 68 carry a frame; any others are ignored.
            if (msg.what != 68) {
                return;
            }
            byte[] byFrameData = null;
            int nReqType = -1;
            switch (msg.what)
            {
                case 68:
                    nReqType = msg.what;
                    byFrameData = byFrame;
                    break;
            }

            // Pending handout notifications are cleared before each write, so only notices queued
            // after this frame remain.
            mHandoutNotifyQueue.clear();
            Log.i(LOG_TAG, "SendHandler - send frame data :" + StringUtil.byte2HexStr(byFrameData, true));

            int iRet = WriteData(byFrameData);

            // WriteData's result picks the callback: 0 calls onSend, codes -1 to -8 call onError
            // with code 9 and a matching message, and any other value calls neither.
            if (iRet == 0) {
                onSend();
            } else if (iRet == -1) {
                Log.e(LOG_TAG, "WriteData to Characteristics failure. Param error!");
                onError(9,
                        "Write Data error. Param error!");
            } else if (iRet == -2) {
                Log.e(LOG_TAG,
                        "WriteData to Characteristics failure. BluetoothGattWriteCharacteristic error!");
                onError(9,
                        "Write Data error. BluetoothGattWriteCharacteristic error!");
            }else if (iRet == -3) {
                Log.e(LOG_TAG,
                        "WriteData to Characteristics failure. WriteCharacteristic method error!");
                onError(9,
                        "Write Data error. WriteCharacteristic method error!");
            }else if(iRet==-4){
                Log.e(LOG_TAG,
                        "WriteData to Characteristics failure. WriteCharacteristic exception!");
                onError(9,
                        "Write Data error. WriteCharacteristic exception!");
            }else if(iRet==-5){
                Log.e(LOG_TAG,
                        "WriteData to Characteristics failure.");
                onError(9,
                        "Write Data error.");
            }else if(iRet==-6){
                Log.e(LOG_TAG,
                        "WriteData to Characteristics failure. BeginReliableWrite error!");
                onError(9,
                        "Write Data error. BeginReliableWrite error!");
            }else if(iRet==-7){
                Log.e(LOG_TAG,
                        "WriteData to Characteristics failure. ExecuteReliableWrite error!");
                onError(9,
                        "Write Data error. ExecuteReliableWrite error!");
            }else if (iRet == -8) {
                Log.e(LOG_TAG,
                        "WriteData to Characteristics failure. Creadit zero timeout!");
                onError(9,
                        "Write Data error. Creadit zero timeout!");
            }
        }
    }
}
