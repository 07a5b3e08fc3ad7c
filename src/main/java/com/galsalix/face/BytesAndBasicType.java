/*
 * Rebuilds little-endian 4-byte values into int and float.
 */
package com.galsalix.face;

public class BytesAndBasicType {

	/**
	 * 字节转基本数据类型
	 * 
	 * @function byteBE2Int：字节(in[0]为最低位)转int型
	 * @function byteBE2Float: 字节(in[0]为最低位)转float型
	 */

	public static int byteBE2Int(byte[] in) { // 这里只考虑了4字节的情况
		// The masks strip the sign extension of negative bytes; for example, {0xFF,0x01,0,0} gives
		// 0x1FF = 511.
		return (in[0] & 0xff) | (in[1] << 8 & 0xffff) | (in[2] << 16 & 0xffffff)
				| (in[3] << 24);
	}

	public static float byteBE2Float(byte[] in) { // 这里只考虑了4字节的情况
		int l = in[0];
		l &= 0xff;
		l |= in[1] << 8;
		l &= 0xffff;
		l |= in[2] << 16;
		l &= 0xffffff;
		l |= in[3] << 24;
		// The bits are reinterpreted, not converted.
		return Float.intBitsToFloat(l);
	}

}
