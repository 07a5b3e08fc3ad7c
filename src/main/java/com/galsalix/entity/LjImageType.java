/*
 * Maps image pixel layouts to the integer codes passed to native calls.
 */
package com.galsalix.entity;

public enum LjImageType {

	LJ_IMAGE_BGR8UC3(0), LJ_IMAGE_BGRA8UC4(1), LJ_IMAGE_GRAY8UC1(2);

	int value;

	LjImageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
