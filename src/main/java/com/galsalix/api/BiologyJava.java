/*
 * Maps the native face library into Java through JNA, so each declared method calls the native
 * function of the same name. The create functions return int handles, and the detect, extract and
 * feature-length calls take a handle as their first argument. lj_fd_detect fills a results pointer
 * and a count.
 */
package com.galsalix.api;

import com.galsalix.entity.GetPath;
import com.galsalix.entity.LjFace;
import com.galsalix.entity.LjFeature;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * 生物探测接口,用于Java,c++中,然后调用生成的dll中的函数
 */
public interface BiologyJava extends Library {

	/**
	 * Resolved once, when the interface is first initialized.
	 */
	public static final String path = GetPath.getPath();
	/**
	 * The library is loaded at that same initialization, so a missing library fails on first use
	 * of bj.
	 */
	static final BiologyJava bj = Native.loadLibrary(path, BiologyJava.class);

	// 创建人脸检测器
	int lj_fd_create_detector(String path);

	// 销毁人脸检测器
	int lj_fd_destroy_detector(int id);

	// 创建人脸验证器
	int lj_fv_create_verifier(String path);

	// 销毁人脸验证器
	int lj_fv_destroy_verifier(int id);

	// 人脸检测
	int lj_fd_detect(int handle, int type, byte[] image, int width, int height,
			PointerByReference results, IntByReference count);

	// 人脸活体检测
	int lj_fd_biology_detect(int handle, int type, byte[] image, int width,
			int height, byte[] image2, int width2, int height2, LjFace ljface);

	// 释放检测结果
	int lj_fd_release_detect_result(PointerByReference result);

	// 提取人脸特征
	int lj_fv_extract_feature(int handle, int type, byte[] image,
			int width, int height, LjFace ljface, LjFeature lf);
	
	// 比较人脸特征得分
	float lj_fv_compare_features(LjFeature lf1, LjFeature lf2); 

	// 获取人脸特征的长度
	int lj_fv_get_feature_length(int handle);

	// 人脸特征转字符串
	int lj_feature_to_string(LjFeature lf, byte[] a);

	// 字符串转人脸特征
	LjFeature lj_string_to_feature(String astr, int len);
	
	int test();

}
