package com.galsalix.face;

import com.galsalix.entity.LjFace;
import com.galsalix.entity.LjFeature;

import java.util.List;

/**
 * 封装生物探测的函数接口
 */
public interface FaceApi {
	/**
	 * 创建检测器
	* @param String detectPath
	* @return int  
	 */
	public int LjCreateDetector(String detectPath);

	/**
	 * 销毁检测器
	* @param int detectorId
	* @return int  
	 */
	public int LjDestoryDectector(int detectorId);
	
	/**
	 * 创建验证器
	* @param String verifyPath
	* @return int  
	 */
	public int LjCreateVerifier(String verifyPath);
	/**
	 * 销毁验证器
	* @param int verifierId
	* @return int  
	 */
	public int LjDestoryVerifier(int verifierId);

	/**
	 * 人脸检测
	 * 
	* @param int detectorId,
	* @param int type: the type of image
	* @param byte[] image: the data of image
	* @param int width: the width of image
	* @param int height: the height of image
	* @return List<LjFace>  
	 */
	public List<LjFace> LjDetect(int detectorId, int type, byte[] image,
			int width, int height);
	
	/**
	 * 活体检测
	* @param int handle;  检测器句柄
	* @param int type;  图片的类型
	* @param byte[] lab_Data;  lab图片数据
	* @param int lab_Width;  lab图片宽
	* @param int lab_Height;  lab图片高
	* @param byte[] nir_Data;  nir图片数据
	* @param int nir_Width;  nir图片宽
	* @param int nir_Height;  nir图片高
	* @return LjFace
	 */
	public LjFace LjBiologyDetect(int handle, int type, byte[] lab_Data,
			int lab_Width, int lab_Height, byte[] nir_Data, int nir_Width,
			int nir_Height);
	
	/**
	 * 释放内存
	* @return int  
	 */
	public int LjReleaseDetectRsult();

	/**
	 * 人脸特征提取
	 * 
	* @param int handle: 验证器id
	* @param int type: the type of image
	* @param byte[] image: the data of image
	* @param int width: the width of image
	* @param int height: the height of image
	* @param LjFace face: the detected face
	* @return LjFeature  
	 */

	public LjFeature LjExtractFeature(int handle, int type, byte[] image,
			int width, int height, LjFace face);

	/**
	 * 人脸特征比对
	* @param LjFeature lf1
	* @param LjFeature lf2
	* @return float  
	 */
	public float LjCompareFeature(LjFeature lf1, LjFeature lf2);

	/**
	 * 由人脸特征导出来的字节流
	* @param LjFeature lj
	* @return byte[]  
	 */
	public byte[] FeatureToByte(LjFeature lj);

	/**
	 * 导出来的字节流用来解析成人脸相应的特征
	* @param byte[] ljb
	* @return LjFeature  
	 */
	public LjFeature ByteToFeature(byte[] ljb);
	
	/**
	 * 人脸相应的特征结构体转字符串
	* @param LjFeature lj
	* @return String  
	 */
	public String FeatureToString(LjFeature lj);
	
	/**
	 * 字符串转人脸相应的特征结构体
	* @param String str
	* @return LjFeature  
	 */
	public LjFeature StringToFeature(String str);

	/**
	 * 字节流转人脸特征结构体
	* @param byte[] ljb
	* @return LjFeature  
	 */
	public LjFeature C_ByteToFeature(byte[] ljb);

	/**
	 * 获取当前采集设备的列表
	* @return List<String>  
	 */
	public List<String> getDevice();


}
