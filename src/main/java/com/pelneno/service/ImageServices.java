package com.pelneno.service;

/**
 * 照片地址：服务器上的照片路径加上尺寸等参数，调用处再在前面加上图片服务器地址
 */
public class ImageServices extends RuntimeExceptionServices {

	/**
	 * 指定尺寸的照片地址
	 * 
	 * @param path 照片路径
	 * @param width 宽
	 * @param height 高
	 * @param isCut 是否按尺寸裁剪
	 * @param isSmall 是否取缩略图
	 * @param isWatermark 是否加水印
	 * @return 没有照片时返回 ""
	 */
	public static String getPhotoUrl(String path, int width, int height, boolean isCut,
			boolean isSmall, boolean isWatermark) {
		if (path == null || path.length() == 0) {
			return "";
		}
		return toPath(path) + "?w=" + width + "&h=" + height + "&cut=" + (isCut ? 1 : 0)
				+ "&small=" + (isSmall ? 1 : 0) + "&mark=" + (isWatermark ? 1 : 0);
	}

	/**
	 * 原图地址
	 */
	public static String getPhotoUrlBig(String path) {
		if (path == null || path.length() == 0) {
			return "";
		}
		return toPath(path);
	}

	private static String toPath(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}
}
