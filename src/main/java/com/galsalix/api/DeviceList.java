package com.galsalix.api;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.File;

/**
 * 枚举所有连接的相机设备，获取当前连接设备的信息。
 * 
 * @function listDevices: 枚举设备
 * @function getDeviceName: 获取连接设备名称
 * @function cleartDevices: 清除连接设备的缓存列表
 */
public interface DeviceList extends Library {
	public static final String path = System.getProperty("user.dir");
	/**
	 * Built from the working directory, so the process must start in the folder that contains lib.
	 */
	static final DeviceList dl = Native.loadLibrary(path
			+ File.separator + "lib" + File.separator + "DeviceListDll", DeviceList.class);

	int listDevices();

	void getDeviceName(int idx, Pointer name, int len);

	void cleartDevices();

}
