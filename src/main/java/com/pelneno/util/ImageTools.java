/*
 * Small bitmap file helpers: delete one image file, scale a bitmap to an exact size, and write a
 * bitmap as a full-quality JPEG, reporting success as a boolean.
 */
package com.pelneno.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：缩放、保存、删除
 */
public class ImageTools {

	/**
	 * 删除目录下的图片，文件不存在时什么也不做
	 */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		// A null or empty name returns before any File is built.
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		File file = new File(path, fileName);
		// Only a regular file is deleted, so a missing file or a directory is skipped; the delete
		// result is not checked.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 把图片以 JPEG 保存为 path/photoName.jpg，成功返回 true
	 */
	public static boolean savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		if (photoBitmap == null) {
			return false;
		}
		File dir = new File(path);
		// Missing directories are created; if that fails, opening the stream below throws and the
		// method returns false.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, photoName + ".jpg"));
			// Quality 100 is the highest JPEG setting; the method returns whatever compress
			// reports.
			return photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					// The stream is closed on every path, and a failure while closing is ignored.
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
