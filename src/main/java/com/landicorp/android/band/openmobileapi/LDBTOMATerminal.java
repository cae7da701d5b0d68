package com.landicorp.android.band.openmobileapi;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.band.openmobileapi.interfaces.ILDTerminalService;
import com.landicorp.android.band.openmobileapi.service.OpenLogicalChannelResponse;
import com.landicorp.android.band.openmobileapi.service.SmartcardError;
import com.landicorp.android.band.services.LDDeviceOperatorServices;
import com.landicorp.android.band.services.LDSyncMessenger;
import com.landicorp.android.band.services.bean.LDExecApduOperator;
import com.landicorp.android.band.services.bean.LDGetDeviceConnectOperator;
import com.landicorp.android.band.services.bean.LDOpenDeviceSyncOperator;
import com.landicorp.android.band.services.bean.LDPowerOffSEOperator;
import com.landicorp.android.band.services.bean.LDPowerOnSEOperator;
import com.landicorp.android.band.services.bean.LDSetBTSpeedOperator;
import com.landicorp.util.ByteUtils;

import java.util.MissingResourceException;
import java.util.NoSuchElementException;

/**
 * Terminal over the band's secure element; every operation runs one operator synchronously through
 * an LDSyncMessenger bound to LDDeviceOperatorServices.
 */
public class LDBTOMATerminal implements ILDTerminalService {
    /**
     * Holds the response of the latest select, including a failed one, because it is assigned
     * before the status word is checked.
     */
    byte[] selectResponse;
    private static final String LOG_TAG = LDBTOMATerminal.class
            .getSimpleName();
    private Context mContext;
    private LDSyncMessenger mLDSyncMessenger;
    private CallBack mCallBack;
    /**
     * Forwards the bind result to mCallBack, and drops it when no callback was given.
     */
    private LDSyncMessenger.BindServiceListener mBindServiceListener = new LDSyncMessenger.BindServiceListener() {
        @Override
        public void onBindServiceSuccess() {
            if (mCallBack != null) {
                mCallBack.terminalConnectSuccess(LDBTOMATerminal.this);
            }
        }

        @Override
        public void onBindServiceFailed() {
            if (mCallBack != null) {
                mCallBack.terminalConnectFailed();
            }
        }
    };


    public LDBTOMATerminal(Context context, CallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
        mLDSyncMessenger = new LDSyncMessenger(mContext, LDDeviceOperatorServices.class);
    }

    public byte[] getSelectResponse() {
        return selectResponse;
    }

    /**
     * Connect to the terminal interface.
     */
    public void internalConnect() {
        Log.v(LOG_TAG, "internalConnect");
        // The outcome arrives through mBindServiceListener, not as a return value.
        mLDSyncMessenger.bindService(mBindServiceListener);
    }

    /**
     * Disconnect from the terminal interface.
     */
    public void internalDisconnect() {
        Log.v(LOG_TAG, "internalDisconnect");
        mLDSyncMessenger.unbindService();
    }

    /**
     * Send data to the terminal interface and receive response.
     *
     * @param data command sent to the terminal interface
     * @return response received from the terminal interface
     */
    public byte[] internalTransmit(byte[] data) {
        LDExecApduOperator operator = new LDExecApduOperator();
        operator.setSendApdu(data);
        mLDSyncMessenger.syncExecuteOperator(operator);
        return operator.getRecvApdu();
    }

    /**
     * Power on the secure element and open a logical channel with a MANAGE CHANNEL command.
     *
     * @return an opened logical channel
     */
    public OpenLogicalChannelResponse internalOpenLogicalChannel() {
        Log.v(LOG_TAG, "internalOpenLogicalChannel: default applet");
        // Every channel open powers the secure element on first; the ATR is not used here.
        powerSE();
        LDExecApduOperator operator = new LDExecApduOperator();
        // manage channel open command: 0x00, 0x70, 0x00, 0x00, 0x01, response: channel number followed by 0x9000
        operator.setSendApdu(commandManageChannel_open());
        mLDSyncMessenger.syncExecuteOperator(operator);
        byte[] openResponse = operator.getRecvApdu();
        // Only an exact three-byte reply is accepted: the channel number, then 90 00. For example,
        // {0x02, 0x90, 0x00} gives channel 2.
        if (openResponse == null ||
                openResponse.length != 3 || openResponse[1] != (byte) 0x90 || openResponse[2] != (byte) 0x00) {
            throw new MissingResourceException("Failed to open channel", "", "");
        }
        return new OpenLogicalChannelResponse(openResponse[0], openResponse);
    }

