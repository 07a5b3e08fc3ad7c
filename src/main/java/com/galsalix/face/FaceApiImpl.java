/*
 * Wraps the native biometric and device-listing libraries behind FaceApi. Detector and verifier
 * handles are plain ints that are created, used and destroyed through native calls. Detection
 * copies each native face record into a Java-owned LjFace. Feature extraction asks the verifier
 * for the feature size before allocating the output. Features convert to and from a
 * length-prefixed little-endian byte form or a native text form. The detectResult field is shared
 * by LjDetect and LjReleaseDetectRsult, so a release applies to the last detection on the same
 * instance.
 */
package com.galsalix.face;

import com.galsalix.api.BiologyJava;
import com.galsalix.api.DeviceList;
import com.galsalix.entity.LjFace;
import com.galsalix.entity.LjFeature;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 生物探测函数接口的实现,经BiologyJava调用BiologyDll,经DeviceList调用DeviceListDll
 */
public class FaceApiImpl implements FaceApi {

	// 设备名称缓冲区的长度
	private static final int DEVICE_NAME_LENGTH = 256;

	// 最近一次人脸检测的结果,由LjReleaseDetectRsult释放
	private final PointerByReference detectResult = new PointerByReference();

	@Override
	public int LjCreateDetector(String detectPath) {
		return BiologyJava.bj.lj_fd_create_detector(detectPath);
	}

	@Override
	public int LjDestoryDectector(int detectorId) {
		return BiologyJava.bj.lj_fd_destroy_detector(detectorId);
	}

	@Override
	public int LjCreateVerifier(String verifyPath) {
		return BiologyJava.bj.lj_fv_create_verifier(verifyPath);
	}

	@Override
	public int LjDestoryVerifier(int verifierId) {
		return BiologyJava.bj.lj_fv_destroy_verifier(verifierId);
	}

	@Override
	public List<LjFace> LjDetect(int detectorId, int type, byte[] image,
			int width, int height) {
		// A nonzero native status and a zero count both give an empty list.
		List<LjFace> faces = new ArrayList<>();
		IntByReference count = new IntByReference();
		if (BiologyJava.bj.lj_fd_detect(detectorId, type, image, width, height,
				detectResult, count) == 0) {
			Pointer result = detectResult.getValue();
			for (int i = 0; i < count.getValue(); i++) {
				// 复制到Java持有的内存,释放检测结果后依然可用
				LjFace face = new LjFace();
				// Record i starts at i * face.size() bytes into the native result array, and
				// read() then fills the Java fields from the copied bytes.
				face.getPointer().write(0,
						result.getByteArray((long) i * face.size(), face.size()),
						0, face.size());
				face.read();
				faces.add(face);
			}
		}
		return faces;
	}

	@Override
	public LjFace LjBiologyDetect(int handle, int type, byte[] lab_Data,
			int lab_Width, int lab_Height, byte[] nir_Data, int nir_Width,
			int nir_Height) {
		LjFace face = new LjFace();
		int result = BiologyJava.bj.lj_fd_biology_detect(handle, type, lab_Data,
				lab_Width, lab_Height, nir_Data, nir_Width, nir_Height, face);
		// Any nonzero status gives null rather than a partly filled face.
		return result == 0 ? face : null;
	}

	@Override
	public int LjReleaseDetectRsult() {
		return BiologyJava.bj.lj_fd_release_detect_result(detectResult);
	}

	@Override
	public LjFeature LjExtractFeature(int handle, int type, byte[] image,
			int width, int height, LjFace face) {
		// The verifier reports its feature length first, so data is allocated before the native
		// call fills it; a length of zero or less returns null without extracting.
		int len = BiologyJava.bj.lj_fv_get_feature_length(handle);
		if (len <= 0) {
			return null;
		}
		LjFeature lf = new LjFeature();
		lf.len = len;
		lf.data = new float[len];
		int result = BiologyJava.bj.lj_fv_extract_feature(handle, type, image,
				width, height, face, lf);
		// A nonzero extraction status gives null even though lf was already allocated.
		return result == 0 ? lf : null;
	}

	@Override
	public float LjCompareFeature(LjFeature lf1, LjFeature lf2) {
		return BiologyJava.bj.lj_fv_compare_features(lf1, lf2);
	}

	@Override
	public byte[] FeatureToByte(LjFeature lj) {
		// len与每个float各4字节,低位在前,与BytesAndBasicType的读法一致
		ByteBuffer buffer = ByteBuffer.allocate(4 + 4 * lj.len).order(
				ByteOrder.LITTLE_ENDIAN);
		// For len 3 the array holds 16 bytes: the count at 0..3, then float i at 4+4i..7+4i.
		buffer.putInt(lj.len);
		for (int i = 0; i < lj.len; i++) {
			buffer.putFloat(lj.data[i]);
		}
		return buffer.array();
	}

	@Override
	public LjFeature ByteToFeature(byte[] ljb) {
		LjFeature lf = new LjFeature();
		// Reads the count from bytes 0..3 and float i from bytes 4+4i up to 8+4i, the same slots
		// FeatureToByte writes; with len 2, the floats come from bytes 4..7 and 8..11.
		lf.len = BytesAndBasicType.byteBE2Int(Arrays.copyOfRange(ljb, 0, 4));
		lf.data = new float[lf.len];
		for (int i = 0; i < lf.len; i++) {
			lf.data[i] = BytesAndBasicType.byteBE2Float(Arrays.copyOfRange(ljb,
					4 + 4 * i, 8 + 4 * i));
		}
		return lf;
	}

	@Override
	public String FeatureToString(LjFeature lj) {
		// len与每个float至多各占16个字符
		byte[] text = new byte[(lj.len + 1) * 16];
		// The native call writes ASCII into text and returns how many bytes it used, so only that
		// prefix becomes the string; for len 128 the buffer is 2064 bytes.
		int length = BiologyJava.bj.lj_feature_to_string(lj, text);
		return new String(text, 0, length, StandardCharsets.US_ASCII);
	}

	@Override
	public LjFeature StringToFeature(String str) {
		// Passes the character count, which equals the byte count only for ASCII text.
		return BiologyJava.bj.lj_string_to_feature(str, str.length());
	}

	@Override
	public LjFeature C_ByteToFeature(byte[] ljb) {
		// Treats the bytes as the ASCII text that FeatureToString produces, not as the binary form
		// from FeatureToByte.
		return StringToFeature(new String(ljb, StandardCharsets.US_ASCII));
	}

	@Override
	public List<String> getDevice() {
		List<String> devices = new ArrayList<>();
		// One 256-byte native buffer is reused for every name, and getString(0) reads up to the
		// first NUL, so each call overwrites the previous name.
		Memory name = new Memory(DEVICE_NAME_LENGTH);
		// listDevices runs first to supply the count and the indices that getDeviceName uses;
		// cleartDevices runs only after every name has been read.
		int count = DeviceList.dl.listDevices();
		for (int i = 0; i < count; i++) {
			DeviceList.dl.getDeviceName(i, name, DEVICE_NAME_LENGTH);
			devices.add(name.getString(0));
		}
		DeviceList.dl.cleartDevices();
		return devices;
	}

}
