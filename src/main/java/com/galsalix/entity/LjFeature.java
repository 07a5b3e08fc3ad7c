/*
 * Holds a native face feature for JNA: a count followed by that many floats.
 */
package com.galsalix.entity;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 人脸特征数据结构
 */
public class LjFeature extends Structure implements Serializable{

	public static class ByValue extends LjFeature implements Structure.ByValue {
	}

	public int len;
	public float[] data;

	/**
	 * 空的人脸特征,data由调用者定长
	 */
	public LjFeature() {
	}

	/**
	 * 由本地返回的指针构造:先读len,按len给data定长后再读出
	* @param p 本地人脸特征的地址
	 */
	public LjFeature(Pointer p) {
		super(p);
		// len comes first, so offset 0 holds the count, and data is sized from it before read()
		// lays out and copies the structure; for example, 128 gives 128 floats.
		data = new float[p.getInt(0)];
		read();
	}

	/**
	 * 指定顺序
	* @return List<String>  
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("len", "data");
	}

	public static class ByRefence extends LjFeature implements
			Structure.ByReference {
	}
}
