package com.galsalix.face;

public class BytesAndBasicType {

	/**
	 * 字节转基本数据类型
	 * 
	 * @function byteBE2Int：字节(in[0]为最低位)转int型
	 * @function byteBE2Float: 字节(in[0]为最低位)转float型
	 */

	public static int byteBE2Int(byte[] in) { // 这里只考虑了4字节的情况
		// Little-endian with four bytes required. For example, {0x01,0x02,0x00,0x00} gives 0x0201
		// = 513, and each mask strips sign extension from the lower bytes.
		int result = (int) ((long) (in[0] & 0xff) | (long) (in[1] << 8 & 0xffff)
				| (long) (in[2] << 16 & 0xffffff) | (long) (in[3] << 24));
		return result;
	}

	public static float byteBE2Float(byte[] in) { // 这里只考虑了4字节的情况
		float result = 0;
		int l;
		l = in[0];
		l &= 0xff;
		l |= ((long) in[1] << 8);
		l &= 0xffff;
		l |= ((long) in[2] << 16);
		l &= 0xffffff;
		l |= ((long) in[3] << 24);
		// Same byte order as byteBE2Int, read as IEEE 754 bits. For example, {0x00,0x00,0x80,0x3F}
		// gives 1.0f.
		result = Float.intBitsToFloat(l);
		return result;
	}

}
