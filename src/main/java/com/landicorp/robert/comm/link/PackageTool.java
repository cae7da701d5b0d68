package com.landicorp.robert.comm.link;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Packer and unpacker of the framed link (see CommPackage). Packing numbers the frames on from the context's
 * number; data longer than the pack size goes out as several frames of full size, the last one shorter. Unpacking takes the frame after the last one taken, joins bodies
 * until a frame shorter than the pack size ends the data, and refuses repeats and broken frames.
 */
public class PackageTool implements IToolPack, IToolUnPack, IToolPackContext {

    public static final int FRAME_SUCCESS = 0;
    public static final int FRAME_FAIL = -1;
    public static final int FRAME_NOT_OVER = -10;
    public static final int FRAME_REPEAT = -11;

    private int packSize = 32767;
    private short packNum = 0;
    private final List<CommPackage> packs = new ArrayList<CommPackage>();
    private ByteArrayOutputStream joined = new ByteArrayOutputStream();
    private byte[] unpacked;

    @Override
    public void ResetContext() {
        packs.clear();
        joined = new ByteArrayOutputStream();
        unpacked = null;
        packNum = 0;
    }

    @Override
    public void SetPackSize(int size) {
        packSize = size > 0 ? size : 32767;
    }

    @Override
    public void SetPackNum(short num) {
        packNum = num;
    }

    @Override
    public short GetPackNum() {
        return packNum;
    }

    @Override
    public void PackData(byte packType, byte[] data) {
        packs.clear();
        byte[] all = data == null ? new byte[0] : data;
        int off = 0;
        while (true) {
            int len = Math.min(packSize, all.length - off);
            byte[] body = new byte[len];
            System.arraycopy(all, off, body, 0, len);
            off += len;
            packNum = (short) (packNum + 1);
            packs.add(new CommPackage(packType, packNum, body));
            // a frame shorter than the pack size ends the data; data filling whole frames ends with an empty one
            if (len < packSize) {
                break;
            }
        }
    }

    @Override
    public CommPackage GetPackByIndex(int index) {
        return index >= 0 && index < packs.size() ? packs.get(index) : null;
    }

    @Override
    public int AddPack(CommPackage pack) {
        if (pack == null || !pack.isValid()) {
            return FRAME_FAIL;
        }
        short num = pack.getFrameNumber();
        if (num == packNum) {
            return FRAME_REPEAT;
        }
        if (joined.size() > 0 && num != (short) (packNum + 1)) {
            return FRAME_FAIL;
        }
        packNum = num;
        byte[] body = pack.getFrameData();
        joined.write(body, 0, body.length);
        if (body.length == packSize) {
            return FRAME_NOT_OVER;
        }
        unpacked = joined.toByteArray();
        joined = new ByteArrayOutputStream();
        return FRAME_SUCCESS;
    }

    @Override
    public byte[] UnPackData() {
        return unpacked;
    }
}
