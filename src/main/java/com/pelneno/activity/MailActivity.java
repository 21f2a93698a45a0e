/*
 * Shows the logged-in user's private messages in a pull-to-refresh list. Pages are fetched from
 * MessageServices on background threads and handed to mUIHandler, which changes the shared lists
 * and adapters on the main thread. The list is backed by a sectioned adapter: one section holds
 * the messages, and a second holds up to six recommended users when a first load leaves four or
 * fewer messages. onResume compares the locally saved last message id with the server's and
 * reloads page 1 when they differ or either one is -1.
 */
package com.pelneno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.OnRefreshListenerBoth;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelneno.activity.base.BaseActivity;
import com.pelneno.adapter.MailInterestAdapter;
import com.pelneno.adapter.MailListAdapter;
import com.pelneno.adapter.SectionedAdapter;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.DialogUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Static, so its contents outlive one activity instance. The handler changes it only with
     * clear and addAll and never reassigns it, so the adapters built from it in onCreate keep
     * seeing the same object.
     */
    public static List<Messages> msgList = new ArrayList<Messages>();
    /**
     * Recommended users shown in the second section. LOAD_INTEREST_USER results are appended here,
     * and the list is cleared whenever the message count goes above four.
     */
    public static List<User> interestUserList = new ArrayList<User>();
    /**
     * This is shared by the load threads and holds the next page to fetch. Refreshes fetch page 1
     * and then set it to 2, so two refreshes at once still leave it at 2; the next pull-up fetches
     * page 2 and leaves it at 3.
     */
    private static int currentPage = 1;
    /**
     * Created in onCreate as a hidden, centred hint and added to the list's parent. It becomes the
     * list's empty view only after a load returns nothing.
     */
    TextView emptyText;
    public ProgressDialogUtil loadingDialog;
    /**
     * Message code for the recommended-user result. It differs from the 0x00, 0x01 and 0x02 codes
     * used for message pages.
     */
    private static final int LOAD_INTEREST_USER = 0x3e0;
    private PullToRefreshListView mPullDownView;
    private ListView mListView;
    private MailListAdapter mAdapter;
    public MailInterestAdapter mailInterestAdapter;
    /**
     * Builds each section's caption row. A recycled convertView is cast straight to TextView, so
     * the header layout's root must be a TextView.
     */
    SectionedAdapter sectionedAdapter = new SectionedAdapter() {
        protected View getHeaderView(String caption, int index, View convertView,
                                     ViewGroup parent) {
            TextView result = (TextView) convertView;

            if (convertView == null) {
                result = (TextView) getLayoutInflater().inflate(R.layout.header, null);
            }
            result.setText(caption);

            return (result);
        }
    };

    /**
     * Created with the no-argument constructor while the activity is being constructed, so
     * handleMessage runs on the main thread. The worker threads only fetch data and post it here.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every result, including the recommended-user one, closes the loading dialog shown by
            // onCreate or the right button.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                // Codes: 0x00 is the first load, which may add the interest section. 0x01 replaces
                // the list with page 1. 0x02 appends the next page. LOAD_INTEREST_USER appends
                // recommended users.
                case 0x00:
                    // A null payload skips both the list update and the interest-section decision,
                    // but refreshComplete still ends the pull animation.
                    if (msg.obj != null) {
                        List<Messages> msgListTmp = (List<Messages>) msg.obj;
                        if (msgListTmp != null && msgListTmp.size() > 0) {
                            msgList.clear();
                            msgList.addAll(msgListTmp);
                        } else {
                            ToastUtil.showTextToast(MailActivity.this, "没有更多消息了");
                        }
                        // Worked case: 5 messages remove the interest section, while 3 messages
                        // call loadInterestUser. An empty result leaves msgList as it was, and
                        // onCreate has already cleared it, so the section is added.
                        if (msgList != null && msgList.size() > 4) {
                            interestUserList.clear();
                            sectionedAdapter.deleteSection("可能感兴趣的Ta");
                        } else {
                            loadInterestUser();
                        }
                    }
                    refreshComplete();
                    break;
                // Unlike 0x00, this code can remove the interest section but never adds it. An
                // empty page 1 keeps the rows already shown instead of clearing them.
                case 0x01:
                    List<Messages> msgListTmp = (List<Messages>) msg.obj;
                    if (msgListTmp != null && msgListTmp.size() > 0) {
                        msgList.clear();
                        msgList.addAll(msgListTmp);
                    } else {
                        ToastUtil.showTextToast(MailActivity.this, "没有更多消息了");
                    }
                    if (msgList != null && msgList.size() > 4) {
                        interestUserList.clear();
                        sectionedAdapter.deleteSection("可能感兴趣的Ta");
                    }
                    refreshComplete();
                    break;
                // A null or empty user list skips refreshComplete, so the section added by
                // loadInterestUser stays empty.
                case LOAD_INTEREST_USER:
                    if (msg.obj != null) {
                        List<User> userList = (List<User>) msg.obj;
                        if (userList != null && userList.size() > 0) {
                            interestUserList.addAll(userList);
                            refreshComplete();
                        }
                    }
                    break;
                // Appends to the existing rows. For example, 10 rows plus a page of 10 gives 20,
                // which is above four, so the interest section is dropped.
                case 0x02:
                    List<Messages> msgListTmp2 = (List<Messages>) msg.obj;
                    if (msgListTmp2 != null && msgListTmp2.size() > 0) {
                        msgList.addAll(msgListTmp2);
                    } else {
                        ToastUtil.showTextToast(MailActivity.this, "没有更多消息了");
                    }
                    if (msgList != null && msgList.size() > 4) {
                        interestUserList.clear();
                        sectionedAdapter.deleteSection("可能感兴趣的Ta");
                    }
                    refreshComplete();
                    break;
            }
            // This runs for every message code, including LOAD_INTEREST_USER, whose obj is a user
            // list. A null or empty payload switches the list to show emptyText when it has no
            // rows.
            if (msg.obj == null || ((List) msg.obj).size() == 0) {
                mListView.setEmptyView(emptyText);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog shown here is dismissed by mUIHandler when the first result arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mail);
        loadingDialog = new ProgressDialogUtil(MailActivity.this);
        loadingDialog.show("玩命加载中");
        msgList.clear();
        interestUserList.clear();
        mPullDownView = (PullToRefreshListView) findViewById(R.id.pull_down_view);
        // Pulling down reloads page 1 under code 0x01. Pulling up fetches currentPage under code
        // 0x02, which appends.
        mPullDownView.setOnRefreshListener(new OnRefreshListenerBoth() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = mUIHandler.obtainMessage(0x01);
                        msg.obj = getMessages(1);
                        currentPage = 2;
                        msg.sendToTarget();
                    }
                }).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                new Thread(new Runnable() {
                    public void run() {
                        Message msg = mUIHandler.obtainMessage(0x02);
                        msg.obj = getMessages(currentPage);
                        currentPage++;
                        msg.sendToTarget();
                    }
                }).start();
            }
        });
        mListView = mPullDownView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        // The message adapter goes into the section with the empty caption.
        mAdapter = new MailListAdapter(this, msgList, Commons.loginUser);
        sectionedAdapter.addSection("", mAdapter);
        mPullDownView.setAdapter(sectionedAdapter);

        emptyText = new TextView(this);
        emptyText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText.setText("你还没有私信，主动联系才能收到更多的私信哦");
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextColor(getResources().getColor(R.color.app_theme_color));
        emptyText.setTextSize(18);
        // Starts as GONE. Once setEmptyView is called, the ListView switches its visibility
        // according to whether the adapter is empty.
        emptyText.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.tv_title);
        MessageServices.setUnReadMsgCountText(getApplicationContext(), UserServices.getLoginUserId(getApplicationContext()));
        title.setText("消息");
        Button leftBtn = (Button) findViewById(R.id.btn_left);
        leftBtn.setVisibility(View.GONE);
        Button rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setOnClickListener(this);
        ((ViewGroup) mListView.getParent()).addView(emptyText);
        if (msgList != null && msgList.size() != 0) {
            refreshComplete();
        } else {
            loadData();
        }
        // Closes MainActivity's popup window if one is open when this screen is created.
        if (MainActivity.headMenuDialogWindow != null) {
            MainActivity.headMenuDialogWindow.dismiss();
        }
    }

    /**
     * Runs on a worker thread. It keeps at most the first six recommended users: 10 returned gives
     * 6, 4 returned gives 4, and null gives an empty list, never null.
     */
    private List<User> getUsers(int page) {
        List<User> tmp = new ArrayList<User>();
        List<User> users = UserServices.getRecommendUserList(getBaseContext(), UserServices.getLoginUserId(getBaseContext()), page);
        if (users != null) {
            for (int i = 0; i < 6 && i < users.size(); i++) {
                tmp.add(users.get(i));
            }
        }
        MessageServices.setUnReadMsgCountText(getApplicationContext(), UserServices.getLoginUserId(getApplicationContext()));
        return tmp;
    }

    /**
     * Called only from mUIHandler on the main thread. It notifies both inner adapters and the
     * sectioned adapter, then stops the pull indicator.
     */
    private void refreshComplete() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mailInterestAdapter != null) {
            mailInterestAdapter.notifyDataSetChanged();
        }
        sectionedAdapter.notifyDataSetChanged();
        mPullDownView.onRefreshComplete();
        // Formats the current time with the pattern month-day hour:minute, using the default
        // locale and time zone, for the "last updated" label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String time = "更新于:" + dateFormat.format(System.currentTimeMillis());
        mPullDownView.getLoadingLayoutProxy()
                .setLastUpdatedLabel(time);
    }

    /**
     * Opens ChatActivity for the tapped message. Positions are shifted down by two before indexing
     * msgList: position 2 maps to msgList[0], and positions below 2 or past the last message, such
     * as interest rows, do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        int i = position - 2;
        if (i < msgList.size() && i >= 0) {
            Messages msg = msgList.get(i);
            if (msg != null) {
                // Marks the message received in memory and clears the status badge's text and
                // background on the tapped row without waiting for a reload.
                msg.setRecevStatus(1);
                ((TextView) view.findViewById(R.id.mail_iv_status)).setText("");
                ((TextView) view.findViewById(R.id.mail_iv_status)).setBackgroundDrawable(null);
                // Sets the same params object back on the view, which makes the view request a new
                // layout.
                ViewGroup.LayoutParams params = ((TextView) view.findViewById(R.id.mail_iv_status)).getLayoutParams();
                ((TextView) view.findViewById(R.id.mail_iv_status)).setLayoutParams(params);
                String nickName = ((TextView) view.findViewById(R.id.mail_tv_name)).getText().toString();
                // The other party is the recipient when the logged-in user sent the message, and
                // the sender otherwise.
                intent.putExtra("otheruserid", msg.getSendUserId() == UserServices.getLoginUserId(getBaseContext()) ? msg.getRecevUserId() : msg.getSendUserId());
                intent.putExtra("nickname", nickName);
                startActivity(intent);
            }
        }
    }

    /**
     * A blocking service call. In this class it is called only from worker threads.
     */
    private List<Messages> getMessages(int page) {
        return MessageServices.getMsgListByPage(getBaseContext(), UserServices.getLoginUserId(getBaseContext()), page);
    }

    /**
     * Fetches page 1 and sends it under code 0x00, the only code that can add the interest
     * section. The local msgList hides the static field of the same name.
     */
    private void loadData() {
        new Thread(new Runnable() {
            public void run() {
                List<Messages> msgList = getMessages(1);
                currentPage = 2;
                Message msg = mUIHandler.obtainMessage(0x00);
                msg.obj = msgList;
                msg.sendToTarget();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.headMenuDialogWindow != null) {
            if (MainActivity.headMenuDialogWindow.isShowing()) {
                MainActivity.headMenuDialogWindow.dismiss();
            }
        }
        // Reads the saved id on the main thread. The server's id is fetched on the worker thread
        // below.
        final long lastMsgId = MessageServices.getLastMsgId(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long lastMsgIdFromService = MessageServices.getLastMsgIdFromService(MailActivity.this);
                // Worked cases: saved 10 and server 12 reload; both 10 skip the reload; -1 on
                // either side always forces a reload of page 1.
                if (lastMsgIdFromService != lastMsgId || lastMsgId == -1 || lastMsgIdFromService == -1) {
                    Message msg = mUIHandler.obtainMessage(0x01);
                    msg.obj = getMessages(1);
                    currentPage = 2;
                    msg.sendToTarget();
                }
                // The server's id is saved whether or not a reload happened, including when it is
                // -1.
                MessageServices.saveLastMsgId(MailActivity.this, lastMsgIdFromService);
            }
        }).start();
        MessageServices.setUnReadMsgCountText(getApplicationContext(), UserServices.getLoginUserId(getApplicationContext()));
    }

    /**
     * Joins a message adapter and an interest adapter, both built on the static lists, into one
     * list. Positions below the message count go to the first adapter and the rest are shifted.
     * For example, with 3 messages and 6 users the count is 9, and position 5 shows user index 2.
     */
    class MessageAndInterestAdapter extends BaseAdapter {
        MailListAdapter mailListAdapter = new MailListAdapter(MailActivity.this, msgList, Commons.loginUser);
        MailInterestAdapter adapter = new MailInterestAdapter(MailActivity.this, interestUserList);

        public MessageAndInterestAdapter() {


        }

        @Override
        public int getCount() {
            return mailListAdapter.getCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        ;

        public int getItemViewType(int position) {
            return position < mailListAdapter.getCount() ?
                    1 : 2;
        }

        ;

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * The passed view is handed to whichever inner adapter owns the position, after
         * subtracting the message count for interest rows.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View view1;
            if (getItemViewType(i) == 1) {
                view1 = mailListAdapter.getView(i, view, viewGroup);
            } else {
                int i1 = i - mailListAdapter.getCount();
                view1 = adapter.getView(i1, view, viewGroup);
            }

            return view1;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Confirming sends a home intent, which moves the app to the background without
            // finishing this activity; the key is consumed so the dialog can be answered.
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("提示")
                    .setMessage(DialogUtil.getExitMsg(this))
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).show();
            return true;
        }
        // Keys other than a back press fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The right title button reloads page 1 like a pull-down, but it shows the loading dialog
     * first.
     */
    @Override
    public void onClick(View v) {
        if (R.id.btn_right == v.getId()) {
            loadingDialog.show("玩命加载中");
            new Thread(new Runnable() {
                public void run() {
                    Message msg = mUIHandler.obtainMessage(0x01);
                    msg.obj = getMessages(1);
                    currentPage = 2;
                    msg.sendToTarget();
                }
            }).start();
        }
    }

    /**
     * Builds a new MailInterestAdapter on the shared interestUserList on each call.
     */
    public void loadInterestUser() {
        mailInterestAdapter = new MailInterestAdapter(MailActivity.this, interestUserList);
        // The section is added and the adapter re-set before the users arrive. The users are
        // appended to interestUserList later through LOAD_INTEREST_USER.
        sectionedAdapter.addSection("可能感兴趣的Ta", mailInterestAdapter);
        mPullDownView.setAdapter(sectionedAdapter);
        // Fetches the first page of recommendations off the main thread. getUsers caps the result
        // at six.
        new Thread(new Runnable() {
            public void run() {
                Message msg = mUIHandler.obtainMessage(LOAD_INTEREST_USER);
                msg.obj = getUsers(1);
                msg.sendToTarget();
            }
        }).start();
    }

}
