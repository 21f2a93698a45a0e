package com.pelneno.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelneno.jimo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载：内存缓存，可选文件缓存；在子线程下载，失败时保留默认图片
 */
public class ImageLoader {

	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * 显示图片
	 * 
	 * @param url 图片地址
	 * @param imageView 显示的控件
	 * @param isFileCache 是否同时保存到文件缓存
	 */
	public void displayImage(final String url, final ImageView imageView, final boolean isFileCache) {
		if (imageView == null) {
			return;
		}
		synchronized (memoryCache) {
			if (memoryCache.containsKey(url)) {
				imageView.setImageBitmap(memoryCache.get(url));
				return;
			}
		}
		imageView.setImageResource(R.drawable.no_pic); // 默认图片
		imageView.setTag(R.id.imageView, url);
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 控件已换成别的图片时不再显示
				if (msg.obj != null && url.equals(imageView.getTag(R.id.imageView))) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = getBitmap(url, isFileCache);
				if (bitmap != null) {
					synchronized (memoryCache) {
						memoryCache.put(url, bitmap);
					}
				}
				Message msg = uiHandler.obtainMessage();
				msg.obj = bitmap;
				msg.sendToTarget();
			}
		}).start();
	}

	private Bitmap getBitmap(String url, boolean isFileCache) {
		File file = new File(cacheDir, "img_" + Integer.toHexString(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && isFileCache) {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
