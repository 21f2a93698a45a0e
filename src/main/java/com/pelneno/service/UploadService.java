/*
 * Uploads a file for a user to the file service and returns the server's numeric reply.
 */
package com.pelneno.service;

import android.content.Context;

import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.JiangaiUtil;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadService extends RuntimeExceptionServices {

	public static int uploadFile(Context context, long uid, File file) {
		// 0 is returned when the upload or the parsing throws.
		int result = 0;
		NameValuePair nvp1 = new BasicNameValuePair("uid", "" + uid);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/fileservice/upload";
			String json = CustomerHttpClient.postFile(url, file, nvp1);
			result = IntegerUtil.parseInt(json);
		} catch (Exception e) {
		}
		return result;
	}

}
