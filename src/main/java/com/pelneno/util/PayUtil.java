/*
 * Maps a numeric use type and payment amount to display labels, and keeps four payer fields (bank
 * card number, ID card number, phone number and name) as strings in the private "pay_setting"
 * SharedPreferences file. Each setter writes one key, and the matching getter reads that same key.
 * A getter returns an empty string until its setter has run.
 */
package com.pelneno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：支付相关工具包
 * 
 */
public class PayUtil {
	
	public static String getServiceName(int usetype){
		
		// Any usetype other than 1 or 2 matches no branch and returns this empty string.
		String serviceName = "";
		if(usetype == 1){
			serviceName = "金币";
		} else if(usetype == 2){
			serviceName = "会员服务";
		}
		
		return serviceName;
		
	}
	
	public static String getServiceDesc(int usetype, int amount){
		
		String serviceDesc = "";
		
		// Labels exist only for listed (usetype, amount) pairs; for example usetype 1 with amount
		// 50 gives "600个", while usetype 1 with amount 198 matches nothing and returns the empty
		// string.
		if(usetype == 1){		
			if(amount == 100){
				serviceDesc = "1300个";
			} else if(amount == 50){
				serviceDesc = "600个";
			} else if(amount == 30){
				serviceDesc = "300个";
			} else if(amount == 10){
				serviceDesc = "80个";
			} 
		} else if(usetype == 2){
			// Type 2 accepts 198 but not 10, unlike type 1.
			if(amount == 100){
				serviceDesc = "100天";
			} else if(amount == 50){
				serviceDesc = "30天";
			} else if(amount == 30){
				serviceDesc = "7天";
			} else if(amount == 198){
				serviceDesc = "1年";
			}
		}
		
		return serviceDesc;

		
		
	}
	
	/**
	 * 将银行卡号保存到本地
	 * @param bankCardNo
	 * @param context
	 */
	public static void setBankCardNo(String bankCardNo, Context context){
		
		SharedPreferences paySP = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE);
		// commit() writes synchronously before returning, so a getter called right after sees the
		// new value; the key "bankNo" must match the one read in getBankCardNo.
		paySP.edit().putString("bankNo", bankCardNo).commit();
		
	}
	
	/**
	 * 保存身份证号到本地
	 * @param IDCardNo
	 * @param context
	 */
	public static void setIDCardNo(String IDCardNo, Context context){
		SharedPreferences paySP = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE);
		paySP.edit().putString("idcard", IDCardNo).commit();
	}
	
	/**
	 * 保存电话号码到本地
	 * @param phoneNo
	 * @param context
	 */
	public static void setPhoneNo(String phoneNo, Context context){
		SharedPreferences paySP = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE);
		paySP.edit().putString("phoneNo", phoneNo).commit();
	}
	
	/**
	 * 保存姓名到本地
	 * @param payName
	 * @param context
	 */
	public static void setPayName(String payName, Context context){
		SharedPreferences paySP = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE);
		paySP.edit().putString("name", payName).commit();
	}
	
	/**
	 * 获取本地保存的银行卡号
	 * @param context
	 * @return
	 */
	public static String getBankCardNo(Context context){
		
		SharedPreferences paySP = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE);
		// An absent key yields the empty-string default rather than null.
		return paySP.getString("bankNo", "");
		
		
	}
	
	/**
	 * 获取本地保存的身份证号
	 * @param context
	 * @return
	 */
	public static String getIDCardNo(Context context){
		SharedPreferences paySP = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE);
		return paySP.getString("idcard", "");
	}
	
	/**
	 * 获取本地保存的电话号码
	 * @param context
	 * @return
	 */
	public static String getPhoneNo(Context context){
		SharedPreferences paySP = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE);
		return paySP.getString("phoneNo", "");
	}

	
	/**
	 * 获取本地保存的姓名
	 * @param context
	 * @return
	 */
	public static String getPayName(Context context){
		SharedPreferences paySP = context.getSharedPreferences("pay_setting", Context.MODE_PRIVATE);
		return paySP.getString("name", "");
	}
	
}
