/*
 * Estimates a record count by walking variable-length entries from byte 6 and adding a term
 * derived from the file length; returns -1 for a null or non-regular file or a read failure inside
 * the loop.
 */
package com.gartetor.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileRecordCounter {

	public static long countEntries(File file) {
		if(null==file || !file.isFile()){
			return -1;
		}
		long cnt = -1;
		// entry sizes, indexed by bits 3-6 of each entry's first byte
		int[] sizeArr = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0,
				0 };
		int pos = 6;// entries start after the first 6 bytes
		byte[] buff = new byte[1];
		int entries = 0;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long fileLen = file.length();
			while (true) {
				raf.seek(pos);
				if (raf.read(buff, 0, 1) == 1) {
					// The mask keeps the index within 0 to 15 even for negative bytes; e.g. a
					// first byte of 0x40 gives index 8, size 5, so pos moves on by 6.
					pos += sizeArr[((buff[0] >> 3) & 0xf)] + 1;
					entries++;
				} else {
					cnt = (0!=fileLen?(fileLen-6)/650:0);
					break;
				}
			}
			// E.g. a 1306-byte file with 3 entries gives 1300 / 650 = 2, plus 60, so 62.
			cnt += entries * 20;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cnt;
	}
}
