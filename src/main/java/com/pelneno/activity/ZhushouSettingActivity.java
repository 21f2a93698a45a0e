/*
 * Loads and saves two per-user settings: whether the helper is on (a checkbox) and whether
 * auto-reply covers all or only part (two radio buttons). onCreate starts two load threads in
 * parallel, and their replies may arrive in either order; loadsLeft keeps the loading dialog up
 * until both have been handled. A change by the user fires onCheckedChanged, which saves the new
 * value on a background thread and reports the outcome through mHandler as a toast. While applying
 * loaded values, the handler detaches the listeners so that showing them does not trigger a save.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.service.ZhushouService;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;

public class ZhushouSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    CheckBox cb_hongniangsetting;
    RadioButton rb_all, rb_part;
    /**
     * Types 1 and 2 are load replies and types 3 and 4 are save replies. handleMessage relies on
     * this order, treating anything above WHAT_INIT_AUTO_REPLY as a save.
     */
    private static final int WHAT_INIT_ZHUSHOU = 1;
    private static final int WHAT_INIT_AUTO_REPLY = 2;
    private static final int WHAT_SET_ZHUSHOU = 3;
    private static final int WHAT_SET_AUTO_REPLY = 4;
    public ProgressDialogUtil loadingDialog;
    /** The loads whose replies have not arrived yet. */
    private int loadsLeft = 2;
    ZhushouService zhushouService;

    /**
     * Created on the main thread, so every reply, and every change to loadsLeft, happens on that
     * one thread and the counter needs no locking.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Save replies dismiss the dialog, which they never showed; the loads close it only
            // once both have replied.
            if (msg.what > WHAT_INIT_AUTO_REPLY || --loadsLeft == 0) {
                // Because || short-circuits, a save reply (type 3 or 4) never touches loadsLeft.
                // For example, the first load reply takes it from 2 to 1 and keeps the dialog; the
                // second takes it to 0 and dismisses it.
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case WHAT_INIT_ZHUSHOU:
                    // The cast relies on msg.obj holding an Integer, which every sender here
                    // supplies by boxing an int result.
                    if ((Integer) msg.obj != -1) {
                        // 1 means the helper is on. The listener is detached meanwhile, so showing
                        // the loaded state saves nothing; -1 (error) leaves the screen as it is.
                        int result = (Integer) msg.obj;
                        cb_hongniangsetting.setOnCheckedChangeListener(null);
                        if (result == 1) {
                            // Only exactly 1 checks the box; any other value except -1 clears it.
                            cb_hongniangsetting.setChecked(true);
                        } else {
                            cb_hongniangsetting.setChecked(false);
                        }
                        cb_hongniangsetting.setOnCheckedChangeListener(ZhushouSettingActivity.this);
                    }
                    break;
                case WHAT_INIT_AUTO_REPLY:
                    if ((Integer) msg.obj != -1) {
                        int result = (Integer) msg.obj;
                        // 0 means reply to all, and any other value means part; saving uses the
                        // same mapping. The listeners are detached meanwhile, so nothing is saved.
                        rb_all.setOnCheckedChangeListener(null);
                        rb_part.setOnCheckedChangeListener(null);
                        if (result == 0) {
                            // With the listeners detached, onCheckedChanged cannot clear the other
                            // button, so both states are set explicitly here.
                            rb_part.setChecked(false);
                            rb_all.setChecked(true);
                        } else {
                            rb_part.setChecked(true);
                            rb_all.setChecked(false);
                        }
                        rb_all.setOnCheckedChangeListener(ZhushouSettingActivity.this);
                        rb_part.setOnCheckedChangeListener(ZhushouSettingActivity.this);
                    }
                    break;
                case WHAT_SET_ZHUSHOU:
                    // The service returns -1 on error. The same holds for the auto-reply save below.
                    if ((Integer) msg.obj != -1) {
                        ToastUtil.showTextToast(ZhushouSettingActivity.this, "小助手设置成功");
                    } else {
                        ToastUtil.showTextToast(ZhushouSettingActivity.this, "小助手设置失败");
                    }
                    break;
                case WHAT_SET_AUTO_REPLY:
                    if ((Integer) msg.obj != -1) {
                        ToastUtil.showTextToast(ZhushouSettingActivity.this, "自动回复设置成功");
                    } else {
                        ToastUtil.showTextToast(ZhushouSettingActivity.this, "自动回复设置失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zhushousetting);
        setTitleBar();
        initView();
        // One dialog covers both loads, and loadsLeft starts at 2 to match the two threads below.
        loadingDialog.show("加载中，请稍候……");

        // Runs in parallel with the auto-reply load, so either reply may reach mHandler first.
        new Thread(new Runnable() {
            public void run() {
                int result = zhushouService.getZhushouStatus(ZhushouSettingActivity.this,
                        UserServices.getLoginUserId(getApplicationContext()));
                Message msg = mHandler.obtainMessage(WHAT_INIT_ZHUSHOU);
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                int result = zhushouService.getAutoReplyState(ZhushouSettingActivity.this,
                        UserServices.getLoginUserId(getApplicationContext()));
                Message msg = mHandler.obtainMessage(WHAT_INIT_AUTO_REPLY);
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
    }

    public void setTitleBar() {
        TextView tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setText("小助手设置");
        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_left.setText(" ");
        Button btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText("保存");
        btn_right.setVisibility(View.GONE);
    }

    public void initView() {
        cb_hongniangsetting = (CheckBox) findViewById(R.id.cb_hongniangsetting);
        cb_hongniangsetting.setOnCheckedChangeListener(this);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_part = (RadioButton) findViewById(R.id.rb_part);
        // This default choice applies until the load reply arrives. It is set before the listeners
        // are attached, so it saves nothing.
        rb_all.setChecked(true);
        rb_all.setOnCheckedChangeListener(this);
        rb_part.setOnCheckedChangeListener(this);

        zhushouService = new ZhushouService();
        loadingDialog = new ProgressDialogUtil(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    /**
     * Handles user changes, and also the changes that the setChecked calls here cause on the
     * paired radio button. Example: checking rb_part while rb_all is on first unchecks rb_all.
     * That nested callback arrives with isChecked false and does nothing, and then 1 is saved, so
     * each switch sends exactly one save.
     */
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

        if (btn.getId() == R.id.rb_all) {
            if (isChecked) {
                // Clears the other option. Its callback sees isChecked false and saves nothing.
                rb_part.setChecked(false);
                new Thread(new Runnable() {
                    public void run() {
                        int result = zhushouService.setAutoReplyState(ZhushouSettingActivity.this,
                                UserServices.getLoginUserId(getApplicationContext()), 0);
                        Message msg = mHandler.obtainMessage(WHAT_SET_AUTO_REPLY);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }).start();
            }
        } else if (R.id.rb_part == btn.getId()) {
            if (isChecked) {
                rb_all.setChecked(false);
                new Thread(new Runnable() {
                    public void run() {
                        int result = zhushouService.setAutoReplyState(ZhushouSettingActivity.this,
                                UserServices.getLoginUserId(getApplicationContext()), 1);
                        Message msg = mHandler.obtainMessage(WHAT_SET_AUTO_REPLY);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }).start();
            }
        } else if (btn.getId() == R.id.cb_hongniangsetting) {
            // The checkbox sends 1 when turned on and 0 when turned off, values the load reply
            // maps back to checked and unchecked.
            if (isChecked) {// 开启
                new Thread(new Runnable() {
                    public void run() {
                        int result = zhushouService.setZhushou(ZhushouSettingActivity.this,
                                UserServices.getLoginUserId(getApplicationContext()), 1);
                        // Both save branches post WHAT_SET_ZHUSHOU, so the toast does not say
                        // which way the setting changed. A failed save leaves the checkbox as the
                        // user set it.
                        Message msg = mHandler.obtainMessage(WHAT_SET_ZHUSHOU);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }).start();
            } else {// 关闭
                new Thread(new Runnable() {
                    public void run() {
                        int result = zhushouService.setZhushou(ZhushouSettingActivity.this,
                                UserServices.getLoginUserId(getApplicationContext()), 0);
                        Message msg = mHandler.obtainMessage(WHAT_SET_ZHUSHOU);
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }).start();
            }
        }
    }

}
