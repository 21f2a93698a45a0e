/*
 * Wraps the message server endpoints as static calls that post form fields through
 * CustomerHttpClient and turn the text reply into an int, a long or a list of Messages. Each
 * network method catches exceptions from the request and returns a fallback (null, 0, -1 or false)
 * instead, so callers never see the error itself. Greetings run canSayHello first, then sayHello,
 * and a sayHello reply of 0 raises a per-day greeting count kept in the call_count preferences.
 * sayHelloNewThread and setUnReadMsgCountText run these calls on a worker thread and hand the
 * result to a Handler, which shows toasts, dialogs, alerts and the unread badge.
 */
package com.pelneno.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pelneno.activity.MainActivity;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.common.Commons;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.DialogUtil;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;
import com.pelneno.util.NotifyUtil;
import com.pelneno.util.TimeUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageServices extends RuntimeExceptionServices {

	public static final int MSG_TYPE_CALL = 0;
	public static final int MSG_TYPE_NORMAL = 1;
	public static final int MSG_TYPE_VOICE = 2;
	public static final int MSG_TYPE_QA = 3;

	/**
	 * Greeting type codes. sayHelloNewThread passes its callType through sayHello2 as the server's
	 * type field, and compares it with CALL_TYPE_CALL and CALL_TYPE_BOTTOM to pick the toast text.
	 */
	public static final int CALL_TYPE_LIKE = 1;
	public static final int CALL_TYPE_CALL = 2;
	public static final int CALL_TYPE_PK = 3;
	public static final int CALL_TYPE_BOTTOM = 4;
	public static final int CALL_TYPE_FROMNEARBY = 6;

	public static final int OK = 0;// 返回码，成功
	public static final int ERROR = -1;// 返回码，异常
	/**
	 * Reply codes from cancall and sayhello, which sayHelloNewThread maps to toasts or intercept
	 * dialogs. CALL_NEED_PAY has no branch there, so that reply shows nothing.
	 */
	public static final int CALL_MSG_ONLY_ONCE_PERDAY = 1;
	public static final int CALL_NEED_PAY = 2;
	public static final int CALL_DATUM_INTERCEPT = 3;
	public static final int CALL_PHOTO_INTERCEPT = 4;

	/**
	 * 获取所有信息列表
	 * 
	 * @return
	 */
	public static List<Messages> getAllMsgList(Context context, long uid) {
		// Stays null if the post or the parse throws, so callers must handle null as well as an
		// empty list.
		List<Messages> result = null;
		NameValuePair nvp1 = new BasicNameValuePair("uid", "" + uid);
		NameValuePair nvp2 = new BasicNameValuePair("page", "1");
		// Fetches page 1 with a page size of 1000, so one request returns at most that many
		// messages.
		NameValuePair nvp3 = new BasicNameValuePair("showsize", "1000");
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/getmsglist";
			String json = CustomerHttpClient.post(url, nvp1, nvp2, nvp3);
			// The anonymous TypeToken subclass keeps the List<Messages> element type, which Gson
			// needs at runtime.
			Type type = new TypeToken<List<Messages>>() {
			}.getType();
			result = (List<Messages>) JsonUtil.getList(json, type);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 分页获取信息列表
	 * 
	 * @return
	 */
	public static List<Messages> getMsgListByPage(Context context, long uid,
			int page) {
		List<Messages> result = null;
		NameValuePair nvp1 = new BasicNameValuePair("uid", "" + uid);
		NameValuePair nvp2 = new BasicNameValuePair("page", "" + page);
		// Pages hold 10 messages. The page number is sent unchanged, and getAllMsgList treats 1 as
		// the first page.
		NameValuePair nvp3 = new BasicNameValuePair("showsize", "" + 10);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/getmsglist";
			String json = CustomerHttpClient.post(url, nvp1, nvp2, nvp3);
			Type type = new TypeToken<List<Messages>>() {
			}.getType();
			result = (List<Messages>) JsonUtil.getList(json, type);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取信息总数
	 * 
	 * @return
	 */
	public static int getAllMsgCount(Context context, long uid) {
		// 0 is returned on failure, so an error looks the same as an empty inbox.
		int result = 0;
		NameValuePair nvp1 = new BasicNameValuePair("uid", "" + uid);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/getmsgcount";
			String json = CustomerHttpClient.post(url, nvp1);
			result = IntegerUtil.parseInt(json);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 获取信息具体条目
	 * 
	 * @param myid
	 * @param otherid
	 * @return
	 */
	public static List<Messages> getMessageDetails(Context context, long myid,
			long otherid) {
		List<Messages> result = null;
		NameValuePair nvp1 = new BasicNameValuePair("myid", "" + myid);
		NameValuePair nvp2 = new BasicNameValuePair("otherid", "" + otherid);
		NameValuePair nvp3 = new BasicNameValuePair("page", "1");
		// Only the first 10 entries of the conversation between myid and otherid are fetched,
		// since the page is fixed at 1.
		NameValuePair nvp4 = new BasicNameValuePair("showsize", "10");
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/getmsgdetaillist";
			String json = CustomerHttpClient.post(url, nvp1, nvp2, nvp3, nvp4);
			Type type = new TypeToken<List<Messages>>() {
			}.getType();
			result = (List<Messages>) JsonUtil.getList(json, type);
		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * @param context
	 * @param sendid
	 *            发送者的id
	 * @param recevid
	 *            接收者的id
	 * @param content
	 *            信息的内容
	 * @return
	 */
	public static int writeMsg(Context context, long sendid, long recevid,
			String content) {
		int result = ERROR;
		NameValuePair nvp1 = new BasicNameValuePair("sendid", "" + sendid);
		NameValuePair nvp2 = new BasicNameValuePair("recevid", "" + recevid);
		NameValuePair nvp3 = new BasicNameValuePair("content", content);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/writemsg";
			String json = CustomerHttpClient.post(url, nvp1, nvp2, nvp3);
			// Integer.parseInt throws on a non-numeric reply, which leaves result at ERROR.
			result = Integer.parseInt(json);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 发问题回复信息
	 * 
	 * @param context
	 * @param sendid
	 * @param recevid
	 * @param problemid
	 * @param content
	 * @return -1表示异常
	 */
	public static int writeQAMsg(Context context, long sendid, long recevid,
			int problemid, String content) {
		// Same value as ERROR. It is returned when the post throws or the reply is not a number.
		int result = -1;
		NameValuePair nvp1 = new BasicNameValuePair("sendid", "" + sendid);
		NameValuePair nvp2 = new BasicNameValuePair("recevid", "" + recevid);
		NameValuePair nvp3 = new BasicNameValuePair("problemid", String
				.valueOf(problemid));
		NameValuePair nvp4 = new BasicNameValuePair("answer", content);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/qaanswer";
			String json = CustomerHttpClient.post(url, nvp1, nvp2, nvp3, nvp4);
			result = Integer.parseInt(json);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 打招呼
	 * 
	 * @param context
	 * @param sendid
	 * @param recevid
	 * @return
	 */
	public static int sayHello(Context context, long sendid, long recevid) {
		int result = ERROR;
		NameValuePair nvp1 = new BasicNameValuePair("sendid", "" + sendid);
		NameValuePair nvp2 = new BasicNameValuePair("recevid", "" + recevid);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/sayhello";
			String json = CustomerHttpClient.post(url, nvp1, nvp2);
			result = Integer.parseInt(json);
			// Only a reply of 0 (OK) counts toward today's local greeting count. Other codes leave
			// call_count unchanged.
			if (result == 0) {
				setCallCountToday(context, sendid);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 打招呼
	 * 
	 * @param context
	 * @param sendid
	 * @param recevid
	 * @param type
	 *            加入喜欢调type=1 其它调type为2 或者其它
	 * @return
	 */
	public static int sayHello(Context context, long sendid, long recevid,
			int type) {
		int result = ERROR;
		NameValuePair nvp1 = new BasicNameValuePair("sendid", "" + sendid);
		NameValuePair nvp2 = new BasicNameValuePair("recevid", "" + recevid);
		// The type field is the only difference from the three-argument sayHello.
		NameValuePair nvp3 = new BasicNameValuePair("type", String
				.valueOf(type));
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/sayhello";
			String json = CustomerHttpClient.post(url, nvp1, nvp2, nvp3);
			result = Integer.parseInt(json);
			if (result == 0) {
				setCallCountToday(context, sendid);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 是否能打招呼
	 * 
	 * @param context
	 * @param sendid
	 * @param recevid
	 * @return 0表示能打招呼，-1表示异常
	 */
	public static int canSayHello(Context context, long sendid, long recevid) {
		// Stays ERROR on failure, so sayHello2 treats a failed check like a refusal and sends
		// nothing.
		int result = ERROR;
		NameValuePair nvp1 = new BasicNameValuePair("sendid", "" + sendid);
		NameValuePair nvp2 = new BasicNameValuePair("recevid", "" + recevid);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/cancall";
			String json = CustomerHttpClient.post(url, nvp1, nvp2);
			result = Integer.parseInt(json);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 极简的打招呼方式，如果能打招呼就打
	 * 
	 * @param context
	 * @param sendid
	 * @param recevid
	 * @return
	 */
	public static int sayHello2(Context context, long sendid, long recevid) {
		int result = 0;
		// The initial 0 is always replaced by this result. Any non-zero code, such as 3 for a data
		// intercept, is returned as it is and no greeting is posted. Only 0 goes on to sayHello,
		// whose reply then becomes the result.
		result = canSayHello(context, sendid, recevid);
		if (result == 0) {
			result = sayHello(context, sendid, recevid);
		}
		return result;
	}

	/**
	 * 极简的打招呼方式，如果能打招呼就打
	 * 
	 * @param context
	 * @param sendid
	 * @param recevid
	 * @type 加入喜欢调type=1,其它的为0或2或其它
	 * @return
	 */
	public static int sayHello2(Context context, long sendid, long recevid,
			int type) {
		int result = 0;
		// Same check-then-send flow as the three-argument form, except that the type reaches the
		// server.
		result = canSayHello(context, sendid, recevid);
		if (result == 0) {
			result = sayHello(context, sendid, recevid, type);
		}
		return result;
	}

	/**
	 * 设置信息阅读状态
	 * 
	 * @param context
	 * @param myid
	 * @param othersid
	 */
	public static void setReadMsgStatus(Context context, long myid,
			long othersid) {
		NameValuePair nvp1 = new BasicNameValuePair("myid", "" + myid);
		NameValuePair nvp2 = new BasicNameValuePair("otherid", "" + othersid);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/setreadmsg";
			// The reply is discarded and failures are swallowed, so the caller cannot tell whether
			// the read mark was stored.
			@SuppressWarnings("unused")
			String json = CustomerHttpClient.post(url, nvp1, nvp2);

		} catch (Exception e) {
		}
	}

	/**
	 * 获取某人信息阅读状态
	 * 
	 * @param context
	 * @param uid
	 * @return 未读信息的数量
	 */
	public static int getUnReadMsgCount(Context context, long uid) {
		// 0 is returned on failure, so a failed query reads as no unread messages.
		// setUnReadMsgCountText then stores 0 as its baseline, and the next real count above 0
		// alerts.
		int result = 0;
		NameValuePair nvp1 = new BasicNameValuePair("myid", "" + uid);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/getunredemsgnum";
			String json = CustomerHttpClient.post(url, nvp1);
			result = Integer.parseInt(json);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 是否能写信
	 * 
	 * @param context
	 * @param uid1
	 * @param uid2
	 * @return
	 */
	public static int canWriteMsg(Context context, long uid1, long uid2) {
		// Calls the qacanwritemsg endpoint. 0 is returned both when the server answers 0 and when
		// the call fails.
		int result = 0;
		NameValuePair nvp1 = new BasicNameValuePair("myid", "" + uid1);
		NameValuePair nvp2 = new BasicNameValuePair("otherid", "" + uid2);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/qacanwritemsg";
			String json = CustomerHttpClient.post(url, nvp1, nvp2);
			result = Integer.parseInt(json);
		} catch (Exception e) {
		}
		return result;
	}

	public static void sayHelloNewThread(Context context, long myId,
			User otherUser, int callType) {
		// A null user sends nothing and shows nothing.
		if (otherUser != null) {
			sayHelloNewThread(context, myId, otherUser.getId(), callType);
		}
	}

	public static void sayHelloNewThread(final Context context,
			final long myId, final long otherUserId, final int callType) {
		// new Handler() binds to the calling thread's Looper. This method must therefore be called
		// on a thread that has one, such as the UI thread, and the toasts and dialogs run there.
		final Handler sayHelloUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only the four toast texts set by the worker below produce a toast. The two
				// intercept markers open dialogs instead, and a null obj does nothing.
				if (msg.obj != null
						&& ("打招呼成功".equals(msg.obj.toString()) || "已经加入您的喜欢列表"
								.equals(msg.obj.toString()) || "打招呼失败了".equals(msg.obj.toString())
								|| "加入喜欢列表失败".equals(msg.obj.toString()))) {
					String toastText = msg.obj.toString();
					Toast.makeText(context, toastText, Toast.LENGTH_SHORT)
							.show();
				} else if (msg.obj != null
						&& "资料拦截".equals(msg.obj.toString())) {
					DialogUtil.showDatumIntercept(context, false);
				} else if (msg.obj != null
						&& "照片拦截".equals(msg.obj.toString())) {
					DialogUtil.showPhotoIntercept(context);
				}
			}
		};
		// 尝试在后台打招呼
		new Thread(new Runnable() {
			public void run() {
				// sayHello2 blocks on up to two network calls, which is why it runs off the
				// calling thread.
				int result = sayHello2(context, myId, otherUserId, callType);
				Message msg = sayHelloUIHandler.obtainMessage();
				// The text depends on callType. For example, OK with CALL_TYPE_LIKE (1) gives the
				// liked-list text, while CALL_TYPE_CALL (2) or CALL_TYPE_BOTTOM (4) gives the
				// greeting-success text.
				if (result == OK) {
					if (callType == CALL_TYPE_CALL
							|| callType == CALL_TYPE_BOTTOM) {
						msg.obj = "打招呼成功";
					} else {
						msg.obj = "已经加入您的喜欢列表";
					}
				} else if (result == CALL_MSG_ONLY_ONCE_PERDAY) {
					if (callType == CALL_TYPE_CALL) {
						msg.obj = "打招呼成功";
					} else {
						msg.obj = "已经加入您的喜欢列表";
					}
				} else if (result == CALL_DATUM_INTERCEPT) {
					msg.obj = "资料拦截";
				} else if (result == CALL_PHOTO_INTERCEPT) {// 照片拦截
					msg.obj = "照片拦截";
				} else if (result == ERROR) {
					if (callType == CALL_TYPE_CALL) {
						msg.obj = "打招呼失败了";
					} else {
						msg.obj = "加入喜欢列表失败";
					}
				}
				// Codes with no branch, such as CALL_NEED_PAY, leave obj null, and the handler
				// ignores the message.
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 直接去后台查询未读信息数量，如果有新信息会震动并响铃提醒
	 * 
	 * @param context
	 * @param loginUserId
	 */
	public static void setUnReadMsgCountText(final Context context,
			final long loginUserId) {
		// Bound to the main Looper, so this method can be called from any thread and the badge
		// update still runs on the UI thread.
		final Handler uiHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					// obj holds the boxed int posted by the worker, which is read back through its
					// string form.
					int msgCount = IntegerUtil.parseInt(msg.obj.toString());
					// The alert fires only when the count exceeds the stored global, which then
					// follows each count. For example, with 5 stored, a count of 3 stays silent
					// and a count of 4 after it alerts.
					if (msgCount>Commons.unReadMsgCount){
						NotifyUtil.vibrate(context, 500L);
						NotifyUtil.playSound(context);
					}
					Commons.unReadMsgCount=msgCount;
					MainActivity.setUnReadMsgCount(msgCount);
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				int result = getUnReadMsgCount(context, loginUserId);
				Message msg = uiHandler.obtainMessage();
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 给系统发信息
	 * @param context
	 * @param uid
	 * @param content
	 * @param mobile 电话号码
	 * @return
	 */
	public static boolean addLeavingMsg(Context context, long uid,
			String content, String mobile) {
		// Returns true whenever the post completes without throwing. The server's reply is not
		// checked.
		boolean result = true;
		NameValuePair nvp1 = new BasicNameValuePair("mid", "" + uid);
		NameValuePair nvp2 = new BasicNameValuePair("content", content);
		NameValuePair nvp3 = new BasicNameValuePair("mobile", mobile);
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/sysservice/leavemessage";
			CustomerHttpClient.post(url, nvp1, nvp2, nvp3);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 获取今日调用次数
	 * 
	 * @param context
	 * @param uid
	 * @return -1表示今日没有记录
	 */
	public static int getCallCountToday(Context context, long uid) {
		// The value is stored as three parts joined by underscores and split back here. The
		// default empty string splits into one part, which gives -1. For example, a stored value
		// whose first part equals today's TimeUtil.getNow10bit(), with 42 in the middle and 3
		// last, gives 3 for uid 42 and -1 for uid 7.
		int result = -1;
		try {
			SharedPreferences calls = context.getSharedPreferences(
					"call_count", Context.MODE_PRIVATE);
			String call_count_service = calls.getString(
					"call_count", "");
			String[] serviceCount = call_count_service.split("_");
			// uid相同，日子相同
			if (serviceCount.length == 3
					&& TimeUtil.getNow10bit().equals(serviceCount[0])
					&& String.valueOf(uid).equals(serviceCount[1])) {
				result = IntegerUtil.parseInt(serviceCount[2]);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 设置今日打招呼次数
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean setCallCountToday(Context context, long uid) {
		int oldCount = 0;
		SharedPreferences calls = context.getSharedPreferences(
				"call_count", Context.MODE_PRIVATE);
		// -1 (no record for today or for this id) is treated as 0, so the first greeting of a day
		// writes a count of 1, and a stored 3 becomes 4.
		oldCount = getCallCountToday(context, uid);
		if (oldCount < 0) {
			oldCount = 0;
		}

		Editor editor = calls.edit();
		// The stored id is the login user's id rather than uid, so getCallCountToday only matches
		// it when the two are equal. commit() writes synchronously, and its success is returned.
		boolean result = editor.putString(
				"call_count",
				TimeUtil.getNow10bit() + "_" + UserServices.getLoginUserId(context)
						+ "_" + (oldCount + 1)).commit();
		return result;
	}

	/**
	 * 发起问答
	 * 
	 * @param context
	 * @param recevid
	 * @return -1代表异常
	 */
	public static int wantQAMsg(Context context, long recevid) {
		int result = -1;
		// The sender is always the logged-in user, not a parameter.
		NameValuePair nvp1 = new BasicNameValuePair("myid",
				String.valueOf(UserServices.getLoginUserId(context)));
		NameValuePair nvp2 = new BasicNameValuePair("otherid",
				String.valueOf(recevid));
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/writeqamsg";
			String json = CustomerHttpClient.post(url, nvp1, nvp2);
			// -1 is returned when the post throws.
			result = IntegerUtil.parseInt(json, -1);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 群打招呼
	 * 
	 * @param context
	 * @param uids
	 *            相关用户ID
	 * @return -1代表异常
	 */
	public static int callForAll(Context context, List<Long> uids) {
		int result = -1;
		NameValuePair nvp1 = new BasicNameValuePair("sendid", ""
				+ UserServices.getLoginUserId(context));
		// All recipient ids go into a single recevid field as a JSON array.
		NameValuePair nvp2 = new BasicNameValuePair("recevid", JsonUtil
				.toJson(uids));
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/calluser";
			String json = CustomerHttpClient.post(url, nvp1, nvp2);
			result = IntegerUtil.parseInt(json, -1);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 在本地记录最后所有消息的编号
	 * 
	 * @param context
	 * @param lastMsgId
	 */
	public static void saveLastMsgId(Context context, long lastMsgId) {
		// A non-positive id leaves the stored value unchanged, so getLastMsgId keeps returning -1
		// until a positive id is saved.
		if (lastMsgId > 0) {
			SharedPreferences usp = context.getSharedPreferences(
					"last_msg_id", Context.MODE_PRIVATE);
			Editor editor = usp.edit();
			editor.putLong("last_msg_id", lastMsgId).commit();

		}
	}

	/**
	 * 从本地取所有消息的最后编号
	 * 
	 * @param context
	 * @return -1表示没有记录
	 */
	public static long getLastMsgId(Context context) {
		SharedPreferences usp = context.getSharedPreferences(
				"last_msg_id", Context.MODE_PRIVATE);
		return usp.getLong("last_msg_id", -1l);
	}

	/**
	 * 从服务器重取所有消息的最后编号
	 * 
	 * @param context
	 * @return -1表示异常
	 */
	public static long getLastMsgIdFromService(Context context) {
		long result = -1l;
		NameValuePair nvp1 = new BasicNameValuePair("uid", ""
				+ UserServices.getLoginUserId(context));
		try {
			String url = JiangaiUtil.getServerURLTitle()
					+ "/msgservice/lastmid";
			String json = CustomerHttpClient.post(url, nvp1);
			result = IntegerUtil.parseLong(json, -1l);
		} catch (Exception e) {
		}
		return result;
	}
}
