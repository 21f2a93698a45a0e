/*
 * Turns string-array resources into profile text and region data, and keeps a once-per-day open
 * marker in SharedPreferences. Province and city arrays are parsed on first request into static
 * lists that later calls reuse. The per-province city map is built from the city list, which is
 * parsed first if needed. Dictionary lookups pick an entry of a resource array by position and
 * return an empty string on any failure. getDescStr and getMeili build display sentences from
 * these lookups, and isTodayFirstOpen works with doTodayFirstOpen to record the first open of the
 * day for the logged-in user.
 */
package com.pelneno.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelneno.bean.CityBean;
import com.pelneno.bean.ProvinceBean;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserUtils {
	/**
	 * Each USER_* constant is a string-array resource id that callers pass as userType to
	 * getUserDictStr, and the stored profile value is the index into that array.
	 */
	public static final int USER_WORKMONEY = R.array.income;//收入
	public static final int USER_CALLING = R.array.career;//职业
	public static final int USER_BODYBUILD_WOMEN = R.array.bodysize_women;//体型-女性
	public static final int USER_BODYBUILD_MAN = R.array.bodysize_man;//体型-男性
	public static final int USER_AUTO = R.array.auto;//本人汽车
	public static final int USER_EDUCATION = R.array.edu;//学历
	public static final int USER_HOUSE = R.array.house;//住房
	public static final int USER_NEEDBABY = R.array.wantchild;//要孩子
	public static final int USER_BLOOD = R.array.blood;//血型
	public static final int USER_HOBBY = R.array.hobby;//爱好
	public static final int USER_LOVE = R.array.love;//婚恋观
	public static final int USER_OTHERPLACE = R.array.remote;//异地恋
	public static final int USER_SEXFIRST = R.array.sexfirst;//什么时候有性生活
	public static final int USER_MARRIAGE = R.array.marriage;//什么时候去结婚
	public static final int USER_OTHERTYPE = R.array.othertype;//能接受什么样的男/女朋友
	public static final int USER_MEILI = R.array.buwei;//魅力部位
	
	/**
	 * Static, so one parsed copy is shared by all callers; initProvince and initCity replace these
	 * lists, and nothing here clears them.
	 */
	public static List<ProvinceBean> provinceList;
	public static List<CityBean> cityList;
	
	/**
	 * 得到用户省份列表。
	 * @param context
	 */
	public static List<ProvinceBean> getProvinceList(Context context){
		// Parses only on the first call; later calls return the same list object.
		if(provinceList == null)
			initProvince(context);
		return provinceList;
	}
	
	/**
	 * Maps a province id to the cities whose second field names that province; built by
	 * initProvinceCityMap from cityList.
	 */
	public static Map<Integer, List<CityBean>> provinceCityMap;
	
	/**
	 * 根据省份id得到城市列表。
	 * @param context
	 */
	public static List<CityBean> getCityList(Context context, int provinceId){
		if(provinceCityMap == null)
			initProvinceCityMap(context);
		// Returns null for a province id that has no cities.
		return provinceCityMap.get(provinceId);
	}
	
	/**
	 * 得到所有城市列表
	 * @param context
	 */
	public static List<CityBean> getAllCityList(Context context){
		if(cityList == null)
			initCity(context);
		return cityList;
	}
	
	/**
	 * 得到数据字典信息。
	 * @param context
	 * @param index
	 * @param userType
	 * @return
	 */
	public static String getUserDictStr(Context context, int index, int userType) {
		// Any failure, such as an index outside the array, gives an empty string instead of an
		// exception; e.g. on a three-entry array, index 2 returns the third entry and index 3
		// returns "".
		try{
			String[] datas = null;
			String result = "";
			datas = context.getResources().getStringArray(userType);
			if (datas != null) {
				result = datas[index];
			}
			return result;
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * 初始化省份。
	 * @param context
	 */
	public static void initProvince(Context context) {
		// Each entry has the form id_name split on '_'; entries that do not split into exactly two
		// fields are skipped, and a non-numeric id makes Integer.parseInt throw out of this
		// method.
		String[] province_s = context.getResources().getStringArray(R.array.province_str);
		provinceList = new ArrayList<ProvinceBean>();
		for(String pro_s : province_s){
			String[] pro_str = pro_s.split("_");
			if(pro_str.length == 2){
				ProvinceBean pb = new ProvinceBean();
				pb.setId(Integer.parseInt(pro_str[0]));
				pb.setName(pro_str[1]);
				provinceList.add(pb);
			}
		}
	}
	
	/**
	 * 初始化城市。
	 * @param context
	 */
	public static void initCity(Context context) {
		// Entries have the form cityId_provinceId_name, and only those that split into exactly
		// three fields are kept.
		String[] city_s = context.getResources().getStringArray(R.array.city_str);
		cityList = new ArrayList<CityBean>();
		for(String cit : city_s){
			String[] city_str = cit.split("_");
			if(city_str.length == 3){
				CityBean cb = new CityBean();
				cb.setCityId(Integer.parseInt(city_str[0]));
				cb.setProvinceId(Integer.parseInt(city_str[1]));
				cb.setName(city_str[2]);
				cityList.add(cb);
			}
		}
	}
	
	/**
	 * 基于省份初始化城市。
	 * @param context
	 */
	public static void initProvinceCityMap(Context context) {
		// Reuses the parsed city list and parses it only when it is absent or empty.
		if(cityList == null || cityList.size() == 0){
			initCity(context);
		}
		
		// Replaces any earlier map, so a repeat call rebuilds it from the current cityList.
		provinceCityMap = new HashMap<Integer, List<CityBean>>();
		
		if(cityList != null && cityList.size() != 0){
			for(CityBean cb : cityList){
				// Groups cities in cityList order; e.g. entries 101_1_A and 102_1_B both end up,
				// in that order, in the list under key 1.
				List<CityBean> provinceCities = provinceCityMap.get(cb.getProvinceId());
				if(provinceCities == null){
					provinceCities = new ArrayList<CityBean>();
					provinceCities.add(cb);
				}else{
					provinceCities.add(cb);
				}
				provinceCityMap.put(cb.getProvinceId(), provinceCities);
			}
		}
	}
	
	/**
	 * 获得省份名称。
	 * @param provinceId
	 * @param context
	 * @return
	 */
	public static String getProvinceName(Context context,int provinceId){
		try{
			// Looks up by position, not by the parsed id: provinceId 1 returns the first parsed
			// province. An id below 1 or a position past the end gives an empty string.
			if(provinceId >= 1){
				return getProvinceList(context).get(provinceId-1).getName();
			}
		}catch(Exception e){
			return "";
		}
		return "";
	}
	
	/**
	 * 获得城市名称。
	 * @param context
	 * @param cityId
	 * @return
	 */
	public static String getCityName(Context context,int cityId){
		try{
			if(cityId >= 1){
				// Looks up by the stored cityId (the first field of city_str), not by position.
				for(CityBean cb : getAllCityList(context)){
					if(cb.getCityId() == cityId) return cb.getName();
				}
			}
		}catch(Exception e){
			return "";
		}
		return "";
	}
	
	/**
	 * 得到省份列表。
	 * @param context
	 * @return
	 */
	public static String[] getProvinces(Context context) {
		// Names keep the order of getProvinceList, so index i of the array matches position i in
		// that list.
		List<ProvinceBean> listProv = getProvinceList(context);
		String[] provinces = new String[listProv.size()];
		for(int i = 0 ; i < listProv.size() ; i++){
			provinces[i] = listProv.get(i).getName();
		}
		return provinces;
	}
	
	/**
	 * 判断今天是否第一次 登陆，如果不是则返回 false。
	 * @param context
	 * @param userId
	 * @return
	 */
	public static boolean isTodayFirstOpen(Context context,long userId){
		boolean result = false;
		try {
			// last_login holds the TimeUtil.getNow10bit() value joined by '_' to the logged-in
			// user id; when it already matches, the result stays false.
			SharedPreferences setting = context.getSharedPreferences("user_login", 0);
			String sl = setting.getString("last_login", "");
			if(!sl.equals(TimeUtil.getNow10bit()+"_"+UserServices.getLoginUserId(context))){
				// The marker is written only when UserServices also reports a first login, and the
				// value is read back so the result is true only if that write took effect; any
				// exception gives false.
				if(UserServices.isTodayFirstLogin(context, userId)){
					result = doTodayFirstOpen(context,userId);
					sl = setting.getString("last_login", "");
					if(result && sl.equals(TimeUtil.getNow10bit()+"_"+UserServices.getLoginUserId(context))){
						result = true;
					}else{
						result = false;
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public static boolean doTodayFirstOpen(Context context,long user){
		boolean result = false;
		SharedPreferences setting = context.getSharedPreferences("user_login", 0);
		// commit() writes at once and reports success, which isTodayFirstOpen relies on when it
		// reads the value straight back. The key uses the logged-in user id from UserServices, not
		// the user argument.
		result = setting.edit().putString("last_login", TimeUtil.getNow10bit()+"_"+UserServices.getLoginUserId(context)).commit();
		return result;
	}
	
	
	public static String getDescStr(User user,Context context){
		String seek =  "我想找一个";
		if(user == null){
			return "我想找一个有缘的异性，快点联系我们吧";
		}else{
			boolean noDemand = true;
			// The fallback sentence is chosen only when the province, education and income ids are
			// all zero or below and stature is exactly 不限.
			if(user.getMtProvinceId() <= 0 && "不限".equals(user.getMtStature())
					&& user.getMtEducationId() <= 0
					&& user.getMtWorkMoneyId() <= 0){
				seek = "我想找一个有缘的异性，快点联系我们吧";
			}else{
				noDemand = false;
				
				if(user.getMtProvinceId() > 0){
					seek += "在"+getProvinceName(context, user.getMtProvinceId());
				}
				
				// Any non-empty stature, 不限 included, is printed as given; only an empty string
				// becomes 身高不限.
				if(!"".equals(user.getMtStature())){
					seek += "身高"+user.getMtStature()+"，";
				}else{
					seek += "身高不限，";
				}
				
				if(user.getMtEducationId() > 0){
					// The education and income ids are indexes into their resource arrays,
					// resolved through getUserDictStr, so an index outside the array leaves empty
					// text between the label and the comma.
					seek += "学历"+getUserDictStr(context, user.getMtEducationId(), USER_EDUCATION)+"，";
				}else{
					seek += "学历不限，";
				}
				
				if(user.getMtWorkMoneyId() > 0){
					seek += "收入最好在"+getUserDictStr(context, user.getMtWorkMoneyId(), USER_WORKMONEY)+"，";
				}else{
					seek += "收入不限，";
				}
			}
			
			// noDemand turns false only in the branch that listed requirements, so the closing
			// sentence is added only there.
			if(!noDemand){
				seek += "以上不是硬性要求，请联系我！";
			}
		}
		return seek;
	}
	
	/**
	 * 获得显示的魅力部位。
	 * @param list
	 * @param context
	 * @return
	 */
	public static String getMeili(List<Integer> list , Context context){
		String meili = "";
		// A null or empty list gives 保密; otherwise the texts are joined with full-width commas,
		// e.g. [0, 2] gives the first and third buwei entries separated by one comma.
		if(list == null || list.size() == 0){
			meili = "保密";
		}else{
			for(int i = 0 ; i < list.size() ; i++){
				meili += UserUtils.getUserDictStr(context, list.get(i), UserUtils.USER_MEILI);//获得文本信息。
				if(i < (list.size() - 1))
					meili += "，";
			}
		}
		return meili;
	}
	
}
