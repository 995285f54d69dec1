/*
 * Turns byte buffers into text either by pairing bytes into UTF-16 units or by looking GB2312
 * double-byte codes up in a table resource. The table is read once into a static array that later
 * calls reuse.
 */
package elsarex;

import java.io.DataInputStream;
import java.io.InputStream;

public class GB2312Decoder {
	
	private static byte[] mapTable = null;

	
	// Reads each character as two bytes, low byte first.
	public static char[] bytesToChars(byte[] buffer, int initPos, int count) {
		if (buffer == null || buffer.length <= 0) return null;
		
		// A range past the end is clamped to the buffer; an odd count drops the last byte since
		// the result holds count/2 chars.
		if (initPos + count > buffer.length) {
			count = buffer.length - initPos;
		}
		
		char[] result = new char[count/2];
		for (int i=0; i<result.length; i++) {
			result[i] = (char)((buffer[initPos + 2 * i] & 0xFF) + ((buffer[initPos + 2 * i + 1] & 0xFF) << 8));
		}
		return result;
	}
	
	// Maps GB2312 double-byte codes through the bundled table; unmapped bytes become spaces.
	public static String decodeGB2312(byte[] buffer, int initPos, int count) {
		if (buffer == null || buffer.length <= 0) return null;
		
		InputStream is = null;
		
		char[] chars = new char[buffer.length];
		int len = 0;
		try {
			if (mapTable == null) {
				is = "AAA".getClass().getResourceAsStream("/data/GB2312_A1A1_F7FE.map");
				mapTable = new byte[15230];
				new DataInputStream(is).readFully(mapTable);
			}
		
			if (mapTable != null) {
				len = 0;
				for (int i=initPos; i<initPos + count && i<buffer.length; i++) {
					if (buffer[i] < 0 && i + 1 < initPos + count) {
						if (buffer[i] >= -95 && buffer[i] <= -9 && buffer[i+1] >= -95 && buffer[i+1] <= -2) {
							// Row and column count from 0xA1, rows above 8 move down by 6, and
							// each two-byte entry follows a two-byte offset. E.g. lead 0xB0, trail
							// 0xA1: row 15 becomes 9, column 0, index 2+2*(9*94)=1694.
							int order1 = buffer[i] + 256 - 161;
							int order2 = buffer[i+1] + 256 - 161;
							if (order1 > 8) {
								order1 -= 6;
							}
							int charAct = 2 + 2*(order1 * 94 + order2);
							chars[len++] = (char) ((mapTable[charAct] & 0xFF) + ((mapTable[charAct + 1] & 0xFF) << 8));						
						} else {
							chars[len++] = ' ';
						}
						// Skips the trail byte so it is not decoded again.
						i++;
					} else if (buffer[i] < 0) {
						chars[len++] = ' ';
						i++;
					} else if ((char)buffer[i] != '\r') {
						chars[len++] = (char)buffer[i];
					}
				}
			}						
			
		} catch (Exception e) {			
		}		
		
	
		try {
			if (is != null) is.close();
		} catch (Exception e) {			
		}
		
		// Only the filled part is returned, since two bytes may give one char and carriage returns
		// are dropped.
		return String.valueOf(chars,0,len);
	}
	
	public static String bytesToString(byte[] buffer, int initPos, int count) {
		if (buffer == null || buffer.length <= 0) return null;
		
		char[] chars = bytesToChars(buffer, initPos, count);
		return String.valueOf(chars, 0, chars.length);
	}
}
