/*
 * JNA structure for one facial key point, in float pixel coordinates laid out in memory as x then
 * y.
 */
package com.galsalix.entity;

import com.sun.jna.Structure;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 人脸关键点数据结构(像素)
 */
public class LjPonitf extends Structure implements Serializable {

	public float x;
	public float y;

	/**
	 * 指定顺序
	* @return List<String>  
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("x", "y");
	}
}
