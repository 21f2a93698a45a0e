package com.pelneno.common;

import java.io.File;

/**
 * 配置常量
 */
public class ConfigConstant {

	/** 拍照、裁剪的临时图片目录，以 "/" 结尾；放在 java.io.tmpdir（应用的缓存目录）下，不需要 Context */
	public static final String TEMP_PATH = initTempPath();

	private static String initTempPath() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "jiangai_temp");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
