/*
 * Holds only a face's box and five landmarks as a JNA structure, with ByValue and ByReference
 * passing variants.
 */
package com.galsalix.entity;

import com.sun.jna.Structure;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 人脸简化数据结构(适用一个人脸)
 */
public class LjFacePrimary extends Structure implements Serializable {

	public LjRect rect;
	public LjPonitf[] landmarks = new LjPonitf[5];

	@Override
	protected List<String> getFieldOrder() {
		// This order sets the native layout.
		return Arrays.asList("rect", "landmarks");
	}
	
	public static class ByValue extends LjFacePrimary implements Structure.ByValue{}
	public static class ByReference extends LjFacePrimary implements Structure.ByReference{}
	
}