    public OpenLogicalChannelResponse internalOpenLogicalChannelSelectDefaultApplet() {
        Log.v(LOG_TAG, "internalOpenLogicalChannelSelectDefaultApplet");
        // Opening the channel also powers the element on; the select below goes out on that
        // channel.
        int channelNumber = internalOpenLogicalChannel().getChannel();
        // select default applet
        //  0x00, 0xA4, 0x04, 0x00, 0x00 ,response: 0x9000
        LDExecApduOperator operator = new LDExecApduOperator();
        operator.setSendApdu(commandSelectDefaultApplet(channelNumber));
        mLDSyncMessenger.syncExecuteOperator(operator);
        selectResponse = operator.getRecvApdu();
        // Only the last two bytes must be 90 00, so any response data before the status word is
        // accepted.
        if (selectResponse == null || (selectResponse.length < 2)
                || (selectResponse[selectResponse.length - 2] != (byte) 0x90)
                || (selectResponse[selectResponse.length - 1] != (byte) 0x00)) {
            // not a success message -> close channel
            operator = new LDExecApduOperator();
            // Close the channel that was just opened before throwing, so a failed select does not
            // keep it open; the element stays powered on.
            operator.setSendApdu(commandManageChannel_close(channelNumber));
            mLDSyncMessenger.syncExecuteOperator(operator);
            throw new NoSuchElementException("Failed to select Default AID");
        }
        return new OpenLogicalChannelResponse(
                channelNumber, selectResponse);
    }

    public OpenLogicalChannelResponse internalOpenLogicalChannel(byte[] aid) {
        Log.v(LOG_TAG, "internalOpenLogicalChannel: AID = " + ByteUtils.byteArray2HexString(aid));
        int channelNumber = internalOpenLogicalChannel().getChannel();
        // select command
        //  0x00, 0xA4, 0x04, 0x00, Lc<AID> ,response: 0x9000
        LDExecApduOperator operator = new LDExecApduOperator();
        // The channel is opened before the select, so a select failure must close it again below.
        operator.setSendApdu(commandSelect(channelNumber, aid));
        mLDSyncMessenger.syncExecuteOperator(operator);
        selectResponse = operator.getRecvApdu();

        // check for status word 0x9000
        if (selectResponse == null || (selectResponse.length < 2)
                || (selectResponse[selectResponse.length - 2] != (byte) 0x90)
                || (selectResponse[selectResponse.length - 1] != (byte) 0x00)) {
            // not a success message -> close channel
            operator = new LDExecApduOperator();
            operator.setSendApdu(commandManageChannel_close(channelNumber));
            mLDSyncMessenger.syncExecuteOperator(operator);
            throw new NoSuchElementException("Failed to select AID");
        }
        return new OpenLogicalChannelResponse(
                channelNumber, selectResponse);
    }

    /**
     * Close a specific logical channel with a MANAGE CHANNEL close command
     * and power off the secure element.
     *
     * @param channelNumber number of the channel to be closed; negative values are ignored
     */
    public void internalCloseLogicalChannel(int channelNumber) {
        Log.v(LOG_TAG, "internalCloseLogicalChannel: " + channelNumber);
        // Negative numbers send nothing and leave the element powered on.
        if (channelNumber < 0) {
            return;
        }
        LDExecApduOperator operator = new LDExecApduOperator();
        operator.setSendApdu(commandManageChannel_close(channelNumber));
        mLDSyncMessenger.syncExecuteOperator(operator);
        // The element is powered off after every close, even when other channels are still open.
        powerOffSE();
    }

    private byte[] powerSE() {
        Log.v(LOG_TAG, "PowerOn SE");
        LDPowerOnSEOperator operator = new LDPowerOnSEOperator();
        mLDSyncMessenger.syncExecuteOperator(operator);
        return operator.getATR();
    }

    private void powerOffSE() {
        Log.v(LOG_TAG, "PowerOff SE");
        LDPowerOffSEOperator operator = new LDPowerOffSEOperator();
        mLDSyncMessenger.syncExecuteOperator(operator);
    }

    public void setBTSpeed(byte speedLevel) {
        LDSetBTSpeedOperator operator = new LDSetBTSpeedOperator();
        operator.setAutoSpeed(speedLevel, true);
        mLDSyncMessenger.syncExecuteOperator(operator);
    }

