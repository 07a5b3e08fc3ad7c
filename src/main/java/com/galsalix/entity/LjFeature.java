package com.galsalix.entity;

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
	/**
	 * Left unsized: JNA cannot compute this struct's layout until data holds an array, normally
	 * len elements.
	 */
	public float[] data;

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
