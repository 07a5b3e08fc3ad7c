/*
 * Mirrors a native face result for JNA, whose byte layout follows getFieldOrder; ByValue and
 * ByRefence choose how it is passed.
 */
package com.galsalix.entity;

import com.sun.jna.Structure;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 人脸相应数据结构
 */
public class LjFace extends Structure implements Serializable{

	public static class ByValue extends LjFace implements Structure.ByValue {
	} 

	public LjRect rect;
	public float confidence;
	/**
	 * JNA needs a fixed-size array to lay out the structure, so all five slots exist up front.
	 */
	public LjPonitf[] landmarks = new LjPonitf[5];
	public int yaw;
	public int pitch;
	public int roll;
	public int id;
	public float quality;

	/**
	 * 指定顺序
	* @return List<String>  
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("rect", "confidence", "landmarks", "yaw", "pitch",
				"roll", "id", "quality");
	}

	public static class ByRefence extends LjFace implements
			Structure.ByReference {
	}
}
