package com.galsalix.entity;

import java.io.File;

public class GetPath {

	/**
	 * 获取生物探测dll的路径
	* @return String  
	 */
	public static String getPath() {
		// 获取路径 检查该路径下的dll文件是否存在
		String path = System.getProperty("catalina.home") + File.separator
				+ "dll" + File.separator + "BiologyDll" + ".dll";
		// With catalina.home unset, the path begins with "null".
		File directory = new File(path);
		if (!directory.exists()) { // 如果文件不存在
			// 改用应用的工作目录
			String path1 = System.getProperty("user.dir")
					+ File.separator + "dll" + File.separator + "BiologyDll" + ".dll";
			System.out.println(path1);
			File directory1 = new File(path1);
			if (!directory1.exists()) { // 如果文件依然不存在
				// 最后使用固定路径
				// Returned without checking that it exists, so a missing library shows up only
				// when it is loaded.
				path = "D:\\TestFace\\BiologyDll";
			} else {
				path = path1;
			}
		}
		return path;
	}
}
