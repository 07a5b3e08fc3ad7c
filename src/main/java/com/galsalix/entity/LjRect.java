/*
 * JNA structure for a face bounding box in integer pixels; getFieldOrder fixes the native layout
 * as x, y, width, height.
 */
package com.galsalix.entity;

import com.sun.jna.Structure;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 人脸矩形框数据结构(像素)
 */
public class LjRect extends Structure implements Serializable {

	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * 指定顺序
	* @return List<String>  
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("x", "y", "width", "height");
	}
}
