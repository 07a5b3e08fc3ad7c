/*
 * Runs the face pipeline end to end: it loads OpenCV, creates a detector and a verifier from one
 * model folder, turns two images into BGR byte buffers, detects faces in each, extracts a feature
 * from each first face, and prints the comparison score. Detection uses only the detector handle,
 * and extraction uses only the verifier handle.
 */
package com.galsalix.face;

import com.galsalix.api.BiologyJava;
import com.galsalix.entity.LjFace;
import com.galsalix.entity.LjFacePrimary;
import com.galsalix.entity.LjFeature;
import com.galsalix.entity.LjImageType;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class Test {

	public static void main(String[] args) {
		// 加载opencv
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
		FaceApi fa = new FaceApiImpl();

		// 获取当前信息
		String path_1 = System.getProperty("user.dir");
		// The same model folder feeds both the detector and the verifier.
		String path_2 = "D:\\TestFace\\models";
		System.out.println(path_2); // 模型文件的路径
		System.out.println(path_1);

		// 初始化检测器
		int handle = fa.LjCreateDetector(path_2);
		int handle_verifier = fa.LjCreateVerifier(path_2);
		System.out.println("句柄" + handle);
		// 读取图片来测试算法准确性
		String imgpath_1 = path_1 + File.separator + "img" + File.separator + "122.jpg";
		String imgpath_2 = path_1 + File.separator + "img" + File.separator + "123.jpg";

		// 第一张图片的相应的初始参数
		Mat m_1 = null;
		byte[] b_1 = null;

		// 第二张图片
		Mat m_2 = null;
		byte[] b_2 = null;

		try {
			// 读取第一张图片
			m_1 = Imgcodecs.imread(imgpath_1);
			// Forces 8-bit, 3-channel pixels so the buffer matches the LJ_IMAGE_BGR8UC3 code sent
			// with it; imread already yields BGR channel order.
			m_1.convertTo(m_1, CvType.CV_8UC3);
			// One byte per channel per pixel, so 640x480 with 3 channels gives 921600 bytes;
			// imread returns an empty Mat for an unreadable file, which gives a zero-length buffer
			// instead of an exception.
			b_1 = new byte[(int) (m_1.total() * m_1.channels())];
			m_1.get(0, 0, b_1);

			// 读取第二张图片
			m_2 = Imgcodecs.imread(imgpath_2);
			m_2.convertTo(m_2, CvType.CV_8UC3);
			b_2 = new byte[(int) (m_2.total() * m_2.channels())];
			m_2.get(0, 0, b_2);

		} catch (Exception e) {
			e.printStackTrace();
			// Stops here so the later width, height and buffer reads never meet null.
			System.exit(1);
		}

		int img_type = LjImageType.LJ_IMAGE_BGR8UC3.getValue();

		// 检测单张照片的人脸数量与特征值
		// 创建第一张照片的人脸集合
		// 解析照片
		List<LjFace> listface = fa
				.LjDetect(handle, img_type, b_1, m_1.width(), m_1.height());
		System.out.println("人脸数量" + listface.size());
		// The first detected face is used below, so an empty list must end the run.
		if (listface.isEmpty()) { // 没有人脸就无法提取特征值
			System.out.println("未检测到人脸: " + imgpath_1);
			System.exit(1);
		}
		// 创建LjFacePrimary对象
		LjFacePrimary ljfaceprimary = new LjFacePrimary();
		// 通过LjFace赋值
		ljfaceprimary.landmarks = listface.get(0).landmarks;
		ljfaceprimary.rect = listface.get(0).rect;

		long start_1 = new Date().getTime();
		// 提取第一张照片人脸的特征值
		LjFeature ljfeature_1 = fa.LjExtractFeature(handle_verifier,
				LjImageType.LJ_IMAGE_BGR8UC3.getValue(), b_1, m_1.width(),
				m_1.height(), listface.get(0));
		System.out.println("\ufffd\ufffd\u04bb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\u48fa" + (new Date().getTime() - start_1));

		// 创建第二个照片的人脸集合
		// 解析照片
		List<LjFace> listface_2 = fa.LjDetect(handle, img_type, b_2, m_2.width(),
				m_2.height());
		System.out.println("\ufffd\u06b6\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + listface_2.size());
		if (listface_2.isEmpty()) {
			System.out.println("未检测到人脸: " + imgpath_2);
			System.exit(1);
		}

		// 创建LjFacePrimary对象
		LjFacePrimary ljfaceprimary_2 = new LjFacePrimary();
		// 通过LjFace赋值
		ljfaceprimary_2.landmarks = listface_2.get(0).landmarks;
		ljfaceprimary_2.rect = listface_2.get(0).rect;

		// Both detections are done, and extraction uses only the verifier handle, so the detector
		// is released before the second extraction.
		BiologyJava.bj.lj_fd_destroy_detector(handle);

		long start_2 = new Date().getTime();
		// 提取第二张照片人脸的特征值
		LjFeature ljfeature_2 = fa.LjExtractFeature(handle_verifier,
				LjImageType.LJ_IMAGE_BGR8UC3.getValue(), b_2, m_2.width(),
				m_2.height(), listface_2.get(0));
		System.out.println("\ufffd\u06b6\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + (new Date().getTime() - start_2));

		// 计算当前的人脸分数 判断相似度
		float score = fa.LjCompareFeature(ljfeature_1, ljfeature_2);
		System.out.println("\ufffd\u0236\u0537\ufffd\u05b5\ufffd\ufffd" + score);

	}

}