    @Override
    public OpenLogicalChannelResponse internalOpenLogicalChannel(byte[] seHandle, byte P2, SmartcardError error) {
        // A null seHandle selects the default applet; otherwise seHandle is used as the AID. Any
        // exception is stored in error, and null is returned.
        OpenLogicalChannelResponse response = null;
        try {
            if (seHandle == null) {
                response = internalOpenLogicalChannelSelectDefaultApplet();
            } else {
                response = internalOpenLogicalChannel(seHandle);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception at internalOpenLogicalChannel", e);
            error.set(e);
        }
        return response;
    }

    /**
     * Close a specific logical channel with a MANAGE CHANNEL close command
     * and power off the secure element.
     *
     * @param channelNumber number of the channel to be closed
     */
    @Override
    public void internalCloseLogicalChannel(int channelNumber, SmartcardError error) {
        internalCloseLogicalChannel(channelNumber);
    }

    /**
     * Send data to the terminal interface and receive response.
     *
     * @param data command sent to the terminal interface
     * @return response received from the terminal interface
     */
    @Override
    public byte[] internalTransmit(byte[] data, SmartcardError error) {
        return internalTransmit(data);
    }

    /**
     * Get the ATR of the inserted secure element.
     *
     * @return ATR of the inserted secure element
     */
    @Override
    public byte[] getAtr() {
        Log.v(LOG_TAG, "getAtr");
        // Each call powers the element on again to read the ATR.
        return this.powerSE();
    }

    /**
     * Check if the device is connected, trying to open it when it is not.
     *
     * @return true if the device is connected or could be opened, false otherwise
     */
    @Override
    public boolean isCardPresent() {
        // Reports whether the device is connected, not whether a card is inserted; if it is not
        // connected, one synchronous open is tried.
        boolean isConnect;
        LDGetDeviceConnectOperator operator = new LDGetDeviceConnectOperator();
        mLDSyncMessenger.syncExecuteOperator(operator);
        isConnect = operator.isConnected();
        Log.v(LOG_TAG, "isConnected:" +isConnect);
        if (!isConnect) {
            LDOpenDeviceSyncOperator connectOperator = new LDOpenDeviceSyncOperator();
            mLDSyncMessenger.syncExecuteOperator(connectOperator);
            isConnect = connectOperator.isSuccessResult();
        }
        return isConnect;
    }

    @Override
    public String getSeStateChangedAction() {
        return "org.simalliance.openmobileapi.LDBTOMATerminalEvent";
    }

    /**
     * Connect to the terminal interface.
     */
    @Override
    public void connect() {
        this.internalConnect();
    }

    /**
     * Disconnect from the terminal interface.
     */
    @Override
    public void disconnect() {
        this.internalDisconnect();
    }

    @Override
    public byte[] initSE() {
        // The speed level is set before power-on, and uninitSE sets level 2 after power-off.
        setBTSpeed((byte) 4);
        return powerSE();
    }

    @Override
    public void uninitSE() {
        powerOffSE();
        setBTSpeed((byte) 2);
    }

    @Override
    public byte[] simIOExchange(int channelNumber, String filePathStr, byte[] cmd, SmartcardError error) {
        return null;
    }

    /**
     * Bytes are 00 70 00 00 01: P1 and P2 are 0, so the card chooses the channel, and Le is 1 for
     * the one-byte channel number.
     */
    static byte[] commandManageChannel_open() {
        byte[] command = new byte[5];
        command[1] = (byte) 0x70;
        command[4] = 1;//((byte) 1) expected answer length is 1 byte.
        return command;
    }

    static byte[] commandManageChannel_close(int channelNumber) {
        // MANAGE CHANNEL CLOSE
        // channels 0-3: CLA = channel number; from channel 4 on: CLA = (channel - 4) | 0x40
        byte cla = (byte) (channelNumber < 4 ? channelNumber : channelNumber - 4 | 0x40);
        byte[] command = new byte[5];
        command[0] = cla;
        command[1] = (byte) 0x70;
        // P1 0x80 means close, and P2 names the channel; the command has no Lc or Le.
        command[2] = (byte) 0x80;
        command[3] = (byte) channelNumber;
        return command;
    }

    static byte[] commandSelect(int channelNumber, byte[] aid) {
        // channels 0-3: CLA = channel number; from channel 4 on: CLA = (channel - 4) | 0x40
        if (channelNumber >= 4) {
            // Channel 6 becomes (6 - 4) | 0x40 = 0x42.
            channelNumber = (channelNumber - 4) | 0x40;
        }

        byte[] select = new byte[5];
        select[0] = (byte) channelNumber;
        select[1] = (byte) 0xA4;
        select[2] = (byte) 0x04;
        // Lc is one byte, so the cast keeps only the low 8 bits of the AID length.
        select[4] = (byte) aid.length;

        // concat
        byte[] cmd = new byte[select.length + aid.length];
        System.arraycopy(select, 0, cmd, 0, select.length);
        // The AID follows the header directly, and no Le byte is appended.
        System.arraycopy(aid, 0, cmd, select.length, aid.length);
        return cmd;
    }

    static byte[] commandSelectDefaultApplet(int channelNumber) {
        // channels 0-3: CLA = channel number; from channel 4 on: CLA = (channel - 4) | 0x40
        if (channelNumber >= 4) {
            channelNumber = (channelNumber - 4) | 0x40;
        }

        // Lc stays 0 and no AID follows, which selects the default applet.
        byte[] select = new byte[5];
        select[0] = (byte) channelNumber;
        select[1] = (byte) 0xA4;
        select[2] = (byte) 0x04;

        // concat
        byte[] cmd = new byte[select.length];
        System.arraycopy(select, 0, cmd, 0, select.length);
        return cmd;
    }

    /**
     * Receives the result of binding the operator service.
     */
    public interface CallBack {
        public void terminalConnectSuccess(ILDTerminalService terminal);

        public void terminalConnectFailed();
    }
}
