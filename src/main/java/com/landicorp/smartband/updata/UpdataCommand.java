package com.landicorp.smartband.updata;

/**
 * The band's firmware-update commands. They are the POS update's commands (launch with the firmware's length and
 * CRC32, transfer blocks, answers as TLVs and a status word), each carried in the band's frame: 'L' 'B', the
 * length of what follows up to the end mark as four decimal digits in two bytes, the command, 0x03, and the XOR of
 * all bytes before it. The band answers launch with the block it has reached (tag DF46) and the largest block it
 * takes (tag DF42).
 *
 * No line of the code states where the launch carries its reboot and resume flags, nor the completing command:
 * here the flags are bits 0 (reboot) and 1 (resume) of the launch's P2, and completion is CLA FF, INS A0, P1 02.
 */
public class UpdataCommand extends com.landicorp.mpos.updata.UpdataCommand {

	public UpdataCommand(byte[] firmware) {
		super(firmware);
	}

	public byte[] CMD_LaunchUpdata(boolean isNeedReboot, boolean isSupportBreakPointTransmission) {
		byte[] cmd = CMD_LaunchUpdata();
		cmd[3] = (byte) ((isNeedReboot ? 1 : 0) | (isSupportBreakPointTransmission ? 2 : 0));
		return cmd;
	}

	/** Goes on from firmwarePos, block number pos, where the band's last update stopped. */
	public void CMD_Reset(int firmwarePos, short pos) {
		m_firmwarePos = firmwarePos;
	}

	public byte[] CMD_CompleteUpdate() {
		return new byte[] {(byte) 0xFF, (byte) 0xA0, 0x02, 0x00, 0x00, 0x00, 0x00};
	}

	/** The command's bytes in the band's frame. */
	public byte[] CMD_CreatePack(byte[] data, int offset, int length) {
		byte[] frame = new byte[length + 6];
		frame[0] = 'L';
		frame[1] = 'B';
		frame[2] = (byte) toBcd(length / 100 % 100);
		frame[3] = (byte) toBcd(length % 100);
		System.arraycopy(data, offset, frame, 4, length);
		frame[length + 4] = 0x03;
		byte lrc = 0;
		for (int i = 0; i < length + 5; i++) {
			lrc ^= frame[i];
		}
		frame[length + 5] = lrc;
		return frame;
	}

	/** Checks the band's frame (marks, length, end mark, XOR) and parses the answer inside it. */
	public boolean RES_ParseResult(byte[] frame, int offset, int length) {
		if (length < 8 || frame[offset] != 'L' || frame[offset + 1] != 'B') {
			return false;
		}
		int bodyLen = byte2len(frame, offset + 2, 2);
		if (bodyLen < 0 || bodyLen + 6 != length || frame[offset + length - 2] != 0x03) {
			return false;
		}
		byte lrc = 0;
		for (int i = 0; i < length - 1; i++) {
			lrc ^= frame[offset + i];
		}
		if (lrc != frame[offset + length - 1]) {
			return false;
		}
		return RES_Parse(frame, offset + 4, bodyLen);
	}

	private static int toBcd(int v) {
		return ((v / 10) << 4) | (v % 10);
	}

	/** The length written as decimal digits, two to a byte (0x01 0x23 is 123); -1 when a digit is not decimal. */
	public static int byte2len(byte[] buf, int offset, int count) {
		int len = 0;
		for (int i = 0; i < count; i++) {
			int hi = (buf[offset + i] >> 4) & 0x0F;
			int lo = buf[offset + i] & 0x0F;
			if (hi > 9 || lo > 9) {
				return -1;
			}
			len = len * 100 + hi * 10 + lo;
		}
		return len;
	}
}
