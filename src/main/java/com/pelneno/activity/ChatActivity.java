/*
 * Runs a one-to-one chat screen between the logged-in user and the user whose id comes in the
 * intent. onCreate shows a loading dialog and builds the views, then a background thread loads the
 * other user, the history and a write flag, and reports back through mUIHandler. Every handler
 * message first dismisses the dialog and applies the write restriction, then acts on msg.what. The
 * last message in the history decides the bottom area: answer options for a question, an answered
 * panel, or a read-only edit box whose touches open NoFeeMessageActivity. Sending adds a local
 * entry at once while the service call runs on its own thread.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.pelneno.activity.base.BaseActivity;
import com.pelneno.adapter.ChatMsgViewAdapter;
import com.pelneno.adapter.MainSexangleAdapter;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.DensityUtil;
import com.pelneno.util.DialogUtil;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener,
		android.view.View.OnTouchListener {
	private ListView mListView;
	/**
	 * These what-codes share mUIHandler with the literal codes 0 (history loaded), 3 (unread
	 * count) and 4 (write flag), so any new code must avoid all five values.
	 */
	public static final int SEND_MSG = 101;
	public static final int SEND_QA_MSG = 102;
	private EditText mEditTextContent;// 编辑区域
	private Button mBtnSend;// 发送按钮
	private Button mBtnBack;
	private ChatMsgViewAdapter mAdapter;// 适配器
	private List<Messages> mDataArrays = new ArrayList<Messages>();// 读取的消息数据集
	private long loginUserId;// 登陆用户id
	private User otherUser;// 好友信息
	private DialogUtil loadingDialog;
	Button btn_nofee;
	/**
	 * Static, so the value is shared by every ChatActivity instance. initData sets it from
	 * MessageServices.canWriteMsg, case 4 can overwrite it, and showNormalEdit resets it to 0.
	 */
	static int canWriteMsg = 0;// 0-可以写消息，1-不能写消息
	private MainSexangleAdapter mainSexangleAdapter;
	LinearLayout chat_ll_qa_answer; // 签到问答选项
	LinearLayout chat_ll_qa_answered; // 签到已回答
	private CustomListView customListView;
	private RelativeLayout chat_main;
	private Button btn_showmore;
	private RelativeLayout rl_bottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		setContentView(R.layout.chat);
		loadingDialog = new DialogUtil();
		loadingDialog.showDialog(this);

		loginUserId = UserServices.getLoginUserId(getBaseContext());
		initView();
		// Both messages are posted from this one thread, so the handler handles the history (what
		// 0) before the unread count (what 3).
		new Thread(new Runnable() {

			@Override
			public void run() {
				initData();
				int unReadMsgCount = MessageServices.getUnReadMsgCount(getBaseContext(), loginUserId);
				Message msg = mUIHandler.obtainMessage(3);
				msg.obj = unReadMsgCount;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Created during activity construction without an explicit Looper, so it binds to the main
	 * thread and may touch views in handleMessage.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismissDialog();
			}
			// This runs before the switch for every message, so it sees canWriteMsg as initData
			// left it. Conversations with user id 1 skip both branches, and the bottom bar is not
			// made visible for them here.
			if (otherUser != null && otherUser.getId() != 1
					&& canWriteMsg == 1) {
				mAdapter.setCanWriteMsg(false);
				mBtnSend.setVisibility(View.GONE);
				btn_nofee.setVisibility(View.VISIBLE);
				mEditTextContent.setVisibility(View.GONE);

			} else if (otherUser != null && otherUser.getId() != 1) {
				rl_bottom.setVisibility(View.VISIBLE);
			}
			switch (msg.what) {
			case 0:
				// 消息列表加载完成
				if (msg.obj != null) {
					// initData always posts a list here, which is empty when the other user is not
					// found.
					mDataArrays.addAll((List<Messages>) msg.obj);
					mAdapter.notifyDataSetChanged();
					if (mDataArrays != null) {
						// For an empty history lastPosition is -1, so read marking and the
						// question panels are all skipped.
						int lastPosition = mDataArrays.size() - 1;
						if (lastPosition >= 0) {
							Messages lastMessages = mDataArrays
									.get(mDataArrays.size() - 1);
							// A readable last message marks the conversation read on the server.
							// Otherwise the chat becomes read-only and a touch on the edit box
							// opens NoFeeMessageActivity.
							if (lastMessages.getCanRead() == 1) {// 可读
								if (otherUser != null) {
									setReadStatus();
								}

							} else {
								mAdapter.setCanWriteMsg(false);// 不可写
								setEditTextContextOntouch();// 文本域点击事件
							}
							// A question sent by the other side shows the answer options. A
							// message with a question id that the user sent shows the answered
							// panel instead.
							if (lastMessages.getType() == MessageServices.MSG_TYPE_QA
									&& lastMessages.getSendUserId() != UserServices
											.getLoginUserId(ChatActivity.this)) {
								// 签到问答 回复提问
								showQAContext(lastMessages);
							} else if (lastMessages.getProblemId() > 0
									&& lastMessages.getSendUserId() == UserServices
											.getLoginUserId(ChatActivity.this)) {
								// 回答提问
								showSendedQaMsg();
							}
						}
					}
					if (mAdapter.getCount() > 0) {
						mListView.setSelection(mAdapter.getCount() - 1);
					}
				}
				break;
			case 3:
				// 未读消息数
				if (msg.obj != null) {

					try {
						int unReadMsgCount = (Integer) msg.obj;
						Commons.unReadMsgCount = unReadMsgCount;
						// With a count of 5 the badge shows "5", and with 0 it is hidden. The null
						// checks cover the case where MainActivity has not set up the badge.
						if (unReadMsgCount > 0&&MainActivity.main_tab_new_message!=null) {
							MainActivity.main_tab_new_message
									.setVisibility(View.VISIBLE);
							MainActivity.main_tab_new_message.setText(""+unReadMsgCount);
						} else if(MainActivity.main_tab_new_message!=null) {
							MainActivity.main_tab_new_message
									.setVisibility(View.GONE);

						}
					} catch (Exception e) {
					}

				}

				break;
			case 4:
				if (msg.obj != null) {
					// A non-null payload replaces the shared static flag, and the change takes
					// effect on the next handled message.
					canWriteMsg = IntegerUtil.parseInt(msg.obj.toString());
				}
				break;
			case SEND_MSG:
				// Only a non-OK status is reported, because the local entry was already added by
				// send.
				if (msg.obj != null && (Integer) msg.obj != MessageServices.OK) {
					ToastUtil.showTextToast(ChatActivity.this, "发送失败");
				}
				break;
			case SEND_QA_MSG:
				// sendAnswer puts the answer text in obj on success and null on failure.
				if (msg.obj != null) {
					ToastUtil.showTextToast(ChatActivity.this, "发送成功");
				} else {
					ToastUtil.showTextToast(ChatActivity.this, "发送失败");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Undoes the read-only state and resets the static flag to 0, so the check at the top of
	 * handleMessage no longer hides the edit box.
	 */
	public void showNormalEdit() {
		mEditTextContent.setVisibility(View.VISIBLE);
		btn_nofee.setVisibility(View.GONE);
		mBtnSend.setVisibility(View.VISIBLE);
		mEditTextContent.setOnTouchListener(null);

		mAdapter.setCanWriteMsg(true);
		canWriteMsg = 0;
	}

	private void initView() {
		chat_main = (RelativeLayout) findViewById(R.id.chat_main);
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		// 好友名字
		String nickName = getIntent().getStringExtra("nickname");
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(nickName);

		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setText(" ");
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.btn_right);
		rightBtn.setVisibility(View.GONE);
		// otherUser is still null here. initData passes the loaded user to the adapter later
		// through setOtherUser.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, otherUser);
		mListView.setAdapter(mAdapter);// 值异步更新
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		chat_ll_qa_answer = (LinearLayout) findViewById(R.id.chat_ll_qa_answer);
		chat_ll_qa_answered = (LinearLayout) findViewById(R.id.chat_ll_qa_answered);
		customListView = (CustomListView) findViewById(R.id.chat_clv_answer);
		btn_nofee = (Button) findViewById(R.id.btn_nofee);
		btn_nofee.setOnClickListener(this);

		btn_showmore = (Button) findViewById(R.id.btn_showmore);
		btn_showmore.setOnClickListener(this);

	}

	/**
	 * Runs on the background thread from onCreate. A missing "otheruserid" extra gives id 0, and
	 * an unknown user leaves both the history and canWriteMsg untouched.
	 */
	private void initData() {
		List<Messages> loaded = new ArrayList<Messages>();
		long otherUserId = getIntent().getLongExtra("otheruserid", 0);
		otherUser = UserServices.getUser(getBaseContext(), otherUserId);
		mAdapter.setOtherUser(otherUser);
		mAdapter.setCanWriteMsg(true);
		if (otherUser != null) {
			List<Messages> list = MessageServices.getMessageDetails(getBaseContext(), UserServices.getLoginUserId(getBaseContext()), otherUser.getId());
			canWriteMsg = MessageServices.canWriteMsg(getBaseContext(), loginUserId, otherUser.getId());
			if (list != null) {
				loaded.addAll(list);
			}
		}
		Message msg = mUIHandler.obtainMessage(0);
		msg.obj = loaded;
		msg.sendToTarget();
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_send == v.getId()) {
			send();
		} else if (R.id.btn_left == v.getId()) {
			back();
		} else if (R.id.btn_nofee == v.getId()) {
			Intent intent = new Intent();
			intent.setClass(ChatActivity.this, NoFeeMessageActivity.class);
			startActivity(intent);
		} else if (R.id.btn_showmore == v.getId()) {
			// The shared unread count chosen in case 3 picks the tab that MainActivity opens on.
			// The static group must already exist.
			if (Commons.unReadMsgCount > 0) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				MainActivity.group.check(R.id.main_mail);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				MainActivity.group.check(R.id.main_peoplesea);
				startActivity(intent);
				finish();
			}

		}
	}

	private void send() {
		String contString = mEditTextContent.getText().toString();
		// Whitespace-only input is rejected, but the text that is sent and shown is not trimmed.
		if (contString.trim().length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Depends on initData having loaded otherUser.
					int msgState = MessageServices.writeMsg(getBaseContext(), UserServices.getLoginUserId(getBaseContext()), otherUser.getId(), contString);
					Message msg = mUIHandler.obtainMessage(SEND_MSG);
					msg.obj = msgState;
					msg.sendToTarget();
				}
			}).start();
			// The local echo stays in the list even if the server call fails; failure only shows a
			// toast.
			Messages entity = new Messages();
			entity.setAddTime(getDate());
			entity.setSendUserId(UserServices.getLoginUserId(getBaseContext()));
			entity.setContent(contString);
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
			mEditTextContent.setText("");// 清空编辑框数据
			// Uses the list count after notifyDataSetChanged, so the new entry is scrolled into
			// view.
			mListView.setSelection(mListView.getCount() - 1);// 发送一条消息时，ListView显示选择最后一项
		} else {
			ToastUtil.showTextToast(this, "请输入消息内容");
		}
	}

	/*** 发送签到问答回答【签到】 */
	private void sendAnswer(final int questionId, final String contString) {
		if (contString.trim().length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int msgState = MessageServices.writeQAMsg(getBaseContext(), UserServices.getLoginUserId(getBaseContext()), otherUser.getId(),
							questionId, contString);
					Message msg = mUIHandler.obtainMessage(SEND_QA_MSG);
					msg.obj = null;
					// Any status of 0 or above counts as success.
					if (msgState > -1) {
						msg.obj = contString;
					}
					msg.sendToTarget();
				}
			}).start();
			Messages entity = new Messages();
			entity.setAddTime(getDate());
			entity.setSendUserId(UserServices.getLoginUserId(getBaseContext()));
			entity.setContent(contString);
			mDataArrays.add(entity);
			// After one answer, writing stays disabled and the options panel is swapped for the
			// answered panel.
			mAdapter.setCanWriteMsg(false);
			mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
			showSendedQaMsg();

		} else {
			ToastUtil.showTextToast(this, "请重新选择");
		}
	}

	/**
	 * 发送消息时，获取当前事件
	 * 
	 * @return 当前时间
	 */
	private String getDate() {
		// Fields are not zero-padded, and MONTH is zero-based, hence the +1; March 5 at 09:05
		// gives "-3-5 9:5" after the year.
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins);

		return sbBuffer.toString();
	}

	private void back() {
		finish();
	}

	/** 【签到】显示签到问答选项 */
	public void showQAContext(final Messages msg) {
		RelativeLayout.LayoutParams layoutParam = ((RelativeLayout.LayoutParams) mListView
				.getLayoutParams());
		// The 160dp bottom margin keeps the last messages above the question panel.
		layoutParam.setMargins(0, 0, 0, DensityUtil.dip2px(this, 160));// 4个参数按顺序分别是左上右下
		mListView.setLayoutParams(layoutParam);
		final int questionId = msg.getProblemId();

		final List<String> answerList = msg.getAnswer();

		rl_bottom.setClickable(false);
		chat_ll_qa_answer.setVisibility(View.VISIBLE);
		chat_ll_qa_answered.setVisibility(View.GONE);
		mEditTextContent.setEnabled(false);
		mBtnSend.setEnabled(false);
		mainSexangleAdapter = new MainSexangleAdapter(this, answerList);
		customListView.setDividerHeight(10);
		customListView.setDividerWidth(10);
		customListView.setAdapter(mainSexangleAdapter);
		mListView.setSelection(mListView.getCount() - 1);
		mAdapter.setCanWriteMsg(false);
		customListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				sendAnswer(questionId, msg.getProblem().replace("#OP#", answerList.get(position)));
			}
		});
	}

	/** 显示已经选择的结果 */
	public void showSendedQaMsg() {
		RelativeLayout.LayoutParams layoutParam = ((RelativeLayout.LayoutParams) mListView
				.getLayoutParams());
		layoutParam.setMargins(0, 0, 0, DensityUtil.dip2px(this, 160));// 4个参数按顺序分别是左上右下
		mListView.setLayoutParams(layoutParam);

		// Uses the same 160dp margin as showQAContext, so switching from options to the answered
		// panel does not move the list.
		rl_bottom.setClickable(false);
		mAdapter.setCanWriteMsg(false);
		chat_ll_qa_answer.setVisibility(View.GONE);
		chat_ll_qa_answered.setVisibility(View.VISIBLE);
		mListView.setSelection(mListView.getCount() - 1);
	}

	/** 显示普通对话窗口 */
	public void showNormalContext() {
		// Hides both question panels and shows the normal input bar.
		rl_bottom.setVisibility(View.VISIBLE);
		chat_ll_qa_answer.setVisibility(View.GONE);
		chat_ll_qa_answered.setVisibility(View.GONE);
	}

	/** 设置发送框点击事件 */
	public void setEditTextContextOntouch() {
		rl_bottom.setVisibility(View.VISIBLE);
		rl_bottom.setClickable(true);
		mEditTextContent.setEnabled(true);
		mBtnSend.setEnabled(true);
		// From here on, touching the edit box or tapping send opens NoFeeMessageActivity. The
		// original send listener set in initView is replaced.
		mEditTextContent.setOnTouchListener(this);
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ChatActivity.this, NoFeeMessageActivity.class);
				startActivity(intent);
			}
		});
	}

	/** 按下时跳转写消息页 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Returning false lets the EditText go on handling the touch after the page is opened.
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setClass(ChatActivity.this, NoFeeMessageActivity.class);
			startActivity(intent);
		}
		return false;
	}

	/** 设置已读状态 */
	public void setReadStatus() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Checked inside the thread because otherUser is read when the thread runs, not
				// when it is started.
				if(otherUser!=null){
					MessageServices.setReadMsgStatus(
						getBaseContext(), loginUserId, otherUser.getId());
				}
			}
		}).start();
	}
}
