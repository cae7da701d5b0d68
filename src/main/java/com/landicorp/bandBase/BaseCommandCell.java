/*
 * Base for framed commands sent to a device and for checking the device's replies. A subclass
 * supplies CMDID and P1/P2 and fills map with tag-to-hex-value entries; toBytes encodes these as
 * TLV and wraps them in a frame with a length field, the end marker 0x03 and an XOR check byte.
 * parseRespFrame checks a reply laid out the same way, stores its data in respRawData and hands
 * off to processResponseData, or to processResponseDataNeedGoOn for a 0x9001 partial reply. Each
 * failure goes to onErrorListener instead. parseRespDataToMap reads respRawData, so it belongs
 * after a successful parse.
 */
package com.landicorp.bandBase;

import android.annotation.SuppressLint;
import android.util.Log;

import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.util.BERTLV;
import com.landicorp.util.TlvUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class BaseCommandCell {

    protected String CMDID; // 指令码


    protected int communicationTimeOut = 30 * 1000;

    /**
     * 如果有需要发送的原始数据[字符串格式]，不再需要处理格式，直接采用原始数据
     */
    public static final String TAG_RAW_SEND_DATA = "RAW_SEND_DATA";

    /**
     * Filled by parseRespDataToMap from respRawData.
     */
    protected Hashtable<String, BERTLV> mapRespData;

    /**
     * Bytes between the return code and the end marker of the last accepted reply; set only for
     * codes 0x9000 and 0x9001.
     */
    protected byte[] respRawData;

    /**
     * Maps each tag to a hex-string value. getRawData encodes every entry unless the raw-data key
     * is present.
     */
    protected HashMap<String, String> map;

    /**
     * Both must be set before toBytes: %02x writes a negative Byte as its unsigned value (0x80
     * gives "80") but writes a null one as the text "null".
     */
    protected Byte ucP1;
    protected Byte ucP2;

    @SuppressLint("DefaultLocale")
    public byte[] toBytes() {

        String rawData = getRawData();
        // The length field is the byte count of 2F00, CMDID, P1P2 and the data, written as four
        // decimal digits that are then sent as hex. So 5 data bytes give "0011", sent as bytes
        // 0x00 0x11, and parseRespFrame reads the field back the same way. This assumes CMDID is
        // four hex digits.
        String cmd = "4C42" + String.format("%04d", rawData.length() / 2 + 6)
                + "2F00" + CMDID + String.format("%02x%02x", ucP1, ucP2)
                + rawData + "03";
        // The LRC is the XOR of every frame byte up to and including the 0x03 marker, and it is
        // appended as the last byte.
        byte[] b = {calLrc(StringUtil.hexStr2Bytes(cmd))};
        cmd += StringUtil.byte2HexStr(b);
        return StringUtil.hexStr2Bytes(cmd);
    }

    private byte calLrc(byte[] rev) {
        byte result = 0;
        for (int i = 0; i < rev.length; i++) {
            result = (byte) (result ^ rev[i]);
        }
        return result;
    }

    public BaseCommandCell(String cMDID) {
        super();
        CMDID = cMDID;
        map = new HashMap<String, String>();
    }

    public void setP1(Byte ucP1) {
        this.ucP1 = ucP1;
    }

    public void setP2(Byte ucP2) {
        this.ucP2 = ucP2;
    }

    /**
     * HashMap order is unspecified, so with several tags their order in the frame is not fixed.
     * Meeting the raw-data key returns its value alone and drops any TLVs built so far and the
     * remaining entries.
     */
    private String getRawData() {
        Set<Map.Entry<String, String>> set = map.entrySet();
        Iterator<Map.Entry<String, String>> iter = set.iterator();
        String rawData = "";
        while (iter.hasNext()) {
            Map.Entry<String, String> element = iter.next();
            String Tag = element.getKey();
            String data = element.getValue();

            // 如果是原始数据，就不需要进行处理，直接返回即可
            if (Tag.equalsIgnoreCase(TAG_RAW_SEND_DATA)) {
                return data;
            }

            rawData += Tag;
            // The length is in BER form: under 128 bytes it is one byte, 128 to 254 bytes take
            // prefix 81, and 255 to 65534 bytes take prefix 82 with two bytes. For example, 200
            // bytes give "81C8" and 300 give "82012C".
            if ((data.length() / 2) < 128) {
                rawData += String.format("%02X", data.length() / 2);
            } else if ((data.length() / 2) < 255) {
                rawData += "81" + String.format("%02X", data.length() / 2);
            } else if ((data.length() / 2) < 65535) {
                rawData += "82"
                        + String.format("%02X%02X",
                                (data.length() / 2) / 256 % 256,
                                (data.length() / 2) % 256);
            }
            rawData += data;
        }
        return rawData;
    }

    protected void processProgressMessage(String message) {

    }

    protected abstract void processResponseData();

    /**
     * The default for a 0x9001 partial reply only logs; subclasses override it to use respRawData.
     */
    protected void processResponseDataNeedGoOn() {
        Log.e("BaseCommandCell", "Nothing to Do");
    }

    protected void parseRespFrame(byte[] response) {
        // 12 bytes is the frame overhead, so shorter input cannot hold a whole frame.
        if (response.length < 12) {
            // 数据太短
            this.onErrorListener.onError(0XFFF1, parseErrCodeDsc(0XFFF1));
            return;
        }
        // The length bytes are read as decimal digits. Bytes 0x00 0x16 give 16, so the frame must
        // be 22 bytes, while 0x00 0x1A fails to parse and is reported as 0xFFF2.
        String m_strLen = String.format("%02X%02X", response[2] & 0XFF,
                response[3] & 0XFF);
        int m_frame_len;
        try {
            m_frame_len = Integer.parseInt(m_strLen) + 6;
        } catch (NumberFormatException e) {
            // 长度错误
            this.onErrorListener.onError(0XFFF2, parseErrCodeDsc(0XFFF2));
            return;
        }
        if (m_frame_len != response.length) {
            // 长度错误
            this.onErrorListener.onError(0XFFF2, parseErrCodeDsc(0XFFF2));
            return;
        }

        if ((response[0] == 'L') && (response[1] == 'B')) {
            if (response[4] != 'O') {
                // 格式不对
                this.onErrorListener.onError(0XFFF2, parseErrCodeDsc(0XFFF2));
                return;
            }
            if (response[response.length - 2] != 0x03) {
                // 结束符错误
                this.onErrorListener.onError(0XFFF2, parseErrCodeDsc(0XFFF2));
                return;
            }
            byte rev = response[response.length - 1];
            byte sva = calLrc(response);
            // rev ^ calLrc(response) is the XOR of every byte except the last. The message is
            // printed only on mismatch, and the LRC error is then reported.
            sva = (byte) (rev ^ sva);
            if (rev != sva) {
                System.out.println("Lrc Check Err Rev[" + rev + "] != Cal[ "
                        + sva + "]");
                this.onErrorListener.onError(0XFFF3, parseErrCodeDsc(0XFFF3));
                return;
            }

            String rawResponse = StringUtil.byte2HexStr(response);
            // Hex characters 12 to 15 are bytes 6 and 7, compared to CMDID without regard to case.
            String receivedCID = rawResponse.substring(12, 16);

            if (!(receivedCID.equalsIgnoreCase(CMDID))) {
                // CMDID不匹配
                this.onErrorListener.onError(0XFFF4, parseErrCodeDsc(0XFFF4));
                return;
            }

            // Big-endian return code from bytes 8 and 9; for example, 0x90 0x00 gives 0x9000.
            int retCode = (response[8] & 0XFF) * 256 + (response[9] & 0XFF);

            if (retCode == 0X9001) {
                // 处理被截取的数据帧
                byte[] dest = new byte[response.length - 12];
                System.arraycopy(response, 10, dest, 0, response.length - 12);
                respRawData = dest;
                processResponseDataNeedGoOn();
                return;
            }
            if (retCode != 0X9000) {
                // 处理成功码以外的数据
                this.onErrorListener.onError(retCode, parseErrCodeDsc(retCode));
                return;
            }
            // The data runs from index 10 up to the 0x03 marker; for example, a 20-byte frame
            // yields 8 bytes, from index 10 to 17.
            byte[] dest = new byte[response.length - 12];
            System.arraycopy(response, 10, dest, 0, response.length - 12);
            respRawData = dest;
            processResponseData();
        } else {
            // 帧头错误
            this.onErrorListener.onError(0XFFF2, parseErrCodeDsc(0XFFF2));
        }
    }

    /**
     * Replaces mapRespData with the TLVs parsed from respRawData and returns it.
     */
    protected Hashtable<String, BERTLV> parseRespDataToMap() {
        mapRespData = TlvUtils.parseTLV(respRawData);
        return mapRespData;
    }

    /**
     * Maps device codes in the 0x8E00 range and the local frame codes 0xFFF1 to 0xFFF4 to Chinese
     * text. Any other code, including unlisted return codes passed in from parseRespFrame, gets
     * the same text as 0x8E00.
     */
    String parseErrCodeDsc(int code) {
        String ret;
        switch (code) {
        case 0X8E00:
            ret = "读卡器错误";
            break;
        case 0X8E01:
            ret = "帧格式错";
            break;
        case 0X8E02:
            ret = "LRC校验错";
            break;
        case 0X8E03:
            ret = "CMD指令错";
            break;
        case 0X8E04:
            ret = "参数错";
            break;
        case 0X8E05:
            ret = "数据域错";
            break;
        case 0X8E06:
            ret = "LE错";
            break;
        case 0X8E10:
            ret = "用户操作超时";
            break;
        case 0X8E11:
            ret = "用户取消";
            break;
        case 0X8E12:
            ret = "上位机取消";
            break;
        case 0X8E20:
            ret = "文件系统出错";
            break;
        case 0X8E22:
            ret = "文件不存在";
            break;
        case 0X8E23:
            ret = "文件读取完毕";
            break;
        case 0X8E50:
            ret = "卡片不在位";
            break;
        case 0X8E51:
            ret = "上电失败";
            break;
        case 0X8E60:
            ret = "更新固件断点位置错";
            break;
        case 0X8E61:
            ret = "更新固件初写入固件失败";
            break;
        case 0X8E62:
            ret = "更新固件初始化失败";
            break;
        case 0X8E53:
            ret = "未上电";
            break;
            
        case 0XFFF1:
            ret = "帧长度错";
            break;
        case 0XFFF2:
            ret = "帧格式错";
            break;
        case 0XFFF4:
            ret = "帧CMD错";
            break;
        case 0XFFF3:
            ret = "帧LRC校验错";
            break;
        default:
            ret = "读卡器错误";
            break;
        }
        return ret;
    }

    protected String mCharsetName = "GBK";

    /**
     * Called for every rejected reply. It must be set before parseRespFrame runs into an error, as
     * it is used without a null check.
     */
    public OnErrorListener onErrorListener = null;

}
