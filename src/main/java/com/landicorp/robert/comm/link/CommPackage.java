package com.landicorp.robert.comm.link;

/**
 * One frame of the band's framed link: 0x02, frame type, frame number (2 bytes, big-endian), body length (2 bytes,
 * big-endian), body, a check byte (the XOR of type, number, length and body) and 0x03; the whole frame is the body
 * plus 8 bytes. Types: 'A' (65) ACK, 'C' (67) cancel, 'D' (68) data, 'M' (77) message, 'N' (78) NAK.
 */
public class CommPackage {

    public static final byte[] COMMPACKTYPE = {65, 67, 68, 77, 78};
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    private final byte[] packData;

    /** A received frame as it came off the link. */
    public CommPackage(byte[] frame) {
        packData = frame == null ? new byte[0] : frame.clone();
    }

    /** Builds the frame of type, number and body. */
    public CommPackage(byte frameType, short frameNumber, byte[] body) {
        byte[] data = body == null ? new byte[0] : body;
        packData = new byte[data.length + 8];
        packData[0] = STX;
        packData[1] = frameType;
        packData[2] = (byte) (frameNumber >> 8);
        packData[3] = (byte) frameNumber;
        packData[4] = (byte) (data.length >> 8);
        packData[5] = (byte) data.length;
        System.arraycopy(data, 0, packData, 6, data.length);
        packData[packData.length - 2] = check(packData);
        packData[packData.length - 1] = ETX;
    }

    private static byte check(byte[] frame) {
        byte x = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            x ^= frame[i];
        }
        return x;
    }

    /** Whether the frame is whole: its marks, its length and its check byte agree. */
    public boolean isValid() {
        return packData.length >= 8 && packData[0] == STX && packData[packData.length - 1] == ETX
                && getFrameLength() + 8 == packData.length && check(packData) == packData[packData.length - 2];
    }

    public byte[] getPackData() {
        return packData.clone();
    }

    public byte getFrameType() {
        return packData.length > 1 ? packData[1] : 0;
    }

    public short getFrameNumber() {
        return packData.length > 3 ? (short) (((packData[2] & 0xFF) << 8) | (packData[3] & 0xFF)) : 0;
    }

    public int getFrameLength() {
        return packData.length > 5 ? ((packData[4] & 0xFF) << 8) | (packData[5] & 0xFF) : 0;
    }

    public byte[] getFrameData() {
        int len = Math.max(0, Math.min(getFrameLength(), packData.length - 8));
        byte[] body = new byte[len];
        System.arraycopy(packData, 6, body, 0, len);
        return body;
    }
}
